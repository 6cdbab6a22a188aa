package com.torbedor.iReader.read.task;

/**
 * A task listener that also shows the new-user gift: the gift to show, or null for none.
 */
public interface NewUserGiftListener {
    void onNewUsrGift(NewUsrGiftData data);
}
