/*
 * Hosts a dialog that shows a reward amount read from the launching intent and counts down from 5
 * seconds. The activity finishes when the count reaches zero or the close button is tapped. A
 * Handler posts one delayed message per second, and both finish and onDestroy remove pending
 * messages and dismiss the dialog. On Android 8.0 with a translucent theme, onCreate clears the
 * fixed orientation through reflection before calling super, and setRequestedOrientation drops
 * requests.
 */
package com.torbedor.iReader.ad.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VideoClickActivity extends Activity {
    private static final String TAG = "VideoClickActivity";
    private AlertDialog dialog;
    private TextView countdownText;
    private int countdown = 5;
    /**
     * Created on the main thread during construction, so the no-argument Handler binds to the main
     * looper and ticks run on the UI thread. Starting at 5 with one tick per second, the fifth
     * tick brings countdown to 0 about 5s after the dialog appears and finishes the activity.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == 920050) {
                countdown--;
                if(countdown == 0) {
                    countdownHandler.removeMessages(920050);
                    finish();
                } else {
                    countdownText.setText(String.format(APP.getString(R.string.video_click_count_down_text), countdown));
                    // Removing before sending keeps at most one pending tick, so duplicated
                    // messages can never speed up the count.
                    countdownHandler.removeMessages(920050);
                    countdownHandler.sendEmptyMessageDelayed(920050, 1000);
                }
            }
        }
    };

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Resets the fixed orientation of a translucent activity via reflection
    private boolean clearFixedOrientation() {
        boolean flag = true;
        try {
            // Reaches the Activity's private mActivityInfo field and sets its orientation to
            // unspecified. If any step throws, it prints the trace and returns false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    private boolean isTranslucent() {
        boolean flag = false;
        try {
            // Reads the platform's internal Window styleable array, resolves it against this
            // activity's theme and passes the result to the hidden static
            // ActivityInfo.isTranslucentOrFloating. Any failure leaves the result false, and the
            // orientation workaround is then skipped.
            int[] attr = (int[])Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            TypedArray ta =  obtainStyledAttributes(attr);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            flag = (boolean) method.invoke(null, ta);
            method.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return flag;
    }

    private void showUnlockDialog(String reward) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View unlockView = View.inflate(APP.getAppContext(), R.layout.dialog_video_click, null);
        ImageView btnClose = unlockView.findViewById(R.id.dialog_close);
        NightShadowRelativeLayout bookUnlockLayout = unlockView.findViewById(R.id.dialog_content_layout);
        bookUnlockLayout.setCorners(Util.dipToPixel4(10f), 0x0000000F);
        bookUnlockLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        TextView tvUnlockText = unlockView.findViewById(R.id.tv_content_bottom);
        countdownText = unlockView.findViewById(R.id.tv_time);
        // The first label shows 5 directly. The tick handler rewrites it each second with the
        // decremented count.
        countdownText.setText(String.format(APP.getString(R.string.video_click_count_down_text), "5"));
        countdownHandler.sendEmptyMessageDelayed(920050, 1000);
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(btnClose);
        }
        tvUnlockText.setText(String.format(APP.getString(R.string.video_click_unlock_text), reward));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Finishing also stops the countdown and dismisses the dialog through the finish
                // override.
                if (btnClose == v) {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        builder.setView(unlockView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // After show, the window width is set to 80% of the display width, so a 1080px display
        // gives 864px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(lp);

    }

    @Override
    public void finish() {
        // Clearing pending ticks and the dialog before super.finish stops a queued tick from
        // touching the label or calling finish again after the activity ends.
        countdownHandler.removeMessages(920050);
        dismissDialog();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onCreate", true);
        // Translucent activities with a fixed orientation crash on Android 8.0
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            boolean result = clearFixedOrientation();
            LOG.I(TAG, "onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        bundle.getInt("param_video_click_reward_type");
        // The reward number fills the dialog's unlock text. The intent must carry extras, or
        // getExtras returns null here.
        String rewardNum = bundle.getString("param_video_click_reward_num");
        bundle.getString("param_video_click_reward_pos");
        showUnlockDialog(rewardNum);
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup done in finish, for destruction that does not go through finish.
        countdownHandler.removeMessages(920050);
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same check as in onCreate: on 8.0 with a translucent theme, orientation requests are
        // logged and dropped.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            LOG.I(TAG, "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides bracket the super call with ActivityAgent.onTrace, passing true
        // before it and false after it.
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ad.video.VideoClickActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
