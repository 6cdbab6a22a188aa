/*
 * Shows a help screen about low storage or lag, with the app name formatted into its text and two
 * buttons that hand off to ClearCachePresenter. The presenter is created in onCreate. The layout
 * is inflated once and cached in rootView, and the title bar and text are reapplied on every
 * onCreateView. Click listeners are bound in onViewCreated, and every click handler reports to
 * SensorsDataAutoTrackHelper after doing its own work.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ClearCachePresenter;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * 存储空间不足/卡顿怎么办?
 */
public class ClearCacheFragment extends BaseFragment<ClearCachePresenter> {

    /**
     * Cached across onCreateView calls so the layout inflation and view lookups happen only once
     * per fragment instance.
     */
    private View rootView;
    protected TitleBar titleBar;

    private View clearButton;
    private View goClearButton;
    private TextView cacheTextView;

    /**
     * One listener serves both buttons and tells them apart by identity. It relies on mPresenter
     * already being set, which onCreate guarantees.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (clearButton == v) {
                mPresenter.clearCache();
            } else if (goClearButton == v) {
                mPresenter.goClear();
            }
            // Tracking runs for every click, including clicks on neither button.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Needs the button fields, so it is called from onViewCreated, after onCreateView has filled
     * them.
     */
    private void bindClickListeners() {
        clearButton.setOnClickListener(clickListener);
        goClearButton.setOnClickListener(clickListener);
    }

    private void setupTitleBar() {
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Giving the title bar a listener makes it clickable, so taps on it are consumed there and
        // do nothing except tracking.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // do nothing
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setTitle(getFragmentTitle());
        // Opaque light grey: full alpha, with each colour channel at 0xef.
        titleBar.setBackgroundColor(0xffefefef);
    }

    @Override
    public boolean onBackPress() {
        return super.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns mPresenter and registers it with the base class in one step, before any click
        // can arrive.
        setPresenter(mPresenter = new ClearCachePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's return value is ignored; this fragment always returns its own rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.clear_cache_fragment, container, false);
            titleBar = rootView.findViewById(R.id.title_bar);

            clearButton = rootView.findViewById(R.id.clear);
            goClearButton = rootView.findViewById(R.id.go_clear);
            cacheTextView = rootView.findViewById(R.id.clear_app_cache_text);
        }

        // Runs on every view creation, including when the cached rootView is reused.
        setupTitleBar();
        // The clear_app_cache_text format string receives the app_name string, taken from the
        // com.qq.e R class, as its argument.
        String content = String.format(getString(R.string.clear_app_cache_text), getString(com.qq.e.R.string.app_name));
        cacheTextView.setText(content);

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

        bindClickListeners();
    }

    /**
     * Both branches end in the same super call, so saved state makes no difference here.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // With no saved state, only the super call runs.
        if (savedInstanceState == null) {
            super.onViewStateRestored(savedInstanceState);
            return;
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The screen name and the title use the same fixed text.
     */
    @Override
    protected String getFragmentScreenName() {
        return "存储空间不足/卡顿怎么办?";
    }

    @Override
    protected String getFragmentTitle() {
        return "存储空间不足/卡顿怎么办?";
    }

}
