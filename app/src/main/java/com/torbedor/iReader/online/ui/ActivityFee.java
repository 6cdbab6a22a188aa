package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * The order page of a paid chapter or pack: the server's page at the extra "feeUrl" (callers that
 * open it by link give "url"). It slides in from the bottom; the reader hears its result under
 * request code 4096.
 */
public class ActivityFee extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.list_container);
        setContentView(content);
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("feeUrl");
            if (TextUtils.isEmpty(url)) {
                url = getIntent().getStringExtra("url");
            }
            Bundle args = new Bundle();
            args.putString("url", url);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.list_container, WebFragment.newInstance(args)).commit();
        }
    }
}
