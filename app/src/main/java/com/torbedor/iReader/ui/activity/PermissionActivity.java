package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dj.qinxian.permission.PermissionUtils;
import com.torbedor.iReader.app.APP;

/**
 * A window without a face that asks the system for runtime permissions on PermissionUtils'
 * behalf and hands the answer back under the request's callback id.
 */
public class PermissionActivity extends Activity {
    private static final String EXTRA_CALLBACK_ID = "callback_id";
    private static final String EXTRA_REQUEST_CODE = "request_code";
    private static final String EXTRA_PERMISSIONS = "permissions";

    private int callbackId;
    private int[] grantResults;

    public static void startPermissionRequest(int callbackId, int requestCode, String[] permissions) {
        Activity current = APP.getCurrActivity();
        Context context = current != null ? current : APP.getAppContext();
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_CALLBACK_ID, callbackId);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        callbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1);
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (savedInstanceState == null) {
            if (!PermissionUtils.requestActivityPermissions(this, permissions, intent.getIntExtra(EXTRA_REQUEST_CODE, 0), 0)) {
                answer(new int[0]);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        answer(grantResults);
    }

    private void answer(int[] grantResults) {
        this.grantResults = grantResults;
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The answer goes out once this window is gone, so that a dialog that follows it shows on the
     * screen that asked; closed without an answer, the request counts as refused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            PermissionUtils.onRequestPermissionsResult(callbackId, grantResults);
        }
    }
}
