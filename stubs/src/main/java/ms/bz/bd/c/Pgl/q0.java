/*
 * Stand-in for the Volcengine metasec (security) SDK, whose names are obfuscated: the registry of
 * started environments and their token handles.
 */
package ms.bz.bd.c.Pgl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class q0 {
    /** The SDK's version code. */
    public static int mXmmNmNmNN45 = 1;

    private static final Map<String, p0> sHandles = new HashMap<>();

    /** A token handle. */
    public interface pgla {
        String getToken();

        Map<String, String> mXmmN33(String url, byte[] body);

        void mXmmNmNmN(int pollInterval);

        void mXmmNmNmNN45(String envType);

        void mXmmNmNmmNN45(String updatedToken);

        void mXmmNmX45(String errorMsg);

        void mmXmmNmNmXNN456(String errorMsg);
    }

    /** Starts the environment of the config. */
    public static synchronized boolean mXmmNmNmmNN45(Context context, pblv config) {
        if (!(config instanceof pblv.pgla) || ((pblv.pgla<?>) config).envType == null) {
            return false;
        }
        String envType = ((pblv.pgla<?>) config).envType;
        if (!sHandles.containsKey(envType)) {
            sHandles.put(envType, new p0());
        }
        return true;
    }

    /** The handle of a started environment, null otherwise. */
    public static synchronized p0 mXmmNmNmNN45(String envType) {
        return sHandles.get(envType);
    }

    /** Forgets an environment. */
    public static synchronized void mXmmNmX45(String envType) {
        sHandles.remove(envType);
    }
}
