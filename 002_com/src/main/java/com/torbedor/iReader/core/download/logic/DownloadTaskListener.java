package com.torbedor.iReader.core.download.logic;

/**
 * 下载任务监听器接口，用于处理下载任务各个阶段的事件回调
 */
public interface DownloadTaskListener {

    /**
     * 当新下载任务添加时触发
     * @param task 添加的下载任务对象
     */
    public void onTaskAdded(DownloadTask task);

    /**
     * 当下载任务状态更新时触发
     * @param task 更新状态的下载任务对象
     */
    public void onTaskUpdated(DownloadTask task);

    /**
     * 当下载任务发生错误时触发
     * @param bookId 书籍ID
     * @param chapterId 章节ID
     * @param bookType 书籍类型
     * @param exception 错误异常对象
     */
    public void onTaskError(final int bookId, final int chapterId, final int bookType, final Exception exception);
    
    /**
     * 当下载任务完成时触发
     * @param task 完成的下载任务对象
     */
    public void onTaskFinished(DownloadTask task);
}
