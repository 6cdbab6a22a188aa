package com.dj.qinxian.download2;

import com.torbedor.iReader.batch.model.DownloadData;

/**
 * 下载回调接口
 */
public interface DownloadListener {

    /**
     * 下载开始回调
     *
     * @param downloadData 下载数据对象
     */
    void onDownloadStart(DownloadData downloadData);


    /**
     * 下载成功回调
     *
     * @param downloadData 下载成功的数据对象
     */
    void onDownloadComplete(DownloadData downloadData);
}
