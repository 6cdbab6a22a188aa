/*
 * Declares the string codes that identify each supported ad platform as interface constants, so
 * platform identity travels as a plain string that callers compare or pass along. The single
 * abstract method lets an implementing type report which platform it stands for.
 */
package com.torbedor.iReader.adThird;

//广告平台
public interface AdPlatform {
    //光粒星辉
    String PLATFORM_GLXH = "GLXH";
    //ADMATE广告平台
    String PLATFORM_ADMATE = "ADMATE";

    String PLATFORM_SIGMOB = "SIGMOB";

    String PLATFORM_ZGHD = "ZGHD";
    //广点通广告平台
    String PLATFORM_GDT = "GDT";

    String PLATFORM_DJ = "DJ";
    //友盟
    @Deprecated
    String PLATFORM_UM = "UM";

    String PLATFORM_HW = "HW";

    String PLATFORM_CY = "CY";

    String PLATFORM_APPIC = "APPIC";

    //快手广告平台
    String PLATFORM_KS = "KS";

    //百度广告
    String PLATFORM_BD = "BD";

    //穿山甲广告平台
    String PLATFORM_CSJ = "CSJ";

    String PLATFORM_QM = "QM";

    // UBIX
    String PLATFORM_UBIX = "UBIX";

    // TAKU
    String PLATFORM_TAKU = "TAKU";

    //小米广告平台
    String PLATFORM_XIAOMI = "XIAOMI";

    String PLATFORM_ALHC = "ALHC";

    String PLATFORM_FL = "FL";

    // topon
    String PLATFORM_TOPON = "TOPON";

    // 拼多多
    @Deprecated
    String PLATFORM_PDD = "PDD";

    String PLATFORM_AL = "AL";

    // 京东
    String PLATFORM_JD = "JD";

    @Deprecated
    String PLATFORM_TXGAME = "TXGAME";

    /**
     * Implementations report their platform here as a plain string; the constants above are the
     * codes this package compares against.
     */
    String getPlatformName();
}
