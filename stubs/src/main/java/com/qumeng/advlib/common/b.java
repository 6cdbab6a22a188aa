/*
 * Stand-in for the Qumeng (QM) ad SDK: the registry of the loaded remote core (obfuscated name).
 * No remote core is loaded, so no interface has a remote class.
 */
package com.qumeng.advlib.common;

public class b {
    private static final b sInstance = new b();

    public static b c() {
        return sInstance;
    }

    /** The remote class that implements the given core type, null while none is loaded. */
    public Class<?> b(Class<?> type) {
        return null;
    }
}
