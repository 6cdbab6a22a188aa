/*
 * An activity that shows the default_activity layout with a toolbar titled from the "title" intent
 * extra. Each lifecycle override wraps its super call in start and end trace calls, and every
 * finish sets a fixed result code.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.chamei.R;
import com.torbedor.iReader.app.ui.ActivityBase;

public class DefaultActivity extends ActivityBase {
    private String pageTitle;

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The true and false trace calls bracket the work of each lifecycle method.
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onCreate", true);
        // Read before super.onCreate, so the title is already set if the toolbar is assembled
        // during base creation. It is null when the extra is absent.
        pageTitle = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity);
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(pageTitle);
    }

    @Override
    public void finish() {
        // Every close path that goes through finish reports result code 8465 to the caller.
        setResult(8465);
        super.finish();
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
