/*
 * A static entry point to one shared ActionObservable, through which unrelated classes exchange
 * Intents in-process without a Context. Each method forwards to the single OBSERVABLE, so every
 * caller shares the same set of receivers. The string constants are action names matched against
 * each receiver's IntentFilter. Receivers are held only weakly, so their owner must keep a strong
 * reference for them to keep receiving.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * 用于需要组件之间交互数据的场景<P>
 * Activity/Fragment交互 : 广播 或 回调<P>
 * 类 间 交互 : 回调<P>
 * 无直接交互关系的类之间 : 广播
 * <p>
 * 此类相对于LocalBroadcastManager .. 方便 、快捷
 */

public class ActionManager {

    /**
     * One process-wide registry; it is never reassigned, so all registrations and sends meet here.
     */
    private static ActionObservable OBSERVABLE = new ActionObservable();

    public static final String ACTION_BATCH_DOWNLOAD_ASSET = "action_batch_download_query_asset";
    public static final String ACTION_BATCH_DOWNLOAD_CHECK = "action_batch_download_check";

    public static final String ACTION_BATCH_DOWNLOAD_ADD_BOOKSHELFT = "action_batch_download_add_bookshelf";

    /**
     * 插件下载
     */
    public static final String ACTION_PLUGIN_DOWNLOAD = "action_plugin_download";
    /**
     * 安装插件
     */
    public static final String ACTION_PLUGIN_INSTALL = "action_plugin_install";
    /**
     * 插件信息
     */
    public static final String ACTION_PLUGIN_INFO = "action_plugin_info";
    /**
     * 删除读书笔记
     */
    public static final String ACTION_DEL_IDEA = "action_delete_idea";
    /**
     * 接收文件
     */
    public static final String ACTION_WIFI_RECEIVE_FILE = "ACTION_WIFI_RECEIVE_FILE";
    /**
     * 接收文件列表
     */
    public static final String ACTION_WIFI_RECEIVE_FILELIST = "ACTION_WIFI_RECEIVE_FILELIST";
    /**
     * 发送文件
     */
    public static final String ACTION_WIFI_SENDING = "ACTION_WIFI_SENDING";
    /**
     * 发送文件进度
     */
    public static final String ACTION_WIFI_SENDING_PROGRESS = "ACTION_WIFI_SENDING_PROGRESS";
    /**
     * 发送文件 状态
     */
    public static final String ACTION_WIFI_SENDING_STATUS = "ACTION_WIFI_SENDING_STATUS";
    /**
     * 关闭服务器
     */
    public static final String ACTION_WIFI_SERVER_EXIT = "ACTION_WIFI_SERVER_EXIT";
    /**
     * 关闭客户端
     */
    public static final String ACTION_WIFI_CLIENT_EXIT = "ACTION_WIFI_CLIENT_EXIT";
    /**
     * wifi 上次传送失败
     */
    public static final String ACTION_WIFI_SENDING_LAST_FAIL = "ACTION_WIFI_SENDING_LAST_FAIL";
    /**
     * 同步 选中列表 数据到 接收端
     */
    public static final String ACTION_WIFI_SENDING_DATACHANGED = "ACTION_WIFI_SENDING_DATACHANGED";
    public static final String ACTION_WIFI_SENDING_DUMPEPUB = "ACTION_WIFI_SENDING_DUMPEPUB";

    /**
     * 关闭 关闭通过广播方式关闭界面，可移除不必要的接口回调
     */
    public static final String ACTION_CLOSE = "ACTION_CLOSE";

    /**
     * 初始化广告
     */
    public static final String ACTION_INIT_AD = "ACTION_INIT_AD";

    /**
     * 显示打开 推送的弹窗
     */
    public static final String ACTION_SHOW_JS_PUSH_DIALOG = "ACTION_SHOW_JS_PUSH_DIALOG";

    /**
     * 漫画 下载检查
     * */
    public static final String ACTION_CARTOON_CHECK = "action_cartoon_check";

    /**
     * 使用这个类的时候先调用此方法，否则不能获取正确的BroadcastReceiver。
     */
    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver intent,
                                                 IntentFilter filter) {
        // A null receiver or filter throws IllegalArgumentException. Registering the same receiver
        // twice is reported through CrashHandler, and the first filter is kept.
        OBSERVABLE.registerBroadcastReceiver(intent, filter);

    }

    public static void sendBroadcast(Intent intent) {
        // Delivery happens synchronously on the calling thread, and each receiver's onReceive gets
        // a null Context.
        OBSERVABLE.sendBroadcast(intent);

    }

    public static boolean sendOrderedBroadcast(Intent intent) {
        // Returns true when some receiver called abortBroadcastImp. IdeaUtil.deleteIdeaLocally
        // uses this to skip its own local deletion.
        return OBSERVABLE.sendOrderedBroadcast(intent);
    }

    public static void unregisterAll() {
        // Drops every receiver, including those registered by other components.
        OBSERVABLE.unregisterAll();
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver intent) {
        // Also removes entries whose receivers have already been garbage-collected.
        OBSERVABLE.unregisterBroadcastReceiver(intent);
    }

}
