/*
 * Hosts the reading screen: it builds the page container, turns taps into page turns or a menu
 * request, and starts text-to-speech, read-duration timing, idea-post bubbles, the push-permission
 * dialog and page ad-wall teardown. Taps from ReadPageContainer go either to layoutCore page turns
 * or to showMenuWithGuide, which posts a delayed idea guide and then a ReadMenuOpenTask on the
 * fragment handler. The methods share the public book, layoutCore and configChanger fields, and
 * configChanger must be set before the first getPageView call because building the container reads
 * its render config.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import androidx.collection.ArrayMap;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperBook;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.ReadPageScrollView;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import java.util.HashMap;

/**
 * Acts as callback target for epub font switches, JNI events, token loading and the reader
 * browser, so engine and global observers call back into this fragment.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

  private WindowCustomBackgroundTheme backgroundThemeWindow;

  private ChapterController chapterListView;
  private BrowserMenuBar bookBrowserHelper;
  /**
   * Tap handlers null-check it before turning pages, and showMenuWithGuide returns early unless it
   * is non-null and reports an opened book.
   */
  public LayoutCore layoutCore;
  private NightShadowBookBrowserFrameLayout frameLayout;

  /**
   * Created once by getPageView and then reused, so its background tag is only set at creation.
   */
  private ReadPageContainer pageContainer;
  private ReadView readView;

  /**
   * Read by startReadDuration to drop a second start that comes within 2000 ms of this time.
   */
  private long lastStartTime; // 上次开始计时的时间戳
  /**
   * When null, startReadDuration starts no timing at all.
   */
  private ReadDuration pageDurationTracker;

  /**
   * Created lazily by the delayed guide runnable; while it is showing, showMenuWithGuide does
   * nothing.
   */
  private GuideHelper guideManager;

  private View.OnKeyListener keyListener;

  public ConfigChanger configChanger;

  /**
   * Passed to the ReadPageContainer constructor when the container is first built.
   */
  Activity_BookBrowser_TXT bookAdHelper;


  /**
   * Builds the container lazily, sets the current book id on every call, and detaches the view
   * from any current parent so the caller can add it to a new one; Android's addView throws if the
   * child already has a parent.
   */
  private View getPageView() {
    if (pageContainer == null) {
      pageContainer = new ReadPageContainer(bookAdHelper, new ReadPageScrollView.PageClickListener() {
        @Override
        public void onClick(int position) {
          // When Util.inQuickClick returns true, the tap is ignored whatever its position.
          if (Util.inQuickClick()) {
            return;
          }
          if (position == 1) { // 上一页
            if (layoutCore != null) {
              layoutCore.onPrevPage(0, 0);
            }
          } else if (position == 2) { // 中间 弹起菜单
            onCenterTapped();
          } else if (position == 3) { // 下一页
            if (layoutCore != null) {
              layoutCore.onNextPage(0, 0);
            }
          }
        }
      }, new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
          // Sends a message with what 90200 and arg1 1 to the fragment handler; nothing is sent
          // when there is no handler, but the click is still tracked.
          Handler handler = getHandler();
          if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 90200;
            msg.arg1 = 1;
            handler.sendMessage(msg);
          }
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });
      // Uses the same tag builder as setBackgroundStyle, fed with the render config's colour,
      // image flag and image path at creation time.
      pageContainer.setBackgroundTag(getBackgroundTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
    }
    pageContainer.setBookId(getBookIdString());
    View view = pageContainer.getView();
    if (view != null) {
      ViewParent parent = view.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(view);
      }
    }
    return view;
  }

  /**
   * Shows the bubble once per account: the stored key holds the user name it was last shown for.
   * For example, user A's first post shows the bubble and stores A, A's next post only toasts, and
   * user B's post shows the bubble again and stores B.
   */
  public void showIdeaPostSuccess(boolean isOpenIdea, int chapterId, int targetId) {
    SPHelperTemp instance = SPHelperTemp.getInstance();
    String key = "sp_key_idea_post_success_tts";
    String uid = instance.getString(key, "");
    if (TextUtils.equals(Account.getInstance().getUserName(), uid)) {
      APP.showToast("想法发布成功");
      return;
    }
    bookWidget.setBubbleClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View view) {
        // A bubble click reports the event, opens the idea topic with the arguments captured at
        // show time and a fixed 1, and then refreshes the bottom widget.
        reportCommentEvent("发布想法成功气泡", "click_think_action");
        openIdeaTopic(isOpenIdea, chapterId, targetId, 1);
        refreshBottomWidget();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
    bookWidget.showBubble();
    SPHelperTemp.getInstance().setString(key, Account.getInstance().getUserName());
  }

  public void onCenterTapped() {
    showMenuWithGuide("阅读器中间唤起");
  }

  /**
   * Only shows a toast when autoBuy is true, and it does so on the current activity's UI thread;
   * it returns silently when there is no current activity.
   */
  public void showChapDownloadSuccess(boolean autoBuy) {
    if (APP.getCurrActivity() == null) {
      return;
    }
    APP.getCurrActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (autoBuy) {
          APP.showToast(com.dj.qinxian.R.string.chap_download_success);
        }
      }
    });
  }

  /**
   * Reports only while TTS is active with a current item, and only when the foreground activity is
   * this fragment's activity or ClubPlayerActivity.
   */
  public void reportTtsReading(boolean isStop) {
    if (book == null || book.getBookItem() == null) return;
    if (!TtsPlayerHelper.isActive()) return;
    if (TtsPlayerHelper.getInstance() == null || TtsPlayerHelper.getInstance().getCurrentItem() == null) return;
    if (APP.getCurrActivity() == getActivity() || APP.getCurrActivity() instanceof ClubPlayerActivity) {
      // A stop clears the first three fields to "none" and puts "reading" last. A running report
      // uses the book name when isFreeFlagZero holds and the book id otherwise.
      if (isStop) {
        onReadExtraHook("none", "none", "none", "reading");
      } else {
        onReadExtraHook("阅读器", isFreeFlagZero() ? getBookName() : getBookIdString(), "reading", "none");
      }
    }
  }

  /**
   * 打开阅读菜单，并延迟展示想法菜单的引导
   *
   * @param clickSource 点击来源
   */
  public void showMenuWithGuide(String clickSource) {
    // These guards run in order, so a chapter download, an unopened book or a visible guide each
    // stop both the guide and the menu.
    if (hasChapterDownload()) {
      return;
    }
    if (layoutCore == null || !layoutCore.isBookOpened()) {
      return;
    }
    if (guideManager != null && guideManager.isShowing()) {
      return;
    }

    dismissGoldPop();

    // The guide conditions are checked again after 200 ms because the book or page may have
    // changed. The guide shows only for a non-zero book id, on a page that supports ideas, and
    // when GuideUtil allows the key.
    frameLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (book == null || book.getBookItem() == null || book.getBookItem().mBookID == 0) {
          return;
        }
        if (!layoutCore.isCurtPageSupportWriteIdea()) {
          return;
        }
        if (!GuideUtil.shouldShowGuide("guide_idea_menu_bottom", 1001)) {
          return;
        }
        if (guideManager == null) {
          guideManager = new GuideHelper();
        }
        guideManager.show(getActivity(), frameLayout, "guide_idea_menu_bottom");
      }
    }, 200L);

    releasePageController();

    // When the menu can close, a centre tap acts as a toggle: it closes the menu and returns
    // without opening it.
    if (mControl.canCloseMenu()) {
      mControl.dissmiss(900000000);
      return;
    }
    // 菜单不能打开时，只有在 900000004 正在显示时才先关掉它再继续
    if (!mControl.canOpenMenu()) {
      if (!mControl.isShowing(900000004)) {
        return;
      }
      mControl.dissmiss(900000004);
    }
    // Immersive mode delays the open by 100 ms, otherwise it is posted with no delay; the task
    // also receives the flag and the click source.
    boolean isImmersive = isImmersiveMode();
    getHandler().postDelayed(new ReadMenuOpenTask(this, isImmersive, clickSource), isImmersive ? 100L : 0L);
  }

  public void setBackgroundStyle(int color, boolean useImage, String path) {
    updateTheme(getBackgroundTag(color, useImage, path));
  }

  /**
   * Stores the flag before broadcasting it as 1 or 0 along with the night flag.
   */
  public void setReadSceneMode(boolean isOpen, boolean isNight) {
    SPHelperBook.getInstance().setBoolean("key_in_read_scene", isOpen);
    sendReadStatusBroadcast(getBookId(), isOpen ? 1 : 0, isNight);
  }

  public void refreshPageScroll() {
    if (readView != null) {
      readView.refresh();
    }
  }

  // Asks the ad module to destroy the page ad wall and returns whether it did
  public boolean tryDestroyPageAdWall() {
    // Sends the command through a Bundle. The result stays false when the proxy is missing, the
    // reply is null or the reply lacks the boolean under the command name.
    AdProxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
    Bundle bundle = new Bundle();
    boolean result = false;
    if (proxy != null) {
      bundle.putString("transact_command", "command_try_destroy_page_ad_wall3");
      bundle = proxy.transact(bundle, null);
      if (bundle != null) {
        result = bundle.getBoolean("command_try_destroy_page_ad_wall3", false);
      }
    }
    return result;
  }

  public void postPageUpdate(boolean changeChapter, int chapterIdx, int cacheIdx) {
    // The task takes its arguments as chapterIdx, cacheIdx, changeChapter, an order that differs
    // from this method's parameters.
    IreaderApplication.getInstance().runOnUiThread(new VipBuyDialogTask(this, chapterIdx, cacheIdx, changeChapter));
  }

  public void startTts() {
    if (hasChapterDownload()) {
      return;
    }
    // On a locked page, TTS does not start here. The shared read-order map is cleared,
    // chapterSwitching is set, and the next chapter is downloaded instead; for example, chapter
    // index 4 requests index 5 with the flag true.
    if (isLockPageCurrent()) {
      HashMap<String, ReadOrder> hashMap = BookBrowserPresenter.readOrderMap;
      if (hashMap != null) {
        hashMap.clear();
      }
      int chapNext = book.getChapterIndex() + 1;
      chapterSwitching = true;
      downloadChapter(chapNext, true);
      return;
    }
    if (layoutCore.isHtmlFeePageCur()) {
      if (PluginRely.isDebuggable()) {
        LOG.D("TTS", "当前页不支持语音朗读，isHtmlFeePageCur,不支持tts");
      }
      APP.showToast(com.dj.qinxian.R.string.book_pre_read_tts);
      return;
    }
    // A null book skips this check and goes straight to playback.
    if (book != null && !book.canTts()) {
      APP.showToast(com.dj.qinxian.R.string.book_forbiden_tts);
      return;
    }
    startTtsPlayback();
  }

  public void startReadDuration() {
    // Under this AB test, users who are not logged in are never timed.
    if (ABTestUtil.isDurationTaskLoginRewardNew() && !PluginRely.isLoginSuccess()) {
      LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "用户未登录，不计时");
      return;
    }
    if (pageDurationTracker != null) {
      // The gap must be strictly between 0 and 2000 ms. A running tracker last started 1500 ms ago
      // is left alone; at 2500 ms, or with a gap of exactly 0, timing restarts with
      // startReadTiming(0).
      boolean isFrequentCall = System.currentTimeMillis() - lastStartTime > 0 && System.currentTimeMillis() - lastStartTime < 2000;
      if (pageDurationTracker.isRunning() && isFrequentCall) {
        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前计时正在进行，2000ms内频繁调用了start");
        return;
      } else {
        startReadTiming(0L);
      }
    }
  }

  public void startVideoDownload() {
    if (hasNeedDownChapter()) {
      showPluginDialog(getAdTypeName(), "VIDEODOWNLOAD", false);
    } else {
      APP.showToast(com.dj.qinxian.R.string.chap_download_buy_fail);
    }
  }

  public void showPushPermissionDialog() {
    AlertDialogController controller = new AlertDialogController();
    String msg = getString(com.dj.qinxian.R.string.warn_push_permission);
    controller.setListenerResult(new IDefaultFooterListener() {
      @Override
      public void onEvent(int which, Object obj) {
        // Only which values 12 and 11 are handled; any other value does nothing. The three
        // analytics maps differ only in cli_res_type: cancel, set or expose.
        if (which == 12) {
          if (book == null || book.getBookItem() == null) return;
          ArrayMap<String, String> arrayMap = new ArrayMap<>();
          arrayMap.put("page_type", "reading");
          arrayMap.put("page_name", book.getBookItem().mName);
          arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
          arrayMap.put("cli_res_type", "cancel");
          arrayMap.put("block_type", "window");
          arrayMap.put("block_name", "禁用提示弹窗");
          arrayMap.put("block_id", "");
          arrayMap.put("block_pos", "");
          PluginRely.clickEvent(arrayMap, true, null);
        } else if (which == 11) {
          // The settings screen opens with request code 36866 before the book check, so it opens
          // even when the click event is skipped.
          if (getActivity() == null) return;
          Intent intent = new Intent(getActivity(), ActivityMySetting.class);
          getActivity().startActivityForResult(intent, 36866);
          PluginRely.overridePendingTransition();
          if (book == null || book.getBookItem() == null) return;
          ArrayMap<String, String> arrayMap = new ArrayMap<>();
          arrayMap.put("page_type", "reading");
          arrayMap.put("page_name", book.getBookItem().mName);
          arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
          arrayMap.put("cli_res_type", "set");
          arrayMap.put("block_type", "window");
          arrayMap.put("block_name", "禁用提示弹窗");
          arrayMap.put("block_id", "");
          arrayMap.put("block_pos", "");
          PluginRely.clickEvent(arrayMap, true, null);
        }
      }
    });
    controller.showDialog(getActivity(), msg, "", getString(com.dj.qinxian.R.string.op_no), getString(com.dj.qinxian.R.string.op_go_to_settings), true, true);

    // The exposure event is sent after showDialog returns, and only when a book item exists.
    if (book == null || book.getBookItem() == null) return;
    ArrayMap<String, String> arrayMap = new ArrayMap<>();
    arrayMap.put("page_type", "reading");
    arrayMap.put("page_name", book.getBookItem().mName);
    arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
    arrayMap.put("cli_res_type", "expose");
    arrayMap.put("block_type", "window");
    arrayMap.put("block_name", "禁用提示弹窗");
    arrayMap.put("block_id", "");
    arrayMap.put("block_pos", "");
    PluginRely.showEvent(arrayMap, true, null);
  }

  public void showIdeaPost() {
    // Passes false, with -1 for both chapter and target, into the bubble's later idea-topic call.
    showIdeaPostSuccess(false, -1, -1);
  }

  public void refreshIdeaBubble() {
    // Posted through PluginRely so the widget is touched on the UI thread whatever thread calls
    // it.
    PluginRely.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        bookWidget.refreshBubble();
      }
    });
  }

  public AbsBook book;

  boolean fromSwitch = false;

  public com.torbedor.iReader.widget.BottomWidget bookWidget;

  /**
   * Set to true by startTts when it requests the next chapter for a locked page.
   */
  boolean chapterSwitching;

}
