package com.torbedor.iReader.bookshelf.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A guide laid over the whole screen: a dimmed background with the target view left clear (in
 * the given shape), and a picture of the guide beside it. A tap anywhere goes to the callback.
 */
public class IdeaGuideView extends RelativeLayout {

    public enum Direction {
        TOP, BOTTOM
    }

    public enum MyShape {
        RECTANGULAR, NONE
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private View targetView;
    private View customGuideView;
    private Direction direction;
    private MyShape shape = MyShape.NONE;
    private int radius;
    private int offsetX;
    private int offsetY;
    private OnClickCallback callback;
    private boolean handled;
    private final RectF hole = new RectF();

    private IdeaGuideView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    /** A handled guide has done its work and shows no more. */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public void show() {
        if (handled || isShowing() || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        if (customGuideView != null && customGuideView.getParent() == null) {
            addView(customGuideView);
        }
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** The target's rectangle in this view. */
    private void locateTarget() {
        hole.setEmpty();
        if (targetView == null) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        hole.set(target[0] - self[0], target[1] - self[1], target[0] - self[0] + targetView.getWidth(),
                target[1] - self[1] + targetView.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        locateTarget();
        if (customGuideView == null || direction == null || hole.isEmpty()) {
            return;
        }
        int left = (int) hole.left + offsetX;
        int top = direction == Direction.TOP ? (int) hole.top - offsetY - customGuideView.getMeasuredHeight() : (int) hole.bottom + offsetY;
        customGuideView.layout(left, top, left + customGuideView.getMeasuredWidth(), top + customGuideView.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape == MyShape.RECTANGULAR && !hole.isEmpty()) {
            path.addRoundRect(hole, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            callback.onClickedGuideView();
        }
        return true;
    }

    public static class Builder {
        private IdeaGuideView guideView;

        private Builder(Context context) {
            guideView = new IdeaGuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setDirection(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.paint.setColor(color);
            return this;
        }

        public Builder setOnClickCallback(OnClickCallback callback) {
            guideView.callback = callback;
            return this;
        }

        public IdeaGuideView build() {
            return guideView;
        }

        /** Lets go of the guide and what it points at, once it is done. */
        public void clear() {
            if (guideView != null) {
                guideView.targetView = null;
                guideView.callback = null;
                guideView = null;
            }
        }
    }
}
