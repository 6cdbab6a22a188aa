/*
 * Keeps one floating overlay view and moves it between the decor views of ActivityBase hosts,
 * deciding from the top fragment and ContinueReadManager flags whether it is visible.
 * attachToActivity and detachFromActivity hold the current activity and its decor view through
 * weak references and add or remove the overlay there, skipping configured activity classes. Book
 * and title updates post updateRunnable after 150 ms, removing any pending copy first, so bursts
 * collapse into one check that ends in updateVisibility. The overlay is created lazily on first
 * need, and posted work runs on the main thread.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.dj.qinxian.R;
import com.dj.qinxian.floatwindow.FloatWindowRely;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class FloatingViewImp implements FloatViewCallback {
    private static final String TAG = "FloatingViewImp";

    /**
     * Weak so that holding the overlay does not keep a finished activity or its views alive; both
     * are null before the first attach and after a matching detach.
     */
    private WeakReference<FrameLayout> layoutRef;
    private WeakReference<ActivityBase> activityRef;
    /**
     * Activities whose exact class name appears here are ignored by attach and detach; null means
     * none are ignored.
     */
    private final Class<? extends android.app.Activity>[] activityClasses;
    private Application application;
    /**
     * Matched case-insensitively against the simple class name of the resolved page fragment.
     */
    private String[] fragmentNames;
    /**
     * Initial visibility passed to DefaultFloatingView when it is created.
     */
    private boolean showOnCreate;
    private FloatingLayout floatingLayout;
    /**
     * Bound to the main looper so posted visibility and view-list updates touch views on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Visible when the top cover fragment is showing and not excluded; visible when there is no
     * top fragment but the activity's FragmentManager holds a fragment in R.id.activity_setting;
     * hidden otherwise, including a top fragment that is not showing. Does nothing once the
     * activity reference is gone.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                BaseFragment topFragment = getActivity().getCoverFragmentManager().getTopFragment();
                if (topFragment != null && topFragment.isShowing()) {
                    updateVisibility(!isExcludedFragment(topFragment));
                } else if (topFragment == null && getActivity().getFragmentManager() != null && getActivity().getFragmentManager().findFragmentById(R.id.activity_setting) != null) {
                    updateVisibility(true);
                } else {
                    updateVisibility(false);
                }
            }
        }
    };

    /**
     * 更新悬浮窗的可见性
     *
     * @param b 是否显示
     */
    private void updateVisibility(boolean b) {
        // The requested value can only be lowered: each check below may force it to false and none
        // turns it back to true. Example: b=true, not read-disabled, no speech playing, so the
        // player check sets b=false and a visible overlay becomes INVISIBLE without onShow.
        LOG.D(TAG, String.format("开始更新悬浮窗可见性: show=%b", b));
        //悬浮窗显示前 判断是不是显示了启动页面
        if (ContinueReadManager.getContinueReadEnabled()) {
            LOG.D(TAG, "ColdOpenBookView正在显示,隐藏悬浮窗");
            b = false;
        }
        // With continue-read mode off, showing needs a speaking player and no from-bookshelf flag;
        // with it on, having opened a book hides the overlay instead.
        if (!ContinueReadManager.isReadDisabled()) {
            boolean hasPlayer = FloatWindowRely.isSpeaking();
            LOG.D(TAG, "非继续阅读样式,检查是否有播放器: " + hasPlayer);
            if (!hasPlayer) {
                LOG.D(TAG, "没有播放器,隐藏悬浮窗");
                b = false;
            }

            if (ContinueReadManager.getFromBookshelf()) {
                LOG.D(TAG, "悬浮窗已被关闭,隐藏悬浮窗");
                b = false;
            }
        } else if (ContinueReadManager.getHasOpenedBook()) {
            LOG.D(TAG, "继续阅读悬浮窗已被关闭,隐藏悬浮窗");
            b = false;
        }
        // Requires floatingLayout to exist already; this method never creates it.
        if (!floatingLayout.isAvailable()) {
            LOG.D(TAG, "没有有效的书籍,隐藏悬浮窗");
            b = false;
        }
        if (!ContinueReadManager.coldStartInitDone) {
            LOG.D(TAG, "未设置配置参数,隐藏悬浮窗");
            b = false;
        }

        boolean isCurrentlyVisible = floatingLayout.getVisibility() == android.view.View.VISIBLE;
        LOG.D(TAG, String.format("当前悬浮窗状态: %s, 目标状态: %s", isCurrentlyVisible ? "显示" : "隐藏", b ? "显示" : "隐藏"));

        // Only an actual change touches the view, so repeated checks with the same outcome do not
        // re-run onShow or onStop.
        if (isCurrentlyVisible != b) {
            //更新悬浮窗布局参数
            if (ContinueReadManager.isReadDisabled() && !ContinueReadManager.isAbTestDisabled()) {
                LOG.D(TAG, "更新悬浮窗布局参数");
                floatingLayout.onStop();
            }

            LOG.D(TAG, "设置悬浮窗可见性: " + (b ? "显示" : "隐藏"));
            // INVISIBLE rather than GONE keeps the overlay's space in the layout while hidden.
            floatingLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
            if (b) {
                LOG.D(TAG, "调用悬浮窗onShow方法");
                floatingLayout.onShow();
            }
        } else {
            LOG.D(TAG, "悬浮窗状态无需改变");
        }
        // Runs after every check, whether or not visibility changed.
        onUpdateDone();
    }

    //更新完成后回调
    public void onUpdateDone() {

    }

    /**
     * Copies the configuration, then registers this instance with the config's overlay builder.
     */
    FloatingViewImp(FloatWindowHelper.FloatConfig configure) {
        this.application = configure.application;
        this.activityClasses = configure.activityClasses;
        this.fragmentNames = configure.pageNames;
        this.showOnCreate = configure.enabled;
        configure.overlayBuilder.register(this);
    }

    @Override
    public void onRelease() {
        // Only a container still reachable through the weak reference is detached; if it has been
        // collected there is nothing to remove.
        if (getLayoutContainer() != null) {
            detachFrom(getLayoutContainer());
        }
    }

    /**
     * Resumes the overlay, creating it first if this is the first call that needs it.
     */
    @Override
    public void dismiss() {
        // 创建FloatingLayout
        ensureFloatingLayout();
        if (floatingLayout != null) {
            floatingLayout.onResume();
        }
    }

    /**
     * Passes the book to the overlay, then replaces any pending visibility check with one 150 ms
     * later, so several updates in quick succession trigger a single check.
     */
    @Override
    public void setCallback(FloatBookInfo info) {
        // 创建FloatingLayout
        ensureFloatingLayout();
        if (floatingLayout != null) {
            floatingLayout.updateBook(info);
            if (handler != null) {
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 150);
            }
        }
    }


    /**
     * Ignores null, non-ActivityBase and excluded activities; otherwise adopts the activity's
     * decor view as the overlay's container.
     */
    @Override
    public void attachToActivity(android.app.Activity activity) {
        if (activity == null || !(activity instanceof ActivityBase) || isExcludedActivity(activity)) {
            return;
        }
        FrameLayout view = getDecorView2(activity);
        attachTo(view, (ActivityBase) activity);
    }

    /**
     * Asks the overlay to recompute its layout; the overlay must already have been created.
     */
    @Override
    public void show() {
        floatingLayout.relayout();
    }

    @Override
    public View getView() {
        return floatingLayout;
    }

    /**
     * Compares fully qualified names, so only an exact class match counts and a subclass of a
     * listed activity is not excluded.
     */
    private boolean isExcludedActivity(android.app.Activity activity) {
        if (activityClasses == null) {
            return false;
        }
        for (Class<? extends Activity> cls : activityClasses) {
            if (cls.getName().equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the overlay must be hidden for this page. With the AB test disabled,
     * fragmentNames is not consulted and only a page resolving to BookLibraryFragment is allowed;
     * otherwise the name is resolved through the main tab and matched against fragmentNames.
     */
    private boolean isExcludedFragment(BaseFragment topFragment) {
        if (fragmentNames == null || topFragment == null) {
            return false;
        }
        //当前的fragment
        String current = "";
        current = topFragment.getClass().getSimpleName();
        if (ContinueReadManager.isAbTestDisabled()) {
            if (topFragment instanceof MainTabFragment) {
                BaseFragment me = ((MainTabFragment) topFragment).getTabFragment();
                // A main tab with no tab fragment, or a library without a channel fragment, counts
                // as not excluded.
                if (me == null) {
                    return false;
                }
                //渠道
                if (me instanceof BookLibraryFragment) {
                    BaseFragment fragment = ((BookLibraryFragment) me).getChannelFragment();
                    if (fragment == null) {
                        return false;
                    }
                    boolean isShow = fragment.isShowing();
                    // Example: a channel fragment named VideoChannelFragment keeps that name and
                    // is excluded; any other channel falls back to BookLibraryFragment and is
                    // allowed.
                    current = ((BookLibraryFragment) me).getChannelFragment().getClass().getSimpleName();
                    if (!"VideoChannelFragment".equals(current)) {
                        current = me.getClass().getSimpleName();
                    }
                }
            }
            // A top fragment that is not a MainTabFragment, or a tab other than the library, keeps
            // its own simple name and is excluded unless that name is BookLibraryFragment.
            return !current.equals("BookLibraryFragment");
        } else {
            if (topFragment instanceof MainTabFragment) {
                BaseFragment me = ((MainTabFragment) topFragment).getTabFragment();
                //书架
                if (me != null) {
                    if (me instanceof BKShelfContainerFragment) {
                        final BKShelfContainerFragment baseBKShelfContainerFragment = (BKShelfContainerFragment) me;
                        if (baseBKShelfContainerFragment.getCurrentFragment() != null) {
                            BaseFragment currentFragment = baseBKShelfContainerFragment.getCurrentFragment();
                            current = currentFragment.getClass().getSimpleName();
                            // Side effect: while resolving the name, the bookshelf page's float
                            // views are attached to the overlay.
                            floatingLayout.attachViews(currentFragment.getFloatViews());
                        }
                    }
                    //渠道
                    else if (me instanceof BookLibraryFragment) {
                        BaseFragment fragment = ((BookLibraryFragment) me).getChannelFragment();
                        if (fragment != null) {
                            current = fragment.getClass().getSimpleName();
                        }
                    }
                }
            }
            // Example: if fragmentNames holds "bookshelffragment", a shelf whose current fragment
            // is a BookShelfFragment matches regardless of case and the overlay is hidden.
            for (String pageName : fragmentNames) {
                if (current.equalsIgnoreCase(pageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the overlay only once; the variant is fixed at creation by isReadDisabled(), and
     * later flag changes do not replace it. It is built on the application context, so it is not
     * bound to any one host activity.
     */
    private void ensureFloatingLayout() {
        if (floatingLayout != null) {
            return;
        }
        if (ContinueReadManager.isReadDisabled()) {
            floatingLayout = new ContinueReadFloatingView(application);
            // The continue-read variant starts visible unless the AB test is disabled.
            floatingLayout.setVisible(!ContinueReadManager.isAbTestDisabled());
        } else {
            floatingLayout = new DefaultFloatingView(application);
            floatingLayout.setVisible(showOnCreate);
        }
    }

    /**
     * Forwards the title, then schedules two tasks 150 ms later: a visibility check that replaces
     * any pending one, and a float-view refresh that is not deduplicated, so each call queues its
     * own refresh.
     */
    @Override
    public void setTitle(String title) {
        if (floatingLayout != null) {
            floatingLayout.onContentChanged(title);
        }
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 150);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshFloatViews();
            }
        }, 150);
    }

    /**
     * 根据当前书架页面刷新悬浮视图
     */
    private void refreshFloatViews() {
        if (getActivity() == null) {
            return;
        }
        BaseFragment topFragment = getActivity().getCoverFragmentManager().getTopFragment();
        // Stays null unless the top fragment is a main tab showing the bookshelf container with a
        // current fragment; in every other case attachViews receives null.
        List viewList = null;
        if (topFragment instanceof MainTabFragment) {
            BaseFragment me = ((MainTabFragment) topFragment).getTabFragment();
            if (me != null) {
                //书架
                if (me instanceof BKShelfContainerFragment) {
                    final BKShelfContainerFragment baseBKShelfContainerFragment = (BKShelfContainerFragment) me;
                    if (baseBKShelfContainerFragment.getCurrentFragment() != null) {
                        BaseFragment currentFragment = baseBKShelfContainerFragment.getCurrentFragment();
                        if (currentFragment instanceof BookShelfFragment) {
                        } else {
                        }
                        viewList = currentFragment.getFloatViews();
                    }
                }
                //渠道
                else if (me instanceof BookLibraryFragment) {
                }
                // 福利 && 福利入口
                else if (MainTabConfig.isWelfareTabSelected() || me instanceof WebFragment) {
                }
            }
        }

        // sideOffset is static, so this reset is shared by every FloatingLayout.
        FloatingLayout.sideOffset = 0;
        floatingLayout.attachViews(viewList);
    }


    private ActivityBase getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    /**
     * Returns null for a null activity, or after printing the stack trace when the decor view
     * cannot be obtained or is not a FrameLayout.
     */
    private FrameLayout getDecorView2(android.app.Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            return (FrameLayout) activity.getWindow().getDecorView();
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    private FrameLayout getLayoutContainer() {
        if (layoutRef == null) {
            return null;
        }
        return layoutRef.get();
    }

    /**
     * Swaps both weak references to the new host before adding, so getActivity() and
     * getLayoutContainer() refer to it from then on; a null container still replaces the
     * references but adds nothing.
     */
    private void attachTo(FrameLayout layoutContainer, ActivityBase activity) {
        if (getLayoutContainer() != null) {
            layoutRef.clear();
        }

        if (getActivity() != null) {
            activityRef.clear();
        }

        layoutRef = new WeakReference<>(layoutContainer);
        activityRef = new WeakReference<>(activity);

        if (getLayoutContainer() == null) {
            return;
        }

        ensureFloatingLayout();
        // A view can have only one parent, so it is removed from a previous container before being
        // added here.
        if (floatingLayout.getParent() != null && floatingLayout.getParent() != getLayoutContainer()) {
            ((ViewGroup) floatingLayout.getParent()).removeView(floatingLayout);
        }
        // Adding is skipped while the overlay is already attached to a window, which avoids adding
        // it twice.
        if (!ViewCompat.isAttachedToWindow(floatingLayout)) {
            getLayoutContainer().addView(floatingLayout);
        }
    }

    /**
     * Removes the view only from the container that actually holds it. The container reference is
     * cleared only when it matches, and the activity reference only when its decor view matches.
     */
    private void detachFrom(FrameLayout layoutContainer) {
        if (layoutContainer != null) {
            if (floatingLayout != null && floatingLayout.getParent() == layoutContainer) {
                layoutContainer.removeView(floatingLayout);
            }
        }

        if (getLayoutContainer() != null && getLayoutContainer() == layoutContainer) {
            layoutRef.clear();
            layoutRef = null;
        }

        if (getActivity() != null && getDecorView2(getActivity()) == layoutContainer) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Applies the same filter as attachToActivity, so excluded activities never clear the stored
     * references.
     */
    @Override
    public void detachFromActivity(android.app.Activity activity) {
        if (activity == null || !(activity instanceof ActivityBase) || isExcludedActivity(activity)) {
            return;
        }
        FrameLayout view = getDecorView2(activity);
        detachFrom(view);
    }

    /**
     * Moves the overlay to its background state, creating it first if needed.
     */
    @Override
    public void hide() {
        // 创建FloatingLayout
        ensureFloatingLayout();
        if (floatingLayout != null) {
            floatingLayout.onBackground();
        }
    }


    /**
     * The progress value is passed through unchanged as the overlay's scale.
     */
    @Override
    public void setProgress(float progress) {
        if (floatingLayout != null) {
            floatingLayout.setScale(progress);
        }
    }

    /**
     * Sets visibility directly, bypassing the checks in updateVisibility; the next posted
     * visibility check can reverse it.
     */
    @Override
    public void setPlaying(boolean playing) {
        if (floatingLayout != null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "主动改变悬浮窗显示状态，是否显示：" + playing);
            }
            floatingLayout.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the layout parameters from the overlay itself and reapplies them, then sets
     * visibility through setPlaying.
     */
    @Override
    public void setExpanded(boolean showVisibility) {
        LOG.D("ContinueRead", "windowConfigChange: showVisibility---1------>" + showVisibility);
        if (floatingLayout != null) {
            FrameLayout.LayoutParams lp = floatingLayout.createLayoutParams();
            floatingLayout.setLayoutParams(lp);
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "windowConfigChange: showVisibility-->" + showVisibility);
            }
            setPlaying(showVisibility);
        }
    }
}
