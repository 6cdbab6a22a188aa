/*
 * Starts the login and phone-binding screens and runs follow-up work once the login outcome is
 * known. The start methods funnel into startLoginActivity, which stores the success and failure
 * runnables, result code and delay in static fields before launching LoginActivity. completeLogin
 * later posts the matching runnable, calls any LoginCallback, clears the stored state and returns
 * the result code. Only one pending login is held, so a new start replaces the runnables of an
 * earlier one, and both methods must run on the main thread. submitNoteOrLogin and submitTopicNote
 * send a signed authorization request and route its response code to success, login,
 * phone-binding, nickname or dialog handling.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.EditorSubmitState;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper {
	public static final String BOOKSHELF_LABEL = "云书架"; // 书架云标签
	public static final String KEY_LOGIN_FROM_BIND_PHONE = "loginFromBindPhone";

	/**
	 * 想法
	 */
	public static final String TYPE_IDEA = "idea";
	/**
	 * 书单
	 */
	public static final String TYPE_BOOKLIST = "booklist";
	/**
	 * 章评_网文
	 */
	public static final String TYPE_CHAP_COMMENT = "chapComment";

	/**
	 * Maps content-type keys to the display names sent as loginFromSource; only TYPE_IDEA and
	 * TYPE_CHAP_COMMENT have entries, so other keys resolve to null.
	 */
	private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>() {
		{
			put(TYPE_IDEA, "想法");
			put(TYPE_CHAP_COMMENT, "章评_网文");
		}
	};

	/**
	 * Pending login state, written by startLoginActivity and read, then cleared, by completeLogin.
	 * loginDelay is not cleared, so getLoginFinishDelay reports the delay of the most recent
	 * start.
	 */
	private static Runnable loginSuccessAction;
	private static Runnable loginFailAction;

	private static int loginResultCode;
	private static int loginDelay;
	/**
	 * Set only by startLoginForCallback and loginWithRequestCode, before the login screen starts,
	 * and cleared by completeLogin.
	 */
	private static LoginCallback loginCallback;

	/**
	 * Starts login for a result with the given launcher source, no delay and no failure runnable.
	 */
	public static void launchLogin(Activity activity, LauncherByType launcherBy, Runnable action) {
		loginInternal(activity, action, 0, 0, launcherBy, true);
	}

	public interface LoginCallback {
		void onLoginResult(boolean success);
	}

	public static void launchLoginWithBundle(Activity activity, Bundle launchExtraParam, Runnable action) {
		launchLoginWithCallbacks(activity, launchExtraParam, action, null);
	}

	/**
	 * Starts LoginActivity for a result, keeping action for success and failAction for failure;
	 * the extra bundle travels as launcherExtraParam.
	 */
	public static void launchLoginWithCallbacks(Activity activity, Bundle launchExtraParam, Runnable action,
	                                            Runnable failAction) {
		startLoginActivity(activity, action, 0, 0, null, true, failAction, launchExtraParam);
	}

	/**
	 * Unlike the bundle variants, this starts LoginActivity without expecting a result and delays
	 * the success runnable by delayTime milliseconds once completeLogin runs.
	 */
	public static void startLoginWithParams(Activity activity, Bundle launchExtraParam, Runnable loginSuccessAction,
	                                        int delayTime) {
		startLoginActivity(activity, loginSuccessAction, 0, delayTime, null, false, null, launchExtraParam);
	}

	/**
	 * Opens LoginActivity with LauncherFor set to LoginByWx and stores no pending runnables,
	 * result code or delay.
	 */
	public static void startWxLogin(ActivityBase activity) {
		Intent it = new Intent(activity, LoginActivity.class);
		it.putExtra("LauncherFor", LauncherForType.LoginByWx);
		activity.startActivity(it);
		Util.overridePendingTransition(activity, 0, 0);
	}

	/**
	 * Same as startWxLogin but with LoginByPhone.
	 */
	public static void startPhoneLogin(Activity activity) {
		Intent it = new Intent(activity, LoginActivity.class);
		it.putExtra("LauncherFor", LauncherForType.LoginByPhone);
		activity.startActivity(it);
		Util.overridePendingTransition(activity, 0, 0);
	}

	/**
	 * Launches login from the current activity and tags the request with the display name of the
	 * source key, which is null when the key has no entry. Like startJsBindPhone, it leaves the
	 * stored login runnables unchanged.
	 */
	private static void startLoginFromSource(String mLoginFromSource) {
		Intent it = new Intent(APP.getCurrActivity(), LoginActivity.class);
		it.putExtra("LauncherBy", LauncherByType.Person);

		Bundle launchExtraParam = new Bundle();
		String loginFromSourceName = getLoginSourceName(mLoginFromSource);
		launchExtraParam.putString("loginFromSource", loginFromSourceName);
		it.putExtra("launcherExtraParam", launchExtraParam);
		APP.getCurrActivity().startActivityForResult(it, 28672);
		Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
	}

	static void launchBindPhone() {
		startJsBindPhone();
	}

	/**
	 * Does not check the login state; it starts login for a result, and completeLogin then posts
	 * action on success or failAction on failure.
	 */
	public static void loginThenRun(Activity activity, Runnable action, Runnable failAction) {
		loginInternalWithRunnable(activity, action, 0, 0, null, true, failAction);
	}

	/**
	 * 跳转到绑定手机界面
	 */
	private static void startJsBindPhone() {
		Intent it = new Intent(APP.getCurrActivity(), LoginActivity.class);
		it.putExtra("LauncherBy", LauncherByType.JSBindPhone);
		it.putExtra("LauncherFor", LauncherForType.BIND_PHONE);
		// The data extra carries the JSON object {"loginFromBindPhone":true} as a string.
		JSONObject data = new JSONObject();
		try {
			data.put(KEY_LOGIN_FROM_BIND_PHONE, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		it.putExtra("data", data.toString());
		APP.getCurrActivity().startActivityForResult(it, 28672);
		Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
	}

	/**
	 * The action runs synchronously when PluginRely reports a logged-in user; otherwise it waits
	 * for completeLogin after a successful login.
	 */
	public static void runIfLoggedIn(Activity activity, Runnable action) {
		if (PluginRely.isLoginSuccess()) {
			action.run();
		} else {
			loginWithCallback(activity, action);
		}
	}

	public static void runIfLoggedInWithBundle(Activity activity, Bundle launchExtraParam, Runnable action) {
		if (PluginRely.isLoginSuccess()) {
			action.run();
		} else {
			launchLoginWithBundle(activity, launchExtraParam, action);
		}
	}

	/**
	 * Called when the login screen finishes. It posts the success or failure runnable on the
	 * application handler after loginDelay ms, notifies the callback, then resets the pending
	 * state so each stored runnable fires at most once. Example: a start with resultCode 5 and
	 * delay 200 that succeeds posts the action 200 ms later and returns 5; a failure returns 0.
	 */
	public static int completeLogin(boolean isLoginSuccess) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new IllegalMonitorStateException("must invoke  methods in main thread");
		}
		int resultCode = isLoginSuccess ? loginResultCode : 0;
		if (loginSuccessAction != null && isLoginSuccess) {
			IreaderApplication.getInstance().getHandler().postDelayed(loginSuccessAction, loginDelay);
		} else if (loginFailAction != null && !isLoginSuccess) {
			IreaderApplication.getInstance().getHandler().postDelayed(loginFailAction, loginDelay);
		}
		if (loginCallback != null) {
			loginCallback.onLoginResult(isLoginSuccess);
		}
		loginSuccessAction = null;
		loginFailAction = null;
		loginResultCode = 0;
		loginCallback = null;
		return resultCode;
	}

	private static void loginInternal(Activity activity, Runnable loginSuccessAction, int resultCode, int delayTime,
	                                  LauncherByType launcherBy, boolean isStartForResult) {
		loginInternalWithRunnable(activity, loginSuccessAction, resultCode, delayTime, launcherBy, isStartForResult,
				null);
	}

	private static void loginInternalWithRunnable(Activity activity, Runnable loginSuccessAction, int resultCode,
	                                              int delayTime, LauncherByType launcherBy, boolean isStartForResult, Runnable loginFailAction) {
		startLoginActivity(activity, loginSuccessAction, resultCode, delayTime, launcherBy, isStartForResult,
				loginFailAction, null);
	}

	/**
	 * Common path of every start method. The pending fields are written before the activity
	 * starts, so they are in place when the login screen calls completeLogin; a null activity
	 * returns before any field is written. Launches use request code 28672 when isStartForResult
	 * is set, and no transition animation.
	 */
	private static void startLoginActivity(Activity activity, Runnable loginSuccessAction, int resultCode,
	                                       int delayTime, LauncherByType launcherBy, boolean isStartForResult, Runnable loginFailAction,
	                                       Bundle launchExtraParam) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new IllegalMonitorStateException("must invoke  methods in main thread");
		}
		if (activity == null) {
			return;
		}
		AccountHelper.loginSuccessAction = loginSuccessAction;
		AccountHelper.loginFailAction = loginFailAction;
		AccountHelper.loginResultCode = resultCode;
		AccountHelper.loginDelay = delayTime;
		Intent it = new Intent(activity, LoginActivity.class);
		if (launcherBy != null) {
			it.putExtra("LauncherBy", launcherBy);
		}
		if (launchExtraParam != null) {
			it.putExtra("launcherExtraParam", launchExtraParam);
		}
		if (isStartForResult) {
			activity.startActivityForResult(it, 28672);
		} else {
			activity.startActivity(it);
		}
		Util.overridePendingTransition(activity, 0, 0);
	}

	/**
	 * When the user is already logged in, the action runs at once with no delay.
	 */
	public static void loginWithDelay(Activity activity, Runnable action) {
		// The action is posted 500 ms after a successful login.
		runIfLoggedInOrLogin(activity, action, 0, 500, true, null);
	}

	/**
	 * Does not check the login state; the action runs only after a successful login.
	 */
	public static void loginWithCallback(Activity activity, Runnable loginSuccessAction) {
		loginForResult(activity, loginSuccessAction, 0, 0);
	}

	public static void loginForRequest(Activity activity, Runnable loginSuccessAction, int delayTime) {
		loginForResult(activity, loginSuccessAction, 0, delayTime);
	}

	private static void loginForResult(Activity activity, Runnable loginSuccessAction, int resultCode, int delayTime) {
		loginInternal(activity, loginSuccessAction, resultCode, delayTime, null, true);
	}

	/**
	 * The callback is stored before launch and reports success or failure, and resultCode is what
	 * completeLogin returns on success. The login page is started without a result.
	 */
	public static void startLoginForCallback(Activity activity, Bundle launchExtraParam, int resultCode,
	                                         LoginCallback loginCallback) {
		AccountHelper.loginCallback = loginCallback;
		startLoginActivity(activity, null, resultCode, 0, null, false, null, launchExtraParam);
	}

	/**
	 * Same as startLoginForCallback, but started for a result and without an extra bundle.
	 */
	public static void loginWithRequestCode(Activity activity, int resultCode, LoginCallback loginCallback) {
		AccountHelper.loginCallback = loginCallback;
		loginForResult(activity, null, resultCode, 0);
	}

	public static void startSimpleLogin(Activity activity) {
		loginForResult(activity, null, 0, 0);
	}

	private static void openEntranceUrl(String url) {
		UrlLauncher.open(url);
	}

	/**
	 * 检查账号状态后，直接执行或发起专题笔记内容授权验证
	 */
	public static void submitNoteOrLogin(String source, Runnable onSuccess, Runnable onNetworkFail, String showLoginBooks,
	                                     String showBindBooks, String content, final Runnable runAlreadyBind) {
		// An invalid or logged-out account gets the login prompt, with showLoginBooks as its text
		// and source as the login source, and nothing is submitted.
		if (!Account.getInstance().isAccountValid() || !Account.getInstance().isLogin()) {
			showLoginPrompt(showLoginBooks, source);
		} else {
			// With no source, the request is sent whenever a network is present.
			if (STR.isEmptyNull(source)) {
				// A net type of -1 runs onNetworkFail, if given, and skips the request.
				if (Device.getNetType() == -1) {
					if (onNetworkFail != null) {
						onNetworkFail.run();
					}
					return;
				}

				submitTopicNote(source, onSuccess, onNetworkFail, showLoginBooks, showBindBooks, content, runAlreadyBind);

			} else {
				// With a source, a phone-bound account and empty content succeed at once without a
				// request; otherwise the request is sent as in the no-source branch.
				if (Account.getInstance().isBindPhone() && TextUtils.isEmpty(content)) {
					onSuccess.run();
				} else {
					if (Device.getNetType() == -1) {
						if (onNetworkFail != null) {
							onNetworkFail.run();
						}
						return;
					}

					submitTopicNote(source, onSuccess, onNetworkFail, showLoginBooks, showBindBooks, content, runAlreadyBind);
				}

			}
		}

	}

	static void handleAuthError(JSONObject rootData) {
		showAccountLevelDialog(rootData);
	}

	/**
	 * 专题笔记内容授权验证
	 */
	public static void submitTopicNote(String source, Runnable onSuccess, Runnable onNetworkError, String message,
	                                   String bindPhoneMsg, String content, Runnable onAlreadyBound) {

		// Each call uses a new channel, so retries from the listener share no channel with earlier
		// attempts.
		final HttpChannel authChannel = new HttpChannel();
		authChannel.setOnHttpEventListener(
				new AuthEventListener(onNetworkError, onSuccess, source, message, bindPhoneMsg, content, onAlreadyBound));
		// Example: source "abc" gives URL_K12_ACCOUNT_AUTH + "&type=topic&source=abc", and
		// appendURLParam then adds its own parameters.
		String url = URL.URL_K12_ACCOUNT_AUTH + "&type=topic";
		if (!STR.isEmptyNull(source)) {
			url += "&source=" + source;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usr", PluginRely.getUserName());
		// The timestamp and sign copied below are read from params after addSignParam runs, and
		// the request sends content, topicType, usr, timestamp and sign.
		PluginRely.addSignParam(params);

		ArrayMap<String, String> sortParams = new ArrayMap<>();
		sortParams.put("content", content);
		sortParams.put("topicType", "note");
		sortParams.put("usr", params.get("usr"));
		sortParams.put("timestamp", params.get("timestamp"));
		sortParams.put("sign", params.get("sign"));

		url = URL.appendURLParam(url);

		authChannel.getUrlString(url, sortParams);
		// The listener hides this dialog on finish or error, and cancelling the dialog cancels the
		// request.
		APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.OnDialogEventListener() {

			@Override
			public void onCancel(Object object) {
				authChannel.cancel();
			}
		});
	}

	/**
	 * Holds the arguments of one submitTopicNote call, so retries can repeat it with the same
	 * values.
	 */
	static class AuthEventListener implements OnHttpEventListener {
		final Runnable onNetworkError;
		final Runnable onSuccess;
		final Runnable onAlreadyBound;
		final String source;
		final String message;
		final String bindPhoneMsg;
		final String content;

		AuthEventListener(Runnable onNetworkError, Runnable onSuccess, String source, String message, String bindPhoneMsg, String content, Runnable onAlreadyBound) {
			this.onNetworkError = onNetworkError;
			this.onSuccess = onSuccess;
			this.source = source;
			this.message = message;
			this.bindPhoneMsg = bindPhoneMsg;
			this.content = content;
			this.onAlreadyBound = onAlreadyBound;
		}

		@Override
		public void onHttpEvent(AbsHttpChannel channel, int event, Object param) {
			// Events other than finish and error are ignored.
			switch (event) {
				case AbsHttpChannel.EVENT_ON_FINISH_STRING: { // 获取结果
					APP.hideProgressDialog();
					// A null body hides the dialog and runs no runnable.
					if (param == null) {
						return;
					}
					try {
						final JSONObject rootData = new JSONObject(param.toString());
						// A missing code reads as -1. Every non-zero code re-allows super submit
						// in EditorSubmitState before the branch for that code runs.
						int code = rootData.optInt("code", -1);
						if (code != 0) {
							EditorSubmitState.getInstance().setSuperSubmitAllowed(true);
						}
						// Code 0 posts onSuccess to the UI thread, and 53007 opens the nickname
						// change with two runnables that both resubmit the note. 50000 shows the
						// login prompt, 50001 the bind-phone prompt and 50007 the dialog built
						// from the response, while 60002 posts onAlreadyBound. Any other code
						// toasts the response msg, or a default text when msg is absent.
						if (code == 0) {
							if (onSuccess != null) {
								IreaderApplication.getInstance().runOnUiThread(onSuccess);
							}
						} else if (code == 53007) {
							// 修改昵称后重试
							MineRely.changeNickName(APP.getCurrActivity(), new RetryTopicNoteSecondRunnable(this), new RetryTopicNoteRunnable(this));
						} else if (code == 50000) {
							showLoginPrompt(message, source);
						} else if (code == 50001) {
							showBindPhonePrompt(bindPhoneMsg);
						} else if (code == 50007) {
							handleAuthError(rootData);
						} else if (code == 60002) {
							if (onAlreadyBound != null) {
								IreaderApplication.getInstance().runOnUiThread(onAlreadyBound);
							}
						} else {// 其他有msg则弹出msg
							IreaderApplication.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									EditorSubmitState.getInstance().setSuperSubmitAllowed(true);
									String msg = rootData.optString("msg", APP.getAppContext()
											.getString(R.string.account_auth_fail));
									APP.showToast(msg);
								}
							});
						}
					} catch (Exception e) {
						// Invalid JSON in the body is handled like a network error.
						e.printStackTrace();
						if (onNetworkError != null) {
							IreaderApplication.getInstance().runOnUiThread(onNetworkError);
						}
					}
				}
				break;
				case AbsHttpChannel.EVENT_ON_ERROR:// 网络出错
					APP.hideProgressDialog();
					if (onNetworkError != null) {
						IreaderApplication.getInstance().runOnUiThread(onNetworkError);
					}
					break;
			}
		}

		/**
		 * Resubmits the note with the stored arguments; RetryTopicNoteSecondRunnable does the same
		 * thing.
		 */
		static class RetryTopicNoteRunnable implements Runnable {

			final AuthEventListener outer;

			RetryTopicNoteRunnable(AuthEventListener outer) {
				this.outer = outer;
			}

			@Override
			public void run() {
				AccountHelper.submitTopicNote(outer.source, outer.onSuccess, outer.onNetworkError, outer.message,
						outer.bindPhoneMsg, outer.content, outer.onAlreadyBound);

			}
		}

		static class RetryTopicNoteSecondRunnable implements Runnable {

			final AuthEventListener outer;

			RetryTopicNoteSecondRunnable(AuthEventListener outer) {
				this.outer = outer;
			}

			@Override
			public void run() {
				AccountHelper.submitTopicNote(outer.source, outer.onSuccess, outer.onNetworkError, outer.message,
						outer.bindPhoneMsg, outer.content, outer.onAlreadyBound);
			}
		}
	}

	/**
	 * 根据key获取含义
	 *
	 * @param key
	 * @return
	 */
	private static String getLoginSourceName(String key) {
		// Empty keys and keys without an entry return null; e.g. "booklist" gives null while
		// "idea" gives its display name.
		if (!TextUtils.isEmpty(key) && TYPE_NAMES.containsKey(key)) {
			return TYPE_NAMES.get(key);
		}
		return null;
	}

	/**
	 * Runs on the UI thread. An empty message opens login at once; otherwise an alert offers
	 * login, and only its confirm button opens it.
	 */
	static void showLoginPrompt(final String message, final String loginFromSource) {
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (STR.isEmptyNull(message)) {
					startLoginFromSource(loginFromSource);
					return;
				}
				AccountHelper.showAlertDialog(APP.getString(R.string.login), message, R.array.alert_btn_login,
						new Runnable() {
							@Override
							public void run() {
								startLoginFromSource(loginFromSource);
							}
						});
			}
		});
	}

	/**
	 * An empty msg falls back to the account_bindphone string, and the confirm button starts phone
	 * binding.
	 */
	static void showBindPhonePrompt(final String msg) {
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String message = msg;
				if (STR.isEmptyNull(message)) {
					message = APP.getString(R.string.account_bindphone);
				}
				AccountHelper.showAlertDialog(APP.getString(R.string.ask_tital), message,
						R.array.alert_btn_account_bindphone, new Runnable() {
							@Override
							public void run() {
								AccountHelper.launchBindPhone();
							}
						});
			}
		});
	}

	/**
	 * Uses Account.isLogin rather than PluginRely; a null activity or null action does nothing at
	 * all.
	 */
	public static void ensureLoggedIn(Activity activity, Bundle launchExtraParam, Runnable loginSuccessAction) {
		if (activity != null && loginSuccessAction != null) {
			boolean isLogin = Account.getInstance().isLogin();
			if (isLogin) {
				loginSuccessAction.run();
			} else {
				launchLoginWithBundle(activity, launchExtraParam, loginSuccessAction);
			}
		}
	}

	/**
	 * When the user is not logged in, the resultCode, delay, start mode and launcher source go to
	 * the pending login; when logged in, the action runs synchronously.
	 */
	public static void runIfLoggedInOrLogin(Activity activity, Runnable loginSuccessAction, int resultCode,
	                                        int delayTime, boolean isStartForResult, LauncherByType launcherBy) {
		if (activity != null && loginSuccessAction != null) {
			boolean isLogin = Account.getInstance().isLogin();
			if (isLogin) {
				loginSuccessAction.run();
			} else {
				loginInternal(activity, loginSuccessAction, resultCode, delayTime, launcherBy, isStartForResult);
			}
		}
	}

	/**
	 * 弹窗
	 *
	 * @param title    弹框标题
	 * @param msg      弹框内容
	 * @param arrayRes 按钮文字
	 * @param action   点击事件
	 */
	public static void showAlertDialog(final String title, final String msg, final int arrayRes, final Runnable action) {
		// Shows nothing, and never runs action, unless the current activity is an ActivityBase.
		// The listener is set on the activity's dialog controller before showing, replacing any
		// previous one, and only footer event 11 runs the action.
		Activity currentActivity = APP.getCurrActivity();
		if (currentActivity != null && currentActivity instanceof ActivityBase) {
			ActivityBase activity = (ActivityBase) currentActivity;
			activity.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
				@Override
				public void onEvent(int which, Object tag) {
					if (action != null && which == 11) {
						action.run();
					}
				}
			});
			activity.getAlertDialogController().showDialog(currentActivity, msg, title, arrayRes);
		}
	}

	/**
	 * The dialog text is the response msg, and the confirm button opens the url from data.url, or
	 * an empty url when data is absent.
	 */
	private static void showAccountLevelDialog(final JSONObject response) {
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = response.optString("msg");
				JSONObject data = response.optJSONObject("data");
				final String url = data != null ? data.optString("url") : "";
				AccountHelper.showAlertDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_account_level,
						new Runnable() {
							@Override
							public void run() {
								AccountHelper.openEntranceUrl(url);
							}
						});
			}
		});
	}

	/**
	 * How long the login page waits before it reports a finished login: a successful one waits the
	 * delay the caller asked for, a failed one none.
	 */
	public static int getLoginFinishDelay(boolean loginSuccess) {
		return loginSuccess ? loginDelay : 0;
	}

	/**
	 * Reads a stored preference that defaults to true when it was never set.
	 */
	public static boolean isForceLogin() {
		return SPHelper.getInstance().getBoolean("MSG_TASK_ID_THRIDPLATFORM_forceLogin", true);
	}
}
