package com.torbedor.iReader.widget.floatingview

import android.app.Activity
import android.os.Bundle
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher
import com.torbedor.iReader.tools.ABTestUtil
import org.json.JSONObject

/**
 * Set while a reward float has opened the welfare page: coins may be taken there, so the float
 * asks for its task again when counting resumes.
 */
var isWelfareOpening = false

/** Opens the welfare half page from a reward float (source), with the seconds counted today. */
fun openWelfare(activity: Activity, source: String, completeTimeSecond: Long) {
    val url = URL.URL_GOLD_NEWSTYLE + "?halfPageExperimentValue=" +
            ABTestUtil.getUserGroupEventKey(ABTestUtil.KEY_WELFARE_HALF_PAGE_STYLE) +
            "&source=" + source + "&watchTime=" + completeTimeSecond
    isWelfareOpening = true
    DynamicPageLauncher.openPage(activity, url, Bundle().apply { putBoolean("BUNDLE_KEY_NOT_FULLSCREEN", true) }, 12296, true)
}

/** Opens the welfare page at the slide-up task (task type 1026). */
fun openWelfareForSlideUp(activity: Activity, source: String, completeTimeSecond: Long) {
    val url = URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=1026&source=" + source + "&watchTime=" + completeTimeSecond
    isWelfareOpening = true
    DynamicPageLauncher.openPage(activity, url, null, 12306, true)
}

/** The float's analytics event, with the text its button shows. */
fun traceRewardFloatingView(event: String, buttonText: String) {
    SensorsDataHelper.trackEvent2(event, JSONObject().put("task_name", "看剧赚金币").put("button_name", buttonText))
}
