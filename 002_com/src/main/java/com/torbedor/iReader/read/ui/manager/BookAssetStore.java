/*
 * Keeps each user's owned book ids in SPHelperTemp as one comma-joined string, under a key built
 * from the current account's user name; addBook prepends new ids and containsBook searches that
 * string.
 */
package com.torbedor.iReader.read.ui.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;

/**
 * 记录用户拥有的书籍资产的类，封装获取用户书籍键的方法和判断书籍是否存在的方法
 */
public class BookAssetStore {
    private String getUserBookKey() {
        return "bookAsset_" + Account.getInstance().getUserName();
    }

    /**
     * Runs a substring test on the stored string; when no entry exists, the empty default makes
     * any non-empty id absent.
     */
    public boolean containsBook(String bookId) {
        String bookAssets = SPHelperTemp.getInstance().getString(getUserBookKey(), "");
        return bookAssets.contains(bookId);
    }

    public void addBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) return;
        String bookAssets = SPHelperTemp.getInstance().getString(getUserBookKey(), "");
        if (TextUtils.isEmpty(bookAssets)) {
            SPHelperTemp.getInstance().setString(getUserBookKey(), bookId);
        } else {
            // Ids already found in the string are skipped, so adding "b" to a stored "a" saves
            // "b,a" and adding "a" again changes nothing.
            if (!bookAssets.contains(bookId)) {
                SPHelperTemp.getInstance().setString(getUserBookKey(), bookId + "," + bookAssets);
            }
        }
    }
}
