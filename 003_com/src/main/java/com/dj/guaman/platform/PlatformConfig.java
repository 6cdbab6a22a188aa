/*
 * Holds fixed keys, flags and platform identifier strings, plus a lazily created single instance
 * that tracks which push and location platform names are selected. loadPlatforms, which init
 * calls, reads both names through SPHelper with defaults, and each setter writes its new name back
 * under the same key. Until init or a setter has run on the instance, both getters return null.
 * The push name falls back to the youmeng identifier when the stored value is empty, but the
 * location name has no such fallback.
 */
package com.dj.guaman.platform;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 各种第三方账号平台的App ID、App Secret<br>
 */
public class PlatformConfig {

	//sina
	private final static String SINA_APP_ID = "YOUR_SINA_APP_ID";
	private final static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	// 支付宝的appId
	private final static String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID"; 
	
	//App Secret
	private final static String APP_SECRET = "YOUR_APP_SECRET";

	private final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public final static int DEFAULT_MODE_TWO = 2;
    public static final String APP_KEY_NAME = "AppKey";
    public static final String APP_SECRET_NAME = "AppSecret";

    public static final String ACTION_TYPE_KEY = "ActionType";
    /**
     * Twenty days in milliseconds: 20*24*3600*1000 = 1,728,000,000, which still fits in an int
     * (max 2,147,483,647); the cast applies only to the literal 20.
     */
    public static final int EXPIRE_MILLIS = (int) 20 * 24 * 3600 * 1000;
    public static final int FLAG_ON = 1;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ENABLED = 1;
    public static final String SINA_ACCOUNT_KEY = "THIRDPLATFORM_ACCOUNT_SINA";
    public static final String TENCENT_ACCOUNT_KEY = "THIRDPLATFORM_ACCOUNT_TENCENT";
    
    	
	private static PlatformConfig instance=null;
	public final static String getAppSecret() {
		return APP_SECRET;
	}
	
	/**
	 * The null check sits inside the class lock, so concurrent first calls create one instance;
	 * every call takes the lock, even after creation.
	 */
	public static PlatformConfig getInstance() {

		synchronized (PlatformConfig.class) {
			if( instance==null ) {
				instance = new PlatformConfig();
			}
		}
		return instance;
	}
	private PlatformConfig() {

	}
	    /**
     * Key:NavIndex
     */
    public static final String NAV_INDEX_KEY = "NavIndex";


    /**
     * Key:Url
     */
    public static final String URL_KEY = "Url";

    public static final String PLATFORM_DYNC = "igexin";

    public static final String PLATFORM_YOUMENG = "youmeng";

    public static final String PLATFORM_XIAOMI = "xiaomi";

    public static final String PLATFORM_VIVO = "vivo";

    public static final String PLATFORM_SELRERIX = "selrerix";

    public static final String PLATFORM_HUAWEI = "huawei";

    public static final String PLATFORM_HONOR = "honor";

    public static final String PLATFORM_OPPO = "oppo";

    public static final String PLATFORM_NOCKET = "nocket";
    
    public static final String PLATFORM_YOUMENG_OFF = "youmengoff";
    
    public static final String PLATFORM_BAIDU = "baidu";

    public static final String PLATFORM_IREADER = "ireader";
    
    
    public static final String AUTHOR_TYPE_KEY = "AuthorType";
      
   private String lbsPlatform;
   private String pushPlatform;
   
	public void init(){
    
    	loadPlatforms();

	}  
	public String getPushPlatform() {
		return pushPlatform;
	}
	public void loadPlatforms(){

     	// Missing keys yield the defaults given here; the same keys are written by the setters
     	// below.
     	pushPlatform =   SPHelper.getInstance().getString("EnablePlatformPush", PLATFORM_YOUMENG);
     	lbsPlatform =   SPHelper.getInstance().getString("EnablePlatformLBS", PLATFORM_BAIDU);
        // Only the push name is re-checked, so an empty stored push value becomes youmeng while an
        // empty stored LBS value stays empty.
        if (TextUtils.isEmpty(pushPlatform)) {
        	pushPlatform = PLATFORM_YOUMENG;
        }
	}
	public String getLbsPlatform() {
		return lbsPlatform;
	}
	public void setPushPlatform(String enablePushPlatForm){
		// The field is set before saving, so getPushPlatform returns the new value right away
		// without calling loadPlatforms again.
		pushPlatform = enablePushPlatForm;
		SPHelper.getInstance().setString("EnablePlatformPush",pushPlatform);
	}
	public void setLbsPlatform(String enableLBSPlatForm){
		lbsPlatform = enableLBSPlatForm;
		SPHelper.getInstance().setString("EnablePlatformLBS",lbsPlatform);
	}

  
}
