package com.torbedor.iReader.thirdAuthor;

import com.torbedor.iReader.core.fee.FeeWeixin;

import org.json.JSONObject;

/**
 * Payment asked for by the store's pay page (its "appToPay" command): the order is handed to the
 * pay app; the pay page the caller opens next shows whether it was paid.
 */
public class PayWebHelper {

    /** A WeChat Pay order: the command's Data, its order in "Charging". */
    public static void payWeixin(JSONObject data) {
        if (data == null) {
            return;
        }
        FeeWeixin fee = new FeeWeixin();
        if (fee.initFormJson(data.optJSONObject("Charging"))) {
            fee.exec();
        }
    }
}
