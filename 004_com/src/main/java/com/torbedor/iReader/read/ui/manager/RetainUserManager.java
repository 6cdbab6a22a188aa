/*
 * Singleton that keeps retention popups fetched from the server and decides whether one is shown
 * when the user leaves the reader. requestPopList clears popList and refills it from an
 * asynchronous response. shouldShowRetain combines the global dialog checks, openFlag, two per-day
 * timestamps kept in SPHelper and whether findRetainPopup finds a match. showDialog builds the
 * dialog, shows a progress dialog and calls reportRetain, whose result goes to
 * RetainDialogCallback. A successful report also stores the content-unlock time, which suppresses
 * the popup for the rest of the day.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.dj.muxiang.R;
import com.dj.muxiang.util.UrlParamBuilder;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.RetainUserBean;
import com.torbedor.iReader.read.ui.RetainPopupDialog;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :留存用户管理类
 */
public class RetainUserManager {
    public static final String TAG = "retain_users_manager";

    public static final int TYPE_THREE = 3;
    /**
     * 阅读器
     */
    public static final int TYPE_READER = 2;
    public static final int LEGACY_TYPE = 2;
    public static final String JUMP_URL_KEY = "jump_url";
    public static final String REWARD_TYPE_KEY = "reward_type";
    private static RetainUserManager sInstance;
    /**
     * 退出阅读器时弹窗展示时间记录
     */
    public static final String BEFORE_EXIT_SHOW_TIME_KEY = "retain_users_before_exit_book_show_time";
    /**
     * 内容解锁时间记录
     */
    public static final String CONTENT_UNLOCK_KEY = "retain_users_content_unlock";
    /**
     * 操作结果 bundle key
     */
    public static final String ACTION_KEY = "action";
    /**
     * 上报成功
     */
    public static final int ACTION_SUCCESS = 1;
    /**
     * 上报失败
     */
    public static final int ACTION_FAILED = 2;

    /**
     * 点击弹窗
     */
    public static final int ACTION_CONFIRM = 3;
    /**
     * ZERO_FLAG is sent as the action value when the dialog is dismissed; it differs from every
     * ACTION_ constant, so a dismissal can be told apart from a click or a report result.
     */
    public static final int ZERO_FLAG = 0;
    public static final int ONE_FLAG = 1;
    /**
     * Must be set true through setOpenFlag before shouldShowRetain or trackExitClick will act;
     * reset clears it.
     */
    private boolean openFlag;
    private boolean contentUnlocked; //点击退出阅读器 表示是否内容解锁，埋点参数
    /**
     * Retain users pops
     */
    private CopyOnWriteArrayList<RetainUserBean> popList = new CopyOnWriteArrayList<>();

    private RetainUserManager() {
    }

    public static RetainUserManager getInstance() {
        if (sInstance == null) {
            synchronized (RetainUserManager.class) {
                // Checked again inside the class lock, so two threads racing on the first call do
                // not both create an instance.
                if (sInstance == null) {
                    sInstance = new RetainUserManager();
                }
            }
        }
        return sInstance;
    }

    //获取位置名称
    public static String getLocationName(int type) {
        String location = "";
        // Any type other than TYPE_READER leaves the location as the empty string.
        switch (type) {
            case TYPE_READER:
                location = "阅读器内";
                break;
        }

        return location;
    }

    //获取引导标题
    public static String getPopTitle(RetainUserBean bean) {
        String title = "";
        // Reward types other than 1, 2 and 3 give an empty title.
        switch (bean.getRewardType()) {
            case 1:
                title = "内容解锁特权挽留";
                break;
            case 2:
                title = "会员挽留";
                break;
            case 3:
                title = "会员优化折扣挽留";
                break;
        }

        return title;
    }

    //当前页 是否是 SelectBookActivity
    public static boolean isSelectBookActivity() {
        Activity activity = PluginRely.getCurrActivity();

        // Only the simple class name is compared, so a class with that name in any package
        // matches.
        if (activity != null && "SelectBookActivity".equals(activity.getClass().getSimpleName())) {
            return true;
        }
        return false;
    }

    //可以 展示 挽留弹窗
    public static boolean canShowRetainDialog() {
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return false;
        }

        //SelectBookActivity 界面
        if (isSelectBookActivity()) {
            return false;
        }

        //升级弹窗展示中
        if (MineRely.isUpdateShowing()) {
            return false;
        }
        return true;
    }

    /**
     * Expects code 0, then body.list, an object whose every key maps to an object holding an
     * activePopList array; each element of every such array becomes a RetainUserBean appended to
     * popList. A nonzero code, a missing body or an empty list adds nothing. Any exception is
     * logged and ends parsing, and beans added before it stay in the list.
     */
    private void parsePopList(String json, boolean refresh) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt("code") == 0) {
                JSONObject jsonBody = jsonObject.optJSONObject("body");
                if (null != jsonBody) {
                    JSONObject jsonList = jsonBody.optJSONObject("list");
                    if (null != jsonList && jsonList.length() > 0) {
                        Iterator<String> keys = jsonList.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject activePopObj = jsonList.optJSONObject(key);
                            if (activePopObj != null && activePopObj.has("activePopList")) {
                                JSONArray activePopList = activePopObj.optJSONArray("activePopList");
                                for (int i = 0; i < activePopList.length(); i++) {
                                    JSONObject activePopArr = activePopList.optJSONObject(i);
                                    RetainUserBean popBean = JSON.parseObject(activePopArr.toString(), RetainUserBean.class);
                                    popList.add(popBean);
                                }
                            }
                        }
                    }

                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Only TYPE_READER records a time; any other type does nothing. hasShownBeforeExitToday reads
     * this stored value.
     */
    final void saveBeforeExitShowTime(int type) {
        if (type == TYPE_READER) {
            //记录当前时间
            SPHelper.getInstance().setLong(BEFORE_EXIT_SHOW_TIME_KEY, Util.getServerTimeOrPhoneTime());
        }
    }

    /**
     * Returns the first popup in list order whose location is 8 and reward type is 1, and only for
     * TYPE_READER; any other type, or an empty list, gives null.
     */
    private RetainUserBean findRetainPopup(int type) {
        RetainUserBean bean = null;

        if (popList != null && popList.size() > 0) {
            switch (type) {
                case TYPE_READER:
                    for (RetainUserBean pop : popList) {
                        if (pop.getLocation() == 8
                                && pop.getRewardType() == 1) {
                            bean = pop;
                            break;
                        }
                    }
                    break;
            }
        }

        return bean;
    }

    private boolean hasRetainPopup(int type) {
        return findRetainPopup(type) != null;
    }

    /**
     * For TYPE_READER all four conditions must hold: openFlag is set, no unlock time today, no
     * exit-popup show time today, and a matching popup is loaded. With a today-start of 900, a
     * stored show time of 1000 counts as today and gives false, while 800 does not block. Any
     * other type returns false.
     */
    public boolean shouldShowRetain(int type) {
        boolean can = canShowRetainDialog();
        if (!can) {
            return false;
        }

        switch (type) {
            case TYPE_READER:
                boolean ret = openFlag &&
                        !isContentUnlockedToday() && !hasShownBeforeExitToday()
                        && hasRetainPopup(TYPE_READER);

                PluginRely.logI(TAG, ":  最后 退出阅读页时 是否展示 ： " + ret);
                return ret;
        }

        return false;
    }
//===业务接口===

    //刷新挽留弹窗数据
    public void refresh() {
        requestPopList();
    }

    /**
     * A missing key reads as 0, which is never at or after a positive start time, so no stored
     * unlock means false.
     */
    public boolean isContentUnlockedToday() {
        return SPHelper.getInstance().getLong(CONTENT_UNLOCK_KEY, 0) >= DATE.getTodayStartTime();
    }

    private boolean hasShownBeforeExitToday() {
        return SPHelper.getInstance().getLong(RetainUserManager.BEFORE_EXIT_SHOW_TIME_KEY, 0) >= DATE.getTodayStartTime();
    }

    /**
     * 请求用户留存投放引导列表
     */
    public void requestPopList() {
        // Cleared before the request, so until the response is parsed findRetainPopup finds
        // nothing and shouldShowRetain returns false.
        popList.clear();
        PluginRely.IPluginHttpListener l = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... objects) {
                switch (event) {
                    // Only event 5 hands over a response to parse; every other event is ignored
                    // and popList stays empty.
                    case 5:
                        String data = String.valueOf(obj);
                        parsePopList(data, false);
                        break;
                    default:
                        break;
                }
            }
        };
        // The user name is signed together with the other parameters and then appended to the URL
        // query.
        final Map<String, String> properties = new HashMap<String, String>();
        final String usr = PluginRely.getUserName();
        properties.put("usr", usr);
        PluginRely.addSignParam(properties);
        String url = PluginRely.appendURLParam(URL.USER_RETAIN + UrlParamBuilder.buildParams(properties, "usr"));
        PluginRely.getUrlString(true, url, l, null);
    }

    /**
     * 在阅读页点击退出按钮 触发此行为的资源位点击埋点
     */
    public void trackExitClick() {
        // Tracked only while openFlag is set and setContentUnlocked has not run since the last
        // reset.
        if (openFlag && !contentUnlocked) {
            try {
                JSONObject object = new JSONObject();
                object.put("block", "click_Item");
                object.put("position", "退出阅读器");
                object.put("content", "未解锁退出阅读器点击");
                MineRely.sensorsTrack("click_Item", object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录内容解锁的时间戳
     */
    public void setContentUnlocked() {
        // Sets both the in-memory flag used by trackExitClick and the stored time used by
        // isContentUnlockedToday.
        this.contentUnlocked = true;
        SPHelper.getInstance().setLong(CONTENT_UNLOCK_KEY, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Does nothing when no matching popup is loaded. The dialog is only built here; it appears
     * after reportRetain succeeds, through RetainDialogCallback and ShowDialogTask. The progress
     * dialog shown below is hidden by RetainDialogCallback on both success and failure.
     */
    public void showDialog(int type, Activity activity, Callback callback) {
        RetainUserBean bean = findRetainPopup(type);
        if (bean == null) {
            return;
        }

        RetainPopupDialog dialog = new RetainPopupDialog(activity, bean);
        dialog.setType(type);
        dialog.setListener(new RetainPopupDialog.RetainDialogListener() {
            @Override
            public void onReceiveClick(RetainPopupDialog dialog) {
                // Quick repeated taps are dropped here, while onLongPress has no such check.
                if (Util.inQuickClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_KEY, ACTION_CONFIRM);
                callback.onReply(bundle);
            }

            @Override
            public void onLongPress(RetainPopupDialog dialog) {
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_KEY, ACTION_CONFIRM);
                callback.onReply(bundle);
            }

            @Override
            public void onDismiss() {
                // Clears the global flag, so canShowRetainDialog no longer blocks on it.
                GlobalFieldRely.isShowingGlobalDialog = false;
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_KEY, ZERO_FLAG);
                callback.onReply(bundle);
            }
        });
        dialog.setBackgroundImage(APP.getResources().getDrawable(R.drawable.ic_retain_user_dialog_backgrand));

        APP.showProgressDialog("");
        // The report is sent before the dialog is shown, using the id of the bean the dialog
        // holds.
        reportRetain(dialog.getRetainBean(), new RetainDialogCallback(this, activity, dialog, type, callback));
    }

    public void setOpenFlag(boolean openFlag) {
        this.openFlag = openFlag;
    }

    /**
     * 挽留弹窗上报，结果通过 callback 返回
     */
    public void reportRetain(RetainUserBean bean, Callback callback) {
        // Success needs event 5, code 0 and a msg of exactly "success"; it replies ACTION_SUCCESS
        // and then saves the unlock time. A different code or msg, unparsable JSON or event 0
        // replies ACTION_FAILED, and any other event sends no reply.
        PluginRely.IPluginHttpListener l = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... objects) {
                Bundle bundle = new Bundle();
                switch (event) {
                    case 5:
                        String data = obj.toString();
                        try {
                            JSONObject object = new JSONObject(data);
                            int code = object.optInt("code");
                            String msg = object.optString("msg");
                            if (code == 0 && "success".equals(msg)) {
                                bundle.putInt(ACTION_KEY, ACTION_SUCCESS);
                                callback.onReply(bundle);
                                //记录解锁时间，当天不再弹出
                                RetainUserManager.getInstance().setContentUnlocked();
                            } else {
                                bundle.putInt(ACTION_KEY, ACTION_FAILED);
                                callback.onReply(bundle);
                            }
                        } catch (JSONException e) {
                            bundle.putInt(ACTION_KEY, ACTION_FAILED);
                            callback.onReply(bundle);
                        }

                        break;
                    case 0:
                        bundle.putInt(ACTION_KEY, ACTION_FAILED);
                        callback.onReply(bundle);
                        break;
                    default:
                        break;
                }
            }
        };
        final Map<String, String> properties = new HashMap<String, String>();
        final String usr = PluginRely.getUserName();
        properties.put("usr", usr);
        properties.put("id", String.valueOf(bean.getId()));
        PluginRely.addSignParam(properties);
        String url = PluginRely.appendURLParam(URL.USER_RETAIN_REPORT + UrlParamBuilder.buildParams(properties, "usr"));
        PluginRely.getUrlString(true, url, l, null);
    }

    /**
     * Clears only in-memory state; the stored unlock and show times remain, so today's suppression
     * in shouldShowRetain still applies.
     */
    public void reset() {
        setOpenFlag(false);
        contentUnlocked = false;
    }

}
