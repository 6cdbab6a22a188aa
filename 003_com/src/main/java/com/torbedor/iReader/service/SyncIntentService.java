/*
 * Runs on the IntentService worker thread. Each intent triggers a check: when the network type is
 * not -1 and the account is logged in, it asks for extra info for books not yet in the extra
 * table, at most once per calendar day. The day of the last run is stored through SPHelper under
 * bookExtraTimeKey. That day is written after updateExtraBooks returns, whether or not any ids
 * were sent.
 */
package com.torbedor.iReader.service;

import android.app.IntentService;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.CollectionUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步extra书籍信息，每天最多一次
 */
public class SyncIntentService extends IntentService {

    /**
     * 同步extra相关书籍信息时间key
     */
    private final static String bookExtraTimeKey = "book_extra_time";

    public SyncIntentService() {
        super("ExtraSync");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncExtraIfNeeded();
    }

    private void syncExtraIfNeeded() {
        if (Device.getNetType() != -1) {
            if (Account.getInstance().isLoggedIn()) {
                String last = SPHelper.getInstance().getString(bookExtraTimeKey, "");
                // An empty stored date means it has never run. Otherwise it runs only when
                // compareYMD reports a different day, for example a stored date from yesterday.
                if (STR.isEmptyNull(last)) {
                    updateExtraBooks();
                    SPHelper.getInstance().setString(bookExtraTimeKey, DATE.getDateYMD());
                } else if (DATE.compareYMD(DATE.getDateYMD(), last) != 0) {
                    updateExtraBooks();
                    SPHelper.getInstance().setString(bookExtraTimeKey, DATE.getDateYMD());
                }
            }
        }
    }

    private void updateExtraBooks() {
        ArrayList<Integer> existId = null;
        // When the table is missing it is created, and existId stays null when it is passed to
        // getDifferent.
        if (!DBAdapter.getInstance().tableIsExist("extra")) {
            DBAdapter.getInstance().execSQL(DBAdapter.getInstance().getSQLCreateExtraTable());
        } else {
            existId = DBAdapter.getInstance().getAllExtraBookid();
        }
        List<Integer> allId = DBAdapter.getInstance().getAllBookid();
        List<Integer> newBooks = CollectionUtil.getDifferent(allId, existId);
        StringBuilder ids = new StringBuilder();
        if (newBooks != null && newBooks.size() > 0) {
            for (int i = 0; i < newBooks.size(); i++) {
                int id = newBooks.get(i);
                // Ids of zero or below are skipped. Because the comma is added by list position,
                // newBooks [5, 7, 0] first builds "5,7,". The trailing comma is then trimmed to
                // "5,7".
                if (id > 0) {
                    if (i == newBooks.size() - 1) {
                        ids.append(id);
                    } else {
                        ids.append(id).append(",");
                    }
                }
            }
            if (ids.length() > 0 && ids.charAt(ids.length() - 1) == ',') {
                ids.deleteCharAt(ids.length() - 1);
            }
            // The call still happens with an empty string when every new id is zero or below.
            APP.getBooksExtraInfo(ids.toString());
        }
    }
}
