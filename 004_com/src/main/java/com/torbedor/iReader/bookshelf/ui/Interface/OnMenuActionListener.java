package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnMenuActionListener {

	/**
	 * Action IDs are distinct codes whose bits overlap, so test them with ==, not as masks or
	 * ranges.
	 */
	int MENU_ACTION_NONE = 1;//0x00000001
	int MENU_ACTION_DELETE = 14;//0x0000000e
	int MENU_ACTION_MOVE_TOP = 32;//0x00000020
	int MENU_ACTION_RENAME = 31;//0x0000001f
	int MENU_ACTION_SHARE = 21;//0x00000015
	int MENU_ACTION_DETAIL = 23;//0x00000017
	int MENU_ACTION_TOP = 22;//0x00000016
	int MENU_ACTION_UNPIN = 15;//0x0000000f
	int MENU_ACTION_SELECT = 13;//0x0000000d
	int MENU_ACTION_GROUP = 11;//0x0000000b
	int MENU_ACTION_EXPORT = 2;//0x00000002
	int MENU_ACTION_PIN = 12;//0x0000000c
	int MENU_ACTION_OTHER = 10;//0x0000000a
	/**
	 * 菜单项点击
	 * @param actionId 动作ID
	 * @param position 位置
	 * @param subPos 子项位置
	 */
	void onMenuAction(int actionId, int position, int subPos);
}
