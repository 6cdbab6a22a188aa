package com.torbedor.iReader.Platform.Share;

/**
 * A share that waited for a login (sharing needs a user): told when the login page closes.
 */
public interface LoginAwareShare {
    void onLoginFinish();
}
