/*
 * Integer codes for reward kinds, each with an equality helper. ExtraVideoRewardDialog compares
 * against TYPE_COIN to choose its texts and entrance name.
 */
package com.torbedor.iReader.module.driver.main.dialog;

public class RewardTypes {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_COIN = 1;
    public static final int TYPE_BOOK = 2;

    public static final int TYPE_THREE = 3;

    public static final int TYPE_FOUR = 4;

    /**
     * Each helper is a plain equality test, so a value outside 0 to 4 makes every helper return
     * false.
     */
    public static boolean isTypeFour(int rewardType) {
        return rewardType == TYPE_FOUR;
    }

    public static boolean isTypeBook(int rewardType) {
        return rewardType == TYPE_BOOK;
    }

    public static boolean isTypeThree(int rewardType) {
        return rewardType == TYPE_THREE;
    }

    public static boolean isTypeCoin(int rewardType) {
        return rewardType == TYPE_COIN;
    }
    public static boolean isTypeNone(int rewardType) {
        return rewardType == TYPE_NONE;
    }
}
