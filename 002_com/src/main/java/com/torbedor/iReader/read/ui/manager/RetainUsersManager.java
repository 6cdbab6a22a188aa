/*
 * Singleton that fetches retain-popup offers from the server, decides whether the reader-exit
 * retain dialog may appear, and shows it only after a report request succeeds.
 * setRetainOnExit(true) starts a fetch when the list is empty, and parseRetainList fills
 * retainList. shouldShowRetain combines global dialog gates, the retainOnExit flag, today's unlock
 * and show timestamps in SPHelper, and whether a matching offer exists. showRetainDialog builds
 * the dialog and reports the offer; RetainDialogCallback and RetainDialogShowTask then show it and
 * record the show time, and a successful report also stamps the unlock time.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.RetainUserBean;
import com.torbedor.iReader.read.ui.RetainUserDialog;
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

public class RetainUsersManager {
    public static final String TAG_RETAIN_MANAGER = "retain_users_manager";
    public static final String KEY_REWARD_TYPE = "reward_type";

    /**
     * Maps reward types 1, 2 and 3 to titles; any other type returns an empty string.
     */
    public static String getRewardTitle(RetainUserBean retainUserBean) {
        String title = "";
        switch (retainUserBean.getRewardType()) {
            case REWARD_CONTENT_UNLOCK:
                title = "内容解锁特权挽留";
                break;
            case REWARD_VIP_PRIVILEGE:
                title = "会员挽留";
                break;
            case REWARD_VIP_DISCOUNT:
                title = "会员优化折扣挽留";
                break;
        }
        return title;
    }

    /**
     * 根据场景查找挽留弹窗信息
     */
    private RetainUserBean findRetainPopup(int scene) {
        // Returns null for an empty list or for any scene other than SCENE_READER_EXIT. Otherwise
        // it returns the first bean whose pop type is 8 and whose reward type is
        // REWARD_CONTENT_UNLOCK.
        if (retainList == null || retainList.size() <= 0) return null;
        if (scene == SCENE_READER_EXIT) {
            // 遍历列表找到挽留
            for (RetainUserBean retainUserBean : retainList) {
                if (retainUserBean.getPopType() == 8
                        && retainUserBean.getRewardType() == REWARD_CONTENT_UNLOCK) {
                    return retainUserBean;
                }
            }
        }
        return null;
    }

    private boolean hasRetainPopup(int scene) {
        return findRetainPopup(scene) != null;
    }

    private static RetainUsersManager instance;
    /**
     * Copy-on-write iterators see a snapshot, so findRetainPopup can loop while parseRetainList
     * appends from the HTTP callback.
     */
    private CopyOnWriteArrayList<RetainUserBean> retainList = new CopyOnWriteArrayList<>();
    /**
     * In-memory flag set by markContentUnlocked and cleared by resetRetain; only reportUnlockClick
     * reads it.
     */
    private boolean contentUnlocked;
    /**
     * Set through setRetainOnExit; both shouldShowRetain and reportUnlockClick require it.
     */
    private boolean retainOnExit;
    /**
     * Both keys hold timestamps that are compared with DATE.getTodayStartTime, so they act as
     * once-per-day markers.
     */
    public static final String KEY_CONTENT_UNLOCK_TIME = "retain_users_content_unlock";
    public static final String KEY_EXIT_BOOK_SHOW_TIME = "retain_users_before_exit_book_show_time";
    public static final String KEY_JUMP_URL = "jump_url";
    // 弹窗动作常量
    public static final String KEY_ACTION = "action";
    public static final int REWARD_CONTENT_UNLOCK = 1;
    public static final int REWARD_VIP_PRIVILEGE = 2;
    public static final int REWARD_VIP_DISCOUNT = 3;
    public static final int SCENE_READER_EXIT = 2;
    public static final int ACTION_DISMISS = 0;      // 用户关闭挽留弹窗
    public static final int ACTION_SUCCESS = 1;      // 成功上报挽留动作
    public static final int ACTION_FAILED = 2;       // 上报失败
    public static final int ACTION_RETAIN_CLICK = 3; // 领取挽留点击事件

    private RetainUsersManager() {
    }

    public static RetainUsersManager getInstance() {
        if (instance == null) {
            synchronized (RetainUsersManager.class) {
                if (instance == null) {
                    instance = new RetainUsersManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否可以显示挽留弹窗，
     *
     * @return true 可以显示
     */
    public static boolean canShowRetainDialog() {
        // Any one of the three gates (a global dialog showing, SelectBookActivity in front, an
        // update prompt showing) blocks the dialog.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return false;
        }
        if (isInSelectBookActivity()) {
            return false;
        }
        if (MineRely.isUpdateShowing()) {
            return false;
        }
        return true;
    }

    public static boolean isInSelectBookActivity() {
        Activity activity = PluginRely.getCurrActivity();
        // Matches by simple class name; a null current activity counts as not being in it.
        return activity != null && "SelectBookActivity".equals(activity.getClass().getSimpleName());
    }

    /**
     * 检查今天是否已经显示过退出书籍弹窗
     *
     * @return true 今天已显示
     */
    private boolean isExitShownToday() {
        // A missing value defaults to 0, so the check only passes after a show has been recorded
        // today.
        long lastShowTime = SPHelper.getInstance().getLong(KEY_EXIT_BOOK_SHOW_TIME, 0);
        return lastShowTime >= DATE.getTodayStartTime();
    }

    /**
     * 弹出挽留弹窗
     *
     * @param scene    显示场景
     * @param activity Activity上下文
     * @param callback 弹窗回调
     */
    public void showRetainDialog(int scene, Activity activity, final Callback callback) {
        RetainUserBean retainUserBean = findRetainPopup(scene);
        // With no matching offer the method returns without calling callback, so the caller gets
        // no reply.
        if (retainUserBean == null) return;
        RetainUserDialog retainUserDialog = new RetainUserDialog(activity, retainUserBean);
        retainUserDialog.setScene(scene);
        retainUserDialog.setListener(new RetainUserDialog.OnRetainDialogListener() {
            @Override
            public void onDismiss() {
                // Clears the global dialog flag that canShowRetainDialog checks, letting other
                // dialogs through again.
                GlobalFieldRely.isShowingGlobalDialog = false;
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ACTION, ACTION_DISMISS);
                callback.onReply(bundle);
            }

            @Override
            public void onCloseClick(RetainUserDialog dialog) {
                // The close and receive buttons both reply ACTION_RETAIN_CLICK, so the action
                // value alone does not tell them apart.
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ACTION, ACTION_RETAIN_CLICK);
                callback.onReply(bundle);
            }

            @Override
            public void onReceiveClick(RetainUserDialog dialog) {
                // 防止快速重复点击
                if (Util.inQuickClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ACTION, ACTION_RETAIN_CLICK);
                callback.onReply(bundle);
            }
        });
        retainUserDialog.setDialogBackground(APP.getResources().getDrawable(R.drawable.ic_retain_user_dialog_backgrand));
        // This progress dialog is hidden by RetainDialogCallback on both success and failure.
        APP.showProgressDialog("");
        // 上报挽留
        reportRetainAction(retainUserDialog.getRetainUserBean(), new RetainDialogCallback(this, activity, retainUserDialog, scene, callback));
    }

    /**
     * Once the time is stored, isContentUnlockedToday stays true until the next day starts, which
     * blocks shouldShowRetain.
     */
    public void markContentUnlocked() {
        contentUnlocked = true;
        SPHelper.getInstance().setLong(KEY_CONTENT_UNLOCK_TIME, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Only SCENE_READER_EXIT is recorded; other scenes leave the stored time unchanged.
     */
    final void recordExitBookShowTime(int scene) {
        if (scene == SCENE_READER_EXIT) {
            SPHelper.getInstance().setLong(KEY_EXIT_BOOK_SHOW_TIME, Util.getServerTimeOrPhoneTime());
        }
    }

    /**
     * 处理挽留列表数据
     *
     * @param jsonData JSON字符串数据
     * @param isRefresh 未使用
     */
    private void parseRetainList(String jsonData, boolean isRefresh) {
        // Expects code 0 and a body.list object whose values may each carry an activePopList
        // array; every array element is parsed by fastjson and appended. For example, a list
        // containing {"a":{"activePopList":[{...},{...}]}} adds two beans. Any exception is logged
        // and swallowed, and beans added before it stay in the list.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                JSONObject objBody = jsonObject.optJSONObject("body");
                if (objBody != null) {
                    JSONObject objListCustomerPop = objBody.optJSONObject("list");
                    if (objListCustomerPop != null && objListCustomerPop.length() > 0) {
                        // 遍历
                        Iterator<String> keyIterator = objListCustomerPop.keys(); //直接获取jsonObject的所有key
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            JSONObject activityObj = objListCustomerPop.optJSONObject(key);
                            if (activityObj != null) {
                                if (activityObj.has("activePopList")) {
                                    JSONArray activeArray = activityObj.optJSONArray("activePopList");
                                    for (int activePopI = 0; activePopI < activeArray.length(); activePopI++) {
                                        JSONObject activePopObj = activeArray.optJSONObject(activePopI);
                                        RetainUserBean bean = JSON.parseObject(activePopObj.toString(), RetainUserBean.class);
                                        retainList.add(bean);
                                    }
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
     * 拉取挽留数据
     */
    public void fetchRetainList() {
        // Clearing first means each fetch replaces the earlier offers, and the list stays empty
        // until the response is parsed.
        retainList.clear();
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object objData, Object... objArgs) {
                // Only tag 5 is parsed as a response body; any other tag leaves the list empty.
                if (tag == 5) {
                    parseRetainList(String.valueOf(objData), false);
                }
            }
        };
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("usr", PluginRely.getUserName());
        // The sign parameter is added after usr is set, so it covers that field.
        PluginRely.addSignParam(fields);
        String url = PluginRely.appendURLParam(URL.USER_RETAIN + Util.getUrledParamStr(fields, "usr"));
        PluginRely.getUrlString(true, url, listener, null);
    }

    /**
     * 挽留数据刷新方法
     */
    public void refreshRetainList() {
        fetchRetainList();
    }

    /**
     * Passing false only clears the flag; fetched offers stay in the list.
     */
    public void setRetainOnExit(boolean retained) {
        retainOnExit = retained;
        // A locked chapter was shown: the offers for the reader's exit are fetched once.
        if (retained && retainList.isEmpty()) {
            fetchRetainList();
        }
    }

    /**
     * Reports the offer's id to the server. Tag 0 replies ACTION_FAILED; tag 5 replies
     * ACTION_SUCCESS only when the body has code 0 and msg "success", and otherwise replies
     * ACTION_FAILED, including when the JSON fails to parse. Other tags send no reply.
     */
    public void reportRetainAction(RetainUserBean retainUserBean, Callback callback) {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object objData, Object... objArgs) {
                Bundle bundle = new Bundle();
                switch (tag) {
                    case 0:
                        bundle.putInt(KEY_ACTION, ACTION_FAILED);
                        callback.onReply(bundle);
                        break;
                    case 5:
                        try {
                            JSONObject json = new JSONObject(objData.toString());
                            int code = json.optInt("code");
                            String message = json.optString("msg");
                            // Both fields must match; for example, code 0 with msg "ok" is treated
                            // as a failure.
                            if (code == 0 && "success".equals(message)) {
                                bundle.putInt(KEY_ACTION, ACTION_SUCCESS);
                                callback.onReply(bundle);
                                // The reply goes out before the unlock is stored, so the dialog's
                                // show task is posted first.
                                RetainUsersManager.getInstance().markContentUnlocked();
                            } else {
                                bundle.putInt(KEY_ACTION, ACTION_FAILED);
                                callback.onReply(bundle);
                            }

                        } catch (JSONException e) {
                            bundle.putInt(KEY_ACTION, ACTION_FAILED);
                            callback.onReply(bundle);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("usr", PluginRely.getUserName());
        fields.put("id", String.valueOf(retainUserBean.getId()));
        PluginRely.addSignParam(fields);
        String url = PluginRely.appendURLParam(URL.USER_RETAIN_REPORT + Util.getUrledParamStr(fields, "usr"));
        PluginRely.getUrlString(true, url, listener, null);
    }

    /**
     * 未解锁时退出阅读器的点击上报
     */
    public void reportUnlockClick() {
        // Depends on the session flag, not the daily timestamp, so a previous day's unlock does
        // not suppress the event.
        if (retainOnExit && !contentUnlocked) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("block", "click_Item");
                obj.put("position", "退出阅读器");
                obj.put("content", "未解锁退出阅读器点击");
                MineRely.sensorsTrack("click_Item", obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isContentUnlockedToday() {
        long unlockTime = SPHelper.getInstance().getLong(KEY_CONTENT_UNLOCK_TIME, 0);
        return unlockTime >= DATE.getTodayStartTime();
    }

    /**
     * 获取场景名称
     */
    public static String getSceneName(int scene) {
        // Only the reader-exit scene has a name; every other scene yields an empty string.
        switch (scene) {
            case SCENE_READER_EXIT:
                return "阅读器内";
            default:
                return "";
        }
    }

    /**
     * 判断当前场景是否应该显示挽留弹窗
     */
    public boolean shouldShowRetain(int scene) {
        // Example: retainOnExit true, no unlock or show stamped today, and an offer with pop type
        // 8 and reward type 1 in the list give true; after a show or a failed report on the same
        // day, the show stamp makes it false. Scenes other than reader exit always give false.
        if (!canShowRetainDialog()) {
            return false;
        }
        boolean result = false;
        if (scene == SCENE_READER_EXIT) {
            boolean isOpen = retainOnExit;
            boolean shown = isExitShownToday();
            result = isOpen && !isContentUnlockedToday() && !shown && hasRetainPopup(SCENE_READER_EXIT);
            PluginRely.logI(TAG_RETAIN_MANAGER, ":  最后 退出阅读页时 是否展示 ： " + result);
        }
        return result;
    }

    /**
     * Clears both session flags; the fetched list and the stored day timestamps are kept.
     */
    public void resetRetain() {
        setRetainOnExit(false);
        contentUnlocked = false;
    }
}
