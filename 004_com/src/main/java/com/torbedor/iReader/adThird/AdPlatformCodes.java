/*
 * Defines the string codes that name ad platforms, used as keys when asking whether an SDK may be
 * initialized and when reporting results; for example GdtAdHelper, HuaweiAdHelper and NoahAdHelper
 * pass PLATFORM_GDT, PLATFORM_HW and PLATFORM_ALHC. Implementers must also supply their own name
 * through getPlatformName.
 */
package com.torbedor.iReader.adThird;

public interface AdPlatformCodes {
    //  穿山甲平台
    String PLATFORM_CSJ = "CSJ";
    //  华为平台
    String PLATFORM_HW = "HW";
    //  京东
    String PLATFORM_JD = "JD";
    // topOn flowSDK
    String PLATFORM_TOPON = "TOPON";
    String PLATFORM_FL = "FL";
    // 友盟小游戏
    @Deprecated
    String PLATFORM_UM = "UM";
    String PLATFORM_QM = "QM";
    // 腾讯小游戏
    @Deprecated
    String PLATFORM_TXGAME = "TXGAME";
    String PLATFORM_DJ = "DJ";
    String PLATFORM_APPIC = "APPIC";
    String PLATFORM_CY = "CY";
    // 百度 mob
    String PLATFORM_BD = "BD";
    // 广点通
    String PLATFORM_GDT = "GDT";
    String PLATFORM_ALHC = "ALHC";
    String PLATFORM_SHENGYING = "SHENGYING";
    String PLATFORM_GLXH = "GLXH";
    // ADMATE
    String PLATFORM_ADMATE = "ADMATE";
    String PLATFORM_ZGHD = "ZGHD";
    // 拼多多
    @Deprecated
    String PLATFORM_PDD = "PDD";

    // 小米
    String PLATFORM_XIAOMI = "XIAOMI";

    // sigmob
    String PLATFORM_SIGMOB = "SIGMOB";

    String PLATFORM_UBIX = "UBIX";

    //taku
    String PLATFORM_TAKU = "TAKU";

    //快手
    String PLATFORM_KS = "KS";

    String PLATFORM_AL = "AL";

    /**
     * The only abstract member, so an implementing class has to supply just this one string.
     */
    String getPlatformName();
}
