/*
 * Reports an ad_code_id_error tech trace with five string properties: step, code, error message,
 * platform and code id. The nested Companion holds one shared map from app id to stack trace, so a
 * trace can be looked up per id. Its reportTrace builds and sends a trace in one call.
 */
package com.torbedor.sls.tech;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad SDK started or configured with an id that is not the app's: the step, the code, the error
 * (a stack trace, kept once per id) and the id.
 */
public class CodeIdErrorTechTrace extends AbsTechTrace {

    public static final Companion Companion = new Companion();

    /**
     * Only the static instance exists. Its get and put are synchronized on it. A null app id is
     * stored under "", so null and "" share one entry, and a later put for an id replaces the
     * earlier trace.
     */
    public static final class Companion {
        private final Map<String, String> stackTraces = new HashMap<>();

        private Companion() {
        }

        public synchronized String getStackTraceByAppId(String appId) {
            return stackTraces.get(appId == null ? "" : appId);
        }

        public synchronized void putStackTraceByAppId(String appId, String stackTrace) {
            stackTraces.put(appId == null ? "" : appId, stackTrace);
        }

        /**
         * Makes a fresh trace on each call and passes false to report. It does not read or write
         * the stack-trace map.
         */
        public void reportTrace(String step, String code, String errorMsg, String platform, String codeId) {
            new CodeIdErrorTechTrace(step, code, errorMsg, platform, codeId).report(false);
        }
    }

    private final String step;
    private final String code;
    private final String errorMsg;
    private final String platform;
    private final String codeId;

    public CodeIdErrorTechTrace(String step, String code, String errorMsg, String platform, String codeId) {
        this.step = step;
        this.code = code;
        this.errorMsg = errorMsg;
        this.platform = platform;
        this.codeId = codeId;
    }

    @Override
    protected String getTraceName() {
        return "ad_code_id_error";
    }

    /**
     * errorMsg is sent under err_msg and codeId under code_id; a null value leaves its key out.
     */
    @Override
    protected void fill(JSONObject properties) throws JSONException {
        properties.put("step", step);
        properties.put("code", code);
        properties.put("err_msg", errorMsg);
        properties.put("platform", platform);
        properties.put("code_id", codeId);
    }
}
