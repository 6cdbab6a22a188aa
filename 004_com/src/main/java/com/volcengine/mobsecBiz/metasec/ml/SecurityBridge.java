/*
 * Provides static entry points into the security layer. Three no-argument methods each pass their
 * own integer code, with zero and null arguments, to pgla.a. Three methods synchronized on
 * SecurityBridge.class create, remove and initialize through q0, so those three never interleave.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import android.content.Context;

import com.volcengine.mobsecBiz.matrix.pgla;

import ms.bz.bd.c.Pgl.p0;
import ms.bz.bd.c.Pgl.pblz;
import ms.bz.bd.c.Pgl.q0;

public final class SecurityBridge {
    public static String loadToken() {
        // 仅读取静态字段，值未使用
        int q0Value = q0.mXmmNmNmNN45;
        int pblzValue = pblz.mXmmNmX45;
        return (String) pgla.a(67108867, 0, 0L, null, null);
    }

    public static void activate() {
        // 仅读取静态字段，值未使用
        int q0Value = q0.mXmmNmNmNN45;
        int pblzValue = pblz.mXmmNmX45;
        pgla.a(67108868, 0, 0L, null, null);
    }

    public static void deactivate() {
        // 仅读取静态字段，值未使用
        int q0Value = q0.mXmmNmNmNN45;
        int pblzValue = pblz.mXmmNmX45;
        pgla.a(67108869, 0, 0L, null, null);
    }

    private SecurityBridge() {

    }

    public static synchronized ProxyTokenHandle createTokenHandle(String envType) {
        p0 handle = q0.mXmmNmNmNN45(envType);
        // A null result is passed through as null rather than wrapped, so callers must check for
        // it.
        return handle == null ? null : new ProxyTokenHandle(handle);
    }

    public static synchronized void removeToken(String envType) {
        q0.mXmmNmX45(envType);
    }

    public static synchronized boolean initialize(Context context, SecConfig secConfig) {
        // secConfig must not be null, because getHandle is called on it.
        return q0.mXmmNmNmmNN45(context, secConfig.getHandle());
    }
}
