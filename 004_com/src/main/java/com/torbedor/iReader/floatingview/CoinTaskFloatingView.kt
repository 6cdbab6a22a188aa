/*
 * A floating coin-task card built on BaseFloatingLayout: it inflates its layout, places itself
 * with the default layout params, and passes taps on the card to a listener that can be set later.
 * Setters fill in the text, the button label and a counter. setCount and setIsCloseBtnCanShow both
 * go through updateCloseBtn, which picks which of the two close icons is shown. onThemeChanged
 * switches backgrounds and text colours between a night drawable set and a normal drawable set.
 * The child views are looked up lazily, so every setter relies on init having already added the
 * inflated layout.
 */
package com.torbedor.iReader.floatingview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.dj.muxiang.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.theme.listener.OnThemeChangedListener
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.widget.floatingview.BaseFloatingLayout
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible

class CoinTaskFloatingView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseFloatingLayout(context, attrs, defStyleAttr), OnThemeChangedListener {

    /**
     * Each lookup runs on first use and throws if the id is missing, so these properties only work
     * after init has added the inflated layout.
     */
    private val mContentTv: AppCompatTextView by lazy { findViewById(R.id.content)!! }
    private val mBtnTv: AppCompatTextView by lazy { findViewById(R.id.btn_text)!! }
    private val mCountTv: AppCompatTextView by lazy { findViewById(R.id.count_tv)!! }
    private val mCloseIv: ImageView by lazy { findViewById(R.id.close_btn)!! }
    private val mCloseIv2: ImageView by lazy { findViewById(R.id.close_btn_2)!! }
    private val mContentView: View by lazy { findViewById(R.id.content_bg)!! }
    private var mCoinTaskClickListener: OnClickListener? = null
    /**
     * Master switch for both close icons; it starts false, so no close icon appears until
     * setIsCloseBtnCanShow(true).
     */
    private var isCloseCanShow = false

    init {
        // Margins are converted from dp to pixels and assigned before defaultLayoutParams is read
        // below; TOP_MARGIN is the gap between the 280dp and 500dp positions.
        MARGIN_TOP_EDGE = Util.dipToPixel2(280)
        TOP_MARGIN = Util.dipToPixel2(500) - MARGIN_TOP_EDGE
        marginEdgeRight = Util.dipToPixel2(4)
        // 得到默认定位位置
        layoutParams = defaultLayoutParams

        // 加载布局内容
        val view =
                LayoutInflater.from(context).inflate(R.layout.floating_coin_task_view, this, false)
        // The listener is read at click time, so setCoinTaskClickListener can be called after
        // construction; every tap is also reported to the analytics helper.
        view.setOnClickListener { v ->
            mCoinTaskClickListener?.onClick(v)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        addView(view)
    }

    /**
     * This always passes "count hidden", so if the counter is showing, mCloseIv2 is shown until
     * the next setCount call corrects it.
     */
    fun setIsCloseBtnCanShow(visible: Boolean) {
        isCloseCanShow = visible
        updateCloseBtn(false)
    }

    /**
     * refreshAll true selects the night drawables and translucent text; mContentTv gets the same
     * green in both branches.
     */
    override fun onThemeChanged(refreshAll: Boolean) {
        if (refreshAll) {
            mCloseIv.background = PluginRely.getDrawable(R.drawable.icon_floating_view_close_night)
            mCountTv.setTextColor(Color.parseColor("#A6FFFFFF"))
            mCountTv.background =
                    PluginRely.getDrawable(R.drawable.floating_coin_task_count_bg_night)
            mBtnTv.setTextColor(Color.parseColor("#A6FFFFFF"))
            mBtnTv.background = PluginRely.getDrawable(R.drawable.floating_coin_task_btn_bg_night)
            mContentView.background = PluginRely.getDrawable(R.drawable.floating_coin_task_bg_night)
            mContentTv.setTextColor(Color.parseColor("#07C160"))
        } else {
            mCloseIv.background = PluginRely.getDrawable(R.drawable.icon_floating_view_close)
            mCountTv.setTextColor(Color.parseColor("#FFFFFF"))
            mCountTv.background = PluginRely.getDrawable(R.drawable.floating_coin_task_count_bg)
            mBtnTv.setTextColor(Color.parseColor("#FFFFFF"))
            mBtnTv.background = PluginRely.getDrawable(R.drawable.floating_coin_task_btn_bg)
            mContentView.background = PluginRely.getDrawable(R.drawable.floating_coin_task_bg)
            mContentTv.setTextColor(Color.parseColor("#07C160"))
        }
    }

    /**
     * One listener serves both close icons, since only one of them is visible at a time.
     */
    fun setCloseListener(listener: OnClickListener) {
        mCloseIv.setOnClickListener(listener)
        mCloseIv2.setOnClickListener(listener)
    }

    fun setBtnText(text: String? = "") {
        mBtnTv.text = text
    }

    /**
     * null or "" hides the counter and moves the close button to mCloseIv2; for example
     * setCount("3") shows "3" and uses mCloseIv.
     */
    fun setCount(count: String? = "") {
        if (count == null || count.isEmpty()) {
            mCountTv.gone()
            updateCloseBtn(false)
        } else {
            mCountTv.visible()
            mCountTv.text = count
            updateCloseBtn(true)
        }
    }

    /**
     * When allowed, exactly one close icon is visible: mCloseIv next to the counter, mCloseIv2
     * when there is no counter.
     */
    private fun updateCloseBtn(isCountShow: Boolean) {
        if (!isCloseCanShow) {
            mCloseIv.gone()
            mCloseIv2.gone()
            return
        }
        if (isCountShow) {
            mCloseIv2.gone()
            mCloseIv.visible()
        } else {
            mCloseIv.gone()
            mCloseIv2.visible()
        }
    }

    fun setContent(content: String? = "") {
        mContentTv.text = content
    }

    fun setCoinTaskClickListener(listener: OnClickListener) {
        this.mCoinTaskClickListener = listener
    }
}
