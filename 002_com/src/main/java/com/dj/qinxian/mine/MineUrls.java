/*
 * Holds the URL constants for the profile section, each built on URL.URL_BASE_PHP. UserData uses
 * the assets, recharge, vip and gift-center entries as defaults when the server sends none, and
 * MineDataFetcher requests myTabUrl.
 */
package com.dj.qinxian.mine;

import com.torbedor.iReader.app.URL;

public class MineUrls {
    /**
     * 我的相关页面的url
     */

    public static final String myTabUrl = URL.URL_BASE_PHP + "/zyapi/bookstore/user/mytab";
    public static final String assetsUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Assets";
    public static final String giftCenterUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_GiftCenter.Index";
    public static final String vipUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";
    public static final String rechargeUrl = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Recharge.Index";
    public static final String personalityUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Personality.Prefer";
    public static final String pointsToGradingUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_Grading.PointsToGrading";

    public final static String meRedPoint = "me_red_point";
}
