/*
 * Stand-in for the Alibaba anet network library: its error log.
 */
package anet.channel.util;

import android.util.Log;

public class ALog {
    public static void e(String tag, String msg, String seq, Throwable e, Object... params) {
        Log.e(tag, msg + (seq == null ? "" : " [" + seq + "]"), e);
    }
}
