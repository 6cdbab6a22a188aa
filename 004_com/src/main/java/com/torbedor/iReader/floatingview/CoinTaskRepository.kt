/*
 * Requests the coin task through TaskFetcher and reports the JSON body, or a failure, through the
 * caller's lambdas. isLoading drops overlapping requests: a call made while one is pending returns
 * at once and calls neither success nor fail.
 */
package com.torbedor.iReader.floatingview

import com.torbedor.app.base.BaseRepository
import com.torbedor.iReader.read.task.JsonResponseCallback as CoinTaskCallback
import com.torbedor.iReader.read.task.TaskFetcher as CoinTaskFetcher

import org.json.JSONObject

class CoinTaskRepository : BaseRepository() {

    private val fetcher: CoinTaskFetcher by lazy { CoinTaskFetcher() }

    private var isLoading = false
    suspend fun getCoinTask(
        source: String? = "",
        bookId: Int = 0,
        success: (data: JSONObject?) -> Unit,
        fail: () -> Unit
    ) {
        if (isLoading) {
            // 请求中，不发起请求
            return
        }
        // Set before the fetch: its answer may come on the network thread before fetch returns.
        isLoading = true
        fetcher.fetch(object : CoinTaskCallback {
            override fun onSuccess(body: JSONObject?) {
                // The flag is cleared before the lambda runs, so a callback that requests again is
                // not dropped.
                isLoading = false
                success(body)
            }

            override fun onFail() {
                isLoading = false
                fail()
            }
        }, source, bookId, 1041
        );
    }

}
