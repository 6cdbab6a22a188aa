/*
 * Builds, fills and places the pop-up menu shown over a text selection in the reader. The menu
 * offers highlight colour swatches, a line or rubber button, note, copy, error, share and
 * dictionary buttons, and a row of paragraph reaction emoji. The constructor stores the selection
 * rectangle and sets the static dictionary status. build() inflates the views and routes every
 * menu button to one listener, which turns the clicked view into an OnHighlightClickListener id.
 * setDictText starts a lookup whose DictTranslateWordListener fills the dictionary panel and sets
 * translateDone. setParams must run after build: it waits for translateDone before it measures the
 * panel, chooses top, bottom or middle placement, shows the menu and plays its opening animation.
 * paintColor and the paragraph emoji counts are state shared by the click handlers and the views
 * they refresh.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginCallback;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {
    /**
     * Length in ms of the animator set that slides the buttons right while the colour swatches
     * open in animateColorPicker.
     */
    private static final int SET_ANIM_DURATION = 400;
    /**
     * Height of the menu bar in dp; the constructor turns it into menuHeight in pixels, and
     * setParams uses it as the starting popupHeight.
     */
    private static final int MENU_HEIGHT_DIP = 68;
    /**
     * Length in ms of the one-time guide animation that scrolls the button row to its hidden end
     * and back.
     */
    private static final int GUIDE_ANIM_DURATION = 1000;
    /**
     * Placement values for menuDirection; initOpenAnimation picks the opening animation from them,
     * and setParams overwrites menuDirection with the placement it actually chooses.
     */
    public static final int SHOW_WINDOW_POS_TOP = 0;
    public static final int SHOW_WINDOW_POS_BOTTOM = 1;
    public static final int SHOW_WINDOW_POS_MIDDLE = 2;
    /**
     * Dictionary states written by checkDictInstallStatus into mInstallDictStatus; build reads the
     * state once to decide which dictionary buttons to show.
     */
    public static final int DICT_STATUS_UNINSTALL = 1; // 未安装
    public static final int DICT_STATUS_UPDATE = 2; //有更新
    public static final int DICT_STATUS_INSTALLED_OLD = 3; //安装未更新
    public static final int DICT_STATUS_INSTALLED = 4; //安装并已是最新
    /**
     * Tags set on baikeButton and baiduButton, so the shared dictClickListener can tell the two
     * buttons apart through getTag.
     */
    public static final int DICT_BAIKE_FLAG = 3;
    public static final int DICT_ICIBA_FLAG = 4;
    public static final int DICT_YD_FLAG = 5;//有道

    /**
     * Root of the inflated menu; it stays INVISIBLE until the placement step in setParams makes it
     * visible, and its bounds are what contains() tests.
     */
    View menuRoot;
    /**
     * Opening animation; build loads a default, and initOpenAnimation replaces it to match the
     * chosen direction.
     */
    Animation openAnimation;
    private RelativeLayout colorLayout;
    private ImageView panIcon;
    private HorizontalScrollView iconScroll;
    private ImageView orangeIcon;
    private ImageView greenIcon;
    private ImageView blueIcon;
    private ImageView purpleIcon;
    private TextView lineClearButton;
    private TextView noteButton;
    private TextView copyButton;
    private TextView errorButton;
    private TextView shareButton;
    private RelativeLayout dictLayout;
    private View dictPoint;
    private TextView dictButton;
    private TextView baikeButton;
    /**
     * Static, so every window shares one value; each constructor recomputes it through
     * checkDictInstallStatus, and the most recent window's result is the one build reads.
     */
    public static int mInstallDictStatus;

    ScrollView dictScroll;
    LinearLayout dictContainer;
    View dictSearchView;
    private TextView baiduButton;
    private TextView dictTitle;
    View dictByView;
    private TextView dictTextView;
    DictHighlightLinearLayout dictMidLayout;
    /**
     * Current placement direction, one of the SHOW_WINDOW_POS_ values; set by the constructor and
     * by setParams.
     */
    int menuDirection;
    int popupTop;
    int popupLeft;
    /**
     * popupHeight starts at the menu height in setParams; the placement step then adds the height
     * of the dictionary panel when that panel is visible.
     */
    int popupHeight;
    int popupWidth;
    /**
     * Upper bound for the popup width; the placement step narrows it to screenWidth - mPadding
     * when it is wider than the screen, and animateColorPicker also caps the widened menu at it.
     */
    int popupMaxWidth;
    /**
     * Receives every menu id; menuClickListener calls it without a null check, so setListener has
     * to be called before any menu button can be clicked.
     */
    private OnHighlightClickListener highlightClickListener;
    private int anchorOffsetX;
    private int screenSize;
    /**
     * Selection bounds: mPoint1.y is used as the top of the selection, mPoint2.y as the bottom,
     * and the midpoint of the two x values as the horizontal centre.
     */
    private TwoPointF anchorRect;
    private int menuHeight;
    private int anchorCenterY;
    /**
     * Small circle that opens the colour picker; build hides it with hideColorSelector.
     */
    private ImageView colorSelector; //未打开取色器的状态
    /**
     * Padding applied to an unselected swatch; a selected swatch gets selectedColorPadding
     * instead, and updatePaintColorSelection switches between the two.
     */
    public final int defalutColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_padding);
    public final int selectedColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_selected_padding);
    // 点击监听
    private OnClickListener menuClickListener = new OnClickListener() {

        // Maps the id of the clicked view to one MENU_ID and forwards it to
        // highlightClickListener. A swatch click also stores that swatch's colour in paintColor
        // and refreshes the selection rings. A click on the selector circle only opens the picker
        // and returns without notifying the listener. Any unknown view forwards 0, which is the
        // same value as MENU_ID_PAN.
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            int clickID = 0;
            if (v.getId() == R.id.tex_read_highlight_pan) {
                clickID = OnHighlightClickListener.MENU_ID_PAN;
            } else if (v.getId() == R.id.highlight_color_selector) { //颜色选择的小圆圈
                updatePaintColorSelection();
                animateColorPicker();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.tex_read_highlight_orange) {
                clickID = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                // This value is what the line button's switch later maps back to
                // MENU_ID_COLOR_ORGANGE, and what updatePaintColorSelection maps back to the
                // orange ring.
                paintColor = -36352;
                updatePaintColorSelection();
            } else if (v.getId() == R.id.tex_read_highlight_green) {
                clickID = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                paintColor = -11093194;
                updatePaintColorSelection();
            } else if (v.getId() == R.id.tex_read_highlight_blue) {
                clickID = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                paintColor = -12408335;
                updatePaintColorSelection();
            } else if (v.getId() == R.id.tex_read_highlight_purple) {
                clickID = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                paintColor = -6004769;
                updatePaintColorSelection();
            } else if (v.getId() == R.id.tex_read_highlight_line_clear) {
                // Priority for the line/clear button: rubber mode wins, then compact mode sends
                // MENU_ID_COLOR_LINE, and otherwise the current paintColor is mapped back to its
                // swatch id, so a new line reuses the last chosen colour.
                if (showRubber) {
                    clickID = OnHighlightClickListener.MENU_ID_RUBBER;
                } else if (compactMode) {
                    clickID = OnHighlightClickListener.MENU_ID_COLOR_LINE;
                } else {
                    switch (paintColor) {
                        case -36352:
                            clickID = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                            break;
                        case -11093194:
                            clickID = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                            break;
                        case -12408335:
                            clickID = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                            break;
                        case -6004769:
                            clickID = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                            break;
                        // An unmatched colour, including the field default 0 when setPaintColor
                        // was never called, falls back to the orange id; updatePaintColorSelection
                        // uses the same fallback for its ring.
                        default:
                            clickID = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                            break;
                    }
                }
            } else if (v.getId() == R.id.tex_read_highlight_note) {
                clickID = OnHighlightClickListener.MENU_ID_NOTE;
            } else if (v.getId() == R.id.tex_read_highlight_copy) {
                clickID = OnHighlightClickListener.MENU_ID_COPY;
            } else if (v.getId() == R.id.tex_read_highlight_err) {
                clickID = OnHighlightClickListener.MENU_ID_ERROR;
            } else if (v.getId() == R.id.tex_read_highlight_share) {
                clickID = OnHighlightClickListener.MENU_ID_SHARE;
            } else if (v.getId() == R.id.tex_read_highlight_dict_layout) {
                clickID = OnHighlightClickListener.MENU_ID_DICT;
            } else {
                clickID = 0;
            }
            // Every branch that does not return reaches this call, including the unknown-view case
            // with id 0.
            highlightClickListener.onClick(clickID);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Holds one EmojiLayout per valid emoji; cells are found again through their "emoji_" + id
     * tag.
     */
    private LinearLayout emojiContainer;
    /**
     * Reaction counts for the current paragraph; while it is null, emoji clicks do nothing and
     * bindEmojiNums returns at once.
     */
    private ParagraphExpression paragraphExpression;
    private ChapterPresenter.OnParagraphExpressionClickListener paragraphExpressionListener;

    /**
     * One reaction cell: a 20dp icon above a count label, stacked vertically.
     */
    private static class EmojiLayout extends LinearLayout {
        private ImageView iconView;
        private TextView numText;

        public EmojiLayout(Context context) {
            super(context);
            initViews(context);
        }


        /**
         * Turning off clipChildren lets the icon draw beyond the cell's own bounds; the count sits
         * 5dp below the icon.
         */
        private void initViews(Context context) {
            int spaceWidth = Util.dipToPixel2(5);
            int iconSize = Util.dipToPixel2(20);
            setOrientation(LinearLayout.VERTICAL);
            setClipChildren(false);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
            iconParams.gravity = Gravity.CENTER_HORIZONTAL;
            addView(imageView, iconParams);
            iconView = imageView;

            TextView textView = new TextView(context);
            textView.setText("0");
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the count text is 11dp.
            textView.setTextSize(1, 11);
            textView.setTextColor(Color.WHITE);
            LayoutParams numParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            numParam.topMargin = spaceWidth;
            addView(textView, numParam);
            numText = textView;
        }

        /**
         * The "emoji_<id>" tag is the key bindEmojiNums uses to find this cell again.
         */
        public void bindEmoji(ParagraphEmoji emoji) {
            setTag("emoji_" + emoji.id);
            iconView.setImageBitmap(emoji.getBitmap());
        }

        public void bindEmojiNum(ParagraphExpression.EmojiNum item) {
            // Totals above 999 are capped for display: 1200 shows "999+", while 999 shows "999".
            // The count turns orange once the current user has reacted with this emoji.
            numText.setText(item.clickNum > 999 ? "999+" : String.valueOf(item.clickNum));
            numText.setTextColor(item.userNum > 0 ? 0xFFFF5A00 : Color.WHITE);
        }
    }

    /**
     * Stores the paragraph's counts and pushes them into the existing cells; call it after build,
     * because bindEmojiNums looks the cells up in emojiContainer.
     */
    public void bindParagraphExpressions(ParagraphExpression expression) {
        this.paragraphExpression = expression;
        bindEmojiNums();
    }

    @Override
    public void build(int height) {
        super.build(height);
        // Default opening animation; initOpenAnimation later in build, and again in setParams,
        // replaces it based on the direction.
        openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        openAnimation.setDuration(300);
        disableAnimation();
        menuRoot = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
        // Kept invisible so the menu does not flash at the wrong place before setParams has
        // measured and positioned it.
        menuRoot.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, menuHeight);
        menuLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        menuRoot.setLayoutParams(menuLp);

        panIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_pan);
        iconScroll = menuRoot.findViewById(R.id.highlight_icon_scroll_layout);
        emojiContainer = menuRoot.findViewById(R.id.highlight_icon_scroll_inner);
        colorSelector = (ImageView) menuRoot.findViewById(R.id.highlight_color_selector);
        colorLayout = (RelativeLayout) menuRoot.findViewById(R.id.color_layout);
        orangeIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_orange);
        greenIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_green);
        blueIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_blue);
        purpleIcon = (ImageView) menuRoot.findViewById(R.id.tex_read_highlight_purple);
        lineClearButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_line_clear);

        noteButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_note);
        copyButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_copy);
        errorButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_err);
        shareButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_share);

        dictLayout = (RelativeLayout) menuRoot.findViewById(R.id.tex_read_highlight_dict_layout);
        dictPoint = menuRoot.findViewById(R.id.tex_read_highlight_dict_point);
        dictButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_dict);
        baikeButton = (TextView) menuRoot.findViewById(R.id.tex_read_highlight_baike);

        dictMidLayout = (DictHighlightLinearLayout) menuRoot.findViewById(R.id.layout_read_hight_mid);
        dictScroll = (ScrollView) menuRoot.findViewById(R.id.dict_scroll);
        dictContainer = (LinearLayout) menuRoot.findViewById(R.id.layout_dict);
        dictTitle = (TextView) menuRoot.findViewById(R.id.dict_title);
        dictSearchView = menuRoot.findViewById(R.id.dict_search_rl);
        baiduButton = (TextView) menuRoot.findViewById(R.id.dict_baidu);
        dictByView = menuRoot.findViewById(R.id.dict_by);
        dictTextView = (TextView) dictByView.findViewById(R.id.dict_text);

        dictByView.setOnClickListener(new OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // setCompoundDrawables draws nothing useful without bounds, so both icons get explicit
        // 20dp square bounds.
        final int iconSize = Util.dipToPixel(getContext(), 20);
        Drawable note = getResources().getDrawable(R.drawable.icon_hignlight_idea2);
        note.setBounds(0, 0, iconSize, iconSize);
        noteButton.setCompoundDrawables(null, note, null, null);

        Drawable share = getResources().getDrawable(R.drawable.icon_hignlight_share2);
        share.setBounds(0, 0, iconSize, iconSize);
        shareButton.setCompoundDrawables(null, share, null, null);

        // Walks the list from last to first and inserts each cell at index 0, so the row ends up
        // in list order: for [A, B, C], C is added, then B before it, then A, giving A, B, C.
        // Emoji that fail isValid get no cell.
        List<ParagraphEmoji> emojis = ParagraphEmoji.getEmojiList();
        if (emojis != null) {
            for (int i = emojis.size() - 1; i >= 0; i--) {
                final ParagraphEmoji emoji = emojis.get(i);
                if (!emoji.isValid()) {
                    continue;
                }
                EmojiLayout emojiLayout = new EmojiLayout(emojiContainer.getContext());
                emojiLayout.bindEmoji(emoji);
                emojiLayout.setOnClickListener(new OnClickListener() {

                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {

                        // Ignores a click arriving within 600ms of the previous one, so a double
                        // tap cannot count twice.
                        if (PluginRely.inQuickClick(600)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (paragraphExpression == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (!NetTypeUtil.isNetworkAvailable()) {
                            PluginRely.showToast("网络异常");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        //取消之前已选的
                        ParagraphExpression.EmojiNum clearItem = paragraphExpression.getActiveEmojiNum();
                        // A user holds at most one reaction per paragraph. Tapping the already
                        // active emoji again is ignored; otherwise the user's share is taken off
                        // the old total, for example clickNum 5 with userNum 1 becomes 4, and the
                        // old one is marked inactive.
                        if (clearItem != null) {
                            if (clearItem.mEmoji == emoji && clearItem.userNum > 0) {
                                //已选过，但重复点击，则忽略
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            clearItem.clickNum -= clearItem.userNum;
                            clearItem.userNum = 0;
                            paragraphExpression.mActiveEmojiId = 0;
                        }
                        //选新的
                        ParagraphExpression.EmojiNum item = paragraphExpression.getEmojiNum(emoji.id);
                        // Adds the new reaction to both the total and the user's share, for
                        // example 4 becomes 5, and records it as the active emoji.
                        item.clickNum++;
                        item.userNum++;
                        paragraphExpression.mActiveEmojiId = emoji.id;

                        MineRely.animEmojiIcon(((EmojiLayout) v).iconView);
                        // Any exception while building the tracking payload is swallowed, so the
                        // reaction still reaches the listener.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("block", "item");
                            jsonObject.put("position", "阅读页长按提示");
                            jsonObject.put("button", emoji.desc);
                            SensorsDataHelper.trackEvent2("click_Item", jsonObject);
                        } catch (Exception e) {
                        }
                        // paragraphExpressionListener is called without a null check, so
                        // setOnParagraphExpressionClickListener must be called first;
                        // bindEmojiNums then redraws the counts of all cells, not just the tapped
                        // one.
                        paragraphExpressionListener.onExpressionClick(v, paragraphExpression, emoji);
                        bindEmojiNums();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Each cell is 40dp wide; its height wraps the icon and the count.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Util.dipToPixel2(40),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                emojiContainer.addView(emojiLayout, 0, lp);
                emojiContainer.setClipChildren(false);
            }
        }

        // Gives the middle layout the selection bounds; setDictDirection and setArrowOffset later
        // pass it the placement.
        dictMidLayout.setAnchorRect(anchorRect);
        dictSearchView.setOnClickListener(new OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Default text and tags for the two dictionary buttons; setDictText changes baiduButton's
        // text once a lookup starts.
        baiduButton.setText(R.string.high_line_dict_baidu);
        baiduButton.setTag(Integer.valueOf(DICT_YD_FLAG));
        baikeButton.setTag(Integer.valueOf(DICT_BAIKE_FLAG));
        // The listener is attached only if setDictListener ran before build; setting it later has
        // no effect on these buttons.
        if (dictClickListener != null) {
            baiduButton.setOnClickListener(dictClickListener);
            baikeButton.setOnClickListener(dictClickListener);
        }
        // Rubber mode turns the line button into a clear button with its own text and icon;
        // menuClickListener then sends MENU_ID_RUBBER.
        if (showRubber) {
            lineClearButton.setText(APP.getString(R.string.read_clear));
            lineClearButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_hignlight_rubber), null, null);
        } else {
            lineClearButton.setText(APP.getString(R.string.read_line));
            lineClearButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_hignlight_line), null, null);
        }
        // INSTALLED hides the whole dictionary entry and shows baiduButton. INSTALLED_OLD or
        // UPDATE show the dictionary button with its marker point. Any other state, normally
        // UNINSTALL, shows the button without the point and hides baiduButton.
        if (WindowReadHighlight.mInstallDictStatus == WindowReadHighlight.DICT_STATUS_INSTALLED) {
            TaskMgr.getInstance().addFeatureTask(1);
            dictLayout.setVisibility(View.GONE);
            dictButton.setVisibility(View.GONE);
            dictPoint.setVisibility(View.GONE);
            baiduButton.setVisibility(View.VISIBLE);
        } else if (WindowReadHighlight.mInstallDictStatus == WindowReadHighlight.DICT_STATUS_INSTALLED_OLD ||
                WindowReadHighlight.mInstallDictStatus == WindowReadHighlight.DICT_STATUS_UPDATE) {
            dictButton.setVisibility(View.VISIBLE);
            dictPoint.setVisibility(View.VISIBLE);
            baiduButton.setVisibility(View.VISIBLE);
        } else {
            dictButton.setVisibility(View.VISIBLE);
            dictPoint.setVisibility(View.GONE);
            baiduButton.setVisibility(View.GONE);
        }

        // 先隐藏
        hideColorSelector();

        initOpenAnimation();

        panIcon.setOnClickListener(menuClickListener);
        colorSelector.setOnClickListener(menuClickListener);
        orangeIcon.setOnClickListener(menuClickListener);
        greenIcon.setOnClickListener(menuClickListener);
        blueIcon.setOnClickListener(menuClickListener);
        purpleIcon.setOnClickListener(menuClickListener);
        lineClearButton.setOnClickListener(menuClickListener);
        dictLayout.setOnClickListener(menuClickListener);
        noteButton.setOnClickListener(menuClickListener);
        copyButton.setOnClickListener(menuClickListener);
        errorButton.setOnClickListener(menuClickListener);
        shareButton.setOnClickListener(menuClickListener);

        // Attaches the menu to the window; the guide post below then reads the measured widths of
        // this tree.
        addRoot(menuRoot);

        // The error button is in the layout by default and is only removed when the constructor
        // received false.
        if (!hasErrorButton) {
            errorButton.setVisibility(View.GONE);
        }

        // Runs last so that lineClearButton is attached and its post runs after the first layout.
        showGuideAnimation();
    }

    /**
     * True only while the guide animation runs; during that time onInterceptTouchEvent and
     * onTouchEvent consume touches.
     */
    private boolean guideVisible; // 高光新手引导入口图标，只播一次动画
    /**
     * Plays at most until the "guideHighlight" preference is set, which happens when the animation
     * ends. The work is posted so that the widths have been measured. It assumes lineClearButton
     * sits in a LinearLayout inside a HorizontalScrollView; the casts fail otherwise.
     */
    private void showGuideAnimation() {
        guideVisible = false;
        if (SPHelperTemp.getInstance().getBoolean("guideHighlight", false)) {
            return;
        }
        lineClearButton.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout lineLayout = (LinearLayout) lineClearButton.getParent();
                HorizontalScrollView scrollView = (HorizontalScrollView) lineLayout.getParent();
                // offset is the width of the row hidden past the scroll view: a 900px row in a
                // 700px scroll view slides 200px left and back. If the row fits, nothing plays and
                // the preference stays unset, so a later window tries again.
                float offset = lineLayout.getWidth() - scrollView.getWidth();
                if (offset > 0) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(lineLayout, "translationX",
                            0, -offset, 0);
                    animator.setDuration(GUIDE_ANIM_DURATION);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            guideVisible = false;
                            SPHelperTemp.getInstance().setBoolean("guideHighlight", true);
                        }
                    });
                    animator.start();
                    guideVisible = true;
                }
            }
        });
    }

    @Override
    public void onEnterAnimation() {
    }

    @Override
    public void onCloseAnimation() {
    }

    /**
     * Checks the newer dictionary plugin first: it counts as INSTALLED only if it is installed and
     * its plugin.meta exists. It becomes UPDATE only when the stored version is below the server's
     * newest, a download task exists and the plugin reports itself outdated. Otherwise the legacy
     * plugin is checked.
     */
    private void checkDictInstallStatus() {
        mInstallDictStatus = DICT_STATUS_UNINSTALL;
        PluginLoader dict = (PluginLoader) PluginFactory.createPlugin("plugin_dict2");
        if (dict != null) {
            boolean isInstallDict = dict.isInstall(0.0, /*isShowDialog*/false);
            if (isInstallDict && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")) {
                mInstallDictStatus = DICT_STATUS_INSTALLED;
                // The stored version is a float and the newest is a double; for example, 1.0
                // stored against 1.2 newest goes on to the download-task and outdated checks.
                float dictVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
                double dictPluginVersion = PluginUtil.getPluginNewestVersion("plugin_dict2"); //服务器最新的版本;
                if (dictVersion < dictPluginVersion) {  //DICT已经安装，但是小于服务器返回的最新版本
                    String downLoadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
                    //标记为有更新
                    if (FileDownloadManager.getInstance().getTask(downLoadFullPath) != null
                            && dict.isOutdated(dictPluginVersion)) {
                        mInstallDictStatus = DICT_STATUS_UPDATE;
                    }
                }
            }
        }
        //词霸, 旧版兼容
        if (WindowReadHighlight.mInstallDictStatus == DICT_STATUS_UNINSTALL) {
            //判断词霸是否安装,磁盘目录中是否存在"plugin.meta"文件
            PluginCallback dictBa = (PluginCallback) PluginFactory.createPlugin("plugin_dict");
            // The legacy plugin must exist, have its plugin.meta file and report installed; its
            // freshness is judged against the newer plugin's version keys.
            if (dictBa != null
                    && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && dictBa.isInstall(0.0, /*isShowDialog*/false)) {

                float dictVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
                double dictPluginVersion = PluginUtil.getPluginNewestVersion("plugin_dict2"); //服务器最新的版本;
                if (dictVersion < dictPluginVersion) {
                    mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
                } else {
                    mInstallDictStatus = DICT_STATUS_INSTALLED;
                }
            }
        }
        // With no dictionary there is no lookup to wait for, so translateDone starts true and
        // setParams can place the menu at the first layout pass.
        if (DICT_STATUS_UNINSTALL == mInstallDictStatus) {
            translateDone = true;
        } else {
            translateDone = false;
        }
    }

    private OnClickListener dictClickListener;
    private boolean hasErrorButton;
    private boolean showRubber;

    public WindowReadHighlight(Context context, TwoPointF anchorRect, int anchorOffsetX, int offsetY, int screenSize, int popupHeight, int menuDirection, boolean showGuideFlag, boolean hasErrorButton) {
        this(context, anchorRect, anchorOffsetX, offsetY, screenSize, popupHeight, menuDirection, hasErrorButton);
    }

    public void setShowRubber(boolean showRubber) {
        this.showRubber = showRubber;
    }

    private boolean compactMode;

    /**
     * Compact windows always show the error button, and their line button sends MENU_ID_COLOR_LINE
     * instead of a colour id.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorRect, int anchorOffsetX, int offsetY, int screenSize, int popupHeight, int menuDirection) {
        this(context, anchorRect, anchorOffsetX, offsetY, screenSize, popupHeight, menuDirection, true);
        compactMode = true;
    }

    /**
     * Computes menuHeight in pixels and runs checkDictInstallStatus here, which sets both the
     * static status and this window's translateDone before build is called.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorRect, int anchorOffsetX, int offsetY, int screenSize, int popupHeight, int menuDirection, boolean hasErrorButton) {
        super(context);
        this.anchorRect = anchorRect;
        this.anchorOffsetX = anchorOffsetX;
        this.screenSize = screenSize;
        menuHeight = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DIP);
        this.anchorCenterY = (int) (anchorRect.mPoint1.y + menuHeight / 2);
        this.menuDirection = menuDirection;
        checkDictInstallStatus();
        this.hasErrorButton = hasErrorButton;
    }

    /**
     * Must be called before build, which attaches this listener to the two dictionary buttons only
     * if it is already set.
     */
    public void setDictListener(OnClickListener l) {
        dictClickListener = l;
    }

    /**
     * Passing false marks the "guideDict" preference as done, so the dictionary guide counts as
     * already shown.
     */
    public void setDictGuide(boolean dictGuide) {
        if (!dictGuide) {
            SPHelperTemp.getInstance().setBoolean("guideDict", true);
        }
        this.dictGuide = dictGuide;
    }

    /**
     * Uses the newer plugin's dictionary when that plugin is installed; otherwise it passes null,
     * which sends the lookup through DictWrapper.
     */
    public void setDictText(String word) {
        PluginLoader plugin = (PluginLoader) PluginFactory
                .createPlugin("plugin_dict2");
        setDictText(word, plugin != null && plugin.isInstall(0.0, false) ? plugin.getDictInstance() : null);
    }

    private boolean dictGuide;
    /**
     * Gate for the placement step in setParams: the global-layout listener waits until this is
     * true. checkDictInstallStatus sets it, and so does every outcome of
     * DictTranslateWordListener.
     */
    boolean translateDone;

    /**
     * Receives one lookup's result and appends item views to dictContainer. Every outcome sets
     * translateDone; the error and null outcomes also request a layout, so the waiting
     * global-layout listener fires again and sees the flag.
     */
    public class DictTranslateWordListener implements TranslateWordListener {
        private String word;
        private boolean isCiBa;
        private String supportBy;

        public DictTranslateWordListener(String w) {
            word = w;
        }

        /**
         * Adds one item per spelling: the pronunciation as "[spell] ", then the meanings on
         * separate lines, each followed by its example sentence unless isCiBa. Then come the
         * phrase, antonym, synonym, usage and sentence lines with their labels. With means
         * ["good","ok"] and words ["a",""], the text is "good\n例句：a\nok". mWords is read at each
         * index of mMeans, so it must be at least as long.
         */
        private void addSpellItems(DictParaphrasisInfo.CCMeanInfo info) {
            if (info.mSpells == null) {
                return;
            }
            for (int i = 0; i < info.mSpells.length; i++) {
                DictParaphrasisInfo.CCSpell spell = info.mSpells[i];
                View imgItem = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                TextView tv = (TextView) imgItem.findViewById(R.id.dict_pron);
                if (info == null || TextUtils.isEmpty(spell.mSpell)) {
                    tv.setVisibility(View.GONE);
                } else {
                    StringBuilder mean = new StringBuilder();
                    mean.append("[");
                    mean.append(spell.mSpell);
                    mean.append("]");
                    mean.append(" ");
                    tv.setText(mean.toString());
                }
                String meanContent = "";
                if (spell.mMeans != null && spell.mMeans.length > 0) {
                    for (int j = 0; j < spell.mMeans.length; j++) {
                        String mean = spell.mMeans[j];
                        if (TextUtils.isEmpty(mean)) {
                            continue;
                        }
                        if (j != 0) {
                            meanContent += "\n";
                        }
                        meanContent += mean;
                        if (isCiBa) {
                            continue;
                        }
                        String words = spell.mWords[j];
                        if (TextUtils.isEmpty(words)) {
                            continue;
                        }
                        meanContent += "\n";
                        meanContent += "例句：";
                        meanContent += words;
                    }
                }
                if (!TextUtils.isEmpty(spell.mPhrase)) {
                    meanContent += "\n";
                    meanContent += "出自：";
                    meanContent += spell.mPhrase;
                }
                if (!TextUtils.isEmpty(spell.mAntonym)) {
                    meanContent += "\n";
                    meanContent += "反义词：";
                    meanContent += spell.mAntonym;
                }
                if (!TextUtils.isEmpty(spell.mSynonym)) {
                    meanContent += "\n";
                    meanContent += "同义词：";
                    meanContent += spell.mSynonym;
                }

                if (!TextUtils.isEmpty(spell.mUsage)) {
                    meanContent += "\n";
                    meanContent += "用法：";
                    meanContent += spell.mUsage;
                }
                if (!TextUtils.isEmpty(spell.mSentences)) {
                    meanContent += "\n";
                    meanContent += "例句：";
                    meanContent += spell.mSentences;
                }
                TextView meanView = (TextView) imgItem.findViewById(R.id.dict_content);
                // A spelling with no collected text keeps its pronunciation line but hides the
                // content view.
                if (TextUtils.isEmpty(meanContent)) {
                    meanView.setVisibility(View.GONE);
                } else {
                    meanView.setText(meanContent);
                }
                dictContainer.addView(imgItem);
            }
        }

        /**
         * Shows the panel, the attribution row and the title. baikeButton is hidden when
         * baiduButton's text, which setDictText chose, already contains "百科".
         */
        private void updateDictViews() {
            if (dictTitle != null) {
                dictTitle.setText(word);

            }

            if (dictScroll != null) {
                dictScroll.setVisibility(View.VISIBLE);
                dictByView.setVisibility(View.VISIBLE);
                dictTextView.setText(supportBy);
                if (dictTitle != null) {
                    dictTitle.setVisibility(View.VISIBLE);
                    if (baikeButton != null) {
                        if (baiduButton.getText().toString().contains("百科")) {
                            baikeButton.setVisibility(View.GONE);
                        } else {
                            baikeButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        public void TranslateError() {
            translateDone = true;
            dictLayout.requestLayout();
            BEvent.event("auto_exp", 0);
        }

        @Override
        public void TranslateOk(DictParaphrasisInfo info) {
            if (info == null) {
                translateDone = true;
                dictLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);
            if (info.mCCInfos != null) {
                for (int ccIndex = 0; ccIndex < info.mCCInfos.length; ccIndex++) {
                    DictParaphrasisInfo.CCMeanInfo ccInfo = info.mCCInfos[ccIndex];
                    if (ccInfo != null) {
                        addSpellItems(ccInfo);
                    }
                }
            } else {
                if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                    addSpellItems(info.mCCInfo);
                }
            }

            if (info.mYbsInfos != null) {
                // The divider goes in only when the single mCCInfo has spellings. It is a 1px-high
                // view with a repeating bitmap background and 5dp margins above and below, 12dp at
                // the sides.
                if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    bd.setTileModeX(Shader.TileMode.REPEAT);
                    bd.setDither(true);
                    LinearLayout.LayoutParams lineLp =
                            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    lineLp.topMargin = Util.dipToPixel(getContext(), 5);
                    lineLp.bottomMargin = Util.dipToPixel(getContext(), 5);
                    lineLp.leftMargin = Util.dipToPixel(getContext(), 12);
                    lineLp.rightMargin = Util.dipToPixel(getContext(), 12);
                    View mLeftView = new View(getContext());
                    mLeftView.setBackgroundDrawable(bd);
                    mLeftView.setLayoutParams(lineLp);
                    dictContainer.addView(mLeftView, lineLp);
                }
                // When STR.chineseLength(word) is positive, every phonetic item below gets the
                // icon_dict_en image.
                boolean english = STR.chineseLength(word) > 0 ? true : false;
                for (DictParaphrasisInfo.DictYbsInfo dictYbsInfo : info.mYbsInfos) {
                    View imgItem = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                    TextView tv = (TextView) imgItem.findViewById(R.id.dict_pron);
                    String meanTitle = "";
                    // The title line holds the pronunciations, for example mDjFy "a" and mKkFy "b"
                    // give "UK：[a] US：[b]". A second line of word forms is added only when at
                    // least one form is non-empty.
                    if (!TextUtils.isEmpty(dictYbsInfo.mDjFy)) {
                        meanTitle += "UK：[" + dictYbsInfo.mDjFy + "] ";
                    }
                    if (!TextUtils.isEmpty(dictYbsInfo.mKkFy)) {
                        meanTitle += "US：[" + dictYbsInfo.mKkFy + "]";
                    }
                    if (!TextUtils.isEmpty(dictYbsInfo.mCoFy)) {
                        meanTitle += "[" + dictYbsInfo.mCoFy + "]";
                    }
                    if (info.mBxInfo != null) {
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast) || !TextUtils.isEmpty(info.mBxInfo.mIng) ||
                                !TextUtils.isEmpty(info.mBxInfo.mDone) || !TextUtils.isEmpty(info.mBxInfo.mThird) ||
                                !TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            meanTitle += "\n";
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast)) {
                            meanTitle += "过去式：" + info.mBxInfo.mPast;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mIng)) {
                            meanTitle += "进行时：" + info.mBxInfo.mIng;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mDone)) {
                            meanTitle += "过去分词：" + info.mBxInfo.mDone;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mThird)) {
                            meanTitle += "第三人称：" + info.mBxInfo.mThird;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            meanTitle += "复数：" + info.mBxInfo.mPl;
                        }
                    }
                    tv.setText(meanTitle);
                    if (TextUtils.isEmpty(meanTitle)) {
                        tv.setVisibility(View.GONE); //如果搜索词无结果就不显示
                    }
                    String meanContent = "";
                    if (dictYbsInfo.mCxsInfo != null) {
                        // Each group is separated by a newline, starts with its optional mCx line,
                        // and joins its senses with full-width semicolons: mCx "n." with mJxs
                        // ["x","y"] gives "n.\nx；y". mJxs is read without a null check.
                        for (int i = 0; i < dictYbsInfo.mCxsInfo.length; i++) {
                            DictParaphrasisInfo.DictCxsInfo dictCxsInfo = dictYbsInfo.mCxsInfo[i];
                            if (i != 0) {
                                meanContent += "\n";
                            }
                            if (!TextUtils.isEmpty(dictCxsInfo.mCx)) {
                                meanContent += dictCxsInfo.mCx + "\n";
                            }
                            for (int j = 0; j < dictCxsInfo.mJxs.length; j++) {
                                meanContent += dictCxsInfo.mJxs[j];
                                if (j < dictCxsInfo.mJxs.length - 1) {  //item间分号隔开
                                    meanContent += "；";
                                }
                            }
                        }
                        TextView meanView = (TextView) imgItem.findViewById(R.id.dict_content);
                        meanView.setText(meanContent);
                    }
                    if (english) {
                        ImageView imgView = (ImageView) imgItem.findViewById(R.id.dict_lang);
                        if (imgView != null) {
                            imgView.setImageResource(R.drawable.icon_dict_en);
                        }
                    }
                    // Items with neither a title nor content are not added.
                    if (!TextUtils.isEmpty(meanTitle) || !TextUtils.isEmpty(meanContent))
                        dictContainer.addView(imgItem);
                }

            }
            // The views are revealed before the gate opens, so the placement step measures the
            // filled panel.
            updateDictViews();
            translateDone = true;
        }

        @Override
        public void TranslateOk(View view) {
            if (view == null) {
                translateDone = true;
                dictLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);

            dictContainer.addView(view);
            updateDictViews();
            translateDone = true;
        }

        public void setIsCiBa(boolean isCb) {
            isCiBa = isCb;
        }

        public void setSupportBy(String supportBy) {
            this.supportBy = supportBy;
        }
    }

    /**
     * 按弹出方向选择打开动画
     */
    final void initOpenAnimation() {
        dictMidLayout.setDictDirection(menuDirection);
        switch (menuDirection) {
            case SHOW_WINDOW_POS_TOP: {
                openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
                openAnimation.setDuration(300);
            }
            break;

            case SHOW_WINDOW_POS_BOTTOM: {
                openAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
                openAnimation.setDuration(300);
            }
            break;

            case SHOW_WINDOW_POS_MIDDLE: {
            }
            break;
        }
    }

    /**
     * Called once, after placement, with true when popupTop is in the lower half of the screen,
     * and with the menu root.
     */
    public interface ShowGuideListener {
        void onGlobalLayoutCompleted(boolean mOpenTop, View menuRoot);
    }

    ShowGuideListener guideListener;

    /*设置定位参数
    第一个 ：弹出框左上角x坐标
    第二个：弹出框左上角y
    第三个：弹出框长
    第四个：弹出框宽
    第五个：初始点击坐标
    第六个：屏幕宽
    第七个：屏幕高
    第八个：弹出框在点击点位置0：上 1下 2中
    第九个：状态栏高
    第十个：两边边距
     */
    public void setParams(int offsetX, int offsetY, int width,
                          int height, final TwoPointF anchorRect, final int screenWidth,
                          final int screenHeight, int menuDirection, final int mStatusBarHeight,
                          final int mPadding) {
        // Must run after build, because it reads dictContainer and the other views build looked
        // up. The values set here are provisional; the layout listener recomputes them.
        this.popupLeft = offsetX;
        this.popupMaxWidth = width;
        this.popupWidth = width;
        // Resets popupHeight to the bar height, so the layout step adds the panel height to a
        // fresh base.
        this.popupHeight = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DIP);

        float top = anchorRect.mPoint1.y + menuHeight / 2;
        // Provisional top is the selection's top y plus half the menu height. If that is outside
        // the screen, the popup is centred vertically: with screenHeight 2000 and popupHeight 200,
        // a top of -5 becomes 1800 >> 1 = 900.
        this.popupTop = (int) (top < 0 || top > screenHeight ? (screenHeight - popupHeight) >> 1 : top);
        this.menuDirection = menuDirection;
        final ViewTreeObserver vto = dictContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener runs on every layout until the lookup is done, then removes itself
                // so placement happens once. The work is posted to the application handler, so it
                // runs after this layout callback returns.
                if (translateDone) {
                    vto.removeGlobalOnLayoutListener(this);
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // The panel is capped at 140dp: taller content is put in a
                            // fixed-height scroll, and popupHeight grows by the cap plus the
                            // search bar and attribution row heights. At a density of 3 with bars
                            // of 120 and 60px, that adds 420 + 180 = 600.
                            int maxDictHeight = Util.dipToPixel(getContext(), 140);
                            if (dictContainer.getHeight() > maxDictHeight) {    //把内部布局高度和预期高度对比
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(popupMaxWidth, maxDictHeight);
                                lp.height = maxDictHeight;
                                dictScroll.setLayoutParams(lp);
                                dictScroll.invalidate();
                                popupHeight += maxDictHeight + dictSearchView.getHeight() + dictByView.getHeight();
                            } else {
                                // Panel height counts only when updateDictViews made the scroll
                                // visible, that is, only after a result with content.
                                int extraHeight = 0;
                                if (dictScroll.getVisibility() == View.VISIBLE)
                                    extraHeight = dictContainer.getHeight() + dictSearchView.getHeight() + dictByView.getHeight();
                                popupHeight += extraHeight;
                            }
                            int menuRootWidth = menuRoot.getMeasuredWidth();
                            // A requested width larger than the screen becomes screenWidth -
                            // mPadding, for example 1200 on a 1080 screen with padding 40 gives
                            // 1040. The popup uses the menu's measured width when that fits, for
                            // example 800.
                            popupMaxWidth = (popupMaxWidth > screenWidth) ? screenWidth - mPadding : popupMaxWidth;
                            popupWidth = popupMaxWidth;
                            if (menuRootWidth <= popupMaxWidth) {
                                popupWidth = menuRootWidth;
                            }
                            //优先定位方向。优先级为上、下和中
                            float popupTop_Top = anchorRect.mPoint1.y - popupHeight;
                            if (popupTop_Top > mStatusBarHeight + mPadding) {
                                popupTop = (int) (popupTop_Top - mStatusBarHeight);
                                WindowReadHighlight.this.menuDirection = SHOW_WINDOW_POS_TOP;
                            } else {
                                // Below is used if the selection bottom plus popupHeight stays
                                // above screenHeight - padding - status bar. popupTop then works
                                // out to mPoint2.y + mStatusBarHeight; if neither fits, the popup
                                // is centred.
                                float popupTop_Bottom = screenHeight - mPadding - mStatusBarHeight;
                                float y = anchorRect.mPoint2.y + popupHeight;
                                if (popupTop_Bottom > y) {
                                    popupTop = (int) (y - popupHeight + mStatusBarHeight);
                                    WindowReadHighlight.this.menuDirection = SHOW_WINDOW_POS_BOTTOM;
                                } else {
                                    popupTop = (screenHeight - popupHeight) / 2;
                                    WindowReadHighlight.this.menuDirection = SHOW_WINDOW_POS_MIDDLE;
                                }
                            }
                            // A top at or above zero is pushed down to 10dp, or to the screen's
                            // top cutout padding when that is larger.
                            if (popupTop <= 0) {
                                int titleBarHeight = Util.dipToPixel2(getContext(), 10);
                                if (DiffShapeScreenUtil.isNeedTopPadding()) {
                                    titleBarHeight = Math.max(titleBarHeight, DiffShapeScreenUtil.mDefaultPadding);
                                }
                                popupTop = titleBarHeight;

                            }
                            // Centres the popup on the selection, then clamps it. If mMinWidth is
                            // 60, screenWidth 1080 and popupWidth 600, mMaxWidth = max(60, 240 -
                            // 120) = 120, so popupLeft ends in the range 60 to 120.
                            float left = anchorRect.mPoint1.x + (anchorRect.mPoint2.x - anchorRect.mPoint1.x) / 2;
                            popupLeft = (int) (left - popupWidth / 2);
                            int mMinWidth = Util.dipToPixel(getContext(), 20) + DiffShapeScreenUtil.getPaddingArray()[0];
                            int mMaxWidth = Math.max(mMinWidth, (screenWidth - popupWidth) / 2 - mMinWidth * 2);
                            if (popupLeft < mMinWidth) {
                                popupLeft = mMinWidth;
                            } else if (popupLeft > mMaxWidth) {
                                popupLeft = mMaxWidth;
                            }
                            // popupLeft only goes to the arrow offset; the menu itself is laid out
                            // horizontally centred with just a top margin.
                            dictMidLayout.setArrowOffset(popupLeft);
                            // Reloads the opening animation for the direction chosen above.
                            initOpenAnimation();
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
                            lp.topMargin = popupTop;
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            if (guideListener != null) {
                                guideListener.onGlobalLayoutCompleted(popupTop > screenHeight / 2 ? true : false, menuRoot);
                            }
                            if (menuRoot != null) {
                                menuRoot.setLayoutParams(lp);
                                menuRoot.setVisibility(View.VISIBLE);
                                menuRoot.startAnimation(openAnimation);
                            }
                        }
                    }, 0);
                }
            }
        });
    }

    @Override
    protected boolean contains(float mouseX, float mouseY) {
        Rect mRect = new Rect(menuRoot.getLeft(), menuRoot.getTop(), menuRoot.getRight(), menuRoot.getBottom());
        return mRect.contains((int) mouseX, (int) mouseY);
    }

    /**
     * Swaps the selector circle for the four swatches, with only orange visible at first. The menu
     * is widened by four swatch widths, capped at popupMaxWidth: a 30px diameter plus a 10px
     * margin adds 160px.
     */
    private void animateColorPicker() {
        colorSelector.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        orangeIcon.setVisibility(View.VISIBLE);
        greenIcon.setVisibility(View.INVISIBLE);
        blueIcon.setVisibility(View.INVISIBLE);
        purpleIcon.setVisibility(View.INVISIBLE);
        //颜色选项依次展开的动画
        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        final float itemWidth = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
                + APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
        ViewGroup.LayoutParams params = menuRoot.getLayoutParams();
        if (params != null) {
            params.width = (int) (params.width + itemWidth * 4);
            params.width = Math.min(params.width, popupMaxWidth);
            menuRoot.setLayoutParams(params);
        }
        // One flag per swatch, so each swatch's animation starts only once. The first update frame
        // of scrollAm1 starts orange, and green, blue and purple start after 1/4, 1/2 and 3/4 of
        // the run. Over 400ms that is about 100, 200 and 300ms.
        final boolean[] stepDone = new boolean[4];
        final ObjectAnimator orangeAlphaAm = ObjectAnimator.ofFloat(orangeIcon, "alpha", 0, 1);
        orangeAlphaAm.setInterpolator(decelerateInterpolator);
        orangeAlphaAm.setDuration(100);
        // Each later swatch slides in from one item width to the left over 100ms.
        final ObjectAnimator greenAm = ObjectAnimator.ofFloat(greenIcon, "translationX", (-itemWidth), 0);
        greenAm.setInterpolator(decelerateInterpolator);
        greenAm.setDuration(100);
        final ObjectAnimator blueAm = ObjectAnimator.ofFloat(blueIcon, "translationX", (-itemWidth), 0);
        blueAm.setInterpolator(decelerateInterpolator);
        blueAm.setDuration(100);
        final ObjectAnimator purpleAm = ObjectAnimator.ofFloat(purpleIcon, "translationX", (-itemWidth), 0);
        purpleAm.setInterpolator(decelerateInterpolator);
        purpleAm.setDuration(100);
        // The buttons start four swatch widths to the left and slide back to 0, so they look
        // pushed aside by the swatches appearing.
        final ObjectAnimator scrollAm1 = ObjectAnimator.ofFloat(lineClearButton, "translationX", -itemWidth * 4, 0);
        final ObjectAnimator scrollAm2 = ObjectAnimator.ofFloat(copyButton, "translationX", -itemWidth * 4, 0);
        final ObjectAnimator scrollAm3 = ObjectAnimator.ofFloat(errorButton, "translationX", (-itemWidth * 4), 0);
        final AnimatorSet scrollSet = new AnimatorSet();

        scrollSet.setDuration(SET_ANIM_DURATION);
        scrollSet.setInterpolator(decelerateInterpolator);

        // Every animator in the builder plays together; the dictionary and baike buttons join only
        // when they are visible.
        AnimatorSet.Builder builder = scrollSet.play(scrollAm1).with(scrollAm2);
        if (dictLayout.getVisibility() == View.VISIBLE) {
            final ObjectAnimator scrollAm5 = ObjectAnimator.ofFloat(dictLayout, "translationX", -itemWidth * 4, 0);
            builder.with(scrollAm5);
        }
        if (baikeButton.getVisibility() == View.VISIBLE) {
            final ObjectAnimator scrollAm6 = ObjectAnimator.ofFloat(baikeButton, "translationX", -itemWidth * 4, 0);
            builder.with(scrollAm6);
        }
        builder.with(scrollAm3);

        scrollAm1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float afraction = animation.getAnimatedFraction();

                if (!stepDone[0]) {
                    stepDone[0] = true;
                    orangeAlphaAm.start();
                    orangeIcon.setVisibility(View.VISIBLE);
                } else if (!stepDone[1] && afraction > 1 / 4f) {
                    stepDone[1] = true;
                    greenAm.start();
                    greenIcon.setVisibility(View.VISIBLE);
                } else if (!stepDone[2] && afraction > 1 / 2f) {
                    stepDone[2] = true;
                    blueAm.start();
                    blueIcon.setVisibility(View.VISIBLE);
                } else if (!stepDone[3] && afraction > 3 / 4f) {
                    stepDone[3] = true;
                    purpleAm.start();
                    purpleIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        scrollSet.start();
    }

    public void setSelfOnGlobalLayoutListener(ShowGuideListener listener) {
        this.guideListener = listener;
    }

    /**
     * 词典查询
     *
     * @param word 需要查询的词
     */
    public void setDictText(String word, PluginRely.IDict dict) {
        String supportBy = dict == null ? PluginRely.getAppContext().getString(R.string.high_line_dict_by) : dict.translateSupportBy();
        baiduButton.setText(dict == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateWordListener mListener = new DictTranslateWordListener(word);
        mListener.setIsCiBa(dict == null);
        mListener.setSupportBy(supportBy);
        if (dict == null)
            DictWrapper.translateWord(word, mListener);
        else
            dict.translateWord(word, mListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (guideVisible) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (guideVisible && contains(event.getX(), event.getY())) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the window coordinates of the dictionary search row, filled by getLocationInWindow,
     * as [x, y].
     */
    public int[] getNoteLocationOnScreen() {
        final int[] location = new int[2];
        dictSearchView.getLocationInWindow(location);
        return location;
    }

    public void setOnParagraphExpressionClickListener(ChapterPresenter.OnParagraphExpressionClickListener listener) {
        paragraphExpressionListener = listener;
    }

    /**
     * Cells with no matching tag and emoji with no count object are skipped; the others get their
     * total and their highlight state.
     */
    private void bindEmojiNums() {
        if (paragraphExpression == null) {
            return;
        }
        for (ParagraphEmoji emoji : ParagraphEmoji.getEmojiList()) {
            EmojiLayout view = emojiContainer.findViewWithTag("emoji_" + emoji.id);
            if (view == null) {
                continue;
            }
            ParagraphExpression.EmojiNum item = paragraphExpression.getEmojiNum(emoji.id);
            if (item == null) {
                continue;
            }
            view.bindEmojiNum(item);
        }
    }

    /**
     * Sets the colour the picker marks and the line button reuses; it does not redraw the rings
     * until updatePaintColorSelection runs on the next picker or swatch click.
     */
    public void setPaintColor(int color) {
        paintColor = color;
    }

    private int paintColor;

    /**
     * Must be called after build, since shareButton is only assigned there; hideError checks for
     * null and can be called earlier.
     */
    public void hideShare() {
        shareButton.setVisibility(GONE);
    }

    public void setListener(OnHighlightClickListener listener) {
        highlightClickListener = listener;
    }

    public void hideError() {
        if (errorButton != null) {
            errorButton.setVisibility(GONE);
        }
    }

    /**
     * Ids sent to onClick; 0 is also sent for a view the menu does not recognise.
     */
    public interface OnHighlightClickListener {

        int MENU_ID_PAN = 0;
        int MENU_ID_COLOR_ORGANGE = 1;
        int MENU_ID_COLOR_GREEN = 2;
        int MENU_ID_COLOR_BLUE = 3;
        int MENU_ID_COLOR_PURPLE = 4;
        int MENU_ID_RUBBER = 5;
        int MENU_ID_NOTE = 6;
        int MENU_ID_COPY = 7;
        int MENU_ID_ERROR = 8;
        int MENU_ID_SHARE = 9;
        int MENU_ID_DICT = 10;
        int MENU_ID_COLOR_LINE = 11;

        void onClick(int editId);
    }


    private void hideColorSelector() {
        colorSelector.setVisibility(View.GONE);
    }

    /**
     * Resets all four swatches to unselected padding, then selects the one matching paintColor; an
     * unmatched colour selects orange, the same fallback the line button uses.
     */
    private void updatePaintColorSelection() {
        orangeIcon.setSelected(false);
        orangeIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        greenIcon.setSelected(false);
        greenIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        blueIcon.setSelected(false);
        blueIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        purpleIcon.setSelected(false);
        purpleIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        switch (paintColor) { //填充新颜色
            case -36352: {
                orangeIcon.setSelected(true);
                orangeIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
            }
            break;

            case -11093194: {
                greenIcon.setSelected(true);
                greenIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
            }
            break;

            case -12408335: {
                blueIcon.setSelected(true);
                blueIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
            }
            break;

            case -6004769: {
                purpleIcon.setSelected(true);
                purpleIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
            }
            break;

            default: {

                orangeIcon.setSelected(true);
                orangeIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
            }
            break;
        }
    }

}
