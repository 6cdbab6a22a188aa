package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.NewUsrGiftData;

/**
 * The new user's cash gift (MainTabPresenter): the most it pays and the month's most; "立即领取"
 * opens the gift's page, "关闭" closes. Its showing is noted for the day (the reader shows it once a
 * day).
 */
public class NewUserGiftDialog extends Dialog {

    private NewUsrGiftData giftData;
    private String source;

    public NewUserGiftDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_user_gift);
        findViewById(R.id.new_user_gift_receive).setOnClickListener(v -> {
            dismiss();
            UrlLauncher.open(giftData.getJumpUrl());
        });
        findViewById(R.id.new_user_gift_close).setOnClickListener(v -> dismiss());
    }

    public void setGiftData(NewUsrGiftData giftData) {
        this.giftData = giftData;
        ((TextView) findViewById(R.id.new_user_gift_cash)).setText(
                getContext().getString(R.string.new_user_gift_cash, trim(giftData.getMaxCash())));
        ((TextView) findViewById(R.id.new_user_gift_month)).setText(
                getContext().getString(R.string.new_user_gift_month, trim(giftData.getMonthMaxCash())));
    }

    /** Where it was shown from (the page's name for the events). */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void show() {
        super.show();
        SPHelperTemp.getInstance().setLong("sp_key_show_new_usr_gift_dialog_timestamp", PluginRely.getServerTimeOrPhoneTime());
    }

    private static String trim(double cash) {
        return cash == (long) cash ? String.valueOf((long) cash) : String.valueOf(cash);
    }
}
