/*
 * A popup with two items, an import item and a local-directory item, that forwards clicks to a
 * listener and keeps a mode flag deciding which item is enabled. An import click made in local
 * mode switches to import mode, disables the import item and enables the local one. A local click
 * always returns to local mode and reverses that. A touch outside the popup dismisses it, and
 * owners can also set both items' state directly through setItemsEnabled.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class ToolBarPop extends PopupWindow {
    /**
     * The two modes are separate bits (1 and 16) tested with masks, but mode is only ever assigned
     * one of them at a time.
     */
    private static final int MODE_LOCAL = 1;
    private static final int MODE_IMPORT = 1 << 4;

    private TextView intelligentImportView;
    private TextView localDirView;
    private OnPopItemClickListener listener;
    /**
     * Starts in local mode, so the first import click is the one that switches modes.
     */
    private int mode = MODE_LOCAL;

    private boolean isLocalMode() {
        return (mode & MODE_LOCAL) == MODE_LOCAL;
    }

    private boolean isImportMode() {
        return (mode & MODE_IMPORT) == MODE_IMPORT;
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
        // Inflated with no parent, so the root's layout_* attributes are not applied; the window
        // size is set explicitly below instead.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.toolbar_pop_layout, null);
        intelligentImportView = layout.findViewById(R.id.action_mode_intelligent_import);
        localDirView = layout.findViewById(R.id.action_mode_local_dir);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup window take focus and receive key events such as back.
        setFocusable(true);
        setTouchable(true);
        intelligentImportView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Only the switching click changes state. Once in import mode this item is
                        // disabled, so it gets no further clicks until local mode re-enables it.
                        if (isLocalMode()) {
                            mode = MODE_IMPORT;
                            setItemsEnabled(false, true);
                        }
                        // The listener is told of the click even when the mode just changed, and
                        // it sees the items already updated.
                        if (listener != null) {
                            listener.onImportClick(view);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                }
        );

        localDirView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Assigned unconditionally; this item only receives clicks while it is enabled,
                // which is import mode or after a direct setItemsEnabled call.
                mode = MODE_LOCAL;
                setItemsEnabled(true, false);
                if (listener != null) {
                    listener.onLocalDirClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // For an outside touch the touched view is clicked and the popup dismissed.
                // Returning true consumes the event, while other actions return false so normal
                // touch handling continues.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    view.performClick();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(OnPopItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The first argument controls the import item and the second the local item. Each gets both
     * its enabled state and the matching primary or disabled text color, so look and behavior stay
     * in step.
     */
    public void setItemsEnabled(boolean importEnable, boolean localEnable) {
        if (importEnable) {
            intelligentImportView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            intelligentImportView.setEnabled(true);
        } else {
            intelligentImportView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            intelligentImportView.setEnabled(false);
        }
        if (localEnable) {
            localDirView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            localDirView.setEnabled(true);
        } else {
            localDirView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            localDirView.setEnabled(false);
        }
    }


    /**
     * Both callbacks receive the item view that was clicked, after the popup has updated its own
     * mode and item state.
     */
    public interface OnPopItemClickListener {
        void onImportClick(View view);

        void onLocalDirClick(View view);
    }
}
