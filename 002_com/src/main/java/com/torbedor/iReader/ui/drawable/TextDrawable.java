/*
 * Lays out a string into wrapped lines inside its bounds and draws them, optionally over an icon
 * drawable. Setters change the paint, padding, line limits and spacing and mark the stored layout
 * stale; setBounds recomputes the padded text rectangle and, when the layout is stale, goes
 * through ensureLayout to updateLayout, which refreshes font metrics and breaks the text into
 * LineIndex ranges kept in a TextLayoutState. draw paints the icon first, then each stored line,
 * then an ellipsis after the last line when the text was cut short. A layout can also be supplied
 * from outside with setLayout, setLines or copyLayout and kept with markLayoutValid. Text color,
 * text sizing and icon resources all need a host View as the drawable's callback.
 */
package com.torbedor.iReader.ui.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TextDrawable extends BaseTextDrawable {
    private static int sTempIndex;
    private static final int DEFAULT_MAX_LINES = 2;
    public static final String MEASURE_TEXT = "i";
    private static final int SINGLE_LINE = 1;

    private String text = "";
    private int ellipsisLines = 2;
    private int maxLines = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int alignX = 0;
    /**
     * Used as the added pixels between lines before scaling by lineSpacingMultiplier;
     * setLineSpacing and setLineBreakStrategy both write it.
     */
    private int lineBreakStrategy = 1;
    private float lineSpacingMultiplier = 1.0f;
    private boolean ellipsizeEnabled = true;
    /**
     * False whenever a setter or bounds change makes the stored layout stale; ensureLayout only
     * recomputes while it is false.
     */
    private boolean layoutValid = false;
    /**
     * Set by measureLines: on a wrap it is taken from the break index, and the final partial
     * line's count is added to it.
     */
    private int charCount = 0;
    private Rect textBounds;
    private int ascent;
    /**
     * Font top-to-bottom height; successive baselines step by this plus the line spacing.
     */
    private int lineHeight;
    private TextLayoutState layout;
    private ColorStateList textColor;
    private int currentColor;
    /**
     * Text height plus bottom padding from the last layout, zero for empty text.
     */
    private int totalHeight;
    private Paint.FontMetricsInt fontMetrics;
    private int measuredWidth;
    /**
     * Ellipsis width in the current paint; 0 means not yet measured, and updateFontMetrics resets
     * it so a font change is picked up.
     */
    private float ellipsisWidth;
    public static final String ELLIPSIS = "...";
    public static final String SPECIAL_MARK = "\u9605";
    /**
     * Per-character width buffer shared by every instance and overwritten on each layout; its 500
     * slots cap how many characters are laid out and drawn.
     */
    private static float[] charWidths = new float[500];
    /**
     * Width kept on the ellipsized line; written only when a line is ellipsized, and read by
     * getAlignedX to place the ellipsis.
     */
    private int trimmedWidth;
    private int baselineY;
    protected Paint textPaint;
    protected Drawable iconDrawable;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public TextDrawable(View v) {
        super(v);
        initPaint();
    }

    /**
     * Greedily breaks the text into lines no wider than the text bounds by summing per-character
     * widths, with no regard to word boundaries, and records each line's start index, length, x
     * and baseline. When the last allowed line overflows and ellipsizing is on, a few trailing
     * characters are dropped to make room for the ellipsis. Needs updateFontMetrics to have run
     * first.
     */
    private void measureLines() {
        // Extra pixels between lines, truncated: the defaults 1 and 1.0 give 1, while 4 with 1.5
        // gives 6.
        int lineSpacing = (int) (lineBreakStrategy * lineSpacingMultiplier);
        int min = Math.min(text.length(), charWidths.length);
        int width = textBounds.width();
        int lastLineWidth = textBounds.width();
        // First baseline sits one ascent below the text top, so the tallest glyphs reach the top
        // edge.
        baselineY = textBounds.top + ascent;
        textPaint.measureText(MEASURE_TEXT.toCharArray(), 0, 1);
        int lineBaseline = baselineY;
        textPaint.getTextWidths(text, 0, min, charWidths);
        List<LineIndex> lines = new ArrayList<>();
        charCount = 0;
        int lineStartX = getLineStartX();
        boolean ellipsized = false;
        int lineNumber = 1;
        int lineStart = 0;
        int lineCharCount = 0;
        int currentLineWidth = 0;
        for (int i = 0; i < min; i++) {
            if (lineNumber > maxLines) {
                break;
            }
            // Running width is truncated to whole pixels after each addition.
            currentLineWidth = (int) (currentLineWidth + charWidths[i]);
            if (currentLineWidth > width) {
                // Ellipsis path runs only on the last allowed line and only while another
                // character follows; when the overflowing character is the last one, the ordinary
                // wrap below runs instead.
                if (ellipsizeEnabled && lineNumber == maxLines && i < min - 1) {
                    // last allowed line overflows: drop trailing chars until the ellipsis fits
                    int keptWidth = (int) (currentLineWidth - charWidths[i]);
                    if (ellipsisWidth == 0.0f) {
                        ellipsisWidth = textPaint.measureText(ELLIPSIS);
                    }
                    // With right alignment text is drawn ending at x, so the line's end moves left
                    // by the ellipsis width and the ellipsis itself ends at the right edge.
                    if (textPaint.getTextAlign() == Paint.Align.RIGHT) {
                        lineStartX = (int) (textBounds.right - ellipsisWidth);
                    }
                    int lastIndex = i - 1;
                    int removedWidth = 0;
                    int removedCount = 0;
                    // Removes at most three characters, from i-1 backwards and never index 0.
                    // Example: width 100, ellipsis 12, 11-px chars overflow at i=9 with 9 counted;
                    // dropping char 8 frees 11, char 7 brings it to 22, so the line keeps 7 chars
                    // and trimmedWidth is 77.
                    for (int j = lastIndex; j > Math.max(0, i - 4); j--) {
                        keptWidth = (int) (keptWidth - charWidths[j]);
                        removedWidth = (int) (removedWidth + charWidths[j]);
                        removedCount++;
                        if (removedWidth >= ellipsisWidth) {
                            lines.add(new LineIndex(lineStart, lineCharCount - removedCount, lineStartX, lineBaseline));
                            trimmedWidth = keptWidth;
                            charCount = lastIndex - removedCount;
                            break;
                        }
                    }
                    // If three characters still don't free enough room, the line is kept with
                    // those three removed anyway.
                    if (removedWidth < ellipsisWidth) {
                        lines.add(new LineIndex(lineStart, lineCharCount - removedCount, lineStartX, lineBaseline));
                        trimmedWidth = keptWidth;
                        charCount = lastIndex - removedCount;
                    }
                    // Passing maxLines makes the next iteration stop the loop; lineCharCount is
                    // zeroed so no extra line is added after it.
                    lineNumber++;
                    currentLineWidth = (int) charWidths[i];
                    lastLineWidth = width;
                    ellipsized = true;
                    lineCharCount = 0;
                    continue;
                }
                // Ordinary wrap: the line ends before the overflowing character. Example: width
                // 100 with 30-px chars overflows at i=3, giving a line of chars 0 to 2 and
                // starting the next at 3 with width 30.
                lines.add(new LineIndex(lineStart, lineCharCount, lineStartX, lineBaseline));
                charCount = i - 1;
                lineNumber++;
                // the current char opens the next line if one is still allowed
                lineCharCount = i < min && lineNumber <= maxLines ? 1 : 0;
                if (lineCharCount != 0) {
                    // Baseline advances only when another line will really be drawn, so the height
                    // below does not count an empty line.
                    lineBaseline += lineHeight + lineSpacing;
                }
                currentLineWidth = (int) charWidths[i];
                lineStart = i;
                lastLineWidth = width;
            } else if (currentLineWidth == width) {
                lineCharCount++;
                if (ellipsizeEnabled && lineNumber == maxLines && i < min - 1) {
                    if (ellipsisWidth == 0.0f) {
                        ellipsisWidth = textPaint.measureText(ELLIPSIS);
                    }
                    if (textPaint.getTextAlign() == Paint.Align.RIGHT) {
                        lineStartX = (int) (textBounds.right - ellipsisWidth);
                    }
                    int removedWidth = 0;
                    int removedCount = 0;
                    // Here removal starts with the current character itself and takes at most
                    // three; a line is recorded only once the removed width covers the ellipsis.
                    for (int j = i; j > Math.max(0, i - 3); j--) {
                        currentLineWidth = (int) (currentLineWidth - charWidths[j]);
                        removedWidth = (int) (removedWidth + charWidths[j]);
                        removedCount++;
                        if (removedWidth >= ellipsisWidth) {
                            lines.add(new LineIndex(lineStart, lineCharCount - removedCount, lineStartX, lineBaseline));
                            trimmedWidth = currentLineWidth;
                            charCount = i - removedCount;
                            break;
                        }
                    }
                    lineNumber++;
                    ellipsized = true;
                } else {
                    // Full line including char i is recorded; the baseline steps down only if
                    // characters remain and another line is allowed.
                    lines.add(new LineIndex(lineStart, lineCharCount, lineStartX, lineBaseline));
                    lineNumber++;
                    lineStart = i + 1;
                    if (lineStart < min && lineNumber <= maxLines) {
                        lineBaseline += lineHeight + lineSpacing;
                    }
                }
                lastLineWidth = width;
                lineCharCount = 0;
                currentLineWidth = 0;
            } else {
                lineCharCount++;
            }
        }
        // Leftover characters form the last line; if none remain, the reported width falls back to
        // lastLineWidth, which is the full bounds width.
        if (lineCharCount > 0) {
            lines.add(new LineIndex(lineStart, lineCharCount, lineStartX, lineBaseline));
            charCount += lineCharCount;
        } else {
            currentLineWidth = lastLineWidth;
        }
        // Height runs from the text top to the last line's descent. Example: bounds top 0, font
        // top -20 and bottom 5 give lineHeight 25 and first baseline 20; with spacing 1 the second
        // baseline is 46 and height 51.
        int height = lineBaseline + fontMetrics.bottom - textBounds.top;
        measuredWidth = currentLineWidth;
        this.totalHeight = getPaddingBottom() + height;
        // originX comes from getAlignedX, which reads the trimmedWidth just set by an ellipsis
        // branch.
        setLayout(lines, currentLineWidth, height, getAlignedX(), ellipsized);
    }

    /**
     * Creates the text rectangle, an empty layout and, only if no paint exists yet, an
     * anti-aliased paint.
     */
    private void initPaint() {
        textBounds = new Rect();
        layout = new TextLayoutState();
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
        }
    }

    /**
     * X where draw places the ellipsis: the right edge for right-aligned text, otherwise just
     * after the kept width measured from the left edge.
     */
    private int getAlignedX() {
        switch (textPaint.getTextAlign()) {
            case RIGHT:
                return textBounds.right;
            case LEFT:
            default:
                return textBounds.left + trimmedWidth;
        }
    }

    /**
     * Refreshes metrics from the current paint; lineHeight, ascent and fontMetrics feed every
     * baseline and the height computed in measureLines.
     */
    private void updateFontMetrics() {
        fontMetrics = textPaint.getFontMetricsInt();
        lineHeight = fontMetrics.bottom - fontMetrics.top;
        // the ellipsis is measured again with the current paint on the next layout
        ellipsisWidth = 0.0f;
        ascent = Math.abs(fontMetrics.top);
    }

    /**
     * Starting x for each line, matched to the paint's alignment because Canvas.drawText treats x
     * as the left, center or right of the run accordingly.
     */
    private int getLineStartX() {
        switch (textPaint.getTextAlign()) {
            case RIGHT:
                return textBounds.right;
            case CENTER:
                return textBounds.centerX();
            default:
                return textBounds.left;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Icon is drawn first so the text appears over it.
        drawIcon(canvas);
        drawText(canvas);
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        if (iconDrawable != null) {
            iconDrawable.invalidateSelf();
        }
    }

    @Override // android.graphics.drawable.Drawable
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Any bounds change makes the line breaks stale; the setBounds overrides below run the
        // layout again afterwards.
        layoutValid = false;
    }

    /**
     * Padding enters textBounds only when bounds are next set, so a new value takes effect on the
     * following setBounds call; the same holds for the other padding setters.
     */
    public void setPaddingBottom(int paddingBottom) {
        if (this.paddingBottom == paddingBottom) {
            return;
        }
        this.paddingBottom = paddingBottom;
        layoutValid = false;
    }

    /**
     * Shadow changes only the paint, so a redraw is requested without touching the layout.
     */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
        invalidateSelf();
    }

    public void setTypeface(Typeface tf) {
        // Reference comparison: a different Typeface object for the same face still triggers a
        // relayout.
        if (textPaint.getTypeface() != tf) {
            this.textPaint.setTypeface(tf);
            layoutValid = false;
            invalidateSelf();
        }
    }

    /**
     * Null is stored as an empty string; the layout goes stale only when the content actually
     * changes.
     */
    public void setText(String mText) {
        if (mText == null) {
            mText = "";
        }
        if (text == null) {
            text = "";
        }
        if (!text.equals(mText)) {
            text = mText;
            layoutValid = false;
        }
    }

    public void setTextColor(@ColorInt int color) {
        // Wraps a single color in a state list so updateTextColor handles both color setters
        // alike.
        textColor = ColorStateList.valueOf(color);
        updateTextColor();
    }

    /**
     * Overwrites the stored size without touching the lines or the validity flag.
     */
    public void setLayoutSize(int width, int height) {
        layout.width = width;
        layout.height = height;
    }

    public void setTextColors(ColorStateList colors) {
        if (colors == null) {
            // Throwing null raises a NullPointerException, so a null color list is rejected.
            throw null;
        }
        textColor = colors;
        updateTextColor();
    }

    public void setTextAlign(Paint.Align align) {
        if (textPaint.getTextAlign() == align) {
            return;
        }
        textPaint.setTextAlign(align);
        layoutValid = false;
    }

    public void setPaddingTop(int paddingTop) {
        if (this.paddingTop == paddingTop) {
            return;
        }
        this.paddingTop = paddingTop;
        layoutValid = false;
    }

    public void setPaddingRight(int paddingRight) {
        if (this.paddingRight == paddingRight) {
            return;
        }
        this.paddingRight = paddingRight;
        layoutValid = false;
    }

    /**
     * spacingAdd is stored in lineBreakStrategy; measureLines multiplies the two and truncates to
     * get pixels between lines.
     */
    public void setLineSpacing(int spacingAdd, float spacingMult) {
        if (lineBreakStrategy == spacingAdd && lineSpacingMultiplier == spacingMult) {
            return;
        }
        lineBreakStrategy = spacingAdd;
        lineSpacingMultiplier = spacingMult;
        layoutValid = false;
    }

    public void setPadding(int padding) {
        if (paddingLeft == padding && paddingTop == padding && paddingRight == padding && paddingBottom == padding) {
            return;
        }
        paddingLeft = padding;
        paddingTop = padding;
        paddingRight = padding;
        paddingBottom = padding;
        layoutValid = false;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (paddingLeft == left && paddingTop == top && paddingRight == right && paddingBottom == bottom) {
            return;
        }
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        layoutValid = false;
    }

    /**
     * Lets a caller that supplied its own layout through setLayout, setLines or copyLayout stop
     * ensureLayout from replacing it, until a setter marks it stale again.
     */
    public void markLayoutValid() {
        layoutValid = true;
    }

    public void setMaxLines(int lines) {
        if (maxLines == lines) {
            return;
        }
        maxLines = lines;
        layoutValid = false;
    }

    /**
     * Lines are copied into this state's own list, but the LineIndex objects are shared with the
     * source.
     */
    public void copyLayout(TextLayoutState fromLayoutState) {
        layout.copyFrom(fromLayoutState);
    }

    public void invalidateLayout() {
        layoutValid = false;
    }

    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight == maxHeight) {
            return;
        }
        this.maxHeight = maxHeight;
        layoutValid = false;
    }

    public void setEllipsisLines(int ellipsisLines) {
        this.ellipsisLines = ellipsisLines;
    }

    /**
     * Replaces only the line list; width, height, origin and the ellipsized flag keep their
     * values.
     */
    public void setLines(List<LineIndex> lines) {
        layout.lines.clear();
        if (lines != null && lines.size() > 0) {
            layout.lines.addAll(lines);
        }
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getTypefaceStyle() {
        Typeface tf = textPaint.getTypeface();
        return tf != null ? tf.getStyle() : Typeface.NORMAL;
    }

    @Override
    public void setPaint(Paint paint) {
        // The given paint's settings are copied into this drawable's own paint, so later changes
        // to the argument are not seen here.
        if (textPaint == paint) {
            return;
        }
        this.textPaint.set(paint);
        layoutValid = false;
    }

    public void setEllipsizeEnabled(boolean ellipsizeEnabled) {
        if (this.ellipsizeEnabled == ellipsizeEnabled) {
            return;
        }
        this.ellipsizeEnabled = ellipsizeEnabled;
        layoutValid = false;
    }

    /**
     * Sets bounds and the padded text rectangle without calling ensureLayout, so any relayout
     * waits for a later ensureLayout or updateLayout.
     */
    public void setTextBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (iconDrawable != null) {
            iconDrawable.setBounds(left, top, right, bottom);
        }
        textBounds.set(left + paddingLeft, top + paddingTop, right - paddingRight, bottom - paddingBottom);
    }

    public void setIconDrawable(Drawable d) {
        // Null is ignored, so an icon cannot be removed this way.
        if (d == null) {
            return;
        }
        iconDrawable = d;
        invalidateSelf();
    }

    /**
     * Needs the host view for resources and does nothing without it; the new icon gets bounds only
     * on the next setBounds.
     */
    public void setIconResource(int resId) {
        View v = (View) getCallback();
        if (v == null) {
            return;
        }
        iconDrawable = v.getResources().getDrawable(resId);
        invalidateSelf();
    }

    /**
     * Replaces the whole layout state; a null or empty line list leaves it with no lines.
     */
    public void setLayout(List<LineIndex> lineIndices, int mWidth, int mHeight, int mOriginX, boolean mEllipsized) {
        layout.reset();
        if (lineIndices != null && lineIndices.size() > 0) {
            layout.lines.addAll(lineIndices);
        }
        layout.width = mWidth;
        layout.height = mHeight;
        layout.originX = mOriginX;
        layout.ellipsized = mEllipsized;
    }

    public void clearLines() {
        alignX = 0;
        layout.reset();
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Recomputes the layout now regardless of validity. Empty text leaves no lines and zero size;
     * otherwise font metrics are refreshed first because measureLines reads them.
     */
    public void updateLayout() {
        clearLines();
        if (TextUtils.isEmpty(text)) {
            measuredWidth = 0;
            totalHeight = 0;
            return;
        }
        updateFontMetrics();
        measureLines();
        layoutValid = true;
    }

    /**
     * Unwrapped single-line width of the whole text, truncated to an int.
     */
    public int measureText() {
        return TextUtils.isEmpty(text) ? 0 : (int) textPaint.measureText(text);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // The returned flag comes only from the base drawable; icon state changes do not affect
        // it.
        boolean changed = super.setState(stateSet);
        if (iconDrawable != null) {
            iconDrawable.setState(stateSet);
        }
        updateTextColor();
        return changed;
    }

    public boolean containsRect(int left, int top, int right, int bottom) {
        return getBounds().contains(left, top, right, bottom);
    }

    /**
     * Tests against the padded text rectangle, unlike containsRect which uses the full bounds.
     */
    public boolean containsTextRect(int left, int top, int right, int bottom) {
        return textBounds.contains(left, top, right, bottom);
    }

    public boolean containsTextPoint(int x, int y) {
        return textBounds.contains(x, y);
    }

    public boolean containsPoint(int x, int y) {
        return getBounds().contains(x, y);
    }

    public int getLayoutHeight() {
        return layout.height;
    }

    public String getText() {
        return text;
    }

    public Rect getTextBounds() {
        return textBounds;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public TextLayoutState getLayout() {
        return layout;
    }

    @Override
    public int getContentWidth() {
        // Layout width is the last line's width, or the full text width after a wrap, so this is
        // that width plus horizontal padding.
        return layout.width + paddingLeft + paddingRight;
    }

    @Override
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    @Override
    public void ensureLayout(Rect bounds) {
        // Skipped without a host view or text, or while the layout is still valid.
        if ((View) getCallback() == null || TextUtils.isEmpty(text) || layoutValid) {
            return;
        }
        updateLayout();
    }

    @Override
    public int getContentHeight() {
        return layout.height + paddingTop + paddingBottom;
    }

    @Override
    public void setTextSizeSp(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSizeDp(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Picks the color for the host view's current drawable state, falling back to 0 when no entry
     * matches. The paint is always updated, but a redraw is requested only when the color changed.
     * Does nothing without a host view.
     */
    public void updateTextColor() {
        View v = (View) getCallback();
        if (v == null) {
            return;
        }
        boolean shouldInvalidate = false;
        int currentTextColor = textColor.getColorForState(v.getDrawableState(), 0);
        if (currentTextColor != currentColor) {
            currentColor = currentTextColor;
            shouldInvalidate = true;
        }
        textPaint.setColor(currentColor);
        if (shouldInvalidate) {
            invalidateSelf();
        }
    }

    public void setPaddingLeft(int paddingLeft) {
        if (this.paddingLeft == paddingLeft) {
            return;
        }
        this.paddingLeft = paddingLeft;
        layoutValid = false;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setLineBreakStrategy(int lineBreakStrategy) {
        if (this.lineBreakStrategy == lineBreakStrategy) {
            return;
        }
        this.lineBreakStrategy = lineBreakStrategy;
        layoutValid = false;
    }

    public int getFontHeight() {
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        return fontMetricsInt.bottom - fontMetricsInt.top;
    }

    public int getLayoutWidth() {
        return layout.width;
    }

    public List<LineIndex> getLines() {
        return layout.lines;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getCharCount() {
        return charCount;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    /**
     * Draws each stored line from its own character range at its own x and baseline.
     */
    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        char[] chars = text.toCharArray();
        int lineSize = layout.lines.size();
        for (int lineIndex = 0; lineIndex < lineSize; lineIndex++) {
            LineIndex lineInfo = layout.lines.get(lineIndex);
            // A failure on one line is printed and skipped so the remaining lines still draw.
            try {
                canvas.drawText(chars, lineInfo.textIndex, lineInfo.textCount, lineInfo.startX, lineInfo.baseLineY, textPaint);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The ellipsis goes only after the final stored line, on its baseline at originX.
            if (layout.ellipsized && lineIndex == lineSize - 1) {
                canvas.drawText(ELLIPSIS, layout.originX, lineInfo.baseLineY, textPaint);
            }
        }
    }

    public int getBaselineY() {
        return baselineY;
    }

    private void drawIcon(Canvas canvas) {
        if (iconDrawable != null) {
            iconDrawable.draw(canvas);
        }
    }

    public int getEllipsisLines() {
        return ellipsisLines;
    }

    public int getAlignX() {
        return alignX;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter apply to the text paint only; the icon keeps its own.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        if (iconDrawable != null) {
            iconDrawable.setBounds(bounds);
        }
        // The text rectangle must be updated before ensureLayout, since measureLines wraps to its
        // width.
        textBounds.set(bounds.left + paddingLeft, bounds.top + paddingTop, bounds.right - paddingRight, bounds.bottom - paddingBottom);
        if (!layoutValid) {
            ensureLayout(bounds);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Same steps as the Rect version; ensureLayout receives the bounds just stored.
        super.setBounds(left, top, right, bottom);
        if (iconDrawable != null) {
            iconDrawable.setBounds(left, top, right, bottom);
        }
        textBounds.set(left + paddingLeft, top + paddingTop, right - paddingRight, bottom - paddingBottom);
        if (!layoutValid) {
            ensureLayout(getBounds());
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Converts the size with the host view's display metrics, falling back to system resources
        // when it has no context. Example: 14 sp with a scaled density of 2 gives 28 px. Without a
        // host view nothing changes.
        View v = (View) getCallback();
        if (v == null) {
            return;
        }
        Context ctx = v.getContext();
        Resources res = ctx == null ? Resources.getSystem() : ctx.getResources();
        float resultSize = TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
        // Only a real size change makes the layout stale; no redraw is requested here.
        if (resultSize != textPaint.getTextSize()) {
            textPaint.setTextSize(resultSize);
            layoutValid = false;
        }
    }

    /**
     * Result of one layout: line ranges, the last line's width, total height, the ellipsis x and
     * whether an ellipsis follows the last line.
     */
    public static class TextLayoutState {
        public List<LineIndex> lines = new ArrayList<>();
        public int width;
        public int height;
        public int originX;
        public boolean ellipsized = false;

        public void copyFrom(TextLayoutState mLayout) {
            // A null or empty source resets this state instead of copying.
            if (mLayout == null || mLayout.lines == null || mLayout.lines.size() == 0) {
                reset();
                return;
            }
            lines.clear();
            lines.addAll(mLayout.lines);
            width = mLayout.width;
            height = mLayout.height;
            originX = mLayout.originX;
            ellipsized = mLayout.ellipsized;
        }

        public void reset() {
            lines.clear();
            ellipsized = false;
            width = 0;
            originX = 0;
            height = 0;
        }
    }

    /**
     * One laid-out line: a range of the text's characters plus the x and baseline it is drawn at.
     */
    public static class LineIndex {
        int baseLineY;
        int textCount;
        int textIndex;
        int startX;

        @Override
        public String toString() {
            return "LineIndex{" +
                    "textIndex=" + textIndex +
                    ", textCount=" + textCount +
                    ", startX=" + startX +
                    ", baseLineY=" + baseLineY +
                    '}';
        }

        public LineIndex(int index, int charCount, int startX, int baseY) {
            textIndex = index;
            textCount = charCount;
            this.startX = startX;
            baseLineY = baseY;
        }
    }
}
