package com.torbedor.iReader.account;

/**
 * How the user logged in (or which account flow runs).
 */
public enum LoginType {
    Phone(1), TorbedorId(2), AuthCode(3), Forget(4), ChangePwd(5), BundPhone(6), NeedBindPhone(7),
    NeedVerify(8), ChangePhoneNew(9), UMVerifyLogin(10), ThirdPlatformQQ(11), ThirdPlatformWeixin(12),
    TikTok(13), PlatformPhone(14);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type of a stored value; null for an unknown one.
     */
    public static LoginType valueOf(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
