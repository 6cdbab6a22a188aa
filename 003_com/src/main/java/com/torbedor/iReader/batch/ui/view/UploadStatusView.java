/*
 * Draws one upload status: either a single centered icon, or, while uploading, an arrow that rises
 * through a clipped band above a background image. setStatus maps a status code to an icon and
 * sets the running flag; onDraw draws the matching picture and starts the repeating animator when
 * running is set. On each frame the update listener moves the arrow's vertical offset and redraws,
 * so drawing and animation feed each other. All bitmaps come from VolleyLoader by resource id.
 */
package com.torbedor.iReader.batch.ui.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dj.guaman.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;

public class UploadStatusView extends View {
    private static final int ANIMATION_DURATION = 1200;
    
    private Bitmap statusIcon;
    private Bitmap arrowBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap placeholderBitmap;
    private Bitmap spareBitmap;
    
    private ValueAnimator animator;

    private int arrowOffsetY;
    
    private int status;
    
    private boolean running;
    
    private boolean pendingFlag;
    
    private boolean pressed;

    public UploadStatusView(Context context) {
        super(context);
        init();
    }

    public UploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UploadStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(11)
    private void init() {
        arrowBitmap = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
                R.drawable.upload_run_arrow);
        
        backgroundBitmap = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
                R.drawable.upload_run_bg);
        
        // Runs from 0 to 1 every 1200 ms, restarting forever and slowing toward the end of each
        // cycle.
        animator = ValueAnimator.ofFloat(0, 1).setDuration(ANIMATION_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(updateListener);
        
        status = 0;
        statusIcon = VolleyLoader.getInstance().get(PluginRely.getAppContext(), R.drawable.icon_wait);
    }
    
    @TargetApi(11)
    private void drawStatus(Canvas canvas) {
        // Drawing starts the animator itself, so a running view animates without an explicit
        // startAnimation call.
        if (running) {
            if (!animator.isRunning()) {
                animator.start();
            }
            // While running, the pause icon's height sets both the bottom of the clip band and the
            // background's position.
            statusIcon = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
                    R.drawable.icon_pause);
            
            canvas.save();
            // The arrow shows only between y 15 and the icon's bottom minus an eighth of its
            // height: a 100-pixel-tall view with a 40-pixel icon clips from 15 to 65.
            canvas.clipRect(0, 15, getWidth(), getHeight() / 2 + statusIcon.getHeight() / 2
                    - statusIcon.getHeight() / 8);
            canvas.drawBitmap(arrowBitmap, getWidth() / 2 - arrowBitmap.getWidth() / 2, arrowOffsetY,
                    null);
            canvas.restore();
            // The background's bottom edge lines up with the icon's bottom, 70 in that example.
            canvas.drawBitmap(backgroundBitmap, getWidth() / 2 - backgroundBitmap.getWidth() / 2,
                    getHeight() / 2 + statusIcon.getHeight() / 2 - backgroundBitmap.getHeight(), null);
        } else {
            canvas.drawBitmap(statusIcon, getWidth() / 2 - statusIcon.getWidth() / 2,
                    getHeight() / 2 - statusIcon.getHeight() / 2, null);
        }
    }

    public void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }
    
    public void stopAnimation() {
        if (animator != null) {
            // Also clears running, so the next draw shows the plain status icon.
            animator.cancel();
            running = false;
        }
    }

    public void setStatus(int status) {
        this.status = status;
        this.running = false;
        int statusValue = R.drawable.icon_wait;
        // Codes 0 and 3, and any code not listed, show the wait icon; code 1 keeps that icon until
        // the next draw swaps in the pause icon.
        switch (status) {
            case 0:
            case 3:
                statusValue = R.drawable.icon_wait;
                break;
            case 1:
                this.running = true;
                break;
            case 4:
                statusValue = R.drawable.upload_error;
                break;
            case 5:
                statusValue = R.drawable.upload_finish;
                break;
        }
        
        statusIcon = VolleyLoader.getInstance().get(PluginRely.getAppContext(), statusValue);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStatus(canvas);
    }
    
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        this.pressed = pressed;
        postInvalidate();
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @TargetApi(12)
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            
            if (arrowBitmap != null && statusIcon != null) {
                final float progress = animation.getAnimatedFraction();
                // The arrow moves from arrowHeight at progress 0 up to arrowHeight minus this
                // height at 1: a 100-pixel view with a 20-pixel arrow and 40-pixel icon gives a
                // height of 90, so the offset runs from 20 to -70.
                int height = getHeight() / 2 + arrowBitmap.getHeight() + statusIcon.getHeight() / 2;
                arrowOffsetY = -(int) (-arrowBitmap.getHeight() + height * progress);
                invalidate();
            }
        }
        
    };
}
