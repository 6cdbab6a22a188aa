/*
 * Tells the coin-task floating view whether an activity is intercepted. A null activity never is
 * and the TXT reader always is. The bookshelf is intercepted only when PackageUtil.isMuxiang() is
 * false.
 */
package com.torbedor.iReader.floatingview

import android.app.Activity
import com.torbedor.iReader.app.PackageUtil
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT

class CoinTaskActivityInterceptor : ICoinTaskInterceptor<Activity> {
    override fun intercept(data: Activity?, pageName: String?): Boolean {
        if(data==null) return false
        return if(PackageUtil.isMuxiang()) data is Activity_BookBrowser_TXT
        else data is ActivityBookShelf || data is Activity_BookBrowser_TXT
    }
}
