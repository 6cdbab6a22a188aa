/*
 * Shows a lazily built cover banner at the chapter end and opens a welfare web page when the
 * banner is tapped. Callers should call setCoverAndUrl before getView, because the cover image is
 * loaded only when the view is built. The target URL, by contrast, is read at click time. getView
 * records the activity that the click handler uses, and release drops that activity and the
 * container so the next getView rebuilds the view. Night mode dims the banner, and analytics fire
 * when an item id is set and on each click.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;

import org.json.JSONObject;

public class WelfareFooter {

    private Activity activity;
    private FrameLayout container;
    private RatioCoverView coverView;
    private String coverUrl;
    private String targetUrl;
    private int itemId;

    /**
     * With no target URL, the address joins the default welfare URL, the tab-config welfare
     * parameters and a reader origin marker with '&', and tags the event page. Otherwise the
     * target URL is used unchanged. Either way the page opens in a new activity.
     */
    private void openWelfarePage(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity",true);
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(targetUrl)) {
            bundle.putString("event_parameter_page", "福利");
            sb.append(URL.URL_WELFARE_DEFAULT);
            sb.append("&");
            sb.append(MainTabConfig.getWelfareParam());
            sb.append("&page_origin=reader");
        } else {
            sb.append(targetUrl);
        }
        DynamicPageLauncher.openPage(true, activity, sb.toString(), bundle, 12296,true);
    }

    private void trackEvent(String action) {
        // Reports only while a view exists, so an item id set before getView or after release is
        // not tracked. JSON or tracking errors are printed and swallowed.
        if (container != null) {
            try {
                JSONObject param = new JSONObject();
                param.put("block", "Item");
                param.put("position", "暑期活动章尾入口");
                param.put("item_id", itemId);
                if (PluginRely.isDebuggable()) {
                    LOG.D("chapter_footer", "暑期活动章尾，触发布点：" + action + "--》" + param.toString());
                }
                MineRely.sensorsTrack(action, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createView(Activity act) {
        container = new FrameLayout(act);
        RatioCoverView cover = new RatioCoverView(act);
        cover.setId(R.id.id_book_cover);
        cover.setRadius(Util.dipToPixel2(8));
        cover.setRatio(2.4f);
        cover.setPlaceholder(new ColorDrawable(0x0D333333));

        // The cover spans the container width minus 20 dp on each side and wraps its height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        lp.leftMargin = Util.dipToPixel2(20);
        lp.rightMargin = Util.dipToPixel2(20);
        container.addView(cover, lp);

        coverView = cover;
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated quick taps and taps made without a network are dropped before tracking;
                // the no-network case also shows a toast.
                if (PluginRely.inQuickClick()) {
                    return;
                }
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.net_error_tips);
                    return;
                }
                trackEvent("click_Item");
                openWelfarePage();
            }
        });
        refreshCover();
    }

    /**
     * The image load is skipped when no view exists, and applyNightMode likewise returns early in
     * that case.
     */
    private void refreshCover(){
        if (container != null && coverView != null) {
            PluginRely.loadImage(coverView, coverUrl, 0, 0, 0, null, null);
        }
        applyNightMode(PluginRely.getEnableNight());
    }

    /**
     * Relies on coverView being set whenever container is, which createView ensures. At night the
     * banner drops to 0.55 opacity and gets a dark, opaque placeholder.
     */
    public void applyNightMode(boolean isNight){
        if (container == null){
            return;
        }
        if (isNight) {
            container.setAlpha(0.55f);
            coverView.setPlaceholder(new ColorDrawable(0xFF1B1B1B));
        } else {
            container.setAlpha(1);
            coverView.setPlaceholder(new ColorDrawable(0x0D333333));
        }
    }
    /**
     * The get_Item event fires only if the view already exists.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
        trackEvent("get_Item");
    }

    public void release(){
        container = null;
        activity = null;
    }
    /**
     * The stored activity is updated on every call, even when the existing container is reused.
     */
    public View getView(Activity act) {
        activity = act;
        if (container == null) {
            createView(act);
        }
        return container;
    }

    /**
     * Only stores the values. A new cover appears only when the view is next created.
     */
    public void setCoverAndUrl(String coverUrl,String targetUrl) {
        this.coverUrl = coverUrl;
        this.targetUrl = targetUrl;
    }
}
