/*
 * Activity that shows R.layout.default_activity under a toolbar titled from the "title" intent
 * extra, with no gesture handling, and sets result code 8465 whenever finish() closes it.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dj.muxiang.R;
import com.torbedor.iReader.app.ui.ActivityBase;

public class DefaultActivity extends ActivityBase {

    private String title;
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(title);
    }

    @Override
    public void finish() {
        // Set just before super.finish so the caller gets 8465 through onActivityResult.
        setResult(8465);
        super.finish();
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing extra leaves title null, and that null is passed as is to mToolbar.setTitle.
        title = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity);
    }

}
