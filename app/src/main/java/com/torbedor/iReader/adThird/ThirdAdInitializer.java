package com.torbedor.iReader.adThird;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.MineRely;

/**
 * Starts the third-party ad SDKs once the user has accepted the privacy policy. Each helper starts
 * its SDK at most once, on the thread AdSdkInitManager's policy picks, and reports the outcome.
 */
public class ThirdAdInitializer {

    public static void init() {
        if (!MineRely.isAllowPrivacyAndAgreement()) {
            return;
        }
        Context context = APP.getAppContext();
        TTAdManagerHolder.init(context);
        KsAdManagerHolder.init(context);
        BdAdManagerHolder.init(context);
        GdtAdHelper.init(context);
        HuaweiAdHelper.init(context);
        JdSdkHolder.init(context);
        JyAdHelper.init(context);
        MeishuAdHelper.init(context);
        NoahAdHelper.init(context);
        QmAdHelper.init(context);
        SigmobAdHelper.init(context);
        TanxAdHelper.init(context);
        FlAdHelper.init2(IreaderApplication.getInstance());
        GlxhHelper.init(context);
        CyAdHelper.scheduleInit();
    }
}
