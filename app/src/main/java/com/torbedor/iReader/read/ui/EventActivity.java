package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.service.NotificationForegroundService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A tap on one of the app's notifications, without a face: it counts the tap and opens where the
 * notification points (the screen under it, or its jumpUrl), then closes.
 */
public class EventActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (NotificationForegroundService.ACTION_CONTENT_CLICK.equals(intent.getAction())) {
            new CustomCommonTechTrace("notification_fs", "click", "", "", 0, 0).report(false);
        } else if (intent.hasExtra("eventId")) {
            BEvent.event(intent.getStringExtra("eventId"), eventData(intent.getStringExtra("eventData")));
            String jumpUrl = intent.getStringExtra("jumpUrl");
            if (!TextUtils.isEmpty(jumpUrl)) {
                DynamicPageLauncher.openPage(this, jumpUrl, null, -1, false);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private static Map<String, String> eventData(String json) {
        Map<String, String> data = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // the tap still counts, without its values
        }
        return data;
    }
}
