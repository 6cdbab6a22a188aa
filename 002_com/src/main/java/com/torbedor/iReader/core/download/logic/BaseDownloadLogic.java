package com.torbedor.iReader.core.download.logic;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dj.qinxian.listener.ActionCancelListener;
import com.dj.qinxian.fee.FeeResult;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载逻辑的抽象基类，定义所有下载逻辑需要实现的方法
 */
public abstract class BaseDownloadLogic {
	
	/** 书籍类型 */
	protected int bookType;
	/** 书籍子类型 */
	protected int bookSubType;


    /** 主线程Handler */
    protected Handler mainHandler;

    /**
     * Sets the two type fields; subclasses read them as protected fields after construction.
     */
    public BaseDownloadLogic(int bookType, int bookSubType) {
        this.bookType = bookType;
        this.bookSubType = bookSubType;

        // Bound to the main looper, so work posted through mainHandler runs on the UI thread even
        // when the logic is built on a thread without a looper.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 加载章节内容
     * @param bookId 书籍ID
     * @param chapterId 章节ID
     * @param verifyInfo 鉴权信息
     * @param listener 加载监听器
     */
    public abstract void loadChapter(int bookId, int chapterId, String verifyInfo, PluginRely.OnChapterLoadListener listener);

    /**
     * 请求章节列表
     * @param bookId 书籍ID
     * @param listener 加载监听器
     */
    public abstract void requestChapterList(int bookId, PluginRely.OnChapterLoadListener listener);

    /**
     * 获取路径提供者
     * @return 路径提供者实例
     */
    @NonNull
    public abstract DownloadPathProvider getPathProvider();

    /**
     * 加载书籍信息
     * @param bookId 书籍ID
     * @param listener 加载监听器
     */
    public abstract void loadBookInfo(int bookId, PluginRely.OnLoadBookInfoListener listener);

    /**
     * 更新书籍信息
     * @param bookId 书籍ID
     * @param bookName 书籍名称
     * @param count 数量
     * @param content 书籍内容
     */
    public abstract void updateBookInfo(int bookId, String bookName, int count, String content);

    /**
     * 获取文件管理器
     * @return 文件管理器实例
     */
    @NonNull
    public abstract DownloadFileManager getFileManager();

    /**
     * 下载书籍
     * @param autoDownload 是否自动下载
     * @param bookId 书籍ID
     * @param bookName 书籍名称
     * @param chapterId 章节ID
     * @param listener 下载取消监听器
     */
    public abstract void downloadBook(boolean autoDownload, int bookId, String bookName, int chapterId, ActionCancelListener<FeeResult> listener);

    /**
     * 下载章节列表
     * @param autoDownload 是否自动下载
     * @param chapterIndex 章节索引
     * @param bookName 书籍名称
     * @param doType 操作类型
     * @param listener 下载取消监听器
     */
    public abstract void downloadChapters(boolean autoDownload, ArrayList<Integer> chapterIndex, String bookName, int doType, ActionCancelListener<FeeResult> listener);

    /**
     * 查询已下载的章节
     * @param listener 查询结果监听器
     */
    public abstract void queryDownloadedChapters(ActionCancelListener<List<Integer>> listener);

    /**
     * 判断章节是否已下载
     * @param bookId 书籍ID
     * @param chapterId 章节ID
     * @return 是否已下载
     */
    public abstract boolean isChapterDownloaded(int bookId, int chapterId);

    /**
     * 暂停下载
     */
    public void pause(){};

    /**
     * 释放资源
     */
    public void release() {
	}
}
