/*
 * Wraps one Download created in the constructor and forwards each call to it, exposing its info
 * object as mInfo. The init methods choose how that Download is set up, while onPrepare and
 * onReady do nothing here and are left for subclasses.
 */
package com.torbedor.iReader.core.download;

import java.util.HashMap;

/**
 * download封装
 */
public class DownloadTask {

  private Download download;
  public DOWNLOAD_INFO mInfo;

  public DownloadTask() {
    download = new Download();
    // Captured once here and not refreshed after the init methods run, so it refers to whatever
    // info object the Download held at construction.
    mInfo = download.mDownloadInfo;
  }

  /**
   * Forwards to Download.cancelDownload, a different call from the one cancel below makes.
   */
  public void cancelDownload() {
    download.cancelDownload();
  }

  protected void onFinish() {
    download.onFinish();
  }

  protected void onError() {
    download.onError();
  }

  public void initWithInfo(DOWNLOAD_INFO downLoadInfo) {
    download.init(downLoadInfo);
  }

  public void initWithParams(String url, String fp, int downloadFormat, boolean resume, boolean ssl) {
    download.init(url, fp, downloadFormat, resume, ssl);
  }

  /**
   * Same as initWithParams with ssl passed as true.
   */
  public void initWithFlag(String url, String fp, int fileFormat, boolean resume) {
    download.init(url, fp, fileFormat, resume, true);
  }

  public Object getParam(String key) {
    return download.getParamByKey(key);
  }

  public void cancel() {
    download.cancel();
  }

  public void pause() {
    download.pause();
  }

  public void waiting() {
    download.waiting();
  }

  public void setUrl(String url) {
    download.setURL(url);
  }

  public void restart() {
    download.reStart();
  }

  public void setStatus(int status) {
    download.setDownloadStatus(status);
  }

  public void start() {
    download.start();
  }

  public void setParams(HashMap<String, Object> params) {
    download.setParamsMap(params);
  }

  protected void onReceive() {
    download.onRecv();
  }

  /**
   * 供子类重写，默认不做任何处理
   */
  protected void onPrepare() {
  }

  /**
   * 供子类重写，默认不做任何处理
   */
  public void onReady() {
  }

}
