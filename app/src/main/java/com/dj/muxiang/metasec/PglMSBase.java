package com.dj.muxiang.metasec;

/**
 * The base of the metasec security facade (com.volcengine.mobsecBiz.metasec.ml.PglMS).
 */
public class PglMSBase {
}
