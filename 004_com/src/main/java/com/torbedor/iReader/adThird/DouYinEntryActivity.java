/*
 * Short-lived activity that receives the Douyin open-platform result intent, forwards the response
 * to ThirdAuthor and finishes; it also gives the screen tracker a fixed name and title.
 */
package com.torbedor.iReader.adThird;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.thirdAuthor.ThirdAuthor;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends AppCompatActivity implements IApiEventHandler, ScreenAutoTracker {

    DouYinOpenApi openApi;

    @Nullable
    @Override
    public String getScreenUrl() {
        // Returns null, so no screen URL is reported for this page.
        return null;
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Any exception while filling the properties yields null instead of propagating.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$screen_name", "抖音授权页");
            properties.put("$title", "抖音授权页");
            return properties;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = DouYinOpenApiFactory.create(this);
        if (openApi != null) {
            // If the factory returns null, nothing is forwarded and the activity does not finish
            // itself.
            openApi.handleIntent(getIntent(), this);//处理intent传递过来的信息，第二个参数是实现了IApiEventHandler接口的对象，这里即是DouYinEntryActivity自己
        }
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {//非法参数的错误提示
        // An invalid intent is forwarded as a null response, so ThirdAuthor still receives a
        // result call before the activity closes.
        ThirdAuthor.onDouYinResp(null);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 没啥用
    }

    @Override
    public void onResp(BaseResp baseResp) {//响应回调
        ThirdAuthor.onDouYinResp(baseResp);//带入baseResp参数，内部做处理
        finish();
    }

}
