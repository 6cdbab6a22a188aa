package com.dj.guaman.gMgNMggN;

/**
 * The trace that the okhttp pool hook (gMgNMgMg.OkhttpThreadOptWeaver) is handed with the pool it
 * sees created; the hook reads nothing of it.
 */
public class OkhttpTrace {
}
