/*
 * Draws a voice indicator: a bitmap stretched over the bounds and, while running, five white
 * vertical bars whose heights oscillate. onBoundsChange lays out each bar's position and base
 * height. start launches a 500 ms infinite linear animator whose listener recomputes every bar's
 * rectangle from a sine of progress plus the bar's own phase, then invalidates the host view so
 * draw paints them. The host view is held weakly, and start and stop do nothing once it is gone.
 */
package com.dj.guaman.voiceanim;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.dj.guaman.R;
import com.torbedor.iReader.cache.VolleyLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoiceWaveDrawable extends Drawable {

    private boolean running;
    private Rect bounds;
    private float progress = 0f;

    private float barWidth = 0f;   //每个小矩形的宽度


    private int maxBarHeight = 0;  //矩形最大高度

    private Paint paint;
    private List<Bar> bars;

    private Bitmap bgBitmap;       //背景图
    private Bitmap voiceBitmap;    //声音图标

    private WeakReference<View> hostView;  //绑定的View

    private boolean hideBitmap;       //仅绘制白色小矩形

    //动画
    private ValueAnimator animator;


    public VoiceWaveDrawable(View hostView, float width) {
        this.hostView = new WeakReference<>(hostView);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        bars = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            Bar bar = new Bar();
            bar.rect = new RectF();
            // The phase is cast to int, so each bar gets a whole number of radians from 0 to 6.
            bar.phase = (int) (Math.random() * 2.0 * Math.PI);

            bars.add(bar);
        }

        bgBitmap = VolleyLoader.getInstance().get(hostView.getContext(), R.drawable.cover_voice_bg);

        voiceBitmap = VolleyLoader.getInstance().get(hostView.getContext(), R.drawable.cover_voice);


        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(Animation.INFINITE);
        animator.setRepeatMode(Animation.RESTART);
        // progress runs from 0 to 1 and is mapped to 0 to 2π, so the bars complete one sine cycle
        // every 500 ms.
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!running) {
                    return;
                }

                progress = (float) animation.getAnimatedValue();

                for (int i = 0; i < bars.size(); i++) {
                    Bar bar = bars.get(i);
                    // Example with maxBarHeight 16, progress 0.25 and phase 0: offset = (int)(16 *
                    // sin(π/2)) = 16, so the bar's height grows by 16, split evenly above and
                    // below centerY. At other points of the cycle the offset is negative and the
                    // bar shrinks.
                    int offset = computeBarOffset((float) (progress * 2f * Math.PI), (int) (bar.phase));
                    bar.rect.set(
                            bar.centerX - barWidth / 2f,
                            bar.centerY - (bar.barHeight + offset) / 2,
                            barWidth / 2f == 0 ? bar.centerX + 1 : bar.centerX + barWidth / 2f, bar.centerY + (bar.barHeight + offset) / 2);

                }

                if (null != VoiceWaveDrawable.this.hostView && null != VoiceWaveDrawable.this.hostView.get()) {
                    VoiceWaveDrawable.this.hostView.get().invalidate();
                }
            }
        });


    }

    private void drawBars(Canvas canvas) {

        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            canvas.drawRoundRect(bar.rect, bar.left, bar.centerY, paint);
        }
    }

    private void drawBitmap(Canvas canvas, boolean bg) {
        if (bg) {
            canvas.drawBitmap(bgBitmap, null, bounds, null);
        } else {
            canvas.drawBitmap(voiceBitmap, null, bounds, null);
        }

    }

    private int computeBarOffset(float phase, int offset) {
        // The result lies between -maxBarHeight and maxBarHeight.
        return (int) (maxBarHeight * Math.sin(phase + offset));
    }

    /**
     * Gives a symmetric 30/50/70/50/30 percent profile. For example, height 80 yields 24, 40, 56,
     * 40 and 24. Any index above 4 yields 0.
     */
    private int barHeightFor(int i, int height) {
        switch (i) {
            case 0:
                return (int) (height * .3);
            case 1:
                return height / 2;
            case 2:
                return (int) (height * .7);
            case 3:
                return height / 2;
            case 4:
                return (int) (height * .3);
        }
        return 0;
    }


    @Override
    public void draw(Canvas canvas) {
        if ((null == hostView) || (null == hostView.get()) || (hostView.get().getVisibility() != View.VISIBLE) || (bounds.height() == 0)) {
            return;
        }

        if (!hideBitmap) {
            // While running, the background bitmap is drawn; while idle, the voice icon is drawn.
            drawBitmap(canvas, running);
        }

        // The bar rectangles are set only by the animation updates, so they stay empty until the
        // first frame after start.
        if (running) {
            drawBars(canvas);
        }
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void stop() {
        if (null == hostView || null == hostView.get()) {
            return;
        }

        // running is cleared before cancelling, so any later update returns early and draw stops
        // painting the bars.
        running = false;

        animator.cancel();

    }

    public void setHideBitmap(boolean flag) {
        hideBitmap = flag;
    }

    public void start() {
        if (null == hostView || null == hostView.get()) {
            return;
        }

        // This guard keeps a second call from restarting an animator that is already running.
        if (running) {
            return;
        }

        running = true;

        animator.start();
    }


    private class Bar {
        private RectF rect;
        private int barHeight;
        private float centerX, left, centerY;
        private float phase;
    }

    /**
     * Applies the same bar layout as the animator listener, but driven by interpolatedTime.
     */
    private class WaveAnimation extends Animation {

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (!running) {
                return;
            }

            progress = interpolatedTime;

            for (int i = 0; i < bars.size(); i++) {
                Bar bar = bars.get(i);
                int offset = computeBarOffset((float) (progress * 2f * Math.PI), (int) (bar.phase));
                bar.rect.set(
                        bar.centerX - barWidth / 2f,
                        bar.centerY - (bar.barHeight + offset) / 2,
                        barWidth / 2f == 0 ? bar.centerX + 1 : bar.centerX + barWidth / 2f
                        , bar.centerY + (bar.barHeight + offset) / 2);
            }

            if (null != hostView && null != hostView.get()) {
                hostView.get().invalidate();
            }

        }

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // The bounds are rebased to the origin, so the bitmaps and bars are drawn in local
        // coordinates wherever the drawable is placed.
        this.bounds = new Rect(0, 0, width, height);

        int barsEndX = (int) (width * 0.8f);
        int barsEndY = (int) (height * 0.8f);

        //计算每个小矩形的宽度
        barWidth = barsEndX / 16;
        //计算最大矩形的高度
        maxBarHeight = barsEndY / 5;

        // Sizes are assigned before this check, so an empty bounds leaves them at zero and skips
        // bar layout.
        if (barsEndX <= 0 || barsEndY <= 0) {
            return;
        }

        //矩形之间的间隔
        int gap = barsEndX / 6;

        // Example with width 160 and height 100: barsEndX = 128, gap = 21 and startX = 80 - 64 =
        // 16. The bars then sit at x = 37, 58, 79, 100 and 121 with centerY 50, barWidth 8 and
        // maxBarHeight 16.
        int startX = this.bounds.centerX() - barsEndX / 2;
        for (int i = 0; i < bars.size(); i++) {
            startX += gap;
            Bar bar = bars.get(i);
            bar.barHeight = barHeightFor(i, barsEndY);
            bar.left = bar.centerX = startX;
            bar.centerY = height / 2;
        }
    }
}
