/*
 * Keeps, per book, a comma-separated list of unlocked chapter ids in the database and passes it to
 * the reader. saveUnlockChapter inserts the first id or trims and extends an existing list, and
 * putUnlockExtras copies the list with the total and current chapter into a Bundle.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.read.ui.bean.NameValuePair;
import com.torbedor.iReader.tools.LOG;

public class ChapUnlockManager {

    private static ChapUnlockManager instance;

    private ChapUnlockManager() {
    }

    /**
     * Keeps the stored list bounded: a value longer than 800 characters loses its first 400, so a
     * 900-character list comes back as its last 500, while null, empty or shorter values are
     * returned unchanged.
     */
    private String trimChapIds(NameValuePair data){
        String oldChapids = data.name;
        if(!TextUtils.isEmpty(oldChapids)&&oldChapids.length()>800){
            oldChapids = oldChapids.substring(400);
        }
        return oldChapids;
    }

    public static ChapUnlockManager getInstance() {
        if (instance == null) {
            synchronized (ChapUnlockManager.class) {
                instance = new ChapUnlockManager();
            }
        }
        return instance;
    }

    /**
     * 主动章节解锁请求成功进入阅读器，
     *
     * @param bookId 解锁记录的键
     * @param chapId 要追加的已解锁章节
     */
    public void saveUnlockChapter(String bookId, String chapId) {
        NameValuePair nvp = CommonDBAdapter.getInstance().queryChapUnlockData(bookId);
        if (nvp == null) {
            LOG.I("GZGZ_UNLOCK", "insert chapids=" + chapId);
            CommonDBAdapter.getInstance().insertChapUnlockData(bookId, chapId);
        } else {
            // The trimmed list is written back into the pair before the new id is appended, e.g.
            // "3,5" plus 7 gives "3,5,7".
            nvp.name = trimChapIds(nvp);
            String oldChapids = nvp.name + "," + chapId;
            LOG.I("GZGZ_UNLOCK", "update chapids=" + oldChapids);
            CommonDBAdapter.getInstance().updateChapUnlockData(bookId, oldChapids);
        }
    }

    public Bundle putUnlockExtras(Bundle args, String bookId, int total, int currentId) {
        NameValuePair nvp = CommonDBAdapter.getInstance().queryChapUnlockData(bookId);
        LOG.I("GZGZ_UNLOCK", "\u8be2\u95ee\u4e0b\u4e00\u9875\u662f\u5426\u663e\u793a\uff0c\u76ee\u524ddata=" + nvp);

        // With no stored row the extra is an empty string, never null.
        String chapids = "";
        if (nvp != null) {
            chapids = nvp.name;
            LOG.I("GZGZ_UNLOCK", "\u76ee\u524dchapids=" + chapids);
        }
        args.putString("param_showed_chapids", chapids);
        args.putInt("param_total_chap_count", total);
        args.putInt("param_current_chapid", currentId);
        return args;
    }
}
