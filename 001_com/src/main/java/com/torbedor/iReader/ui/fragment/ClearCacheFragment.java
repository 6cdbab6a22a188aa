/*
 * Shows a help screen for low storage or stutter with two clickable views, both handled by
 * ClearCachePresenter: one calls clearCache and the other calls goClear. onCreate builds the
 * presenter, and onCreateView inflates the layout once and reuses it on later calls. onViewCreated
 * then binds one shared click listener to both views. On every view creation the title bar is
 * configured and a text view is filled with a format string that includes the app name.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.chamei.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {

    /**
     * titleBar is looked up from the inflated layout and configured in initTitleBar.
     */
    protected TitleBar titleBar;
    private View rootView;
    private View clearView;
    private View goClearView;
    private TextView cacheSizeText;

    /**
     * Called on every onCreateView, so the title bar settings are reapplied even when the root
     * view is reused.
     */
    private void initTitleBar() {
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The navigation icon closes the fragment; the click is tracked after finish() is
                // called.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Clicks on the title bar itself do nothing except get recorded for analytics.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
        titleBar.setTitle(getFragmentTitle());
        // Opaque light grey background (ARGB 0xffefefef).
        titleBar.setBackgroundColor(0xffefefef);
    }

    @Override
    protected String getFragmentTitle() {
        // getFragmentScreenName returns the same text.
        return "存储空间不足/卡顿怎么办?";
    }

    @Override
    public boolean onBackPress() {
        // Pass-through overrides such as this one, onResume, onSaveInstanceState and
        // onViewStateRestored only call super.
        return super.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before any view exists; the click listener calls
        // mPresenter, so it has to be set before a click can arrive.
        mPresenter = new ClearCachePresenter(this);
        setPresenter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflation and view lookups happen only on the first call; later calls return the same
        // root view and the same child references.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.clear_cache_fragment, container, false);
            titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
            clearView = rootView.findViewById(R.id.clear);
            goClearView = rootView.findViewById(R.id.go_clear);
            cacheSizeText = (TextView) rootView.findViewById(R.id.clear_app_cache_text);
        }
        initTitleBar();
        // The app name fills the format string.
        String text = String.format(getString(R.string.clear_app_cache_text), getString(R.string.app_name));
        cacheSizeText.setText(text);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here relies on onCreateView having already set clearView and goClearView.
        bindClickListeners();
    }

    private void bindClickListeners() {
        clearView.setOnClickListener(clickListener);
        goClearView.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both views, told apart by reference identity; any other view routed here
     * is only tracked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clearView == v) {
                mPresenter.clearCache();
            } else if (goClearView == v) {
                mPresenter.goClear();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected String getFragmentScreenName() {
        return "存储空间不足/卡顿怎么办?";
    }
}
