package com.dj.qinxian;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.MineRely;

/**
 * The device's anti-fraud id (box id) that the login and reward requests carry. There is no
 * fingerprint SDK here: the id is this install's own, and there is none before the user consents.
 */
public class SmBoxHolder {

    public static String getSmBoxId() {
        return PrivacyInitializer.getSmBoxId();
    }

    /** The id as the consent-gated start hands it out. */
    public static class PrivacyInitializer {
        public static String getSmBoxId() {
            return MineRely.isAllowPrivacyAndAgreement() ? Account.getInstance().getP1() : "";
        }

        public static String getShumeiId() {
            return getSmBoxId();
        }

        public static String getBoxId() {
            return getSmBoxId();
        }
    }
}
