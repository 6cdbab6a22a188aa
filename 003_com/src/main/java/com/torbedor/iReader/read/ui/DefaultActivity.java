/*
 * Activity that shows default_activity with a toolbar title taken from the intent's title extra,
 * returns false from isEnableGuesture, and always finishes with result code 8465.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dj.guaman.R;
import com.torbedor.iReader.app.ui.ActivityBase;

public class DefaultActivity extends ActivityBase {

    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title is read before super.onCreate so it is already set if assembleToolbar runs
        // during that call.
        title = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(title);
    }

    @Override
    public void finish() {
        setResult(8465);
        super.finish();
    }
}
