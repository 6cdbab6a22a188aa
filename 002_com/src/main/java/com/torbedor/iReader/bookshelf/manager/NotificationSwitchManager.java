/*
 * Manages a prompt asking the user to turn on app notifications, and limits how often it appears
 * with counters in SPHelperTemp. shouldShowSwitchDialog reads the cancel count, show count and
 * last show date to decide. showSwitchDialog updates the show count and date, reports an exposure
 * event and shows the dialog. Its buttons either open system settings or add to the cancel count.
 * refreshSwitchState resets all three counters when the switch goes from on to off, comparing
 * against the in-memory lastSwitchState.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Date;

public class NotificationSwitchManager {

	private static final String KEY_USER_CANCEL_TIMES = "NOTIFICATION_SWITCH_USER_CANCEL_TIMES"; //用户取消次数
	private static final String KEY_SHOW_DIALOG_TIMES = "NOTIFICATION_SWITCH_SHOW_DIALOG_TIMES";	//弹窗展示次数
	private static final String KEY_SHOW_DIALOG_DATE = "NOTIFICATION_SWITCH_SHOW_DIALOG_DATE";	//弹窗最近展示日期
	/**
	 * Held only in memory and null at start, so the first refreshSwitchState call after launch can
	 * never trigger a reset.
	 */
	private static String lastSwitchState;	//上次通知栏开关状态

	/**
	 * 取消次数+1
	 */
	public static void increaseCancelTimes() {
		SPHelperTemp sp = SPHelperTemp.getInstance();
		sp.setInt(KEY_USER_CANCEL_TIMES, sp.getInt(KEY_USER_CANCEL_TIMES, 0) + 1);
	}

	/**
	 * 显示通知开关弹窗
	 *
	 * @param activity
	 * @param msg
	 * @param isDiscover 是否是发现页     是 则是true 否为false
	 */
	public static void showSwitchDialog(final Context activity, String msg, final boolean isDiscover) {
		if (activity == null) {
			return;
		}
		SPHelperTemp sp = SPHelperTemp.getInstance();
		// Count and date are written before the dialog appears, so a prompt counts as shown even
		// if the user picks neither button.
		sp.setInt(KEY_SHOW_DIALOG_TIMES, sp.getInt(KEY_SHOW_DIALOG_TIMES, 0) + 1);
		sp.setLong(KEY_SHOW_DIALOG_DATE, System.currentTimeMillis());
		String title = APP.getString(R.string.notification_switch_dialog_title);
		//曝光点
		ArrayMap<String, String> exposureMap = new ArrayMap<String, String>();
		exposureMap.put("page_type", isDiscover ? "notify_dis_win" : "notify_bk_win");
		exposureMap.put("cli_res_type", "expose");
		BEvent.showEvent(exposureMap, true, null);
		AlertDialogController controller = new AlertDialogController();
		controller.showDialog(activity, DefaultView.getDefaultContent(msg, null),
		title, R.array.notification_switch, true, false);
		controller.setListenerResult(new IDefaultFooterListener() {
			@Override
			public void onEvent(int which, Object object) {
				switch (which) {
					// 11 and 12 are the footer button ids passed to onEvent. Any other value falls
					// through and does nothing.
					case 11: //去开启
						//点击点
						ArrayMap<String, String> exposureMap = new ArrayMap<String, String>();
						exposureMap.put("page_type", isDiscover ? "notify_dis_win" : "notify_bk_win");
						exposureMap.put("cli_res_type", "open");
						BEvent.clickEvent(exposureMap, true, null);

						openAppNotificationSettings(activity);
						break;
					case 12: //关闭
						//点击点
						ArrayMap<String, String> exposureMap2 = new ArrayMap<String, String>();
						// Gives the same page_type as the open branch, written with the condition
						// reversed.
						exposureMap2.put("page_type", !isDiscover ? "notify_bk_win" : "notify_dis_win");
						exposureMap2.put("cli_res_type", "cancel");
						BEvent.clickEvent(exposureMap2, true, null);

						increaseCancelTimes();
						break;
				}
			}
		});
	}

	/**
	 * 按是否是发现页选择文案并显示通知开关弹窗
	 * isDiscover是否是发现页         是 则是true 否为false
	 */
	public static void showOverStatusDialog(Context activity, final boolean isDiscover) {
		showSwitchDialog(activity, APP.getString(isDiscover ? R.string.notification_switch_dialog_msg_overstatus :
				R.string.notification_switch_dialog_msg), isDiscover);
	}

	/**
	 * 刷新应用通知栏开关状态
	 * 当通知栏开关状态是打开->关闭时，重置弹窗规则
	 * @param activity
	 */
	public static void refreshSwitchState(Context activity) {
		boolean isEnabled = isNotificationEnabled(activity);
		String switchStateNow = isEnabled ? "on" : "off";
		// Only an on-to-off change resets the counters. Off-to-off, on-to-on and off-to-on keep
		// them. Setting the date to 0 makes the next interval check measure from the epoch, so the
		// 5-day gap is met at once.
		if ("off".equals(switchStateNow) && "on".equals(lastSwitchState)) {
			SPHelperTemp sp = SPHelperTemp.getInstance();
			sp.setLong(KEY_SHOW_DIALOG_DATE, 0);
			sp.setInt(KEY_SHOW_DIALOG_TIMES, 0);
			sp.setInt(KEY_USER_CANCEL_TIMES, 0);
		}
		lastSwitchState = switchStateNow;
	}

	/**
	 * 跳转到系统设置开启app权限
	 */
	public static void openAppNotificationSettings(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// SDK 9 and above opens this package's app details screen, and the else branch covers
		// every lower level. FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
		// Activity.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(intent);
	}

	//-------------------------------------通知开关检测-------------------------------------

	/**
	 * 检测是否需要弹出通知栏开关弹窗
	 * 1、本地记录用户取消次数 <3次
	 * 2、应用通知开关处于关闭
	 * 3、已弹窗次数<=1，且弹窗间隔大于等于5天=》弹窗
	 * 4、已弹窗次数为2，且弹窗间隔大于等于15天=》弹窗
	 *
	 * @param activity
	 * @return true：需要弹窗；false：不需要；
	 */
	public static boolean shouldShowSwitchDialog(Context activity) {
		//书架上正在显示其他弹窗时不弹出
		if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
			return false;
		}
		//从本地获取用户取消次数、弹窗次数、弹窗日期
		SPHelperTemp sp = SPHelperTemp.getInstance();
		int userCancelTimes = sp.getInt(KEY_USER_CANCEL_TIMES, 0);				//用户取消次数
		//取消次数达到3次或通知已开启时不再弹出
		if (userCancelTimes >= 3 || isNotificationEnabled(activity)) {
			return false;
		}
		int dialogShowTimes = sp.getInt(KEY_SHOW_DIALOG_TIMES, 0);				//弹窗弹出次数
		// With no saved date this is 0, the epoch, so the gap to now is many days and a first
		// prompt is allowed.
		long dialogShowDateL = sp.getLong(KEY_SHOW_DIALOG_DATE, 0);			//弹窗上次弹出日期
		Date dialogShowDate = new Date(dialogShowDateL);								//转换为date
		Date nowDate = new Date(System.currentTimeMillis());							//现在日期
		int dialogShowInterval = DATE.betweenDay(dialogShowDate, nowDate);//弹窗间隔 天
		// Example: shown once and last shown 4 days ago gives false, while 5 days ago gives true.
		// After two shows the gap must reach 15 days. At three or more shows it returns false
		// until refreshSwitchState resets the count.
		if (dialogShowTimes <= 1) {
			return dialogShowInterval >= 5;
		}
		if (dialogShowTimes == 2) {
			return dialogShowInterval >= 15;
		}
		return false;
	}

	public static void onStatusChanged(Context context, boolean enable){

	}

	public static boolean isChannelBlocked(Context context, String fcp, int importance) {
		return false;
	}

	public static boolean isChannelEnabled(final Context context, final String channelId, final int importance) {
		return false;
	}
	/**
	 * 当前应用的信道通知是否开启
	 *
	 * @return
	 */
	public static boolean isNotificationEnabled(final Context context) {
		return false;
	}
}
