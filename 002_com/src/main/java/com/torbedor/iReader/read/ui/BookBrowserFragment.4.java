/*
 * Hosts the reading screen and drives popups and overlays on top of it: a bottom-sheet dialog that
 * tries to keep a user who is leaving, a one-time guide, a two-step guide for paragraph ideas, and
 * the launch of an idea topic page. The ideas path reads chapter and paragraph positions from
 * layoutCore and idea counts from ideaManager, packs them into a Bundle and hands it to a plugin
 * page. Fields such as addedToShelf, dialogDismissed and ideaGuideDismissed record what the user
 * chose in these popups. The two idea guides share the ideaGuideHint and ideaGuideView fields, and
 * the hint's click callback reveals the second guide.
 */
package com.torbedor.iReader.read.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dj.qinxian.R;
import com.dj.qinxian.cloudbook.CloudBookHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Layout engine that openIdeaTopic queries for paragraph and page positions, text, chapter
     * indexes and the current chapter name; it must be ready before an idea topic is opened.
     */
    public LayoutCore layoutCore;
    /**
     * Set to true by the confirm button of the component dialog, just before the book id is sent
     * to PluginRely.addToBookShelf.
     */
    boolean addedToShelf;
    private boolean pendingFlag;
    /**
     * Set to true only when the user picks the direct-exit button of the component dialog,
     * immediately before finish() is called.
     */
    private boolean dialogDismissed;
    public com.torbedor.iReader.read.Book.AbsBook book;
    Activity_BookBrowser_TXT activity;
    com.torbedor.iReader.idea.IdeaManager ideaManager;
    private IdeaGuideView ideaGuideView;
    private IdeaGuideView ideaGuideHint;
    /**
     * Becomes true once the user taps through the second idea guide, at the same time the
     * "sp_key_idea_guide" preference is written.
     */
    private boolean ideaGuideDismissed;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private boolean adLoaded2;
    private boolean adShowing2 = false;
    /**
     * Created lazily by showGuideOld19 on first use and reused afterwards.
     */
    private com.torbedor.iReader.guide.GuideHelper guideManager;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    /**
     * Builds and shows a bottom dialog whose texts come from the tactic, plus the book cover and
     * name. It offers collapse, exit, add and continue actions, then reports a popup_Window
     * tracking event. A null tactic shows nothing.
     */
    private void showComponentGuide(ComponentGuideTactic tactic) {
        if (tactic == null) {
            return;
        }
        // The inflated root is given a white background with only the top two corners rounded at
        // 20dp, so it reads as a sheet rising from the bottom edge.
        View view = (NightShadowLinearLayout) View.inflate(getActivity(), R.layout.dialog_component_guide, null);
        view.setBackground(Util.getShapeRoundBg(Util.dipToPixel2(20), Util.dipToPixel2(20), 0.0F, 0.0F, Color.WHITE));
        // Format -3 is the platform's translucent pixel format; together with setTransparent and a
        // 0.45 dim, the page behind stays visible.
        ZYDialog zyDialog = ZYDialog.newDialog(getActivity())
                .setWindowFormat(-3)
                .setAnimationId(R.style.Animation_menuAnim)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setCanceledOnTouchOutside(true)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setRootView(view)
                .create();
        ImageView backButton = view.findViewById(R.id.Id_widget_back);
        TextView titleView = view.findViewById(R.id.Id_widget_title);
        TextView secondTitleView = view.findViewById(R.id.Id_widget_second_title);
        TextView tipsView = view.findViewById(R.id.Id_common_tips);
        TextView cancelBtn = view.findViewById(R.id.Id_widget_cancel_btn);
        TextView confirmBtn = view.findViewById(R.id.Id_widget_confirm_btn);
        TextView continueRead = view.findViewById(R.id.Id_continue_read);
        TextView bookNameView = view.findViewById(R.id.id_book_name);
        RoundImageView coverView = view.findViewById(R.id.book_cover_iv);
        View bookContainer = view.findViewById(R.id.book_container);
        coverView.setRadius(Util.dipToPixel2(3));
        cancelBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        confirmBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), getResources().getColor(R.color.color_read_history_bg)));
        continueRead.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        // The cover URL is the cover-download base plus getBookId4(); the default cover drawable
        // fills in until the image loads or if it fails.
        PluginRely.loadImage(coverView, PluginRely.appendURLParam(PluginRely.URL_COVER_DOWNLOAD + getBookId4()), 0, 0, R.drawable.book_cover_default, PluginRely.getDrawable(R.drawable.book_cover_default), null);
        bookNameView.setText(getBookName());
        titleView.setText(tactic.getGuideMainTitle());
        secondTitleView.setText(tactic.getGuideSecondTitle());
        tipsView.setText(tactic.getGuideDesc());
        // The casts assume the title sits in a RelativeLayout and the book container in a
        // LinearLayout. If either fails, the exception is only printed and the XML defaults stay.
        try {
            // When the book is already on the shelf, the second title is hidden, the main title is
            // centred and the book block moves up to a 16dp top margin. Otherwise the rule is
            // removed, the second title shows and the margin is 30dp.
            if (isAddedToShelf()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleView.setLayoutParams(layoutParams);
                secondTitleView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bookContainer.getLayoutParams();
                params.topMargin = Util.dipToPixel2(16);
                bookContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                titleView.setLayoutParams(layoutParams);
                secondTitleView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bookContainer.getLayoutParams();
                params.topMargin = Util.dipToPixel2(30);
                bookContainer.setLayoutParams(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A single listener serves all four buttons and tells them apart by identity. Every exit
        // path calls trackViewOnClick, so the instrumented click is logged even when a fast repeat
        // tap is dropped.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (v == backButton) {
                    reportWindowClick("收起");
                    if (zyDialog != null) {
                        zyDialog.dismiss();
                    }
                } else if (v == cancelBtn) {
                    reportWindowClick("直接退出");
                    if (zyDialog != null) {
                        zyDialog.dismiss();
                    }
                    // The flag is set before finish(), so anything that runs during teardown can
                    // see that the exit came from this dialog.
                    dialogDismissed = true;
                    finish();
                } else if (v == confirmBtn) {
                    reportWindowClick("添加到桌面");
                    if (zyDialog != null) {
                        zyDialog.dismiss();
                    }
                    // The book is added only if it is not already on the shelf, so a repeat
                    // confirm never calls addToBookShelf twice for the same state.
                    if (!isAddedToShelf()) {
                        addedToShelf = true;
                        PluginRely.addToBookShelf(getBookId4());
                    }
                } else if (v == continueRead) {
                    if (zyDialog != null) {
                        zyDialog.dismiss();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }


        };
        backButton.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        confirmBtn.setOnClickListener(clickListener);
        continueRead.setOnClickListener(clickListener);
        Window window = zyDialog.getWindow();
        // Keep the window unfocusable while showing so the immersive system UI flags are not reset
        if(window!=null){
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // With the window unfocusable, showing it does not steal focus. The immersive flags are
        // then applied to the dialog's decor view so the dialog also covers the bars and keeps
        // them hidden.
        zyDialog.show();
        if (window != null) {
            View v = window.getDecorView();
            if (v != null) {
                v.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            // Focusable is restored only after show and after the flags are applied, so the dialog
            // can still take key input such as back, while the earlier flag has already kept the
            // reading screen immersive.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Any JSON or tracking failure is swallowed, so a reporting error can never undo a dialog
        // that is already showing.
        try {
            JSONObject windowObject = new JSONObject();
            windowObject.put("click_Page","阅读页");
            windowObject.put("page_type","阅读页挽留弹窗");
            windowObject.put("block","window");
            windowObject.put("position","组件挽留弹窗");
            SensorsTrackHelper.track2("popup_Window",windowObject);
        }catch (Exception e){

        }
    }
    final void dismissControl( int page) {
        mControl.dissmiss(page);
    }

    /**
     * Shows the "guideOld19" guide over frameLayout only when GuideUtil allows it for that key and
     * 1001. The str argument is not read.
     */
    private void showGuideOld19(String str) {
        if (!GuideUtil.shouldShowGuide("guideOld19", 1001)) {
            return;
        }
        if (guideManager == null) {
            guideManager = new GuideHelper();
        }
        guideManager.showGuide(getActivity(), frameLayout, "guideOld19");
    }


    /**
     * Opens the idea topic plugin page, either for one highlighted paragraph or for the visible
     * page. It highlights the paragraph in layoutCore first and passes positions, text, counts and
     * book metadata in the Bundle.
     */
    private final void openIdeaTopic(boolean isHighlight, int groupId, int chapterId, int ideaType) {
        reportCommentEvent("阅读页", "click_think_action");
        String url = DynamicPageLauncher.getPluginPath("pluginwebdiff_djgroup") + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        int ideaNum = 0;
        int paragraphId = -1;
        // On the paragraph path, ideaType 1 treats groupId as a highlight key and uses that
        // record's group id as the paragraph id; a missing record shows a toast and aborts.
        // ideaType -3 uses groupId directly. Any other type leaves paragraphId at -1.
        if (isHighlight) {
            if (ideaType == 1) {
                BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(groupId);
                if (bookHighLight == null) {
                    PluginRely.showToast("想法不存在");
                    return;
                }
                paragraphId = (int) bookHighLight.getGroupId();
            } else if (ideaType == -3) {
                paragraphId = groupId;
            }
            if (ideaManager != null)
                ideaNum = ideaManager.getParagraphIdeaCount(chapterId, paragraphId, null);
            layoutCore.highlightParagraph(paragraphId);
            String ideaPosStart = layoutCore.getParagraphPosition(paragraphId, true);
            String ideaPosEnd = layoutCore.getParagraphPosition(paragraphId, false);
            bundle.putInt("chapterId", chapterId);
            bundle.putString("ideaPosStart", ideaPosStart);
            bundle.putString("ideaPosEnd", ideaPosEnd);
            bundle.putString("ideaFrom", layoutCore.getParagraphContent(paragraphId));
            bundle.putInt("topicType", 5);
            bundle.putInt("paragraphId", paragraphId);
            bundle.putInt("paragraphOffset", layoutCore.getHighlightParagraphSrcOff());
        } else {
            // On the page path, the engine's chapter indexes are 0-based and are made 1-based
            // here. If the page spans two chapters, the range ends at 1.0. For example, a page
            // from chapter index 4 into index 5 gives ideaStart 5, ideaEnd 6 and a max of 1.0, so
            // only the rest of chapter 5 is counted.
            String ideaPosStart = layoutCore.getPageMinPosition();
            String ideaPosEnd = layoutCore.getPageMaxPosition();
            int ideaStart = layoutCore.getPageMinChapterIndex() + 1;
            int ideaEnd = layoutCore.getPageMaxChapterIndex() + 1;
            float ideaMinPercent = layoutCore.getPageMinPercentInChapter();
            float ideaMaxPercent = ideaEnd == ideaStart ? layoutCore.getPageMaxPercentInChapter() : 1.0f;
            if (ideaManager != null)
                ideaNum = ideaManager.getPageIdeaCount(ideaStart, ideaMinPercent, ideaMaxPercent);
            // The page path opens nothing when the count is zero, and that includes the case where
            // ideaManager is null. The paragraph path opens even with zero ideas.
            if (ideaNum == 0) {
                return;
            }
            float ideaPercent = ideaMaxPercent;
            bundle.putInt("chapterId", ideaStart);
            bundle.putFloat("ideaMinPercent", ideaMinPercent);
            bundle.putFloat("ideaMaxPercent", ideaMaxPercent);
            bundle.putFloat("ideaPercent", ideaPercent);
            bundle.putString("ideaPosStart", ideaPosStart);
            bundle.putString("ideaPosEnd", ideaPosEnd);
            bundle.putString("ideaFrom", layoutCore.getPageContent());
            bundle.putInt("topicType", 17);
        }

        bundle.putInt("ideaNum", ideaNum);
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        bundle.putInt("topSpace", Util.dipToPixel(getContext(), 80));
        // Without a book the id is the string "0"; the chapter name falls back to a formatted
        // string with the 1-based index, for example index 0 becomes 1.
        String bId = book == null ? "0" : CloudBookHelper.getBookId(book.getBookItem());
        bundle.putString("bookId", bId);
        bundle.putString("chapterName", TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), (layoutCore.getChapIndexCur() + 1))
                : layoutCore.getChapterNameCur());
        bundle.putString("actionId", String.valueOf(groupId));
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        // baseBook is sent even if one of the puts throws, because the exception is swallowed
        // after whichever fields were already written.
        if (book != null && book.getBookItem() != null) {
            BookItem item = book.getBookItem();
            JSONObject baseBook = new JSONObject();
            try {
                baseBook.put("name", item.mName);
                baseBook.put("type", item.mType);
                baseBook.put("readpostion", layoutCore.getPosition());
                baseBook.put("readpercent", layoutCore.getPositionPercent());
                baseBook.put("bookid", CloudBookHelper.getBookId(item));
                // 这个时间是变化的，最后阅读的时间
                baseBook.put("updatetime", item.mReadTime);
                baseBook.put("deviceName", DeviceInfor.mBrand + DeviceInfor.mModelNumber);
                baseBook.put("chapter", item.mRealChapId);
            } catch (Exception e) {
            }
            bundle.putString("baseBook", baseBook.toString());
        }
        DynamicPageLauncher.launch(getActivity(), url, bundle);
    }

    /**
     * Shows the first idea hint at relateView and builds, without showing, a second full-overlay
     * guide. Tapping the hint hides it and shows the second guide. Nothing happens for a null
     * view, a fast repeat tap, or while either guide is still showing.
     */
    private void showIdeaGuide(boolean isShowTop, View relateView) {
        if (relateView == null) return;
        if (Util.inQuickClick()) {
            return;
        }
        if (ideaGuideHint != null && ideaGuideHint.isShowing()) return;
        if (ideaGuideView != null && ideaGuideView.isShowing()) return;
        ImageView guideImage = new ImageView(getContext());
        // The guide image has a top and a bottom variant, and separate emoji versions are used
        // whenever ParagraphEmoji has a non-empty list.
        if (Util.isEmpty(ParagraphEmoji.getEmojiList())) {
            if (isShowTop) {
                guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_top));
            } else {
                guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_bottom));
            }
        } else {
            if (isShowTop) {
                guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_emoji_idea_top));
            } else {
                guideImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_emoji_idea_bottom));
            }
        }
        guideImage.setScaleType(ImageView.ScaleType.FIT_START);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guideImage.setLayoutParams(layoutParams);

        final IdeaGuideView.Builder builder = IdeaGuideView.Builder.newInstance(getContext());
        builder.setTargetView(relateView);
        builder.setCustomGuideView(guideImage);
        builder.setDirection(isShowTop ? IdeaGuideView.Direction.TOP : IdeaGuideView.Direction.BOTTOM);
        builder.setShape(IdeaGuideView.MyShape.RECTANGULAR);
        builder.setRadius(Util.dipToPixel2(APP.getAppContext(), 4));
        // The horizontal offset is 30dp; the vertical offset is 50dp when the hint points up and
        // 20dp when it points down.
        builder.setOffset(Util.dipToPixel2(APP.getAppContext(), 30), isShowTop ? Util.dipToPixel2(APP.getAppContext(), 50) : Util.dipToPixel2(APP.getAppContext(), 20));
        builder.setBgColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        // The callback reads ideaGuideView when it is tapped, not when it is created. It relies on
        // builder2.build() below having run before any tap, which holds because everything here
        // runs in one call.
        builder.setOnClickCallback(new IdeaGuideView.OnClickCallback() {
            @Override
            public void onClickedGuideView() {
                // Hide the first hint and move on to the second guide
                ideaGuideHint.setHandled(true);
                ideaGuideHint.hide();
                ideaGuideView.show();
                builder.clear();
            }
        });
        ideaGuideHint = builder.build();
        ideaGuideHint.show();


        ImageView imageView2 = new ImageView(getContext());
        // When the activity's requested orientation is not portrait, the second guide uses the
        // horizontal image stretched to fill both dimensions. Otherwise the image is pinned to the
        // top at full width and wrap-content height.
        if (activity != null && activity.getRequestedOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide_h));
            imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView2.setLayoutParams(layoutParams2);
        } else {
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide));
            imageView2.setScaleType(ImageView.ScaleType.FIT_START);
            ViewGroup.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView2.setLayoutParams(layoutParams2);
        }
        final IdeaGuideView.Builder builder2 = IdeaGuideView.Builder.newInstance(getContext());
        builder2.setTargetView(relateView);
        builder2.setCustomGuideView(imageView2);
        builder2.setShape(IdeaGuideView.MyShape.NONE);
        builder2.setBgColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        // Finishing the second guide marks it handled, clears its builder and saves
        // "sp_key_idea_guide" as true, which is what records that the idea guide has been
        // completed.
        builder2.setOnClickCallback(new IdeaGuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        ideaGuideView.setHandled(true);
                        ideaGuideView.hide();
                        builder2.clear();
                        SPHelperTemp.getInstance().setBoolean("sp_key_idea_guide", true);
                        ideaGuideDismissed = true;
                    }
                });
        ideaGuideView = builder2.build();
    }



}
