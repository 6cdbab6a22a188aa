package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * The page that sells a chapter (extra "url"), as the reader and the comic paywall open it; it
 * slides in from the bottom.
 */
public class ActivityReFee extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.list_container);
        setContentView(content);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("url", getIntent().getStringExtra("url"));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.list_container, WebFragment.newInstance(args)).commit();
        }
    }
}
