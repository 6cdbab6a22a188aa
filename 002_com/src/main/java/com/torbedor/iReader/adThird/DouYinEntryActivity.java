/*
 * Activity that receives the Douyin open-platform result intent and passes it to the Douyin API,
 * with itself as the event handler. It forwards the parsed response, or null for an unusable
 * intent, to ThirdAuthManager and then finishes. Lifecycle overrides wrap the superclass calls in
 * ActivityAgent trace markers. The analytics interface supplies a fixed screen name and title for
 * this page.
 */
package com.torbedor.iReader.adThird;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends AppCompatActivity
        implements IApiEventHandler, ScreenAutoTracker {
    DouYinOpenApi mDouYinOpenApi;

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Any exception while building the JSON is swallowed, and the method then returns null
        // instead of throwing.
        try {
            JSONObject json = new JSONObject();
            json.put("$screen_name", "抖音授权页");
            json.put("$title", "抖音授权页");
            return json;
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The start and end markers bracket both super.onCreate and intent handling, so the trace
        // covers the whole method.
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // Without an API instance the intent is not handled and no result reaches
        // ThirdAuthManager.
        mDouYinOpenApi = DouYinOpenApiFactory.create(this);
        if (mDouYinOpenApi != null) {
            // handleIntent calls back into onResp or onErrorIntent on this object, and both of
            // those finish the activity.
            mDouYinOpenApi.handleIntent(getIntent(), this);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onCreate", false);
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        // Null tells ThirdAuthManager that no response could be read from the intent. Finishing
        // follows so the activity does not linger.
        ThirdAuthManager.onTiktokAuthResp(null);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Forwards the response as received, then finishes, since this activity sets no content of
        // its own.
        ThirdAuthManager.onTiktokAuthResp(resp);
        finish();
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
