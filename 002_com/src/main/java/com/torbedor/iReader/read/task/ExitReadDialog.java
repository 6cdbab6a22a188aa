/*
 * Shows a bottom-anchored dialog offering a coin task when the reader is leaving, filled with the
 * title, content and button labels from ExitReadPopupData. On show it sets the global dialog flag,
 * records a timestamp for the task key with ReadTaskManager, and, if setTrackingInfo was called
 * first, sends a popup analytics event. A button click dismisses the dialog, clears the flag,
 * forwards the task to the listener, and sends a click event carrying the button's label. The back
 * key is swallowed, so the dialog closes only through a button, the close view, or a touch
 * outside.
 */
package com.torbedor.iReader.read.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.DrawableFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class ExitReadDialog extends AlertDialog {

    private Activity activity;
    private NightShadowLinearLayout contentLayout;
    private ImageView backView;
    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Source of every displayed text and of the key used for tracking and for the saved timestamp.
     */
    private ExitReadPopupData task;
    private ExitDialogListener listener;
    private String fromPage;
    /**
     * page, position, itemId, chaptersId and fromPage are filled by setTrackingInfo and copied
     * into each analytics event.
     */
    private String page;
    private String position;
    private int itemId;
    private int chaptersId;
    /**
     * Stays false until setTrackingInfo is called; both tracking methods return early while it is
     * false.
     */
    private boolean trackingEnabled;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // A click that comes too soon after the previous one is recorded by the auto-tracker
            // but otherwise ignored.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            dismiss();
            // The dialog is dismissed and the global flag cleared before the listener runs, so a
            // listener that opens another dialog sees the flag already false.
            GlobalFieldRely.isShowingGlobalDialog = false;
            if (v == leftButton) {
                if (listener != null) {
                    listener.onLeftButtonClick(v, task);
                }
                // The button's displayed label is what gets reported as the clicked button.
                onClickEvent(task.getLeftBtn());
            } else if (v == rightButton) {
                if (listener != null) {
                    listener.onRightButtonClick(v, task);
                }
                onClickEvent(task.getRightBtn());
            } else if (v == backView) {
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public ExitReadDialog(@NonNull Activity activity, @NonNull ExitReadPopupData task, ExitDialogListener listener) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.task = task;
        this.listener = listener;
        initViews();
    }

    /**
     * Maps the task key to a fixed tracking label. Keys outside the four listed ones leave
     * position null, so events then carry no position.
     */
    private void resolveTaskPosition() {
        int type = -1;
        switch (task.getKey()) {
            case "wastage_task":
                type = 0;
                break;
            case "new_user_reading_task":
                type = 1;
                break;
            case "reading_task":
                type = 2;
                break;
            case "add_bookshelf_task":
                type = 3;
                break;
        }
        switch (type) {
            case 0:
                position = "预流失用户金币-退出";
                break;
            case 1:
                position = "新人阅读福利-退出";
                break;
            case 2:
                position = "累计阅读时长任务";
                break;
            case 3:
                position = "加入书架任务";
                break;
            default:
                position = null;
                break;
        }
    }

    private void initViews() {
        String key = task.getKey();

        contentLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.exit_continue_read_dialog_layout, null);
        // Corner radius of 10 dp; the second argument is passed through to NightShadowLinearLayout
        // as given.
        contentLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        //关闭按钮
        backView = contentLayout.findViewById(R.id.exit_read_dialog_back);

        titleView = contentLayout.findViewById(R.id.exit_read_dialog_title);
        contentView = contentLayout.findViewById(R.id.exit_read_dialog_content);
        leftButton = contentLayout.findViewById(R.id.Id_left_btn);
        rightButton = contentLayout.findViewById(R.id.Id_right_btn);

        titleView.setText(task.getTitle());
        contentView.setText(task.getContent());
        leftButton.setText(task.getLeftBtn());
        rightButton.setText(task.getRightBtn());

        backView.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        // Both buttons carry the task key as their tag, so listeners can read it from the clicked
        // view.
        leftButton.setTag(key);
        rightButton.setTag(key);
        leftButton.setBackground(DrawableFactory.createCornerDrawable(Util.dipToPixel2(20), 0x0D333333));
        rightButton.setBackground(DrawableFactory.createCornerDrawable(Util.dipToPixel2(20), activity.getResources().getColor(R.color.color_read_history_bg)));
    }

    /**
     * Sends a "click_window" event with the tracking fields and the button label. Any failure
     * while building or sending it is only printed.
     */
    public void onClickEvent(String button) {
        if (!trackingEnabled) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", fromPage);
            jsonObject.put("page", page);
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", position);
            jsonObject.put("content", "金币任务");
            jsonObject.put("button", button);
            jsonObject.put("item_id", itemId);
            jsonObject.put("chapters_id", chaptersId);
            MineRely.sensorsTrack("click_window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentLayout);

        // Touching outside goes through cancel(), which also clears the global dialog flag.
        setCanceledOnTouchOutside(true);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // Consumes the back key so it cannot close the dialog; all other keys fall
                // through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        GlobalFieldRely.isShowingGlobalDialog = false;
    }

    /**
     * Must be called before show() for the popup event to be sent. It also resolves the position
     * label from the task key.
     */
    public void setTrackingInfo(String page, int itemId, int chaptersId, String fromPage) {
        this.trackingEnabled = true;
        this.page = page;
        resolveTaskPosition();
        this.itemId = itemId;
        this.chaptersId = chaptersId;
        this.fromPage = fromPage;
    }

    /**
     * Sends a "popup_Window" event with the same fields as a click event, minus the button.
     */
    public void trackPopupWindow() {
        if (!trackingEnabled) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", fromPage);
            jsonObject.put("page", page);
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", position);
            jsonObject.put("content", "金币任务");
            jsonObject.put("item_id", itemId);
            jsonObject.put("chapters_id", chaptersId);
            MineRely.sensorsTrack("popup_Window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void show() {
        try {
            Window window = getWindow();
            // The two calls after super.show() depend on the window existing, so this ordering
            // brackets the show between setting and clearing the focus flag.
            SystemBarUtil.dialogWindowFocusNotAle(window);
            super.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            // The window spans the full width at the bottom of the screen and takes the height of
            // its content.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            // The timestamp is saved only after a successful show, so a show that throws records
            // nothing.
            GlobalFieldRely.isShowingGlobalDialog = true;
            ReadTaskManager.getInstance().saveTimestamp(task.getKey());
            trackPopupWindow();
        } catch (Exception e) {
            // Exceptions are logged and reported as a custom crash instead of propagating to the
            // caller.
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitReadDialog", e);
        }
    }

    public interface ExitDialogListener {

        void onLeftButtonClick(View v, @NonNull ExitReadPopupData task);

        void onRightButtonClick(View v, @NonNull ExitReadPopupData task);

    }
}
