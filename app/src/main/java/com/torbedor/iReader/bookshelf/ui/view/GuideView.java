/*
 * Draws a full-size dimming layer over the activity's content, with a rounded hole around a target
 * view and a picture placed beside it. onLayout turns the target's screen position into the
 * guide's own coordinates and pads it into the hole, then lays the content out by direction and
 * offset. dispatchDraw fills the background colour and erases the hole with a CLEAR paint before
 * the children are drawn. The Builder writes fields straight into the guide; show attaches it and
 * fades it in, and hide cancels the fade and removes it.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A coach mark over the screen: the screen dimmed in a colour but for a hole around the target
 * view (a rounded rectangle, or none), and a guide picture beside the target (left, top or
 * bottom of it, moved by an offset). It fades in; a tap tells the listener and, when it dismisses
 * on touch, takes the mark away.
 */
public class GuideView extends FrameLayout {

    /**
     * Only LEFT and TOP get their own placement; BOTTOM takes the default branch in onLayout.
     */
    public enum Direction {LEFT, TOP, BOTTOM}

    public enum MyShape {RECTANGULAR, NONE}

    public interface ClickListener {
        void onClickedGuideView();
    }

    /**
     * With no target the hole stays empty and none is cut.
     */
    protected View target;
    /**
     * The picture laid out beside the hole; it is added as a child on the first show.
     */
    protected View content;
    protected Direction direction = Direction.BOTTOM;
    protected MyShape shape = MyShape.RECTANGULAR;
    protected int radius;
    protected int offsetX;
    protected int offsetY;
    /**
     * Each value grows the hole beyond the target's bounds on that side.
     */
    protected int padLeft, padTop, padRight, padBottom;
    /**
     * An ARGB colour: translucent black.
     */
    protected int bgColor = 0xCC000000;
    protected boolean dismissOnTouch = true;
    protected ClickListener clickListener;

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private ValueAnimator animator;
    private boolean showing;

    public GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        // A software layer gives the view its own offscreen buffer, so the CLEAR paint erases only
        // the guide's dim and the screen beneath shows through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A tap anywhere on the guide reaches here; the listener is told before any hide.
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClickedGuideView();
            }
            if (dismissOnTouch) {
                hide();
            }
        });
    }

    /** The target's place on the screen, with the padding around it. */
    private void measureHole() {
        if (target == null) {
            // An empty hole sits at (0, 0), so the content is then placed at the top-left corner,
            // moved only by the offset.
            hole.setEmpty();
            return;
        }
        int[] where = new int[2];
        int[] mine = new int[2];
        target.getLocationOnScreen(where);
        getLocationOnScreen(mine);
        // Both screen positions are subtracted to give the target in the guide's coordinates.
        // Example: a target at screen y 500 over a guide at y 80 gets top 420, and a top padding
        // of 10 makes the hole start at 410.
        float left = where[0] - mine[0];
        float top = where[1] - mine[1];
        hole.set(left - padLeft, top - padTop, left + target.getWidth() + padRight, top + target.getHeight() + padBottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measureHole();
        // The content is placed by hand only when it is this view's child; otherwise FrameLayout
        // lays everything out.
        if (content != null && content.getParent() == this) {
            int w = content.getMeasuredWidth();
            int h = content.getMeasuredHeight();
            float x;
            float y;
            // Example: with a hole of (40, 410, 240, 510), BOTTOM, offset (0, 20) and content
            // 300×100, the content lands at (40, 530). LEFT puts its right edge on hole.left.
            switch (direction) {
                case LEFT:
                    x = hole.left - w;
                    y = hole.top;
                    break;
                case TOP:
                    x = hole.left;
                    y = hole.top - h;
                    break;
                default:
                    x = hole.left;
                    y = hole.bottom;
                    break;
            }
            // Clamped at 0 so the picture never starts left of or above the guide; the right and
            // bottom edges are not clamped.
            int cx = (int) Math.max(0, x + offsetX);
            int cy = (int) Math.max(0, y + offsetY);
            content.layout(cx, cy, cx + w, cy + h);
            return;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dim and the hole are drawn before the children, so the picture shows over both.
        canvas.drawColor(bgColor);
        if (shape == MyShape.RECTANGULAR && !hole.isEmpty()) {
            canvas.drawRoundRect(hole, radius, radius, holePaint);
        }
        super.dispatchDraw(canvas);
    }

    /** Puts the mark over the screen of the target (or of the builder's activity) and fades it in. */
    public void show() {
        // Only the first show attaches the guide; the content is added only while it has no
        // parent.
        if (getParent() == null) {
            ViewGroup root = findRoot();
            if (root == null) {
                return;
            }
            if (content != null && content.getParent() == null) {
                addView(content);
            }
            // -1 is MATCH_PARENT in both directions.
            root.addView(this, new ViewGroup.LayoutParams(-1, -1));
        }
        setVisibility(VISIBLE);
        showing = true;
        // Fades from alpha 0 to 1 over 300 ms.
        setAlpha(0f);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animator.addUpdateListener(a -> setAlpha((float) a.getAnimatedValue()));
        animator.start();
    }

    protected ViewGroup findRoot() {
        // Uses the activity's content view when the target's (or the guide's) context is an
        // activity, otherwise the target's root view; with neither, show returns and does nothing.
        Context context = target != null ? target.getContext() : getContext();
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(android.R.id.content);
        }
        return target != null && target.getRootView() instanceof ViewGroup ? (ViewGroup) target.getRootView() : null;
    }

    public void hide() {
        showing = false;
        // Cancelling stops the fade where it stands; the content stays a child, so a later show
        // only re-attaches the guide.
        if (animator != null) {
            animator.cancel();
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        // True only while the flag is set and the view still has a parent.
        return showing && getParent() != null;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** Builds a coach mark for an activity: anchor, padding, picture and look. */
    public static class Builder {
        private final Activity activity;
        private final GuideView guide;

        private Builder(Activity activity) {
            this.activity = activity;
            // The guide exists from the start, and every setter writes into it at once.
            this.guide = new GuideView(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder anchor(View target) {
            guide.target = target;
            return this;
        }

        public Builder padding(int left, int top, int right, int bottom) {
            guide.padLeft = left;
            guide.padTop = top;
            guide.padRight = right;
            guide.padBottom = bottom;
            return this;
        }

        public Builder content(View content) {
            guide.content = content;
            return this;
        }

        public Builder direction(Direction direction) {
            guide.direction = direction;
            return this;
        }

        public Builder shape(MyShape shape) {
            guide.shape = shape;
            return this;
        }

        public Builder radius(int radius) {
            guide.radius = radius;
            return this;
        }

        public Builder offset(int x, int y) {
            guide.offsetX = x;
            guide.offsetY = y;
            return this;
        }

        public Builder backgroundColor(int color) {
            guide.bgColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            guide.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setClickListener(ClickListener listener) {
            guide.clickListener = listener;
            return this;
        }

        public GuideView build() {
            return guide;
        }

        /** Lays the built mark out again once it is on the screen (the target may move). */
        public void attach() {
            // Does nothing until show has attached the guide.
            if (guide.getParent() != null) {
                guide.requestLayout();
                guide.invalidate();
            }
        }
    }
}
