package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * Hears a profile fetch (UserInfoFetcher): on success the bundle holds nick, avatar, bindPhone,
 * bindWechat and bindQQ; on failure errno and errmsg.
 */
public interface UserInfoCallback {
    void onStart();

    void onResult(boolean success, Bundle data);
}
