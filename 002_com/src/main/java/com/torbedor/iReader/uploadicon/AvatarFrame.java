/*
 * Holds one avatar frame's icon URL, id and expiry in epoch milliseconds; it counts as valid while
 * free or unexpired.
 */
package com.torbedor.iReader.uploadicon;

public class AvatarFrame {
    public String iconUrl;
    public String avatarId;
    public long deadline;
    public boolean isFree;

    public void reset(){
        iconUrl = "";
        avatarId = null;
        deadline = 0;
        isFree = false;
    }

    public boolean isValid(){
        return isFree || deadline > System.currentTimeMillis();
    }
}
