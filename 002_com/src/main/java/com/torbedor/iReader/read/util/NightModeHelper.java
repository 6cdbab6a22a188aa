/*
 * Offers night mode by showing a grey bar at the bottom of the activity's window, at most once as
 * counted in temporary preferences. The bar has a message on the left and an action on the right.
 * isNightTime only reports whether the local hour falls in the night window; showNightModeSnackbar
 * does not call it, so callers decide when to offer. The bar is a separate application window that
 * removes itself after five seconds through a delayed callback on the application handler. If the
 * user taps the action first, the bar is removed at once and the reader settings open.
 */
package com.torbedor.iReader.read.util;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Calendar;

/**
 *描述 根据时间推荐夜间模式
 */
public class NightModeHelper {

    public static final String NIGHT_MODE_SNACKBAR_KEY = "night_mode_snackbar_key";

    public static final int SNACKBAR_SHOW_LIMIT = 1;

    public static boolean enabled = true;

    public static void init() {
    }

    public static boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        LOG.I("isNightTime","isNightTime hour:"+hour);
        // True from 22:00 through 06:59: hour 23 or 6 gives true, hour 7 or 21 gives false.
        return hour >= 22 || hour < 7;
    }

    public static void showNightModeSnackbar(Activity activity) {
        if (activity == null) {
            return;
        }

        // Nothing is offered when automatic night switching is already on.
        if (ConfigMgr.getInstance().getGeneralConfig().mAutoNightSwitch) {
            return;
        }

        int count = SPHelperTemp.getInstance()
                .getInt(NIGHT_MODE_SNACKBAR_KEY, 0);
        if (count >= SNACKBAR_SHOW_LIMIT) {
            return;
        }

        // The count is raised before the bar is built, so a later failure still uses up the single
        // allowed showing.
        SPHelperTemp.getInstance().setInt(NIGHT_MODE_SNACKBAR_KEY, count + 1);

        RelativeLayout snackbar = new RelativeLayout(APP.getAppContext());
        snackbar.setBackgroundColor(Color.GRAY);

        TextView textView = new TextView(APP.getAppContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(APP.getString(R.string.night_snackbar_message));
        textView.setTextSize(16);
        textView.setTextColor(activity.getResources().getColor(R.color.color_dark_text_primary));

        // Both labels are 50dp tall and vertically centred, pinned 20dp in from the left and right
        // edges.
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                Util.dipToPixel(APP.getAppContext(), 50));

        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textLayoutParams.leftMargin = Util.dipToPixel(APP.getAppContext(), 20);

        snackbar.addView(textView, textLayoutParams);

        TextView actionView = new TextView(APP.getAppContext());
        actionView.setGravity(Gravity.CENTER);
        actionView.setText(APP.getString(R.string.night_snackbar_action));
        // Here the unit is given as sp explicitly; the one-argument call above also uses sp, so
        // both labels are 16sp.
        actionView.setTextSize(COMPLEX_UNIT_SP, 16);
        actionView.setTextColor(Color.BLUE);

        RelativeLayout.LayoutParams
                actionViewLayoutParams
                = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                Util.dipToPixel(APP.getAppContext(), 50));

        actionViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionViewLayoutParams.rightMargin = Util.dipToPixel(APP.getAppContext(), 20);

        snackbar.addView(actionView, actionViewLayoutParams);

        final WindowManager windowManager = activity.getWindowManager();
        final WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();

        windowLayoutParams.gravity = Gravity.BOTTOM;     //底部对齐
        windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
        windowLayoutParams.windowAnimations = R.style.autoNightAnim;
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input such as Back stays with the activity while the bar is shown.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowLayoutParams.alpha = 1.0f;

        windowManager.addView(snackbar, windowLayoutParams);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Timed removal of the bar's window, run by the delayed post below unless it is
                // cancelled first.
                windowManager.removeView(snackbar);
            }
        };

        snackbar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Drops the pending removal once the bar has left the window by any route, so the
                // runnable does not run against a view that is already gone.
                IreaderApplication.getInstance().getHandler().removeCallbacks(runnable);
            }
        });

        // Posted to the application's handler rather than the view, so the pending callback has to
        // be removed explicitly.
        IreaderApplication.getInstance().getHandler().postDelayed(runnable, 5000);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancel the timed removal before removing the view so that it cannot fire later.
                IreaderApplication.getInstance().getHandler().removeCallbacks(runnable);
                windowManager.removeView(snackbar);

                Intent intent = new Intent(activity, ActivityReaderSetting.class);
                intent.putExtra("setting_type", "default");
                activity.startActivity(intent);

                // Slide-in transition for the settings screen, applied right after startActivity.
                Util.overridePendingTransition(activity,
                        R.anim.push_left_in, R.anim.push_left_out);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
