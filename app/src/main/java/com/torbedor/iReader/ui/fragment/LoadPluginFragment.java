package com.torbedor.iReader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;

/**
 * The page that loads a plugin before showing the plugin's own page (LoadPluginPresenter): the
 * load's progress, or what failed with a retry. The book store keeps such a page when it releases
 * its channels' pages (ChannelManager).
 */
public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {
    private TextView progressView;
    private View errorView;
    private TextView errorText;
    private String failedAction;

    public static LoadPluginFragment newInstance(Bundle arguments) {
        LoadPluginFragment fragment = new LoadPluginFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mPresenter == null) {
            setPresenter(new LoadPluginPresenter(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_load_plugin, container, false);
        progressView = root.findViewById(R.id.load_plugin_progress);
        errorView = root.findViewById(R.id.load_plugin_error);
        errorText = root.findViewById(R.id.load_plugin_error_text);
        root.findViewById(R.id.load_plugin_retry).setOnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            mPresenter.loadPluginForAction(failedAction);
        });
        return root;
    }

    /** The percent of the plugin loaded so far. */
    public void updateProgress(String percent) {
        progressView.setText(getString(R.string.load_plugin_progress, percent));
    }

    /** The step that failed (an ActionManager.ACTION_PLUGIN_* action), with a retry. */
    public void showLoadError(String action) {
        failedAction = action;
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorText.setText(ActionManager.ACTION_PLUGIN_INFO.equals(action) ? R.string.load_plugin_error_info
                : ActionManager.ACTION_PLUGIN_DOWNLOAD.equals(action) ? R.string.load_plugin_error_download
                : R.string.load_plugin_error_install);
    }
}
