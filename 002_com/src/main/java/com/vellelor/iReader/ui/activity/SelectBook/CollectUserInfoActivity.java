/*
 * Hosts a two-step screen where the user picks reading preferences and an age, then sends those
 * choices to the server and leaves. The public setters, showFragment and loadCategories are the
 * entry points for recording choices, switching pages and sending the request. The HTTP listener
 * calls finishWithResult on both success and error. That method either returns a JSON result to
 * the caller or, when the screen was started through launch with a saved intent, restores that
 * intent or opens the bookshelf.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellelor.iReader.ui.activity.SelectBook2.CollectReadingPreferFragment;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectUserAgeFragment;
import com.dj.qinxian.R;
import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.LauncherTimeTrace;
import com.torbedor.iReader.app.P7Util;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ReyunUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户兴趣 和 年龄选择 的 activity
 */
public class CollectUserInfoActivity extends ActivityBase {
    /**
     * Shares the value 1 with PAGE_USER_AGE; showFragment matches on this constant to show the age
     * page.
     */
    public static final int DEFAULT_PAGE = 1;
    public static final String LOG_TAG = "common_reyun_Select";
    public static final int PAGE_READING_PREFER = 0;
    public static final int PAGE_USER_AGE = 1;
    /**
     * Value of fromType when the source page type is anything other than "none", including null;
     * the "none" case gives 1.
     */
    public static final int SOURCE_NOT_NONE = 2;
    /**
     * Equals Activity.RESULT_OK (-1); finishWithResult passes it even when the request failed,
     * with the outcome carried in the JSON.
     */
    public static final int RESULT_OK_CODE = -1;

    /**
     * Set through setCategories and read through getCategories, which replaces null or empty with
     * "0".
     */
    private String categories;
    private String ageId = "0";
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * 选择偏好的 Fragment
     */
    private CollectReadingPreferFragment readingPreferFragment;
    /**
     * 选择年龄的 Fragment
     */
    private CollectUserAgeFragment ageFragment;
    /**
     * True only when onCreate finds a non-null mainIntent extra and a true needBackToMain extra,
     * as launch sets both; otherwise the activity returns a result to its caller.
     */
    private boolean needBackToMain;
    private Intent mainIntent;
    // 来源类型，-1 表示尚未判断
    private int fromType = -1;
    private OnHttpEventListener httpEventListener = new ActivityHttpListener(this);

    private void init() {
        // The source is resolved first because fromType is sent as the from parameter in the
        // request.
        resolveSource();
        BEvent.event("loading_new");
    }

    private void initView() {
        readingPreferFragment = new CollectReadingPreferFragment();
        ageFragment = new CollectUserAgeFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The screen starts on the preference page; commitAllowingStateLoss lets the commit
        // proceed even if state was already saved.
        fragmentTransaction.replace(R.id.fragment_container, readingPreferFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 启动 CollectUserInfoActivity
     * @param activity 发起启动的 Activity，启动后会被结束
     * @param mainIntent 选择完成后恢复的 Intent
     */
    public static void launch(Activity activity, Intent mainIntent) {
        // Records in shared preferences that this screen has been shown, before starting it.
        SPHelper.getInstance().setBoolean("sp_key_collect_user_info", true);
        Intent intent = new Intent(activity, CollectUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mainIntent", mainIntent);
        bundle.putBoolean("needBackToMain", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, 0, 0);
        // The launching activity is finished so this screen replaces it in the back stack; zero
        // transition resources suppress the animation.
        activity.finish();
    }

    private void requestBookByCategories() {
        HttpChannel iLoadListener = new HttpChannel();
        StringBuilder paramBuilder = new StringBuilder();
        // The query string begins with '&' because it is appended directly to the base URL
        // constant. With defaults it carries from=1 or 2, categories=0 and age_id=0, and sex is
        // always 1.
        paramBuilder.append("&channel=").append(Device.CUSTOMER_ID)
                .append("&version=").append(Device.APP_UPDATE_VERSION)
                .append("&from=").append(fromType)
                .append("&categories=").append(getCategories())
                .append("&age_id=").append(ageId)
                .append("&androidIdE=").append(P7Util.encryptP7(DeviceInfor.getAndroidId()))
                .append("&pAndroidIdE=").append(P7Util.encryptP7(ReyunUtil.getDeviceID(this)))
                .append("&sex=1")
                .append("&aaid=" + ZIDManager.getInstance().getZID(APP.getAppContext()));
        // If URL-encoding the model name throws, the literal model=abc is sent instead, so the
        // parameter is always present.
        try {
            paramBuilder.append("&model=").append(URLEncoder.encode(DeviceInfor.mModelNumber, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            paramBuilder.append("&model=abc");
        }

        String usrName = Account.getInstance().getUserName();

        Map<String, String> attachParam = new HashMap<>();
        attachParam.put("usr", usrName);
        // The user-name map is passed to AccountHandler.signWithHash. The map as it stands
        // afterwards is then serialized in sorted order by Util.getSortedParamStr and appended.
        AccountHandler.signWithHash(attachParam);

        String attachParamStr = Util.getSortedParamStr(attachParam);
        paramBuilder.append("&" + attachParamStr);

        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "requestBookByCategories - usr:" + usrName);
        }

        iLoadListener.setOnHttpEventListener(httpEventListener);
        // The result of the request arrives asynchronously at httpEventListener, not as a return
        // value here.
        String url = URL.appendURLParam(URL.URL_GET_BOOK_CLASSFY_V5400 + paramBuilder.toString(), false, false);
        iLoadListener.getUrlString(url);
        if (PluginRely.isDebuggable()) {
            LOG.I("common_reyun", "选男女请求:" + url);
        }
    }

    /**
     * 点击选择完成，跳转阅读器或书城
     * @param isSuccess 标记是否选择成功
     */
    private void finishWithResult(boolean isSuccess) {
        // Without needBackToMain, JSON such as {"result":false,"categories":"0","age_id":"0"} is
        // returned in the data extra, and no other screen is opened.
        if (!needBackToMain) {
            Intent intent = new Intent();
            intent.putExtra("data", buildResultJson(isSuccess).toString());
            setResult(RESULT_OK_CODE, intent);
            finish();
            return;
        }
        if (mainIntent != null) {
            ZYStateRecover.recoverState(this, mainIntent);
            Util.overridePendingTransition(this,0,0);
        } else {
            // With no saved intent the bookshelf is opened; CLEAR_TOP with SINGLE_TOP reuses an
            // existing bookshelf instance and removes the activities above it.
            Intent shelfIntent = new Intent(this, ActivityBookShelf.class);
            shelfIntent.putExtra("fromActivityWeb", true);
            shelfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(shelfIntent);
            Util.overridePendingTransition(this,0,0);
        }
        finish();
    }

    /**
     * A static class holding only a weak reference, so a pending HTTP request does not keep a
     * finished activity from being garbage collected.
     */
    private static class ActivityHttpListener implements OnHttpEventListener {
        private WeakReference<CollectUserInfoActivity> activityRef;

        public ActivityHttpListener(CollectUserInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
            CollectUserInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (what) {
                // 请求成功
                case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                    String result = (String) msg;
                    LOG.W(LOG_TAG, "内置书请求result:" + result);
                    // Skips finishing again when the activity is already closing.
                    if (activity.isFinishing()) {
                        LOG.E(LOG_TAG, "当前activity已经关闭了，不再执行后续逻辑");
                        return;
                    }
                    activity.finishWithResult(true);
                    break;
                // 请求失败
                case AbsHttpChannel.EVENT_ON_ERROR:
                    // A failed request still leaves the screen, with result false in the returned
                    // JSON.
                    activity.finishWithResult(false);
                    break;
                default:
                    break;
            }
        }
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setAgeId(String ageId) {
        this.ageId = ageId;
    }

    /**
     * Any index other than DEFAULT_PAGE, including unknown values, shows the preference page.
     */
    public void showFragment(int index) {
        FragmentTransaction fgTransaction = fragmentManager.beginTransaction();
        switch (index) {
            case DEFAULT_PAGE:
                fgTransaction.replace(R.id.fragment_container, ageFragment);
                break;
            case PAGE_READING_PREFER:
            default:
                fgTransaction.replace(R.id.fragment_container, readingPreferFragment);
                break;
        }
        fgTransaction.commitAllowingStateLoss();
    }

    public void resolveSource() {
        // 已经判断过，直接返回
        if (fromType > 0) {
            return;
        }
        String source = SensorsDataHelper.getFromPageType();
        fromType = TextUtils.equals("none", source) ? 1 : SOURCE_NOT_NONE;
    }

    public int getFromType() {
        return fromType;
    }

    private String getCategories() {
        // Writes "0" back into the field, so the request and the result JSON report the same
        // default.
        if (TextUtils.isEmpty(categories)) {
            categories = "0";
        }
        return categories;
    }

    public void loadCategories() {
        requestBookByCategories();
    }

    private JSONObject buildResultJson(boolean result) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException leaves the object with whatever keys were added before it.
        try {
            jsonObject.put("result", result);
            jsonObject.put("categories", getCategories());
            jsonObject.put("age_id", ageId);
        } catch (JSONException ignore) {

        }
        return jsonObject;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the age page is showing, every key event, not only back, returns the screen to the
        // preference page and is consumed.
        if (ageFragment.isShowing()) {
            showFragment(PAGE_READING_PREFER);
            return true;
        }
        // On the preference page the back key is always consumed, so back never leaves this
        // screen; other keys go through the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LauncherTimeTrace.getInstance().report("COLLECT_ATTACH_WINDOW");
        // Forces the decor view to fill the screen and reapplies its layout; the window gravity is
        // then set to center.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getWindow().getDecorView().getLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(getWindow().getDecorView(), layoutParams);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which places the fragments into
        // fragment_container.
        setContentView(R.layout.activity_collect_user_info);
        // needBackToMain is read only when a mainIntent extra exists, so a plain start keeps it
        // false and returns a result.
        Intent passedIntent = getIntent().getParcelableExtra("mainIntent");
        if (passedIntent != null) {
            this.mainIntent = passedIntent;
            this.needBackToMain = getIntent().getBooleanExtra("needBackToMain", false);
        }
        // Gesture support from ActivityBase is turned off; the override below only forwards to the
        // superclass.
        setGuestureEnable(false);
        init();
        initView();
    }

    @Override
    public void setGuestureEnable(boolean enable) {
        super.setGuestureEnable(enable);
    }
}
