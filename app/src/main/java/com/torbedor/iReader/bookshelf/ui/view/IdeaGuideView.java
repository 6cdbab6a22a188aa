package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.view.View;

/**
 * The reader's guide to paragraph notes: a coach mark (GuideView) over the tapped paragraph, with
 * its picture above or below it; once the reader handled it, it does not show again, and it goes
 * only when it may be dismissed.
 */
public class IdeaGuideView extends GuideView {

    public enum Direction {TOP, BOTTOM}

    public enum MyShape {RECTANGULAR, NONE}

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private boolean handled;
    private boolean dismissible = true;

    public IdeaGuideView(Context context) {
        super(context);
        dismissOnTouch = false;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    @Override
    public void show() {
        if (!handled) {
            super.show();
        }
    }

    public void dismiss() {
        if (dismissible) {
            hide();
        }
    }

    /** Builds the guide over a target view. */
    public static class Builder {
        private IdeaGuideView guide;

        private Builder(Context context) {
            guide = new IdeaGuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public void setTargetView(View target) {
            guide.target = target;
        }

        public void setCustomGuideView(View view) {
            guide.content = view;
        }

        public void setDirection(Direction direction) {
            guide.direction = direction == Direction.TOP ? GuideView.Direction.TOP : GuideView.Direction.BOTTOM;
        }

        public void setShape(MyShape shape) {
            guide.shape = shape == MyShape.NONE ? GuideView.MyShape.NONE : GuideView.MyShape.RECTANGULAR;
        }

        public void setRadius(int radius) {
            guide.radius = radius;
        }

        public void setOffset(int x, int y) {
            guide.offsetX = x;
            guide.offsetY = y;
        }

        public void setBgColor(int color) {
            guide.bgColor = color;
        }

        public void setOnClickCallback(OnClickCallback callback) {
            guide.clickListener = callback == null ? null : callback::onClickedGuideView;
        }

        public IdeaGuideView build() {
            return guide;
        }

        /** The builder lets go of the guide it built. */
        public void clear() {
            guide = new IdeaGuideView(guide.getContext());
        }
    }
}
