/*
 * Holds the chosen push and location platform names in a lazily created singleton and saves each
 * through SPHelper under the keys EnablePlatformPush and EnablePlatformLBS. loadSettings must run
 * before the getters return stored values, since both fields start as null. Each setter updates
 * its field and storage together, so a later reload yields the same value. The class also exposes
 * platform names, keys and flags as constants.
 */
package com.dj.qinxian.push;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

public class PushConfig {
	public static final int platformFlag = 1;
	public static final String baiduPlatform = "baidu";

	public static final String ireaderName = "ireader";

	public static final String xiaomiPlatform = "xiaomi";
	public static final String youmengPlatform = "youmeng";
	public static final String oppoPlatform = "oppo";
	public static final String honorPlatform = "honor";
	public static final String vivoPlatform = "vivo";
	public static final String huaweiPlatform = "huawei";
	public static final String selrerixPlatform = "selrerix";
	public static final String igexinPlatform = "igexin";

	private static final String appIdSecondary = "YOUR_APP_ID_SECONDARY";
	private static final String appIdPrimary = "YOUR_APP_ID_PRIMARY";
	private static final String appIdTertiary = "YOUR_APP_ID_TERTIARY";
	private static final String wechatAppId = "YOUR_WECHAT_APP_ID";

	public static final String authorTypeKey = "AuthorType";
	public static final String appSecretKey = "AppSecret";
	public static final String appKey = "AppKey";
	public static final int authorTypeOne = 1;
	public static final int authorTypeTwo = 2;
	private static final String signatureKey = "YOUR_SIGNATURE_KEY";

	public static final String nocketName = "nocket";
	public static final String sinaAccountType = "THIRDPLATFORM_ACCOUNT_SINA";
	public static final int tencentFlagZero = 0;
	public static final String tencentAccountType = "THIRDPLATFORM_ACCOUNT_TENCENT";
	public static final String youmengOffFlag = "youmengoff";
	public static final String navIndexKey = "NavIndex";
	public static final String actionTypeKey = "ActionType";
	public static final String urlKey = "Url";

	// 缓存20天过期 ms
	public static final int cacheExpireMillis = 20 * 24 * 60 * 60 * 1000;
	/**
	 * Stays null until loadSettings or setPushPlatform runs; loadSettings replaces an empty value
	 * with youmeng.
	 */
	private String pushPlatform;
	private String lbsPlatform;
	private static PushConfig instance;

	private PushConfig() {
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static PushConfig getInstance() {
		// The lock makes the null check and the creation one step, so concurrent first calls share
		// a single instance.
		synchronized (PushConfig.class) {
			if (instance == null) {
				instance = new PushConfig();
			}
		}
		return instance;
	}

	/**
	 * 设置push平台
	 * 
	 * @param pushPlatform
	 */
	public void setPushPlatform(String pushPlatform) {
		// The field is set before saving, so getPushPlatform shows the change at once; an empty
		// value is saved as given and becomes youmeng only when loadSettings next runs.
		this.pushPlatform = pushPlatform;
		SPHelper.getInstance().setString("EnablePlatformPush",
				this.pushPlatform);
	}

	public void loadSettings() {
		pushPlatform = SPHelper.getInstance().getString(
				"EnablePlatformPush", youmengPlatform);
		lbsPlatform = SPHelper.getInstance().getString(
				"EnablePlatformLBS", baiduPlatform);

		// Only the push value gets this check; an empty LBS value read from storage is kept as is.
		if (TextUtils.isEmpty(pushPlatform)) {
			pushPlatform = youmengPlatform;
		}
	}

	public String getLbsPlatform() {
		return lbsPlatform;
	}

	/**
	 * Same as loadSettings: re-reads both values from storage.
	 */
	public void reloadSettings() {
		loadSettings();
	}

	public String getPushPlatform() {
		return pushPlatform;
	}

	public void setLbsPlatform(String lbsPlatform) {
		this.lbsPlatform = lbsPlatform;
		SPHelper.getInstance().setString("EnablePlatformLBS",
				this.lbsPlatform);
	}

	public static final String getSignatureKey() {
		return signatureKey;
	}

}
