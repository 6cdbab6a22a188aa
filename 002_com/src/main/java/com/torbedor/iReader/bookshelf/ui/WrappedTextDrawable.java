/*
 * Draws a string wrapped into lines, and when the text runs past the bounds it ends the last line
 * that fits with two dots. Lines start at marginLeft and marginTop + lineHeight, measured from the
 * canvas origin. Each line steps down by lineHeight plus lineSpacing until a baseline would pass
 * getBounds().bottom. setTextSize sets lineHeight, and setText caches availableWidth from the
 * current bounds and margins, so those must be set before setText for draw and getContentHeight to
 * use the right width.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.ColorRes;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DIP;
import com.torbedor.iReader.tools.Util;

public class WrappedTextDrawable extends BitmapDrawable {

    private TextPaint textPaint;
    private Paint badgePaint;
    private String text = "";

    /**
     * 可用的文字宽度：bounds宽度减去左右边距
     */
    private int availableWidth;

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    private int lineHeight;
    private int lineSpacing;

    public WrappedTextDrawable() {
        init();
    }

    private void updateAvailableWidth() {
        availableWidth = getBounds().width() - marginLeft - marginRight;
    }

    /**
     * 绘製文字。空间不够绘製时，最后一行以“..”结尾省略。
     * @param canvas 画布
     */
    private void drawWrappedText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        StringBuilder sb_text = new StringBuilder(text);
        int len = sb_text.length();
        float[] widths = new float[len];
        textPaint.getTextWidths(text, widths);
        int linePos = marginLeft;
        // Baseline of the first line; the fit tests compare baselines, not line bottoms, with
        // bounds.bottom.
        int lineSum = marginTop + lineHeight;
        int bottom = getBounds().bottom;
        // 当前行的起始位置
        int p = 0;
        // 当前测量到的字符位置
        int index = 0;
        float wd = 0;
        // 上一个空格之后的位置
        int preIdxSpace = -1;
        while (index < len && lineSum <= bottom) {
            char ch = sb_text.charAt(index);
            wd += widths[index];
            if (wd > availableWidth) {
                // Overflow on what would be the last line: the overflowing character and the one
                // before it become dots, and index is advanced so that the drawn range [p, index)
                // includes both.
                if (lineSum + lineHeight > bottom) {
                    // 最后一行放不下时以“..”结尾
                    if (len < index - 2) {
                        sb_text.append("..");
                    } else if (index >= 1) {
                        sb_text.setCharAt(index, '.');
                        sb_text.setCharAt(index - 1, '.');
                        index++;
                    }

                    canvas.drawText(sb_text, p, index, linePos, lineSum, textPaint);
                    p = index;
                } else if (ch != ' ' && preIdxSpace >= 0) {
                    // 在最近的空格处换行
                    if (preIdxSpace > p) {
                        // Draws up to and including the last space, and the next line begins right
                        // after it.
                        canvas.drawText(sb_text, p, preIdxSpace, linePos, lineSum, textPaint);
                        p = preIdxSpace;
                    } else {
                        ch = sb_text.charAt(p);
                    }
                } else {
                    canvas.drawText(sb_text, p, index, linePos, lineSum, textPaint);
                    p = index;
                }
                // Example: bottom 100, lineHeight 30, spacing 10, marginTop 0 give baselines 30
                // and 70, then 110 is cut to 100, so a third line still fits flush with the
                // bottom.
                lineSum += lineHeight + lineSpacing;
                if (lineSum > bottom) {
                    lineSum -= lineSpacing;
                }
                index = p - 1;
                wd = 0;
                preIdxSpace = -1;
            }

            if (ch == ' ') {
                preIdxSpace = index + 1;
            } else if (ch > 255) {
                preIdxSpace = -1;// 遇到非空格非英文， 则分割位置重置为-1
            }
            index++;
        }

        // Draws the tail that did not wrap when the last baseline still fits.
        if (p < index && lineSum <= bottom) {
            canvas.drawText(sb_text, p, index, linePos, lineSum, textPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawWrappedText(canvas);
    }

    /**
     * Counts lines by wrapping at the character level only, with the overflowing character
     * starting the next line; there are no breaks at spaces, so the count can differ from the
     * lines drawWrappedText draws.
     */
    public int getContentHeight() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        StringBuilder sb_text = new StringBuilder(text);
        int len = sb_text.length();
        float[] widths = new float[len];
        textPaint.getTextWidths(text, widths);
        int linePos = marginTop + lineHeight;
        int bottom = getBounds().bottom;
        int lineCount = 1;
        int index = 0;
        float wd = 0;
        while (index < len && linePos <= bottom) {
            wd += widths[index];
            if (wd > availableWidth) {
                linePos += lineHeight + lineSpacing;
                if (linePos > bottom) {
                    linePos -= lineSpacing;
                }
                lineCount++;
                wd = widths[index];
            }
            index++;
        }
        // e.g. 3 lines, lineHeight 30, spacing 10, marginTop and marginBottom 5 give 90 + 20 + 10
        // = 120.
        return lineHeight * lineCount + (lineCount - 1) * lineSpacing + marginTop + marginBottom;
    }

    public void setText(String text) {
        this.text = text;
        // The width is captured from the bounds and margins at this moment; a later setBounds or
        // setMargins does not update it until setText runs again.
        updateAvailableWidth();
    }

    public void setTextColorRes(@ColorRes int textColorRes) {
        textPaint.setColor(APP.getAppContext().getResources().getColor(textColorRes));
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    /**
     * 文字加粗
     * @param isBold 是否加粗
     */
    public void setFakeBold(boolean isBold) {
        textPaint.setFakeBoldText(isBold);
    }

    public void init() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_text));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 13.0F));

        badgePaint = new Paint();
        badgePaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_E8544D));
        // Extra spacing between lines is used only on screens with density 3 or higher.
        if (Util.getDensity() < 3.0F) {
            lineSpacing = 0;
        } else {
            lineSpacing = DIP.DIP6;
        }
    }

    public void setTextSize(int textSize) {
        // The size is converted as dp, not sp, unlike the 13sp default in init.
        textPaint.setTextSize(Util.dipToPixel2(textSize));
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // lineHeight is assigned only here, so it stays 0 until this method runs.
        lineHeight = fontMetrics.descent - fontMetrics.ascent;
    }
}
