/*
 * An activity that shows the default_activity layout, with its toolbar title taken from the
 * intent's "title" extra. It returns a fixed result code whenever it finishes and turns off the
 * base class's gesture option. onCreate, onRestart, onResume and onStart wrap the call to super in
 * begin/end trace calls on ActivityAgent.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.qinxian.R;
import com.torbedor.iReader.app.ui.ActivityBase;

public class DefaultActivity extends ActivityBase {

    private String pageTitle;

    @Override
    public void assembleToolbar() {
        // pageTitle is null if the launching intent had no "title" extra.
        mToolbar.setTitle(pageTitle);
    }

    @Override
    public void finish() {
        // The result is set before super.finish, because a result set after finishing would not
        // reach the caller.
        setResult(8465);
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The true call marks the start of the traced method and the matching false call marks its
        // end.
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onCreate", true);
        // The title is read before super.onCreate, so it is ready if the base class builds the
        // toolbar during its own onCreate.
        pageTitle = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity);
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onCreate", false);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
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
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
