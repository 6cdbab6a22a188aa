package com.dj.qinxian.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.thirdAuthor.WeixinHelper;

/**
 * The page WeChat answers the app at (the SDK names it: the app's package + ".wxapi.WXEntryActivity"):
 * the answer to ZYAuthorActivity's sign-in request goes on to ThirdAuthManager, and the page closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinHelper.createWxApi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        ThirdAuthManager.onWeixinAuthResp(resp);
    }
}
