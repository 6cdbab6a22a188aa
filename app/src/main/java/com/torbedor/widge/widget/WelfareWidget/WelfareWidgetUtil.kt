package com.torbedor.widge.widget.WelfareWidget

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.torbedor.iReader.Entrance.BookOpener
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher
import com.torbedor.iReader.read.history.model.ReadHistoryModel
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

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

    /** The app was started from the welfare widget (its launch event). */
    fun reportWidgetLaunch() {
        SensorsDataHelper.trackEvent2("task_widget_launch_app", JSONObject().put("widget_type", "福利组件"))
    }

    /**
     * Opens the book of the reading history where it was left (its file, else the store book);
     * with openWelfare the reader opens the welfare page over it once the book is open.
     */
    fun openBookByHistory(history: ReadHistoryModel, openWelfare: Boolean) {
        val extras = Bundle()
        extras.putBoolean(Activity_BookBrowser_TXT.WELFARE_KEY, openWelfare)
        if (!history.bookPath.isNullOrEmpty() && FILE.isExist(history.bookPath)) {
            if (!history.readposition.isNullOrEmpty()) {
                extras.putString(Activity_BookBrowser_TXT.GOTO_POSITION_KEY, history.readposition)
            }
            BookOpener.openBook(history.bookPath, extras)
        } else {
            BookOpener.openBookByStringId(history.bookId, extras)
        }
    }

    @JvmStatic
    fun log(msg: String) {
        LOG.I("WelfareWidgetUtil", msg)
    }
}
