/*
 * Builds and shows an AlertDialog for a super submit from a SuperSubmitBean. The layout's title
 * and content views are filled from the bean, its shadow layout gets 7dp corner radii, and the
 * know button dismisses the dialog. After showing, the window width is set to a fraction of the
 * display width.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.SuperSubmitBean;

/**
 * 超级提交后的弹窗
 */
public class SuperSubmitDialog {


    /**
     * Exact match only; any other string, null included, gives 20, because equals is called on the
     * literal.
     */
    private int getType(String str){
        if("VIDEOVIPEXPIRE".equals(str)){
            return 100;
        }
        return 20;
    }


    /**
     * 展现超级提交对话框
     */
    public void showDialog(SuperSubmitBean superSubmitBean,Activity activity) {
        // A null bean shows nothing.
        if(superSubmitBean==null) {
            return;
        }
        String content = superSubmitBean.getContent();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert4);
        View inflate = View.inflate(activity,R.layout.super_submit_dialog,null);
        View viewById = inflate.findViewById(R.id.super_know);
        TextView titleView=inflate.findViewById(R.id.super_title);
        String title=superSubmitBean.getTitle();
        titleView.setText(title);
        TextView contentView=inflate.findViewById(R.id.super_content);

        NightShadowLinearLayout shadowLinearLayout = inflate.findViewById(R.id.Id_read_shadow_layout);
        shadowLinearLayout.setRxRy(Util.dipToPixel(APP.getResources(), 7), Util.dipToPixel(APP.getResources(), 7));
        // An empty or null content leaves whatever text the layout declares.
        if(!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        builder.setView(inflate);
        AlertDialog dialog = builder.create();
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is attached only to the know button, so this check always matches
                // here.
                if(viewById==v){
                    dialog.dismiss();
                }
                // Reports the click to the analytics helper after any dismiss.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();

        // The width is set after show(), overriding the layout width; for example, a 1080px
        // display gives (int)712.8 = 712px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int)(DeviceInfor.DisplayWidth() * 0.66f);
        dialog.getWindow().setAttributes(lp);

    }
}
