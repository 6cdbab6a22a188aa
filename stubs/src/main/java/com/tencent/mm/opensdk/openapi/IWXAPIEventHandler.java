/*
 * Stand-in for the WeChat Open SDK (sign-in): receives what WeChat hands back to the app's entry page.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
