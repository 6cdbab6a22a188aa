/*
 * Keeps the unlock privilege's expiry time and date in memory and in SPHelper, with the time
 * stored AES-encrypted under a key derived from a seed. The constructor and reset load the stored
 * values into a PrivilegeData cache. updatePrivilege compares new data against that cache, writes
 * back only the fields that changed, and sends one local broadcast if any changed.
 * isPrivilegeValid checks the cached expiry against the server clock.
 */
package com.dj.qinxian.privilege;

import static com.dj.qinxian.privilege.PrivilegeConstants.AES_KEY_SEED;
import static com.dj.qinxian.privilege.PrivilegeConstants.KEY_EXPIRE_TIME_DATE_UNLOCK;
import static com.dj.qinxian.privilege.PrivilegeConstants.KEY_EXPIRE_TIME_STAMP_UNLOCK;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.AES;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

/**
 * Privilege manager
 */

public class PrivilegeManager {

    private PrivilegeData privilegeData;

    private String secretKey;

    public PrivilegeManager() {
        loadPrivilege();
    }

    private long getServerTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    private String getUnlockExpireDate() {
        return SPHelper.getInstance().getString(KEY_EXPIRE_TIME_DATE_UNLOCK, "");
    }

    /**
     * Decrypts the stored stamp and parses it as a long. An empty stamp, an empty decrypt result,
     * or any decrypt or parse exception yields -1, which isPrivilegeValid treats as expired.
     * Exceptions are also reported to the crash handler.
     */
    private long getUnlockExpireTime() {
        String encryptTime = getUnlockExpireStamp();
        long result = -1;
        if (!STR.isEmptyNull(encryptTime)) {
            try {
                String resultTime = AES.decrypt(encryptTime, getSecretKey());
                if (!STR.isEmptyNull(resultTime)) {
                    result = Long.parseLong(resultTime);
                }
            } catch (Exception e) {
                CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
                e.printStackTrace();
            }
        }
        return result;
    }

    private String getUnlockExpireStamp() {
        return SPHelper.getInstance().getString(KEY_EXPIRE_TIME_STAMP_UNLOCK, "");
    }

    private String getSecretKey() {
        // The key is derived once and cached in the field, so encryption and decryption use the
        // same key.
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = AES.getSecretKey(AES_KEY_SEED);
        }
        return secretKey;
    }

    private void saveUnlockExpireStamp(String stamp) {
        SPHelper.getInstance().setString(KEY_EXPIRE_TIME_STAMP_UNLOCK, stamp);
    }

    private void saveUnlockExpireDate(String date) {
        SPHelper.getInstance().setString(KEY_EXPIRE_TIME_DATE_UNLOCK, date);
    }

    /**
     * The time is saved only in encrypted form; if encryption throws, nothing is written and the
     * earlier stamp remains.
     */
    private void saveUnlockExpireTime(long time) {
        try {
            String encryptTime = AES.encrypt(String.valueOf(time), getSecretKey());
            saveUnlockExpireStamp(encryptTime);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }

    private void loadPrivilege() {

        // Status and URLs keep their defaults; only the expiry time and date come from storage,
        // and the date defaults to an empty string.
        PrivilegeData data = new PrivilegeData();
        data.setExpireTime(getUnlockExpireTime());
        data.setExpireDate(getUnlockExpireDate());
        this.privilegeData = data;
    }

    public long getExpireTime() {
        return privilegeData != null ? privilegeData.getExpireTime() : getUnlockExpireTime();
    }

    public boolean isPrivilegeValid() {
        // Expiry is compared in seconds against the server time in milliseconds divided by 1000,
        // and a clock value that is not positive means not valid. Example: 1,700,000,000,500 ms
        // gives 1,700,000,000, so an expiry of 1,700,000,001 is valid and 1,700,000,000 is not.
        return getServerTime() > 0 && getExpireTime() > getServerTime() / 1000;
    }

    public String getExpireDate() {
        return privilegeData != null ? privilegeData.getExpireDate() : getUnlockExpireDate();
    }

    /**
     * Clear cached data, then load again
     */
    public void reset() {
        // Only the cache is dropped: loadPrivilege reads the stored expiry and date again.
        privilegeData = null;
        loadPrivilege();
    }

    /**
     * Send unlock privilege broadcast
     */
    public void sendUnlockBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.unlockprivilegeBroadCast");
        // Because this goes through LocalBroadcastManager, only receivers registered with this
        // process's local manager get it.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }


    /***
     * Has voice-type privilege info
     */
    public void updatePrivilege(PrivilegeData privilege) {
        if (privilege == null) {
            return;
        }
        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "更新解锁，有声类型特权信息：" + privilege.toString());
        boolean broadcast = false;
        if (privilegeData != null) {
            // Each field is saved only when it differs, and either change leads to a single
            // broadcast below.
            if (!privilegeData.getExpireDate().equals(privilege.getExpireDate())) {
                privilegeData.setExpireDate(privilege.getExpireDate());
                saveUnlockExpireDate(privilege.getExpireDate());
                broadcast = true;
            }
            if (privilegeData.getExpireTime() != privilege.getExpireTime()) {
                privilegeData.setExpireTime(privilege.getExpireTime());
                saveUnlockExpireTime(privilege.getExpireTime());
                broadcast = true;
            }

        } else {
            // The cache now holds the caller's own object, so the caller's later changes to it are
            // visible here.
            privilegeData = privilege;
            saveUnlockExpireDate(privilege.getExpireDate());
            saveUnlockExpireTime(privilege.getExpireTime());
            broadcast = true;
        }
        if (broadcast) {
            sendUnlockBroadcast();
        }
    }
}
