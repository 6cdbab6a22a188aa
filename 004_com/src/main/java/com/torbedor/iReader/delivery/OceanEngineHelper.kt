/*
 * Initializes the BDConvert conversion-reporting SDK once per process and sends launch events only
 * after the user has agreed to the privacy dialog. init reads the consent state once and uses it
 * to decide whether the SDK reports launches automatically. A volatile flag makes later init calls
 * return early. sendLaunchEvent checks consent and a non-null activity, then posts the SDK call to
 * the UI thread through the application instance. Errors in either path are caught and logged, not
 * rethrown.
 */
package com.torbedor.iReader.delivery

import android.app.Activity
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.tools.LOG

/**
 * @name OceanEngineHelper
 * @description 巨量引擎上报
 */
class OceanEngineHelper {

    companion object {

        const val TAG = "OceanEngineHelper"

        /**
         * Set only after BDConvert.init returns normally, so an init that throws leaves it false
         * and the next call tries again.
         */
        @Volatile
        private var isInitialized = false   //是否初始化

        /**
         * 初始化上报coreSDK
         */
        fun init() {
            try {
                if (isInitialized) {
                    LOG.E(TAG, "init : already initialized")
                    return
                }
                LOG.E(TAG, "init : start")

                val isAgree = PrivacyDialogHelper.isUserAgreed()
                LOG.E(
                    TAG, "隐私协议状态：" + ", isAgree：" + isAgree
                )

                val config = BDConvertConfig()
                // Consent is read once here, so agreeing later does not change this config.
                config.setAutoSendLaunchEvent(isAgree) // 是否开启首次半自动启动上报
                config.setEnableLog(false) // 设置打印调试信息
                config.setEnableIPFetch(false)

                BDConvert.init(IreaderApplication.getInstance(), config)
                isInitialized = true

                LOG.E(TAG, "init : end")
            } catch (e: Throwable) {
                LOG.e(e)
            }
        }

        /**
         * 发送启动事件
         */
        fun sendLaunchEvent(activity: Activity?) {
            if (!PrivacyDialogHelper.isUserAgreed()) {
                LOG.E(TAG, "sendLaunchEvent -  未同意隐私协议 ,  return")
                return
            }
            if (activity == null) {
                LOG.E(TAG, "sendLaunchEvent - activity为空 ,  return")
                return
            }

            try {
                // The consent and null checks run on the caller's thread, and only the SDK call
                // itself is posted to the UI thread.
                IreaderApplication.getInstance().runOnUiThread {
                    BDConvert.sendLaunchEvent(activity)
                }
            } catch (e: Throwable) {
                LOG.e(e)
            }
        }
    }

}
