/*
 * A horizontal title-bar base class for the bookshelf: each constructor hands layout setup to the
 * subclass's initView. Clicks on child views forward the view's tag to a registered menu listener
 * and are then reported to the analytics helper. Theme, refresh and data hooks do nothing here, so
 * subclasses override only the ones they need.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.dj.qinxian.qXqNNNXq.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

public abstract class BaseShelfTitleBar extends LinearLayout implements OnThemeChangedListener, View.OnClickListener {
    /**
     * Action codes a child view can carry as its tag; onClick passes that tag to the listener as
     * the position.
     */
    public static final int ACTION_BACK=0;
    public static final int ACTION_EDIT=1;
    public static final int ACTION_SORT=2;
    public static final int ACTION_SEARCH=3;
    public static final int ACTION_MORE=4;
    
    public BaseShelfTitleBar(Context context) {
        super(context);
        // initView runs inside the superclass constructor, before subclass field initializers, so
        // implementations must not depend on their own fields.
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

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if(menuClickListener!=null){
            // Precondition: every view wired to this listener needs an Integer tag, because a
            // missing tag cannot be unboxed and throws.
            menuClickListener.onMenuClick(v,(Integer)v.getTag());
        }
        // Tracking runs whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onThemeChanged(boolean isDark) {

    }


    private OnMenuClickListener menuClickListener;
    public void setMenuClickListener(OnMenuClickListener menuClickListener){
        this.menuClickListener=menuClickListener;
    }

    public void onRefresh(){

    }

    public void bindData(SignInfo userInfo){

    }

    /**
     * 是否显示“...”菜单
     */
    public boolean canShowMenu() {
        return true;
    }

    public interface OnMenuClickListener{
        void onMenuClick(View v,int position);
    }

    /**
     * 获取“...”View
     */
    public View getMoreMenuView(){
        // Returns null when the subclass layout holds no view with this id.
        return findViewById(R.id.Id_shelf_menu_more);
    }
}
