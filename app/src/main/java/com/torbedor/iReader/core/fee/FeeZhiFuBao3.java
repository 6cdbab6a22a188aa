package com.torbedor.iReader.core.fee;

import com.alipay.sdk.app.PayTask;
import com.torbedor.iReader.app.APP;

import java.util.Map;

/** A payment through Alipay: paid when Alipay answers resultStatus 9000. */
public class FeeZhiFuBao3 extends FeeBase {

    @Override
    protected boolean pay() {
        Map<String, String> result = new PayTask(APP.getCurrActivity()).payV2(payInfo, true);
        return result != null && "9000".equals(result.get("resultStatus"));
    }
}
