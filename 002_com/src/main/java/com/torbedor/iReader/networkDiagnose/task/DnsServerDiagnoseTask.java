/*
 * Looks up one DNS server through IPUtils, times that call, and reports either a DNSServerResult
 * holding the server and elapsed milliseconds or a DiagnoseException through the callback.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.tools.IPUtils;

public class DnsServerDiagnoseTask extends DiagnoseTask<DNSServerResult> {

    public DnsServerDiagnoseTask(Callback2<DNSServerResult> callback) {
        super(callback, null);
    }

    @Override
    public void execute() {
        long start = System.currentTimeMillis();
        String radomDNSServer = IPUtils.getRadomDNSServer();
        long end = System.currentTimeMillis();
        // The listener hears onFinished before the callback gets the outcome, on both branches.
        if (listener != null) {
            listener.onFinished();
        }
        // A null or empty server string counts as failure, and the exception still carries the
        // elapsed time.
        if (TextUtils.isEmpty(radomDNSServer)) {
            if (callback != null) {
                callback.onFailure(new DiagnoseException("获取DNS解析服务器失败", end - start));
            }
        } else {
            DNSServerResult dnsServerResult = new DNSServerResult();
            dnsServerResult.setTime(end - start);
            dnsServerResult.setDnsServer(radomDNSServer);
            if (callback != null) {
                callback.onSuccess(dnsServerResult);
            }
        }
    }

    /**
     * Only notifies the listener; the lookup in execute runs synchronously, so nothing here stops
     * it.
     */
    @Override
    public void cancel() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

}
