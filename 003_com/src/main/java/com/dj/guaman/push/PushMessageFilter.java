/*
 * Detects repeated push messages by keeping the most recent push ids, newest first and joined with
 * '-', in a file in the internal cache directory. Each call reads the file, checks whether the
 * given id is already there, moves or adds it to the front, trims the list to eight ids and writes
 * it back, so the history carries over from one call to the next.
 */
package com.dj.guaman.push;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushMessageFilter {
    /**
     * 最多保留的推送id数量
     */
    private static final int MAX_HISTORY = 8;
    private static final String SEPARATOR = "-";
    private static final String HISTORY_FILE = PATH.getCacheDirInternal() + ".key_pushid_history" ;

    /**
     * return true 表示该推送id之前未出现过
     */
    public static boolean isNewPushId(String pushId) {
        List<String> historyKey = new CopyOnWriteArrayList<String>();
        String strData = FILE.readPathContent(HISTORY_FILE);
        LOG.I("PushMessageFilter", "strData:" + strData + " pushId:" + pushId + " myPid:" + android.os.Process.myPid());
        if (strData != null && !TextUtils.isEmpty(strData.trim())) {
            // 从缓存中读取推送消息id
            String[] pushids = strData.split(SEPARATOR);
            historyKey.addAll(Arrays.asList(pushids));
        }
        // 刷新缓存
        boolean result = !historyKey.remove(String.valueOf(pushId));
        // Only a new id grows the list, so at eight stored ids the entry at index 7, the oldest,
        // is dropped first; e.g. ids a to h plus new id x leaves x,a,b,c,d,e,f,g.
        if (result && historyKey.size() >= MAX_HISTORY) {
            historyKey.remove(MAX_HISTORY - 1);
        }
        // A repeated id is moved to the front rather than added twice, so it counts as one of the
        // newest again.
        historyKey.add(0, String.valueOf(pushId));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < historyKey.size(); i++) {
            if (i != 0)
                sb.append(SEPARATOR);
            sb.append(historyKey.get(i));
        }
        FILE.writePathContent(HISTORY_FILE, sb.toString());
        LOG.I("PushMessageFilter", "historyKey.toString():" + sb.toString() + " result:" + result);
        historyKey.clear();
        sb.setLength(0);
        return result;
    }
}
