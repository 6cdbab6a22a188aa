/*
 * Displays the results of a diagnosis run by NetworkDiagnosePresenter. The fragment binds six text
 * rows, starts the run once they exist, and offers one show method per row for the presenter to
 * call as each check ends. Each show method formats the elapsed time into its row, and a failed
 * lookup shows the failure text in place of the address.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.NetworkDiagnosePresenter;

/**
 * The network diagnosis: the DNS server, the two hosts resolved and the two probe pages fetched,
 * one row each as the checks finish, then the verdict; the screenshot can be saved, and the
 * system's network settings opened.
 */
public class NetworkDiagnoseFragment extends BaseFragment<NetworkDiagnosePresenter> {
    private TextView mStatus;
    private TextView mDnsServer;
    private TextView mDns;
    private TextView mHttpPage;
    private TextView mDnsBook;
    private TextView mHttpDownload;

    public NetworkDiagnoseFragment() {
        // Set in the constructor so BaseFragment already has the presenter when it forwards
        // onAttach and onCreate.
        setPresenter(new NetworkDiagnosePresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return getString(R.string.diagnose_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.network_diagnose, container, false);
        mStatus = root.findViewById(R.id.diagnose_status);
        mDnsServer = root.findViewById(R.id.diagnose_dns_server);
        mDns = root.findViewById(R.id.diagnose_dns);
        mHttpPage = root.findViewById(R.id.diagnose_http_page);
        mDnsBook = root.findViewById(R.id.diagnose_dns_book);
        mHttpDownload = root.findViewById(R.id.diagnose_http_download);
        final ScrollView scroll = root.findViewById(R.id.diagnose_scroll);
        // The ScrollView holding the rows is what the presenter receives for the saved screenshot.
        root.findViewById(R.id.diagnose_save).setOnClickListener(v -> mPresenter.saveScreenshot(scroll));
        root.findViewById(R.id.diagnose_settings).setOnClickListener(v -> mPresenter.jumpToNetSetting());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only after onCreateView has bound every row, since the presenter's callbacks
        // write into them.
        mPresenter.startDiagnose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is told as soon as the views go, because each show method touches them.
        mPresenter.onDestroy();
    }

    public void showDnsServer(long time, String server) {
        mDnsServer.setText(getString(R.string.diagnose_dns_server, server, time));
    }

    public void showDnsFailed(long time) {
        mDnsServer.setText(getString(R.string.diagnose_dns_server_failed, time));
    }

    public void showDnsDiagnose(long time, String address, boolean ok) {
        // On failure the failed text replaces the address; the time is passed either way.
        mDns.setText(getString(R.string.diagnose_dns, ok ? address : getString(R.string.diagnose_failed), time));
    }

    public void showHttpPage(long time, String host, boolean ok) {
        mHttpPage.setText(getString(R.string.diagnose_http_page, host, verdict(ok), time));
    }

    public void showDnsBook(long time, String address, boolean ok) {
        mDnsBook.setText(getString(R.string.diagnose_dns_book, ok ? address : getString(R.string.diagnose_failed), time));
    }

    public void showHttpDownload(long time, String host, boolean ok) {
        mHttpDownload.setText(getString(R.string.diagnose_http_download, host, verdict(ok), time));
    }

    public void showFinished(boolean allOk) {
        // Only the status line changes; the rows keep their last results.
        mStatus.setText(allOk ? R.string.diagnose_all_ok : R.string.diagnose_not_ok);
    }

    /**
     * The shared outcome text of the two page fetches.
     */
    private String verdict(boolean ok) {
        return getString(ok ? R.string.diagnose_ok : R.string.diagnose_failed);
    }
}
