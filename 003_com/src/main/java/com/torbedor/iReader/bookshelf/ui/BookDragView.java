/*
 * Draws one drawable at a movable, scalable offset and passes drag gestures to whichever listener
 * is set. Touches come in through handleTouch, which reports moves with code 1 and releases with
 * code 2. They can also come through onTouchEvent, which reports only releases, and only after an
 * earlier non-move event has cleared touchMoving. Each reported position is truncated into
 * currentX/currentY and redrawn. animateTo drives the same fields, plus currentScale, through one
 * reused DragAnimation whose start and end go to the animation-state listener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.ui.Interface.TouchEventListener;
import com.torbedor.iReader.bookshelf.ui.Interface.ItemActionListener;
import com.torbedor.iReader.bookshelf.ui.Interface.IndexListener;

public class BookDragView extends ImageView {
    public static final int MODE_FREE = 0;
    /**
     * In MODE_LOCKED both handleTouch and onTouchEvent consume every event and do nothing else, so
     * no listener hears moves or releases and lastTouchY is not updated.
     */
    public static final int MODE_LOCKED = 1;
    private ItemActionListener animationStateListener;
    private IndexListener drawListener;
    private TouchEventListener dragPositionListener;
    private com.torbedor.iReader.bookshelf.ui.Interface.ReloadListener actionListener;
    private Drawable drawable;
    /**
     * If either flag is set, DragAnimation moves currentX/currentY; with both false an animation
     * changes only the scale. reset clears both.
     */
    public boolean isAnimatingX;
    public boolean isAnimatingY;
    /**
     * Listener routing: with useLegacyListener false only touchListener is called; with it true,
     * usePositionListener picks dragPositionListener over simpleTouchListener, so at most one
     * listener is tried per event.
     */
    public boolean useLegacyListener;
    public boolean usePositionListener;
    /**
     * Current drawing offset in pixels, applied by onDraw as a canvas translation and set either
     * by touches (truncated to whole pixels) or by the animation.
     */
    private float currentX;
    /**
     * Start and end points written by DragAnimation.setParams and read in applyTransformation;
     * they live on the outer view, so the single reused animation always uses the latest animateTo
     * arguments.
     */
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;
    private float currentY;
    private float toScale;
    private float fromScale;
    private float currentScale;
    /**
     * Y and event time of the previously handled event, passed to the position listener on each
     * move; reset sets both to 0.
     */
    private float lastTouchY;
    private long lastEventTime;
    /**
     * True until handleTouch sees an action other than move, down or pointer down/up; while true,
     * onTouchEvent swallows events without reporting them.
     */
    private boolean touchMoving;
    private com.torbedor.iReader.bookshelf.ui.Interface.DragMotionListener touchListener;
    private com.torbedor.iReader.bookshelf.ui.Interface.MotionEventListener simpleTouchListener;
    private com.torbedor.iReader.bookshelf.ui.Interface.HideListener hideListener;
    private DragAnimation dragAnimation;
    public int mode = MODE_FREE;
    public boolean touchBlocked = false;

    /**
     * Starts with scale 1, no offset and touchMoving true, so direct touch events are ignored
     * until handleTouch has processed a release; the other two constructors set the same defaults.
     */
    public BookDragView(Context c) {
        super(c);
        touchMoving = true;
        lastTouchY = 0;
        lastEventTime = 0;
        currentScale = 1;
        fromScale = 1;
        toScale = 1;
        dragAnimation = new DragAnimation();
        init(c);
    }

    public BookDragView(Context c, AttributeSet a) {
        super(c, a);
        touchMoving = true;
        lastTouchY = 0;
        lastEventTime = 0;
        currentScale = 1;
        fromScale = 1;
        toScale = 1;
        dragAnimation = new DragAnimation();
        init(c);
    }

    public BookDragView(Context c, AttributeSet a, int defStyle) {
        super(c, a, defStyle);
        touchMoving = true;
        lastTouchY = 0;
        lastEventTime = 0;
        currentScale = 1;
        fromScale = 1;
        toScale = 1;
        dragAnimation = new DragAnimation();
        init(c);
    }

    private void init(Context c) {}

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save/restore keeps the translate and scale from affecting later drawing on the same
        // canvas. Scaling happens after translating, so with currentScale 2 and offset (100, 50) a
        // drawable point at (10, 0) lands at (120, 50).
        canvas.save();
        canvas.translate(currentX, currentY);
        if (currentScale != 1) {
            canvas.scale(currentScale, currentScale);
        }
        drawable.draw(canvas);
        canvas.restore();
        // Reports index 1 to the draw listener after every frame, including each animation frame.
        if (drawListener != null) {
            drawListener.onIndex(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tells the hide listener once the superclass has finished detaching.
        super.onDetachedFromWindow();
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    /**
     * Returns true in every case, so the caller treats the event as consumed. Down and pointer
     * changes only update the stored sample; a move sets touchMoving and reports code 1; any other
     * action, such as up or cancel, clears touchMoving and reports code 2.
     */
    public boolean handleTouch(MotionEvent event) {
        if (mode == MODE_LOCKED) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoving = true;
                dispatchMove(event);
                break;
            default:
                touchMoving = false;
                dispatchUp(event);
                break;
        }
        // Recorded after dispatching, so dispatchMove passes the previous event's Y and time, not
        // the current ones.
        lastTouchY = event.getY();
        lastEventTime = event.getEventTime();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked before the lock; once touchMoving is false, every action, down included, is
        // reported as a release through dispatchUp.
        if (touchMoving) {
            return true;
        }
        if (mode == MODE_LOCKED) {
            return true;
        }
        dispatchUp(event);
        return true;
    }

    private void dispatchUp(MotionEvent event) {
        // The position is updated before listeners run, so they see the final point; the position
        // listener gets -1 for the previous Y and time.
        setTouchPoint(event);
        if (useLegacyListener) {
            if (usePositionListener) {
                if (dragPositionListener != null) {
                    dragPositionListener.onTouchEvent(
                            2, event, -1.0F, -1L);
                }
            } else if (simpleTouchListener != null) {
                simpleTouchListener.onMotionEvent(
                        2, event);
            }
        } else if (touchListener != null) {
            touchListener.onMotion(
                    2, event);
        }
    }

    /**
     * Unlike dispatchUp, listeners run before setTouchPoint, so during their call
     * currentX/currentY still hold the previous position.
     */
    private void dispatchMove(MotionEvent event) {
        if (useLegacyListener) {
            if (usePositionListener) {
                if (dragPositionListener != null) {
                    dragPositionListener.onTouchEvent(
                            1, event,
                            lastTouchY, lastEventTime);
                }
            } else if (simpleTouchListener != null) {
                simpleTouchListener.onMotionEvent(
                        1, event);
            }
        } else if (touchListener != null) {
            touchListener.onMotion(
                    1, event);
        }
        setTouchPoint(event);
    }

    private void setTouchPoint(MotionEvent event) {
        // The int cast drops the fraction, e.g. 12.7 becomes 12 and -0.5 becomes 0; postInvalidate
        // may be called from any thread and schedules onDraw.
        currentX = (int) event.getX();
        currentY = (int) event.getY();
        postInvalidate();
    }

    /**
     * The mode argument goes only to the animation and its callbacks, not to this view's mode
     * field; calling again restarts the same DragAnimation instance with the new values.
     */
    public void animateTo(float fromX, float toX, float fromY, float toY,
            float fromScale, float toScale, long duration, int mode, int extra) {
        dragAnimation.setParams(fromX, toX, fromY, toY, fromScale, toScale,
                mode, extra);
        dragAnimation.setDuration(duration);
        startAnimation(dragAnimation);
    }

    /**
     * Restores the constructor defaults, unlocks the view and turns both routing flags off so
     * touches go to touchListener; listeners, the drawable and any running animation are left as
     * they are.
     */
    public void reset() {
        touchMoving = true;
        lastTouchY = 0;
        lastEventTime = 0;
        mode = MODE_FREE;
        isAnimatingY = false;
        isAnimatingX = false;
        currentX = 0;
        fromX = 0;
        toX = 0;
        currentY = 0;
        fromY = 0;
        toY = 0;
        currentScale = 1;
        fromScale = 1;
        toScale = 1;
        useLegacyListener = false;
        usePositionListener = false;
        touchBlocked = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHideListener(com.torbedor.iReader.bookshelf.ui.Interface.HideListener listener) {
        hideListener = listener;
    }

    public void setTouchListener(com.torbedor.iReader.bookshelf.ui.Interface.DragMotionListener listener) {
        touchListener = listener;
    }

    public void setSimpleTouchListener(
            com.torbedor.iReader.bookshelf.ui.Interface.MotionEventListener listener) {
        simpleTouchListener = listener;
    }

    public void setDragPositionListener(TouchEventListener listener) {
        dragPositionListener = listener;
    }

    public void setDrawListener(IndexListener listener) {
        drawListener = listener;
    }

    public void setActionListener(
            com.torbedor.iReader.bookshelf.ui.Interface.ReloadListener listener) {
        actionListener = listener;
    }

    public void setAnimationStateListener(
            ItemActionListener listener) {
        animationStateListener = listener;
    }

    /**
     * Forwards to the action listener's onReload, or does nothing when none is set.
     */
    public void notifyAction() {
        if (actionListener != null) {
            actionListener.onReload();
        }
    }

    /**
     * Non-static inner class that writes the outer view's fields directly, so each interpolation
     * step shows in the next onDraw.
     */
    private class DragAnimation extends Animation {
        private int mode;
        private int flags;

        @Override
        protected void applyTransformation(float t, Transformation trans) {
            // t has already passed through the AccelerateInterpolator, so motion starts slowly:
            // halfway through the duration t is 0.25, and moving X from 0 to 100 puts currentX at
            // 25.
            if (isAnimatingX || isAnimatingY) {
                currentX = fromX + (toX - fromX) * t;
                currentY = fromY + (toY - fromY) * t;
            }
            currentScale = fromScale + (toScale - fromScale) * t;
            postInvalidate();
        }

        @Override
        public void initialize(int w, int h, int parentW, int parentH) {
            super.initialize(w, h, parentW, parentH);
            // Runs each time the animation is initialized, replacing the interpolator and
            // listener; the callbacks read animationStateListener when they fire, not when they
            // are created.
            setInterpolator(new AccelerateInterpolator());
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (animationStateListener != null) {
                        // Reports 0x1 at start and 0x2 at end, each with the mode and extra value
                        // given to animateTo.
                        animationStateListener.onItemAction(
                                0x1, mode, flags);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animationStateListener != null) {
                        animationStateListener.onItemAction(
                                0x2, mode, flags);
                    }
                }
            });
        }

        public void setParams(float fromX, float toX, float fromY, float toY,
                float fromScale, float toScale, int mode, int extra) {
            // Only mode and extra stay in the animation; positions and scales go into the outer
            // view.
            this.mode = mode;
            this.flags = extra;
            BookDragView.this.fromX = fromX;
            BookDragView.this.toX = toX;
            BookDragView.this.fromY = fromY;
            BookDragView.this.toY = toY;
            BookDragView.this.fromScale = fromScale;
            BookDragView.this.toScale = toScale;
        }
    }
}
