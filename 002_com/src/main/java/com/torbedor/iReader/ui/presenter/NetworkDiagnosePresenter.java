/*
 * Runs a fixed series of network checks and reports each one to the fragment view: finding the DNS
 * server, resolving two hosts, and fetching one HTTP resource from each. startDiagnose builds all
 * five tasks, each with its own callback, then queues them behind a FinishListener on a
 * DiagnoseTaskChain and starts the chain. The callbacks share presenter fields. allOk is cleared
 * by any failing check, and the DNS server outcome and timing are read later by the resolution
 * callbacks. When a host fails to resolve, the HTTP task for that host is cancelled and aborted in
 * the chain. View updates are posted to the handler from APP.getCurrHandler() and are skipped when
 * no view is attached.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.BackgroundTask;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTaskChain;
import com.torbedor.iReader.networkDiagnose.task.DnsDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.DnsServerDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.HttpDiagnoseTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenShotUtils;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

public class NetworkDiagnosePresenter extends FragmentPresenter<NetworkDiagnoseFragment> {
    public static final int DELAY_MS = 1000;
    /**
     * Starts true and is only ever set to false, so one failed check marks the whole run as
     * failed.
     */
    private boolean allOk = true;//所有的诊断是否通过
    /**
     * Starts true and turns false when the server lookup fails or yields null. The DNS resolution
     * callbacks read it to decide whether to fill the server row themselves.
     */
    private boolean dnsServerSucceeded = true;//DNS服务器是否获取成功
    /**
     * Despite its name, this is the completion flag: it is set only in FinishListener.onFinished
     * and returned by isFinished.
     */
    private boolean dnsServerOk;//诊断是否全部结束
    /**
     * Set from the server lookup's result time or from its exception's time. It is reused as the
     * server row's time when that lookup failed.
     */
    private long dnsTime = 0;//检测的响应时间
    private DnsServerDiagnoseTask dnsServerTask;
    private DnsDiagnoseTask dnsDiagnoseTask;
    private DnsDiagnoseTask dnsBookTask;
    private HttpDiagnoseTask pageHttpTask;
    private HttpDiagnoseTask bookHttpTask;
    private DiagnoseTaskChain taskChain;

    public NetworkDiagnosePresenter(NetworkDiagnoseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onDestroyView() {
        // Cancels the four resolution and HTTP tasks once the view is gone. Runnables that were
        // already posted still guard themselves with isViewAttached.
        super.onDestroyView();
        if (dnsDiagnoseTask != null) dnsDiagnoseTask.cancel();
        if (dnsBookTask != null) dnsBookTask.cancel();
        if (pageHttpTask != null) pageHttpTask.cancel();
        if (bookHttpTask != null) bookHttpTask.cancel();
    }

    /**
     * All five check methods must run before the chain starts. Callbacks made by earlier methods
     * refer to tasks made by later ones; for example, the DNS failure callback cancels
     * pageHttpTask, which is assigned in checkHttpPage.
     */
    public void startDiagnose() {
        checkDnsServers();
        checkDnsDiagnose();
        checkDnsBook();
        checkHttpPage();
        checkHttpDownload();
        if (taskChain == null) taskChain = new DiagnoseTaskChain();
        // The finish listener is added first, then the tasks in order: server, page host DNS,
        // download host DNS, page HTTP, download HTTP.
        taskChain.add(new FinishListener()).then(dnsServerTask).then(dnsDiagnoseTask).then(dnsBookTask)
                .then(pageHttpTask).then(bookHttpTask).start();
    }

    /**
     * 诊断全部完成的回调
     */
    private class FinishListener implements DiagnoseTaskChain.Callback {

        @Override
        public void onFinished() {
            // This records completion right away, before the finished view update is posted, so
            // isFinished turns true even if the view has detached.
            dnsServerOk = true;
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) getView().showFinished(allOk);
                }
            });
        }
    }

    public void jumpToNetSetting() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            // NEW_TASK lets the settings screen start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getView().startActivity(intent);
        } catch (Exception e) {
            LOG.e("jumpToNetSetting fail::", e);
        }
        // The hosting activity is finished whether or not the settings screen opened, because the
        // catch only logs.
        getView().getActivity().finish();
    }

    public void saveScreenshot(final ScrollView scrollView) {
        new BackgroundTask<Boolean>() {
            Bitmap bitmap;

            @Override
            protected void prepare() throws Exception {
                // The bitmap is captured from the scroll view in prepare and kept in the field for
                // compute to save.
                bitmap = ScreenShotUtils.getBitmapByScrollView(scrollView);
            }

            @Override
            protected void onResult(Boolean result, Exception e) throws Exception {
                // Boolean.TRUE.equals treats a null result, such as after an exception, as a
                // failed save.
                APP.showToast(APP.getString(Boolean.TRUE.equals(result) ? R.string.diagnose_save_success : R.string.diagnose_save_fail));
            }

            @Override
            protected Boolean compute() throws Exception {
                return ScreenShotUtils.saveImageToSysAlbum(APP.getAppContext(), bitmap);
            }
        }.execute();
    }

    private void checkDnsServers() {
        //检测DNS服务器
        dnsServerTask = new DnsServerDiagnoseTask(new DiagnoseTask.Callback2<DNSServerResult>() {
            @Override
            public void onSuccess(final DNSServerResult result) {
                // A null result counts as a failed lookup, so the later DNS callback falls back to
                // showing the resolved address instead.
                if (result != null) {
                    dnsServerSucceeded = true;
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dnsTime = result.getTime();//更新时间
                            if (isViewAttached()) {
                                getView().showDnsServer(dnsTime, result.getDnsServer());//显示DNS服务器
                            }
                        }
                    });
                } else {
                    dnsServerSucceeded = false;
                }
            }

            @Override
            public void onFailure(DiagnoseException e) {
                //dns服务器拿不到，其他项的诊断可以继续
                dnsServerSucceeded = false;
                // On failure, dnsTime is assigned directly, not through the handler. On success,
                // it is assigned inside the posted runnable.
                dnsTime = e.getTime();
            }
        });
    }

    private void checkDnsDiagnose() {
        //检测DNS解析，失败时取消页面请求检测
        dnsDiagnoseTask = new DnsDiagnoseTask(new DiagnoseTask.Callback2<DNSDiagnoseResult>() {
            @Override
            public void onSuccess(final DNSDiagnoseResult result) {
                if (result != null) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                // When no DNS server was found, the server row shows the resolved
                                // address with the server lookup's time.
                                if (!dnsServerSucceeded) getView().showDnsServer(dnsTime, result.getAddress());//DNS服务器未取到时显示解析地址
                                getView().showDnsDiagnose(result.getTime(), result.getAddress(), true);//显示IP地址
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final DiagnoseException e) {
                // A host that will not resolve cannot be fetched, so its page HTTP task is
                // cancelled and dropped from the chain. Without this, the chain would go on to a
                // request that cannot succeed.
                allOk = false;
                pageHttpTask.cancel();
                taskChain.abort(pageHttpTask);
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            // The server row is marked failed here only when the server lookup had
                            // also failed.
                            if (!dnsServerSucceeded) getView().showDnsFailed(e.getTime());
                            getView().showDnsDiagnose(e.getTime(), null, false);
                        }
                    }
                });
            }
        }, "portal.example");
    }

    private void checkHttpPage() {
        //检测http请求
        pageHttpTask = new HttpDiagnoseTask(new DiagnoseTask.Callback2<HttpDiagnoseResult>() {
            @Override
            public void onSuccess(final HttpDiagnoseResult httpResult) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpResult != null) {
                                String response = httpResult.getResponse();
                                // The check passes only if the trimmed body is exactly "ok". For
                                // example, "ok\n" passes, while "OK", "" and a null body fail.
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    // The host shown is the one that dnsDiagnoseTask resolved,
                                    // pairing this row with the page host DNS check.
                                    getView().showHttpPage(httpResult.getTime(), dnsDiagnoseTask.getHost(), true);
                                } else {
                                    allOk = false;
                                    getView().showHttpPage(httpResult.getTime(), dnsDiagnoseTask.getHost(), false);
                                }
                            } else {
                                allOk = false;
                                // A null result has no timing, so 0 is shown as the time.
                                getView().showHttpPage(0L, dnsDiagnoseTask.getHost(), false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the download failure path, allOk is cleared here even when the
                        // view is no longer attached.
                        allOk = false;
                        if (isViewAttached()) {
                            getView().showHttpPage(e.getTime(), dnsDiagnoseTask.getHost(), false);
                        }
                    }
                });
            }
        }, "https://portal.example/check/network.html");
    }

    private void checkDnsBook() {
        //检测下载域名的IP地址
        dnsBookTask = new DnsDiagnoseTask(new DiagnoseTask.Callback2<DNSDiagnoseResult>() {
            @Override
            public void onSuccess(final DNSDiagnoseResult result) {
                if (result != null) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().showDnsBook(result.getTime(), result.getAddress(), true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final DiagnoseException e) {
                // Mirrors the page host path: a failed resolution cancels the download HTTP task
                // and removes it from the chain.
                allOk = false;
                bookHttpTask.cancel();
                taskChain.abort(bookHttpTask);
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().showDnsBook(e.getTime(), null, false);
                        }
                    }
                });
            }
        }, "files.example");
    }

    private void checkHttpDownload() {
        //检测http下载
        bookHttpTask = new HttpDiagnoseTask(new DiagnoseTask.Callback2<HttpDiagnoseResult>() {
            @Override
            public void onSuccess(final HttpDiagnoseResult httpResult) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpResult != null) {
                                String response = httpResult.getResponse();
                                // This uses the same exact "ok" body rule as the page check,
                                // applied to the download resource.
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    getView().showHttpDownload(httpResult.getTime(), dnsBookTask.getHost(), true);
                                } else {
                                    allOk = false;
                                    getView().showHttpDownload(httpResult.getTime(), dnsBookTask.getHost(), false);
                                }
                            } else {
                                allOk = false;
                                getView().showHttpDownload(0L, dnsBookTask.getHost(), false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            // allOk is cleared only inside the attached check here. If the view
                            // has detached, this failure leaves allOk unchanged.
                            allOk = false;
                            getView().showHttpDownload(e.getTime(), dnsBookTask.getHost(), false);
                        }
                    }
                });
            }
        }, "http://files.example/check/probe.txt");
    }

    public boolean isFinished() {
        // This stays false until the chain reports completion through FinishListener.
        return dnsServerOk;
    }

    public long getDnsTime() {
        // Returns the DNS server lookup's time, which is 0 until that lookup reports.
        return dnsTime;
    }
}
