/*
 * Builds and positions the popup menu shown over selected reading text. The menu offers underline
 * or erase, color swatches, idea, copy, share, error report, listen from this paragraph, emoji
 * reactions for the paragraph and an inline dictionary result. The constructor stores the
 * selection geometry and sets the shared dictionary status through checkDictPlugin. build() then
 * inflates the layout, picks icon styles from the long-press A/B value and wires every view.
 * setParams() waits for a layout pass after dictLoaded becomes true (set by
 * DictTranslateWordListener, or at once when no dictionary plugin is found), then sizes, places
 * and reveals the popup. Menu taps are turned into OnHighlightClickListener ids, reported to
 * analytics and passed to the listener from setListener. Setters read by build (setShowRubber,
 * setDictListener) must run before it, and setParams or bindParagraphExpressions only after it.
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
import android.util.TypedValue;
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

import com.dj.muxiang.R;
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
import com.torbedor.iReader.idea.ParagraphExpressionListeners;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.plugin.Dict2Plugin;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.DictPluginBase;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import org.json.JSONObject;

/**
 * A window whose child views exist only after build() runs: the constructors only store the
 * selection and compute sizes, so every view field stays null until then, and the popup stays
 * invisible until setParams' layout callback gives it its final size and position.
 */
@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow
{
    /**
     * Base popup height in dp when isNewLongPressUi() is true; POPUP_HEIGHT_DEFAULT_DP is used
     * otherwise. At a density of 2 this gives 144 px against 136 px.
     */
    private static final int POPUP_HEIGHT_DICT_DP   = 72;
    /**
     * Length in milliseconds of the one-time slide that hints the icon bar can be scrolled.
     */
    private static final int GUIDE_ANIM_DURATION    = 1000;
    /**
     * Static, so one value is shared by every instance. Each constructor rewrites it through
     * checkDictPlugin, and build() reads it to decide which dictionary views to show.
     */
    public static int        mInstallDictStatus;
    /**
     * Status values stored in mInstallDictStatus. build() handles INSTALLED_OLD and UPDATE the
     * same way, and treats UNINSTALL like any unknown value.
     */
    public static final int  DICT_STATUS_INSTALLED     = 4;
    public static final int  DICT_STATUS_INSTALLED_OLD  = 3;
    public static final int  DICT_STATUS_UPDATE         = 2;
    public static final int  DICT_STATUS_UNINSTALL      = 1;
    /**
     * These flags are set as tags on baikeView and dictBaiduView, so the single dictClickListener
     * can tell which of the two views was tapped.
     */
    public static final int  DICT_BAIKE_FLAG      = 3;
    public static final int  DICT_ICIBA_FLAG      = 4;
    public static final int  DICT_YD_FLAG         = 5;
    private static final int POPUP_HEIGHT_DEFAULT_DP      = 68;
    /**
     * Duration in milliseconds of the AnimatorSet that slides the menu items while the color
     * swatches expand.
     */
    private static final int SET_ANIM_DURATION = 400;

    /**
     * Pixel paddings read from dimension resources. Every swatch gets the default padding, and
     * only the swatch matching paintColor gets the selected padding (see updateColorSelection).
     */
    public final int defalutColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_padding);
    public final int selectedColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_selected_padding);


    /**
     * Possible values of popupPosition. They are passed to dictMidLayout.setShowPosition and pick
     * the open animation in loadPopupAnimation. MIDDLE leaves the current animation unchanged.
     */
    public static final int SHOW_WINDOW_POS_TOP     = 0;
    public static final int SHOW_WINDOW_POS_BOTTOM  = 1;
    public static final int SHOW_WINDOW_POS_MIDDLE = 2;

    /**
     * Inflated in build() and kept INVISIBLE until setParams' delayed layout callback sets its
     * final layout params and starts popAnimation.
     */
    View                     rootView;
    private ImageView        orangeColorView;
    private ImageView        greenColorView;
    private ImageView        blueColorView;
    private ImageView        purpleColorView;
    private ImageView        panView;

    /**
     * Tapping this view opens the color picker through animateColorPicker instead of sending a
     * menu id.
     */
    private ImageView          colorSelectorView;

    private RelativeLayout colorLayout;
    private RelativeLayout highlightLayout;

    private HorizontalScrollView  iconScrollView;
    /**
     * Kept in a field so onDetachedFromWindow can unregister it and drop the reference.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollShadowListener;

    private LinearLayout      shadowLeftView;
    private LinearLayout      shadowRightView;

    private LinearLayout        emojiContainer;
    private TextView noteView;
    private TextView copyView;
    private TextView shareView;
    private TextView errorView;
    private TextView listenView;
    private TextView        lineClearView;
    /**
     * Loaded with a default in build() and replaced in loadPopupAnimation once the popup position
     * is known.
     */
    Animation               popAnimation;
    /**
     * Current highlight color as an ARGB int. It is compared with three fixed values (blue, green,
     * purple), and any other value, including 0 before setPaintColor is called, counts as orange.
     */
    private int             paintColor;
    /**
     * Gate for the layout listener in setParams. checkDictPlugin sets it to true at once when no
     * dictionary is installed; otherwise it becomes true when a translation callback finishes,
     * whether it succeeds or fails.
     */
    boolean                 dictLoaded;
    /**
     * When false, build() hides errorView.
     */
    private boolean         showError;
    /**
     * Read in build() to choose the label and icon of lineClearView, and in menuClickListener to
     * send MENU_ID_RUBBER. It must be set through setShowRubber before build().
     */
    private boolean         rubberEnabled;
    /**
     * When true and rubber mode is off, a tap on the line button sends MENU_ID_COLOR_LINE instead
     * of an id derived from paintColor.
     */
    private boolean         lineOnly;


    /**
     * One of the SHOW_WINDOW_POS_* values. It starts from the constructor or setParams argument
     * and is recomputed when the popup is placed.
     */
    int popupPosition;
    /**
     * When placing the popup, mPoint1.y is treated as the top of the selection and mPoint2.y as
     * its bottom. The x values of both points give the horizontal center.
     */
    private TwoPointF selectionRange;

    private int lineIndex;
    private int paragraphIndex;
    private RelativeLayout         dictEntryLayout;
    private TextView               dictView;
    private TextView               baikeView;
    View  dictByView;
    /**
     * Widths in pixels, finalized in setParams' layout callback. contentWidth is capped to the
     * available width, and layoutWidth becomes the measured root width when that fits inside
     * contentWidth.
     */
    int layoutWidth;
    int contentWidth;
    /**
     * Left offset passed to dictMidLayout, clamped between a minimum margin and a maximum derived
     * from the content width.
     */
    int highlightLeft;
    /**
     * Top margin of the popup and its total height. windowHeight starts at the base height and
     * grows by the height of the dictionary area once the result is laid out.
     */
    int windowTopY;
    int windowHeight;
    /**
     * Base height in pixels chosen from the A/B value. It is used for the initial root layout
     * params and for the first vertical guess in setParams.
     */
    private int             popupHeight;
    private boolean           dictGuide;
    LinearLayout                  dictContainer;
    /**
     * Custom layout that receives the show position, the selection points and highlightLeft from
     * this class.
     */
    DictHighlightLinearLayout     dictMidLayout;
    ScrollView              dictScrollView;
    private TextView dictTitleView;
    View dictSearchView;
    private TextView dictBaiduView;
    private TextView dictTextView;
    private View  dictPointView;
    private int   anchorCenterY;
    /**
     * True while the guide slide runs. onInterceptTouchEvent and onTouchEvent use it to swallow
     * touches, so the user cannot scroll the bar during the slide.
     */
    private boolean guideAnimating;
    /**
     * Receiver of menu actions. menuClickListener calls onClick with one of these ids. The color
     * swatches and the line button can both produce the color ids.
     */
    public interface OnHighlightClickListener
    {
        int MENU_ID_PAN         = 0;
        int MENU_ID_COLOR_ORGANGE   = 1;
        int MENU_ID_COLOR_GREEN = 2;
        int MENU_ID_COLOR_BLUE  = 3;
        int MENU_ID_COLOR_PURPLE= 4;
        int MENU_ID_RUBBER      = 5;
        int MENU_ID_NOTE    = 6;
        int MENU_ID_COPY    = 7;
        int MENU_ID_ERROR   = 8;
        int MENU_ID_SHARE       = 9;
        int MENU_ID_DICT        = 10;
        int MENU_ID_COLOR_LINE      = 11;
        int MENU_ID_LISTEN_FROM_PARAGRAPH      = 12;

        void onClick(int id);
    }

    /**
     * menuClickListener calls this without a null check, so it must be set before the user can tap
     * any menu item.
     */
    private OnHighlightClickListener       highlightClickListener;
    ShowGuideListener      guideListener;
    private BookBrowserFragment     bookBrowserFragment;
    /**
     * Called from the emoji click handler after the local counts change. It must be set before
     * emojis can be tapped while a paragraph expression is bound.
     */
    private ParagraphExpressionListeners.OnParagraphExpressionClickListener paragraphExpressionListener;
    private View.OnClickListener   dictClickListener;
    private ParagraphExpression            paragraphExpression;
    /**
     * Cached A/B value. It stays null when the lookup throws, so the next call tries again.
     */
    private String longPressAbTest;
    private View placeholderView;

    /**
     * One emoji reaction cell: a 20dp icon above a white count label. The tag set in bindEmoji
     * lets refreshEmojiNums find the cell again.
     */
    private static class EmojiLayout extends LinearLayout {
        private ImageView iconView;
        private TextView countView;
        public EmojiLayout(Context context) {
            super(context);
            initViews(context);
        }
        private void initViews(Context context) {
            // size25 is 20dp in pixels and sets the icon's width and height. margin5 is the gap
            // between the icon and the count.
            int margin5 = Util.dipToPixel2(5);
            int size25 = Util.dipToPixel2(20);


            setOrientation(LinearLayout.VERTICAL);
            // Lets the icon draw outside this layout's bounds instead of being clipped.
            setClipChildren(false);

            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams lp = new LayoutParams(size25, size25);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            addView(icon, lp);
            iconView = icon;

            TextView count = new TextView(context);
            count.setText("0");
            count.setGravity(Gravity.CENTER_HORIZONTAL);
            count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            count.setTextColor(Color.WHITE);
            LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp2.topMargin = margin5;
            addView(count, lp2);
            countView = count;
        }

        public void bindEmoji(ParagraphEmoji emoji) {
            // refreshEmojiNums looks the cell up by this "emoji_" + id tag, so two emojis with the
            // same id would match only the first cell found.
            setTag("emoji_" + emoji.id);
            iconView.setImageBitmap(emoji.getBitmap());
        }

        public void bindEmojiNum(ParagraphExpression.EmojiNum num) {
            // Counts above 999 show as "999+", for example 1200 becomes "999+". A userNum above
            // zero means the user picked this emoji, and its count is drawn in a fixed accent
            // color instead of white.
            countView.setText(num.clickNum > 999 ? "999+" : String.valueOf(num.clickNum));
            countView.setTextColor(num.userNum > 0 ? 0xFFFF5A00 : Color.WHITE);
        }
    }

    /**
     * Same as the showError constructor, then overrides lineOnly with the given value.
     */
    public WindowReadHighlight(Context context, TwoPointF selectionRange,
                               int lineIndex, int offsetInLine, int paragraphIndex, int offsetInParagraph,
                               int popupPosition, boolean lineOnly, boolean showError) {
        this(context, selectionRange, lineIndex, offsetInLine, paragraphIndex, offsetInParagraph, popupPosition, showError);
        this.lineOnly = lineOnly;
    }

    /**
     * Defaults showError to true and forces lineOnly to true.
     */
    public WindowReadHighlight(Context context, TwoPointF selectionRange,
                               int lineIndex, int offsetInLine, int paragraphIndex, int offsetInParagraph,
                               int popupPosition)
    {
        this(context, selectionRange, lineIndex, offsetInLine, paragraphIndex, offsetInParagraph, popupPosition, true);
        lineOnly = true;
    }

    /**
     * Stores the selection data and the base popupHeight, then runs checkDictPlugin, which sets
     * the shared static status and dictLoaded. This first isNewLongPressUi call also fills the A/B
     * cache used later in build().
     */
    public WindowReadHighlight(Context context, TwoPointF selectionRange,
                               int lineIndex, int offsetInLine, int paragraphIndex, int offsetInParagraph,
                               int popupPosition, boolean showError) {
        super(context);
        this.selectionRange = selectionRange;
        this.lineIndex = lineIndex;
        this.paragraphIndex = paragraphIndex;
        popupHeight = isNewLongPressUi() ? Util.dipToPixel(APP.getAppContext(), POPUP_HEIGHT_DICT_DP):Util.dipToPixel(APP.getAppContext(), POPUP_HEIGHT_DEFAULT_DP);
        // Vertical midpoint of a popup placed at the selection's top edge. For example, mPoint1.y
        // 400 and popupHeight 136 give 468.
        anchorCenterY = (int) (selectionRange.mPoint1.y + popupHeight / 2);
        this.popupPosition = popupPosition;

        checkDictPlugin();

        this.showError = showError;
    }

    /**
     * Updates the count label of every emoji cell from the bound paragraph expression. Emojis
     * without a cell (invalid ones are never added) or without a count entry are skipped, so those
     * cells keep their last text.
     */
    private void refreshEmojiNums() {
        if (paragraphExpression == null)
            return;

        List<ParagraphEmoji> emojiList = ParagraphEmoji.getEmojiList();
        for (ParagraphEmoji emoji : emojiList) {
            EmojiLayout layout = emojiContainer.findViewWithTag("emoji_" + emoji.id);
            if (layout == null)
                continue;

            ParagraphExpression.EmojiNum num = paragraphExpression.getEmojiNum(emoji.id);
            if (num == null)
                continue;

            layout.bindEmojiNum(num);
        }
    }

    /**
     * Moves a menu button to the end of emojiContainer with 48x40dp params and 3dp side margins.
     * The order of the calls in build() sets the button order. Emoji cells added afterwards in the
     * new UI therefore follow the buttons.
     */
    private void reattachIcon(TextView view) {
        final LinearLayout panel = emojiContainer;
        if (panel == null) {
            return;
        }
        if (view == null) {
            return;
        }
        panel.removeView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dipToPixel(getContext(), 48),
                Util.dipToPixel(getContext(), 40)
        );
        params.leftMargin = params.rightMargin = Util.dipToPixel(getContext(), 3);
        panel.addView(view, params);
    }

    // Shows the left/right fade shadows depending on the icon bar's scroll position
    private void updateScrollShadow() {
        // The left shadow shows whenever the bar is scrolled away from its start. The right shadow
        // hides only when there is something to scroll and the bar is at its end; when the content
        // fits it stays visible. Example: content 600 px in a 400 px view gives maxScroll 200, so
        // at scrollX 200 the left shadow shows and the right one hides.
        if (iconScrollView == null || shadowLeftView == null || shadowRightView == null) {
            return;
        }
        
        try {
            int scrollX = iconScrollView.getScrollX();
            int maxScroll = 0;
            
            View contentView = iconScrollView.getChildAt(0);
            if (contentView != null) {
                maxScroll = Math.max(0, contentView.getWidth() - iconScrollView.getWidth());
            } else {
                // Without a child there is nothing to measure, so both shadows keep their current
                // visibility.
                return;
            }
            
            if (scrollX <= 0) {
                shadowLeftView.setVisibility(View.GONE);
            } else {
                shadowLeftView.setVisibility(View.VISIBLE);
            }
            
            if (maxScroll > 0 && scrollX >= maxScroll) {
                shadowRightView.setVisibility(View.GONE);
            } else if (maxScroll > 0) {
                shadowRightView.setVisibility(View.VISIBLE);
            } else {
                shadowRightView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Errors are only logged, and only in debuggable builds; the shadows then keep their
            // previous state.
            if (PluginRely.isDebuggable()) {
                LOG.E("ScrollShadow", "\u66f4\u65b0\u6e10\u53d8\u906e\u76d6\u663e\u793a\u5f02\u5e38: " + e.getMessage());
            }
        }
    }
    
    // Sets a top compound drawable of the given square size
    private void setTopIcon(TextView view, int drawableResId, int sizePx) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so a square of sizePx
        // is set first. The drawable replaces any existing top drawable and clears the other three
        // sides.
        if (view == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(drawableResId);
        drawable.setBounds(0, 0, sizePx, sizePx);
        view.setCompoundDrawables(null, drawable, null, null);
    }


    /**
     * Sends one analytics event for the popup being shown, including whether the listen button is
     * visible. It is skipped when no BookBrowserFragment is set, which is the usual case when
     * build() runs before setBookBrowserFragment.
     */
    private void trackPageState() {
        if (bookBrowserFragment == null) {
            return;
        }

        boolean hasTtsButton = listenView != null && listenView.getVisibility() == VISIBLE;

        SensorsDataHelper.trackReadLongPressHint(
                bookBrowserFragment.getTrackBookId(),
                bookBrowserFragment.getTrackBookName(),
                bookBrowserFragment.getTrackChapterName(),
                hasTtsButton
        );
    }

    /**
     * Returns the cached value when present. Otherwise it queries ABTestUtil once and caches the
     * result. On an exception it returns "bt0" without caching it.
     */
    private String getLongPressAbTest() {
        if (longPressAbTest != null) {
            return longPressAbTest;
        }

        try {
            longPressAbTest = ABTestUtil.getReadPageLongPressAddListenBookEntryValue();
            return longPressAbTest;
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("isNewUI", "setShowRubber\u66f4\u65b0\u56fe\u6807\u5f02\u5e38: " + e.getMessage());
            }
            return "bt0";
        }
    }

    /**
     * Registers on the scroll view's tree observer so every scroll updates the shadows, then calls
     * updateScrollShadow once for the starting state. Before layout the widths are 0, so maxScroll
     * is 0 and the right shadow shows.
     */
    private void listenScrollShadow() {
        if (iconScrollView == null) {
            return;
        }

        scrollShadowListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateScrollShadow();
            }
        };
        iconScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollShadowListener);
        
        updateScrollShadow();
    }


    /**
     * "bt1" and "bt2" select the new layout. Any other value, including the "bt0" fallback and
     * null, selects the old one.
     */
    private boolean isNewLongPressUi() {
        String value = getLongPressAbTest();
        return "bt1".equals(value) || "bt2".equals(value);
    }

    /**
     * Passes the position to dictMidLayout and loads the matching open animation with a 300 ms
     * duration. MIDDLE hits the default branch and keeps whatever popAnimation was loaded before.
     * It needs dictMidLayout, so it only works after build().
     */
    final void loadPopupAnimation()
    {
        dictMidLayout.setShowPosition(popupPosition);
        switch (popupPosition)
        {
            case SHOW_WINDOW_POS_TOP:
                popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
                popAnimation.setDuration(300);
                break;
            case SHOW_WINDOW_POS_BOTTOM:
                popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
                popAnimation.setDuration(300);
                break;

            default:
                break;
        }

    }

    /**
     * Left empty on purpose: build() disables the window's own animations, and the popup instead
     * animates rootView with popAnimation.
     */
    @Override
    public void onEnterAnimation()
    {

    }

    @Override
    public void onCloseAnimation()
    {

    }

    // Marks the swatch matching the current paint color as selected
    private void updateColorSelection() {
        // Clears the selected state and resets padding on all four swatches, then selects one by
        // paintColor. Any value other than blue, green or purple selects orange, so a paintColor
        // of 0 selects orange.
        orangeColorView.setSelected(false);
        orangeColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);

        greenColorView.setSelected(false);
        greenColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);

        blueColorView.setSelected(false);
        blueColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);

        purpleColorView.setSelected(false);
        purpleColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        switch (paintColor) {
            case -12408335: // blue
                blueColorView.setSelected(true);
                blueColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
            case -11093194: // green
                greenColorView.setSelected(true);
                greenColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
            case -6004769: // purple
                purpleColorView.setSelected(true);
                purpleColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
            default:
                orangeColorView.setSelected(true);
                orangeColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
        }
    }

    /**
     * The selector button is hidden in build(). animateColorPicker also hides it when the swatches
     * open.
     */
    private void hideColorSelector() {
        colorSelectorView.setVisibility(GONE);
    }

    /**
     * Inflates and wires the whole popup. The A/B value decides the icon set and button order, and
     * the emoji cells are added. rubberEnabled, dictClickListener and mInstallDictStatus are read
     * here, so their setters and the constructor's plugin check must come first. It ends by
     * showing the scroll guide and starting the shadow tracking.
     */
    @Override
    public void build(final int style) {
        super.build(style);

        // Default animation, so popAnimation is never null even when setParams places the popup in
        // the middle.
        popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        popAnimation.setDuration(300);

        disableAnimation();

        // inflate and add the Window's rootView
        rootView = RelativeLayout.inflate(getContext(),
                R.layout.read_highlight_menu, null);
        // Stays invisible until setParams has measured the dictionary area and chosen the
        // position, so the popup never shows at a temporary spot.
        rootView.setVisibility(View.INVISIBLE);

        // Temporary params: wrap-content width and the base height. setParams replaces them with
        // the final width, height and top margin.
        RelativeLayout.LayoutParams setparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, popupHeight);
        setparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.setLayoutParams(setparams);

        panView = (ImageView) rootView.findViewById(R.id.tex_read_highlight_pan);
        highlightLayout = (RelativeLayout) rootView.findViewById(R.id.highlight_layout);

        iconScrollView = (HorizontalScrollView) rootView.findViewById(R.id.highlight_icon_scroll_layout);
        emojiContainer = (LinearLayout) rootView.findViewById(R.id.highlight_icon_scroll_inner);

        colorSelectorView = (ImageView) rootView.findViewById(R.id.highlight_color_selector);
        colorLayout = (RelativeLayout) rootView.findViewById(R.id.color_layout);
        orangeColorView = (ImageView) rootView.findViewById(R.id.tex_read_highlight_orange);
        greenColorView = (ImageView) rootView.findViewById(R.id.tex_read_highlight_green);
        blueColorView = (ImageView) rootView.findViewById(R.id.tex_read_highlight_blue);
        purpleColorView = (ImageView) rootView.findViewById(R.id.tex_read_highlight_purple);
        lineClearView = (TextView) rootView.findViewById(R.id.tex_read_highlight_line_clear);
        noteView = (TextView) rootView.findViewById(R.id.tex_read_highlight_note);
        copyView = (TextView) rootView.findViewById(R.id.tex_read_highlight_copy);
        errorView = (TextView) rootView.findViewById(
                R.id.tex_read_highlight_err);
        shareView = (TextView) rootView.findViewById(R.id.tex_read_highlight_share);
        listenView = (TextView) rootView.findViewById(R.id.tex_read_highlight_liten);
        shadowLeftView = (LinearLayout) rootView.findViewById(R.id.highlight_shadow_left);
        shadowRightView = (LinearLayout) rootView.findViewById(R.id.highlight_shadow_right);
        
        dictEntryLayout = (RelativeLayout) rootView.findViewById(
                R.id.tex_read_highlight_dict_layout);
        dictPointView = rootView.findViewById(
                R.id.tex_read_highlight_dict_point);
        dictView = (TextView) rootView.findViewById(
                R.id.tex_read_highlight_dict);
        baikeView = (TextView) rootView.findViewById(
                R.id.tex_read_highlight_baike);

        dictMidLayout = (DictHighlightLinearLayout) rootView.findViewById(R.id.layout_read_hight_mid);
        dictScrollView = (ScrollView) rootView.findViewById(R.id.dict_scroll);
        dictContainer = (LinearLayout) rootView.findViewById(R.id.layout_dict);
        dictTitleView = (TextView) rootView.findViewById(R.id.dict_title);
        dictSearchView = rootView.findViewById(R.id.dict_search_rl);
        dictBaiduView = (TextView) rootView.findViewById(R.id.dict_baidu);
        dictByView = rootView.findViewById(R.id.dict_by);
        // The support text view is looked up inside dictByView, not from the root.
        dictTextView = (TextView) dictByView.findViewById(R.id.dict_text);

        // The listener only reports the click to analytics. Having one makes the view clickable,
        // so taps on it are not passed to the views beneath.
        dictByView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // isNewUiB always holds the same value as isNewUI. It picks the icon set, the button order
        // and how emoji cells are inserted.
        boolean isNewUI = isNewLongPressUi();

        boolean isNewUiB = isNewUI;
        if (isNewUiB) {
            int iconSizePx = Util.dipToPixel(getContext(), 20);

            setTopIcon(listenView, R.drawable.icon_hignlight_tts3, iconSizePx);
            setTopIcon(noteView, R.drawable.icon_hignlight_idea3, iconSizePx);
            setTopIcon(copyView, R.drawable.icon_hignlight_copy3, iconSizePx);
            setTopIcon(lineClearView, R.drawable.icon_hignlight_line3, iconSizePx);
            setTopIcon(shareView, R.drawable.icon_hignlight_share3, iconSizePx);

            // Each call moves the button to the end of the icon row, giving the order listen,
            // note, copy, line, share.
            reattachIcon(listenView);
            reattachIcon(noteView);
            reattachIcon(copyView);
            reattachIcon(lineClearView);
            reattachIcon(shareView);

            noteView.setText(R.string.high_paragraph_idea);
            listenView.setVisibility(View.VISIBLE);
            copyView.setVisibility(View.VISIBLE);
            dictMidLayout.setNewUi(isNewUI);

            // The new layout fixes highlightLayout at 64dp by changing its existing layout params
            // in place.
            int highlightLayoutHeight = Util.dipToPixel(getContext(), 64);
            if (highlightLayout != null) {
                highlightLayout.getLayoutParams().height = highlightLayoutHeight;
            }
        }else {
            // The old layout keeps its button order and only sets 20dp top icons for the note and
            // share buttons.
            int iconSizePx = Util.dipToPixel(getContext(), 20);

            Drawable ideaDrawable = getResources().getDrawable(R.drawable.icon_hignlight_idea2);
            ideaDrawable.setBounds(0, 0, iconSizePx, iconSizePx);
            noteView.setCompoundDrawables(null, ideaDrawable, null, null);

            Drawable shareDrawable = getResources().getDrawable(R.drawable.icon_hignlight_share2);
            shareDrawable.setBounds(0, 0, iconSizePx, iconSizePx);
            shareView.setCompoundDrawables(null, shareDrawable, null, null);
        }

        List<ParagraphEmoji> emojiList = ParagraphEmoji.getEmojiList();
        if (emojiList != null && !emojiList.isEmpty()) {
            // Iterates in reverse because the old layout inserts each cell at index 0. For a list
            // [A, B, C], C goes in first, then B in front of it, then A, so the row reads A, B, C.
            for (int i = emojiList.size() - 1; i >= 0; i--) {
                final ParagraphEmoji emoji = emojiList.get(i);
                // Invalid emojis get no cell, so refreshEmojiNums finds nothing for them and skips
                // them.
                if (!emoji.isValid())
                    continue;

                EmojiLayout item = new EmojiLayout(emojiContainer.getContext());
                item.bindEmoji(emoji);
                boolean finalIsNewUiB = isNewUiB;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Taps within 600 ms of the previous one are ignored, and so are taps
                        // before a paragraph expression is bound.
                        if (PluginRely.inQuickClick(600)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        if (paragraphExpression == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // Without a network the tap only shows a toast and the counts stay
                        // unchanged.
                        if (!NetTypeUtil.isNetworkAvailable()) {
                            PluginRely.showToast("\u7f51\u7edc\u5f02\u5e38");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // Only one emoji per user is active. Tapping the already active emoji does
                        // nothing. Otherwise the user's previous vote is removed from its count
                        // first. Example: A active with clickNum 10 and userNum 1, then a tap on B
                        // with clickNum 5 leaves A at 9 and 0, B at 6 and 1, with the active id
                        // set to B.
                        ParagraphExpression.EmojiNum activeNum = paragraphExpression.getActiveEmojiNum();
                        if (activeNum != null) {
                            // the same emoji is already chosen by the user
                            if (activeNum.mEmoji == emoji && activeNum.userNum > 0) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }

                            // withdraw the user's previous choice
                            activeNum.clickNum -= activeNum.userNum;
                            activeNum.userNum = 0;
                            paragraphExpression.mActiveEmojiId = 0;
                        }

                        ParagraphExpression.EmojiNum userNum = paragraphExpression.getEmojiNum(emoji.id);
                        userNum.clickNum += 1;
                        userNum.userNum += 1;
                        paragraphExpression.mActiveEmojiId = emoji.id;

                        // The cast holds because this listener is only attached to EmojiLayout
                        // cells.
                        EmojiLayout e = (EmojiLayout) v;
                        MineRely.animEmojiIcon(e.iconView);
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("block", "item");
                            jo.put("position", "\u9605\u8bfb\u9875\u957f\u6309\u63d0\u793a");
                            jo.put("button", emoji.desc);
                            SensorsDataHelper.trackEvent2("click_Item", jo);
                        } catch (Exception ignored) { }

                        // The listener is called after the local counts have changed, and the
                        // labels are redrawn after it returns.
                        paragraphExpressionListener.onEmojiClick(
                                v, paragraphExpression, emoji);

                        refreshEmojiNums();

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });


                // The new layout appends 48dp-wide cells after the buttons. The old one inserts
                // 40dp-wide cells at the front (see the reverse loop).
                if (finalIsNewUiB) {
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(Util.dipToPixel2(48), ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = params.rightMargin = Util.dipToPixel(getContext(), 3);
                    emojiContainer.addView(item, params);
                }else {
                    ViewGroup.LayoutParams params =
                            new ViewGroup.LayoutParams(Util.dipToPixel2(40), ViewGroup.LayoutParams.WRAP_CONTENT);
                    emojiContainer.addView(item, 0, params);
                }
                emojiContainer.setClipChildren(false);
            }
        }

        // The mid layout receives the selection points before the window is laid out.
        dictMidLayout.setSelectionPoints(selectionRange);
         // Like dictByView, this listener only reports the click to analytics.
         dictSearchView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dictBaiduView.setText(R.string.high_line_dict_baidu);
        // The tags let the shared dictClickListener tell the two dictionary links apart.
        dictBaiduView.setTag(DICT_YD_FLAG);
        baikeView.setTag(DICT_BAIKE_FLAG);
        // The listener is only attached if setDictListener was called before build(). Setting it
        // later has no effect on these views.
        if (dictClickListener != null) {
            dictBaiduView.setOnClickListener(dictClickListener);
            baikeView.setOnClickListener(dictClickListener);
        }
        // Rubber mode turns the line button into an erase button with its own label and icon.
        // menuClickListener then sends MENU_ID_RUBBER for it.
        if (rubberEnabled) {
            lineClearView.setText(APP.getString(R.string.read_clear));
            lineClearView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_hignlight_rubber), null, null);
        } else {
            lineClearView.setText(APP.getString(R.string.read_line));
            lineClearView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_hignlight_line), null, null);
        }

        // With the new dictionary installed, the dictionary entry is hidden and only dictBaiduView
        // shows, and a feature task is recorded. For an old or updatable dictionary, the entry
        // shows with its point marker. When nothing is installed, only the entry shows.
        switch (mInstallDictStatus)
        {
            case DICT_STATUS_INSTALLED:
                TaskMgr.getInstance().addFeatureTask(1);
                dictEntryLayout.setVisibility(View.GONE);
                dictView.setVisibility(View.GONE);
                dictPointView.setVisibility(View.GONE);
                dictBaiduView.setVisibility(View.VISIBLE);
                break;
            case DICT_STATUS_INSTALLED_OLD:
            case DICT_STATUS_UPDATE:
                dictView.setVisibility(View.VISIBLE);
                dictPointView.setVisibility(View.VISIBLE);
                dictBaiduView.setVisibility(View.VISIBLE);
                break;
            case DICT_STATUS_UNINSTALL:
            default:
                dictView.setVisibility(View.VISIBLE);
                dictPointView.setVisibility(View.GONE);
                dictBaiduView.setVisibility(View.GONE);
                break;
        }

        // The swatch selector starts hidden, and the open animation is chosen from the
        // constructor's position until setParams recomputes it.
        hideColorSelector();
        loadPopupAnimation();

        // All menu buttons share menuClickListener, which sorts them by view id.
        panView.setOnClickListener(menuClickListener);
        colorSelectorView.setOnClickListener(menuClickListener);
        orangeColorView.setOnClickListener(menuClickListener);
        greenColorView.setOnClickListener(menuClickListener);
        blueColorView.setOnClickListener(menuClickListener);
        purpleColorView.setOnClickListener(menuClickListener);
        lineClearView.setOnClickListener(menuClickListener);
        dictEntryLayout.setOnClickListener(menuClickListener);
        noteView.setOnClickListener(menuClickListener);
        copyView.setOnClickListener(menuClickListener);
        errorView.setOnClickListener(menuClickListener);
        shareView.setOnClickListener(menuClickListener);
        listenView.setOnClickListener(menuClickListener);

        // The root must be added before the guide and shadow steps below, because both read sizes
        // or parents that only exist once the view is attached.
        addRoot(rootView);

        // Error reporting is hidden when the constructor received showError false. hideError can
        // hide it later.
        if (!showError) {
            errorView.setVisibility(View.GONE);
        }

        trackPageState();

        // The guide runs before shadow tracking starts. Its slide uses translationX, not
        // scrolling, so it does not fire scroll events.
        playDictGuideAnimation();

        listenScrollShadow();
    }

    /**
     * Tests the point against rootView's bounds in its parent's coordinates. onTouchEvent uses it
     * to swallow touches on the popup during the guide slide.
     */
    @Override
    protected boolean contains(float x, float y) {
        Rect area = new Rect(rootView.getLeft(), rootView.getTop(),
                rootView.getRight(), rootView.getBottom());

        return area.contains((int) x, (int) y);
    }

    // Slides the icon bar once to hint that it can be scrolled; shown only the first time
    private void playDictGuideAnimation() {
        // Reset first, so touches are not blocked when the guide is skipped. The slide runs
        // through post so widths are measured. Its casts assume lineClearView sits in a
        // LinearLayout placed directly in a HorizontalScrollView. Example: row 600 px in a 400 px
        // view gives diff 200, so the row moves 0 to -200 to 0 over 1000 ms. The flag is saved
        // only when the slide ends. If the row fits, nothing plays and the guide is checked again
        // next time.
        guideAnimating = false;
        final String GUIDE_HIGHLIGHT_KEY = "guideHighlight";

        final boolean isGuideShown = SPHelperTemp.getInstance().getBoolean(GUIDE_HIGHLIGHT_KEY, false);

        if (isGuideShown) {
            return;
        }
        lineClearView.post(new Runnable() {
            public void run() {
                LinearLayout leftLayout = (LinearLayout) lineClearView.getParent();
                HorizontalScrollView scrollView = (HorizontalScrollView) leftLayout.getParent();
                float diff = leftLayout.getWidth() - scrollView.getWidth();
                if (diff > 0) {
                    ObjectAnimator slideCrossAnim = ObjectAnimator.ofFloat(leftLayout, "translationX", 0, -diff, 0);
                    slideCrossAnim.setDuration(GUIDE_ANIM_DURATION);
                    slideCrossAnim.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            guideAnimating = false;
                            SPHelperTemp.getInstance().setBoolean(GUIDE_HIGHLIGHT_KEY, true);
                        }
                    });
                    slideCrossAnim.start();
                    // Set right after start, so the touch overrides block input for the whole
                    // slide. onAnimationEnd clears it.
                    guideAnimating = true;
                }
            }
        });
    }
    /**
     * Maps the tapped view's id to a menu id and an analytics label, reports the label when it is
     * not empty, then calls highlightClickListener. The color selector button is the only view
     * handled locally: it opens the swatches and returns without calling the listener.
     */
    private OnClickListener menuClickListener = new OnClickListener()
    {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v)
        {
            int id;
            // Default label, reported for the four color swatches and for the line button unless
            // it is in rubber mode.
            String itemName = "\u5212\u7ebf";

            if (v.getId() == R.id.tex_read_highlight_pan)
            {
                id = OnHighlightClickListener.MENU_ID_PAN;
                itemName = "\u60f3\u6cd5";
            }
            else if (v.getId() == R.id.highlight_color_selector)
            {
                updateColorSelection();
                animateColorPicker();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            else if (v.getId() == R.id.tex_read_highlight_orange)
            {
                // Each swatch stores its color in paintColor, so a later tap on the line button
                // sends the matching color id.
                paintColor = -36352;
                updateColorSelection();

                id = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
            }
            else if (v.getId() == R.id.tex_read_highlight_green)
            {
                paintColor = -11093194;
                updateColorSelection();

                id = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
            }
            else if (v.getId() == R.id.tex_read_highlight_blue)
            {
                paintColor = -12408335;
                updateColorSelection();

                id = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
            }
            else if (v.getId() == R.id.tex_read_highlight_purple)
            {
                paintColor = -6004769;
                updateColorSelection();

                id = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
            }
            else if (v.getId() == R.id.tex_read_highlight_line_clear)
            {
                // Precedence is rubber mode first, then lineOnly, then the id of the current
                // paintColor. Example: with rubber off, lineOnly false and the green value stored,
                // a tap sends MENU_ID_COLOR_GREEN.
                if (rubberEnabled)
                {
                    id = OnHighlightClickListener.MENU_ID_RUBBER;
                    itemName = "\u64e6\u9664";
                }
                else if(lineOnly) {
                    id = OnHighlightClickListener.MENU_ID_COLOR_LINE;
                }
                else
                {
                    // underline with the current paint color
                    switch (paintColor)
                    {
                        case -12408335: {
                            id = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                        }
                        break;
                        case -11093194: {
                            id = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                        }
                        break;
                        case -6004769: {
                            id = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                        }
                        break;
                        default: {
                            id = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                        }
                        break;
                    }
                }
            }
            else if (v.getId() == R.id.tex_read_highlight_note)
            {
                id = OnHighlightClickListener.MENU_ID_NOTE;
                // The label comes from the button text because build() may have replaced that text
                // in the new layout.
                itemName = noteView.getText().toString();
            }
            else if (v.getId() == R.id.tex_read_highlight_copy)
            {
                id = OnHighlightClickListener.MENU_ID_COPY;
                itemName = "\u590d\u5236";
            }
            else if (v.getId() == R.id.tex_read_highlight_err)
            {
                id = OnHighlightClickListener.MENU_ID_ERROR;
                itemName = "\u7ea0\u9519";
            }
            else if (v.getId() == R.id.tex_read_highlight_share)
            {
                id = OnHighlightClickListener.MENU_ID_SHARE;
                itemName = "\u5206\u4eab";
            }
            else if (v.getId() == R.id.tex_read_highlight_dict_layout)
            {
                id = OnHighlightClickListener.MENU_ID_DICT;
                itemName = "\u8bcd\u5178";
            }
            else if (v.getId() == R.id.tex_read_highlight_liten)
            {
                id = OnHighlightClickListener.MENU_ID_LISTEN_FROM_PARAGRAPH;
                itemName = "\u4ece\u672c\u6bb5\u542c";
            }
            else
            {
                // Unknown views fall back to MENU_ID_PAN with an empty label, so nothing is
                // reported but the listener is still called.
                id = OnHighlightClickListener.MENU_ID_PAN;
                itemName = "";
            }

            if (!itemName.isEmpty())
            {
                reportMenuClick(itemName);
            }

            highlightClickListener.onClick(id);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Returns dictSearchView's position in window coordinates as {x, y}. It requires build() to
     * have run.
     */
    public int[] getNoteLocationOnScreen()
    {
        int[] noteButtonLoction = new int[2];
        dictSearchView.getLocationInWindow(noteButtonLoction);
        return noteButtonLoction;
    }

    /**
     * Safe to call before build(), unlike hideShare, which needs shareView to exist.
     */
    public void hideError()
    {
        if (errorView != null)
        {
            errorView.setVisibility(View.GONE);
        }
    }

    public void hideShare()
    {
        shareView.setVisibility(View.GONE);
    }

    /**
     * While the guide slide runs, every touch is routed to this window instead of its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (guideAnimating) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * During the slide, touches inside the popup are consumed. Touches outside it go to the base
     * window's handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (guideAnimating && contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Unregisters the scroll listener from this view's tree observer and clears the field, so a
     * later call does nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (scrollShadowListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollShadowListener);
            scrollShadowListener = null;
        }
        super.onDetachedFromWindow();
    }

    public void setBookBrowserFragment(BookBrowserFragment readPage)
    {
        bookBrowserFragment = readPage;
    }

    /**
     * Passing false also stores true under the "guideDict" preference.
     */
    public void setDictGuide(boolean dictGuide)
    {
        if (!dictGuide)
        {
            SPHelperTemp.getInstance().setBoolean("guideDict", true);
        }
        this.dictGuide = dictGuide;
    }

    public void setDictListener(View.OnClickListener listener) {
        this.dictClickListener = listener;
    }

    /**
     * Uses the plugin_dict2 dictionary when it reports itself installed, otherwise passes null so
     * the fallback lookup is used.
     */
    public void setDictText(String text)
    {
        Dict2Plugin iDict = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
        setDictText(text, iDict != null && iDict.isInstall(0.0, false) ? iDict.getDict() : null);
    }

    /**
     * A null dict selects DictWrapper, marks the result as the isCiBa kind and uses the default
     * support text. A non-null dict supplies its own support text, and the link label changes.
     * Results come back through a new DictTranslateWordListener, which sets dictLoaded and
     * unblocks setParams.
     */
    public void setDictText(String text, PluginRely.IDict dict)
    {
        String supportBy = dict == null ? PluginRely.getAppContext().getString(R.string.high_line_dict_by)
                : dict.translateSupportBy();
        dictBaiduView.setText(dict == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateWordListener listener = new DictTranslateWordListener(text);
        listener.setIsCiBa(dict == null);
        listener.setSupportBy(supportBy);
        if (dict == null) {
            DictWrapper.translateWord(text, listener);
        } else {
            dict.translateWord(text, listener);
        }
    }

    public void setListener(OnHighlightClickListener listener)
    {
        highlightClickListener = listener;
    }
    public void setOnParagraphExpressionClickListener(ParagraphExpressionListeners.OnParagraphExpressionClickListener listener) {
        this.paragraphExpressionListener = listener;
    }

    /**
     * Binds the expression and redraws the counts at once. It needs emojiContainer, so call it
     * after build().
     */
    public void bindParagraphExpressions(ParagraphExpression params) {
        paragraphExpression = params;
        refreshEmojiNums();
    }

    /**
     * Only stored here. It takes effect at the next updateColorSelection or line-button tap.
     */
    public void setPaintColor(int color) {
        paintColor = color;
    }


    /**
     * Records an initial guess for position and size, then waits for the dictionary area. A layout
     * listener on dictContainer stays registered until dictLoaded is true, then removes itself and
     * posts the final sizing, placement and reveal to the main handler. The width argument is only
     * the initial highlightLeft, and layoutWidth seeds both width fields.
     */
    public void setParams(int width, int height, int layoutWidth, int layoutHeight,
                          final TwoPointF selectionRange, final int contentWidth, final int contentHeight, int position, final int marginPop, final int marginScreen)
    {
        highlightLeft = width;
        this.contentWidth = layoutWidth;
        this.layoutWidth = layoutWidth;
        // Reset to the base height on every call, so the dictionary height added in the callback
        // is counted once per call.
        windowHeight = isNewLongPressUi() ? Util.dipToPixel(APP.getAppContext(), POPUP_HEIGHT_DICT_DP):Util.dipToPixel(APP.getAppContext(), POPUP_HEIGHT_DEFAULT_DP);

        // A popup placed at the selection top would have its middle here. If that lies outside the
        // content, the popup is centered instead. Example: contentHeight 2000 and windowHeight 136
        // give (1864 >> 1) = 932.
        float toRectMidY = selectionRange.mPoint1.y + popupHeight / 2;
        if (toRectMidY < 0 || toRectMidY > contentHeight)
        {
            windowTopY = (contentHeight - windowHeight) >> 1;
        }
        else
        {
            windowTopY = (int) toRectMidY;
        }

        popupPosition = position;

        final ViewTreeObserver viewTreeObserver = dictContainer.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Fires on every layout pass of the tree. Before dictLoaded it returns without doing
            // anything. The error and empty callbacks call requestLayout so at least one more pass
            // happens after the flag flips.
            @Override
            public void onGlobalLayout()
            {
                // wait until the dictionary result has been laid out
                if (!dictLoaded)
                {
                    return;
                }

                // Removed before any work, so the sizing below runs once per setParams call.
                viewTreeObserver.removeGlobalOnLayoutListener(this);

                // Posting with no delay lets the current layout pass finish, so the container,
                // search and support views report their final heights.
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Results taller than 140dp get a scroll view fixed at that height.
                        // Example at density 3: the cap is 420 px, so a 600 px container gives a
                        // 420 px scroll view, and windowHeight grows by 420 plus the search and
                        // support heights.
                        int dictHeight = Util.dipToPixel(getContext(), 140);
                        if (dictContainer.getHeight() > dictHeight)
                        {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WindowReadHighlight.this.contentWidth, dictHeight);
                            lp.height = dictHeight;
                            dictScrollView.setLayoutParams(lp);
                            dictScrollView.invalidate();
                            windowHeight += dictHeight + dictSearchView.getHeight() + dictByView.getHeight();
                        }
                        else
                        {
                            // When no result is shown, the scroll view is not visible and the
                            // height stays at the base value.
                            windowHeight += dictScrollView.getVisibility() == View.VISIBLE ? (dictContainer.getHeight() + dictSearchView.getHeight() + dictByView.getHeight()) : 0;
                        }

                        // The stored width is capped to the passed content width minus
                        // marginScreen, and the popup uses the measured root width if that fits.
                        // Example: stored 1000, passed 900, marginScreen 40 give 860; a root width
                        // of 700 then makes layoutWidth 700.
                        int rootWidth = rootView.getMeasuredWidth();
                        WindowReadHighlight.this.contentWidth = WindowReadHighlight.this.contentWidth > contentWidth
                                ? contentWidth - marginScreen : WindowReadHighlight.this.contentWidth;
                        WindowReadHighlight.this.layoutWidth = WindowReadHighlight.this.contentWidth;
                        if (rootWidth <= WindowReadHighlight.this.contentWidth)
                        {
                            WindowReadHighlight.this.layoutWidth = rootWidth;
                        }

                        // place the popup above the selection, else below it, else in the middle
                        final float topY = selectionRange.mPoint1.y - windowHeight;
                        // Example: mPoint1.y 800, windowHeight 300, marginScreen 40 and marginPop
                        // 20 give topY 500 > 60, so top is 480 (TOP). With mPoint1.y 200, topY is
                        // -100. Then with contentHeight 2000 and mPoint2.y 260, belowY is 560 <
                        // 1940, so top is 560 - 300 + 20 = 280 (BOTTOM).
                        if (topY > marginScreen + marginPop)
                        {
                            windowTopY = (int) (topY - marginPop);
                            popupPosition = SHOW_WINDOW_POS_TOP;
                        }
                        else
                        {
                            final float bottomY =  contentHeight - marginScreen - marginPop;
                            final float belowY = selectionRange.mPoint2.y + windowHeight;
                            if (bottomY > belowY)
                            {
                                windowTopY = (int) (belowY - windowHeight + marginPop);
                                popupPosition = SHOW_WINDOW_POS_BOTTOM;
                            }
                            else
                            {
                                windowTopY = (contentHeight - windowHeight) / 2;
                                popupPosition = SHOW_WINDOW_POS_MIDDLE;
                            }
                        }

                        // A top of zero or less moves to 10dp, or to the larger of 10dp and the
                        // screen's default top padding when DiffShapeScreenUtil asks for top
                        // padding.
                        if (windowTopY <= 0)
                        {
                            int topPadding = Util.dipToPixel2(getContext(), 10);
                            windowTopY = DiffShapeScreenUtil.isNeedTopPadding() ? Math.max(topPadding, DiffShapeScreenUtil.mDefaultPadding) : topPadding;
                        }

                        // Centers the popup on the selection horizontally. Example: x values 100
                        // and 500 give centerX 300, and with layoutWidth 700 the left is -50,
                        // which is then raised to minLeftMargin.
                        float centerX = selectionRange.mPoint1.x + (selectionRange.mPoint2.x - selectionRange.mPoint1.x) / 2.0F;
                        highlightLeft = (int) (centerX - (WindowReadHighlight.this.layoutWidth / 2));

                        // The minimum left is 20dp plus the first entry of the screen padding
                        // array. The maximum is half the spare width minus twice that minimum, but
                        // never below the minimum. Example: 1080 wide, layoutWidth 700 and minimum
                        // 60 give max(60, 190 - 120) = 70.
                        int minLeftMargin = Util.dipToPixel(getContext(), 20) + DiffShapeScreenUtil.getPaddingArray()[0];
                        int maxLeft = Math.max(minLeftMargin, (contentWidth - WindowReadHighlight.this.layoutWidth) / 2 - minLeftMargin * 2);
                        if (highlightLeft < minLeftMargin)
                        {
                            highlightLeft = minLeftMargin;
                        }
                        else if (highlightLeft > maxLeft)
                        {
                            highlightLeft = maxLeft;
                        }

                        // highlightLeft only goes to dictMidLayout. The root itself is centered
                        // horizontally by its layout rule below.
                        dictMidLayout.setHighlightLeft(highlightLeft);

                        // Reloaded because popupPosition may have changed above.
                        loadPopupAnimation();

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowReadHighlight.this.layoutWidth, windowHeight);
                        lp.topMargin = windowTopY;
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        if (guideListener != null)
                        {
                            // isShowBottom is true when the popup's top lies below half of the
                            // content height.
                            guideListener.onGlobalLayoutCompleted(windowTopY <= contentHeight / 2 ? false : true, rootView);
                        }
                        // The final params are applied, and only then is the view made visible and
                        // animated, so the animation plays at the final position.
                        if (rootView != null)
                        {
                            rootView.setLayoutParams(lp);
                            rootView.setVisibility(View.VISIBLE);
                            rootView.startAnimation(popAnimation);
                        }
                    }
                }, 0);
            }
        });
    }

    public void setSelfOnGlobalLayoutListener(ShowGuideListener listener)
    {
        guideListener = listener;
    }

    /**
     * Must be called before build(), which reads the flag to pick the line button's label and
     * icon.
     */
    public void setShowRubber(boolean showRubber)
    {
        rubberEnabled = showRubber;
    }

    /**
     * Receives one lookup's result and fills dictContainer with item views. Every callback path
     * sets dictLoaded to true, which lets setParams' layout listener finish. Being an inner class,
     * it writes straight to the outer popup's views.
     */
    public class DictTranslateWordListener implements TranslateWordListener {

        private String word;
        private String supportBy;
        private boolean isCiBa;

        public DictTranslateWordListener(String word) {
            this.word = word;
        }

        /**
         * Shows the looked-up word, the result area and the support text. baikeView is hidden when
         * dictBaiduView's label already contains a fixed marker text, and shown otherwise.
         */
        private void showDictResult() {
            if (dictTitleView != null) {
                dictTitleView.setText(word);
            }
            if (dictScrollView != null) {
                dictScrollView.setVisibility(View.VISIBLE);
                dictByView.setVisibility(View.VISIBLE);
                dictTextView.setText(supportBy);

                if (dictTitleView != null) {
                    dictTitleView.setVisibility(View.VISIBLE);
                    if(baikeView != null) {
                        if (dictBaiduView.getText().toString().contains("\u767e\u79d1")) {
                            baikeView.setVisibility(View.GONE);
                        } else {
                            baikeView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * Adds one item view per spelling, with the spelling in brackets and a body of meanings
         * plus optional labeled sections. Empty meanings are skipped, but the separator is keyed
         * to the index. So means ["a", "", "b"] give "a\nb", while ["", "b"] give "\nb".
         */
        private void addCCMeanItems(DictParaphrasisInfo.CCMeanInfo ccInfo) {
            if (ccInfo.mSpells == null) {
                return;
            }
            for (int i = 0; i < ccInfo.mSpells.length; i++) {
                DictParaphrasisInfo.CCSpell ccSpell = ccInfo.mSpells[i];
                View view = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                TextView spellTView = ((TextView) view.findViewById(R.id.dict_pron));
                if (ccInfo != null && !TextUtils.isEmpty(ccSpell.mSpell)) {
                    String lang = "[";
                    spellTView.setText(lang + ccSpell.mSpell + "] ");
                } else {
                    spellTView.setVisibility(View.GONE);
                }
                String content = "";
                if (ccSpell.mMeans != null && ccSpell.mMeans.length > 0) {
                    for (int j = 0; j < ccSpell.mMeans.length; j++) {
                        String str = ccSpell.mMeans[j];
                        if (!TextUtils.isEmpty(str)) {
                            if (j != 0) {
                                content += "\n";
                            }
                            content += str;
                            // Example sentences are added only for the non-isCiBa source. mWords
                            // is read at the same index as mMeans, so it must be at least as long.
                            if (!isCiBa) {
                                String sentence = ccSpell.mWords[j];
                                if (!TextUtils.isEmpty(sentence)) {
                                    content += "\n";
                                    content += "\u4f8b\u53e5\uff1a";
                                    content += sentence;
                                }
                            }
                        }
                    }
                }
                // Each optional section goes on its own line after a fixed label, in the order
                // phrase, antonym, synonym, usage and sentences.
                if (!TextUtils.isEmpty(ccSpell.mPhrase)) {
                    content += "\n";
                    content += "\u51fa\u81ea\uff1a";
                    content += ccSpell.mPhrase;
                }
                if (!TextUtils.isEmpty(ccSpell.mAntonym)) {
                    content += "\n";
                    content += "\u53cd\u4e49\u8bcd\uff1a";
                    content += ccSpell.mAntonym;
                }
                if (!TextUtils.isEmpty(ccSpell.mSynonym)) {
                    content += "\n";
                    content += "\u540c\u4e49\u8bcd\uff1a";
                    content += ccSpell.mSynonym;
                }
                if (!TextUtils.isEmpty(ccSpell.mUsage)) {
                    content += "\n";
                    content += "\u7528\u6cd5\uff1a";
                    content += ccSpell.mUsage;
                }
                if (!TextUtils.isEmpty(ccSpell.mSentences)) {
                    content += "\n";
                    content += "\u4f8b\u53e5\uff1a";
                    content += ccSpell.mSentences;
                }
                TextView contentTView = ((TextView) view.findViewById(R.id.dict_content));
                // When nothing was collected, the body view is hidden and only the spelling line
                // remains.
                if (TextUtils.isEmpty(content)) {
                    contentTView.setVisibility(View.GONE);
                } else {
                    contentTView.setText(content);
                }
                dictContainer.addView(view);
            }
        }

        /**
         * Marks the lookup finished and requests a layout, so setParams' listener runs and sizes
         * the popup without a result area. It then records the failure event.
         */
        @Override
        public void TranslateError() {
            dictLoaded = true;
            dictEntryLayout.requestLayout();
            BEvent.event("auto_exp", 0);
        }

        /**
         * A null info is handled like an error but without the event. Otherwise the Chinese
         * entries come from mCCInfos when that is present, else from the single mCCInfo. The
         * English entries follow, then the result is shown. Adding views triggers a layout pass
         * that the setParams listener waits for.
         */
        @Override
        public void TranslateOk(DictParaphrasisInfo info) {
            if (info == null) {
                dictLoaded = true;
                dictEntryLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);
            if (info.mCCInfos != null) {
                for (int i = 0; i < info.mCCInfos.length; i++) {
                    DictParaphrasisInfo.CCMeanInfo ccMeanInfo = info.mCCInfos[i];
                    if (ccMeanInfo != null) {
                        addCCMeanItems(ccMeanInfo);
                    }
                }
            } else if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                addCCMeanItems(info.mCCInfo);
            }

            if (info.mYbsInfos != null) {
                // divider between the Chinese and the English meanings
                if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                    // A tiled 1 px divider with 5dp vertical and 12dp side margins, inserted only
                    // when the single mCCInfo has spellings, even when the entries above came from
                    // mCCInfos.
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
                    BitmapDrawable bd = new BitmapDrawable(bmp);
                    bd.setTileModeX(Shader.TileMode.REPEAT);
                    bd.setDither(true);
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lineLp.topMargin = Util.dipToPixel(getContext(), 5);
                    lineLp.bottomMargin = Util.dipToPixel(getContext(), 5);
                    lineLp.leftMargin = Util.dipToPixel(getContext(), 12);
                    lineLp.rightMargin = Util.dipToPixel(getContext(), 12);
                    View line = new View(getContext());
                    line.setBackgroundDrawable(bd);
                    line.setLayoutParams(lineLp);
                    dictContainer.addView(line, lineLp);
                }
                // When the word contains Chinese characters, each English entry shows the English
                // language icon.
                boolean isChinese = STR.chineseLength(word) > 0 ? true : false;
                for (DictParaphrasisInfo.DictYbsInfo mYbsInfo : info.mYbsInfos) {
                    View view = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                    TextView spellTView = ((TextView) view.findViewById(R.id.dict_pron));
                    // The header line joins the available UK, US and generic pronunciations in
                    // brackets. If any inflection exists, they follow on a new line, each as a
                    // label and value with no separator between items. mBxInfo belongs to the
                    // whole result, so every English entry repeats the same inflections.
                    String lan = "";
                    if (!TextUtils.isEmpty(mYbsInfo.mDjFy)) {
                        lan += "UK\uff1a[" + mYbsInfo.mDjFy + "] ";
                    }
                    if (!TextUtils.isEmpty(mYbsInfo.mKkFy)) {
                        lan += "US\uff1a[" + mYbsInfo.mKkFy + "]";
                    }
                    if (!TextUtils.isEmpty(mYbsInfo.mCoFy)) {
                        lan += "[" + mYbsInfo.mCoFy + "]";
                    }
                    if (info.mBxInfo != null) {
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast)
                                || !TextUtils.isEmpty(info.mBxInfo.mIng)
                                || !TextUtils.isEmpty(info.mBxInfo.mDone)
                                || !TextUtils.isEmpty(info.mBxInfo.mThird)
                                || !TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            lan += "\n";
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast)) {
                            lan += "\u8fc7\u53bb\u5f0f\uff1a" + info.mBxInfo.mPast;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mIng)) {
                            lan += "\u8fdb\u884c\u65f6\uff1a" + info.mBxInfo.mIng;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mDone)) {
                            lan += "\u8fc7\u53bb\u5206\u8bcd\uff1a" + info.mBxInfo.mDone;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mThird)) {
                            lan += "\u7b2c\u4e09\u4eba\u79f0\uff1a" + info.mBxInfo.mThird;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            lan += "\u590d\u6570\uff1a" + info.mBxInfo.mPl;
                        }
                    }
                    spellTView.setText(lan);
                    if (TextUtils.isEmpty(lan)) {
                        spellTView.setVisibility(View.GONE);
                    }
                    String content = "";
                    if (mYbsInfo.mCxsInfo != null) {
                        for (int i = 0; i < mYbsInfo.mCxsInfo.length; i++) {
                            DictParaphrasisInfo.DictCxsInfo cxsInfo = mYbsInfo.mCxsInfo[i];
                            if (i != 0) {
                                content += "\n";
                            }
                            if (!TextUtils.isEmpty(cxsInfo.mCx)) {
                                content += cxsInfo.mCx + "\n";
                            }
                            // mJxs must not be null. Each entry becomes an optional part-of-speech
                            // line followed by its meanings joined with a separator, and entries
                            // are separated by newlines.
                            for (int j = 0; j < cxsInfo.mJxs.length; j++) {
                                content += cxsInfo.mJxs[j];
                                if (j < cxsInfo.mJxs.length - 1) {
                                    content += "\uff1b";
                                }
                            }
                        }
                        ((TextView) view.findViewById(R.id.dict_content)).setText(content);
                    }
                    if (isChinese) {
                        ImageView langImg = (ImageView) view.findViewById(R.id.dict_lang);
                        if (langImg != null) {
                            langImg.setImageResource(R.drawable.icon_dict_en);
                        }
                    }
                    // Entries with neither pronunciation nor meanings are left out.
                    if (!TextUtils.isEmpty(lan) || !TextUtils.isEmpty(content)) {
                        dictContainer.addView(view);
                    }
                }
            }
            showDictResult();
            dictLoaded = true;
        }

        /**
         * For a ready-made result view. A null view is treated like an empty result. Otherwise the
         * view is added and shown, and the lookup is marked finished.
         */
        @Override
        public void TranslateOk(View view) {
            if (view == null) {
                dictLoaded = true;
                dictEntryLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);
            dictContainer.addView(view);
            showDictResult();
            dictLoaded = true;
        }

        public void setIsCiBa(boolean ciba) {
            isCiBa = ciba;
        }

        public void setSupportBy(String supportBy) {
            this.supportBy = supportBy;
        }

    }

    /**
     * Sets the shared status and dictLoaded. An installed plugin_dict2 with its meta file gives
     * INSTALLED, or UPDATE when a newer version has a download task and is ready. Otherwise an
     * installed plugin_dict gives INSTALLED_OLD when the stored plugin_dict2 version is below the
     * newest one, else INSTALLED. Only UNINSTALL sets dictLoaded true at once, because no lookup
     * will come and setParams must not wait.
     */
    private void checkDictPlugin()
    {
        mInstallDictStatus = DICT_STATUS_UNINSTALL;
        Dict2Plugin dict2Base = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
        if (dict2Base != null && dict2Base.isInstall(0.0, false) && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta"))
        {
            mInstallDictStatus = DICT_STATUS_INSTALLED;
            double curVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.0f);
            double newVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
            // Only a newer version that also has a download task and reports ready switches to
            // UPDATE. A newer version alone keeps INSTALLED.
            if (curVersion < newVersion)
            {
                String url = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
                if (FileDownloadManager.getInstance().getTask(url) != null && dict2Base.isUpdateReady(newVersion))
                {
                    mInstallDictStatus = DICT_STATUS_UPDATE;
                }
            }
        }
        if (DICT_STATUS_UNINSTALL == mInstallDictStatus)
        {
            DictPluginBase dictBase = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
            if (dictBase != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictBase.isInstall(0.0, false))
            {
                // This branch compares the stored plugin_dict2 version with the newest
                // plugin_dict2 version, not the version of plugin_dict.
                double curVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.0f);
                double newVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                if (curVersion < newVersion)
                {
                    mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
                }
                else
                {
                    mInstallDictStatus = DICT_STATUS_INSTALLED;
                }
            }
        }
        if (DICT_STATUS_UNINSTALL == mInstallDictStatus)
        {
            dictLoaded = true;
        }
        else
        {
            dictLoaded = false;
        }
    }

    // Expands the color picker: swatches appear one after another while the menu items slide right
    private void animateColorPicker() {
        // Widens the root by four steps, each a swatch diameter plus its left margin, capped at
        // contentWidth. Example: 60 + 20 gives 80, so a 600 px root grows to 920 unless
        // contentWidth is smaller. The menu items slide in from four steps to the left over 400 ms
        // while the swatches appear in turn.
        colorSelectorView.setVisibility(GONE);
        colorLayout.setVisibility(View.VISIBLE);
        orangeColorView.setVisibility(View.VISIBLE);
        greenColorView.setVisibility(View.INVISIBLE);
        blueColorView.setVisibility(View.INVISIBLE);
        purpleColorView.setVisibility(View.INVISIBLE);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        float distance = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter) + APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
        
        final ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = Math.min((int)(layoutParams.width + distance * 4), contentWidth);
            rootView.setLayoutParams(layoutParams);
        }

        // Holds one flag per swatch so each reveal starts only once. An array is used because the
        // anonymous listener can only capture effectively final values.
        final boolean[] showFlags = {false, false, false, false};

        final ObjectAnimator orangeAnimator = ObjectAnimator.ofFloat(orangeColorView, "alpha", 0, 1);
        orangeAnimator.setInterpolator(interpolator);
        orangeAnimator.setDuration(100);

        final ObjectAnimator greenAnimator = ObjectAnimator.ofFloat(greenColorView, "translationX", -distance, 0);
        greenAnimator.setInterpolator(interpolator);
        greenAnimator.setDuration(100);

        final ObjectAnimator blueAnimator = ObjectAnimator.ofFloat(blueColorView, "translationX", -distance, 0);
        blueAnimator.setInterpolator(interpolator);
        blueAnimator.setDuration(100);

        final ObjectAnimator purpleAnimator = ObjectAnimator.ofFloat(purpleColorView, "translationX", -distance, 0);
        purpleAnimator.setInterpolator(interpolator);
        purpleAnimator.setDuration(100);

        ObjectAnimator panAnimator = ObjectAnimator.ofFloat(lineClearView, "translationX", -distance * 4, 0);
        ObjectAnimator copyAnimator = ObjectAnimator.ofFloat(copyView, "translationX", -distance * 4, 0);
        
        ObjectAnimator errorAnimator = ObjectAnimator.ofFloat(errorView, "translationX", -distance * 4, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(SET_ANIM_DURATION);
        animatorSet.setInterpolator(interpolator);

        AnimatorSet.Builder animatorSetBuilder = animatorSet
                .play(panAnimator)
                .with(copyAnimator);
                
        // Only visible dictionary views are added to the set, so hidden ones keep their position.
        if (dictEntryLayout.getVisibility() == VISIBLE) {
            animatorSetBuilder.with(ObjectAnimator.ofFloat(dictEntryLayout, "translationX", -distance * 4, 0));
        }
        if (baikeView.getVisibility() == VISIBLE) {
            animatorSetBuilder.with(ObjectAnimator.ofFloat(baikeView, "translationX", -distance * 4, 0));
        }
        animatorSetBuilder.with(errorAnimator);

        // starts each swatch animation once the slide has progressed far enough
        panAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();

                // Because of the else-if chain, at most one swatch starts per frame. Orange starts
                // on the first update, and green, blue and purple start after 25%, 50% and 75% of
                // the line button's slide.
                if (!showFlags[0]) {
                    showFlags[0] = true;
                    orangeAnimator.start();
                    orangeColorView.setVisibility(VISIBLE);
                } else if (!showFlags[1] && progress > 0.25f) {
                    showFlags[1] = true;
                    greenAnimator.start();
                    greenColorView.setVisibility(VISIBLE);
                } else if (!showFlags[2] && progress > 0.5f) {
                    showFlags[2] = true;
                    blueAnimator.start();
                    blueColorView.setVisibility(VISIBLE);
                } else if (!showFlags[3] && progress > 0.75f) {
                    showFlags[3] = true;
                    purpleAnimator.start();
                    purpleColorView.setVisibility(VISIBLE);
                }
            }
        });

        animatorSet.start();
    }


    /**
     * Called once per placement with the root view and whether the popup ended up in the lower
     * half of the content.
     */
    public interface ShowGuideListener
    {

        void onGlobalLayoutCompleted(boolean isShowBottom, View root);
    }

    /**
     * Sends the label of a tapped menu item together with the book and chapter from the fragment.
     * Nothing is sent until setBookBrowserFragment has been called.
     */
    private void reportMenuClick(String menuName) {
        if (bookBrowserFragment == null) {
            return;
        }

        SensorsDataHelper.trackClickReadContent(
                bookBrowserFragment.getTrackBookId(),
                bookBrowserFragment.getTrackBookName(),
                bookBrowserFragment.getTrackChapterName(),
                menuName
        );
    }
}
