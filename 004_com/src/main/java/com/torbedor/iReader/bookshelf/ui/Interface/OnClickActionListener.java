/*
 * Click callback plus a table of plain int action codes that together cover every value from 1 to
 * 24 exactly once. A new code must not reuse any of them, and callers compare against these names
 * rather than raw numbers.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.View;

public interface OnClickActionListener {

	int CLICK_ACTION_DEFAULT = 1;
	int CLICK_ACTION_CLOSE = 7;
	int CLICK_ACTION_CONFIRM_DELETE = 13;
	int CLICK_ACTION_CONFIRM_MOVE = 14;
	int CLICK_ACTION_CANCEL = 12;
	int CLICK_ACTION_OPEN = 9;
	int CLICK_ACTION_EDIT = 11;
	int CLICK_ACTION_SAVE = 10;
	int CLICK_ACTION_REMOVE = 8;
	int CLICK_ACTION_SELECT = 6;//0x00000006
	int CLICK_ACTION_REFRESH = 4;//0x00000004
	int CLICK_ACTION_SHARE = 3;//0x00000003
	int CLICK_ACTION_BACK = 2;//0x00000002
	int CLICK_ACTION_HELP = 16;//0x00000010
	int CLICK_ACTION_LOGIN = 23;//0x00000017
	int CLICK_ACTION_LOGOUT = 24;//0x00000018
	int CLICK_ACTION_BUY = 21;//0x00000015
	int CLICK_ACTION_RECHARGE = 17;
	int CLICK_ACTION_SUBSCRIBE = 19;
	int CLICK_ACTION_UNSUBSCRIBE = 22;
	int CLICK_ACTION_FOLLOW = 20;
	int CLICK_ACTION_UNFOLLOW = 18;
	int CLICK_ACTION_MORE = 5;//0x00000005
	int CLICK_ACTION_NEXT = 15;//0x0000000f
	/**
	 * Only the clicked View is passed; no action code comes with it.
	 */
	void onClick(View v);
}
