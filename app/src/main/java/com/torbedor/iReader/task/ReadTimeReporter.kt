/*
 * Builds the read-time request from the account and post data, gzips its JSON and posts it as
 * text/plain. It then turns the channel's answer into one of three results for the caller. An
 * error event gives NetworkError. A finished answer gives Success only when its JSON code is 0,
 * and BusinessError otherwise.
 */
package com.torbedor.iReader.task

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Zip
import com.torbedor.net.AbsHttpChannel
import com.torbedor.net.HttpsChannel
import com.torbedor.net.OnHttpsEventListener
import org.json.JSONObject

/**
 * Uploads the reading time as TaskMgr's own upload does (gzip JSON POST to the read-time report)
 * and tells the outcome apart: taken, refused by the server (its reply), or not reached.
 */
class ReadTimeReporter private constructor() {

    interface ReadTimeReportCallback {
        fun onResult(result: ReadTimeReportResult)
    }

    /**
     * The three outcomes a caller must handle, with the raw reply or error text kept for logging
     * or retry.
     */
    sealed class ReadTimeReportResult {
        object Success : ReadTimeReportResult()
        class BusinessError(val responseBody: String) : ReadTimeReportResult()
        class NetworkError(val errorMsg: String) : ReadTimeReportResult()
    }

    fun reportReadTime(accountName: String, postData: String, callback: ReadTimeReportCallback) {
        val params = ReadTaskUploadUtil.buildRequestParams(accountName, postData, true)
        val isLogin = if (PluginRely.isLoginSuccess()) 1 else 0
        // The login flag goes in the query as 1 or 0, next to the fixed package name.
        val url = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT) + "&pkgName=com.dj.guaman&isLogin=" + isLogin
        val channel = HttpsChannel(OnHttpsEventListener { event, obj ->
            when (event) {
                AbsHttpChannel.EVENT_ON_ERROR -> callback.onResult(ReadTimeReportResult.NetworkError(obj.toString()))
                AbsHttpChannel.EVENT_ON_FINISH_STRING -> {
                    val body = obj.toString()
                    // A reply that is not JSON, or has no code, counts as -1, so it becomes a
                    // BusinessError carrying the raw body.
                    val code = try { JSONObject(body).optInt("code", -1) } catch (e: Exception) { -1 }
                    callback.onResult(if (code == 0) ReadTimeReportResult.Success else ReadTimeReportResult.BusinessError(body))
                }
            }
        })
        channel.setRequestProperty("Content-Type", "text/plain")
        channel.getUrlStringSync(url, Zip.gZip(JSON.toJSONString(params)))
    }

    companion object {
        @JvmStatic
        val instance: ReadTimeReporter by lazy { ReadTimeReporter() }
    }
}
