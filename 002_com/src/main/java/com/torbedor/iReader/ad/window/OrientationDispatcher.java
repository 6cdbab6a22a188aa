/*
 * Static entry point that receives an OrientationWatcher callback together with an orientation
 * value.
 */
package com.torbedor.iReader.ad.window;

/**
 * 方向分发器
 */
public final class OrientationDispatcher {

    public static void dispatchOrientation(OrientationWatcher.OrientationCallback callback, int orientation) {

    }
}
