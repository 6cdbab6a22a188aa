package com.torbedor.widge.widget.WelfareWidget

import androidx.fragment.app.FragmentActivity
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher

/**
 * The welfare widget's state: which welfare page the server's task config names (its
 * "welfare_type"); the widget's web bridge loads the new welfare page only when one is named.
 */
object WelfareWidgetUtil {

    /** Whether the task config names a welfare page (the new one) for the widget to prepare. */
    @JvmStatic
    var welfarePageConfig: Boolean = false
        private set

    /** Takes the "welfare_type" of the latest task config. */
    fun setWelfarePageConfig(welfareType: String?) {
        welfarePageConfig = !welfareType.isNullOrEmpty()
    }

    /**
     * Opens the welfare page over the activity (the reader, when the widget opened a book with its
     * welfare): the new half page when the task config names one, else the default welfare page.
     */
    fun openWelfare(activity: FragmentActivity) {
        val url = if (welfarePageConfig) URL.URL_GOLD_NEWSTYLE else URL.URL_WELFARE_DEFAULT
        DynamicPageLauncher.openPage(activity, url, null, 12296, true)
    }
}
