package com.torbedor.sls.tech;

/**
 * Tells from a stack trace which ad SDK a call came from, by the SDK's package in the trace.
 */
public class AdTypeChecker {
    public static final AdTypeChecker INSTANCE = new AdTypeChecker();

    /** Package prefixes of the ad SDKs and their platform codes. */
    private static final String[][] PACKAGES = {
            {"com.bytedance.sdk.openadsdk", "CSJ"},
            {"com.qq.e.", "GDT"},
            {"com.kwad.", "KS"},
            {"com.baidu.mobads", "BD"},
            {"com.huawei.hms.ads", "HW"},
            {"com.huawei.openalliance.ad", "HW"},
            {"com.jd.ad.", "JD"},
            {"com.qumeng.", "QM"},
            {"com.meishu.", "ADMATE"},
            {"com.noah.", "ALHC"},
            {"com.alimm.tanx", "TANX"},
            {"com.beizi.", "BEIZI"},
            {"com.maplehaze.", "MAPLEHAZE"},
            {"cn.jy.ad.", "JY"},
            {"com.cy.", "CY"},
    };

    public Result identifyAdType(String stackTrace) {
        if (stackTrace != null) {
            for (String[] entry : PACKAGES) {
                if (stackTrace.contains(entry[0])) {
                    return new Result(entry[1], "");
                }
            }
        }
        return new Result("", "");
    }
}
