/*
 * Endpoint constants built on URL.URL_BASE_PHP. myTabUrl is the request and cache key for
 * MineDataFetcher, and the assets, gift center, VIP and recharge URLs are the defaults MineInfo
 * keeps when the server sends none.
 */
package com.dj.guaman.mine;

import com.torbedor.iReader.app.URL;

public class MineUrls {
    public static final String redPointTag = "me_red_point";

    public static final String myTabUrl = URL.URL_BASE_PHP + "/zyapi/bookstore/user/mytab";
    public static final String assetsUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Assets";
    public static final String giftCenterUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_GiftCenter.Index";
    public static final String vipUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";
    public static final String rechargeUrl = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Recharge.Index";
    public static final String preferUrl = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Personality.Prefer";
    public static final String pointsToGradingUrl = URL.URL_BASE_PHP
            + "/zybook3/app/app.php?ca=User_Grading.PointsToGrading";
}
