/*
 * Shows a loading screen that fetches and installs one plugin and then replaces itself with the
 * plugin's page. onActivityCreated registers a receiver for the download, install and info
 * broadcasts. It then reads the url, plugin id and version from the fragment arguments and starts
 * the load, and onResume requests the load again. The receiver ignores broadcasts for other plugin
 * ids. For the rest it posts work to the view's handler, which either refreshes progress, launches
 * the resolved target once, or on failure falls back to a web page or error text. The url serves
 * both to resolve the plugin target and as the fallback page address.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.dync.PluginTarget;
import com.torbedor.iReader.plugin.dync.PluginManager2;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 加载插件,安装成功后启动插件对应的Activity或Fragment;
 * 插件加载失败时由wap页面兜底
 */
public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> {
    public static final String KEY_ACTION_SUCCESS = "actionSuccess";
    public static final String KEY_PLUGIN_VERSION = "pluginVersion";
    public static final String KEY_PLUGIN_ID = "pluginId";
    public static final String KEY_URL = "url";
    private String pluginId;
    private double pluginVersion;
    private String url;
    private boolean pluginLaunched;
    /**
     * Broadcasts arrive outside the view's handler, so the UI work is posted to it; the runnable
     * checks mView again because the view can be gone by the time the post runs.
     */
    private ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context,final Intent intent) {
            if(intent.getExtras()==null){
                //没有携带参数,无法跳转
                return;
            }
            String actionPlugId = intent.getExtras().getString(KEY_PLUGIN_ID);
            // The match ignores case, so an id differing only in letter case from the one in the
            // arguments is still handled.
            if(!actionPlugId.equalsIgnoreCase(pluginId)){
                //插件不匹配,不予处理
                return;
            }
            mView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(mView == null){
                        return;
                    }
                    // A broadcast without the success extra counts as success, because the default
                    // is true.
                    if (!intent.getBooleanExtra(KEY_ACTION_SUCCESS, true)) {
                        handleActionFallback(intent);
                    } else {
                        // Download broadcasts only refresh the progress text, and the value is
                        // read from PluginManager2 rather than from the intent.
                        if("action_plugin_download".equalsIgnoreCase(intent.getAction())){
                            mView.updateProgress(String.valueOf(PluginManager2.getInstance().getLoadProgress(pluginId)));
                        }else if ("action_plugin_install".equalsIgnoreCase(intent.getAction()) && !pluginLaunched) {
                            //根据url解析插件启动目标
                            PluginTarget pluginTarget = DynamicPageLauncher.createTarget(url,mView.getArguments());
                            if(pluginTarget!=null && mView != null){
                                // Type 1 targets are opened as an Activity, unless that Activity
                                // is LoadPluginActivity itself, which would just show this loader
                                // again.
                                if(1 ==pluginTarget.type && pluginTarget.targetClass!=LoadPluginActivity.class){
                                    Intent selfIntent = pluginTarget.createIntent(mView.getActivity());
                                    mView.startActivity(selfIntent);
                                    mView.getActivity().overridePendingTransition(0, 0);
                                    // The loader is closed 400 ms after the new Activity starts; a
                                    // LoadPluginActivity host finishes as a whole, while any other
                                    // host only drops this fragment without animation.
                                    mView.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(mView != null) {
                                                if (mView.getActivity() instanceof LoadPluginActivity) {
                                                    mView.getActivity().finish();
                                                } else {
                                                    mView.finishWithoutAnimation();
                                                }
                                            }
                                        }
                                    }, 400);
                                    // Later install broadcasts, such as those caused by the reload
                                    // in onResume, then skip launching, so the target opens once.
                                    pluginLaunched = true;
                                }else if(2 ==pluginTarget.type && pluginTarget.targetClass!=LoadPluginFragment.class){
                                    // Type 2 targets replace this fragment in the cover manager
                                    // and keep its request code; a null fragment is reported to
                                    // PluginManager2 as a failed launch.
                                    BaseFragment fragment = pluginTarget.createFragment();
                                    if(fragment!=null){
                                        fragment.setRequestCode(mView.getRequestCode());
                                        mView.getCoverFragmentManager().replaceFragment((BaseFragment) mView,fragment);
                                    }else {
                                        PluginManager2.getInstance().onLaunchFailed(pluginId);
                                    }
                                    // The flag is set even when fragment creation failed, so no
                                    // later install broadcast retries the launch.
                                    pluginLaunched = true;
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    public LoadPluginPresenter(LoadPluginFragment view) {
        super(view);
    }

    private void handleActionFallback(Intent intent) {
        String action = intent.getAction();
        //如果获取插件下载信息时明确提示没有合适的插件,或者收到插件安装失败广播,则转去wap页面
        if (("action_plugin_info".equalsIgnoreCase(action)&&intent.getBooleanExtra("noPlugin",false)||"action_plugin_install".equalsIgnoreCase(action))&&!STR.isEmpty(url)) {
            if(mView.getActivity() instanceof LoadPluginActivity){
                Intent webIntent = new Intent(mView.getActivity(), ActivityOnline.class);
                webIntent.putExtra(KEY_URL, url);
                mView.startActivity(webIntent);
                Util.overridePendingTransition(mView.getActivity(),0,0);
                mView.getActivity().finish();
                return;
            }
            if(mView.getCoverFragmentManager()!=null&&url.toLowerCase().startsWith("http")){
                //插件加载失败,fallback到线上页面
                mView.getCoverFragmentManager().replaceFragment((BaseFragment)mView,WebFragment.newInstance(mView.getArguments()));
                return;
            }
        }
        //显示获取插件补丁错误文案
        mView.showLoadError(action);
    }

    /**
     * Only info and download actions trigger a reload; install or any other action is ignored.
     */
    public void loadPluginForAction(String action){
        if("action_plugin_info".equalsIgnoreCase(action)||"action_plugin_download".equalsIgnoreCase(action)){
            PluginManager2.getInstance().loadPlugin(pluginId, pluginVersion, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver is registered before the arguments are checked, so it is also registered
        // when the screen closes at once for lack of a plugin id.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_plugin_download");
        intentFilter.addAction("action_plugin_install");
        intentFilter.addAction("action_plugin_info");
        ActionManager.registerBroadcastReceiver(actionReceiver, intentFilter);
        if(mView.getArguments() != null){
            url = mView.getArguments().getString(KEY_URL);
            pluginId = mView.getArguments().getString(KEY_PLUGIN_ID);
            pluginVersion = mView.getArguments().getDouble(KEY_PLUGIN_VERSION);
        }
        // Without a plugin id nothing can be loaded, so the screen closes itself in whichever host
        // it runs.
        if(STR.isEmpty(pluginId)){
            if(mView.getActivity() instanceof LoadPluginActivity){
                mView.getActivity().finish();
            }else if(mView.getCoverFragmentManager()!=null){
                mView.getCoverFragmentManager().finishFragment((BaseFragment)mView);
            }
            return;
        }
        // The arguments cannot be null here, because a null bundle leaves pluginId empty and
        // returns above; "isload" defaults to true, and false only skips this first request.
        if (mView.getArguments().getBoolean("isload", true))
            PluginManager2.getInstance().loadPlugin(pluginId, pluginVersion, false);
        mView.updateProgress(String.valueOf(PluginManager2.getInstance().getLoadProgress(pluginId)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(actionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume requests the plugin again, including the first display right after
        // onActivityCreated.
        PluginManager2.getInstance().loadPlugin(pluginId, pluginVersion, false);
    }
}
