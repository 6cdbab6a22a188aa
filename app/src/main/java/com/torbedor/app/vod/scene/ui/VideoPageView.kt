/*
 * Shows a feed's items as ViewPager pages, one item a page. FeedAdapter builds each page from a
 * delegate registered for the item's class, else as a video page with a tagged TextureView and the
 * video's title. Each page view is tagged with its item, which is also the pager's key object, so
 * pages are matched to items by that tag. textureOf uses both tags to give the player the
 * TextureView of a given video.
 */
package com.torbedor.app.vod.scene.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel

/** Makes the page of one kind of item. */
interface ItemDelegate {
    /**
     * The returned view is tagged with the item and added to the pager by the adapter.
     */
    fun createView(parent: ViewGroup, item: VodItem): View
}

/**
 * The pages of a feed, one item a page: a video shows on its TextureView (tagged with the item)
 * under its title; other kinds of items are drawn by the delegate registered for their class.
 */
class VideoPageView(context: Context) : ViewPager(context) {

    inner class FeedAdapter : PagerAdapter() {
        /**
         * Kept in registration order: the first registered class the item is an instance of picks
         * the delegate.
         */
        private val delegates = LinkedHashMap<Class<*>, ItemDelegate>()
        var items: List<VodItem> = emptyList()
            set(value) {
                field = value
                // Makes the pager call getItemPosition for each page it holds, so it keeps, moves
                // or drops those pages.
                notifyDataSetChanged()
            }

        fun register(type: Class<*>, delegate: ItemDelegate) {
            delegates[type] = delegate
        }

        override fun getCount() = items.size

        override fun isViewFromObject(view: View, obj: Any) = view.tag == obj

        /**
         * indexOf uses equals, which VideoModel and AdMiddleFeedData do not override, so a page is
         * kept only while the same instance is in the new list; otherwise POSITION_NONE has the
         * pager destroy it.
         */
        override fun getItemPosition(obj: Any): Int = items.indexOf(obj).let { if (it < 0) POSITION_NONE else it }

        /**
         * Items with no matching delegate must be VideoModel, since they are cast to it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = items[position]
            val delegate = delegates.entries.firstOrNull { it.key.isInstance(item) }?.value
            val page = delegate?.createView(container, item) ?: videoPage(item as VideoModel)
            page.tag = item
            container.addView(page)
            return item
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.findViewWithTag<View>(obj)?.let { container.removeView(it) }
        }

        private fun videoPage(video: VideoModel): View {
            val page = FrameLayout(context)
            page.setBackgroundColor(Color.BLACK)
            // TEXTURE_TAG lets textureOf find this view inside the page.
            page.addView(TextureView(context).also { it.tag = TEXTURE_TAG }, FrameLayout.LayoutParams(-1, -1))
            page.addView(TextView(context).apply {
                text = video.desc
                setTextColor(Color.WHITE)
                textSize = 16f
                setPadding(24, 24, 24, 96)
            }, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
            return page
        }
    }

    private val feedAdapter = FeedAdapter()

    init {
        adapter = feedAdapter
    }

    /**
     * Gives callers the adapter, for instance to register delegates.
     */
    fun adapterApply(block: FeedAdapter.() -> Unit) {
        feedAdapter.block()
    }

    fun setItems(items: List<VodItem>) {
        feedAdapter.items = items
    }

    /**
     * Null for a position outside the items.
     */
    fun getDataByPosition(position: Int): VodItem? = feedAdapter.items.getOrNull(position)

    /** The TextureView of the item's page, once the page is made. */
    fun textureOf(item: VodItem): TextureView? =
        findViewWithTag<View>(item)?.findViewWithTag(TEXTURE_TAG)

    /**
     * Animates to the next page; with 5 items and page 4 shown, 4 + 1 < 5 fails and nothing moves.
     */
    fun swipeToNextVideo() {
        if (currentItem + 1 < feedAdapter.count) {
            setCurrentItem(currentItem + 1, true)
        }
    }

    companion object {
        const val TEXTURE_TAG = "video_texture"
    }
}
