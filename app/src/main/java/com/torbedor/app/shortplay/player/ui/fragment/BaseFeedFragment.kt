/*
 * Shows a feed of short-play videos, one a page, and keeps one player on the selected page.
 * onViewCreated builds the fragment's view model and a VideoSceneView, then listens to the pager's
 * page changes and to the view model's items before initData loads them. Each newly selected page
 * that holds a VideoModel goes to the ScenePlayer, which reports back through the Listener methods
 * here; these keep the playing flag, and a finished video moves the pager to the next page. The
 * fragment's resume, pause and view destruction resume, pause and stop that same player.
 */
package com.torbedor.app.shortplay.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dj.chamei.R
import com.torbedor.app.shortplay.base.util.TrackUtils
import com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.SceneBlock
import com.torbedor.app.vod.scene.ui.ScenePlayer
import com.torbedor.app.vod.scene.ui.VideoSceneView
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.presenter.FragmentPresenter
import org.json.JSONObject

/**
 * A page of short-play videos, one a page: the view model's items in a VideoSceneView; the video
 * of the selected page plays while the page is resumed, and the next page follows when one ends.
 * Subclasses hear the playback (onStartPlay...) and the paging (onPageSelected...).
 */
abstract class BaseFeedFragment<M : AbsFeedViewModel> : BaseFragment<FragmentPresenter<*>>(), ScenePlayer.Listener {
    /**
     * Null until onViewCreated gets it from a ViewModelProvider scoped to this fragment.
     */
    var mViewModel: M? = null
    var mRootView: View? = null
    var mVideoRootView: FrameLayout? = null
    var videoSceneview: VideoSceneView? = null
    /** The block showing tips under the videos; this feed has none. */
    var bottomTipBlock: SceneBlock? = null
    /** The page's own analytics fields. */
    val mViewTrack = JSONObject()
    var fromSource: String = ""
    var pageName: String? = null
    /** The video playing (or last played). */
    var videoItem: VideoModel? = null
    /**
     * A single player for all pages: each play() releases the previous video, so only the selected
     * page ever plays.
     */
    protected val player = ScenePlayer(this)
    /**
     * Follows the player's callbacks, not the fragment's requests; ReadTaskFloatingViewListener
     * reads it through isPlaying() to decide whether the life timer may go on.
     */
    private var playing = false
    /**
     * -1 until the first page is selected; the items observer uses this to select the first page
     * once.
     */
    private var selected = -1

    /**
     * The view model class that onViewCreated asks ViewModelProvider to build.
     */
    protected abstract fun viewModelClass(): Class<M>

    open fun getClickEventName(): String = ""

    /**
     * trackShow sends its event under this name, so a subclass that keeps this default sends an
     * empty event name.
     */
    open fun getShowEventName(): String = ""

    fun isPlaying(): Boolean = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    /** How long the videos were watched, in ms. */
    open fun getPlayTime(): Long = 0

    /**
     * Runs inside onViewCreated after the scene view is added, so an override can already use
     * videoSceneview; putIfAbsent keeps "page" and "page_type" values already put into mViewTrack.
     */
    open fun initView() {
        fromSource = arguments?.getString("fromSource") ?: ""
        pageName = getFragmentScreenName()
        mViewTrack.putIfAbsent("page", pageName).putIfAbsent("page_type", "play")
    }

    /**
     * Called after the items observer is attached, so the first load's items already reach the
     * pager.
     */
    open fun initData() {
        mViewModel?.load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.short_play_feed_fragment, container, false)
        mRootView = root
        mVideoRootView = root.findViewById(R.id.video_root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = ViewModelProvider(this).get(viewModelClass())
        val scene = VideoSceneView(requireContext())
        // Index 0 puts the scene under the layout's other children of video_root; -1 is
        // MATCH_PARENT for both sides.
        mVideoRootView?.addView(scene, 0, FrameLayout.LayoutParams(-1, -1))
        videoSceneview = scene
        initView()
        val pages = scene.pageView()!!
        pages.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = this@BaseFeedFragment.onPageSelected(position)

            override fun onPageScrollStateChanged(state: Int) = this@BaseFeedFragment.onPageScrollStateChanged(state)
        })
        // The pager reports no selection for the page it starts on, so the first non-empty list
        // selects that page by hand; later lists only replace the pages and leave playback alone.
        mViewModel?.items?.observe(viewLifecycleOwner) { items ->
            pages.setItems(items)
            if (selected < 0 && items.isNotEmpty()) {
                onPageSelected(pages.currentItem)
            }
        }
        initData()
    }

    /**
     * Selecting the page already held (say 3 while selected is 3) only calls onPageSelectDuplicate
     * and does not restart the video.
     */
    open fun onPageSelected(position: Int) {
        if (position == selected) {
            onPageSelectDuplicate()
            return
        }
        // Stored before getRealCurrentVideoItem, which reads the item at selected.
        selected = position
        val item = getRealCurrentVideoItem() as? VideoModel
        if (item == null) {
            // a page that is no video (an ad's): nothing plays under it
            player.stop()
            return
        }
        // Left unchanged on a page that is not a video, so it still names the last video played.
        videoItem = item
        player.play(item)
        // When the page is chosen while the fragment is not resumed, the video still prepares, but
        // pause() clears the wish to play, so it stays still until onResume resumes it.
        if (!isResumed) {
            player.pause()
        }
        // Posted because the new page's view may not exist yet; when no page is tagged with the
        // item, no texture is given and the video has no surface.
        videoSceneview?.post { videoSceneview?.pageView()?.textureOf(item)?.let { player.setTexture(it) } }
    }

    open fun onPageScrollStateChanged(state: Int) {}

    /** The page already playing was selected again. */
    open fun onPageSelectDuplicate() {}

    /**
     * Reads the selected position once there is one, else the pager's current page; null past the
     * end of the items.
     */
    fun getRealCurrentVideoItem(): VodItem? =
        videoSceneview?.pageView()?.let { it.getDataByPosition(if (selected >= 0) selected else it.currentItem) }

    /** The page was seen: its show event. */
    fun trackShow() {
        TrackUtils.track(mViewTrack, getShowEventName(), JSONObject().putIfAbsent("position", "视频"))
    }

    override fun onFirstFramePrepare(item: VideoModel?) {}

    override fun onStartPlay(item: VideoModel?, progress: Long, videoDuration: Long) {
        setPlaying(true)
    }

    override fun onPausePlay(item: VideoModel?, progress: Long) {
        setPlaying(false)
    }

    override fun onResumePlay(item: VideoModel?, progress: Long) {
        setPlaying(true)
    }

    override fun onStopPlay(item: VideoModel?, progress: Long) {
        setPlaying(false)
    }

    /**
     * The next page's selection then plays the next video; on the last page the pager stays where
     * it is.
     */
    override fun onCompletion(item: VideoModel?, progress: Long) {
        setPlaying(false)
        videoSceneview?.pageView()?.swipeToNextVideo()
    }

    override fun onError(type: Int, msg: String, errCode: Int) {
        setPlaying(false)
    }

    override fun onResume() {
        super.onResume()
        player.resume()
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    /**
     * The player is stopped, releasing its surface, before the view goes away; the scene's blocks
     * are destroyed with it.
     */
    override fun onDestroyView() {
        player.stop()
        videoSceneview?.blockManager?.onDestroy()
        super.onDestroyView()
    }
}
