/*
 * Builds the list of other login ways for the platform row. It walks a fixed table of four types
 * and their icons, leaves out the current type, and flags the entry that matches the last saved
 * login type.
 */
package com.torbedor.iReader.account.Login.model;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.LoginType;

import java.util.ArrayList;

/**
 * The other ways of login to offer beside the current one: phone, QQ, WeChat and Douyin.
 */
public class LoginPlatformProvider {
    private static final LoginType[] TYPES = {LoginType.Phone, LoginType.ThirdPlatformQQ,
            LoginType.ThirdPlatformWeixin, LoginType.TikTok};
    /**
     * ICONS pairs with TYPES by index, so both arrays must keep the same order and length.
     */
    private static final int[] ICONS = {R.drawable.login_platform_phone, R.drawable.login_platform_qq,
            R.drawable.login_platform_weixin, R.drawable.login_platform_tiktok};

    public static ArrayList<LoginPlatform> getPlatforms(LoginType current) {
        LoginType last = LastLoginHelper.getLastLoginType();
        ArrayList<LoginPlatform> platforms = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            // PlatformPhone also hides Phone. For example, with current PlatformPhone and last QQ
            // the list is QQ (marked), Weixin and TikTok. Before any login, last is null and
            // nothing is marked.
            if (TYPES[i] != current && !(TYPES[i] == LoginType.Phone && current == LoginType.PlatformPhone)) {
                platforms.add(new LoginPlatform(TYPES[i], ICONS[i], TYPES[i] == last));
            }
        }
        return platforms;
    }
}
