/*
 * Stand-in for the Douyin Open SDK (sign-in). authorize() takes the place of the Douyin sign-in
 * page: it answers with the user's choice (SignInChoice; cancel by default) by starting the
 * caller's entry activity, whose handleIntent() hands the response to its handler.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.torbedor.stub.sdk.SignInChoice;

public class DouYinOpenApi {
    private static final String EXTRA_ERROR_CODE = "_douyin_error_code";
    private static final String EXTRA_AUTH_CODE = "_douyin_auth_code";
    private static final String EXTRA_STATE = "_douyin_state";
    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(Authorization.Request request) {
        if (request == null || request.callerLocalEntry == null) {
            return false;
        }
        String authCode = SignInChoice.douyinAuthCode;
        Intent intent = new Intent();
        // The response goes straight to the caller's own entry activity, so no Douyin app or
        // sign-in page is ever involved.
        intent.setComponent(new ComponentName(activity.getPackageName(), request.callerLocalEntry));
        intent.putExtra(EXTRA_ERROR_CODE, authCode == null ? BaseResp.ERROR_CODE_CANCEL : BaseResp.ERROR_CODE_OK);
        intent.putExtra(EXTRA_AUTH_CODE, authCode);
        intent.putExtra(EXTRA_STATE, request.state);
        activity.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, BaseResp.ERROR_CODE_CANCEL);
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(response);
        return true;
    }
}
