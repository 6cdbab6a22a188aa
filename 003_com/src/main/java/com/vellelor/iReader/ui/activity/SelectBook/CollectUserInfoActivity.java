package com.vellelor.iReader.ui.activity.SelectBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectReadingPreferFragment;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectUserAgeFragment;
import com.dj.guaman.R;
import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.adThird.SensorsTracker;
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
 * 收集用户的阅读偏好和年龄段
 * 最终决定给用户推荐什么书籍
 */
public class CollectUserInfoActivity extends ActivityBase {
    private CollectReadingPreferFragment readingPreferFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private CollectUserAgeFragment userAgeFragment;
    private boolean needBackToMain;
    private Intent mainIntent;
    private String categories;
    private String ageId = "0";
    private int from = -1;
    public static final int FROM_NEW_USER = 1; //全新用户引导
    public static final int FROM_EXISTING_USER = 2;//存量用户引导
    public static final int PAGE_AGE = 1;
    public static final int PAGE_PREFER = 0;
    /**
     * Same value as Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;
    public static final String LOG_TAG = "common_reyun_Select";
    private OnHttpEventListener httpEventListener = new WeakActivityHttpListener(this);

    /**
     * Two exits. Without needBackToMain, the caller gets a JSON result under "data". With it, this
     * screen hands over to the saved main intent, or to the bookshelf when none was saved.
     */
    private void finishWithResult(boolean result) {
        if (!needBackToMain) {
            Intent intent = new Intent();
            intent.putExtra("data", buildResultJson(result).toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (mainIntent != null) {
                ZYStateRecover.recoverState(this, mainIntent);
                Util.overridePendingTransition(this, 0, 0);
            } else {
                Intent intent = new Intent(this, ActivityBookShelf.class);
                intent.putExtra("fromActivityWeb", true);
                // SINGLE_TOP with CLEAR_TOP reuses a bookshelf already in the task and clears the
                // activities above it instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Util.overridePendingTransition(this, 0, 0);
            }
            finish();
        }
    }

    /**
     * An empty or null selection becomes "0" and is stored back, so the URL and the result JSON
     * always carry a value.
     */
    private String getCategories() {
        if (TextUtils.isEmpty(categories)) {
            categories = "0";
        }
        return categories;
    }

    /**
     * With no selection made, this gives {"result":true,"categories":"0","age_id":"0"}.
     */
    private JSONObject buildResultJson(boolean result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            jsonObject.put("categories", getCategories());
            jsonObject.put("age_id", ageId);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    private void requestBooksByCategory() {
        HttpChannel mHttpChannel = new HttpChannel();
        //build url
        StringBuilder urlParam = new StringBuilder();
        urlParam.append("&channel=").append(Device.CUSTOMER_ID);
        urlParam.append("&version=").append(Device.APP_UPDATE_VERSION);
        urlParam.append("&from=").append(from);
        urlParam.append("&categories=").append(getCategories());//阅读偏好
        urlParam.append("&age_id=").append(ageId);//年龄段
        urlParam.append("&androidIdE=").append(P7Util.encryptP7(DeviceInfor.getAndroidId()));
        urlParam.append("&pAndroidIdE=").append(P7Util.encryptP7(ReyunUtil.getDeviceID(this)));
        urlParam.append("&sex=1");
        urlParam.append("&aaid=" + ZIDManager.getInstance().getZID(APP.getAppContext()));
        try {
            urlParam.append("&model=");
            urlParam.append(URLEncoder.encode(DeviceInfor.mModelNumber, "utf-8"));
        }catch(Exception e) {
            e.printStackTrace();
            // Keeps the model parameter present even when encoding fails.
            urlParam.append("&model=abc");
        }
        String account = Account.getInstance().getUserName();
        Map<String, String> map = new HashMap<>();
        // 公共参数
        map.put("usr", account);
        // The usr entry and the signing fields are appended as one sorted string after the other
        // parameters.
        AccountHandler.signWithHash(map);
        urlParam.append("&").append(Util.getSortedParamStr(map));
        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "requestBookByCategories - usr:" + account);
        }
        mHttpChannel.setOnHttpEventListener(httpEventListener);
        String url = URL.appendURLParam(URL.URL_GET_BOOK_CLASSFY_V5400 + urlParam, false, false);
        mHttpChannel.getUrlString(url);
        if(PluginRely.isDebuggable()){
            LOG.I("common_reyun","选男女请求:"+url);
        }

    }

    public void setAgeId(String ageId) {
        this.ageId = ageId;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void showFragment(int page) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Any page other than PAGE_AGE, PAGE_PREFER included, shows the preference page.
        switch (page) {
            case PAGE_AGE:
                fragmentTransaction.replace(R.id.fragment_container, userAgeFragment);
                break;
            default:
                fragmentTransaction.replace(R.id.fragment_container, readingPreferFragment);
                break;
        }
        // The commit still goes through after state has been saved, but such a change can be lost
        // if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sets the shared-preference flag, marks the new screen to return to main, and closes the
     * calling activity with no transition animation.
     */
    public static void start(Activity activity, Intent mainIntent) {
        SPHelper.getInstance().setBoolean("sp_key_collect_user_info", true);
        Intent intent = new Intent(activity, CollectUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mainIntent", mainIntent);
        bundle.putBoolean("needBackToMain", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, 0, 0);
        activity.finish();
    }

    public int getFrom() {
        return from;
    }

    public void requestBooks() {
        requestBooksByCategory();
    }

    public void resolveFrom() {

        // from stays at -1 until resolved, and once it is positive it is never recomputed.
        if (from > 0) {
            return;
        }
        /**
         * 这里首先判断的是全新用户还是存量用户。
         */
        if (TextUtils.equals("none", SensorsTracker.getFromPageType())) {
            from = FROM_NEW_USER;
        } else {
            from = FROM_EXISTING_USER;
        }
    }

    private void init() {
        resolveFrom();
        BEvent.event("loading_new");
    }

    private void initView() {
        // New fragment instances are created on every onCreate, so after recreation the container
        // is reset to the preference page.
        readingPreferFragment = new CollectReadingPreferFragment();
        userAgeFragment = new CollectUserAgeFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, readingPreferFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the age page reports showing, any key event, not only back, switches to the
        // preference page and is consumed.
        if (userAgeFragment.isShowing()) {
            showFragment(PAGE_PREFER);
            return true;
        }
        // The back key is always consumed here without reaching super, so the system never closes
        // this screen on back; every other key returns whatever super reports.
        return event.getKeyCode() != KeyEvent.KEYCODE_BACK && !super.dispatchKeyEvent(event) ? false : true;
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LauncherTimeTrace.getInstance().report("COLLECT_ATTACH_WINDOW");
        // Stretches the decor view to fill the screen in both directions.
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(view, lp);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_user_info);
        // needBackToMain is read only when a main intent came along, so a launch without one
        // always finishes by returning a result to the caller.
        Intent intent = getIntent().getParcelableExtra("mainIntent");
        if (intent != null) {
            mainIntent = intent;
            needBackToMain = getIntent().getBooleanExtra("needBackToMain", false);
        }
        setGuestureEnable(false);
        // Must run before initView so that from is resolved before any fragment is shown.
        init();
        initView();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onCreate", false);
    }

    @Override
    public void setGuestureEnable(boolean isGuesture) {
        super.setGuestureEnable(isGuesture);
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onRestart", false);
    }

    @Override
    public void onResume(){
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onResume", false);
    }

    @Override
    public void onStart(){
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Holds the activity only weakly, so a pending request does not keep a destroyed activity
     * alive; if it has been collected, the response is dropped.
     */
    private static class WeakActivityHttpListener implements OnHttpEventListener {
        private WeakReference<CollectUserInfoActivity> activityRef;

        public WeakActivityHttpListener(CollectUserInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel refactorTp, int event, Object param) {
            CollectUserInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Event 0 finishes with result false and event 5 with result true; every other event
            // is ignored.
            switch (event) {
                case 0: {
                    activity.finishWithResult(false);
                    break;
                }
                case 5: {
                    LOG.W(LOG_TAG, "内置书请求result:" + (String) param);
                    if (activity.isFinishing()) {
                        LOG.E(LOG_TAG, "当前activity已经关闭了，不再执行后续逻辑");
                        return;
                    }
                    activity.finishWithResult(true);
                    break;
                }
            }
        }
    }
}
