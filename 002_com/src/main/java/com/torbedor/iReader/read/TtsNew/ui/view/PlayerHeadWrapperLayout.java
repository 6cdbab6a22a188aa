/*
 * Builds the TTS player page's top area. A header zone holds two alternative header views, and an
 * A/B flag picks the visible one. A content zone hosts a patch ad with an entrance bar on top that
 * offers a VIP button, a reward-video button and a countdown/close button. Most header calls are
 * forwarded to both headers, so either one can be shown without rebinding. The constructor reads
 * button labels from an ad tactic JSON before building views. addAdView then gets the cached bar
 * from createAdEntrance and calls updateAdVisibility, which needs the text views that
 * createAdEntrance assigns.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.iReader.bookshelf.ui.DrawableFactory;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.TtsDrawableUtil;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayerHeadWrapperLayout extends FrameLayout {

    private static final String TAG = "PlayerHeadWrapperLayout";

    /**
     * Fallback for the VIP button label when the tactic gives no usable value; videoLabel plays
     * the same role for the video button.
     */
    private final String vipLabel = "开会员免广告";

    private final String videoLabel = "看视频得时长";

    /**
     * These start as the defaults and may be replaced by loadAdTactic. They are read only when
     * createAdEntrance builds the RelativeLayout variant, so later changes do not reach existing
     * views.
     */
    private String vipButtonContent = vipLabel;
    private String videoButtonContent = videoLabel;

    private TextView vipButtonText;

    private Context context;
    private PlayerHeaderLayout oldHeader;
    private PlayerHeaderLayoutNew newHeader;
    private FrameLayout headerWrapper;
    private FrameLayout contentLayout;
    private TextView adTipText;
    private TextView countdownText;
    private View divider;
    private ViewGroup adEntranceLayout;
    /**
     * Set by the first bindVoicePlayState, so resetHeaderState is triggered by binding only once
     * per instance.
     */
    private boolean headerInitialized;

    /**
     * The cached entrance bar is detached before the content is cleared. removeAllViews drops only
     * the frames, so the bar would otherwise keep its old frame as parent, and the next
     * addAdView's addView would throw IllegalStateException.
     */
    public void clearContent() {
        if (getAdEntranceLayout() != null && getAdEntranceLayout().getParent() != null) {
            ((ViewGroup) getAdEntranceLayout().getParent()).removeView(getAdEntranceLayout());
        }
        contentLayout.removeAllViews();
    }

    /**
     * Wraps the ad in a fresh frame. Type "V" gets a fixed 245dp width centered horizontally. Any
     * other type is full width with 20dp side margins and a translucent 8dp rounded background.
     */
    public void addAdView(View ad, String type, boolean ttsPlayPagePatchAdSwitch, boolean haveAdSource) {
        FrameLayout frameLayout = new FrameLayout(context);

        if ("V".equals(type)) {

            LayoutParams layoutParams = new LayoutParams(Util.dipToPixel(context, 245), -2);
            layoutParams.bottomMargin = Util.dipToPixel2(12);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            frameLayout.setLayoutParams(layoutParams);

            frameLayout.addView(ad, new LayoutParams(-1, -2));

        } else {
            LayoutParams lp = new LayoutParams(-1, -2);
            lp.bottomMargin = Util.dipToPixel2(12);
            lp.leftMargin = Util.dipToPixel2(20);
            lp.rightMargin = Util.dipToPixel2(20);
            frameLayout.setLayoutParams(lp);

            LayoutParams layoutParams = new LayoutParams(-1, -2);

            ad.setBackgroundDrawable(DrawableFactory.createUniformCornerDrawable(1, 0x26FFFFFF, Util.dipToPixel(context,
                    8), 0x26FFFFFF));

            frameLayout.addView(ad, layoutParams);
        }
        // After the first call createAdEntrance returns the same cached view, which may still sit
        // inside a frame from an earlier addAdView. Detaching it here allows it to be re-added.
        View entranceLayout = createAdEntrance(context);
        if (entranceLayout != null && entranceLayout.getParent() != null) {
            ((ViewGroup) entranceLayout.getParent()).removeView(entranceLayout);
        }
        // Added after the ad so it draws on top, in the corner given by its own TOP|RIGHT params.
        frameLayout.addView(entranceLayout);
        // haveAdSource is passed as the isVideoAd argument, so the video button shows only when an
        // ad source exists.
        updateAdVisibility(haveAdSource, ttsPlayPagePatchAdSwitch);
        contentLayout.addView(frameLayout);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAdTactic();
        initViews(context);
    }

    /**
     * Reads the "PLAYERPATCH" tactic as JSON. If the JSONObject constructor throws, both labels
     * keep their defaults, because the assignments come after it.
     */
    private void loadAdTactic() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        String adTactic = AdUtil.getAdTactic(adProxy, "PLAYERPATCH");
        try {
            JSONObject jsonObject = new JSONObject(adTactic);
            vipButtonContent = jsonObject.optString("vipButtonContent");
            videoButtonContent = jsonObject.optString("videoButtonContent");
            // optString returns "" for a missing key and the text "null" for an explicit JSON
            // null, so both cases fall back to the default.
            if (TextUtils.isEmpty(vipButtonContent) || "null".equalsIgnoreCase(vipButtonContent)) {
                vipButtonContent = vipLabel;
            }
            if (TextUtils.isEmpty(videoButtonContent) || "null".equalsIgnoreCase(videoButtonContent)) {
                videoButtonContent = videoLabel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both headers are always created and attached, and only their visibility differs. That is why
     * the getters that forward to both can call them without null checks.
     */
    private void initViews(Context context) {
        this.context = context;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
        setLayoutParams(lp);

        // The flag is read once here for visibility. resetHeaderState and updateAdVisibility read
        // it again on every call.
        boolean isNewHeaderEnabled = ABTestUtil.showTTSNewHeader();

        headerWrapper = new FrameLayout(context);
        LayoutParams headerWrapperLp = new LayoutParams(-1, -2);
        headerWrapperLp.gravity = Gravity.TOP;
        addView(headerWrapper, headerWrapperLp);

        LayoutParams headerChildLp = new LayoutParams(-1, -2);
        headerChildLp.gravity = Gravity.TOP;

        oldHeader = new PlayerHeaderLayout(context);
        // Exactly one of the two headers is visible: if the flag is true only newHeader shows,
        // otherwise only oldHeader.
        oldHeader.setVisibility(isNewHeaderEnabled ? View.GONE : View.VISIBLE);
        headerWrapper.addView(oldHeader, headerChildLp);

        newHeader = new PlayerHeaderLayoutNew(context);
        newHeader.setVisibility(isNewHeaderEnabled ? View.VISIBLE : View.GONE);
        headerWrapper.addView(newHeader, headerChildLp);

        // Added after headerWrapper, so where the two overlap in this FrameLayout the centered
        // content draws over the header.
        contentLayout = new FrameLayout(context);
        LayoutParams contentLp = new LayoutParams(-1, -2);
        contentLp.gravity = Gravity.CENTER;
        addView(contentLayout, contentLp);
    }

    /**
     * Each list holds two entries, old header's view first and new header's second, so callers can
     * style both variants at once.
     */
    public List<TextView> getVipTextViews() {
        List<TextView> views = new ArrayList<>();
        views.add(oldHeader.getVipTextView());
        views.add(newHeader.getVipTextView());
        return views;
    }

    public List<TextView> getTitleTextViews() {
        List<TextView> views = new ArrayList<>();
        views.add(oldHeader.getTitleTextView());
        views.add(newHeader.getTitleTextView());
        return views;
    }

    public List<TextView> getTextViews() {
        List<TextView> views = new ArrayList<>();
        views.add(oldHeader.getInfoTextView());
        views.add(newHeader.getInfoTextView());
        return views;
    }

    public List<BookCornersView> getCornersViews() {
        List<BookCornersView> corners = new ArrayList<>();
        corners.add(oldHeader.getCornersView());
        corners.add(newHeader.getCornersView());
        return corners;
    }

    public void setVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        oldHeader.setVoicePlay(voicePlay);
        newHeader.setVoicePlay(voicePlay);
    }

    public View getAdEntranceLayout() {
        return adEntranceLayout;
    }

    /**
     * 更新广告入口按钮的显示状态
     *
     * @param isVideoAd 是否显示激励视频按钮
     * @param ttsPlayPagePatchAdSwitch 为 false 时倒计时按钮显示“关闭”
     */

    public void updateAdVisibility(boolean isVideoAd, boolean ttsPlayPagePatchAdSwitch) {
        // Everything is reset to VISIBLE and the built padding first, so a repeat call with
        // different flags does not keep views hidden or widened by an earlier call.
        adTipText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        // Precondition: createAdEntrance must already have run, since adTipText, divider and
        // countdownText stay null until it does. The LinearLayout variant gets back its built
        // 7/5/12/5 dp padding. The RelativeLayout variant gets zero padding because its countdown
        // is a fixed 44x30dp box with centered text.
        if (adEntranceLayout instanceof LinearLayout) {
            countdownText.setPadding(Util.dipToPixel(context, 7), Util.dipToPixel(context, 5),
                    Util.dipToPixel(context, 12), Util.dipToPixel(context, 5));
        } else {
            countdownText.setPadding(0, 0, 0, 0);
        }

        // With no video button the pill holds only the countdown. In old-header mode its left
        // padding goes from 7dp to 12dp, matching the right, so the text sits evenly inside the
        // pill.
        if (!isVideoAd) {
            adTipText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            if (!ABTestUtil.showTTSNewHeader()) {
                countdownText.setPadding(Util.dipToPixel(context, 12),
                        Util.dipToPixel(context, 5),
                        Util.dipToPixel(context, 12),
                        Util.dipToPixel(context, 5));
            }
        } else {
            // The exposure events fire on every call with isVideoAd true, so each addAdView logs
            // them again.
            ADEvent.adEvent2VideoEntrance("VIDEOTTSPLAYPAGE");
            trackButtonClick("激励视频按钮");

        }
        // Only the false case sets text. This method never writes a countdown value, so with the
        // switch on the text is left as it was.
        if (!ttsPlayPagePatchAdSwitch) {
            countdownText.setText("关闭");
        }
        // VIP exposure is tracked whenever the VIP-entrance flag is on, whatever isVideoAd is. The
        // same flag picked the bar variant when it was built.
        if (ABTestUtil.showTTSAdVipEntrance()) {
            trackButtonClick("会员按钮");
        }
    }

    /**
     * Builds the entrance bar at most once per instance and caches it in adEntranceLayout. Both
     * variants assign adTipText, divider and countdownText, and only the second assigns
     * vipButtonText.
     */
    private View createAdEntrance(Context context) {
        if (adEntranceLayout != null) {
            return adEntranceLayout;
        }
        // Flag off: one horizontal pill showing tip text, a 1px divider and the countdown. The tip
        // uses the fixed text here rather than videoButtonContent.
        if (!ABTestUtil.showTTSAdVipEntrance()) {
            LinearLayout linearLayout = new LinearLayout(context);
            LayoutParams lp = new LayoutParams(-2, -2);
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            // Top and right margins are both 12dp, placing the pill in the frame's top-right
            // corner.
            lp.topMargin = lp.rightMargin = Util.dipToPixel(context, 12);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackground(TtsDrawableUtil.createRoundRectDrawable(1,
                    0x80000000, Util.dipToPixel(context, 18), 0x66000000));
            linearLayout.setLayoutParams(lp);
            adEntranceLayout = linearLayout;

            adTipText = new TextView(context);
            adTipText.setTextColor(0xFFFFD503);
            adTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            adTipText.setText("看小视频免广告");
            adTipText.setPadding(Util.dipToPixel(context, 12),
                    Util.dipToPixel(context, 5),
                    Util.dipToPixel(context, 7),
                    Util.dipToPixel(context, 5));
            LinearLayout.LayoutParams adTipLp = new LinearLayout.LayoutParams(-2, -2);
            adTipLp.gravity = Gravity.CENTER_VERTICAL;
            adEntranceLayout.addView(adTipText, adTipLp);

            divider = new View(context);
            LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(1,
                    Util.dipToPixel(context, 10));
            dividerLp.gravity = Gravity.CENTER_VERTICAL;
            divider.setBackgroundColor(0xE6FFFFFF);
            adEntranceLayout.addView(divider, dividerLp);

            countdownText = new TextView(context);
            countdownText.setTextColor(0xE6FFFFFF);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            countdownText.setPadding(Util.dipToPixel(context, 7),
                    Util.dipToPixel(context, 5),
                    Util.dipToPixel(context, 12),
                    Util.dipToPixel(context, 5));
            LinearLayout.LayoutParams countdownLp = new LinearLayout.LayoutParams(-2, -2);
            countdownLp.gravity = Gravity.CENTER_VERTICAL;
            // INVISIBLE keeps the bar's measured size, unlike GONE. Nothing in this class sets it
            // back to VISIBLE.
            adEntranceLayout.setVisibility(INVISIBLE);
            adEntranceLayout.addView(countdownText, countdownLp);
        } else {
            // Flag on: a 44x30dp countdown pinned to the right, with a separate rounded pill to
            // its left holding the VIP button, a divider and the video button.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LayoutParams lp = new LayoutParams(-2, -2);
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.topMargin = Util.dipToPixel(context, 12);
            lp.rightMargin = Util.dipToPixel2(6);
            relativeLayout.setLayoutParams(lp);
            adEntranceLayout = relativeLayout;

            countdownText = new TextView(context);
            // The id is required because the wrap pill's LEFT_OF rule refers to the countdown by
            // id.
            countdownText.setId(R.id.id_countdown);
            countdownText.setTextColor(0xE5FFFFFF);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            countdownText.setBackground(TtsDrawableUtil.createRoundRectDrawable(1,
                    0, Util.dipToPixel(context, 18), 0x80000000));
            countdownText.setGravity(Gravity.CENTER);
            // 定义倒计时 LayoutParams 并添加到 RelativeLayout
            RelativeLayout.LayoutParams countdownLp = new RelativeLayout.LayoutParams(
                    Util.dipToPixel2(44),
                    Util.dipToPixel2(30)
            );
            countdownLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Starts INVISIBLE like the other variant, so callers decide when the bar appears.
            adEntranceLayout.setVisibility(INVISIBLE);

            adEntranceLayout.addView(countdownText, countdownLp);

            // 定义包裹了 会员 和 视频 的 LinearLayout LayoutParams
            int heightPx = Util.dipToPixel2(30);
            LinearLayout wrapLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams wrapLayoutLP = new RelativeLayout.LayoutParams(-2, heightPx);
            // The rule positions the pill's right edge against the countdown's left edge. The 4dp
            // right margin keeps a gap between them.
            wrapLayoutLP.addRule(RelativeLayout.LEFT_OF, countdownText.getId());
            wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
            // 为其设置右侧边距
            wrapLayoutLP.rightMargin = Util.dipToPixel2(4);
            int padding12Px = Util.dipToPixel2(12);
            wrapLayout.setPadding(padding12Px, 0, padding12Px, 0);
            wrapLayout.setBackground(TtsDrawableUtil.createRoundRectDrawable(1,
                    0, Util.dipToPixel(context, 18), 0x80000000));

            adEntranceLayout.addView(wrapLayout, wrapLayoutLP);

            // 添加会员按钮
            vipButtonText = new TextView(context);
            vipButtonText.setTextColor(0xFFFF900D);
            vipButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            vipButtonText.setText(vipButtonContent);
            vipButtonText.setGravity(Gravity.CENTER);
            // Height -1 makes the label fill the 30dp pill so its centered text lines up with the
            // video label.
            LinearLayout.LayoutParams vipLayoutLp = new LinearLayout.LayoutParams(-2, -1);
            vipLayoutLp.gravity = Gravity.CENTER_VERTICAL;
            wrapLayout.addView(vipButtonText, vipLayoutLp);

            // 添加分隔符
            divider = new View(context);
            LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(1,
                    Util.dipToPixel(context, 10));
            dividerLp.gravity = Gravity.CENTER_VERTICAL;
            dividerLp.rightMargin = dividerLp.leftMargin = Util.dipToPixel2(6);
            divider.setBackgroundColor(0xCCFFFFFF);
            wrapLayout.addView(divider, dividerLp);

            // 添加视频按钮
            adTipText = new TextView(context);
            adTipText.setTextColor(0xFFFF900D);
            adTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            adTipText.setText(videoButtonContent);
            // Single line with end ellipsis stops a long tactic string from wrapping inside the
            // 30dp pill. The VIP label has no such limit.
            adTipText.setSingleLine();
            adTipText.setEllipsize(TextUtils.TruncateAt.END);
            adTipText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams adTipLp = new LinearLayout.LayoutParams(-2, -1);
            adTipLp.gravity = Gravity.CENTER_VERTICAL;
            wrapLayout.addView(adTipText, adTipLp);

        }
        // Returns the same instance on every call after the first.
        return adEntranceLayout;
    }

    public void setHeaderClickListener(OnClickListener onClickListener) {
        oldHeader.setHeaderClickListener(onClickListener);
        newHeader.setHeaderClickListener(onClickListener);
    }

    /**
     * Null-safe, unlike most forwarders here. It returns null when the old header or its timer
     * layout is absent.
     */
    public TextView getUnlockTextView() {
        SoundCountDownTimerLayout timerLayout;
        if (oldHeader == null || (timerLayout = oldHeader.countDownTimerLayout) == null) {
            return null;
        }
        return timerLayout.mUnLockTv;
    }

    public LinearLayout getOldHeaderLayout() {
        return oldHeader.countDownTimerLayout;
    }

    /**
     * getHeight is 0 until the view has been laid out, so calls before the first layout pass also
     * return 0.
     */
    public int getNewHeaderHeight() {
        return newHeader == null ? 0 : newHeader.getHeight();
    }

    public View getHeaderWrapper() {
        return headerWrapper;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public TextView getVipButtonText() {
        return vipButtonText;
    }

    public TextView getAdTipText() {
        return adTipText;
    }

    public TextView getCountdownText() {
        return countdownText;
    }

    public FadeMaskDrawable getHeaderButtons() {
        return oldHeader.getFadeMaskDrawable();
    }

    public void refreshNewHeader() {
        if (newHeader != null) {
            newHeader.refresh();
        }
    }

    /**
     * Only the new header is reset, and only while the new-header flag is on.
     */
    public void resetHeaderState() {
        if (ABTestUtil.showTTSNewHeader()) {
            if (newHeader != null) {
                newHeader.resetState();
            }
        }
    }

    /**
     * Visibility is taken from the new header's content view, not from newHeader itself, which
     * initViews shows or hides.
     */
    public boolean isNewHeaderShowing() {
        return newHeader != null && newHeader.getContentView() != null
                && newHeader.getContentView().getVisibility() == View.VISIBLE;
    }

    public View getNewHeaderContent() {
        return newHeader == null ? null : newHeader.getContentView();
    }

    public View getNewHeaderDivider() {
        return newHeader == null ? null : newHeader.getDividerView();
    }

    public View getNewHeaderSubView() {
        return newHeader == null ? null : newHeader.getSubView();
    }

    public void bindVoicePlayState(TTSPlayPage.VoicePlay voicePlay) {
        oldHeader.bindVoicePlayState(voicePlay);
        newHeader.bindVoicePlayState(voicePlay);
        // The first binding also resets the new-header state, after both headers have received the
        // voice-play data.
        if (!headerInitialized) {
            headerInitialized = true;
            resetHeaderState();
        }
    }

    public void setHeaderText(String text) {
        oldHeader.setHeaderText(text);
        newHeader.setHeaderText(text);
    }

    /**
     * Only the old header receives isVip; the new header's update takes just the book kind and
     * cover URL.
     */
    public void updateHeaderState(boolean isNovelBook, String coverUrl, boolean isVip) {
        if (oldHeader != null) {
            oldHeader.updateHeaderState(isNovelBook, coverUrl, isVip);
        }
        if (newHeader != null) {
            newHeader.updateHeaderState(isNovelBook, coverUrl);
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setCornerBitmap(oldHeader.getCornersView(), bitmap);
        setCornerBitmap(newHeader.getCornersView(), bitmap);
    }

    /**
     * Sets the cover only when the incoming bitmap is non-null and not recycled, and BM.isRecycle
     * reports the current cover as recycled. While a live cover is held, a new bitmap is ignored.
     */
    private void setCornerBitmap(BookCornersView cornersView, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && BM.isRecycle(cornersView.getCoverBitmap())) {
            cornersView.setCoverBitmap(bitmap);
        }
    }

    /**
     * 会员按钮和激励视频按钮曝光埋点
     */
    public void trackButtonClick(String button) {
        // Builds an event with fixed position, content and block values, the given button label
        // and the current listen-book id, and sends it as "get_Item". Any exception is printed and
        // swallowed, so tracking never interrupts updateAdVisibility.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "播放器贴片曝光");
            jsonObject.put("content", "播放器贴片曝光");
            jsonObject.put("block", "Page");
            jsonObject.put("button", button);
            jsonObject.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
