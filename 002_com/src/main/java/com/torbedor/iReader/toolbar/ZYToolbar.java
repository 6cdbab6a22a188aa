/*
 * A Toolbar that shows its title in its own centered TextView, can grow by the status bar height
 * and paint a colored cover over that strip, and recolors its icons and text on theme changes.
 * Titles set during Toolbar's own constructor are held in pendingTitle until the TextView exists.
 * The title's width follows whether the menu has visible items. Once setCustomBackground is
 * called, theme changes keep that drawable instead of the theme's title bar background.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.view.widget.titlebar.ITitlebarMenu;

public class ZYToolbar extends Toolbar implements OnThemeChangedListener {

    private Drawable backgroundDrawable;
    private Drawable navigationIcon;
    /**
     * When true, the layout height and top padding include statusBarHeight.
     */
    private boolean fitStatusBar;
    private boolean coverEnabled = true;
    private boolean forceDrawCover;
    private boolean hasCustomBackground;
    /**
     * Zero whenever the bar is not fitting the status bar; otherwise the height added by
     * setFitStatusBar.
     */
    private int statusBarHeight;
    private Paint statusBarPaint;
    private TextView titleView;
    private LayoutParams titleLayoutParams;
    /**
     * Set only if setTitle(CharSequence) runs before titleView exists, which can happen during the
     * super constructor.
     */
    private CharSequence pendingTitle;

    public ZYToolbar(Context context) {
        super(context);
        initView(context, null);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initTitleView() {
        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColorStateList(R.color.color_text));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        // Must run before addView so the view is added with the centered Toolbar layout params.
        updateTitleLayout();
        addView(titleView);
    }

    private boolean hasVisibleMenuItems() {
        return getMenu().hasVisibleItems();
    }

    private void initView(Context context, AttributeSet attrs) {
        statusBarPaint = new Paint();
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        initTitleView();
        // Applies any title captured during the super constructor; null leaves the view empty.
        titleView.setText(pendingTitle);
    }

    private void updateTitleLayout() {
        if (titleLayoutParams == null) {
            titleLayoutParams = new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER;

        }
        // With visible menu items the title spans the bar; without them it wraps its text and is
        // centered by gravity.
        if (hasVisibleMenuItems()) {
            titleLayoutParams.width = LayoutParams.MATCH_PARENT;
        } else {
            titleLayoutParams.width = LayoutParams.WRAP_CONTENT;
        }
        titleView.setLayoutParams(titleLayoutParams);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the cover sits above them. It needs cover enabled, status
        // bar fitting on, and either StatusBarUtil's requirement or the forced flag.
        if (coverEnabled && fitStatusBar && (StatusBarUtil.needDrawStatusBarCover() || forceDrawCover)) {
            // Covers the top strip from 0 to statusBarHeight, the padding area added by
            // setFitStatusBar.
            canvas.drawRect(0, 0, getRight(), statusBarHeight, statusBarPaint);
        }
    }

    @Override
    public Drawable getNavigationIcon() {
        return super.getNavigationIcon();
    }

    @Override
    public void onThemeChanged(boolean isFirst) {
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        setIconColor(ThemeManager.getInstance().getColor(R.color.theme_title_color));
        // A custom background survives theme switches; otherwise the theme's title bar drawable is
        // reapplied.
        setBackgroundDrawable(hasCustomBackground ? backgroundDrawable : ThemeUtil.getTitleBarBackground());
        invalidate();
    }

    public void setIconColor(@ColorInt int col) {
        navigationIcon = getNavigationIcon();
        if (navigationIcon != null) {
            // mutate keeps the color filter from spreading to other users of the same icon
            // resource.
            navigationIcon.mutate().setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
        }
        setTitleTextColor(col);
        if (getMenu() != null && getMenu().size() > 0) {
            for (int i = 0; i < getMenu().size(); i++) {
                Drawable d = getMenu().getItem(i).getIcon();
                if (d != null) {
                    d.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
                }

            }
        }
        // The custom titleView is itself a child TextView, so this loop also recolors it along
        // with any added text or ITitlebarMenu views.
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View child = getChildAt(i);
            if (child != null) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(col);
                } else if (child instanceof ITitlebarMenu) {
                    ((ITitlebarMenu) child).setColorFilter(col);
                }
            }

        }
    }

    public void addCustomView(View v, Toolbar.LayoutParams params) {
        v.setLayoutParams(params);
        addView(v, params);
    }

    /** At the right end of the bar. */
    public void addCustomView(View v) {
        // Uses a wrap-content size with right gravity, the same params given to both
        // setLayoutParams and addView.
        addCustomView(v, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
    }

    /**
     * 强制绘制
     */
    public void setForceDrawCover(boolean enabled) {
        forceDrawCover = enabled;
    }

    /**
     * 绘制状态栏背景
     * 开启后,确保调用 {@link #setStatusBarCoverColor(int)} 适配夜间模式
     */
    public void setCoverEnabled(boolean enabled) {
        coverEnabled = enabled;
        invalidate();
    }

    public void addRightView(View view) {
        // The view is made a square whose side equals the title bar height dimension.
        int iconSize = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        LayoutParams lp = new LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.RIGHT;
        view.setLayoutParams(lp);
        addView(view, lp);
    }

    public void addCenterView(View view) {
        int iconSize = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        // The view gets a fixed width of 200dp converted to pixels, with the title bar height as
        // its height.
        LayoutParams lp = new LayoutParams(Util.dipToPixel(getContext(), 200), iconSize);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        addView(view, lp);
    }

    public void setFitStatusBar(boolean enabled) {
        // The early return stops repeated calls from adding or removing the height twice.
        // getLayoutParams must be non-null by this point.
        if (fitStatusBar == enabled) {
            return;
        }
        fitStatusBar = enabled;

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (fitStatusBar) {
            statusBarHeight = Util.getStatusBarHeight();
        } else {
            // For example, a height of 48 with a status bar of 24 becomes 72 on enabling, and
            // disabling subtracts 24 to return to 48.
            lp.height = lp.height - statusBarHeight;
            statusBarHeight = 0;
        }
        // Enabling adds the status bar height on top of the current height. Disabling has already
        // removed the previously added height above, so it adds 0 here.
        lp.height = lp.height + statusBarHeight;

        // The top padding pushes the content below the strip that the cover paints.
        setPadding(0, statusBarHeight, 0, 0);
    }

    public void refreshStatusBarPadding(boolean portrait) {
        // Portrait orientation returns without touching height or padding.
        if (portrait) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (fitStatusBar) {
            statusBarHeight = Util.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
        // Replaces the height with the status bar height alone (for example 24, or 0) rather than
        // adding to the current value.
        lp.height = statusBarHeight;

        setPadding(0, statusBarHeight, 0, 0);
    }

    public void setCustomBackground(Drawable background) {
        this.backgroundDrawable = background;
        this.hasCustomBackground = true;
        // The condition is always true, so the given drawable is applied directly.
        // hasCustomBackground makes onThemeChanged keep reusing it.
        setBackgroundDrawable(1 == 1 ? background : ThemeUtil.getTitleBarBackground());
    }

    public void setTitleBold(boolean bold) {
        if (titleView != null) {
            titleView.getPaint().setFakeBoldText(bold);
        }
    }

    /**
     * Takes effect on the next draw and is overwritten by StatusBarUtil's color on the next theme
     * change.
     */
    public void setStatusBarCoverColor(int col) {
        statusBarPaint.setColor(col);
    }

    @Override
    public void setTitle(CharSequence text) {
        // titleView is null only while the super constructor runs, so the text is parked for
        // initView.
        if (titleView == null) {
            pendingTitle = text;
            return;
        }
        updateTitleLayout();
        titleView.setText(text);
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        super.setTitleTextAppearance(context, resId);
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        // The superclass colors the built-in title and the custom titleView is mirrored, keeping
        // both in step.
        super.setTitleTextColor(color);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Unlike the CharSequence overload there is no pending path here, so this must be called
        // after construction.
        updateTitleLayout();
        titleView.setText(getResources().getText(resId));
    }
}
