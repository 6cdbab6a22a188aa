package com.torbedor.iReader.fileDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The download list: its files by path, loaded from the TBFileDownload table on first use, each
 * change written back. A task's own calls (start, cancel) run outside the list's lock.
 */
public class FileDownloadManager extends FileDownloadDao {
    private static FileDownloadManager sInstance;
    private final LinkedHashMap<String, FileDownload> mTasks = new LinkedHashMap<>();

    private FileDownloadManager() {
    }

    public static synchronized FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
            sInstance.loadAllDownloads(sInstance.mTasks);
        }
        return sInstance;
    }

    /** Adds the file to the list, replacing an entry at the same path. */
    public void add(FileDownloadInfor info) {
        FileDownload task = new FileDownload(info);
        FileDownload old;
        synchronized (this) {
            old = mTasks.put(info.getFilePath(), task);
        }
        if (old != null) {
            old.cancelDownload();
        }
        persistDownload(task);
    }

    public void start(String filePath) {
        FileDownload task = getTask(filePath);
        if (task != null) {
            task.start();
        }
    }

    /** Stops the file's transfer and drops it from the list; deleteFile also removes the file. */
    public void cancel(String filePath, boolean deleteFile) {
        FileDownload task;
        synchronized (this) {
            task = mTasks.remove(filePath);
        }
        if (task != null) {
            task.cancel();
        }
        delete(filePath);
        if (deleteFile) {
            new File(filePath).delete();
        }
    }

    public synchronized FileDownload getTask(String filePath) {
        return mTasks.get(filePath);
    }

    /** The files of one kind. */
    public synchronized ArrayList<FileDownload> getTasks(int type) {
        ArrayList<FileDownload> tasks = new ArrayList<>();
        for (FileDownload task : mTasks.values()) {
            if (task.mFileProperty.mType == type) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public synchronized FileDownloadInfor getProperty(String filePath) {
        FileDownload task = mTasks.get(filePath);
        return task == null ? null : task.mFileProperty;
    }

    public ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        ArrayList<FileDownloadInfor> infos = new ArrayList<>();
        for (FileDownload task : getTasks(type)) {
            infos.add(task.mFileProperty);
        }
        return infos;
    }

    /** Writes the file's record as it is now. */
    public void saveTask(String filePath) {
        FileDownload task = getTask(filePath);
        if (task != null) {
            persistDownload(task);
        }
    }

    /**
     * Once a downloaded book is opened its finished download leaves the list: the one at bookPath,
     * or the one whose parameters name the book. The book's file stays.
     */
    public void removeRecommedDb(String bookPath, int bookType, int bookId) {
        ArrayList<String> done = new ArrayList<>();
        synchronized (this) {
            for (FileDownload task : mTasks.values()) {
                DownloadParams params = task.mFileProperty.mFileInforExt;
                boolean ofBook = task.mDownloadInfo.filePathName.equals(bookPath) || params != null
                        && String.valueOf(bookId).equals(params.getParam(DownloadParams.BOOK_ID_KEY));
                if (ofBook && task.mDownloadInfo.downloadStatus == 4) {
                    done.add(task.mDownloadInfo.filePathName);
                }
            }
            for (String path : done) {
                mTasks.remove(path);
            }
        }
        for (String path : done) {
            delete(path);
        }
    }
}
