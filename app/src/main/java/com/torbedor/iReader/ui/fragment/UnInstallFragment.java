/*
 * Builds the uninstall page in code, with no layout file: a title bar, a text naming the app, and
 * a red button that asks the system to uninstall this package. All sizes derive from one 16 dp
 * padding converted to pixels.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * The page of the launcher's "卸载" shortcut (WidgetSchemeHandler, un_install): what uninstalling
 * removes, and a button to the system's uninstall of this app.
 */
public class UnInstallFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TitleBar titleBar = new TitleBar(getActivity());
        root.addView(titleBar); // before setImmersive, which grows the bar's layout params
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        // The back arrow pops this page through BaseFragment.finish.
        titleBar.setNavigationOnClickListener(v -> finish());
        titleBar.setTitle(getFragmentTitle());
        titleBar.setBackgroundColor(0xffefefef);

        // 16 dp in pixels, truncated: density 2.0 gives 32 and density 1.5 gives 24.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(getActivity());
        text.setText(getString(R.string.uninstall_text, getString(R.string.app_name)));
        text.setTextColor(0xFF333333);
        text.setTextSize(15);
        text.setPadding(padding, padding, padding, padding);
        root.addView(text);

        TextView button = new TextView(getActivity());
        // A resource id, so the button can be found by R.id.uninstall_button.
        button.setId(R.id.uninstall_button);
        button.setText(R.string.uninstall_button);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xFFE8554D);
        // The height is 11/4 of the padding, 44 dp, and multiplying before the integer division
        // keeps precision: a padding of 32 px gives 88 and one of 24 gives 66.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 11 / 4);
        params.setMargins(padding, padding, padding, padding);
        // ACTION_DELETE with a package: URI opens the system's uninstall confirmation for this
        // app's own package.
        button.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DELETE,
                Uri.parse("package:" + getActivity().getPackageName()))));
        root.addView(button, params);
        return root;
    }

    @Override
    protected String getFragmentTitle() {
        return "卸载";
    }

    @Override
    protected String getFragmentScreenName() {
        // Replaces the class name as the screen name that BaseFragment.onResume reports to
        // SerialFloatingManager.
        return "卸载";
    }
}
