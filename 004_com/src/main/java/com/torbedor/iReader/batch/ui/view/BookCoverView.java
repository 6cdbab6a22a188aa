/*
 * Draws a book cover in layers: a background shadow drawable, a centered placeholder bitmap, the
 * cover bitmap, a radial gradient overlay, a rank badge, a tag or voice icon, a right edge strip
 * and a bottom line. updateBounds turns the view size and the visibility and shadow flags into the
 * rectangles that every draw method reads, so it runs after layout and after each flag change.
 * Placeholder and cover cross-fade through applyProgress, which sets the alpha of both paints and
 * is driven by CoverAnimation or called directly when no fade is wanted. onMeasure derives the
 * height from the width by fixed ratios unless the parent gives an exact height.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.dj.muxiang.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class BookCoverView extends CoverView {
    /**
     * In MODE_FULL and MODE_COMPACT drawTag shows the voice icon instead of the text tag, and
     * MODE_COMPACT also makes onMeasure compute the height from the width.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_COMPACT = 1;
    public static final int MODE_FULL = 2;

    /**
     * Fade length in milliseconds, passed to Animation.setDuration.
     */
    private static final int animationDuration = 500;

    /**
     * Ranges from 0, where only the placeholder shows, to 1, where only the cover shows;
     * drawDefaultCover keeps drawing the placeholder while it is below 1.
     */
    private float animProgress;

    /**
     * coverBounds is the view area minus the shadow insets and the spine width; coverRect is a
     * smaller centered area that holds the placeholder.
     */
    private RectF coverBounds;
    private RectF coverRect;

    private RectF rightEdgeRect;
    private RectF leftEdgeRect;
    private RectF coverBottomRect;
    private RectF bottomLineRect;

    private Paint coverPaint;
    private Paint defaultCoverPaint;
    private Paint gradientPaint;
    private Paint bottomShadowPaint;
    private Paint bottomLinePaint;
    private Paint tagTextPaint;

    protected Drawable shadowBackground;
    private Drawable rankDrawable;
    private Drawable voiceIcon;
    private Drawable tagBackground;

    private RadialGradient gradientShader;
    protected Bitmap defaultCoverBitmap;
    private Bitmap coverBitmap;
    private Bitmap leftShadowBitmap;
    private String tagText;
    private Rect tagBounds;
    private int tagTextY;
    private int tagTextX;

    private Rect rankBounds;
    private Rect viewBounds;
    private Rect bitmapSrcRect;

    private CoverAnimation coverAnimation;

    private int displayMode = MODE_NORMAL;
    private boolean leftShadowVisible;
    private boolean rightShadowVisible;
    private boolean bottomGradientVisible;
    private boolean bottomLineVisible;
    private boolean gradientVisible = true;

    private boolean voiceIconEnabled = true;
    private boolean cropCover = false;
    private boolean shadowLeftEnabled;
    private boolean shadowRightEnabled = true;
    private boolean shadowTopEnabled;
    private boolean shadowBottomEnabled;
    private boolean fixedRatio = false;
    /**
     * Set by the listener that CoverAnimation installs, and read in onDetachedFromWindow.
     */
    private boolean animating = false;

    /**
     * Gradient center and radius are recomputed by updateBounds; the shader built from them is
     * cached in gradientShader.
     */
    int gradientStartColor;
    int gradientEndColor;
    float gradientCenterX;
    float gradientCenterY;
    float gradientRadius;

    /**
     * Pixel sizes are converted once from the application context when the class loads and are
     * shared by all instances.
     */
    private static int spineWidth = Util.dipToPixel(PluginRely.getAppContext(), 1.3f);
    private static int bottomLineHeight = Util.dipToPixel(PluginRely.getAppContext(), 0.2f);
    private static int tagInset = Util.dipToPixel(PluginRely.getAppContext(), 1);
    private static int tagPadding = Util.dipToPixel(PluginRely.getAppContext(), 3);
    private static int tagMargin = Util.dipToPixel(PluginRely.getAppContext(), 4);
    private static int voiceIconSize = Util.dipToPixel(PluginRely.getAppContext(), 20);
    private int rankWidth;
    private int rankHeight;
    private int rankRightMargin;
    private Resources resources;

    /**
     * These insets apply only while a background drawable is set and the matching side's enable
     * flag is true.
     */
    private static int shadowRight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    private static int shadowLeft = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    private static int shadowTop = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_top);
    private static int shadowBottom = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);

    public BookCoverView(Context context) {
        this(context, null);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * Feeds the interpolated time straight into applyProgress, so one run takes the fade from 0 to
     * 1.
     */
    protected class CoverAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            applyProgress(interpolatedTime);
        }

        @Override
        public void cancel() {
            super.cancel();
            // Canceling jumps to progress 1, so an interrupted fade leaves the cover fully opaque
            // rather than half blended.
            applyProgress(1);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

            // The listener is attached in initialize, which runs before the first frame, so
            // animating is true for the whole run.
            setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
        }
    }

    /**
     * Called once from the constructor; it creates the paints and the reusable rectangles so the
     * draw methods fill existing objects instead of allocating new ones.
     */
    private void initResources() {
        resources = getResources();
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint.setTextSize(Util.dipToPixel(getContext(), 10));
        tagTextPaint.setColor(resources.getColor(R.color.item_book_tv_tag_operation_color));

        int strokeW = resources.getDimensionPixelSize(R.dimen.round_corner_radius_2);
        // The stroke width is 0 and strokeW goes in as the corner-radius argument, so the tag is a
        // rounded box filled with a semi-transparent color.
        tagBackground = createTagBackground(0, resources.getColor(R.color.transparent), strokeW, Color.parseColor("#CCE8554D"));
        // A missing resource leaves defaultCoverBitmap or leftShadowBitmap null, and the draw
        // methods skip them.
        BitmapDrawable defaultCoverDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.cover_default);
        if (defaultCoverDrawable != null) {
            defaultCoverBitmap = defaultCoverDrawable.getBitmap();
        }
        BitmapDrawable leftShadowDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.book_left_shadow);
        if (leftShadowDrawable != null) {
            leftShadowBitmap = leftShadowDrawable.getBitmap();
        }

        shadowBackground = getResources().getDrawable(R.drawable.base_shadow_bg);
        voiceIcon = getResources().getDrawable(R.drawable.cover_voice);

        bottomLinePaint.setColor(resources.getColor(R.color.color_book_bottom_line));
        bottomShadowPaint.setColor(resources.getColor(R.color.color_book_bottom_shadow));

        viewBounds = new Rect();
        coverBounds = new RectF();
        coverRect = new RectF();
        rightEdgeRect = new RectF();
        leftEdgeRect = new RectF();
        coverBottomRect = new RectF();
        bottomLineRect = new RectF();
        tagBounds = new Rect();
        rankBounds = new Rect();
        bitmapSrcRect = new Rect();

        gradientStartColor = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientEndColor = resources.getColor(R.color.item_book_cover_gradient_end_color);
        rankWidth = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_width);
        rankHeight = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_height);
        rankRightMargin = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_right_margin);
    }

    /**
     * Bounds are recomputed here because the right-shadow flag shrinks coverBounds and the flags
     * decide which edge rectangles are set. Before the first layout the size is 0, so the
     * rectangles stay empty until onLayout.
     */
    public void setDrawFlags(boolean isLeftShadowVisible, boolean isRightShadowVisible, boolean isBottomGradientVisible,
                             boolean isBottomLineVisible, boolean isGradientVisible) {
        leftShadowVisible = isLeftShadowVisible;
        rightShadowVisible = isRightShadowVisible;
        bottomGradientVisible = isBottomGradientVisible;
        bottomLineVisible = isBottomLineVisible;
        gradientVisible = isGradientVisible;
        updateBounds(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Any running fade is canceled first, which snaps it to progress 1. The new animation then
     * drives progress from 0 to 1 over 500 ms with an accelerate-decelerate curve.
     */
    public void startFadeAnimation() {
        cancelAnimation();
        coverAnimation = new CoverAnimation();
        coverAnimation.setDuration(animationDuration);
        coverAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(coverAnimation);
    }

    /**
     * Same as setDrawFlags with the gradient overlay forced on.
     */
    public void setShadowFlags(boolean isLeftShadowVisible, boolean isRightShadowVisible,
                               boolean isBottomGradientVisible, boolean isBottomLineVisible) {
        setDrawFlags(isLeftShadowVisible, isRightShadowVisible, isBottomGradientVisible, isBottomLineVisible, true);
    }

    public void setVoiceIconEnabled(boolean voiceIconEnabled) {
        this.voiceIconEnabled = voiceIconEnabled;
        invalidate();
    }

    public void setFixedRatio(boolean fixedRatio) {
        this.fixedRatio = fixedRatio;
        requestLayout();
    }

    /**
     * The four flags are read only by updateBounds, which uses all four, and onMeasure, which uses
     * only the right flag.
     */
    public void setShadowEnabled(boolean enabled) {
        this.shadowLeftEnabled = enabled;
        this.shadowRightEnabled = enabled;
        this.shadowTopEnabled = enabled;
        this.shadowBottomEnabled = enabled;
        requestLayout();
    }

    public void setShadowRightEnabledAndLayout(boolean enabled) {
        this.shadowRightEnabled = enabled;
        requestLayout();
    }

    /**
     * No invalidate is issued, so the new crop mode shows at the next draw.
     */
    public void setCropCover(boolean cropCover) {
        this.cropCover = cropCover;
    }

    /**
     * cancel() on CoverAnimation sets progress to 1 before the reference is dropped.
     */
    public void cancelAnimation() {
        if (coverAnimation != null) {
            coverAnimation.cancel();
            coverAnimation = null;
        }
    }

    private void drawNothing(Canvas canvas) {
    }

    public Drawable createTagBackground(int stroke, int strokeColor, float round, int fillColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(round);
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setStroke(stroke, strokeColor);
        return gradientDrawable;
    }

    /**
     * Ranks 1 to 3 pick their own icon and any other value falls back to the rank 1 icon; each
     * call loads a fresh drawable from the application resources.
     */
    public Drawable getRankDrawable(int rank) {
        switch (rank) {
            case 1:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
            case 2:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_2);
            case 3:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_3);
            default:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
        }
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * Both branches store the tag as given; a null or empty tag makes drawTag skip the text box.
     */
    public void setTagText(boolean isUnknown, String tag) {
        if (isUnknown && !TextUtils.isEmpty(tag)) {
            tagText = tag;
        } else {
            tagText = tag;
        }
        invalidate();
    }

    /**
     * Unlike setShadowRightEnabledAndLayout, no layout is requested; the value is used at the next
     * measure or bounds update.
     */
    public void setShadowRightEnabled(boolean shadowRightEnabled) {
        this.shadowRightEnabled = shadowRightEnabled;
    }

    /**
     * forceLayout marks this view for a new measure without sending a request to the parent; the
     * mode affects onMeasure and drawTag.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        forceLayout();
    }

    public void setRankIcon(boolean isShow, int rank) {
        if (isShow) {
            rankDrawable = getRankDrawable(rank);
        } else {
            rankDrawable = null;
        }
        invalidate();
    }

    /**
     * A null drawable clears the placeholder, so nothing is drawn under a missing cover.
     */
    @Override
    public void setDefaultCoverDrawable(BitmapDrawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = drawable.getBitmap();
        }
        defaultCoverBitmap = bitmap;
        invalidate();
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap, boolean isAnim) {
        coverBitmap = bitmap;
        if (isAnim)
            startFadeAnimation();
        else {
            applyProgress(1);
            invalidate();
        }
    }

    @Override
    public void setDefaultCoverBitmap(Bitmap bitmap) {
        defaultCoverBitmap = bitmap;
        invalidate();
    }

    @Override
    public void setCoverBitmapNoAnim(Bitmap bitmap) {
        setCoverBitmap(bitmap, false);
    }

    // Layout requests from this view are ignored.
    @Override
    public void requestLayout() {

    }

    /**
     * Resets to progress 0, so the placeholder is drawn at full alpha and the cleared cover, rank
     * badge and tag are gone on the next draw.
     */
    @Override
    public void clearCover() {
        coverBitmap = null;
        rankDrawable = null;
        tagText = null;
        clearAnimation();
        applyProgress(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animating && coverAnimation != null) {
            coverAnimation.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackgroundShadow(canvas);
        drawDefaultCover(canvas);
        drawCover(canvas);
        drawGradient(canvas);
        drawRankIcon(canvas);
        drawTag(canvas);
        drawNothing(canvas);
        drawRightShadow(canvas);
        drawBottomLine(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds(getWidth(), getHeight());
    }

    private void drawBackgroundShadow(Canvas canvas) {
        if (shadowBackground != null) {
            shadowBackground.setBounds(viewBounds);
            shadowBackground.draw(canvas);
        }
    }

    private void drawDefaultCover(Canvas canvas) {

        if (null == coverBitmap || (null != defaultCoverBitmap && animProgress != 1f && gradientVisible)) {
            if (coverBitmap == null) {
                // Alpha is restored because an earlier applyProgress(1) can leave this paint at 0
                // when no cover is set.
                defaultCoverPaint.setAlpha(255);
            }
            if (defaultCoverBitmap != null) {
                canvas.drawBitmap(defaultCoverBitmap, null, coverRect, defaultCoverPaint);
            }
        }
    }

    /**
     * Covers the leftmost tenth of coverBounds; it is called only from drawCover, so it appears
     * only over a real cover bitmap.
     */
    private void drawLeftShadow(Canvas canvas) {
        if (leftShadowVisible && leftShadowBitmap != null) {
            canvas.drawBitmap(leftShadowBitmap, null, leftEdgeRect, null);
        }
    }

    /**
     * Paints the spine-width strip at the right edge of coverBounds with the bottom-shadow color.
     */
    private void drawRightShadow(Canvas canvas) {
        if (rightShadowVisible) {
            canvas.drawRect(rightEdgeRect, bottomShadowPaint);
        }
    }

    /**
     * The voice icon is a voiceIconSize square inset by tagMargin from the bottom-left corner of
     * coverBounds; the text tag uses the same corner when the voice icon does not apply.
     */
    private void drawTag(Canvas canvas) {
        if ((displayMode == MODE_FULL || displayMode == MODE_COMPACT) && voiceIconEnabled) {
            voiceIcon.setBounds((int) (coverBounds.left + tagMargin), (int) (coverBounds.bottom - tagMargin - voiceIconSize),
                    (int) (coverBounds.left + tagMargin + voiceIconSize), (int) (coverBounds.bottom - tagMargin));
            voiceIcon.draw(canvas);
        } else if (!TextUtils.isEmpty(tagText)) {
            // Box height is the font's ascent-to-descent span plus tagInset above and below; width
            // is the text width plus tagPadding on each side.
            int textHeight = (int) (tagTextPaint.getFontMetrics().descent - tagTextPaint.getFontMetrics().ascent);
            textHeight += tagInset * 2;
            int textWidth = (int) tagTextPaint.measureText(tagText);
            textWidth += tagPadding * 2;

            tagBounds.set((int) (coverBounds.left + tagMargin), (int) (coverBounds.bottom - tagMargin - textHeight),
                    (int) (coverBounds.left + tagMargin + textWidth), (int) (coverBounds.bottom - tagMargin));
            // Subtracting the mean of the font's top and bottom metrics from the box center gives
            // a baseline that centers the glyphs vertically; x is the box center minus half the
            // text width.
            tagTextY = (int) (tagBounds.centerY() - (tagTextPaint.getFontMetrics().top + tagTextPaint.getFontMetrics().bottom) / 2);
            tagTextX = tagBounds.centerX() - (int) tagTextPaint.measureText(tagText) / 2;
            tagBackground.setBounds(tagBounds);
            tagBackground.draw(canvas);
            canvas.drawText(tagText, tagTextX, tagTextY, tagTextPaint);
        }
    }


    /**
     * In crop mode the bitmap's middle square is stretched into coverBounds; otherwise the whole
     * bitmap is scaled to coverBounds whatever its aspect ratio.
     */
    private void drawCover(Canvas canvas) {
        if (null != coverBitmap) {
            if (cropCover) {
                int height = coverBitmap.getHeight();
                int width = coverBitmap.getWidth();
                int orgRatio = width / getMeasuredWidth();
                // Square source region centered vertically in the bitmap
                bitmapSrcRect.set(0, (height / 2) - (width / 2), width, (height / 2) + (width / 2));
                canvas.drawBitmap(coverBitmap, bitmapSrcRect, coverBounds, coverPaint);
            } else {
                canvas.drawBitmap(coverBitmap, null, coverBounds, coverPaint);
            }
            drawLeftShadow(canvas);
        }
    }

    private void drawBottomLine(Canvas canvas) {
        if (bottomLineVisible) {
            canvas.drawRect(bottomLineRect, bottomLinePaint);
        }
    }

    /**
     * Both alphas always add up to about 255; at progress 0.25 the placeholder gets 191 and the
     * cover 63 after truncation.
     */
    private void applyProgress(float progress) {
        animProgress = progress;

        defaultCoverPaint.setAlpha((int) ((1 - progress) * 255));
        coverPaint.setAlpha((int) (progress * 255));
        invalidate();
    }

    /**
     * Order matters: insets first, then the spine cut, and only then the edge rectangles,
     * placeholder area and gradient, which are all derived from the reduced coverBounds.
     */
    private void updateBounds(int width, int height) {
        viewBounds.set(0, 0, width, height);
        if (shadowBackground != null) {
            coverBounds.set(viewBounds.left + (shadowLeftEnabled ? shadowLeft : 0),
                    viewBounds.top + (shadowTopEnabled ? shadowTop : 0),
                    viewBounds.right - (shadowRightEnabled ? shadowRight : 0),
                    viewBounds.bottom - (shadowBottomEnabled ? shadowBottom : 0));
        } else {
            coverBounds.set(viewBounds);
        }

        boolean isCoverBottomVisible = bottomGradientVisible;
        if (rightShadowVisible) {
            // The spine is cut from coverBounds, and the strip set below then sits inside the
            // reduced right edge.
            coverBounds.right -= spineWidth;
        }

        if (isCoverBottomVisible) {
            // The top edge scales the bottom coordinate rather than the height; with bottom at 190
            // the strip starts at y 160.
            coverBottomRect.set(coverBounds.left, coverBounds.bottom * 16 / 19f, coverBounds.right, coverBounds.bottom);
        }
        if (leftShadowVisible) {
            leftEdgeRect.set(coverBounds.left, coverBounds.top, coverBounds.left + (coverBounds.width() / 10), coverBounds.bottom);
        }
        if (rightShadowVisible) {
            rightEdgeRect.set(coverBounds.right - spineWidth, coverBounds.top, coverBounds.right, coverBounds.bottom);
        }
        if (bottomLineVisible) {
            bottomLineRect.set(coverBounds.left, coverBounds.bottom - bottomLineHeight, coverBounds.right, coverBounds.bottom);
        }

        // The placeholder takes 15/23 of the width and 20/31 of the height; a 230 by 310 area
        // gives a 150 by 200 rectangle centered in it.
        int coverWidth = (int) (coverBounds.width() * 15 / 23f);
        int coverHeight = (int) (coverBounds.height() * 20 / 31f);
        coverRect.set(coverBounds.centerX() - coverWidth / 2, coverBounds.centerY() - coverHeight / 2,
                coverBounds.centerX() + coverWidth / 2, coverBounds.centerY() + coverHeight / 2);

        // Both center coordinates scale the width, and the radius reaches from the center to the
        // far corner in cover-local size. At width 100 and height 130 the center is (30, 27.5) and
        // the radius is sqrt(70^2 + 102.5^2), about 124.1.
        gradientCenterX = coverBounds.width() * 0.3f;
        gradientCenterY = coverBounds.width() * 0.275f;
        gradientRadius = (float) Math.sqrt(((coverBounds.width() - gradientCenterX) * (coverBounds.width() - gradientCenterX))
                + ((coverBounds.height() - gradientCenterY) * (coverBounds.height() - gradientCenterY)));
        // Clearing the shader makes drawGradient rebuild it with the new center and radius.
        gradientShader = null;
    }

    private void drawGradient(Canvas canvas) {
        // A zero radius before the first layout skips the gradient, because RadialGradient needs a
        // positive radius.
        if (gradientVisible && gradientRadius > 0) {
            // The shader is rebuilt after each bounds update, so it follows the current center
            // and radius.
            if (gradientShader == null) {
                gradientShader = new RadialGradient(gradientCenterX, gradientCenterY, gradientRadius,
                        gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                gradientPaint.setShader(gradientShader);
            }
            canvas.drawRect(coverBounds, gradientPaint);
        }
    }

    /**
     * The badge hangs from the top edge of coverBounds, rankRightMargin in from the right edge.
     */
    private void drawRankIcon(Canvas canvas) {
        if (rankDrawable != null) {
            rankBounds.set((int) (coverBounds.right - rankRightMargin - rankWidth), (int) coverBounds.top,
                    (int) (coverBounds.right - rankRightMargin), (int) (coverBounds.top + rankHeight));
            rankDrawable.setBounds(rankBounds);
            rankDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY || displayMode == MODE_COMPACT) {
            if (fixedRatio) {
                heightSize = widthSize * 1240 / 970;
            } else {
                if (bottomGradientVisible) {
                    heightSize = widthSize * 4 / 5 * 1240 / ((shadowRightEnabled) ? 920 : 860);
                } else {
                    heightSize = widthSize * 1240 / ((shadowRightEnabled) ? 920 : 860);
                }
                if (displayMode == MODE_COMPACT) {
                    heightSize = widthSize;
                }
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void setBackground(Drawable drawable) {
        shadowBackground = drawable;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            coverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color),
                    PorterDuff.Mode.SRC_ATOP));
            defaultCoverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color),
                    PorterDuff.Mode.SRC_ATOP));
        } else {
            coverPaint.setColorFilter(null);
            defaultCoverPaint.setColorFilter(null);
        }
        invalidate();
    }
}
