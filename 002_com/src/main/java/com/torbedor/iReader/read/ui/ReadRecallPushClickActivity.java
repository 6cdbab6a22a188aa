/*
 * Routes a tapped read-recall notification and then closes: on creation it reads the push config
 * held statically by the notification manager, opens the destination named by that config's link
 * type, and reports a click event carrying the push title, content and type. Routing runs before
 * reporting inside one try, and finish runs in the finally block, so the activity is always
 * finished whatever happens. The remaining lifecycle overrides only wrap the superclass calls in
 * trace markers.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.read.ui.manager.ReadRecallNotificationManager;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class ReadRecallPushClickActivity extends ActivityBase {

    /**
     * Four fixed labels are always sent. The push fields are added only when a config exists, so
     * with none the event still fires with just those labels. Any JSON or tracking exception is
     * logged and swallowed here, so it never reaches onCreate.
     */
    private void reportClickItem() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("block", "item");
            obj.put("position", "系统通知栏");
            obj.put("content", "客户端通知栏PUSH");
            obj.put("button", "点击");
            ReadRecallPushConfig pushConfig = ReadRecallNotificationManager.pushConfig;
            if (pushConfig != null) {
                obj.put("push_title", pushConfig.getTitle());
                obj.put("push_content", pushConfig.getContent());
                obj.put("push_type", pushConfig.getPushType());
            }
            SensorsDataHelper.trackEvent2("click_Item", obj);
        }catch(Exception e){
            LOG.e(e);
        }
    }

    /**
     * A null or empty id returns without navigating. Otherwise the book id and a fixed source
     * label are passed to the dynamic page launcher.
     */
    private void openBookDetail(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("bookid", bookId);
        bundle.putString("previous_page", "客户端推送");
        DynamicPageLauncher
            .openPage(this, "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1,
                true);
    }

    private void openTab(String tab) {
        MainTabNavigator.openTab(this, tab);
    }

    /**
     * An empty id is ignored silently. Otherwise the id goes to the book opener with a null second
     * argument.
     */
    private void openBookEntrance(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            BookOpener.openBook(bookId,null);
        }
    }

    /**
     * Dispatches on the config's integer link type. Values 9 and 10 use the book id, for the
     * detail page and for opening the book. Values 1 through 5 open a main tab by name, 6 launches
     * the config URL, and any other value does nothing. Without a config there is nothing to
     * route.
     */
    private void handleLinkClick() {
        ReadRecallPushConfig pushConfig = ReadRecallNotificationManager.pushConfig;
        if (pushConfig == null) {
            return;
        }

        String bookId = pushConfig.getBookId();
        int linkType = pushConfig.getLink();
        switch (linkType) {
            case 9:
                openBookDetail(bookId);
                break;
            case 10:
                openBookEntrance(bookId);
                break;
            case 1:
                openTab("bookshelf");
                break;
            case 2:
                openTab("bookstore");
                break;
            case 5:
                openTab("mine");
                break;
            case 4:
                openTab("discovery");
                break;
            case 3:
                openTab("welfare");
                break;
            case 6:
                // Example: link 6 with an empty URL skips the launch and only breaks out, so the
                // user just lands back where they were once finish runs.
                String url = pushConfig.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    PluginRely.startActivityOrFragmentForResult(this,
                            PluginRely.appendURLParam(url), null, -1, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace markers bracket the method: true on entry here, false in the finally block below.
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onCreate", true);
        super.onCreate(savedInstanceState);

        // If routing throws, the exception is printed and reportClickItem is skipped, because
        // reportClickItem only guards its own body.
        try {
            handleLinkClick();
            reportClickItem();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs whether routing succeeded, threw or matched no case, so this activity never
            // stays on the back stack.
            finish();
            ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onCreate", false);
        }

    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
