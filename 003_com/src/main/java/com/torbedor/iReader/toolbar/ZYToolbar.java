/*
 * An AppCompat Toolbar that shows its title in its own centred single-line TextView and can
 * reserve a strip at the top for the status bar. setStatusBarInset grows the height and top
 * padding by the status-bar height, and dispatchDraw paints a cover colour over that strip when
 * the flags allow. Tint, background and cover colour are refreshed through onThemeChanged, and a
 * custom background set earlier survives theme changes. A title set before the title view exists
 * is kept in pendingTitle and applied in init.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.view.widget.titlebar.ITitlebarMenu;

public class ZYToolbar extends Toolbar implements OnThemeChangedListener {

    private TextView titleView;
    private LayoutParams titleLayoutParams;
    /**
     * Status-bar height when the inset is on, otherwise 0. It is the height of the painted cover
     * and the top padding.
     */
    private int statusBarHeight;
    private Paint statusBarPaint;
    /**
     * Makes the cover draw even when StatusBarUtil says it is not needed, and it is read on the
     * next draw.
     */
    private boolean forceStatusBarCover;
    private boolean statusBarInset;
    private boolean useCustomBackground;
    private Drawable customBackground;
    private Drawable savedNavigationIcon;
    private boolean drawStatusBarCover = true;
    /**
     * Has no initializer on purpose. A setTitle made while the superclass constructor runs stores
     * the title here before field initializers run, and an initializer would wipe it before init
     * reads it.
     */
    private CharSequence pendingTitle;

    public ZYToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZYToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        statusBarPaint = new Paint();
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        initTitleView();
        // Applies any title that arrived before titleView was created.
        if (pendingTitle != null) {
            setTitle(pendingTitle);
        }
    }


    private boolean hasVisibleMenuItems() {
        Menu menu = getMenu();
        return menu.hasVisibleItems();
    }

    private void initTitleView() {
        titleView = new TextView(getContext());
        // Single line, centred, ending in an ellipsis when too long, at 18dp.
        titleView.setTextColor(getResources().getColorStateList(R.color.color_text));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        updateTitleLayoutParams();
        addView(titleView);
    }

    /**
     * One LayoutParams object is created once and reused. Only its width changes afterwards.
     */
    private void updateTitleLayoutParams() {
        if (null == titleLayoutParams) {
            titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER;
        }

        // Visible menu items make the title fill the width, and with none it wraps its text.
        // Gravity CENTER places it either way.
        if (hasVisibleMenuItems()) {
            titleLayoutParams.width = LayoutParams.MATCH_PARENT;
        } else {
            titleLayoutParams.width = LayoutParams.WRAP_CONTENT;
        }

        titleView.setLayoutParams(titleLayoutParams);
    }

    /**
     * Runs after the children are drawn, so the cover rectangle lies over them. All three
     * conditions must hold, and with the inset off statusBarHeight is 0, so nothing would show
     * anyway.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawStatusBarCover
                && statusBarInset
                && (StatusBarUtil.needDrawStatusBarCover() || forceStatusBarCover)) {
            canvas.drawRect(0, 0, getRight(), statusBarHeight, statusBarPaint);
        }
    }

    /**
     * End视图，宽度和高度都使用默认配置了titlebar的
     *
     * @param view
     */
    public void addEndView(View view) {
        // A square of the titlebar height, placed at the right end.
        int length = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        LayoutParams params = new LayoutParams(length, length);
        params.gravity = Gravity.RIGHT;
        view.setLayoutParams(params);
        this.addView(view, params);
    }

    /**
     * 是否绘制状态栏区域
     * @param drawStatusBarCover
     */
    public void setDrawStatusBarCover(boolean drawStatusBarCover) {
        this.drawStatusBarCover = drawStatusBarCover;
        // Redraws at once so the cover appears or disappears without waiting for another change.
        invalidate();
    }

    public void setForceStatusBarCover(boolean force) {
        forceStatusBarCover = force;
    }

    /**
     * 给定的LayoutParams添加一个子视图
     *
     * @param view
     * @param params
     */
    public void addViewWithParams(View view, LayoutParams params) {
        view.setLayoutParams(params);
        this.addView(view, params);
    }

    /**
     * Tints the navigation icon, title, menu icons and child views with one colour. mutate() gives
     * the navigation icon its own state, so other users of the same drawable keep their colour.
     */
    public void setTintColor(@ColorInt int tintColor) {
        Drawable navigationIcon = getNavigationIcon();
        savedNavigationIcon = navigationIcon;
        if (navigationIcon != null) {
            navigationIcon.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        setTitleTextColor(tintColor);
        Menu menu = getMenu();
        if (menu != null && getMenu().size() > 0) {
            for (int i = 0; i < getMenu().size(); i++) {
                MenuItem menuItem = getMenu().getItem(i);
                Drawable menuDrawable = menuItem.getIcon();
                if (menuDrawable != null) {
                    menuDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        int childCount = getChildCount();
        // Every TextView child, including titleView, takes the colour as text colour, while
        // children implementing ITitlebarMenu get it as a colour filter.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(tintColor);
                } else if (child instanceof ITitlebarMenu) {
                    ((ITitlebarMenu) child).setColorFilter(tintColor);
                }
            }
        }
    }

    public void setStatusBarCoverColor(int color) {
        // Takes effect at the next draw, since no redraw is requested here.
        statusBarPaint.setColor(color);
    }

    @Override
    public Drawable getNavigationIcon() {
        return super.getNavigationIcon();
    }

    public void applyStatusBarHeight(boolean apply) {
        // Acts only when apply is false. It sets the height to the status-bar strip alone (or 0
        // with the inset off) and pads the top by the same amount. It needs layout params to be
        // attached already.
        if (!apply) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            statusBarHeight = statusBarInset ? Util.getStatusBarHeight() : 0;
            layoutParams.height = statusBarHeight;
            setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public void setTitleBold(boolean bold) {
        if (titleView != null) {
            titleView.getPaint().setFakeBoldText(bold);
        }
    }

    public void setCustomBackground(Drawable drawable) {
        customBackground = drawable;
        // With this flag set, onThemeChanged reapplies this drawable instead of the theme's
        // titlebar background.
        useCustomBackground = true;
        Drawable targetDrawable = false ? ThemeUtil.getTitleBarBackground() : drawable;
        setBackgroundDrawable(targetDrawable);
    }

    /***
     * Center视图，高度使用默认配置，宽度根据需求来
     *
     * @param view
     */
    public void addCenterView(View view) {
        int height = (int) APP.getResources().getDimension(R.dimen.general_titlebar_height);
        // 200dp wide and titlebar height, centred.
        LayoutParams params = new LayoutParams(Util.dipToPixel(getContext(), 200), height);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        this.addView(view, params);
    }

    public void setStatusBarInset(boolean statusBarInset) {
        // Returning on an unchanged value keeps the height adjustment below from being applied
        // twice.
        if (this.statusBarInset == statusBarInset) {
            return;
        }
        this.statusBarInset = statusBarInset;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int oldStatusBarHeight = statusBarHeight;
        statusBarHeight = this.statusBarInset ? Util.getStatusBarHeight() : 0;
        // Adjusts by the difference, so with a 72px status bar a 168px toolbar becomes 240px when
        // enabled and returns to 168px when disabled. The height must already be a fixed pixel
        // value and layout params must be attached.
        layoutParams.height += statusBarHeight - oldStatusBarHeight;
        setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * 主题改变回调
     *
     * @param isDarkTheme
     */
    @Override
    public void onThemeChanged(boolean isDarkTheme) {
        // Refreshes the cover colour, then the tint of icons and text, then the background, and
        // redraws once at the end.
        statusBarPaint.setColor(StatusBarUtil.getStatusBarCoverColor());
        int tintColor = ThemeManager.getInstance().getColor(R.color.theme_title_color);
        setTintColor(tintColor);
        Drawable targetDrawable = useCustomBackground ? customBackground : ThemeUtil.getTitleBarBackground();
        setBackgroundDrawable(targetDrawable);
        invalidate();
    }


    @Override
    public void setTitle(CharSequence title) {
        // Can be reached while the superclass constructor runs, before init has created titleView.
        // The title is saved for init to apply.
        if (titleView == null) {
            pendingTitle = title;
            return;
        }
        // Width is recomputed on every title change because menu items may have changed since the
        // last one.
        updateTitleLayoutParams();
        titleView.setText(title);
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        super.setTitleTextAppearance(context, resId);
        // The null check covers calls made during superclass construction, and the superclass's
        // own title gets the same appearance.
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Unlike the CharSequence overload it does not check for titleView, so it is meant for use
        // once construction has finished.
        updateTitleLayoutParams();
        titleView.setText(getResources().getText(resId));
    }
}
