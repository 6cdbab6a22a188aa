/*
 * Keeps a file-backed list of up to eight push ids, newest first, and reports whether an incoming
 * id is new. Each call reads the whole history file, moves or inserts the id at the head, trims
 * the list and writes it all back. The file is the only state kept between calls.
 */
package com.dj.qinxian.qXqNNNXN;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description: 用来做pushId的过滤，去除重复的pushId消息
 */

public class PushIdFilter {

    /**
     * Joins ids in the history file, so an id containing '-' is read back as several entries.
     */
    private static final String SEPARATOR = "-";
    private final static int MAX_HISTORY = 8; // 最大保留的历史条数
    private static final String HISTORY_FILE_PATH = PATH.getCacheDirInternal() + ".key_pushid_history";

    /// returns: true:表示该pushId不在历史记录中（不重复），false:表示重复

    public static boolean isDuplicate(String pushId) {
        List<String> historyKey = new CopyOnWriteArrayList<String>();
        String strData = FILE.readPathContent(HISTORY_FILE_PATH);

        LOG.I("PushMessageFilter", "strData:" + strData + " pushId:" + pushId + " myPid:" + android.os.Process.myPid());

        if (strData != null && !TextUtils.isEmpty(strData.trim())) {
            historyKey.addAll(Arrays.asList(strData.split(SEPARATOR)));
        }

        // remove returns true when the id was already stored, so result is true only for an unseen
        // id. A null pushId is tracked as the text "null".
        boolean result = !historyKey.remove(String.valueOf(pushId));

        if (result) {
            // 新的pushId，如果历史记录已经达到了最大容量，需要把最旧的pushId去掉
            if (historyKey.size() >= MAX_HISTORY) {
                // With eight stored entries, index 7 is dropped before the new id goes in at index
                // 0, so the list is back to eight.
                historyKey.remove(MAX_HISTORY - 1);
            }
        }

        // A repeated id is also re-added at the head, after its old position was removed above.
        historyKey.add(0, String.valueOf(pushId));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < historyKey.size(); i++) {
            if (i != 0) {
                sb.append(SEPARATOR);
            }
            sb.append(historyKey.get(i));
        }

        FILE.writePathContent(HISTORY_FILE_PATH, sb.toString());

        LOG.I("PushMessageFilter", "historyKey.toString():" + sb.toString() + " result:" + result);

        historyKey.clear();
        sb.setLength(0);

        return result;
    }
}
