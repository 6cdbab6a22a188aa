package com.torbedor.iReader.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * An animation that a view drives from its own drawing: once started, each onCallDraw moves it on
 * to the frame's time and hands the interpolated time to applyTransformation, where the subclass
 * sets the view's state and asks for the next frame. It is initialized on its first frame, so
 * isInitialized tells a running animation from a stopped one (reset clears it).
 */
public abstract class ProgressAnimation extends Animation {

    private final Transformation mTransformation = new Transformation();
    private boolean mRunning;

    protected abstract void applyTransformation(float interpolatedTime);

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        applyTransformation(interpolatedTime);
    }

    /** The animation has no size of its own. */
    public void initialize() {
        initialize(0, 0, 0, 0);
    }

    @Override
    public void start() {
        super.start();
        mRunning = true;
    }

    @Override
    public void cancel() {
        super.cancel();
        mRunning = false;
    }

    /** Called from the view's onDraw: the frame of now, while the animation runs. */
    public void onCallDraw(View view) {
        if (!mRunning) {
            return;
        }
        if (!isInitialized()) {
            initialize();
        }
        mRunning = getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
    }
}
