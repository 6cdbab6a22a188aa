/*
 * Builds and shows a bottom-anchored dialog offered when the user leaves reading, filled from an
 * ExitReadInfo and reporting its exposure and button clicks to the Sensors analytics helper. The
 * view tree is built in the constructor, attached in onCreate, and laid out and animated in
 * show(). show() also raises the shared GlobalFieldRely.isShowingGlobalDialog flag and passes the
 * task key to ReadTaskManager. Analytics events are sent only after setData has been called, so
 * callers must call setData before show() to get the exposure event.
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

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.DrawableUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class ExitReadDialog extends AlertDialog {

    private TextView leftButton;
    private TextView rightButton;
    private Activity activity;
    /**
     * Supplies the task key and the four texts; the key is read in initViews, resolveTaskName and
     * show().
     */
    private ExitReadInfo info;

    private NightShadowLinearLayout rootView; //弹窗外部布局
    private TextView titleView; //弹窗标题
    private TextView contentView;   //弹窗内容
    private ImageView closeButton;  //关闭按钮

    private ExitReadListener listener;

    // 神策字段
    private boolean hasTrackInfo;
    /**
     * These analytics fields, with hasTrackInfo, are filled only by setData; until then both
     * tracking methods return without sending anything.
     */
    private String fromPage;
    private String pageName;
    private String taskName;
    private int itemId;
    private int chaptersId;

    /**
     * initViews runs here rather than in onCreate, so rootView and the buttons exist before
     * onCreate attaches rootView as the content view.
     */
    public ExitReadDialog(@NonNull Activity activity, @NonNull ExitReadInfo info, ExitReadListener listener) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.info = info;
        this.listener = listener;
        initViews();
    }

    /**
     * Maps the task key to the label sent as "position"; it is called only from setData. The key
     * must be non-null, because a switch on a null String throws NullPointerException.
     */
    private void resolveTaskName() {
        //任务key
        String key = info.getTaskKey();
        switch (key) {
            case "new_user_reading_task":
                taskName = "新人阅读福利-退出";
                break;
            case "reading_task":
                taskName = "累计阅读时长任务";
                break;
            case "add_bookshelf_task":
                taskName = "加入书架任务";
                break;
            case "wastage_task":
                taskName = "预流失用户金币-退出";
                break;
            // An unrecognised key leaves taskName null. Android's JSONObject.put drops a key whose
            // value is null, so the events then carry no "position".
            default:
                taskName = null;
        }
    }
    private void initViews() {
        //任务key
        String key = info.getTaskKey();

        // The layout is inflated with no parent, so the dialog window supplies its layout params
        // later in show().
        rootView = (NightShadowLinearLayout) View.inflate(activity, R.layout.exit_continue_read_dialog_layout, null);
        int r = Util.dipToPixel(APP.getResources(), 10);
        rootView.setCorners(r, 3);

        closeButton = rootView.findViewById(R.id.exit_read_dialog_back);
        titleView = rootView.findViewById(R.id.exit_read_dialog_title);
        contentView = rootView.findViewById(R.id.exit_read_dialog_content);
        leftButton = rootView.findViewById(R.id.Id_left_btn);
        rightButton = rootView.findViewById(R.id.Id_right_btn);

        //设置数据
        titleView.setText(info.getTitle());
        contentView.setText(info.getContent());
        leftButton.setText(info.getLeftText());
        rightButton.setText(info.getRightText());

        //点击事件
        closeButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);

        // Each button's tag holds the task key, so a listener receiving only the View can still
        // read it.
        leftButton.setTag(key);
        rightButton.setTag(key);

        // 设置左右按钮样式
        leftButton.setBackground(DrawableUtil.getRoundDrawable(Util.dipToPixel2(20),0x0d333333));
        rightButton.setBackground(DrawableUtil.getRoundDrawable(Util.dipToPixel2(20),activity.getResources().getColor(R.color.color_read_history_bg)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        // Consumes the back key so it never closes the dialog. Touching outside still cancels, and
        // that path goes through cancel() and clears the global flag.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void show() {
        // Any exception in these steps is logged and reported as a custom crash instead of
        // propagating. The steps after the failing one, including the flag, the task-time save and
        // the exposure event, are then skipped.
        try {
            Window window = getWindow();
            SystemBarUtil.dialogWindowFocusNotAle(window);
            super.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width at
            // the bottom with its content's height.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = -1;
            lp.height = -2;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            // The flag is set only after super.show() succeeds, so a failed show never leaves it
            // raised.
            GlobalFieldRely.isShowingGlobalDialog = true;
            ReadTaskManager.getInstance().saveTaskTime(info.getTaskKey());
            trackPopupShow();
        } catch (Exception ex) {
            LOG.e(ex);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitReadDialog", ex);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only cancel resets the flag here; a bare dismiss() from outside the click listener leaves it
     * set.
     */
    @Override
    public void cancel() {
        super.cancel();
        GlobalFieldRely.isShowingGlobalDialog = false;
    }

    /**
     * 弹窗曝光埋点
     */
    public void trackPopupShow() {
        if (!hasTrackInfo) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", fromPage);
            jsonObject.put("page", pageName);
            jsonObject.put("block","弹窗");
            jsonObject.put("position", taskName);
            jsonObject.put("content", "金币任务");
            jsonObject.put("item_id", itemId);
            jsonObject.put("chapters_id", chaptersId);
            MineRely.sensorsTrack("popup_Window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加神策数据
     *
     * @param pageName   页面名字
     */
    public void setData(String pageName, int itemId, int chaptersId, String fromPage) {
        hasTrackInfo = true;
        this.pageName = pageName;
        resolveTaskName();
        this.itemId = itemId;
        this.chaptersId = chaptersId;
        this.fromPage = fromPage;
    }

    /**
     * 按钮点击
     */
    public void onClickEvent(String button) {
        if (!hasTrackInfo) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_page", fromPage);
            jsonObject.put("page", pageName);
            jsonObject.put("block","弹窗");
            jsonObject.put("position", taskName);
            jsonObject.put("content", "金币任务");
            jsonObject.put("button", button);
            jsonObject.put("item_id", itemId);
            jsonObject.put("chapters_id", chaptersId);
            MineRely.sensorsTrack("click_window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the close, left and right buttons, which it tells apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A rapid repeat click is still reported to the auto-tracker but leaves the dialog
            // open and fires no callback.
            if (Util.inQuickClick()) {

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            dismiss();
            // This flag is set in show() and reset on this click path and on cancel.
            GlobalFieldRely.isShowingGlobalDialog = false;
            // The dialog is already dismissed when the listener runs, so a callback may open
            // another dialog without this one in the way. The click event records the button's
            // displayed text.
            if (v == leftButton) {
                if (listener != null) { //左按钮点击事件
                    listener.onLeftButtonClick(v, info);
                }
                onClickEvent(info.getLeftText());
            } else if (v == rightButton) {
                if (listener != null) { //右按钮点击事件
                    listener.onRightButtonClick(v, info);
                }
                onClickEvent(info.getRightText());
            } else if (v == closeButton) {  //点击关闭按钮
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Callers receive the same ExitReadInfo the dialog was built with. The close button has no
     * callback.
     */
    public interface ExitReadListener {

        void onLeftButtonClick(View view, @NonNull ExitReadInfo info);

        void onRightButtonClick(View view, @NonNull ExitReadInfo info);
    }
}
