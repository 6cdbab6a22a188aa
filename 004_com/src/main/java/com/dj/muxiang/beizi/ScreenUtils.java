/*
 * Static helpers that read display metrics, giving the screen width in pixels and a pixel-to-dp
 * conversion with rounding.
 */
package com.dj.muxiang.beizi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * 获取屏幕宽度
     * @param context 上下文对象
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // The width comes from the default display's metrics and is in pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 像素转换
     *
     * @param context 上下文对象
     * @param pxVal   像素
     * @return DP单位的值
     */
    public static int pxToDp(Context context, int pxVal) {
        float dpvVal = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number:
        // density 2.0 and 101 px give 50.5 + 0.5 = 51 dp.
        return (int) (pxVal / dpvVal + 0.5f);
    }
}
