/*
 * Preloads a web page in a hidden WebView so it is ready before it is shown. init must run first
 * to keep the application context; prepareWebView then, when welfarePageConfig is true, creates
 * the WebView once on the UI thread and loads the page URL with extra parameters. onDestroy tears
 * the view down and clears the reference, so a later prepare builds a new one.
 */
package com.torbedor.widge.widget.WelfareWidget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebSettings
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.online.ui.CustomWebView
import com.torbedor.iReader.online.ui.OnWebViewEventListener
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG

/**
 * 在隐藏的 WebView 中预加载福利页
 */
object WidgetBridgeWebViewHelper {

    const val TAG = "WidgetBridgeWebViewHelper"

    private lateinit var appContext: Context

    private var mWebView: CustomWebView? = null

    private val welfareUrl: String =
        URL.URL_BASE_H5 + "/dejian-h5-order/vest/sudu/welfare-data-center-qinxian.html?"


    fun init(context: Context) {
        if (!this::appContext.isInitialized) {
            this.appContext = context.applicationContext
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    fun prepareWebView() {
        // Does nothing until init has stored a context, since the WebView is built from it.
        if (!::appContext.isInitialized) return

        if (!WelfareWidgetUtil.welfarePageConfig) {
            LOG.I(TAG, " --prepareWebView but use old welfare page,so return ")
            return
        }

        // WebView creation and loading are posted to the UI thread.
        PluginRely.runOnUiThread {
            loadWelfarePage()
        }
    }


    // 事件 3 为加载完成，0 为加载失败
    private val mViewEventListener = OnWebViewEventListener { _, status, _ ->
        when (status) {
            3 -> {
                LOG.D(TAG, "----load finish ---")
            }

            0 -> {
                LOG.E(TAG, "----load error ---")
            }
        }
    }


    private fun loadWelfarePage() {
        // The view is built only once and reused, so later calls only reload the URL.
        if (mWebView == null) {
            mWebView = CustomWebView(appContext)
            mWebView?.apply {
                init(mViewEventListener)
                setmIsNeedShowProgress(false)
                visibility = View.GONE
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
            }
        }

        // Common parameters are appended first, then the fixed pca value, then the P35 parameter.
        var url = URL.appendURLParam(welfareUrl)
        url += "&pca=channel-visit"
        url = DeviceInfor.forceAppendP35(url)
        LOG.D(TAG, "WidgetBridgeWebViewHelper realUrl = $url")

        mWebView?.apply {

            loadUrl(url)
            SensorsDataAutoTrackHelper.loadUrl2(this, url)
        }
    }


    fun isWebViewCreated(): Boolean {
        return mWebView != null
    }

    fun getURL(): String {
        return welfareUrl
    }

    fun onDestroy() {
        mWebView?.apply {
            stopLoading()
            loadUrl("about:blank")
            SensorsDataAutoTrackHelper.loadUrl2(this, "about:blank")
            clearHistory()
            removeAllViews()
            destroy()
        }
        // Clearing the reference makes isWebViewCreated return false and lets the next
        // prepareWebView build a new view.
        mWebView = null
    }


}
