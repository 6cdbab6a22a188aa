/*
 * Points the shared experience log and sync-date file paths at backup-directory files named by the
 * MD5 of a user name. A null or empty name is treated as empty, so all such users share one pair
 * of files.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.MD5;

/**
 * 体验书阅读日志文件路径管理。
 * <p>
 * 按用户名计算日志文件路径，写入 {@link ReadStatConstants}。
 */
public abstract class ExperienceLogPaths {

    protected String userName;

    protected ExperienceLogPaths() {
    }

    public void updatePaths(String userName) {
        this.userName = userName;
        if (TextUtils.isEmpty(this.userName)) {
            this.userName = "";
        }
        String md5Id = MD5.getMD5(this.userName);
        ReadStatConstants.statFilePath = PATH.getBackupDir() + md5Id + ".lexp";
        ReadStatConstants.expSynDateFilePath = PATH.getBackupDir() + md5Id + ".sexp";
    }

}
