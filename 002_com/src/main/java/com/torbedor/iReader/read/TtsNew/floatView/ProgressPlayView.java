/*
 * Draws a round playback button: a circle filled with an icon bitmap through a BitmapShader, or a
 * grey circle when no usable bitmap is set, optionally ringed by a two-tone progress arc.
 * setPlaying swaps between the ic_continue_pause drawable with no ring and ic_continue_play with
 * the ring, and setProgress maps 0–100 onto the ring's sweep. startLoading and stopLoading spin
 * the whole view with a rotation animator while ic_float_loading shows. Every icon change goes
 * through updateShader, which also recomputes the rects, and layout and size changes call it too,
 * so the drawing stays aligned with the view.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class ProgressPlayView extends CoverView {

    /**
     * Fills the button circle; its BitmapShader paints the current icon, so the circle acts as a
     * round clip for it.
     */
    private Paint shaderPaint;

    private final static int ROTATION_DURATION = 500;

    protected Paint progressPaint;
    protected Paint idlePaint;
    protected Paint arcPaint;
    private Bitmap icon;
    /**
     * Width of both ring strokes, computed once for the class; half of it insets the ring so the
     * stroke stays inside the padded area.
     */
    private static final int strokeWidth = Util.dipToPixel2(2);

    /**
     * Padded content area and arc bounds; both fields refer to the same RectF instance.
     */
    private RectF viewRect, arcRect;
    private Rect bounds;

    private Matrix shaderMatrix;
    /**
     * True only after setPlaying(false); startLoading and setPlaying(true) clear it, which hides
     * the ring.
     */
    private boolean showProgress;
    /**
     * Ring sweep in whole degrees, 0 to 360, set only by setProgress.
     */
    private int progressAngle;

    /**
     * Template copied by createPaint; nothing here modifies it, so every paint starts from default
     * settings.
     */
    private static final Paint sharedPaint = new Paint();

    /**
     * Created on the first startLoading call and reused afterwards; stays null until then, which
     * stopLoading checks.
     */
    private ObjectAnimator rotateAnimatorLite;


    public ProgressPlayView(Context context) {
        this(context, null);
        initPaints();
    }

    public ProgressPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public ProgressPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        this.shaderPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        this.idlePaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Near-opaque white for the filled part of the ring; arcPaint below is the faint
        // remainder, and only this stroke gets round caps.
        progressPaint.setColor(0xccffffff);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        this.arcPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(0x33ffffff);

        this.bounds = new Rect();
        // With one shared RectF, after updateRects it holds the padded area inset by half the
        // stroke.
        this.viewRect = this.arcRect = new RectF();
        idlePaint.setColor(Color.parseColor("#5F5F5F"));
        shaderMatrix = new Matrix();
    }

    private void updateRects() {
        bounds.set(0, 0, getWidth(), getHeight());
        viewRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Because arcRect is viewRect, this overwrites the padded rect: a 100 px view with no
        // padding and a 4 px stroke ends as 2..98, which getRadius and drawing also use.
        arcRect.set(viewRect.left + strokeWidth/2.f, viewRect.top + strokeWidth/2.f,
                viewRect.right - strokeWidth/2.f, viewRect.bottom - strokeWidth/2.f);
    }

    private void drawIcon(Canvas canvas) {
        if (icon == null || icon.isRecycled()) {
            return;
        }

        // Fills a circle with shaderPaint instead of drawing the bitmap directly, so only the part
        // of the centred icon inside the circle shows.
        canvas.save();
        canvas.drawCircle(viewRect.centerX(), viewRect.centerY(), getRadius(), shaderPaint);
        canvas.restore();
    }

    private void resetProgressFlag() {
        showProgress = false;
        onImageUnavailable();
    }

    private void showPlayIcon(){
        showProgress = true;
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_continue_play);
        updateShader();
    }

    private void redraw() {
        invalidate();
    }

    private void updateShader() {
        // Rects are recomputed before the null check so size changes apply even without an icon.
        updateRects();
        if (icon == null) {
            return;
        }

        BitmapShader bitmapShader = new BitmapShader(icon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shaderPaint.setShader(bitmapShader);

        shaderMatrix.set(null);
        shaderMatrix.reset();
        if (icon != null) {
            // Centres the icon in the whole view, not the padded area: a 120x120 view and an 80x80
            // icon give dx = dy = 20.
            float dx = ((bounds.width() - icon.getWidth()) / 2.0f);
            float dy = ((bounds.height() - icon.getHeight()) / 2.0f);
            shaderMatrix.postTranslate(dx, dy);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }
        // Full fade: idle fill alpha 0, icon alpha 255, then an invalidate.
        applyFadeAlpha(1.0f);
    }

    private float getRadius(){
        // Half the inset width minus another half stroke; width 96 and a 4 px stroke give 46.
        // Height is not consulted.
        return viewRect.width()/2.f - strokeWidth/2.f;
    }

    private void drawIdleCircle(Canvas canvas){
        canvas.drawCircle(viewRect.centerX(), viewRect.centerY(), getRadius(), idlePaint);
    }

    private void drawProgressArcs(Canvas canvas){
        if (showProgress) {
            // Starting at -90 (top), the progress part sweeps progressAngle clockwise and the
            // faint part covers the rest: at 25 % the angle is 90, so progress runs -90..0 and the
            // remainder starts at 0 sweeping 270.
            canvas.drawArc(arcRect, progressAngle  - 90, 360 - progressAngle,false,arcPaint);
            canvas.drawArc(arcRect, -90, progressAngle, false, progressPaint);
        }
    }

    private void applyFadeAlpha(float mFadeProgress) {
        idlePaint.setAlpha((int) ((1-  mFadeProgress) * 255));
        shaderPaint.setAlpha((int) (mFadeProgress * 255));
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: ring first, then the idle fill, then the icon circle on top.
        drawProgressArcs(canvas);
        if(icon==null || icon.isRecycled()){
            drawIdleCircle(canvas);
        }
        drawIcon(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public void startLoading(){
        if(rotateAnimatorLite ==null) {
            // Animates the view's own rotation property, so the whole view turns once every 500
            // ms, endlessly, at constant speed.
            rotateAnimatorLite = ObjectAnimator.ofFloat(this,"rotation",0,360);
            rotateAnimatorLite.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimatorLite.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimatorLite.setInterpolator(new LinearInterpolator());
            rotateAnimatorLite.setDuration(ROTATION_DURATION);
        }
        showProgress = false;
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_float_loading);
        updateShader();

        // Keeps repeated calls from restarting the spin mid-turn.
        if(!rotateAnimatorLite.isRunning()){
            rotateAnimatorLite.start();
        }

    }

    public void setProgress(float progress){
        if(progress<0){
            progress = 0;
        } else if(progress > 100){
            progress = 100;
        }
        // Maps percent to degrees with truncation: 33.3 gives 119.88, stored as 119. Clamping
        // above keeps it within 0..360.
        int i = (int) ((progress / 100) * 360);
        if(progressAngle!=i){
            progressAngle = i;
            // Redraws only on a change; postInvalidate may be called from a non-UI thread.
            postInvalidate();
        }
    }

    public void stopLoading(){
        if(rotateAnimatorLite !=null && rotateAnimatorLite.isRunning()){
            rotateAnimatorLite.cancel();
        }
        // Cancelling leaves the rotation wherever it stopped, so the view is set back upright.
        clearAnimation();
        setRotation(0);
    }

    public void refresh(){
        redraw();
    }

    public void setPlaying(boolean isPlaying){
        // Playing shows ic_continue_pause without a ring; not playing shows ic_continue_play with
        // the ring.
        if(isPlaying){
            resetProgressFlag();
        } else {
            showPlayIcon();
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.icon = bitmap;
        updateShader();
    }

    public Paint createPaint(int flags) {
        // Copies the template, then replaces all its flags with the given ones plus dithering.
        Paint paint = new Paint(sharedPaint);
        paint.setFlags(flags | Paint.DITHER_FLAG);
        return paint;
    }

    @Override
    public void onImageUnavailable() {
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_continue_pause);
        updateShader();
    }

    @Override
    public void onPlaceholderShown() {
        onImageUnavailable();
    }
}
