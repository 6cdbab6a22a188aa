package com.torbedor.iReader.core.fee;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.app.APP;

/** A payment through WeChat Pay: only when WeChat is installed; it answers later, so this is not paid yet. */
public class FeeWeixin extends FeeBase {

    @Override
    protected boolean pay() {
        IWXAPI api = WXAPIFactory.createWXAPI(APP.getAppContext(), null);
        if (api == null || !api.isWXAppInstalled()) {
            APP.showToast("\u672a\u5b89\u88c5\u5fae\u4fe1");
        }
        return false;
    }
}
