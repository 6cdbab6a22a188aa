package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.MD5;

/**
 * The user the reading-experience files are kept for: setting the user points ReadStatsFile at
 * that user's files (the log waiting for upload, and the statistics downloaded).
 */
public abstract class AccountBase {
    protected String userName;

    /**
     * A null or empty name is "", so all such users share one pair of files; both files share the
     * name's MD5 and differ in extension.
     */
    public void setUserName(String userName) {
        this.userName = TextUtils.isEmpty(userName) ? "" : userName;
        String md5Id = MD5.getMD5(this.userName);
        ReadStatsFile.pendingFilePath = PATH.getBackupDir() + md5Id + ".lexp";
        ReadStatsFile.pendingDatePath = PATH.getBackupDir() + md5Id + ".sexp";
    }
}
