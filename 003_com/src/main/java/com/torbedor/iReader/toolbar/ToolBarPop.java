/*
 * A popup menu with two options, intelligent import and local directory, that tracks which one is
 * the current mode. Choosing an option greys out and disables that option's button, enables the
 * other, tells the registered listener and reports the click to the analytics helper. All four
 * constructors build the same content through initView. A touch outside the popup dismisses it.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class ToolBarPop extends PopupWindow {

    /**
     * Distinct single bits, so a mode is tested by masking state rather than by equality.
     */
    private static final int STATE_LOCAL_DIR = 0x01;    // 本地目录
    private static final int STATE_INTELLIGENT_IMPORT = 0x10;    // 智能导入

    /**
     * Starts in local directory mode.
     */
    private int state = STATE_LOCAL_DIR;
    private TextView localDirView;
    private TextView intelligentImportView;
    /**
     * May be null, and both click handlers check before calling it.
     */
    private ToolBarPopListener listener;

    public interface ToolBarPopListener {
        /**
         * 智能导入
         * @param v
         */
        void onIntelligentImportClick(View v);

        /**
         * 本地目录
         * @param v
         */
        void onLocalDirClick(View v);

    }

    public ToolBarPop(Context context) {
        super(context);
        initView(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initView(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, and the window's width and height are then set explicitly
        // below.
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.toolbar_pop_layout, null);

        intelligentImportView = ll.findViewById(R.id.action_mode_intelligent_import);
        localDirView = ll.findViewById(R.id.action_mode_local_dir);

        //设置窗口布局
        setContentView(ll);
        //设置窗口的大小
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置窗口高度
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        //设置PopupWindow是否能响应外部点击事件
        setFocusable(true);
        //设置PopupWindow是否能响应点击事件
        setTouchable(true);

        intelligentImportView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The mode and buttons change only when leaving local directory mode. Afterwards
                // the import button is disabled (updateButtons(false, true)) and only the local
                // directory button stays clickable.
                if (isLocalDirState()) {
                    state = STATE_INTELLIGENT_IMPORT;
                    updateButtons(false, true);
                }
                // The listener is called after the buttons have been updated, so it sees the new
                // enabled state.
                if (listener != null) {
                    listener.onIntelligentImportClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        localDirView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Switching back is unconditional and reverses the buttons: import becomes enabled
                // again and local directory is disabled.
                state = STATE_LOCAL_DIR;
                updateButtons(true, false);
                if (listener != null) {
                    listener.onLocalDirClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE is only reported for touches beyond the popup's bounds. Returning
                // true consumes it, and any other event returns false so normal touch handling
                // goes on.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    v.performClick();// 触摸弹窗外部时调用performClick
                    dismiss();        // pop消失
                    return true;
                }
                return false;
            }
        });
    }


    private boolean isIntelligentImportState() {
        return (state & STATE_INTELLIGENT_IMPORT) == STATE_INTELLIGENT_IMPORT;
    }

    private boolean isLocalDirState() {
        // Masks with the flag's bit, so for 0x01 this is true only when that bit is set in state.
        return (state & STATE_LOCAL_DIR) == STATE_LOCAL_DIR;
    }

    /**
     * Each flag sets both the text colour and clickability of its own button. Colours come from
     * the application context's resources, not the popup's context.
     */
    public void updateButtons(boolean intelligentImportEnabled, boolean localDirEnabled) {
        if (intelligentImportEnabled) {
            intelligentImportView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            intelligentImportView.setEnabled(true);
        } else {
            intelligentImportView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            intelligentImportView.setEnabled(false);
        }
        if (localDirEnabled) {
            localDirView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            localDirView.setEnabled(true);
        } else {
            localDirView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            localDirView.setEnabled(false);
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops callbacks.
     */
    public void setListener(ToolBarPopListener l) {
        this.listener = l;
    }
}
