package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.driver.main.dialog.BaseDialog;
import com.torbedor.iReader.module.driver.main.dialog.DialogCommandHandler;
import com.torbedor.iReader.module.driver.main.dialog.ExemptAdDialogBase;
import com.torbedor.iReader.module.driver.main.dialog.ExemptReadTimeDialog;
import com.torbedor.iReader.module.driver.main.dialog.RewardTypes;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * The bridge to the ad module (plugin "pluginwebdiff_djad"). The plugin is not part of this app,
 * so there is no module behind it: no ad view is made and most commands get empty replies, which
 * the callers read as "no ad"; a reward video asked for (show_video) is answered that there is none
 * (param_video_callback_no_video). As a plain stand-in for the module's dialog part it keeps the
 * ad-free times the host tells it and turns the host's dialog asks into commands of the host's
 * dialog driver (module.driver.main.dialog).
 */
public class AdProxy extends Proxy {

    private final DialogCommandHandler mDialogs = new DialogCommandHandler();
    /** The ad-free times the host last told the module (update_no_ad_time), ms. */
    private final Bundle mNoAdTime = new Bundle();

    public IAdView getAdView(Context context, String adKey) {
        return getAdView(context, null, adKey);
    }

    public IAdView getAdView(Context context, Handler handler, String adKey) {
        return null;
    }

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        Bundle reply = new Bundle();
        String command = bundle == null ? null : bundle.getString(AdUtil.TRANSACT_COMMAND);
        if (command == null) {
            return reply;
        }
        Bundle dialog;
        switch (command) {
            case "update_no_ad_time":
                long tick;
                if (bundle.containsKey("tick_time")) {
                    // the reader's tick of the running countdown: the kept times stay
                    tick = bundle.getLong("tick_time");
                } else {
                    long all = bundle.getLong("param_no_ad_time");
                    long page = bundle.getLong("param_no_ad_time_page");
                    mNoAdTime.putLong("param_no_ad_time_all", all);
                    mNoAdTime.putLong("param_no_ad_time_page", page);
                    mNoAdTime.putLong("param_no_ad_time_mix", Math.max(all, page));
                    tick = all;
                }
                // the countdown of a read-time dialog that shows
                dialog = dialogCommand(DialogCommandHandler.CMD_UPDATE_PROGRESS);
                dialog.putLong("param_exempt_ad_read_time_tick_time", tick);
                mDialogs.handleCommand(dialog, callback);
                break;
            case "get_no_ad_time_info":
                reply.putAll(mNoAdTime);
                break;
            case "show_no_ad_time_dialog":
                dialog = dialogCommand(DialogCommandHandler.CMD_SHOW);
                dialog.putInt(DialogCommandHandler.MAIN_STYLE_KEY, RewardTypes.TYPE_BOOK);
                dialog.putString(DialogCommandHandler.TYPE_KEY, bundle.getString("dialog_type"));
                dialog.putString(BaseDialog.TITLE_KEY, bundle.getString("title"));
                dialog.putString(ExemptReadTimeDialog.DIALOG_BOOK_ID_KEY_NAME, bundle.getString("book_id"));
                dialog.putLong(ExemptAdDialogBase.REMAIN_TIME_KEY, mNoAdTime.getLong("param_no_ad_time_all"));
                mDialogs.handleCommand(dialog, callback);
                break;
            case "show_no_ad_time_dialog_new":
                dialog = dialogCommand(DialogCommandHandler.CMD_SHOW);
                dialog.putInt(DialogCommandHandler.MAIN_STYLE_KEY, RewardTypes.TYPE_THREE);
                mDialogs.handleCommand(dialog, callback);
                break;
            case "update_or_show_continue_watch_video_dialog":
                dialog = dialogCommand(DialogCommandHandler.CMD_SHOW_OR_UPDATE);
                if (bundle.getBundle("data") != null) {
                    dialog.putAll(bundle.getBundle("data"));
                }
                mDialogs.handleCommand(dialog, callback);
                break;
            case "update_no_ad_time_dialog_title":
                dialog = dialogCommand(DialogCommandHandler.CMD_UPDATE_TITLE);
                dialog.putString("no_ad_time_from", bundle.getString("from"));
                mDialogs.handleCommand(dialog, callback);
                break;
            case "show_video":
                if (callback != null) {
                    Bundle none = new Bundle();
                    none.putString("video_callback_type", "param_video_callback_no_video");
                    callback.onReply(none);
                }
                break;
            case "dismiss_cur_dialog":
                mDialogs.handleCommand(dialogCommand(DialogCommandHandler.CMD_DISMISS), callback);
                break;
            default:
                break;
        }
        return reply;
    }

    private static Bundle dialogCommand(String command) {
        Bundle bundle = new Bundle();
        bundle.putString(DialogCommandHandler.COMMAND_KEY, command);
        return bundle;
    }
}
