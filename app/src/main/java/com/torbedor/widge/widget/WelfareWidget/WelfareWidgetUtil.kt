package com.torbedor.widge.widget.WelfareWidget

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
}
