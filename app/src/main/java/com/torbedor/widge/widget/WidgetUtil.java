package com.torbedor.widge.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;

import java.util.ArrayList;
import java.util.List;

/** The app's home screen widgets: whether one is on the home screen, and asking to add one. */
public class WidgetUtil {

    /** Set when a widget opens a book to listen to: the reader starts reading aloud once it opened. */
    public static boolean needOpenTTSOnOpenBookSuccess;

    private static List<AppWidgetProviderInfo> providers(AppWidgetManager manager) {
        List<AppWidgetProviderInfo> own = new ArrayList<>();
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider.getPackageName().equals(APP.getPackageName())) {
                own.add(info);
            }
        }
        return own;
    }

    /** True when one of the app's widgets is on the home screen. */
    public static boolean curHasAddWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(APP.getAppContext());
        for (AppWidgetProviderInfo info : providers(manager)) {
            if (manager.getAppWidgetIds(info.provider).length > 0) {
                return true;
            }
        }
        return false;
    }

    /** True when the launcher can add one of the app's widgets and none is there yet. */
    public static boolean canShowWidgetAdd(int scene) {
        Context context = APP.getAppContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        return manager.isRequestPinAppWidgetSupported() && !providers(manager).isEmpty() && !curHasAddWidget();
    }

    /**
     * The widget guide for leaving the reader: it shows (status 1) while the launcher can add the
     * app's widget and none is on the home screen yet.
     */
    public static ComponentGuideTactic getTactic() {
        Context context = APP.getAppContext();
        return new ComponentGuideTactic(canShowWidgetAdd(3) ? 1 : 0,
                context.getString(R.string.component_guide_main_title),
                context.getString(R.string.component_guide_second_title),
                context.getString(R.string.component_guide_desc));
    }

    /** Asks the launcher to add the app's first widget. */
    public static void showAddWidgetInfo(int scene) {
        if (!canShowWidgetAdd(scene)) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(APP.getAppContext());
        manager.requestPinAppWidget(providers(manager).get(0).provider, null, null);
    }
}
