/*
 * Builds, entirely in code, the header of a text-to-speech player page. It shows the book cover, a
 * scrolling chapter title, the book name, an add-to-bookshelf button, a card with the remaining
 * free listening time and two unlock entries, and an optional VIP row. A lazily cached tactic
 * bundle from RewardVideoHelper sets the button texts and picks one of several modes: reservoir
 * tasks, ad wall 3 replacement, a news ad wall, or a plain reward video. setVoicePlay is the usual
 * entry point; it fills the texts and calls updateTimerCard, which re-reads the config, sets group
 * visibility, refreshes the unlock button and restarts the cooldown countdown. A
 * WeakCountDownTimer and the asynchronous requestAdWallState callback write shared fields such as
 * timerFinished, unlockHintText and adWallShown, then call updateVideoBtn and
 * refreshDialogButtonIfShowing to redraw from them.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.alibaba.fastjson.JSON;
import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.AdReservoirData;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.ReservoirManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Children are placed with ConstraintLayout constraints that point at R.id values given to earlier
 * children, so any view that is named as an anchor or listed in a Group must keep its id.
 */
public class PlayerHeaderLayoutNew extends ConstraintLayout {
    /**
     * Labels passed as the "button" field to trackItemExpose and trackItemClick, so analytics can
     * tell which unlock entry was shown or clicked.
     */
    private static final String BUTTON_REWARD_VIDEO = "激励视频按钮";
    private static final String BUTTON_VIP = "会员按钮";
    private static final String BUTTON_NEWS_AD = "看资讯按钮";
    private static final String BUTTON_AD = "看广告按钮";

    /**
     * The cover is a fixed 52dp square; the value is converted to pixels once, when the class
     * loads.
     */
    private static final int coverWidth = Util.dipToPixel2(52);
    private static final int coverHeight = Util.dipToPixel2(52);

    public BookCornersView coverView;
    public TextView tvChapterTitle;
    public TextView tvBookName;
    private TextView tvAddBookshelf;

    private TextView tvTime;
    private TextView tvTimePop;

    private TextView tvLeftUnlock;
    private TextView tvUnlockTimeBtn;

    private RelativeLayout vipLayout;
    private LinearLayout timeContainer;
    private LinearLayout rightContainer;
    private LinearLayout chapterContainer;
    private Group vipGroup, groupTimerCard;
    private ImageView ivUnlockArrow;
    private FrameLayout leftFrame;
    /**
     * Public and returned by getReservoirInfo; no method in this class assigns it.
     */
    public FadeMaskDrawable maskDrawable;
    /**
     * Kept so that performUnlockClick can forward a successful unlock to the owner, passing
     * rightContainer as the clicked view.
     */
    private View.OnClickListener unlockClickListener;

    private TTSPlayPage.VoicePlay voicePlay;

    /**
     * Holds at most one dialog: showAdWallDialog dismisses any dialog still showing before it
     * creates a new one, and dismissAdWallDialog always sets this back to null.
     */
    private AlertDialog adWallDialog;
    /**
     * Minutes from the tactic key param_tts_video_single_convert_duration. It stays 0 unless that
     * value is positive, and it sets the minimum reward shown for the ad wall and the text from
     * buildVideoUnlockText.
     */
    private int adWallRewardMinutes;
    /**
     * Result of the last judgeShowAdWall reply, written only inside requestAdWallState.
     */
    private boolean adWallShown;
    /**
     * True when the ad wall is not shown, or when it is shown with entrance type 2. In both cases
     * it is then cleared if no tactic bundle is available.
     */
    private boolean adWallAvailable;
    /**
     * 1 when the ad wall is shown and available, otherwise 2; the value is copied into
     * adWallBundle as param_ad_wall_event_style1.
     */
    private int adWallStyle;

    /**
     * Filled lazily by getTacticBundle. Once it is non-null it is never fetched again, so later
     * config changes in RewardVideoHelper are not seen by this view.
     */
    private Bundle tacticBundle;
    /**
     * Timer-card visibility saved by initTacticBtnContent just before it forces the card visible.
     * updateTimerCard compares it with the current visibility to spot a GONE-to-VISIBLE change.
     */
    private int preTimerGroupVisible;

    /**
     * Starts true, so the unlock entries are active until refreshCountDown finds a cooldown that
     * is still running.
     */
    private boolean timerFinished = true;

    /**
     * Set only when a judgeShowAdWall reply says the wall is shown, and never cleared afterwards.
     * It therefore keeps the last positive reply, and startAdWall and the dialog read their reward
     * counts from it.
     */
    private Bundle adWallBundle;
    private ReservoirManager reservoirManager;

    /**
     * Read from the tactic only when AdUtil allows AD_FLOW_WALL. When it is true, the video entry
     * and the dialog's ad wall button open ad wall 3 instead of the older wall.
     */
    private boolean replaceAdWall;
    private String adWallBtnText = "";
    /**
     * 2 selects the split layout, where the left frame opens ad wall 3 and the right side unlocks
     * directly. initTacticBtnContent resets it to 0 whenever replaceAdWall is false.
     */
    private int replaceAdWallMode;
    /**
     * Makes sure the ad wall 3 preload command is sent at most once for each view instance.
     */
    private boolean adWallPreloaded;

    private String adWallTitle = "";
    /**
     * Text for the dialog's watch button while the cooldown runs. onTick sets it to the countdown
     * text, and onFinish and refreshCountDown set it to buildVideoUnlockText.
     */
    private String timeTipText;

    /**
     * True when updateReservoirBtnText has placed reservoir task text into videoBtnText. This mode
     * takes priority over every ad wall branch in updateVideoBtn and initTacticBtnContent.
     */
    private boolean reservoirEnabled;

    /**
     * Pixel sizes are converted separately for each instance. iconSize and iconOffset set the
     * bounds of the unlock arrow in updateVideoBtn.
     */
    int iconSize = Util.dipToPixel2(12);
    int vipHeight = Util.dipToPixel2(44);
    int vipPadding = Util.dipToPixel2(24);
    int timerMargin = Util.dipToPixel2(18);
    int popMargin = Util.dipToPixel2(26);

    int smallPadding = Util.dipToPixel2(10);
    int popPadding = Util.dipToPixel2(8);
    int popPaddingV = Util.dipToPixel2(4);
    int iconOffset = Util.dipToPixel2(1);

    private TextView tvDialogWatchAd;

    /**
     * Fallback texts, used again by initTacticBtnContent whenever the config leaves a label empty
     * or equal to the literal "null".
     */
    private final String defaultVipTip_text = "开会员免广告";
    private final String defaultVideoTip = "看视频得时长";
    private String vipBtnText = defaultVipTip_text;
    private String videoBtnText = defaultVideoTip;
    private String unlockHintText = defaultVideoTip;
    /**
     * The last string passed to updateTickTime, used to skip repeats. Because it starts empty, a
     * first call with an empty tick is also skipped and tvTime keeps no text.
     */
    private String lastTick = "";
    /**
     * Filled by requestAdWallState with either the free-minutes text or the read-news text, and
     * shown by updateVideoBtn whenever adWallShown is true.
     */
    private String adWallRewardText = "";

    public PlayerHeaderLayoutNew(Context context) {
        this(context, null);
    }

    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before initTacticBtnContent, because the latter reads and sets the
     * visibility of groupTimerCard and vipGroup, which initView creates.
     */
    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initTacticBtnContent();
    }

    /**
     * Stacks the header from top to bottom: the cover row, a 20dp spacer, an 86dp timer card, a
     * 12dp spacer, a 44dp VIP row and a final 12dp spacer. Each spacer is a plain View that later
     * rows anchor to.
     */
    private void initView(Context context) {

        // The header fills the parent's width and wraps its height, so the spacers and the row
        // heights set the overall height.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        int lrMg16 = Util.dipToPixel2(16);
        int marginEnd = Util.dipToPixel2(14);
        int timeHeight = Util.dipToPixel2(20);
        int lrMg12 = Util.dipToPixel2(12);
        int cornerPadding = Util.dipToPixel2(21);
        setPadding(lrMg12, 0, lrMg12, 0);
        coverView = new BookCornersView(context);
        coverView.setId(R.id.id_iv_cover);
        coverView.setCornerEnabled(true);
        coverView.setCorners(Util.dipToPixel2(4), 0b1111);
        LayoutParams mParamsCover = new LayoutParams(coverWidth, coverHeight);
        mParamsCover.startToStart = LayoutParams.PARENT_ID;
        mParamsCover.topToTop = LayoutParams.PARENT_ID;
        addView(coverView, mParamsCover);

        chapterContainer = new LinearLayout(getContext());
        chapterContainer.setId(R.id.id_chapter_title_container);
        chapterContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams mParamsChapterContainer = new LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A width of 0 with both start and end anchors makes the title column stretch between the
        // cover and the bookshelf button, so long titles are cut short instead of overlapping the
        // button.
        mParamsChapterContainer.startToEnd = R.id.id_iv_cover;
        mParamsChapterContainer.topToTop = R.id.id_iv_cover;
        mParamsChapterContainer.endToStart = R.id.listen_add_bkshelf;
        mParamsChapterContainer.leftMargin = lrMg12;
        mParamsChapterContainer.rightMargin = lrMg12;
        addView(chapterContainer, mParamsChapterContainer);

        // A TextView's MARQUEE ellipsis scrolls only while the view is selected or focused.
        // Forcing isSelected to true keeps the title scrolling without it holding focus.
        tvChapterTitle = new LineTextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };

        tvChapterTitle.setMaxLines(1);
        tvChapterTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee repeat without end.
        tvChapterTitle.setMarqueeRepeatLimit(-1);
        tvChapterTitle.setSingleLine();
        tvChapterTitle.requestFocus();
        tvChapterTitle.setFocusableInTouchMode(true);
        tvChapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvChapterTitle.setIncludeFontPadding(false);
        tvChapterTitle.setTextColor(0xE5FFFFFF);
        ViewGroup.LayoutParams mParamsTitle = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        chapterContainer.addView(tvChapterTitle, mParamsTitle);

        tvBookName = new TextView(context);
        tvBookName.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        tvBookName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvBookName.setSingleLine();
        tvBookName.setEllipsize(TextUtils.TruncateAt.END);
        tvBookName.setIncludeFontPadding(false);
        // The arrow's bounds start 4dp to the right, which puts space between the book name and
        // the arrow. setCompoundDrawables uses these bounds as given.
        Drawable drawable = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        int width = Util.dipToPixel2(4);
        int height = 0;
        drawable.setBounds(width,
                height,
                Util.dipToPixel2(4) + drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvBookName.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        tvBookName.setCompoundDrawables(null, null, drawable, null);
        ViewGroup.LayoutParams mParamsBookName = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ((LinearLayout.LayoutParams) mParamsBookName).topMargin = Util.dipToPixel2(8);
        chapterContainer.addView(tvBookName, mParamsBookName);

        tvAddBookshelf = new TextView(context);
        tvAddBookshelf.setId(R.id.listen_add_bkshelf);
        tvAddBookshelf.setText("加入书架");
        tvAddBookshelf.setTextColor(Color.WHITE);
        tvAddBookshelf.setGravity(Gravity.CENTER);
        tvAddBookshelf.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvAddBookshelf.setPadding(Util.dipToPixel2(13), 0, Util.dipToPixel2(13), 0);
        // A pill background with a 16dp corner radius on a 32dp-high button; updateAddShelfBtn
        // later changes only the text and its color.
        tvAddBookshelf.setBackgroundDrawable(
                Util.getShapeRoundBg(0, 0,
                        Util.dipToPixel2(16),
                        (int) 0x26FFFFFF));
        LayoutParams mParamsAddBookshelf = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Util.dipToPixel2(32)
        );
        mParamsAddBookshelf.topToTop = R.id.id_iv_cover;
        mParamsAddBookshelf.bottomToBottom = R.id.id_iv_cover;
        mParamsAddBookshelf.endToEnd = LayoutParams.PARENT_ID;
        addView(tvAddBookshelf, mParamsAddBookshelf);

        // An empty 20dp spacer whose only job is to push the timer card below the cover row.
        View divider = new View(getContext());
        divider.setId(R.id.divider);
        LayoutParams mParamsDivider = new LayoutParams(0, timeHeight);
        mParamsDivider.startToStart = LayoutParams.PARENT_ID;
        mParamsDivider.endToEnd = LayoutParams.PARENT_ID;
        mParamsDivider.topToBottom = R.id.id_iv_cover;
        addView(divider, mParamsDivider);

        // Rounded background of the timer card. Other card views are anchored to card_bg, and
        // card_bg belongs to groupTimerCard, so hiding the group hides the whole card.
        View cardBg = new View(getContext());
        cardBg.setId(R.id.card_bg);
        cardBg.setBackgroundDrawable(Util.getShapeRoundBg(0, 0,
                Util.dipToPixel2(12),
                getContext().getResources().getColor(R.color.color_26FFFFFF)));
        LayoutParams mParamvCardBg = new LayoutParams(
                0,
                Util.dipToPixel2(86)
        );
        mParamvCardBg.startToStart = LayoutParams.PARENT_ID;
        mParamvCardBg.endToEnd = LayoutParams.PARENT_ID;
        mParamvCardBg.topToBottom = R.id.divider;
        addView(cardBg, mParamvCardBg);

        // Centered line for the remaining free time. updateTickTime is the only method that writes
        // it.
        TextView mTextId_time = new TextView(getContext());
        mTextId_time.setId(R.id.id_time);
        mTextId_time.setTextColor(Color.WHITE);
        mTextId_time.setGravity(Gravity.CENTER);
        mTextId_time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTextId_time.setSingleLine();
        mTextId_time.setEllipsize(TextUtils.TruncateAt.END);
        mTextId_time.getPaint().setFakeBoldText(true);
        LayoutParams mParamsTextId_time = new LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mParamsTextId_time.startToStart = R.id.card_bg;
        mParamsTextId_time.endToEnd = R.id.card_bg;
        mParamsTextId_time.topToTop = R.id.card_bg;
        mParamsTextId_time.topMargin = marginEnd;
        mParamsTextId_time.leftMargin = lrMg16;
        mParamsTextId_time.rightMargin = lrMg16;
        addView(mTextId_time, mParamsTextId_time);
        tvTime = mTextId_time;

        // A gift badge that starts hidden. updateGiftHint shows it in the top-right corner of the
        // card, inset by vipPadding and popMargin.
        TextView mListenTimePop = new TextView(getContext());
        mListenTimePop.setVisibility(GONE);
        mListenTimePop.setId(R.id.id_listen_time_pop);
        mListenTimePop.setGravity(Gravity.CENTER);
        mListenTimePop.setTextColor(Color.BLACK);
        mListenTimePop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mListenTimePop.setSingleLine();
        mListenTimePop.setEllipsize(TextUtils.TruncateAt.END);
        mListenTimePop.setPadding(popPadding, popPaddingV, popPadding, popPaddingV);
        mListenTimePop.getPaint().setFakeBoldText(true);
        mListenTimePop.setIncludeFontPadding(false);
        LayoutParams mParamsListenTimePop = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mParamsListenTimePop.endToEnd = R.id.card_bg;
        mParamsListenTimePop.topToTop = R.id.card_bg;
        mParamsListenTimePop.rightMargin = vipPadding;
        mParamsListenTimePop.topMargin = popMargin;
        addView(mListenTimePop, mParamsListenTimePop);
        tvTimePop = mListenTimePop;

        // The local variable hides the field until it is assigned below. The row holds a left
        // frame with weight 1, a 1dp separator and a right container with weight 1, so the two
        // entries split the card width equally.
        LinearLayout timeContainer = new LinearLayout(getContext());
        timeContainer.setId(R.id.id_container);
        timeContainer.setOrientation(LinearLayout.HORIZONTAL);
        timeContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams mParamsTimeContainer = new LayoutParams(
                0,
                Util.dipToPixel2(56)
        );
        mParamsTimeContainer.startToStart = R.id.card_bg;
        mParamsTimeContainer.endToEnd = R.id.card_bg;
        mParamsTimeContainer.topToBottom = R.id.id_time;
        mParamsTimeContainer.rightMargin = timerMargin;
        mParamsTimeContainer.leftMargin = timerMargin;
        addView(timeContainer, mParamsTimeContainer);
        this.timeContainer = timeContainer;

        // The left half of the card. Its click target is wired in setUnlockClickListener, either
        // to VIP or to ad wall 3 depending on replaceAdWallMode.
        FrameLayout leftFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams mParamsLeftFrame = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mParamsLeftFrame.weight = 1f;
        timeContainer.addView(leftFrame, mParamsLeftFrame);
        this.leftFrame = leftFrame;

        // Starts with vipBtnText, but updateVideoBtn overwrites it on every refresh, with the ad
        // wall title in mode 2 and with the VIP text otherwise.
        TextView tvUnlockTime = new TextView(getContext());
        tvUnlockTime.setTextColor(Color.WHITE);
        tvUnlockTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvUnlockTime.setSingleLine();
        tvUnlockTime.setEllipsize(TextUtils.TruncateAt.END);
        tvUnlockTime.setText(vipBtnText);
        tvUnlockTime.setGravity(Gravity.CENTER_VERTICAL);
        tvUnlockTime.setMaxEms(9);
        Drawable unlockDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        // A 12dp square arrow moved down by 1dp so it lines up with the text.
        unlockDrawable.setBounds(0, iconOffset, lrMg12, lrMg12 + iconOffset);
        tvUnlockTime.setCompoundDrawables(null, null, unlockDrawable, null);
        FrameLayout.LayoutParams mParamsUnlockTime = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mParamsUnlockTime.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        leftFrame.addView(tvUnlockTime, mParamsUnlockTime);
        tvLeftUnlock = tvUnlockTime;

        // A 1dp by 16dp separator between the two halves. The uneven left and right margins move
        // it slightly off center.
        View vLineLeft2Ml = new View(getContext());
        vLineLeft2Ml.setBackgroundColor(0x33FFFFFF);
        LinearLayout.LayoutParams mParamsLineLeft2Ml = new LinearLayout.LayoutParams(
                Util.dipToPixel2(1),
                Util.dipToPixel2(16)
        );
        mParamsLineLeft2Ml.leftMargin = lrMg16;
        mParamsLineLeft2Ml.rightMargin = cornerPadding;
        timeContainer.addView(vLineLeft2Ml, mParamsLineLeft2Ml);

        LinearLayout flRight = new LinearLayout(getContext());
        flRight.setOrientation(LinearLayout.HORIZONTAL);
        flRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams mParamsFlRight = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mParamsFlRight.weight = 1f;
        timeContainer.addView(flRight, mParamsFlRight);
        rightContainer = flRight;

        // Width 0 with weight 1 makes the text take all the space in the right container, so the
        // arrow ImageView is pushed to the far right.
        TextView tvUnlockVideo = new TextView(getContext());
        tvUnlockVideo.setTextColor(Color.WHITE);
        tvUnlockVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvUnlockVideo.setSingleLine();
        tvUnlockVideo.setEllipsize(TextUtils.TruncateAt.END);
        tvUnlockVideo.setText(videoBtnText);
        tvUnlockVideo.setMaxEms(9);
        tvUnlockVideo.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams mParamsTvUnlockVideo = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mParamsTvUnlockVideo.weight = 1f;
        flRight.addView(tvUnlockVideo, mParamsTvUnlockVideo);
        tvUnlockTimeBtn = tvUnlockVideo;

        // This arrow is separate from the text. updateVideoBtn swaps its drawable between the
        // light and gray icons to show whether the unlock entry is active.
        ImageView mIvUnlockArrow = new ImageView(getContext());
        mIvUnlockArrow.setImageResource(R.drawable.ic_tts_unlock_arrow_light);
        mIvUnlockArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams mParamsUnlockTimeBtn = new LinearLayout.LayoutParams(lrMg12,
                lrMg12);
        ivUnlockArrow = mIvUnlockArrow;
        flRight.addView(mIvUnlockArrow, mParamsUnlockTimeBtn);

        // A 12dp gap under the card. It is listed in groupTimerCard, so the gap disappears
        // together with the card.
        View divider1 = new View(getContext());
        divider1.setId(R.id.divider_1);
        LayoutParams mParamsDivider1 = new LayoutParams(
                0,
                lrMg12
        );
        mParamsDivider1.startToStart = LayoutParams.PARENT_ID;
        mParamsDivider1.endToEnd = LayoutParams.PARENT_ID;
        mParamsDivider1.topToBottom = R.id.card_bg;
        addView(divider1, mParamsDivider1);

        //==========vip===========

        vipLayout = new RelativeLayout(getContext());
        // A row offering unlimited listening with VIP. It is shown only through vipGroup, which
        // initTacticBtnContent makes visible only when replaceAdWallMode is 2.
        vipLayout.setId(R.id.id_vip_rl);
        vipLayout.setPadding(vipPadding, 0, vipPadding, 0);
        vipLayout.setBackgroundDrawable(Util.getShapeRoundBg(0, 0,
                Util.dipToPixel2(12),
                getContext().getResources().getColor(R.color.color_26FFFFFF)));
        LayoutParams mParamsVip = new LayoutParams(
                0,
                vipHeight
        );
        mParamsVip.startToStart = LayoutParams.PARENT_ID;
        mParamsVip.endToEnd = LayoutParams.PARENT_ID;
        mParamsVip.topToBottom = R.id.divider_1;
        addView(vipLayout, mParamsVip);

        // The icon and text are aligned to the row's left edge and the arrow to its right edge, so
        // on wide screens the space between them grows.
        LinearLayout mLlVipContent = new LinearLayout(getContext());
        mLlVipContent.setGravity(Gravity.CENTER_VERTICAL);
        mLlVipContent.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        RelativeLayout.LayoutParams mParamsLlVipContent = (RelativeLayout.LayoutParams) mLlVipContent
                .getLayoutParams();
        mParamsLlVipContent.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mParamsLlVipContent.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        vipLayout.addView(mLlVipContent);

        ImageView mIvVipTip = new ImageView(getContext());
        mIvVipTip.setLayoutParams(new LinearLayout.LayoutParams(timeHeight, timeHeight));
        mIvVipTip.setImageResource(R.drawable.ic_tts_unlock_vip_icon);
        mLlVipContent.addView(mIvVipTip);

        TextView mTvVipTipText = new TextView(getContext());
        mTvVipTipText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mTvVipTipText.setTextColor(0xFFFBD5B7);
        mTvVipTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        mTvVipTipText.setSingleLine();
        mTvVipTipText.setEllipsize(TextUtils.TruncateAt.END);
        mTvVipTipText.setText("会员解锁无限时长");
        mTvVipTipText.setGravity(Gravity.CENTER_VERTICAL);
        mLlVipContent.addView(mTvVipTipText);

        ImageView mIvVipArrow = new ImageView(getContext());
        mIvVipArrow.setImageResource(R.drawable.ic_tts_unlock_vip_arrow);
        mIvVipArrow.setLayoutParams(new RelativeLayout.LayoutParams(lrMg12, lrMg12));
        RelativeLayout.LayoutParams mParamsIvVipArrow = (RelativeLayout.LayoutParams) mIvVipArrow
                .getLayoutParams();
        mParamsIvVipArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mParamsIvVipArrow.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        vipLayout.addView(mIvVipArrow);

        View divider2 = new View(getContext());
        divider2.setId(R.id.divider_rl_2);
        LayoutParams mParamsDivider2 = new LayoutParams(
                0,
                lrMg12
        );
        mParamsDivider2.startToStart = LayoutParams.PARENT_ID;
        mParamsDivider2.endToEnd = LayoutParams.PARENT_ID;
        mParamsDivider2.topToBottom = R.id.id_vip_rl;
        addView(divider2, mParamsDivider2);

        // A Group only toggles the visibility of the views whose ids it lists; the 0x0 size and
        // parent anchors just satisfy ConstraintLayout. vipGroup includes divider_rl_2, so the
        // spacer under the VIP row collapses with it.
        Group mGroupVip = new Group(getContext());
        LayoutParams mParamsGroupVip = new LayoutParams(
                0,
                0
        );
        mParamsGroupVip.startToStart = LayoutParams.PARENT_ID;
        mParamsGroupVip.topToTop = LayoutParams.PARENT_ID;
        mGroupVip.setReferencedIds(new int[]{R.id.id_vip_rl, R.id.divider_rl_2});
        addView(mGroupVip, mParamsGroupVip);
        vipGroup = mGroupVip;

        Group mGroupTimer = new Group(getContext());
        LayoutParams mParamsGroupTimer = new LayoutParams(
                0,
                0
        );
        mParamsGroupTimer.startToStart = LayoutParams.PARENT_ID;
        mParamsGroupTimer.topToTop = LayoutParams.PARENT_ID;
        // Every part of the card is listed here, including the pop badge and the spacer below it,
        // so one setVisibility call shows or hides the whole card.
        mGroupTimer.setReferencedIds(new int[]{R.id.card_bg, R.id.id_time ,R.id.id_listen_time_pop,R.id.id_container,R.id.divider_1});
        addView(mGroupTimer, mParamsGroupTimer);
        groupTimerCard = mGroupTimer;
    }

    /**
     * Opens ad wall 3 through AdProxy. With no network it shows a retry toast and stops; if no
     * proxy can be created, nothing happens and no message is shown.
     */
    private void startAdWall3() {
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }

        // The bundle asks for bottom-slide animations on entry and exit and tags the scene and
        // AD_FLOW_WALL position that the ad module uses to identify this entrance.
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("inBottomAnim", true);
        bundle.putBoolean("outBottomAnim", true);
        bundle.putString("scene", "听书时长解锁");
        // 广告墙场景识别id
        bundle.putString("show_position", "AD_FLOW_WALL");
        if (proxy != null) {
            bundle.putString("transact_command", "command_start_ad_wall3");
            proxy.transact(bundle, null);
        }
    }

    /**
     * Used after state changes, so the dialog's watch button is updated only while the dialog is
     * on screen.
     */
    private void refreshDialogButtonIfShowing() {
        refreshDialogButton(true);
    }

    /**
     * With onlyWhenShowing false the button is updated even if the dialog is not showing.
     * createAdWallDialogView needs this because it fills the button before the dialog is shown.
     */
    private void refreshDialogButton(boolean onlyWhenShowing) {
        if (onlyWhenShowing && !isDialogShowing()) {
            return;
        }
        if (tvDialogWatchAd == null) {
            return;
        }

        // Three branches, but only one can give a different text: while the cooldown runs and
        // timeTipText is not empty, the countdown text is shown. In every other case, including a
        // finished timer with no tactic, the text is buildVideoUnlockText.
        String btnText;
        if (canUseVideoUnlock()) {
            btnText = buildVideoUnlockText();
        } else if (!timerFinished) {
            btnText = TextUtils.isEmpty(timeTipText)
                    ? buildVideoUnlockText()
                    : timeTipText;
        } else {
            btnText = buildVideoUnlockText();
        }

        tvDialogWatchAd.setText(btnText);
        tvDialogWatchAd.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
        Drawable bg = Util.getShapeRoundBg(0, 0,
                Util.dipToPixel2(20),
                ConstraintColor.Companion.getPrimary().getSoft());
        tvDialogWatchAd.setBackground(bg);
    }


    /**
     * Returns true when reservoir mode applies and videoBtnText has been set to a task message. It
     * returns false, leaving videoBtnText as it was, when reservoir is unsupported, the task list
     * is missing or empty, or the next task entry is null.
     */
    private boolean updateReservoirBtnText(Bundle bundle) {
        // 1. 检查是否支持蓄水池逻辑
        if (!ReservoirManager.isSupportReservoir(bundle)) {
            return false;
        }

        // 2. 获取今日已完成的任务进度
        String todayYmd = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        // The progress key includes today's date, so progress starts again each day. The default
        // of -1 means no task is done yet, so the next task is at index 0.
        int spKey = SPHelper.getInstance().getInt("SP_RESERVOIR_TASK_DONE_INDEX_" + todayYmd, -1);

        // 3. 获取并校验任务数据
        String rawData = bundle.getString("param_tts_reservoir_task", "");
        // The task list is parsed from the JSON string in the tactic again on every call, so it
        // always matches the current bundle.
        List<AdReservoirData> taskList = JSON.parseArray(rawData, AdReservoirData.class);
        if (taskList == null || taskList.size() == 0) {
            LOG.W("ReservoirManager", "updateReservoirModeBtnText: 任务列表为空，返回false");
            return false;
        }

        // 4. 判断是否完成所有任务
        boolean allTasksDone = spKey >= taskList.size() - 1;
        if (allTasksDone) {
            videoBtnText = "看视频领免费时长";
            return true;
        }

        // 检查是否达到 TTS 听书封顶时长
        long playedTtsDuration = getFreeListenTime();
        // The cap is given in minutes and turned into milliseconds. A cap of 0 gives 0 ms, so any
        // non-negative value from getFreeListenTime selects the capped branch.
        int capDuration = bundle.getInt("param_tts_entrance_title_limit", 0);
        // The 60L forces long arithmetic, so large caps cannot overflow int when multiplied into
        // milliseconds.
        long maxDurationMs = capDuration * 60L * 1000L;

        if (playedTtsDuration >= maxDurationMs) {
            // 封顶后，计算还需听书的分钟数
            long nextTaskTs = playedTtsDuration / 60_000 - capDuration + 1;
            // Worked example: with a cap of 30 and a value of 2,700,000 ms, 2,700,000 / 60,000 =
            // 45, and 45 - 30 + 1 = 16, so the text asks for 16 more minutes. The division is
            // integer division, so partial minutes are dropped.
            videoBtnText = "听书" + nextTaskTs + "分钟后可继续做任务";
            return true;
        } else {
            // 未封顶，显示下一个任务的奖励
            AdReservoirData nextTask = taskList.get(spKey + 1);
            // spKey + 1 is at most size - 1 here, because the all-done check already returned for
            // larger indexes.
            if (nextTask == null) {
                LOG.E("ReservoirManager", "updateReservoirModeBtnText: 当前任务数据为空，返回false");
                return false;
            }

            // Ad type 0 is labeled as a video and any other type as news. The reward is the base
            // value plus the added value; for example, base 10 and add 5 gives 15 minutes.
            String adPageName = nextTask.getAdType() == 0 ? "视频" : "资讯";
            int totalRewardVal = nextTask.getBaseRewardVal() + nextTask.getAddRewardVal();
            videoBtnText = "看" + adPageName + "领取" + totalRewardVal + "分钟";
            return true;
        }

    }

    /**
     * 更新视频按钮的文案、颜色和箭头
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateVideoBtn() {
        // If called before initView the text view is null, so the method logs and leaves the UI
        // unchanged.
        if (tvUnlockTimeBtn == null) {
            LOG.E("ReservoirManager", "updateVideoBtn: mTvUnlockTimeBtn is null，无法更新文案");
            return;
        }

        // The light arrow is the default. The branches below switch to the gray arrow and a
        // 30%-alpha white text color to show that the entry is inactive.
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);

        // Reservoir text is rebuilt on every refresh, so videoBtnText follows today's task
        // progress and the value of getFreeListenTime at the moment of the call.
        Bundle currentTactic = getTacticBundle();
        getTacticBundle();
        // updateReservoirBtnText 内部会更新 videoBtnText
        if (currentTactic != null) {
            reservoirEnabled = updateReservoirBtnText(currentTactic);
        }

        int tipTextColor = Color.WHITE;
        String tipContent;
        // The order of precedence is reservoir mode, then the split layout of mode 2, then the
        // older single-entry layout.
        if (!reservoirEnabled) {
            if (replaceAdWallMode == 2) {
                // 替换广告墙模式：左侧显示广告墙标题
                tvLeftUnlock.setText(adWallTitle);
                tvLeftUnlock.setTextColor(Color.WHITE);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
                drawable.setBounds(0, iconOffset, iconSize, iconSize + iconOffset);
                tvLeftUnlock.setCompoundDrawables(null, null, drawable, null);

                // isAdWallEnabled always returns true, so in practice this shows the countdown
                // hint whenever the timer is still running.
                if (!timerFinished && isAdWallEnabled()) {
                    tipContent = unlockHintText;
                } else {
                    tipContent = videoBtnText;
                }
                if (!timerFinished) {
                    arrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                    tipTextColor = 0x4DFFFFFF;
                }
            } else {
                // In the single-entry layout the text priority is the ad wall 3 button text, then
                // the ad wall reward text, then the countdown hint or the video text. Only the
                // last case greys out for a running timer.
                if (replaceAdWall) {
                    // 广告墙替换模式
                    tipContent = adWallBtnText;
                } else if (adWallShown && adWallAvailable) {
                    tipContent = adWallRewardText;
                } else if (adWallShown) {
                    tipContent = adWallRewardText; // "看资讯加X分钟"
                } else {
                    // 普通视频观看模式
                    if (!timerFinished && isAdWallEnabled()) {
                        tipContent = unlockHintText;
                    } else {
                        tipContent = videoBtnText;
                    }
                    if (!timerFinished) {
                        arrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                        tipTextColor = 0x4DFFFFFF;
                    }
                }

                // Since isAdWallEnabled returns true, this greys out the entry only when no tactic
                // bundle is available, whatever text was chosen above.
                if (!isAdWallEnabled() || getTacticBundle() == null) {
                    arrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                    tipTextColor = 0x4DFFFFFF;
                }
                tvLeftUnlock.setText("开会员无限畅听");
            }
        } else {
            // 蓄水池模式：按钮显示蓄水池任务文案
            tvLeftUnlock.setText("开会员无限畅听");
            tipContent = videoBtnText;
        }

        // The arrow bounds are set here, once, on whichever drawable the branches above chose.
        arrowDrawable.setBounds(0, iconOffset, iconSize, iconSize + iconOffset);
        // 最终更新 UI
        tvUnlockTimeBtn.setText(tipContent);
        tvUnlockTimeBtn.setTextColor(tipTextColor);
        ivUnlockArrow.setImageDrawable(arrowDrawable);
    }

    /**
     * Shows the merged-gift badge only when the day's send count is non-zero, the user is not VIP,
     * no gift has been sent today, the tactic marks video merging as 1, and the gift minutes are
     * positive.
     */
    private void updateGiftHint() {
        // A count of 0 means no gift is due today, which hides the badge in the same way as VIP
        // status does.
        final int giveHour = AdUtil.getTodayCount("param_video_today_send_sign");
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", "今天,听书时长赠送判断状态,TTS听书：" + (giveHour == 0 ? "待赠送" : "不赠送"));

        boolean vip = AppVipHelper.getInstance().isVip();
        if (giveHour == 0 || vip) {
            if (tvTimePop != null) {
                tvTimePop.setText("");
                tvTimePop.setBackgroundDrawable(null);
                tvTimePop.setVisibility(GONE);
            }
            return;
        }
        final boolean sentToday = AppVipHelper.getInstance().isGiftSentToday();
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", sentToday ? " 已经赠送过 " : " 未赠送过 ");
        if (!sentToday) {
            // When the tactic is missing or merging is off, the method returns without touching
            // the badge, so any badge shown earlier stays as it was.
            Bundle tactic = getTacticBundle();
            if (tactic == null) {
                return;
            }
            int isMerge = tactic.getInt("param_tts_video_is_merge_video", 0);
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", isMerge == 1 ? " 合并 " : " 不合并 ");
            if (isMerge != 1) {
                return;
            }

            int giftedMinute = tactic.getInt("param_tts_video_single_day_gift_time", 0);
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 每日赠送时长：" + giftedMinute + "分钟");
            if (giftedMinute > 0 && tvTimePop != null) {
                // 合并场景，显示多送分钟
                AdUtil.setTodayCount("param_video_today_send_pop_tip", 1);
                // Before showing the badge, the day's pop-tip counter is set to 1. For example, 20
                // gifted minutes gives the badge text 多送20分钟.
                tvTimePop.setVisibility(VISIBLE);
                tvTimePop.setBackgroundResource(R.drawable.left_bottom_angle_bg_10dp);
                tvTimePop.setText("多送" + giftedMinute + "分钟");
            }
        } else {
            if (tvTimePop != null) {
                tvTimePop.setText("");
                tvTimePop.setBackgroundDrawable(null);
                tvTimePop.setVisibility(GONE);
            }
        }
    }

    /**
     * True only when a tactic bundle exists and the cooldown has ended; performUnlockClick uses
     * this as its gate.
     */
    private boolean canUseVideoUnlock() {
        return getTacticBundle() != null
                && isAdWallEnabled()
                && timerFinished;
    }

    /**
     * Always returns true, so every condition that tests it depends only on its other parts.
     */
    public boolean isAdWallEnabled() {
        return true;
    }

    private void showAdWallDialog() {

        // The content view is inflated before the old dialog is dismissed. Building it reassigns
        // tvDialogWatchAd to the new dialog's button, so refresh calls then target the new dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        builder.setView(createAdWallDialogView());

        if (adWallDialog != null && adWallDialog.isShowing()) {
            dismissAdWallDialog();
        }
        adWallDialog = builder.create();
        // Outside touches are ignored and the back key is consumed by the key listener, so the
        // dialog closes only through its close icon or its buttons.
        adWallDialog.setCanceledOnTouchOutside(false);
        adWallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog clears the shared global-dialog flag when it is dismissed.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        adWallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Each time the dialog appears it logs two entrance events with style 1, one for the ad
        // wall and one for the video entrance.
        adWallDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EventBuild build = EventBuild.createEventBuild();
                build.set_entrance("AD_FLOW_WALL");
                build.set_style1(String.valueOf(1));
                ADEvent.adEvent2AdWallEntrance(build);

                EventBuild build3 = EventBuild.createEventBuild();
                build3.set_entrance("VIDEO_LISTEN_UNLOCK");
                build3.set_style1(String.valueOf(1));
                ADEvent.adEvent2VideoEntrance(build3);
            }
        });
        adWallDialog.show();
    }

    /**
     * Asks the ad module whether the news ad wall should show, then recomputes adWallShown,
     * adWallAvailable, adWallStyle and adWallRewardText and redraws. With hasAction true it also
     * sends exposure tracking for the visible entries.
     */
    private void requestAdWallState(final boolean hasAction) {
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle adInfo, Object... objects) {
                // The reply may arrive on another thread, so all state changes and view updates
                // are posted to the UI thread.
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShow = false;
                        int entranceType = 0;
                        if (adInfo != null) {
                            isShow = adInfo.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            entranceType = adInfo.getInt("param_entrance_type", 0);
                        }
                        if (isShow) {
                            adWallBundle = adInfo;
                        }

                        // A null reply counts as not shown, which leads to available being true
                        // (still subject to the tactic check) and style 2.
                        adWallShown = isShow;
                        if (adWallShown) {
                            adWallAvailable = entranceType == 2;
                        } else {
                            adWallAvailable = true;
                        }

                        if (adWallAvailable) {
                            Bundle tacticBundle = getTacticBundle();
                            adWallAvailable = tacticBundle != null;
                        }

                        // Example: with a wall reward count of 5 and adWallRewardMinutes of 10,
                        // the text offers 10 free minutes. When the wall is shown but not
                        // available, the raw count is used in the read-news text instead.
                        if (adWallShown && adWallAvailable) {
                            adWallStyle = 1;
                            int rewardCount = AdUtil.getAdWallRewardCount(adInfo);
                            rewardCount = Math.max(rewardCount, adWallRewardMinutes);
                            adWallRewardText = "免费领" + rewardCount + "分钟";
                        } else {
                            if (adWallShown) {
                                adWallStyle = 2;
                                int rewardCount = AdUtil.getAdWallRewardCount(adInfo);
                                adWallRewardText = "看资讯加" + rewardCount + "分钟";
                            } else {
                                // When the wall is not shown, only the style is set;
                                // adWallRewardText keeps its previous value, which updateVideoBtn
                                // ignores because adWallShown is false.
                                adWallStyle = 2;
                            }
                        }

                        // The redraw must come after the state fields are written, because
                        // updateVideoBtn and refreshDialogButton read these fields.
                        updateVideoBtn();
                        refreshDialogButtonIfShowing();
                        // adWallBundle can still hold an earlier shown reply, so the new style is
                        // also written into that older bundle.
                        if (adWallBundle != null) {
                            adWallBundle.putInt("param_ad_wall_event_style1", adWallStyle);
                        }
                        if (hasAction && ABTestUtil.showTTSNewHeader()) {
                            // Exposure is tracked only when the card is visible. Exactly one
                            // unlock-entry label is chosen in the same priority order the click
                            // handler uses, and the VIP label is then added in the non-replace
                            // branches.
                            if (groupTimerCard.getVisibility() == VISIBLE) {
                                if (replaceAdWall) {
                                    EventBuild build = EventBuild.createEventBuild();
                                    build.set_entrance("AD_FLOW_WALL");
                                    build.set_scene("听书时长解锁");
                                    ADEvent.adEvent2AdWall3Entrance(build);
                                } else {
                                    if (adWallShown && adWallAvailable) {
                                        trackItemExpose(BUTTON_AD);
                                    } else if (adWallShown) {
                                        EventBuild build = EventBuild.createEventBuild();
                                        build.set_entrance("VIDEOUNLOCKTIME_GGQ");
                                        build.set_style1(String.valueOf(2));
                                        ADEvent.adEvent2AdWallEntrance(build);
                                        trackItemExpose(BUTTON_NEWS_AD);
                                    } else {
                                        EventBuild build = EventBuild.createEventBuild();
                                        build.set_entrance("VIDEO_LISTEN_UNLOCK");
                                        build.set_style1(String.valueOf(2));
                                        ADEvent.adEvent2VideoEntrance(build);
                                        trackItemExpose(BUTTON_REWARD_VIDEO);
                                    }
                                }
                                trackItemExpose(BUTTON_VIP);
                            }
                        }
                    }
                });
            }
        });
    }




    /**
     * Used as the guard for refreshDialogButtonIfShowing.
     */
    private boolean isDialogShowing() {
        return adWallDialog != null && adWallDialog.isShowing();
    }



    /**
     * Colors only the highlight part in orange. Example: prefix 免费解锁 has 4 characters and
     * highlight 10分钟 has 4, so characters 4 to 8 of the 8-character text are colored.
     */
    private static SpannableString buildHighlightText(String prefix, String highlight) {
        String full = prefix + highlight;
        SpannableString span = new SpannableString(full);
        span.setSpan(new ForegroundColorSpan(0xFFFF900D),
                prefix.length(),
                full.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * If RewardVideoHelper returns null, nothing is cached and the next call tries again; after a
     * non-null result the value is kept for good.
     */
    private Bundle getTacticBundle() {
        if (tacticBundle == null) {
            tacticBundle = RewardVideoHelper.getTtsVideoUnlockData();
        }
        return tacticBundle;
    }

    /**
     * Holds the view only through a WeakReference, so a running countdown does not keep a detached
     * header in memory; each callback checks that the host still exists before touching it.
     */
    private static class WeakCountDownTimer extends CountDownTimer {
        private WeakReference<PlayerHeaderLayoutNew> hostRef;

        public WeakCountDownTimer(long millisInFuture, long countDownInterval, PlayerHeaderLayoutNew host) {
            super(millisInFuture, countDownInterval);
            hostRef = new WeakReference<>(host);
        }

        @Override
        public void onFinish() {
            if (hostRef == null) return;
            PlayerHeaderLayoutNew host = hostRef.get();
            if (host == null) return;

            // Ending the cooldown makes the unlock hint fall back to the video text and the dialog
            // tip to buildVideoUnlockText, then redraws both.
            host.timerFinished = true;
            host.unlockHintText = host.videoBtnText;
            host.timeTipText = host.buildVideoUnlockText();
            host.updateVideoBtn();
            host.refreshDialogButtonIfShowing();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (hostRef == null) return;
            PlayerHeaderLayoutNew host = hostRef.get();
            if (host == null) return;

            // Called once per interval (1 s, as set in refreshCountDown). It updates the button
            // hint and the dialog tip from the same remaining time, each with its own suffix, then
            // redraws both.
            host.unlockHintText = TtsUtils.formatCountdown(millisUntilFinished) + "后解锁";
            host.timeTipText = TtsUtils.formatCountdown(millisUntilFinished) + "后可继续解锁";
            host.updateVideoBtn();
            host.refreshDialogButtonIfShowing();
        }
    }

    public BookCornersView getCoverView() {
        return coverView;
    }

    /**
     * Returns the remaining millis from the VIP helper; updateReservoirBtnText compares this value
     * against the reservoir cap.
     */
    public long getFreeListenTime() {
        return AppVipHelper.getInstance().getVipRemainMillis();
    }

    /**
     * Holds the countdown started by refreshCountDown. The previous timer is cancelled before a
     * new one is created, so only one counts down at a time.
     */
    private CountDownTimer countDownTimer;

    // 刷新倒计时
    public void refreshCountDown() {
        // Three cases, based on getRemainingUnlockTime. Integer.MAX_VALUE means no tactic: the
        // entry stays inactive and no timer starts. Zero or less means unlocked now. A positive
        // value starts a one-second countdown. Example: a 30-minute interval and a video watched
        // 10 minutes ago gives 1,200,000 ms.
        long time2Unlock = getRemainingUnlockTime();

        // The MAX_VALUE case sets state only and does not redraw; the next updateVideoBtn call
        // picks it up.
        if (time2Unlock == Integer.MAX_VALUE){
            timerFinished = false;
            timeTipText = buildVideoUnlockText();
        }else if (time2Unlock <= 0) {
            timerFinished = true;
            updateVideoBtn();
            refreshDialogButtonIfShowing();
        } else {
            timerFinished = false;
            if (countDownTimer != null) countDownTimer.cancel();
            // Each tick of the new timer updates the texts, and onFinish switches timerFinished
            // back to true.
            countDownTimer = new WeakCountDownTimer(time2Unlock,
                    1 * 1000,
                    this);
            countDownTimer.start();
        }
    }

    // 更新底部卡片
    public void updateTimerCard(boolean showCard, String tick) {
        // The tick text and gift badge are updated only when the card is shown. The badge is
        // skipped in reservoir mode, which reads the field directly; the constructor's
        // initTacticBtnContent has already tried to load it.
        if (showCard) {
            updateTickTime(tick);
            if( !ReservoirManager.isSupportReservoir(tacticBundle) ) {
                updateGiftHint();
            }
        }

        // This call saves the card's earlier visibility and then forces the card visible, so the
        // hiding step below has to come after it for showCard false to win.
        initTacticBtnContent();
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 是否展示时长解锁面板？ " + showCard);
        if (!showCard) {
            if (vipGroup != null) vipGroup.setVisibility(GONE);
            if (groupTimerCard != null) groupTimerCard.setVisibility(GONE);
        }

        if (groupTimerCard != null) {
            int curGroupTimerCardVisibility = groupTimerCard.getVisibility();
            LOG.D("zzzzz","curGroupTimerCardVisibility:"+curGroupTimerCardVisibility+", preTimerGroupVisible:"+preTimerGroupVisible);
            // Fires the reservoir entrance event only when the card goes from GONE to VISIBLE, not
            // on every refresh. When no exposed chapter id is available, the event reads
            // voicePlay, so setVoicePlay must have set it.
            if(preTimerGroupVisible == View.GONE && curGroupTimerCardVisibility == View.VISIBLE){
                if(ReservoirManager.isSupportReservoir(getTacticBundle())){
                    LOG.D("zzzzz","TTSPlayerPresenter.curChapterIdExpose:"+TTSPlayerPresenter.chapterIdExpose);
                    String chapterId = !TextUtils.isEmpty(TTSPlayerPresenter.chapterIdExpose)
                            ? TTSPlayerPresenter.chapterIdExpose
                            : String.valueOf(voicePlay.chapterId);
                    ReservoirManager.onEntranceEvent("get_audiobookstts_content" , "商业化入口" , getTacticBundle(), voicePlay.bookName, voicePlay.bookId, chapterId);
                }

            }
        }

        // The redraw comes last so it uses the config, reservoir state and visibility set above;
        // refreshCountDown then restarts the cooldown from the stored timestamp.
        updateVideoBtn();
        refreshDialogButtonIfShowing();
        refreshCountDown();
    }

    /**
     * Both a missing button and a null voicePlay leave the button unchanged.
     */
    public void updateAddShelfBtn(TTSPlayPage.VoicePlay voicePlay) {
        if (tvAddBookshelf == null) {
            return;
        }
        if (voicePlay == null) {
            return;
        }
        // Books already on the shelf get a dimmed label, but the click listener stays attached;
        // the owner's listener decides what a click does.
        if (voicePlay.isInBookShelf) {
            tvAddBookshelf.setTextColor(0x4DFFFFFF);
            tvAddBookshelf.setText("已加书架");
        } else {
            tvAddBookshelf.setTextColor(Color.WHITE);
            tvAddBookshelf.setText("加入书架");
        }
    }

    /**
     * The title, book name, cover and bookshelf button share the owner's listener, which tells
     * them apart by the view passed in. This must be called after initTacticBtnContent, because
     * the wiring below depends on replaceAdWallMode as it is at call time.
     */
    public void setUnlockClickListener(OnClickListener listener) {
        this.unlockClickListener = listener;
        tvBookName.setOnClickListener(listener);
        tvChapterTitle.setOnClickListener(listener);
        coverView.setOnClickListener(listener);
        tvAddBookshelf.setOnClickListener(listener);
        // Logs a VIP click and then passes the real view on, so the owner can tell the VIP row or
        // left frame from other sources.
        OnClickListener vipListener = new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                trackItemClick(BUTTON_VIP);
                if (listener != null) {
                    listener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // Reservoir mode comes first: it logs a click event and stops if ReservoirManager shows
        // its dialog. Otherwise it picks one action in priority order: ad wall 3, the choice
        // dialog, the news ad wall, or a direct unlock.
        OnClickListener videoListener = new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ReservoirManager.isSupportReservoir(getTacticBundle())) {
                    ReservoirManager mReservoirManager = ReservoirManager.getInstance();
                    if (mReservoirManager != null) {
                        ReservoirManager.onEntranceEvent("click_audiobookstts_content" , "商业化入口" , getTacticBundle(), TtsPlayerHelper.getBookName(), String.valueOf(TtsPlayerHelper.getBookId()), TtsPlayerHelper.getChapterId());
                        if(mReservoirManager.showReservoirDialog(false)){
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                }
                // Opening the news wall also needs the cached adWallBundle, because startAdWall
                // does nothing without it.
                boolean showAdWall = false;
                if (adWallShown && adWallBundle != null) {
                    showAdWall = true;
                }
                // The tracking label follows the same priority as the action below, except that
                // replaceAdWall has no label of its own.
                if (adWallShown && adWallAvailable) {
                    trackItemClick(BUTTON_AD);
                } else if (showAdWall) {
                    trackItemClick(BUTTON_NEWS_AD);
                } else {
                    trackItemClick(BUTTON_REWARD_VIDEO);
                }


                if (replaceAdWall) {
                    startAdWall3();
                } else {
                    if (adWallShown && adWallAvailable) {
                        showAdWallDialog();
                    } else if (showAdWall) {
                        startAdWall();
                    } else {
                        performUnlockClick();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        // The VIP row always uses the VIP listener, whatever the layout mode.
        vipLayout.setOnClickListener(vipListener);

        // 替换广告墙模式下，左侧触发广告墙三，右侧执行解锁
        if (replaceAdWallMode == 2) {
            // Mode 2 survives initTacticBtnContent only when replaceAdWall is true, so the check
            // inside is normally true. The right side then unlocks directly without logging an
            // item click.
            leftFrame.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if(replaceAdWall){
                        startAdWall3();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            rightContainer.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    performUnlockClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            // 左侧为会员跳转监听器
            leftFrame.setOnClickListener(vipListener);

            // 右侧为广告/视频监听器
            rightContainer.setOnClickListener(videoListener);
        }
    }


    public void setChapterTitle(String title) {
        tvChapterTitle.setText(title);
    }

    /**
     * Called when the header becomes visible. It requests fresh ad wall state with exposure
     * tracking, and in reservoir mode it also checks the card's visibility 100 ms later before
     * logging the entrance event.
     */
    public void onAdWallExpose() {
        requestAdWallState(true);
        if (ReservoirManager.isSupportReservoir(getTacticBundle())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.D("zzzzz","onExpose groupTimerCard.getVisibility() == View.VISIBLE:"+(groupTimerCard.getVisibility() == VISIBLE));
                    if(groupTimerCard.getVisibility() == VISIBLE){
                        LOG.D("zzzzz","TTSPlayerPresenter.curChapterIdExpose:"+TTSPlayerPresenter.chapterIdExpose);
                        String chapterId = !TextUtils.isEmpty(TTSPlayerPresenter.chapterIdExpose)
                                ? TTSPlayerPresenter.chapterIdExpose
                                : String.valueOf(voicePlay.chapterId);
                        // Like updateTimerCard, this falls back to voicePlay when no exposed
                        // chapter id is set, so voicePlay must already be set.
                        ReservoirManager.onEntranceEvent("get_audiobookstts_content" , "商业化入口" , getTacticBundle(), voicePlay.bookName, voicePlay.bookId, chapterId);
                    }
                }
            }, 100);
        }

    }

    /**
     * Label put in front of the time in updateTickTime.
     */
    private String getRemainFreeLabel(){
        return "剩余免费时长";
    }

    // 执行按钮点击行为
    private boolean performUnlockClick() {
        // Fails with a wait toast while the cooldown runs or no tactic exists. It returns true
        // after forwarding the click even if no listener is set; the dialog uses the result to
        // decide whether to close.
        if (!canUseVideoUnlock()) {//无策略或计时器没有归零
            APP.showToast("视频准备中，请稍后再来～～");
            return false;
        }
        if (unlockClickListener != null) {
            // The right container is passed as the source view, so the owner handles every
            // successful unlock the same way whether it came from the card or the dialog.
            unlockClickListener.onClick(getRightContainer());
        }
        return true;
    }

    /**
     * Applies the tactic config to the button texts, the ad wall 3 mode and the group visibility.
     * It runs from the constructor and from every updateTimerCard call.
     */
    private void initTacticBtnContent() {
        Bundle tactic = getTacticBundle();
        if (tactic != null) {
            // In reservoir mode, the ad wall settings below are not read again, so replaceAdWall,
            // replaceAdWallMode and adWallBtnText keep any earlier values.
            reservoirEnabled = updateReservoirBtnText(tactic);
            LOG.I("ReservoirManager", "initTacticBtnContent: 蓄水池文案设置结果 - isShowReservoirText: " + reservoirEnabled);
            if (!reservoirEnabled) {
                replaceAdWallMode = tactic.getInt("param_tts_video_is_replace_ad_wall_3_origin", 0);
                AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                // Ad wall 3 settings are used only when AdUtil allows the AD_FLOW_WALL position;
                // otherwise the plain video reward minutes apply.
                boolean canShowAdWall3 = AdUtil.isShowAd(adProxy, "AD_FLOW_WALL");
                if (canShowAdWall3) {
                    replaceAdWall = tactic.getBoolean("param_tts_video_is_replace_ad_wall_3");
                    adWallBtnText = tactic.getString("param_tts_video_btn_text_ad_wall_3");
                    adWallTitle = tactic.getString("param_tts_video_is_ad_wall_title_3");
                    // getString can return null when a key is missing; the empty and "null" checks
                    // below turn that back into the default video text.
                    videoBtnText = adWallBtnText;
                    // The preload is sent at most once per view, and only when a proxy exists; if
                    // the proxy is null the flag is still set, so no later retry happens.
                    if (replaceAdWall && !adWallPreloaded) {
                        // 预加载广告墙三
                        adWallPreloaded = true;
                        Bundle bundle = new Bundle();
                        if (adProxy != null) {
                            bundle.putString("transact_command", "command_ad_wall3_preload");
                            adProxy.transact(bundle, null);
                        }
                    }
                } else {
                    // A missing key gives 0, which leaves both adWallRewardMinutes and
                    // videoBtnText unchanged. For example, 15 gives the text 看视频再加15分钟 and makes
                    // buildVideoUnlockText offer 15 minutes.
                    int convertTimeMinutes = tactic.getInt("param_tts_video_single_convert_duration");
                    if (convertTimeMinutes > 0) {
                        adWallRewardMinutes = convertTimeMinutes;
                        videoBtnText = "看视频再加" + convertTimeMinutes + "分钟";
                    }
                }
                vipBtnText = "会员解锁无限时长";
            }
        }
        // Guards against missing config values that arrive as null or as the literal text "null".
        if (TextUtils.isEmpty(vipBtnText) || "null".equalsIgnoreCase(vipBtnText)) {
            vipBtnText = defaultVipTip_text;
        }
        if (TextUtils.isEmpty(videoBtnText) || "null".equalsIgnoreCase(videoBtnText)) {
            videoBtnText = defaultVideoTip;
        }

        LOG.W("[LISTEN_TIME_UNLOCK_INFO]"," 当前支持广告墙：" + replaceAdWall);
        // Without ad wall 3 replacement the split layout has nothing for the left side to open, so
        // the mode falls back to 0.
        if(!replaceAdWall && replaceAdWallMode != 0){
            LOG.W("[LISTEN_TIME_UNLOCK_INFO]"," 强制修改UI配置 ");
            replaceAdWallMode = 0;
        }

        // The visibility is saved before it is changed, because updateTimerCard needs the earlier
        // value to detect the card appearing.
        preTimerGroupVisible = groupTimerCard.getVisibility();
        LOG.D("zzzzz", "preTimerGroupVisible:"+preTimerGroupVisible);
        // Both branches make the timer card visible; only mode 2 shows the VIP row.
        // updateTimerCard hides both again when the card should not show.
        if(replaceAdWallMode == 2){
            vipGroup.setVisibility(View.VISIBLE);
            groupTimerCard.setVisibility(View.VISIBLE);
        }else{
            vipGroup.setVisibility(View.GONE);
            groupTimerCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the news ad wall with the bundle cached from the last shown reply, and does nothing if
     * no such reply has arrived.
     */
    private void startAdWall() {
        if (adWallBundle != null) {
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new Callback() {
                @Override
                public void onReply(final Bundle bundle, Object... objects) {
                    if (bundle == null) {
                        return;
                    }
                    String command2 = bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2");
                    // A reward-count command asks for fresh ad wall state without tracking, so the
                    // button shows the new reward.
                    if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(command2)) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestAdWallState(false);
                            }
                        });
                    }

                    // Only a confirmed reward refreshes the VIP state, on the UI thread. Replies
                    // without the flag stop here.
                    if (!bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command")) {
                        return;
                    }
                    // 获得奖励后刷新会员状态
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppVipHelper.getInstance().refreshVipState();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the remaining free time from a colon-separated string. Identical consecutive values
     * are skipped, so calls repeated every second cost nothing when the value has not changed.
     */
    public void updateTickTime(String formattedTime) {
        if (lastTick.equals(formattedTime)) {
            LOG.I("[TICK]", " --->>> " + "时间相同 time:" + formattedTime);
            return;
        }
        // The default is zero time, used when the input is empty or does not split into exactly
        // three parts. Example: 01:05:30 is shown as is, while 05:30 is shown as 00:00:00.
        String finalTimeTip = getRemainFreeLabel() + "：00:00:00";
        if (!TextUtils.isEmpty(formattedTime)) {
            String[] parts = formattedTime.split(":");
            if (parts.length == 3) {
                finalTimeTip = getRemainFreeLabel() + "：" + parts[0] + ":" + parts[1] + ":" + parts[2];
            }
        }
        // lastTick is saved even when the fallback text was used, so a repeated malformed value is
        // skipped next time.
        lastTick = formattedTime;
        LOG.D("[TICK]", "更新 时间:" + finalTimeTip);
        if (tvTime != null) {
            tvTime.setText(finalTimeTip);
        }
    }

    /**
     * Uses adWallRewardMinutes, which stays 0 unless the tactic gave a positive convert duration.
     */
    private String buildVideoUnlockText() {
        return "看视频解锁" + adWallRewardMinutes + "分钟";
    }

    public View getRightContainer() {
        return rightContainer;
    }


    /**
     * Returns the milliseconds left before the next video unlock: the interval minus the time
     * since the last rewarded video. Integer.MAX_VALUE means no tactic exists, and
     * refreshCountDown treats that value as a special case.
     */
    public long getRemainingUnlockTime() {
        Bundle tacticBundle = getTacticBundle();
        if (tacticBundle == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS_unlock", "TTSPlayerFragment: 异常情况，此时不应该显示解锁条  获取到的策略为空");
            }
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 策略异常，无法获取间隔时间！");
            return Integer.MAX_VALUE;

        }
        int videoTtsIntervalMinutes = tacticBundle.getInt("param_tts_video_interval");
        // The interval from the tactic is in minutes; a missing key gives 0, so the result is
        // never positive and the entry unlocks at once.
        final long intervalLimitMills = videoTtsIntervalMinutes * 60000L;

        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 获取的间隔时间：" + videoTtsIntervalMinutes + "分钟 ");

        final String key = "key_latest_watch_video_get_tts_duration_time";
        // A missing timestamp defaults to 0, so the elapsed time is about the current epoch time
        // and the result is strongly negative, which counts as unlocked.
        long latestGetTtsTime = SPHelperTemp.getInstance().getLong(key, 0L);

        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 上次观看的时间：" + latestGetTtsTime + "毫秒 ");

        // If the clock is earlier than the stored time, the stored time is reset to now, so the
        // elapsed time becomes 0 and a full interval must pass again.
        if (PluginRely.getServerTimeOrPhoneTime() < latestGetTtsTime) {
            latestGetTtsTime = PluginRely.getServerTimeOrPhoneTime();
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 异常情况，当前的时间戳比上次观看的时间戳还小 ");
            SPHelperTemp.getInstance().setLong(key, latestGetTtsTime);
        }
        long timeDuration = PluginRely.getServerTimeOrPhoneTime() - latestGetTtsTime;

        // Example: a 30-minute interval is 1,800,000 ms; a video watched 10 minutes ago gives
        // 600,000 ms elapsed, leaving 1,200,000 ms.
        return intervalLimitMills - timeDuration;
    }

    public TextView getChapterTitleView() {
        return tvChapterTitle;
    }

    public TextView getBookNameView() {
        return tvBookName;
    }

    public View getVipLayout() {
        return vipLayout;
    }

    /**
     * Returns the style chosen by the last ad wall reply, which is 0 before any reply has arrived.
     */
    public int getAdWallStyle() {
        return adWallStyle;
    }


    /**
     * Any exception from dismiss is swallowed, and the field is always cleared, so a later
     * showAdWallDialog never sees an old dialog.
     */
    private void dismissAdWallDialog() {
        try {
            if (adWallDialog != null && adWallDialog.isShowing()) {
                adWallDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            adWallDialog = null;
        }
    }

    /**
     * Inflates the ad wall choice dialog with a close icon, a button for the news or ad wall 3,
     * and a video unlock button. It rebinds tvDialogWatchAd to this new view.
     */
    private View createAdWallDialogView() {
        View adWallDialogView = View.inflate(getContext(), R.layout.dialog_video_ad_wall, null);
        NightShadowLinearLayout rootLayout = adWallDialogView.findViewById(R.id.Id_dialog_content_root);
        rootLayout.setCorners(Util.dipToPixel4(12.0F), 0b1111);
        rootLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        ImageView ivClose = adWallDialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivClose, PluginRely.getEnableNight());
        TextView tvHeader = adWallDialogView.findViewById(R.id.Id_dialog_title_tv);
        TextView tvBody = adWallDialogView.findViewById(R.id.Id_dialog_content_tv);

        TextView tvDesc = adWallDialogView.findViewById(R.id.Id_dialog_content_tip);
        final TextView btnAdWall = adWallDialogView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        tvDialogWatchAd = adWallDialogView.findViewById(R.id.Id_dialog_btn_watch_ad);
        // The wall reward comes from the cached adWallBundle, and the headline uses the larger of
        // that reward and the video reward. For example, a wall reward of 5 and 10 video minutes
        // gives a headline of 10 minutes and a button of 5.
        int rewardMinutes = AdUtil.getAdWallRewardCount(adWallBundle);
        int videoMinutes = Math.max(rewardMinutes, adWallRewardMinutes);
        tvHeader.setText("看一段广告，领取更多听书时长");
        tvBody.setText(buildHighlightText("免费解锁", videoMinutes + "分钟"));
        btnAdWall.setText("看资讯解锁" + rewardMinutes + "分钟");
        // In ad wall 3 mode the wall button uses the configured text and logs an extra ad wall 3
        // entrance event each time the dialog is built.
        if (replaceAdWall) {
            EventBuild build = EventBuild.createEventBuild();
            build.set_scene("听书时长解锁");
            build.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(build);
            btnAdWall.setText(adWallBtnText);
        }
        // Passes false because the new dialog is not showing yet.
        refreshDialogButton(false);
        int corner = Util.dipToPixel2(20);
        Drawable redDrawable = Util.getShapeRoundBg(0, 0,
                corner,
                ConstraintColor.Companion.getPrimary().getColor());
        btnAdWall.setBackground(redDrawable);
        btnAdWall.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
        // One listener serves all three controls and tells them apart by identity. The video
        // button closes the dialog only if the unlock passed its gate; the wall button always
        // closes it after starting the wall.
        OnClickListener listener = new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ivClose == v) {
                    dismissAdWallDialog();
                } else if (tvDialogWatchAd == v) {
                    if (performUnlockClick()) {
                        dismissAdWallDialog();
                    }
                } else if (btnAdWall == v) {
                    if (replaceAdWall) {
                        startAdWall3();
                    } else {
                        startAdWall();
                    }
                    dismissAdWallDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        btnAdWall.setOnClickListener(listener);
        tvDialogWatchAd.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
        return adWallDialogView;
    }

    /**
     * Sends a get_Item analytics event. trackItemClick sends the same fields as click_Item, and
     * JSON errors are printed without being rethrown.
     */
    public void trackItemExpose(String button) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("position", "TTS听书");
            extra.put("content", "听书业务");
            extra.put("block", "item");
            extra.put("button", button);
            extra.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackItemClick(String button) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("position", "TTS听书");
            extra.put("content", "听书业务");
            extra.put("block", "item");
            extra.put("button", button);
            extra.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the public mask drawable, which stays null unless another class assigns it.
     */
    public FadeMaskDrawable getReservoirInfo() {
        return maskDrawable;
    }

    public View getLeftFrame() {
        return leftFrame;
    }

    /**
     * A null value is ignored, leaving the previous content in place. Otherwise the texts, the
     * timer card and the bookshelf button are filled from the model, and the countdown is started
     * again from the stored timestamp.
     */
    public void setVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) return;
        this.voicePlay = voicePlay;
        setChapterTitle(voicePlay.chapterName);
        tvBookName.setText(voicePlay.bookName);
        // The remaining free time is formatted to text before it reaches updateTimerCard, which
        // shows it only when isShowTimer is true.
        updateTimerCard(voicePlay.isShowTimer,
                TtsUtils.formatDuration(voicePlay.remainFreeTime).toString());
        updateAddShelfBtn(voicePlay);
        refreshCountDown();
    }

    public TextView getAddShelfBtn() {
        return tvAddBookshelf;
    }
}
