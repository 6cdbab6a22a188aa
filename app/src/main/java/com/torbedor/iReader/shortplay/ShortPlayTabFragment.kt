/*
 * Fetches the short-play series list as JSON and builds one row per series into a linear layout,
 * each with its name, episode count, description and cover. The list request and each cover
 * download answer off the main thread, so every view change is posted to the main handler first. A
 * tapped row starts the episodes feed for that series' play_id on the cover fragment manager.
 */
package com.torbedor.iReader.shortplay

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dj.qinxian.R
import com.torbedor.app.shortplay.player.ui.fragment.EpisodesDetailsFeedFragment
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.presenter.FragmentPresenter
import com.torbedor.net.AbsHttpChannel
import com.torbedor.net.HttpChannel
import org.json.JSONArray
import org.json.JSONObject

/** The short-play tab's series list, from the backend; a series tapped opens its episodes. */
class ShortPlayTabFragment : BaseFragment<FragmentPresenter<*>>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.short_play_tab_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is fetched once per view creation, and nothing is cached between creations.
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_SHORTPLAY_LIST), object : PluginRely.IPluginHttpListener {
            override fun <T : Any?> onHttpEvent(eventType: Int, obj: Any?, vararg args: Any?) {
                // Only a finished string answer is handled, and other events such as errors leave
                // the list unbuilt.
                if (eventType != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    return
                }
                // A body that is not JSON, or lacks body.list, is logged and dropped, so the
                // screen stays as inflated.
                val list = runCatching { JSONObject(obj.toString()).getJSONObject("body").getJSONArray("list") }
                    .onFailure { LOG.e(it) }.getOrNull() ?: return
                // The rows are views, so they are built on the main handler's thread and not on
                // the network thread.
                PluginRely.getIreaderHander().post { showSeries(list) }
            }
        }, null)
    }

    /** The cover's bytes come over the network; the picture is decoded on the main thread. */
    private fun loadCover(url: String, cover: ImageView) {
        // Each cover gets its own channel, and rows do not share a download.
        val channel = HttpChannel()
        channel.setOnHttpEventListener { _, event, data ->
            if (event == AbsHttpChannel.EVENT_ON_FINISH_BYTES && data is ByteArray) {
                PluginRely.getIreaderHander().post {
                    // decodeByteArray gives null for bytes that are not an image, and the cover is
                    // then left as the layout drew it.
                    BitmapFactory.decodeByteArray(data, 0, data.size)?.let { cover.setImageBitmap(it) }
                }
            }
        }
        channel.getUrlByteArray(url)
    }

    private fun showSeries(list: JSONArray) {
        // The answer can arrive after the view is gone, and then there is nothing to fill.
        val root = view ?: return
        val rows = root.requireViewById<LinearLayout>(R.id.short_play_list)
        root.requireViewById<View>(R.id.short_play_empty).visibility = if (list.length() == 0) View.VISIBLE else View.GONE
        // Old rows are cleared first, so a second answer replaces the list and does not append to
        // it.
        rows.removeAllViews()
        for (i in 0 until list.length()) {
            val series = list.getJSONObject(i)
            val row = layoutInflater.inflate(R.layout.short_play_series_item, rows, false)
            row.requireViewById<TextView>(R.id.series_name).text = series.optString("play_name")
            row.requireViewById<TextView>(R.id.series_desc).text =
                getString(R.string.short_play_episodes, series.optInt("episodes")) + " · " + series.optString("desc")
            val cover = row.requireViewById<ImageView>(R.id.series_cover)
            loadCover(series.optString("play_cover"), cover)
            row.setOnClickListener {
                // With no cover fragment manager the tap does nothing. A series without play_id
                // opens the feed with an empty id.
                coverFragmentManager?.startFragment(
                    EpisodesDetailsFeedFragment.newInstance(series.optString("play_id")))
            }
            rows.addView(row)
        }
    }
}
