/*
 * Shows text folded to three lines or unfolded in full, with an animated change of height. Two
 * text views hold the same text, and onMeasure sets this group's height between their two heights
 * by a fraction from 0 to 1. At fraction 0 only the folded view is drawn, with an indicator
 * drawable at its bottom-right corner and a fade to its left when the text is cut. Above 0 only
 * the full view is drawn, clipped to the group's height. toggle flips the state and starts an
 * animator whose frames request a new layout.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class ExpandTextView extends FrameLayout {

    private static final int MAX_LINES_UNLIMITED = Integer.MAX_VALUE;
    private static final int COLLAPSED_LINES = 3;
    /**
     * 用于处理渐变遮罩位置
     */
    private static final int FADE_END_OFFSET = 17;

    private TextView collapsedView;
    private TextView expandedView;

    private int collapsedMaxLines;

    private int expandedMaxLines;

    private boolean expanded;

    private ValueAnimator expandAnimator;

    private Drawable indicator;

    private Paint fadePaint;

    private int gradientStartColor;

    private int gradientEndColor;

    /**
     * False means the fade shader is rebuilt on the next folded draw. drawChild sets it true after
     * building, and the color and indicator setters set it back to false.
     */
    private boolean gradientDirty;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * While the animator runs, its current value is returned; after it stops, the result is 1 when
     * unfolded and 0 when folded.
     */
    private float getAnimatedFraction() {
        return isAnimating() ? (float) expandAnimator.getAnimatedValue() : expanded ? 1 : 0;
    }

    /**
     * 开启展开动画
     */
    private void startExpandAnimation() {
        // If the text fits in three lines, the two heights match and nothing animates. expanded
        // has still flipped, so the next layout simply shows the full view.
        if (collapsedView.getMeasuredHeight() >= expandedView.getMeasuredHeight()) {
            return;
        }
        // Starts from the current fraction while an animation runs, otherwise from the opposite
        // end of the new state, so expanding runs towards 1 and collapsing runs towards 0.
        float from = isAnimating() ? getAnimatedFraction() : expanded ? 0 : 1;
        float to = expanded ? 1 : 0;
        if (isAnimating()){
            expandAnimator.cancel();
        }
        // Reversing mid-way, e.g. folding at 0.4, runs from 0.4 to 0 and lasts 80 ms by the
        // duration below.
        expandAnimator = ValueAnimator.ofFloat(from, to);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame re-runs onMeasure, which reads the new fraction to set the height.
                requestLayout();
            }
        });
        // The duration scales with the range, so a full range takes 200 ms.
        expandAnimator.setDuration((long) (200 * Math.abs(to - from)));
        expandAnimator.start();
    }

    private boolean isAnimating() {
        return expandAnimator != null && expandAnimator.isRunning();
    }

    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fadePaint = new Paint();
        fadePaint.setAntiAlias(true);

        collapsedView = createTextView(context);
        expandedView = createTextView(context);

        collapsedMaxLines = COLLAPSED_LINES;
        expandedMaxLines = MAX_LINES_UNLIMITED;

        collapsedView.setMaxLines(collapsedMaxLines);
        expandedView.setMaxLines(expandedMaxLines);
    }

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        // Ellipsizing the end gives the folded view a trailing ellipsis at its line limit.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setIncludeFontPadding(false);
        textView.setLineSpacing(0, 1.2f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return textView;
    }

    /**
     * Draws one child per fraction and returns false for the other, so the two copies of the text
     * never show together.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // 0 - 1的值，为当前动画的百分比
        float animatedFraction = getAnimatedFraction();
        // 动画开始前（折叠）
        if (child == collapsedView && animatedFraction == 0){
            // 首先绘制原View
            boolean ret = super.drawChild(canvas, child, drawingTime);
            // 然后绘制自己的元素
            if (indicator != null && collapsedView.getMeasuredHeight() < expandedView.getMeasuredHeight()) {
                // 绘制遮罩，遮罩起始位置是在箭头之前一点点，然后是箭头宽度
                Rect rect = indicator.getBounds();
                int fadeEndOffset = Util.dipToPixel2(FADE_END_OFFSET);
                // The middle stop ends the blend where the indicator begins, e.g. 0.5 when the
                // offset and the indicator width are both 30 px, and the end color fills behind
                // the indicator.
                if (!gradientDirty){
                    // 开始位置为0，结束为箭头宽度+遮罩宽度
                    LinearGradient linearGradient = new LinearGradient(rect.left - fadeEndOffset, rect.top, rect.right, rect.top,
                            new int[] {gradientStartColor, gradientEndColor, gradientEndColor},
                            new float[]{0, 1.0f * fadeEndOffset / (rect.width() + fadeEndOffset), 1},
                            Shader.TileMode.REPEAT);
                    fadePaint.setShader(linearGradient);
                    fadePaint.setColor(Color.RED);
                    gradientDirty = true;
                }
                // The fade spans the indicator's rows from fadeEndOffset left of it to its right
                // edge, over the text and under the indicator.
                canvas.drawRect(rect.left - fadeEndOffset, rect.top, rect.right, rect.bottom, fadePaint);

                indicator.draw(canvas);
            }

            return ret;
        }
        // 动画结束前（展开）
        else if (child == expandedView && animatedFraction > 0){
            return super.drawChild(canvas, child, drawingTime);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量子View
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 这里decimal范围是0- 1，1为最大，0为最小
        // start: 0 end: 1的情况下
        // 为展开
        // start: 1 end: 0
        // 为折叠
        final float decimal = getAnimatedFraction();
        // E.g. folded 60 px, full 200 px and fraction 0.5 give 60 + 0.5 * 140 = 130 px, while the
        // width stays as FrameLayout measured it.
        float height = collapsedView.getMeasuredHeight() + decimal * (expandedView.getMeasuredHeight() - collapsedView.getMeasuredHeight());

        setMeasuredDimension(getMeasuredWidth(), (int) height);

        // 改变位置
        if (indicator != null) {
            // Anchors the indicator to the folded view's bottom-right corner; drawChild uses these
            // bounds for both the indicator and the fade.
            indicator.setBounds(collapsedView.getMeasuredWidth() - indicator.getIntrinsicWidth(),
                    collapsedView.getMeasuredHeight() - indicator.getIntrinsicHeight(),
                    collapsedView.getMeasuredWidth(), collapsedView.getMeasuredHeight());
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        collapsedView.setTextColor(textColor);
        expandedView.setTextColor(textColor);
    }

    public void setText(CharSequence text) {
        collapsedView.setText(text);
        expandedView.setText(text);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;

        gradientDirty = false;
        postInvalidate();
    }

    public void setIndicatorResId(int indicatorResId) {
        // A zero id removes the indicator, which also stops the fade from being drawn.
        if (indicatorResId != 0) {
            Drawable temp = PluginRely.getDrawable(indicatorResId);
            if (indicator != null){
                // 沿用原有位置
                Rect bounds = indicator.getBounds();
                // Keeps the old bottom-right anchor until the next onMeasure sets fresh bounds.
                temp.setBounds(bounds.right - temp.getIntrinsicWidth(),
                        bounds.bottom - temp.getIntrinsicHeight(),
                        bounds.right, bounds.bottom);
            }
            indicator = temp;
        } else {
            indicator = null;
        }

        gradientDirty = false;
        postInvalidate();
    }

    public void toggle() {
        // The state flips first because startExpandAnimation reads expanded to pick its end value.
        expanded = !expanded;
        startExpandAnimation();
    }
}
