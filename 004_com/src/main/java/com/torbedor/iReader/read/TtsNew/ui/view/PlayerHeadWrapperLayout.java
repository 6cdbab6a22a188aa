/*
 * Builds the top area of a text-to-speech player page: a header block above and, over it, an ad
 * area with a small corner tag that holds a countdown, a close icon and promo texts. The
 * constructor reads two button texts from the "PLAYERPATCH" ad tactic JSON, then builds a header
 * container holding one of two header layouts, chosen by PluginRely.needShowVip(), plus a content
 * container for ads. Most public methods forward to whichever header exists. addAdContent wraps a
 * given ad view, attaches the lazily built corner tag through getAdTagView, sets its visibility
 * through updateAdVisibility, and for the "MID_DRAW" type later sends the tag's size to the
 * IAdView. removeAdViews detaches the tag and clears the ad area so the next ad can be added.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.DrawableUtil;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.TtsDrawableUtil;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Both children are stacked in this FrameLayout: the header container at the top and the content
 * container centered; ad wrappers push themselves below the header through their top margin rather
 * than through layout order.
 */
public class PlayerHeadWrapperLayout extends FrameLayout {
    private static final String TAG = "PlayerHeadWrapperLayout";

    /**
     * Corner tag built on the first getAdTagView call and reused after that; it moves from one ad
     * wrapper to the next, so it has at most one parent at a time.
     */
    private ViewGroup adContainer;
    private final String vipButtonText = "开会员免广告";
    private final String videoButtonDurationText = "看视频得时长";

    /**
     * Start at the default texts; loadAdButtonTexts replaces them with the tactic values when
     * those are non-empty and not the literal "null".
     */
    private String vipButtonContent = vipButtonText;
    private String videoButtonText = videoButtonDurationText;

    private TextView vipAdText;
    private TextView videoAdText;
    private TextView countdownText;
    private ImageView countdownIcon;
    private View divider;
    /**
     * initLayout sets exactly one of these two header fields, and that choice is never revisited;
     * every forwarding method checks both for null for this reason.
     */
    private PlayerHeaderLayoutNew vipHeader;      // 会员态
    private PlayerHeaderNoVipLayoutNew noVipHeader;    // 不展示会员时的头部
    private String playerPatchMode;
    private FrameLayout contentContainer;
    private FrameLayout headerContainer;
    private Context appContext;
    /**
     * Becomes true on the first updateVoicePlay call and is never reset here, so refreshLayout
     * runs from that path only once per instance.
     */
    private boolean hasPlayed;

    /**
     * Stays false until getAdTagView first runs, because both A/B values are read there and
     * nowhere else.
     */
    private boolean closeAndVipAllShow;  // 是否合并 关闭按钮 与 会员文字 合并在一起 默认false
    private String closeAdAction;        // 获取关闭文字样式的动作值 AB分桶

    /**
     * Only read in the task that addAdContent posts for mid-draw ads; while it is null, no
     * close-button size is sent.
     */
    private IAdView adView;
    /**
     * Created only in the non-merged tag style, while countdownIcon and vipAdText exist only in
     * the merged style; updateAdVisibility branches on closeAndVipAllShow to touch the right ones.
     */
    private ImageView adCloseIcon;

    public PlayerHeadWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAdButtonTexts();
        initLayout(context);
    }

    /**
     * Puts the bitmap on the cover only when the bitmap is usable and the cover's current bitmap
     * counts as recycled per BM.isRecycle. A cover that already shows a live bitmap is therefore
     * kept, and a null or recycled input is ignored.
     */
    private void applyBitmap(BookCornersView view, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (BM.isRecycle(view.getCoverBitmap())) {
                view.setCoverBitmap(bitmap);
            }
        }
    }

    /**
     * The wrapper and both inner containers wrap their content, so this view's height follows its
     * tallest child, which is usually the ad wrapper whose top margin includes the header height.
     */
    private void initLayout(Context context) {
        appContext = context;
        ViewGroup.LayoutParams wrapLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(wrapLp);

        // 头部信息容器
        headerContainer = new FrameLayout(context);
        LayoutParams headerLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLp.gravity = Gravity.TOP;
        addView(headerContainer, headerLp);

        LayoutParams innerLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        innerLp.gravity = Gravity.TOP;
        // The header type is fixed here at construction; if needShowVip() changes later, the
        // existing header is not swapped.
        if (PluginRely.needShowVip()) {
            vipHeader = new PlayerHeaderLayoutNew(context);
            vipHeader.setVisibility(View.VISIBLE);
            headerContainer.addView(vipHeader, innerLp);
        } else {
            noVipHeader = new PlayerHeaderNoVipLayoutNew(context);
            noVipHeader.setVisibility(View.VISIBLE);
            headerContainer.addView(noVipHeader, innerLp);
        }

        // 广告容器
        contentContainer = new FrameLayout(context);
        LayoutParams contentLp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentLp.gravity = Gravity.CENTER; // 居中于父容器
        addView(contentContainer, contentLp);
    }

    /**
     * optString returns an empty string for a missing key, which the isEmpty check then treats
     * like "null". If the tactic text cannot be parsed as JSON, the exception is caught and
     * printed, and both fields keep the defaults they were initialised with.
     */
    private void loadAdButtonTexts() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        String adTactic = AdUtil.getAdTactic(adProxy, "PLAYERPATCH");
        try {
            JSONObject jsonObject = new JSONObject(adTactic);

            vipButtonContent = jsonObject.optString("vipButtonContent");
            videoButtonText = jsonObject.optString("videoButtonContent");

            if (TextUtils.isEmpty(vipButtonContent) || "null".equalsIgnoreCase(vipButtonContent)) {
                vipButtonContent = vipButtonText;
            }
            if (TextUtils.isEmpty(videoButtonText) || "null".equalsIgnoreCase(videoButtonText)) {
                videoButtonText = videoButtonDurationText;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 广告角标布局（倒计时、关闭按钮等）
    private View getAdTagView(Context context) {
        if (adContainer == null) {
            closeAdAction = ABTestUtil.getCloseAdActionChangeValue();  // 获取关闭按钮样式的动作值
            closeAndVipAllShow = ABTestUtil.isCloseAndVipAllShow(closeAdAction); // 是否关闭按钮与会员文字合并展示
            if (closeAndVipAllShow) {      // 合并样式
                // In the merged style the divider is created but never added to the row; it still
                // gives updateAdVisibility a non-null view to call setVisibility on.
                divider = new View(context);
                boolean isNight = PluginRely.getEnableNight();    //夜间模式
                int paddingLeft = Util.dipToPixel2(4);
                int paddingRight = Util.dipToPixel2(4);
                int adTagSize = Util.dipToPixel2(10);
                int margin = Util.dipToPixel2(8);
                int adTagHeight = Util.dipToPixel2(14);
                // 容器
                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
                int cornerR = Util.dipToPixel(context, 4);
                Drawable background = TtsDrawableUtil.createShapeDrawable(1, 0, cornerR, isNight ?  0 : 0x26000000);
                containerLayout.setPadding(paddingLeft, 0, paddingRight, 0);
                containerLayout.setBackground(background);
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, adTagHeight);
                containerParams.gravity = Gravity.RIGHT | Gravity.TOP;
                containerParams.topMargin = margin;
                containerParams.rightMargin = margin;
                containerLayout.setLayoutParams(containerParams);
                adContainer = containerLayout;
                // INVISIBLE rather than GONE, so the tag is still measured and laid out; the size
                // read in addAdContent's posted task depends on that.
                adContainer.setVisibility(View.INVISIBLE);

                // 会员免广告文字
                int dotColor = isNight ? 0x59FFFFFF : Color.WHITE;
                vipAdText = new TextView(context);
                vipAdText.setTextColor(dotColor);
                vipAdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                vipAdText.setText("会员免广告｜");
                vipAdText.setSingleLine();
                vipAdText.setEllipsize(TextUtils.TruncateAt.END);
                vipAdText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                vipParams.gravity = Gravity.CENTER_VERTICAL;
                adContainer.addView(vipAdText, vipParams);


                // 看视频免广告
                videoAdText = new TextView(context);
                videoAdText.setTextColor(dotColor);
                videoAdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                videoAdText.setText("看视频免广告｜");
                videoAdText.setSingleLine();
                videoAdText.setEllipsize(TextUtils.TruncateAt.END);
                videoAdText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                videoParams.gravity = Gravity.CENTER_VERTICAL;
                adContainer.addView(videoAdText, videoParams);

                // 容器 包裹倒计时 和 关闭图标，图标获取倒计时位置
                FrameLayout countdownContainer = new FrameLayout(context);
                LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                countdownParams.gravity = Gravity.CENTER_VERTICAL;
                countdownContainer.setLayoutParams(countdownParams);
                adContainer.addView(countdownContainer);

                // 倒计时文本（初始显示）
                countdownText = new TextView(context);
                countdownText.setId(R.id.id_countdown);
                countdownText.setTextColor(dotColor);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                countdownText.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams dotTimerParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dotTimerParams.gravity = Gravity.CENTER_VERTICAL;
                countdownContainer.addView(countdownText, dotTimerParams);

                // 倒计时结束后关闭图标（初始隐藏）
                countdownIcon = new ImageView(getContext());
                countdownIcon.setId(R.id.id_countdown_icon);
                countdownIcon.setImageResource(isNight
                        ? R.drawable.ad_close_banner_new_dark : R.drawable.ad_close_banner_new_normal);
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                        adTagSize, adTagSize);
                iconParams.gravity = Gravity.CENTER_VERTICAL; // 与倒计时位置重合
                countdownIcon.setLayoutParams(iconParams);
                countdownIcon.setVisibility(View.INVISIBLE); // 初始隐藏
                countdownContainer.addView(countdownIcon);
            } else {
                int paddingDot = Util.dipToPixel2(2);
                int padding = Util.dipToPixel2(4);
                LinearLayout containerLayout = new LinearLayout(context);
                FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                flLp.gravity = Gravity.RIGHT | Gravity.TOP;
                // The non-merged tag sits 12dp from the top and right edges, compared with 8dp in
                // the merged style.
                flLp.topMargin = flLp.rightMargin = Util.dipToPixel(context, 12);
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);
                containerLayout.setBackground(DrawableUtil.createRoundRectDrawable(Util.dipToPixel(context, 4),
                        0x26000000));
                containerLayout.setLayoutParams(flLp);
                adContainer = containerLayout;

                // 看小视频免广告文字
                videoAdText = new TextView(context);
                videoAdText.setTextColor(Color.WHITE);
                videoAdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                videoAdText.setText("看小视频免广告");
                videoAdText.setPadding(padding, paddingDot, padding, paddingDot);
                LinearLayout.LayoutParams adContainerLp = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainerLp.gravity = Gravity.CENTER_VERTICAL;
                adContainer.addView(videoAdText, adContainerLp);

                // 分隔线
                divider = new View(context);
                // One pixel wide and 10dp tall, vertically centered between the video text and the
                // countdown.
                LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(1, Util.dipToPixel(context, 10));
                dividerLp.gravity = Gravity.CENTER_VERTICAL;
                divider.setBackgroundColor(Color.WHITE);

                adContainer.addView(divider, dividerLp);

                countdownText = new TextView(context);
                countdownText.setTextColor(Color.WHITE);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                countdownText.setPadding(padding, paddingDot, padding, paddingDot);
                adContainerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainerLp.gravity = Gravity.CENTER_VERTICAL;
                // Starts invisible for the same reason as in the merged branch: it keeps its
                // measured size while hidden.
                adContainer.setVisibility(View.INVISIBLE);
                adContainer.addView(countdownText, adContainerLp);


                adCloseIcon = new ImageView(context);
                adCloseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ad_close_banner_new_normal));
                // At creation the close icon is 10dp square with 2dp above and below and a 4dp end
                // margin; updateAdVisibility changes the end and start margins for mid-draw ads.
                adContainerLp = new LinearLayout.LayoutParams(Util.dipToPixel2(10), Util.dipToPixel2(10));
                adContainerLp.topMargin = adContainerLp.bottomMargin = paddingDot;
                adContainerLp.setMarginEnd(padding);
                adContainer.addView(adCloseIcon, adContainerLp);
                // GONE so it takes no width beside the countdown until updateAdVisibility shows
                // it.
                adCloseIcon.setVisibility(GONE);
                adCloseIcon.setLayoutParams(adContainerLp);
            }
        }
        return adContainer;
    }

    /**
     * Used as extra top margin for ad content, so ads start below the cover. Example: a cover
     * 150px tall on a 3x density screen gives 20dp + 150 = 60 + 150 = 210px. The 52dp fallback
     * applies only when neither header field is set.
     */
    private int getHeaderHeight() {
        if (vipHeader != null) {
            return vipHeader.getCoverHeightPx();
        }
        if (noVipHeader != null) {
            return noVipHeader.getCoverHeightPx();
        }
        return Util.dipToPixel2(52);
    }


    /**
     * Calls onExpose on the existing header; updateVoicePlay triggers it on the first play, and
     * callers can also invoke it directly.
     */
    public void refreshLayout() {
        if (vipHeader != null) vipHeader.onExpose();
        if (noVipHeader != null) noVipHeader.onExpose();
    }

    public void setPlayerPatchMode(String mode) {
        this.playerPatchMode = mode;
    }

    public void setCoverBitmap(Bitmap bm) {
        if (vipHeader != null) {
            applyBitmap(vipHeader.getCoverView(), bm);
        }
        if (noVipHeader != null) {
            applyBitmap(noVipHeader.getCoverView(), bm);
        }
    }

    /**
     * Every call passes the play data on to the header; only the first call per instance also runs
     * refreshLayout, because hasPlayed is set before it and never cleared.
     */
    public void updateVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        if (noVipHeader != null) noVipHeader.setVoicePlay(voicePlay);
        if (vipHeader != null) vipHeader.setVoicePlay(voicePlay);
        if (!hasPlayed) {
            hasPlayed = true;
            refreshLayout();
        }
    }

    /**
     * Unlike updateVoicePlay, this only refreshes the header's bookshelf button and does not touch
     * hasPlayed.
     */
    public void setVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        if (vipHeader != null) vipHeader.updateBookShelfBtn(voicePlay);
        if (noVipHeader != null) noVipHeader.updateBookShelfBtn(voicePlay);
    }

    /**
     * 恢复轮播
     */
    public void onResume() {
        // Restarts the unlock countdown in whichever header exists.
        if (vipHeader != null) vipHeader.startUnlockCountdown();
        if (noVipHeader != null) noVipHeader.startUnlockCountdown();
    }

    public void setButtonTitle(String title) {
        if (vipHeader != null) vipHeader.setChapterTitle(title);
        if (noVipHeader != null) noVipHeader.setChapterTitle(title);
    }

    public void setClickListener(View.OnClickListener listener) {
        if (vipHeader != null) vipHeader.setClickHandler(listener);
        if (noVipHeader != null) noVipHeader.setClickHandler(listener);
    }

    /**
     * Forwards the play flag and chapter title to the header's unlock state.
     */
    public void updatePlayState(boolean isPlaying, String chapterTitle, boolean vipFlag) {
        if (vipHeader != null) vipHeader.updateUnlockState(isPlaying, chapterTitle);
        if (noVipHeader != null) noVipHeader.updateUnlockState(isPlaying, chapterTitle);
    }

    /**
     * Detaches the reused corner tag from its current wrapper first. removeAllViews on the content
     * container removes only direct children, so without this the tag would stay attached inside a
     * discarded wrapper. The content container then loses every wrapper and placeholder that
     * addAdContent added.
     */
    public void removeAdViews() {
        if (getAdContainer() != null && getAdContainer().getParent() != null) {
            ((ViewGroup) getAdContainer().getParent()).removeView(getAdContainer());
        }
        contentContainer.removeAllViews();
    }

    public void setAdView(IAdView adView) {
        this.adView = adView;
    }

    public boolean isCloseAndVipAllShow() {
        return closeAndVipAllShow;
    }

    /**
     * Reports whether the header's unlock row is VISIBLE; the member header is checked first, and
     * the result is false when there is no header or the row is null.
     */
    public boolean isAdVisible() {
        if (vipHeader != null) {
            if (vipHeader.getUnlockRow() != null) {

                return vipHeader.getUnlockRow().getVisibility() == View.VISIBLE;
            }
        }

        if (noVipHeader != null) {
            if (noVipHeader.getUnlockRow() != null) {
                return noVipHeader.getUnlockRow().getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    /**
     * 判断是否为中插广告
     */
    public boolean isMidDraw(String type) {
        // TextUtils.equals accepts null, so a null type simply means the ad is not a mid-draw ad.
        return TextUtils.equals(type, "MID_DRAW");
    }

    /**
     * Collects the add-to-shelf buttons of the headers; since initLayout creates only one header,
     * the list has a single entry.
     */
    public List<TextView> getVipTextViews() {
        List<TextView> tva = new ArrayList<>();
        if (vipHeader != null) {
            tva.add(vipHeader.getAddShelfBtn());

        }
        if (noVipHeader != null) {
            tva.add(noVipHeader.getAddShelfBtn());
        }
        return tva;
    }

    public TextView getAdTextView() {
        return null;
    }

    public TextView getCountdownText() {
        return this.countdownText;
    }

    public ImageView getCountdownIcon() {
        return this.countdownIcon;
    }

    /**
     * The no-member header's cover is added first; callers get whichever cover exists.
     */
    public List<BookCornersView> getCornersViews() {
        List<BookCornersView> bcv = new ArrayList<>();
        if (noVipHeader != null) {
            bcv.add(noVipHeader.getCoverView());
        }
        if (vipHeader != null) {
            bcv.add(vipHeader.getCoverView());
        }
        return bcv;
    }


    public View getAdContainer() {
        return adContainer;
    }

    public String getCloseAdAction() {
        return closeAdAction;
    }

    public TextView getVipAdText() {
        return this.vipAdText;
    }

    public TextView getVideoAdText() {
        return this.videoAdText;
    }


    /**
     * 按钮曝光埋点
     */
    public void trackButtonClick(String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "播放器贴片曝光");
            jsonObject.put("content", "播放器贴片曝光");
            jsonObject.put("block", "Page");
            jsonObject.put("button", buttonName);
            jsonObject.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requires getAdTagView to have run, because it dereferences the tag's views; addAdContent
     * guarantees this by building the tag first. Mid-draw ads show only a close icon. Other ads
     * show the texts, hide the video text and divider when isVideo is false, and choose between
     * countdown and close icon based on showCountdown. Each non-mid-draw call also fires tracking
     * events.
     */
    public void updateAdVisibility(boolean isVideo, boolean showCountdown, String type) {
        boolean isMidDraw = isMidDraw(type); // 中插
        int padding = Util.dipToPixel2(2);
        if (isMidDraw) {
            videoAdText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);

            // In the merged style the stacked icon takes the countdown's spot; the non-merged
            // style uses its own adCloseIcon and leaves vipAdText untouched, since it is null
            // there.
            if (closeAndVipAllShow) {
                vipAdText.setVisibility(View.GONE);
                if (countdownIcon != null) {
                    countdownIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (adCloseIcon != null) {
                    adCloseIcon.setVisibility(VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adCloseIcon.getLayoutParams();
                    // Replaces the 4dp end margin set at creation with 2dp on both sides, so the
                    // icon sits centered when it is the tag's only visible child.
                    layoutParams.setMarginEnd(padding);
                    layoutParams.setMarginStart(padding);
                }
            }
        } else {
            videoAdText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.VISIBLE);
            if (closeAndVipAllShow) {
                vipAdText.setVisibility(View.VISIBLE);
                // The merged row already has 4dp side padding, so the countdown gets none; the
                // non-merged countdown gets 4dp sides and 2dp top and bottom.
                countdownText.setPadding(0, 0, 0, 0);
            } else {
                countdownText.setPadding(Util.dipToPixel2(4), padding, Util.dipToPixel2(4), padding);
            }
            if (!isVideo) {
                videoAdText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                // Only when the new TTS header A/B flag is off, the countdown padding is
                // overridden again with 12dp sides and 5dp top and bottom.
                if (!ABTestUtil.showTTSNewHeader()) {
                    countdownText.setPadding(Util.dipToPixel(appContext, 12), Util.dipToPixel(appContext, 5), Util.dipToPixel(appContext, 12), Util.dipToPixel(appContext, 5));
                }
            } else {

                // The video entrance event and the reward-video exposure event fire on every call
                // with isVideo true, so each non-mid-draw video ad added reports once.
                ADEvent.adEvent2VideoEntrance("VIDEOTTSPLAYPAGE");
                // 激励视频按钮曝光埋点
                trackButtonClick("激励视频按钮");
            }

            // 共用样式 关闭按钮 倒计时逻辑
            if (showCountdown) {

                if (closeAndVipAllShow) {
                    countdownIcon.setVisibility(View.INVISIBLE);
                } else {
                    adCloseIcon.setVisibility(View.GONE);
                }
                countdownText.setVisibility(View.VISIBLE);
            } else {
                if (closeAndVipAllShow) {
                    countdownText.setVisibility(View.GONE);
                    countdownIcon.setVisibility(View.VISIBLE);

                } else {
                    countdownText.setVisibility(View.GONE);
                    adCloseIcon.setVisibility(View.VISIBLE);
                }
            }

            // 会员按钮曝光埋点
            if (ABTestUtil.showTTSAdVipEntrance() || closeAndVipAllShow) {
                trackButtonClick("会员按钮");
            }

        }

    }

    /**
     * Returns the headers' chapter title views.
     */
    public List<TextView> getAdTextViews() {
        List<TextView> tva = new ArrayList<>();
        if (vipHeader != null) {
            tva.add(vipHeader.getChapterTitleView());

        }
        if (noVipHeader != null) {
            tva.add(noVipHeader.getChapterTitleView());
        }
        return tva;
    }

    /**
     * Returns the header's time-member layout; addAdContent reads its measured height the same way
     * to size the click placeholder.
     */
    public View getAdLayout() {
        if (vipHeader != null) {
            return vipHeader.getTimeVipLayout();
        }
        if (noVipHeader != null) {
            return noVipHeader.getTimeVipLayout();
        }
        return null;
    }

    public View getBottomView() {
        if (vipHeader != null) {
            return vipHeader.getTimerGroup();
        }

        if (noVipHeader != null) {
            return noVipHeader.getTimerGroup();
        }
        return null;
    }

    /**
     * Only the member header provides a top view; with the no-member header this returns null.
     */
    public View getTopView() {
        if (vipHeader != null) {
            return vipHeader.getTopView();
        }
        return null;
    }

    public List<TextView> getButtonTextViews() {
        List<TextView> tva = new ArrayList<>();
        if (vipHeader != null) {
            tva.add(vipHeader.getBookNameView());
        }
        if (noVipHeader != null) {
            tva.add(noVipHeader.getBookNameView());
        }
        return tva;
    }

    /**
     * Returns the header's getAdWallEventStyle value, or 0 when no header exists.
     */
    public int getContentHeight() {
        if (vipHeader != null) {
            return vipHeader.getAdWallEventStyle();
        }
        if (noVipHeader != null) {
            return noVipHeader.getAdWallEventStyle();
        }

        return 0;
    }

    /**
     * Only the member header provides a main view; otherwise null.
     */
    public View getMainView() {
        if (vipHeader != null) {
            return vipHeader.getMainView();
        } else {
            return null;
        }

    }

    public View getHeaderContainer() {
        return headerContainer;
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    /**
     * Returns the header's unlock row, the same view that isAdVisible checks.
     */
    public View getCoverView() {
        if (vipHeader != null) {
            return vipHeader.getUnlockRow();
        } else if (noVipHeader != null) {
            return noVipHeader.getUnlockRow();
        }
        return null;
    }

    /**
     * Inside this method, "adContainer" is the new local wrapper and shadows the field; the corner
     * tag is obtained separately as adWrapperView. The wrapper's layout depends on type:
     * "MID_DRAW" uses a centered, wrap-width block; "V" uses a fixed 200dp width; any other type
     * uses full width with 12dp side margins. Each wrapper's top margin is 20dp plus the header
     * height.
     */
    public void addAdContent(View adContent, String type, boolean showCountdown, boolean isVideo) {
        // 创建用于包裹广告内容的容器（FrameLayout）
        FrameLayout adContainer = new FrameLayout(appContext);
        // 中插样式
        boolean isMidDraw = isMidDraw(type);
        if (isMidDraw) {
            // The placeholder height comes from the header's time-member layout; getMeasuredHeight
            // is 0 if that layout has not been measured yet, which makes the placeholder
            // zero-height.
            int height = 0;
            View view = null;
            if (vipHeader != null) {
                view = vipHeader.getTimeVipLayout();
                height = view.getMeasuredHeight();
            }
            // If both headers existed, the no-member one would win; initLayout creates only one,
            // so at most one branch runs.
            if (noVipHeader != null) {
                view = noVipHeader.getTimeVipLayout();
                height = view.getMeasuredHeight();
            }

            View midClockView = new View(appContext);
            FrameLayout.LayoutParams clockLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            clockLP.topMargin = Util.dipToPixel2(20) + getHeaderHeight(); // 顶部间距
            midClockView.setLayoutParams(clockLP);
            // Added before the ad wrapper, so it lies beneath the wrapper in drawing order and
            // receives taps in its area that the ad does not take; its listener only logs in debug
            // builds and reports the click.
            contentContainer.addView(midClockView);

            midClockView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (PluginRely.isDebuggable()) LOG.D(TAG, "中插广告父布局被点击");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            contentLp.bottomMargin = Util.dipToPixel2(20); // 底部间距
            // Same offset as the placeholder, so the ad starts at the placeholder's top edge.
            // Example: header 150px and 20dp = 60px on a 3x screen gives 210px.
            contentLp.topMargin = Util.dipToPixel2(20) + getHeaderHeight(); // 顶部间距
            contentLp.gravity = Gravity.CENTER_HORIZONTAL; // 水平居中
            adContainer.setLayoutParams(contentLp);
            adContainer.addView(adContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,   // 撑满父容器
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            );

        } else {
            // Video-style ads repeat the mid-draw placeholder, but the ad is narrower and
            // fixed-width and has a 12dp bottom margin instead of 20dp.
            if ("V".equals(type)) {
                int height = 0;
                View view = null;
                if (vipHeader != null) {
                    view = vipHeader.getTimeVipLayout();
                    height = view.getMeasuredHeight();
                }
                if (noVipHeader != null) {
                    view = noVipHeader.getTimeVipLayout();
                    height = view.getMeasuredHeight();
                }

                View midClockView = new View(appContext);
                FrameLayout.LayoutParams clockLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                clockLP.topMargin = Util.dipToPixel2(20) + getHeaderHeight(); // 顶部间距
                midClockView.setLayoutParams(clockLP);
                contentContainer.addView(midClockView);

                midClockView.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        if (PluginRely.isDebuggable()) LOG.D(TAG, "中插广告父布局被点击");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // 广告内容固定宽度为200dp
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        Util.dipToPixel(appContext, 200),  // 固定宽度
                        ViewGroup.LayoutParams.WRAP_CONTENT  // 高度自适应
                );

                // 居中显示（水平居中）
                param.gravity = Gravity.CENTER_HORIZONTAL;

                // 上下间距
                param.bottomMargin = Util.dipToPixel2(12);
                param.topMargin = Util.dipToPixel2(20) + getHeaderHeight(); // 顶部间距

                // 应用布局参数
                adContainer.setLayoutParams(param);
                adContainer.addView(adContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,   // 撑满父容器
                        FrameLayout.LayoutParams.WRAP_CONTENT)
                );


            } else {
                // 设置广告容器的布局参数
                FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, // 宽度充满父容器
                        FrameLayout.LayoutParams.WRAP_CONTENT  // 高度自适应
                );

                // 添加边距（避免内容紧贴屏幕边缘）
                contentParams.bottomMargin = Util.dipToPixel2(12); // 底部间距
                // Full-width ads keep 12dp clear on both sides and below, and start 20dp under the
                // header.
                contentParams.leftMargin = Util.dipToPixel2(12); // 左间距
                contentParams.rightMargin = Util.dipToPixel2(12); // 右间距
                contentParams.topMargin = Util.dipToPixel2(20) + getHeaderHeight(); // 顶部间距


                adContainer.setLayoutParams(contentParams);
                // 添加广告内容到容器（确保内容填满容器）
                adContainer.addView(adContent, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,   // 撑满父容器
                        FrameLayout.LayoutParams.WRAP_CONTENT)
                );
            }
        }
        // A view can have only one parent, and addView throws IllegalStateException for a child
        // that already has one, so the reused tag is first removed from the wrapper of the
        // previous ad.
        View adWrapperView = getAdTagView(appContext);
        if (adWrapperView != null && adWrapperView.getParent() != null) {
            ((ViewGroup) adWrapperView.getParent()).removeView(adWrapperView);
        }
        // 将倒计时与关闭按钮的布局加入广告容器
        adContainer.addView(adWrapperView);
        // Runs after the tag exists, and before the wrapper is attached, so the first layout
        // already uses the chosen visibilities.
        updateAdVisibility(isVideo, showCountdown, type); // 贴片倒计时与关闭按钮显隐状态控制
        // 将容器添加到内容父布局（contentContainer）
        contentContainer.addView(adContainer);

        // 通过 post 在布局完成后获取 adWrapperView 的尺寸
        if (isMidDraw(type)) {
            // Posted so that it runs after the wrapper has been laid out and the tag has real
            // dimensions. It sends the tag size plus 12dp in each direction as the close area for
            // the mid-draw render. Example: a tag of 150x42px with 12dp = 36px sends 186 by 78.
            // Nothing is sent while adView is null.
            contentContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (adWrapperView != null && adView != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(
                                "transact_command",
                                "tts_patch_mid_draw_render"
                        );

                        // 获取动态宽高（此时布局已完成）
                        int width = adWrapperView.getWidth() + Util.dipToPixel2(12);
                        int height = adWrapperView.getHeight() + Util.dipToPixel2(12);

                        // 传递参数
                        bundle.putInt("param_patch_mid_draw_close_width", width);
                        bundle.putInt("param_patch_mid_draw_close_height", height);

                        LOG.D("zjj_click", "发送关闭按钮尺寸 closeView.getWidth()：" + adWrapperView.getWidth() + ", closeView.getHeight():" + adWrapperView.getHeight());

                        adView.transact(bundle, null);
                    }
                }
            });
        }
    }


}
