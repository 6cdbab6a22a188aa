/*
 * Abstract horizontal bar that is the base for the bookshelf title bar. Each constructor hands the
 * context to the subclass's initView. Clicks on menu views go to one registered listener, with the
 * view's tag as the index. The theme, data and refresh hooks do nothing by default.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dj.guaman.R;
import com.dj.guaman.sign.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

public abstract class BaseShelfTitleBar extends LinearLayout implements OnThemeChangedListener, View.OnClickListener {

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_TWO = 1;
    public static final int TYPE_ONE = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v, int index);
    }

    private OnMenuItemClickListener listener;

    public BaseShelfTitleBar(Context context) {
        super(context);
        // initView runs inside the superclass constructor, so a subclass's own fields still hold
        // their default values when it runs.
        initView(context);
    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected abstract void initView(Context context);

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public View getMoreMenuView() {
        return findViewById(R.id.Id_shelf_menu_more);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            // Each view wired to this handler must carry an Integer tag. When a listener is set, a
            // missing tag throws on unboxing before the click is tracked.
            listener.onMenuItemClick(v, (Integer) v.getTag());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public boolean isMenuEnabled() {
        // Always true here; subclasses can override it to report the menu as disabled.
        return true;
    }

    @Override
    public void onThemeChanged(boolean isDark) {

    }

    public void onShelfDataChanged(SignInfo signInfo) {

    }

    public void onShelfRefresh() {

    }

}
