/*
 * Runs a background fetch of extra information for local books, at most once per day and only when
 * the device has a network type other than -1 and an account is logged in. onHandleIntent calls
 * syncDailyExtra, which compares today's date with the date stored through SPHelper under
 * KEY_BOOK_EXTRA_TIME. When that date is absent or differs, syncDailyExtra calls
 * fetchExtraBookInfo and then stores today's date. fetchExtraBookInfo creates the extra table when
 * it is missing, takes the difference of the book id lists from DBAdapter, and sends a
 * comma-joined id string to APP.getBooksExtraInfo.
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

import java.util.List;

public class SyncIntentService extends IntentService {

    public SyncIntentService() {
        // The name given to IntentService is the name of the worker thread that runs
        // onHandleIntent.
        super("ExtraSync");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncDailyExtra();
    }

    private static final String KEY_BOOK_EXTRA_TIME = "book_extra_time";

    /***********************************************书籍附加信息******************************************************/
    private void syncDailyExtra() {
        // Both early returns happen before any date is stored, so a later start tries again.
        if (Device.getNetType() == -1) {
            return;
        }
        if (!Account.getInstance().isLogin()) {
            return;
        }
        String lastDate = SPHelper.getInstance().getString(KEY_BOOK_EXTRA_TIME, "");
        if (!(STR.isEmptyNull(lastDate))) {
            // An equal comparison means today's sync has already run. Otherwise the fetch runs,
            // and only then is today's date stored, whatever the fetch produced.
            if (DATE.compareYMD(DATE.getDateYMD(), lastDate) == 0) {
                return;
            }
            // 更新
            fetchExtraBookInfo();
            SPHelper.getInstance().setString(KEY_BOOK_EXTRA_TIME, DATE.getDateYMD());

        } else {
            // 下载
            fetchExtraBookInfo();
            SPHelper.getInstance().setString(KEY_BOOK_EXTRA_TIME, DATE.getDateYMD());
        }

    }

    private void fetchExtraBookInfo() {

        List<Integer> needDownBookIds = null;

        List<Integer> allEBookids = null;
        // If the table has to be created here, allEBookids stays null and is passed to
        // getDifferent as null.
        if (!DBAdapter.getInstance().tableIsExist("extra")) {
            DBAdapter.getInstance().execSQL(DBAdapter.getInstance().getSQLCreateExtraTable());
        } else {
            allEBookids = DBAdapter.getInstance().getAllExtraBookid();
        }
        List<Integer> allBookIds = DBAdapter.getInstance().getAllBookid();
        needDownBookIds = CollectionUtil.getDifferent(allBookIds, allEBookids);

        if (needDownBookIds != null && needDownBookIds.size() > 0) {
            StringBuilder extraBookId = new StringBuilder();
            for (int i = 0; i < needDownBookIds.size(); i++) {
                int bookId = needDownBookIds.get(i);
                // Ids of zero or less are skipped. If the last id is skipped, the id before it has
                // already added a trailing comma, which the check below removes. For example, ids
                // [5, 7, 0] build "5,7," and end as "5,7".
                if (bookId > 0) {
                    if (i == needDownBookIds.size() - 1) {
                        extraBookId.append(bookId);
                    } else {
                        extraBookId.append(bookId).append(",");
                    }
                }
            }
            if (extraBookId.length() > 0 && extraBookId.charAt(extraBookId.length() - 1) == ',') {
                extraBookId.deleteCharAt(extraBookId.length() - 1);
            }
            APP.getBooksExtraInfo(extraBookId.toString());
        }

    }

}
