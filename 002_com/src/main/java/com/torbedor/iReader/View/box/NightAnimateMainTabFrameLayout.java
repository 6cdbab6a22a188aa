/*
 * Lays out a bottom tab bar with content above it and draws the bar's chrome: the background, a
 * divider line and a cover over the status bar. Tabs passed to addTab are kept in a list and also
 * added as children, and the index of the first tab splits the children into three groups: content
 * before the tabs, the tabs themselves, and any children after them, which are placed by gravity
 * as a FrameLayout would place them. onMeasure and onLayout share tabCountField, so tabs are
 * re-measured and re-laid only when the width or the tab count changes. While onAnimating(true) is
 * in effect, child invalidations stop here until the flag is cleared, and requestLayout is always
 * forwarded to the UI thread.
 */
package com.torbedor.iReader.View.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.fragment.base.OnAnimatingListener;
import com.torbedor.sls.tech.AdTypeChecker;
import com.torbedor.sls.tech.Result;
import com.torbedor.sls.tech.SubThreadUIErrorTrace;

import java.util.ArrayList;

public class NightAnimateMainTabFrameLayout extends FrameLayout implements OnThemeChangedListener, OnAnimatingListener {
    private Drawable background;
    private Paint dividerPaint;
    private Paint dimPaint;
    /**
     * Height in pixels of the bottom tab strip. Measuring, layout, the divider, the background
     * bounds and touch interception all use it.
     */
    private int tabHeight;
    /**
     * Stays 0 unless the context is an ActivityBase with a transparent status bar, so in other
     * cases no status bar cover is drawn.
     */
    private int statusBarHeight;
    /**
     * When true, invalidations coming from children are dropped in invalidateChildInParent.
     */
    private boolean animating = false;
    private int sideInset;        // width of the tab bar's side strips where touches are intercepted

    private Paint statusBarPaint;

    public interface DrawCallback {
        void onAfterDraw();
    }

    /**
     * Runs once after the next dispatchDraw and is then cleared, so each setDrawCallback call
     * gives a single notification.
     */
    private DrawCallback drawCallback;
    /**
     * Tabs in the order they were added. A tab's position in this list gives its horizontal slot,
     * not its child index.
     */
    private ArrayList<View> tabs;
    /**
     * Tab count recorded at the end of the last onLayout. onMeasure and onLayout compare it with
     * the current count to decide whether tabs need work again.
     */
    private int tabCountField;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Does nothing on the main thread. Elsewhere it joins the current stack trace with commas,
     * classifies it through AdTypeChecker and reports it, then lets the caller go on.
     */
    private void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            StringBuilder buffer = new StringBuilder();
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                buffer.append(stackTrace[i]);
                buffer.append(",");
            }
            String log = buffer.toString();
            Result result = AdTypeChecker.INSTANCE.identifyAdType(log);
            SubThreadUIErrorTrace errorTrace = new SubThreadUIErrorTrace(log, result.getType(), result.getVersion());
            errorTrace.report(false);
        }
    }

    private void init() {
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(APP.getResources().getColor(R.color.main_tab_top_divider_color));

        dimPaint = new Paint();
        // The alpha is round(255 * 0.6) = 153, which gives a 60% black.
        dimPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        tabHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.bookshelf_bottom_tab_height);
        background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
        sideInset = Util.dipToPixel(getResources(), 10);
        statusBarPaint = new Paint();
        // Any other context leaves statusBarHeight at its default of 0.
        if (getContext() instanceof ActivityBase) {
            statusBarHeight = ((ActivityBase) getContext()).isTransparentStatusBarAble() ? Util.getStatusBarHeight() : 0;
        }
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background goes first and the divider line sits at the top edge of the tab strip, so
        // both stay behind the children.
        if (background != null) {
            background.draw(canvas);
        }
        canvas.drawLine(0, getHeight() - tabHeight, getWidth(), getHeight() - tabHeight, dividerPaint);
        super.dispatchDraw(canvas);
        // Drawn after the children, so the status bar cover paints over the top statusBarHeight
        // pixels of the content.
        canvas.drawRect(0, 0, getRight(), statusBarHeight, statusBarPaint);
        if (drawCallback != null) {
            // Clearing the field after the call makes the callback one-shot.
            drawCallback.onAfterDraw();
            drawCallback = null;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Returning null ends the upward walk, so the view tree is not redrawn for child changes
        // during an animation.
        if (animating) {
            return null;
        }
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void onAnimating(boolean flag) {
        animating = flag;
        // Once animation ends, the first child and this view are invalidated so that anything
        // skipped while animating is redrawn.
        if (!flag) {
            if (getChildCount() > 0) {
                ViewCompat.postInvalidateOnAnimation(getChildAt(0));
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Touches in the tab strip that fall within sideInset of either edge are always taken by
        // this view. For example, with width 1080 and sideInset 30, a bottom-strip touch at x=10
        // is intercepted while one at x=500 goes through normal dispatch.
        return (y <= getHeight() - tabHeight) || ((x >= sideInset) && (x <= getWidth() - sideInset)) ? super.onInterceptTouchEvent(ev) : true;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Keeps the background in the tab strip at the bottom.
        background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        int count = getChildCount();
        final int tabCount_ = (tabs == null) ? 0 : tabs.size();
        // This is -1 when there are no tabs, because getTab(0) returns null. No child then matches
        // the first two branches, and every child is placed by gravity.
        final int last = indexOfChild(getTab(0));
        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();
        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            } else if (i < last) {
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                continue;
            } else if ((i >= last) && (i < last + tabCount_)) {
                // Tabs keep their previous bounds unless the frame changed or the tab count
                // changed since the last layout.
                if (changed || tabCountField != tabCount_) {
                    int index = tabs.indexOf(child);
                    // Tabs sit side by side along the bottom. With a tab width of 270, the tab at
                    // list index 2 spans x 540 to 810.
                    child.layout(child.getMeasuredWidth() * index, getMeasuredHeight() - child.getMeasuredHeight(), child.getMeasuredWidth() * (index + 1), getMeasuredHeight());
                }
                continue;
            }
            // Children after the tabs are positioned the way a FrameLayout positions them, using
            // gravity and margins inside the padding.
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int childLeft;
            int childTop;
            int gravity = lp.gravity;
            // A gravity of -1 means none was set, and top-start is used.
            if (gravity == -1) {
                gravity = Gravity.TOP | Gravity.START;
            }

            // On API levels below 17, gravity is treated as top-left without regard to layout
            // direction.
            final int absoluteGravity = Build.VERSION.SDK_INT >= 17
                    ? Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    : Gravity.TOP | Gravity.LEFT;
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft = (parentLeft + (parentRight - parentLeft - width) / 2) + lp.leftMargin - lp.rightMargin;
                    break;

                case Gravity.RIGHT:
                    childLeft = parentRight - width - lp.rightMargin;
                    break;

                case Gravity.LEFT:
                default:
                    childLeft = parentLeft + lp.leftMargin;
            }

            switch (verticalGravity) {
                case Gravity.TOP:
                    childTop = parentTop + lp.topMargin;
                    break;

                case Gravity.CENTER_VERTICAL:
                    childTop = (parentTop + (parentBottom - parentTop - height) / 2) + lp.topMargin - lp.bottomMargin;
                    break;

                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;

                default:
                    childTop = parentTop + lp.topMargin;
                    break;
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);

        }
        // Recorded only after every child has been handled, so each tab in this pass sees the old
        // count.
        tabCountField = tabCount_;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int tabCount_ = (tabs == null) ? 0 : tabs.size();
        // Same split of the children as in onLayout.
        final int last = indexOfChild(getTab(0));
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            } else if (i < last) {
                // Content children are measured exactly at full width and the height left above
                // the tab strip.
                child.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measureHeight - tabHeight, MeasureSpec.EXACTLY));
                continue;
            } else if ((i >= last) && (i < last + tabCount_)) {
                // Tabs are re-measured only if the width or tab count changed. getMeasuredWidth()
                // still holds the previous pass's value at this point.
                if (getMeasuredWidth() != measureWidth || tabCountField != tabCount_) {
                    // Each tab gets an equal share of the width, so 1080 / 4 tabs = 270. Integer
                    // division can leave a few pixels unused on the right.
                    child.measure(MeasureSpec.makeMeasureSpec(measureWidth / tabCount_, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
                }
                continue;
            }
            // Children after the tabs are measured against the full size, ignoring the tab strip.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        // Takes the spec sizes as they are, whatever the mode.
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public void onThemeChanged(boolean dayMode) {
        // Reloads the bar drawable from the theme and sets its bounds to the tab strip so the next
        // draw uses the new theme.
        background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
        background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        invalidate();
    }

    public int getTabCount() {
        return (tabs == null) ? 0 : tabs.size();
    }

    public View getTab(int index) {
        // A negative index would be passed on to ArrayList.get, which throws.
        if (tabs != null && index < tabs.size()) {
            return tabs.get(index);
        }
        return null;
    }

    /**
     * The list is created on the first addTab. The view is also added as a child, so its child
     * index follows any existing children.
     */
    public void addTab(View tabView) {
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        tabs.add(tabView);
        addView(tabView);
    }

    public void updateDayNight(final boolean dayMode) {
        // Drawable bounds depend on the measured size. Before the first measure, the update waits
        // for the next global layout.
        final int measuredHeight = getMeasuredHeight();
        if (measuredHeight > 0) {
            LOG.D("roche", "onThemeChangedV2 getMeasuredHeight() > 0");
            if (dayMode) {
                background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
            } else {
                background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg_night);
            }
            background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
            statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
            invalidate();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs only once. If the view is still
                    // unmeasured at that point, the update is dropped.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getMeasuredHeight() > 0) {
                        if (dayMode) {
                            background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg);
                        } else {
                            background = ThemeManager.getInstance().getDrawable(R.drawable.bottombar_bg_night);
                        }
                        LOG.D("roche", "onThemeChangedV2 OnGlobalLayoutListener() getMeasuredHeight() > 0");
                        background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
                        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
                        invalidate();
                    }
                }
            });
        }
    }

    public void setTabBarDrawable(Drawable drawable) {
        background = drawable;
        // Only a ColorDrawable gets its bounds set to the tab strip here. Any other drawable is
        // drawn with the bounds it already has.
        if (drawable instanceof ColorDrawable) {
            background.setBounds(0, getMeasuredHeight() - tabHeight, getMeasuredWidth(), getMeasuredHeight());
        }
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    public void setDrawCallback(DrawCallback callback) {
        drawCallback = callback;
    }

    public ArrayList<View> getTabs() {
        return this.tabs;
    }

    @Override
    public void requestLayout() {
        // The off-thread report happens before forwarding, so every off-thread call is reported
        // even though it still takes effect.
        checkMainThread();
        if (IreaderApplication.isUIThread(Thread.currentThread())) {
            super.requestLayout();
        } else {
            // Off the UI thread, the layout request is posted and runs later on the UI thread
            // instead of right away.
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NightAnimateMainTabFrameLayout.super.requestLayout();
                }
            });
        }
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
