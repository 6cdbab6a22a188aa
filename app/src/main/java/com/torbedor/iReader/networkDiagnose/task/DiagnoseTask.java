package com.torbedor.iReader.networkDiagnose.task;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

/**
 * One check of the network diagnosis: it tells its result to the callback, and its chain
 * (listener) that it finished or was cancelled. The probe hosts under .example are placeholders:
 * the backend's address (the setting ireader.backend) stands in for them.
 */
public abstract class DiagnoseTask<T> {
    protected Callback2<T> callback;
    protected Listener listener;
    protected String url;

    public DiagnoseTask(Callback2<T> callback, String url) {
        this.callback = callback;
        this.url = onThisMachine(url);
    }

    public abstract void execute();

    public abstract void cancel();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The host the check goes to. */
    public String getHost() {
        if (url == null || !url.contains("://")) {
            return url;
        }
        return Uri.parse(url).getHost();
    }

    static String onThisMachine(String address) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        Uri backend = Uri.parse(URL.URL_BASE_PHP);
        if (!address.contains("://")) {
            return address.endsWith(".example") ? backend.getHost() : address;
        }
        Uri probe = Uri.parse(address);
        if (probe.getHost() == null || !probe.getHost().endsWith(".example")) {
            return address;
        }
        return probe.buildUpon().scheme(backend.getScheme()).encodedAuthority(backend.getEncodedAuthority()).build().toString();
    }

    /** The result of a check. */
    public interface Callback2<T> {
        void onSuccess(T result);

        void onFailure(DiagnoseException e);
    }

    /** The chain's ear: the check is over. */
    public interface Listener {
        void onFinished();

        void onCancelled();
    }
}
