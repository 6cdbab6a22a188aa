/*
 * Gives subclasses empty defaults for the progress, tip, theme, login and destroy methods, plus
 * zero for getAnimDuration. setClickListener stores its listener in a protected field for
 * subclasses to wire up. Subclasses only need to build their children in initViews.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseAnimProgressLayout extends FrameLayout implements BaseAnimProgressInterface{

    protected View.OnClickListener clickListener;

    public BaseAnimProgressLayout(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setCurTipCount(int count) {

    }

    @Override
    public void updateRightCountTv() {

    }

    @Override
    public void setAnimTipStr(String tipStr) {

    }

    @Override
    public void startCompleteSingleTaskAnim() {

    }

    @Override
    public int getAnimDuration() {
        return 0;
    }

    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void updateTheme(String themeKey) {

    }

    @Override
    public void updateLoginStatus(boolean isLogin) {

    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public BaseAnimProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews runs once per instance. It runs inside
     * the constructor, before any subclass field initializers.
     */
    public BaseAnimProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    protected abstract void initViews(Context context);
}
