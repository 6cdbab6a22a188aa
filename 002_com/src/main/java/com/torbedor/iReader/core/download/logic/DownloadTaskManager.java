/*
 * Singleton that returns the path provider and file manager for book type 26, 27 or 28, and moves
 * tasks from the legacy XML download lists into DownloadTaskDao. Migration runs in this order:
 * migrateDownloadTaskSilently, then loadTaskMap for each type, then createTaskFromFiles for each
 * XML node. That last step either reads new-format archives through createTask or converts legacy
 * album and chapter files through createTaskAndCache, which rewrites them as archives. Two
 * path-keyed caches let many tasks of one book parse that book's files once.
 */
package com.torbedor.iReader.core.download.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dj.qinxian.util.MediaChapterParser;
import com.torbedor.iReader.batch.model.ClubAlbumItem;
import com.torbedor.iReader.batch.model.ClubAudioItem;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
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
import com.torbedor.iReader.voice.util.FileCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DownloadTaskManager {
	
	public static final String TAG = "qXqqNqNX";
    
    /**
     * Used only as the retry argument to FileCleaner in writeAndSplitFile.
     */
    private static final int MAX_RETRY_COUNT = 10;
    
    /**
     * volatile lets a thread that sees a non-null value in the unlocked first check also see the
     * fully constructed object.
     */
    private static                   volatile  DownloadTaskManager instance           =null;
    
    
    
    /**
     * Each type pairs a file manager with a path provider, created once in the constructor.
     * getFileManager and getPathProvider pick from these pairs using the same type codes.
     */
    private DownloadFileManager clubFileManager;     // 会员栏目
    private DownloadPathProvider clubPathProvider;
    
    private DownloadFileManager audioFileManager;   // 听书
    private DownloadPathProvider bookPathProvider;
    
    private DownloadFileManager cartoonFileManager; // 漫画
    private DownloadPathProvider cartoonPathProvider;
    
    public static DownloadTaskManager getInstance() {
 
        // Double-checked locking: the lock is taken only while instance is still null, and the
        // second check stops two racing threads from both constructing.
        if (instance == null) {

            synchronized (DownloadTaskManager.class) {

                if (instance == null) {

                    instance = new DownloadTaskManager();

                }
            }
        }
        return instance;
    }

    
    /**
     * Both caches are keyed by the file path they were read from. Nothing here removes entries, so
     * they live as long as the singleton.
     */
    private Map<String, VoiceAlbumInfo> albumInfoCache = new LinkedHashMap<String, VoiceAlbumInfo>();
    private Map<String, List<ChapterBean>> chapterCache = new LinkedHashMap<String, List<ChapterBean>>();

    
    /**
     * 清理旧文件时使用的大小限制
     */
    private static final int MAX_FILE_SIZE = 1000;
    
    private DownloadTaskManager() {
        super();

        clubFileManager = new ClubFileManager();
        clubPathProvider=new DefaultDownloadPathProvider();
        
        audioFileManager = new LegacyDownloadMigrator();
        bookPathProvider=new DownloadPathProvider2();
        
        cartoonFileManager = new com.torbedor.iReader.cartoon.download.NoOpBatchDownloadCallback();
        cartoonPathProvider=new com.torbedor.iReader.cartoon.download.CartoonPathProvider();
    }
    
    /**
     * 27 selects the club provider, 26 the audiobook provider and 28 the cartoon provider. Any
     * other value is recorded and then thrown.
     */
    public DownloadPathProvider getPathProvider(int bookType){
        switch (bookType) {
            case 27:
                return clubPathProvider;
            case 26:
                return bookPathProvider;
            case 28:
                return cartoonPathProvider;
			default:
				
				// Builds a dump of "createPath--<type>" followed by one "class.method" line for
				// each frame of the current stack.
				StringBuilder sb = new StringBuilder("createPath--"+bookType);   			
		    	   StackTraceElement[] sts = Thread.currentThread().getStackTrace();   
		    	   if (sts != null) {   
		    	       for (int i = 0; i < sts.length; i++) {   
		    	           sb.append("\n");
		    	           sb.append(sts[i].getClassName());  
		    	           sb.append(".");  
		    	           sb.append(sts[i].getMethodName());
		    	       }   
		    	   }   
		    	   // The dump is written to voice.txt under the storage directory before the
		    	   // exception is raised, so the calling chain is recorded even if a caller
		    	   // catches it.
		    	   Util.writeStringFile(SDCARD.getStorageDir()+"voice.txt",sb.toString(),true);
		    	   
                throw new RuntimeException("createPath类型不对:" + bookType);
        }
    }

    /**
     * Uses the same codes as getPathProvider. An unknown type throws without writing any dump.
     */
    public DownloadFileManager getFileManager(int bookType){
        switch (bookType) {
            case 27:
                return clubFileManager;
            case 26:
                return audioFileManager;
            case 28:
            	return cartoonFileManager;
			default:
                throw new RuntimeException("createFileManager类型不对");
        }
    }

    /**
     * 把旧版XML任务表中的下载任务合并到任务数据库
     */
    @Deprecated
    void migrateDownloadTaskSilently() {
        try {
            Map<String,DownloadTask> bookMap = loadTaskMap(26);
            Map<String,DownloadTask> albumMap = loadTaskMap(27);
            // Both maps are keyed by media file path. On a collision, the type-26 task replaces
            // the type-27 one.
            albumMap.putAll(bookMap);

            // When neither legacy list yields a task, the method returns without touching the
            // database or deleting any file.
            if (albumMap.isEmpty())
                return;

            List<DownloadTask> tasks = new ArrayList<DownloadTask>(albumMap.values());
            List<DownloadTask> allTasks = DownloadTaskDao.getInstance().queryAll();

            //把老数据加成新数据
            for (DownloadTask oldTask : tasks) {
                boolean isContains=false;
                // An old task is appended only if no database row has the same book id and chapter
                // id. Example: the DB holds (5,3) and the XML holds (5,3) and (5,4), so only (5,4)
                // is added.
                for (DownloadTask newTask : allTasks) {
                    if (newTask.mBookId==oldTask.mBookId&&newTask.mChapterId==oldTask.mChapterId){
                        isContains=true;
                        break;
                    }
                }
                if (!isContains){
                    allTasks.add(oldTask);
                }
            }

            // Deleting the XML lists is the final step. Any exception before it is logged and
            // swallowed, which leaves the legacy files in place for a later attempt.
            saveTaskList(bookPathProvider.getDownloadListPath(),clubPathProvider.getDownloadListPath(),allTasks);
        }catch (Exception e){
            LOG.E(TAG,"migrateDownloadTaskSilently出错 "+e.getMessage());
        }
    }

    private void saveTaskList(String filePath1, String filePath2, List<DownloadTask> taskList) {
        FILE.deleteFileSafe(filePath1);
        FILE.deleteFileSafe(filePath2);

        DownloadTaskDao.getInstance().insert((ArrayList<DownloadTask>) taskList);
    }

    /**
     * 读取旧版XML任务表
     */
    @Deprecated
    public Map<String,DownloadTask> loadTaskMap(int bookType) throws Exception {
        // The LinkedHashMap keeps tasks in XML document order.
        Map<String,DownloadTask> taskMap = new LinkedHashMap<String,DownloadTask>();
        
        DownloadPathProvider provider = getPathProvider(bookType);
        
        String filePath = provider.getDownloadListPath();
        // A type whose legacy list file is absent contributes an empty map.
        if (!FILE.isExist(filePath)) {
            return taskMap;
        }
        
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
        Element root = doc.getDocumentElement();

        NodeList nList = root.getElementsByTagName("DownTasker");
        for (int i = 0; i < nList.getLength(); i++) {
            Element node = (Element) nList.item(i);	// 任务节点

            // For an absent attribute getAttribute returns "", so parseInt throws
            // NumberFormatException. That exception propagates to the caller, where
            // migrateDownloadTaskSilently catches it.
            int bookID = Integer.parseInt(node.getAttribute("book_id"));
            int chapterId = Integer.parseInt(node.getAttribute("chapter_id"));
            long fileSize=Long.parseLong(node.getAttribute("file_size"));
            
           	
			// A node whose book has no usable info files yields null and is dropped. For kept
			// tasks, the XML file_size overrides the task's size.
			DownloadTask task = createTaskFromFiles(bookID, chapterId, bookType);
			if (task != null) {
				task.mFileSize=fileSize;
				// Two nodes that resolve to the same media path keep only the later task.
				taskMap.put(task.mMediaFilePath, task);
			}        
           

		}
        return taskMap;
    }
    
    
    /**
     * 从专辑信息、章节列表文件等创建下载任务
     */
    @Deprecated
    private DownloadTask createTaskFromFiles(int bookID, int chapterID, int bookType) throws Exception{
    	DownloadTask task = null;
    	String bkFilePath = getPathProvider(bookType).getBookArchivePath(String.valueOf(bookID));
    	String cpFilePath = getPathProvider(bookType).getChapterPackPath(String.valueOf(bookID));
    	//是否存在bookInfo档案文件
		boolean bkIsExist = FILE.isExist(bkFilePath);
		//是否存在chapterListInfo档案文件
		boolean cpIsExist = FILE.isExist(cpFilePath);

		// Both new-format archives present: build from them. Exactly one present: neither branch
		// runs and null is returned.
		if (bkIsExist && cpIsExist) {
			task = createTask(bookID, chapterID, bkFilePath, cpFilePath);

		} else if (!bkIsExist && !cpIsExist  && !bkIsExist && !cpIsExist) {
			// Neither archive exists, so the legacy info files are tried. Converting them writes
			// both archives, so later nodes for the same book take the first branch instead.
			String bookFilePath_OLD = getPathProvider(bookType).getBookInfoFilePath(bookID);
			String chapterListFilePath_OLD = getPathProvider(bookType).getChaptersInfoPath(bookID);
			
			if(FILE.isExist(bookFilePath_OLD)||FILE.isExist(chapterListFilePath_OLD)){
				task = createTaskAndCache(bookID, chapterID, bookType, bookFilePath_OLD, chapterListFilePath_OLD);
			}
		}
    	
    	return task;
    }
    
    /**
     * 从缓存和文件创建下载任务 并将老格式转换成新格式
     */
    @Deprecated
	private DownloadTask createTaskAndCache(int bookID, int chapterID, int bookType, String bookFilePath,
			String chapterListFilePath) throws Exception {
		DownloadTask task = null;
		VoiceAlbumInfo albumInfo = null;
		List<ChapterBean> chapterList = null;
		
		// 1 读取专辑信息
		
		albumInfo = readAlbumInfoByType(bookType, bookFilePath);
		if (albumInfo != null) {
			// This cache entry is keyed by the legacy path, not the archive path that createTask
			// looks up.
			albumInfoCache.put(bookFilePath, albumInfo);

			// This resolves to the same legacy path createTaskFromFiles passed in.
			// writeAndSplitFile then deletes it after writing the album JSON to the book archive.
			bookFilePath = getPathProvider(bookType).getBookInfoFilePath(bookID);
			// 专辑信息转换成新格式
			writeAndSplitFile(bookFilePath,
					getPathProvider(bookType).getBookArchivePath(String.valueOf(bookID)),
					JSON.toJSONString(albumInfo));
			
			// 2 读取章节列表
			
			chapterList = readChaptersByType(bookID, albumInfo.mAlbumName, bookType, chapterListFilePath);
			if (chapterList != null) {
				chapterCache.put(chapterListFilePath, chapterList);
			}
		}
		
		// 3 如果都读取到
		if (albumInfo != null && !STR.isEmptyNull(albumInfo.mAlbumType) && chapterList != null) {
			ChapterBean chapterBean = null;
			// Linear search with the first match winning. If the chapter is missing from the list,
			// no task is created.
			for (ChapterBean tmpChapter : chapterList) {
				if (tmpChapter.mChapterId == chapterID) {
					chapterBean = tmpChapter;
					break;
				}
			}

			if (chapterBean != null) {
				task = new DownloadTask(bookID, albumInfo.mAlbumName, chapterID, chapterBean.mChapterName,
						Integer.parseInt(albumInfo.mAlbumType));
				
				// Migrated tasks start stopped with download status 0.
				task.mDownloadInfo.downloadStatus = 0;
				task.mStatus = DownloadStatus.STOP;
			}
		}

		return task;
	}
    
    
    
    /**
     * 从缓存和文件创建下载任务
     */
    private DownloadTask createTask(int bookID, int chapterID, String bookFilePath, String chapterListFilePath) throws Exception{
    	DownloadTask task = null;
    	VoiceAlbumInfo albumInfo = null;
    	List<ChapterBean> chapterList = null;
		// Looks up archive-path keys first and reads the file only on a miss. A failed read
		// returns null, which is not cached, so the next task of that book tries again.
		albumInfo = albumInfoCache.get(bookFilePath);
		chapterList = chapterCache.get(chapterListFilePath);
		if (albumInfo == null) {
			albumInfo = readAlbumInfoFile(bookFilePath);

			if (albumInfo != null) {
				albumInfoCache.put(bookFilePath, albumInfo);
			}
		}

		if (chapterList == null) {
			chapterList = readChapterListFile(chapterListFilePath);

			if (chapterList != null) {
				chapterCache.put(chapterListFilePath, chapterList);
			}
		}
		
		// Uses the same matching rules as createTaskAndCache, but the files stay untouched here.
		if (albumInfo != null && !STR.isEmptyNull(albumInfo.mAlbumType) && chapterList != null) {
			ChapterBean chapterBean = null;
			for (ChapterBean tmpChapter : chapterList) {
				if (tmpChapter.mChapterId == chapterID) {
					chapterBean = tmpChapter;
					break;
				}
			}

			if (chapterBean != null) {
				task = new DownloadTask(bookID, albumInfo.mAlbumName, chapterID, chapterBean.mChapterName,
						Integer.parseInt(albumInfo.mAlbumType));

				task.mStatus = DownloadStatus.STOP;
				task.mDownloadInfo.downloadStatus = 0;
			}
		}
    	
    	
    	return task;
    }
    
    
    
    /** @Deprecated 仅从老格式到新格式的时候使用 **/
    @Deprecated
    private VoiceAlbumInfo mediaBookToAlbumInfo(MediaBookItem mediaBook) {
        // Maps a legacy audiobook item onto the shared album model. mCoverPic reuses mPicUrl, and
        // the type is fixed to "26".
        VoiceAlbumInfo albumInfo = new VoiceAlbumInfo();
        albumInfo.mVoiceAlbumId = mediaBook.mBookId;
        albumInfo.mAlbumName = mediaBook.mBookName;
        albumInfo.mTotalPrograms = String.valueOf(mediaBook.mChapterCount);
        albumInfo.mAuthor = mediaBook.mAuthor;
        albumInfo.mPicUrl = mediaBook.mPicUrl;
        albumInfo.mPlayer = mediaBook.mPlayer;

        albumInfo.mCoverPic = mediaBook.mPicUrl;

        albumInfo.count = mediaBook.count;
        albumInfo.storageSpace = mediaBook.storageSpace;
        albumInfo.mAlbumType = String.valueOf(26);
        return albumInfo;
    }

    /** @Deprecated 仅从老格式到新格式的时候使用 **/
    @Deprecated
    private List<ChapterBean> mediaItemsToChapters(int bookId, String bookName, List<MediaChapterItem> srcItems,
            String oldFilePath, String newFilePath) {
        List<ChapterBean> items = new ArrayList<ChapterBean>();
        for (MediaChapterItem srcItem : srcItems) {
            ChapterBean item = new ChapterBean();
            item.mBookId = bookId;
            item.mBookName = bookName;
            item.mChapterId = srcItem.mChapterId;
            item.mChapterName = srcItem.mChapterName;
            item.mDuration = srcItem.getDuration();
            item.mType = 26;
            item.isFree = srcItem.mIsFree ? 1 : 0;
            item.mSize = String.valueOf(srcItem.mSize);
            items.add(item);
        }
        writeAndSplitFile(oldFilePath, newFilePath, JSON.toJSONString(items));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(items));
        return items;
    }

    /** @Deprecated 仅从老格式到新格式的时候使用 **/
    @Deprecated
    private VoiceAlbumInfo clubAlbumToAlbumInfo(ClubAlbumItem club) {
        // A null item yields null, which readAlbumInfoByType returns as no album.
        if (club == null) {
            return null;
        }
        VoiceAlbumInfo albumInfo = new VoiceAlbumInfo();
        albumInfo.mVoiceAlbumId = club.mAlbumId;
        albumInfo.mAlbumName = club.mAlbumName;
        // The program total comes from mAudioMaxCount as text, the author is left empty, and the
        // type is fixed to "27".
        albumInfo.mTotalPrograms = String.valueOf(club.mAudioMaxCount);
        albumInfo.mAuthor = "";
        albumInfo.mPicUrl = club.mPicUrl;
        albumInfo.mPlayer = club.mPlayer;
        albumInfo.mCoverPic = club.mCoverPic;

        albumInfo.count = club.count;
        albumInfo.storageSpace = club.storageSpace;
        albumInfo.mAlbumType = String.valueOf(27);
        return albumInfo;
    }

    /**
     * 从文件中解析专辑信息
     * @param file 专辑信息文件
     * @return 解析得到的专辑信息对象
     */
    private VoiceAlbumInfo readAlbumInfoFile(String file) {
        VoiceAlbumInfo albumInfo = null;
        // Returns null for a missing file, empty content, or a JSON error; parse errors are
        // printed, not thrown.
        if (FILE.isExist(file)) {
            String content = FILE.read(file);
            if (!TextUtils.isEmpty(content)) {
                try {
                    albumInfo = PluginRely.jsonToObject(content,VoiceAlbumInfo.class);
                } catch (JSONCodeException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return albumInfo;
    }

    /**
     * 从BookItem中读取专辑信息
     * @param bookType 书籍类型
     * @param file 包含书籍信息的文件路径
     * @return 解析得到的专辑信息。无法从文件中读取、解析失败或者不识别的类型时，返回null
     */
    @Deprecated
    private VoiceAlbumInfo readAlbumInfoByType(int bookType, String file) {
        VoiceAlbumInfo albumInfo = null;
        if (FILE.isExist(file)) {
            String content = FILE.read(file);
            if (!TextUtils.isEmpty(content)) {
                try {
                    // Type 27 parses a club album and type 26 a media book. Any other type returns
                    // null without parsing.
                    if (27 == bookType) {
                        ClubAlbumItem clubAlbum = PluginRely.jsonToObject(content,ClubAlbumItem.class);
                        albumInfo = clubAlbumToAlbumInfo(clubAlbum);
                    } else if (26 == bookType) {
                        MediaBookItem mediaBook = PluginRely.jsonToObject(content,MediaBookItem.class);

                        albumInfo = mediaBookToAlbumInfo(mediaBook);
                    }
                } catch (JSONCodeException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return albumInfo;
    }
    
    /**
     * 从文件中读取章节列表
     * @param file 包含章节列表信息的文件路径
     * @return 解析得到的章节列表，文件不存在或内容为空时返回null
     * @throws Exception  读写或解析异常时会抛出异常
     */
    private List<ChapterBean> readChapterListFile(String file) throws Exception {
        List<ChapterBean> chapterList = null;
        if (FILE.isExist(file)) {
            String content = FILE.read(file);
            if (!TextUtils.isEmpty(content)) {
                try {
                    // Expects the wrapped form {"body":{"programList":[...]}}. Bare-array content
                    // such as [{...}] is not a JSON object, so the constructor throws
                    // JSONException and the catch parses the whole text as ChapterBean items.
                    JSONObject root = new JSONObject(content);
                    JSONObject body = root.optJSONObject("body");
                    JSONArray chapterListJson = body.optJSONArray("programList");
                    chapterList = JSON.parseArray(chapterListJson.toString(), ChapterBean.class);
                } catch (JSONException e) {
                    // 内容可能直接是章节数组
                    chapterList = JSON.parseArray(content, ChapterBean.class);
                }
            }
        }
        return chapterList;
    }

    /**
     * 从书籍文件中读取章节列表
     * @param bookId 书籍ID
     * @param bookName 书籍名称
     * @param bookType 书籍类型
     * @param file 包含章节信息的文件路径
     * @return 解析得到的章节列表。文件不存在、内容为空或者不识别的类型时，返回null
     * @throws Exception 读写或解析异常时会抛出异常
     */
    @Deprecated
    private List<ChapterBean> readChaptersByType(int bookId, String bookName, int bookType, String file)
            throws Exception {
        List<ChapterBean> chapters = null;
        if (FILE.isExist(file)) {
            String content = FILE.read(file);
            if (!TextUtils.isEmpty(content)) {
                try {
                	
                	// The new chapter pack path is computed before parsing, because both
                	// converters write to it.
                	String newFilePath = getPathProvider(bookType).getChapterPackPath(String.valueOf(bookId));
                	
                    if (27 == bookType) {
                        List<ClubAudioItem> chapterList = PluginRely.jsonToArray(content, ClubAudioItem.class);
						chapters = audioItemsToChapters(bookId, bookName, chapterList, file, newFilePath);
                    } else if (26 == bookType) {
                        List<MediaChapterItem> items = MediaChapterParser.parseChapterList(content, 0);
						
                        chapters = mediaItemsToChapters(bookId, bookName, items,file,newFilePath);
                    }
                } catch (JSONException e) {
                    // This branch treats content that fails the legacy parse as already being
                    // ChapterBean JSON. It writes no pack file and leaves the legacy file in
                    // place.
                    chapters = JSON.parseArray(content, ChapterBean.class);
                }
            }
        }
        return chapters;
    }

    /** @Deprecated 仅从老格式到新格式的时候使用 **/
    @Deprecated
    private List<ChapterBean> audioItemsToChapters(int bookId, String bookName, List<ClubAudioItem> srcItems,
            String oldFilePath, String newFilePath) {
        List<ChapterBean> items = new ArrayList<ChapterBean>();
        // Each club audio item becomes a ChapterBean. Its audio id becomes the chapter id, mIsFree
        // maps to 1 or 0, and the size is stored as text.
        for (ClubAudioItem srcItem : srcItems) {
            ChapterBean item = new ChapterBean();
            item.mBookId = bookId;
            item.mBookName = bookName;
            item.mChapterId = srcItem.mAudioId;
            item.mChapterName = srcItem.mAudioName;
            item.mDuration = srcItem.mDuration;
            item.mType = 27;
            item.isFree = srcItem.mIsFree ? 1 : 0;
            item.mSize = String.valueOf(srcItem.mSize);
            items.add(item);
        }
        // Writes the converted list to the chapter pack and deletes the legacy chapter file, so
        // this book is not converted again.
        writeAndSplitFile(oldFilePath, newFilePath, JSON.toJSONString(items));
        LOG.D(TAG, "迁移节目信息 " + JSON.toJSONString(items));
        return items;
    }
    
    /** @Deprecated 仅从老格式到新格式的时候使用 **/
    @Deprecated
	private static void writeAndSplitFile(final String oldFilePath,
			final String filePath, String contents) {

		// The legacy file is removed before the new one is written.
		FILE.deleteFileSafe(oldFilePath);
		
		// Creates missing parent directories and returns the new file, which the cleaner uses as
		// its target.
		File fileJsonEnd = FILE.createDirWithFile(filePath);
		FILE.writeFile(contents.getBytes(), filePath);
		
		//清理对应专辑文件夹
		FileCleaner cleaner = new FileCleaner(fileJsonEnd,
				".a", MAX_FILE_SIZE, MAX_RETRY_COUNT);
		// Runs after every conversion write, for both album archives and chapter packs.
		cleaner.trimOldFiles();
	}

}
