/*
 * Moves download records from an older on-disk layout into DownloadTaskTable. migrateDownloadTasks
 * reads the XML download list for types 26 and 27, and for each DownTasker entry loadDownloadTask
 * either reads the newer book-key and cp-info files or, when neither exists, converts the older
 * book-info and chapters files into the newer JSON form, deleting the old files as it goes. Parsed
 * album info and chapter lists are held in two path-keyed caches shared by both read paths of the
 * singleton. Tasks whose book and chapter id are not already in the table are added, the old list
 * files are deleted and the merged list is inserted. fileManagerFor and pathManagerFor map types
 * 26, 27 and 28 to fixed controller and provider instances.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dj.guaman.parser.MediaChapterParser;
import com.torbedor.iReader.batch.model.ClubAlbumItem;
import com.torbedor.iReader.batch.model.ClubAudioItem;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.cartoon.download.CartoonDownloadController;
import com.torbedor.iReader.cartoon.download.CartoonPathProvider;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.MediaBookItem;
import com.torbedor.iReader.voice.entity.MediaChapterItem;
import com.torbedor.iReader.voice.util.SDCardCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 下载迁移工具类，把老格式的下载任务迁移到新格式
 */
public class DownloadMigrator {
    public static final String TAG = "gMggNgNMg";

    /**
     * Both limits are only passed to the SDCardCleaner run in writeChapterFile.
     */
    private static final int MAX_COUNT = 1000;
    private static final int RETRY_COUNT = 10;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DownloadMigrator instance;

    /**
     * One controller/provider pair per supported type, created along with the singleton: 27 maps
     * to the club pair, 26 to the voice-book pair, 28 to the cartoon pair.
     */
    private AlbumDownloadController audioFileManager = new ClubDownloadController();
    private AlbumPathProvider clubPathManager = new ClubPathProvider();

    private AlbumDownloadController bookFileManager = new VoiceBookDownloadController();
    private AlbumPathProvider bookPathManager = new VoiceBookPathProvider();

    private AlbumDownloadController cartoonFileManager = new CartoonDownloadController();
    private AlbumPathProvider cartoonPathManager = new CartoonPathProvider();

    /**
     * Keyed by file path: buildDownloadTask stores under the old book-info and chapters paths,
     * loadTaskFromCache under the new key and cp-info paths. Nothing in this class removes
     * entries.
     */
    private Map<String, VoiceAlbumInfo> albumInfoCache = new LinkedHashMap<>();
    private Map<String, List<ChapterBean>> chapterCache = new LinkedHashMap<>();


    /**
     * Private; the shared instance comes from getInstance.
     */
    private DownloadMigrator() {

    }


    /**
     * 新版本文件齐全时直接读取，新旧版本文件都不存在时尝试从旧版本迁移
     */
    @Deprecated
    private DownloadTask loadDownloadTask(int bookId, int chapterId, int bookType) throws Exception {
        String bookKeyPath = pathManagerFor(bookType).getBookKeyPath(String.valueOf(bookId));
        String cpInfoPath = pathManagerFor(bookType).getCpInfoPath(String.valueOf(bookId));
        // Taken only when both new files exist; with exactly one present the empty branch below
        // runs and the method returns null rather than migrating on top of a partial new layout.
        if (FILE.isExist(bookKeyPath) && FILE.isExist(cpInfoPath)) {
            //新版本已存在，直接读取
            return loadTaskFromCache(bookId, chapterId, bookKeyPath, cpInfoPath);
        } else if (FILE.isExist(bookKeyPath) || FILE.isExist(cpInfoPath) || FILE.isExist(
                bookKeyPath) || FILE.isExist(cpInfoPath)) {
            //新旧版本连一块，可能出现异常，这里防止一下
        } else {
            // Old-layout paths; either file is enough to attempt migration, and buildDownloadTask
            // returns null if the old book info cannot be read.
            String bookInfoPath = pathManagerFor(bookType).getBookInfoById(bookId);
            String chaptersPath = pathManagerFor(bookType).getChaptersInfoPath(bookId);
            if (FILE.isExist(bookInfoPath) || FILE.isExist(chaptersPath)) {
                //旧版本存在，可以尝试迁移
                return buildDownloadTask(bookId, chapterId, bookType, bookInfoPath, chaptersPath);
            }
        }
        // Reached when exactly one new file exists, or when neither old nor new files exist.
        return null;
    }

    @Deprecated
    private List<ChapterBean> migrateBookChapters(int bookId, String bookName,
                                                  List<MediaChapterItem> items,
                                                  String bookPath, String newBookPath) {
        // Each old chapter item becomes a ChapterBean tagged type 26; for example mIsFree true and
        // mSize 2048 become isFree 1 and mSize "2048". The old chapters file is deleted before the
        // JSON list is written to the new path.
        List<ChapterBean> beans = new ArrayList<>();
        for (MediaChapterItem item : items) {
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = bookId;
            chapterBean.mChapterId = item.mChapterId;
            chapterBean.mChapterName = item.mChapterName;
            chapterBean.mBookName = bookName;
            chapterBean.mType = 26;
            chapterBean.mDuration = item.getDuration();
            chapterBean.isFree = item.mIsFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(item.mSize);
            beans.add(chapterBean);
        }
        writeChapterFile(bookPath, newBookPath, JSON.toJSONString(beans));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(beans));
        return beans;
    }

    @Deprecated
    private VoiceAlbumInfo convertMediaBook(MediaBookItem voiceBook) {
        // Both mCoverPic and mPicUrl take the old mPicUrl, and the album type is set to "26",
        // which buildDownloadTask later turns back into an int with Integer.parseInt.
        VoiceAlbumInfo book = new VoiceAlbumInfo();
        book.mVoiceAlbumId = voiceBook.mBookId;
        book.mAlbumName = voiceBook.mBookName;
        book.mTotalPrograms = String.valueOf(voiceBook.mChapterCount);
        book.mAuthor = voiceBook.mAuthor;
        book.mCoverPic = book.mPicUrl = voiceBook.mPicUrl;
        book.mPlayer = voiceBook.mPlayer;
        book.count = voiceBook.count;
        book.storageSpace = voiceBook.storageSpace;
        book.mAlbumType = String.valueOf(26);
        return book;
    }

    /**
     * Reads the new cp-info file; a missing or empty file gives null.
     */
    private List<ChapterBean> readChapters(String path) throws Exception {
        if (FILE.isExist(path)) {
            //试读取
            String content = FILE.read(path);
            if (!TextUtils.isEmpty(content)) {
                try {
                    //先试读取旧格式，失败则直接读取新格式
                    JSONObject jo = new JSONObject(content).optJSONObject("body");
                    JSONArray items = jo.optJSONArray("programList");
                    List<ChapterBean> channels = JSON.parseArray(items.toString(), ChapterBean.class);
                    return channels;
                } catch (JSONException e) {
                    // A top-level JSON array makes the JSONObject constructor throw JSONException,
                    // so a plain array as written by writeChapterFile is parsed here.
                    return JSON.parseArray(content, ChapterBean.class);
                }
            }
        }
        return null;
    }

    @Deprecated
    private VoiceAlbumInfo readAlbumInfo(int bookType, String bookInfoPath) {
        // Returns null for a missing or empty file, for any type other than 26 or 27, and when
        // parsing throws JSONCodeException or JSONException, which are only printed.
        if (FILE.isExist(bookInfoPath)) {
            //试读取
            String content = FILE.read(bookInfoPath);
            if (!TextUtils.isEmpty(content)) {
                try {
                    // Type 27 files hold ClubAlbumItem JSON and type 26 files MediaBookItem JSON;
                    // each is converted to a VoiceAlbumInfo.
                    if ((27 == bookType)) {
                        ClubAlbumItem item = PluginRely.jsonToObject(content, ClubAlbumItem.class);
                        VoiceAlbumInfo info = convertClubAlbum(item);
                        return info;

                    } else if ((26 == bookType)) {
                        MediaBookItem item = PluginRely.jsonToObject(content, MediaBookItem.class);
                        VoiceAlbumInfo info = convertMediaBook(item);
                        return info;

                    }
                } catch (JSONCodeException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the new book-key file, which holds VoiceAlbumInfo JSON as written by
     * buildDownloadTask; parse failures are printed and give null.
     */
    private VoiceAlbumInfo readAlbumInfoFile(String bookKeyPath) {
        if (FILE.isExist(bookKeyPath)) {
            String bookInfoStr = FILE.read(bookKeyPath);
            if (!TextUtils.isEmpty(bookInfoStr)) {
                try {
                    VoiceAlbumInfo info = PluginRely.jsonToObject(bookInfoStr, VoiceAlbumInfo.class);
                    return info;
                } catch (JSONCodeException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Deprecated
    private List<ChapterBean> migrateAudioChapters(int bookId, String bookName,
                                                   List<ClubAudioItem> items,
                                                   String bookPath, String newBookPath) {
        // Same conversion as migrateBookChapters but from ClubAudioItem, taking mAudioId and
        // mAudioName as chapter id and name and tagging type 27.
        List<ChapterBean> beans = new ArrayList<>();
        for (ClubAudioItem item : items) {
            ChapterBean chapterBean = new ChapterBean();
            chapterBean.mBookId = bookId;
            chapterBean.mChapterId = item.mAudioId;
            chapterBean.mChapterName = item.mAudioName;
            chapterBean.mBookName = bookName;
            chapterBean.mType = 27;
            chapterBean.mDuration = item.mDuration;
            chapterBean.isFree = item.mIsFree ? 1 : 0;
            chapterBean.mSize = String.valueOf(item.mSize);
            beans.add(chapterBean);
        }

        writeChapterFile(bookPath, newBookPath, JSON.toJSONString(beans));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(beans));
        return beans;
    }


    @Deprecated
    private DownloadTask buildDownloadTask(int bookId, int chapterId, int bookType,
                                           String bookInfoPath, String chaptersPath) throws Exception {
        // Old info is read, cached under the old path, then rewritten as JSON: writeChapterFile
        // deletes the old book-info file and writes the new book-key file.
        VoiceAlbumInfo book = readAlbumInfo(bookType, bookInfoPath);
        List<ChapterBean> chapterBeans = null;
        if (book != null) {
            albumInfoCache.put(bookInfoPath, book);
            writeChapterFile(pathManagerFor(bookType).getBookInfoById(bookId),
                    pathManagerFor(bookType).getBookKeyPath(String.valueOf(bookId)),
                    JSON.toJSONString(book));
            // Chapters are migrated next; if this gives null, the new key file already exists
            // without a cp-info file, so later loadDownloadTask calls for this book take the
            // one-file branch and return null.
            chapterBeans = readChapterList(bookId, book.mAlbumName, bookType, chaptersPath);
            if (chapterBeans != null) {
                chapterCache.put(chaptersPath, chapterBeans);
            }
        }

        // Stops on missing album, album type or chapters; otherwise parseInt below turns "26" or
        // "27" into the task's type.
        if (book == null || STR.isEmptyNull(book.mAlbumType) || chapterBeans == null) {
            //获取书籍信息异常，无法继续
            return null;
        }
        ChapterBean chapter = null;
        // Linear search where the first match wins; for example chapterId 5 among chapters with
        // ids 3, 5 and 7 selects the second bean, while an id not in the list makes the method
        // return null.
        for (ChapterBean chapterBean : chapterBeans) {
            if (chapterBean.mChapterId == chapterId) {
                chapter = chapterBean;
                break;
            }
        }

        if (chapter != null) {
            DownloadTask task = new DownloadTask(
                    bookId,
                    book.mAlbumName,
                    chapterId,
                    chapter.mChapterName,
                    Integer.parseInt(book.mAlbumType));
            // Migrated tasks start in the STOP state with download status 0.
            task.mDownloadInfo.downloadStatus = 0;
            task.mStatus = DownloadStatus.STOP;
            return task;
        }

        return null;
    }

    /**
     * Deleting both old lists means a later migrateDownloadTasks call loads empty maps and returns
     * early. The cast below needs tasks to be an ArrayList at runtime, otherwise
     * ClassCastException.
     */
    private void saveTaskList(String path, String filePath, List<DownloadTask> tasks) {
        //removeMigrated
        FILE.deleteFileSafe(path);
        FILE.deleteFileSafe(filePath);

        DownloadTaskTable.getInstance().insert((ArrayList<DownloadTask>) tasks);
    }

    /**
     * Checks the caches first and falls back to the new files; only non-null reads are cached, so
     * a failed read is retried on the next call. Returns null when the album, its type or the
     * chapter is missing; a non-numeric album type makes parseInt throw NumberFormatException to
     * the caller.
     */
    private DownloadTask loadTaskFromCache(int bookId, int chapterId,
                                           String bookKeyPath, String cpInfoPath) throws Exception {
        VoiceAlbumInfo book = albumInfoCache.get(bookKeyPath);
        List<ChapterBean> chapterBeans = chapterCache.get(cpInfoPath);

        if (book == null) {
            book = readAlbumInfoFile(bookKeyPath);
            if (book != null) {
                albumInfoCache.put(bookKeyPath, book);
            }
        }

        if (chapterBeans == null) {
            chapterBeans = readChapters(cpInfoPath);
            if (chapterBeans != null) {
                chapterCache.put(cpInfoPath, chapterBeans);
            }
        }

        DownloadTask task = null;

        if (book != null && !STR.isEmptyNull(book.mAlbumType) && chapterBeans != null) {

            ChapterBean chapter = null;
            for (ChapterBean chapterBean : chapterBeans) {
                if (chapterBean.mChapterId == chapterId) {
                    chapter = chapterBean;
                    break;
                }
            }

            if (chapter != null) {
                task = new DownloadTask(
                        bookId,
                        book.mAlbumName,
                        chapterId,
                        chapter.mChapterName,
                        Integer.parseInt(book.mAlbumType));
                task.mStatus = DownloadStatus.STOP;
                task.mDownloadInfo.downloadStatus = 0;
            }
        }
        return task;
    }

    /**
     * 删除旧文件，写入新文件后清理所在目录
     */
    @Deprecated
    private static void writeChapterFile(String oldPath, String newFile, String json) {
        FILE.deleteFileSafe(oldPath);
        // Parent directories are prepared so writeFile can create newFile, and the returned File
        // is what the SDCardCleaner below works on.
        File file = FILE.createDirWithFile(newFile);
        FILE.writeFile(json.getBytes(), newFile);
        (new SDCardCleaner(file, ".a", MAX_COUNT, RETRY_COUNT)).clean();
    }


    /**
     * The outer check skips locking once the instance exists; the inner check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static DownloadMigrator getInstance() {
        if (instance == null) {
            synchronized (DownloadMigrator.class) {
                if (instance == null) {
                    instance = new DownloadMigrator();
                }
            }
        }
        return instance;
    }

    @Deprecated
    private VoiceAlbumInfo convertClubAlbum(ClubAlbumItem item) {
        // Null input gives null, so readAlbumInfo returns null for a club file that parses to
        // null. Author is always empty, cover and picture URL are copied separately, and the type
        // is set to "27".
        if (item == null) {
            return null;
        }
        VoiceAlbumInfo mediaBook = new VoiceAlbumInfo();
        mediaBook.mVoiceAlbumId = item.mAlbumId;
        mediaBook.mAlbumName = item.mAlbumName;
        mediaBook.mTotalPrograms = String.valueOf(item.mAudioMaxCount);
        mediaBook.mAuthor = "";
        mediaBook.mPicUrl = item.mPicUrl;
        mediaBook.mPlayer = item.mPlayer;
        mediaBook.mCoverPic = item.mCoverPic;
        mediaBook.count = item.count;
        mediaBook.storageSpace = item.storageSpace;
        mediaBook.mAlbumType = String.valueOf(27);
        return mediaBook;
    }

    @Deprecated
    private List<ChapterBean> readChapterList(int bookId, String bookName, int bookType, String chaptersPath)
            throws Exception {
        // Converts the old chapters file by type: 27 parses ClubAudioItem JSON, 26 goes through
        // MediaChapterParser, and both write the result to the new cp-info path. Other types and a
        // missing or empty file give null.
        if (FILE.isExist(chaptersPath)) {
            String content = FILE.read(chaptersPath);
            if (!TextUtils.isEmpty(content)) {
                List<ChapterBean> channels;
                try {
                    String bookPath = pathManagerFor(bookType).getCpInfoPath(String.valueOf(bookId));
                    if ((27 == bookType)) {
                        List<ClubAudioItem> items = PluginRely.jsonToArray(content, ClubAudioItem.class);
                        return migrateAudioChapters(bookId, bookName, items, chaptersPath, bookPath);
                    } else if ((26 == bookType)) {
                        List<MediaChapterItem> items = MediaChapterParser.parseChapterList(content, 0);
                        return migrateBookChapters(bookId, bookName, items, chaptersPath, bookPath);
                    }
                } catch (JSONException e) {
                    // Content that throws JSONException in the old-format parse is read as a
                    // ChapterBean array and returned without writing any file.
                    channels = JSON.parseArray(content, ChapterBean.class);
                    return channels;
                }
            }
        }
        return null;
    }

    /**
     * Any type other than 27, 26 or 28 throws RuntimeException.
     */
    public AlbumDownloadController fileManagerFor(int bookType) {
        switch (bookType) {
            case 27:
                return audioFileManager;
            case 26:
                return bookFileManager;
            case 28:
                return cartoonFileManager;
            default:
                throw new RuntimeException("createFileManager类型不对");
        }
    }

    public AlbumPathProvider pathManagerFor(int bookType) {
        if (27 == bookType) {
            return clubPathManager;
        } else if (26 == bookType) {
            return bookPathManager;
        } else if (28 == bookType) {
            return cartoonPathManager;
        }

        // For an unknown type such as 30, builds "createPath--30" followed by one "class.method"
        // line per frame of the current thread's stack, writes it to voice.txt in the storage
        // directory, then throws.
        StringBuilder builder = new StringBuilder();
        builder.append("createPath");
        builder.append("--");
        builder.append(bookType);
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                builder.append("\n");
                builder.append(elements[i].getClassName());
                builder.append(".");
                builder.append(elements[i].getMethodName());
            }
        }
        Util.writeStringFile(SDCARD.getStorageDir() + "voice.txt", builder.toString(), true);
        throw new RuntimeException("createPath类型不对:" + bookType);
    }

    @Deprecated
    public Map<String, DownloadTask> loadDownloadTasks(int bookType) throws Exception {
        // Keyed by mMediaFilePath in file order; two entries with the same path keep the later
        // task at the earlier position. A missing list file gives an empty map.
        Map<String, DownloadTask> downloadTasks = new LinkedHashMap<>();
        String downloadListPath = pathManagerFor(bookType).getDownloadListPath();
        if (FILE.isExist(downloadListPath)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止DOCTYPE，防止外部实体注入
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Reached when the parser does not support that feature; entity references are
                // then left unexpanded instead.
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new File(downloadListPath));
            Element element = doc.getDocumentElement();
            NodeList nodes = element.getElementsByTagName("DownTasker");

            // Each DownTasker element needs numeric book_id, chapter_id and file_size attributes;
            // a missing or non-numeric one makes parsing throw NumberFormatException and abandons
            // the whole list.
            for (int i = 0; i < nodes.getLength(); i++) {
                Element information = (Element) nodes.item(i);
                int bookId = Integer.parseInt(information.getAttribute("book_id"));
                int chapterId = Integer.parseInt(information.getAttribute("chapter_id"));
                long fileSize = Long.parseLong(information.getAttribute("file_size"));

                DownloadTask downloadTask = loadDownloadTask(bookId, chapterId, bookType);
                if (downloadTask != null) {
                    // Only tasks that could be built from the JSON files get the size from the
                    // XML; entries that give null are dropped.
                    downloadTask.mFileSize = fileSize;
                    downloadTasks.put(downloadTask.mMediaFilePath, downloadTask);
                }
            }
        }
        return downloadTasks;
    }

    @Deprecated
    void migrateDownloadTasks() {
        try {
            //挨个migrate
            Map<String, DownloadTask> bookTasks = loadDownloadTasks(26);
            Map<String, DownloadTask> clubTasks = loadDownloadTasks(27);
            clubTasks.putAll(bookTasks);
            // Nothing to migrate, so neither the table nor the old list files are touched.
            if (clubTasks.isEmpty()) {
                return;
            }
            List<DownloadTask> migrateTasks = new ArrayList<>(clubTasks.values());
            List<DownloadTask> tasks = DownloadTaskTable.getInstance().queryAll();
            boolean exists;
            // A migrated task is added only if no existing row has the same book and chapter id;
            // existing rows stay in the list and are passed to insert as well.
            for (DownloadTask migrateTask: migrateTasks) {
                exists = false;
                for (DownloadTask task: tasks) {
                    if (task.mBookId == migrateTask.mBookId
                            && task.mChapterId == migrateTask.mChapterId) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    tasks.add(migrateTask);
                }
            }
            // The voice-book provider's list path goes in as path and the club provider's as
            // filePath; saveTaskList deletes both.
            saveTaskList(
                    bookPathManager.getDownloadListPath(),
                    clubPathManager.getDownloadListPath(),
                    tasks);
        } catch (Exception e) {
            // Errors are only logged; a failure before saveTaskList leaves the old list files in
            // place.
            LOG.E(TAG, "migrateDownloadTaskSilently出错 " + e.getMessage());
        }
    }
}
