/*
 * Answers true or false for a fragment and its page name, based on the hosting activity and the
 * fragment class. Any fragment in the TXT reader activity gives true. In the bookshelf activity,
 * short-play, web and drama-history fragments are rejected first. Reading-history, serial and
 * bookshelf fragments are then accepted. BookChannelFragment depends on the page name, and
 * MainTabFragment depends on which main tab MainTabConfig reports as selected. A null or detached
 * fragment, any other activity, or any unmatched fragment gives false.
 */
package com.torbedor.iReader.floatingview

import com.torbedor.app.shortplay.bottomBar.BaseShortPlayerContainerFragment
import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment
import com.torbedor.app.shortplay.bottomBar.history.DramaHistoryFragment
import com.torbedor.app.shortplay.player.ui.fragment.RecommendFeedFragment
import com.torbedor.iReader.bookshelf.manager.MainTabConfig
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment
import com.torbedor.iReader.bookshelf.ui.SerialFAVFragment
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT
import com.torbedor.iReader.shortplay.ShortPlayTabFragment
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.MainTabFragment
import com.torbedor.iReader.ui.fragment.WebFragment
import com.torbedor.iReader.ui.fragment.base.BaseFragment

class CoinTaskFragmentInterceptor : ICoinTaskInterceptor<BaseFragment<*>> {

    /**
     * Page names for which BookChannelFragment gives false; the set is built on first use.
     */
    private val blackPageNames by lazy {
        return@lazy setOf("听书", "看剧", "视频")
    }

    override fun intercept(data: BaseFragment<*>?, pageName: String?): Boolean {
        if (data == null) {
            return false
        }
        // A fragment not attached to an activity has none, and the call ends with false.
        val activity = data.activity ?: return false
        if (PluginRely.isDebuggable()) {
            LOG.E("CoinTaskViewModel_CoinTaskFragmentInterceptor", "activity : ${activity.javaClass.simpleName} , data : ${data.javaClass.simpleName} , pageName : ${pageName}")
        }
        if (activity is Activity_BookBrowser_TXT) {
            return true
        } else if (activity is ActivityBookShelf) {
            // These checks run before the accepting list, so a class matching both lists still
            // gets false.
            if (data is ShortPlayerContainerFragment || data is BaseShortPlayerContainerFragment ||
                    data is WebFragment || data is RecommendFeedFragment || data is ShortPlayTabFragment
                    || data is DramaHistoryFragment
            ) {
                return false
            }

            if (data is ReadHistoryFragment || data is SerialFAVFragment || data is BookShelfFragment) {
                return true
            }
            // This fragment is matched by its simple class name string, so renaming the class
            // would send it to the final false. A null pageName is not in the set, so it gives
            // true.
            if (data.javaClass.simpleName == "BookChannelFragment") {
                return pageName !in blackPageNames
            } else if (data is MainTabFragment) {
                // True only while the first tab or the bookshelf tab is selected.
                return (MainTabConfig.isFirstTabSelected() || MainTabConfig.isBookshelfTabSelected())
            }
        }

        return false
    }
}
