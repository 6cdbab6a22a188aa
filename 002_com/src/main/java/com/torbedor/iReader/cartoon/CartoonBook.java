/*
 * Holds the state of one comic book while it is being read: its chapter ("paint") list, reading
 * position, bookmarks, and the update-notify and gift-box flags. The constructor creates or
 * refreshes the book record. startDownload starts a paint-list update whose listener writes parsed
 * results into the BookItem and broadcasts them, and it also fetches the notify and gift-box state
 * over HTTP. openPaint and preloadPages load a chapter and cache upcoming pages through
 * PaintLoader and PaintStore, tracking what was already requested so the same work is not issued
 * again. release cancels loaders and downloads and empties the static CartCache, which keeps at
 * most two open cartcore handles in access order.
 */
package com.torbedor.iReader.cartoon;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.dj.qinxian.R;
import com.dj.qinxian.readhistory.ReadHistoryDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperBook;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.download.PaintCache;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CartoonBook {
	/**
	 * Written only by updateProgress, together with currentPageIndex.
	 */
	public int             currentPaintId;
	public int             currentPageIndex;
	public PaintStore      store;

	/**
	 * Null until the first parsed list arrives; getPaint, getTotalPaintCount and
	 * refreshChapterInfo treat null as an empty list.
	 */
	private List<CartoonPaint>          paints;
	private BookItem                    bookItem;
	/**
	 * deleteBook passes this to Integer.parseInt, so a non-numeric id throws NumberFormatException
	 * there.
	 */
	private String                      bookId;              // 应该是数字的字符串
	/**
	 * Set from the server by fetchUpdateNotifyState and toggleUpdateNotify, or from the local
	 * record by checkNotifyState; toggleUpdateNotify asks the server for the opposite of this
	 * value.
	 */
	private boolean				      notifyEnabled;
	/**
	 * Created lazily in openPaint and holds head paths only for chapters whose local file existed
	 * when opened, so a finished chapter is handed to the loader once.
	 */
	private Set<String>                   loadedPaintPaths;    // 记录已经读取过的章节
	/**
	 * Status 2 broadcasts 910009 and statuses 3 and 4 broadcast 910008; any other status is
	 * ignored. The parsed result is applied before each broadcast, so receivers already see the
	 * new paints and book fields.
	 */
	private PaintListCallback             paintListener = new PaintListCallback() {
		@Override
		public void onPaintListStatus(int when, ParserPaints result, String msg) {
			switch (when) {
				case 2:
					applyParsedPaints(result);
					APP.sendMessage(910009, result);
					break;
				case 3:
				case 4:
					applyParsedPaints(result);
					APP.sendMessage(910008, result);
					break;
			}
		}

	};
	private PaintLoader                 loader;
	/**
	 * Page cache keys of the last preload window; preloadPages replaces it on each call.
	 */
	private ArrayList<String>           recentPagePaths  = new ArrayList<>();
	/**
	 * Added into the preload bound: preLoadMx = curPageId + 2 + 4.
	 */
	private static final int            chapterEndShown  = 2;
	/**
	 * 礼物盒
	 */
	private boolean                       hasGiftBox = false;

	/**
	 * CartoonTool.insert supplies bookItem, which many methods below dereference without a null
	 * check.
	 */
	public CartoonBook(String id, int bookSrc, int serialRefreshGap) {
		bookId = id;
		loader = new PaintLoader();
		store = new PaintStore();
		bookItem = CartoonTool.insert(bookId, bookSrc, serialRefreshGap);	//插入更新
	}
	
	/**
	 * Sends a click event on the reading page whose ext "type" is "open" or "close".
	 */
	public static void reportUpdateNoticeEvent(String resId, String resName, boolean isOpen) {
		EventMapData data = new EventMapData();
		data.page_type = "reading";
		data.page_name = resName;
		data.page_key = resId;
		data.cli_res_type = "update_notice";
		SimpleArrayMap<String, String> ext = new ArrayMap<>();
		ext.put("type", isOpen ? "open" : "close");
		data.ext = ext;
		Util.clickEvent(data);
	}
	
	/**
	 * Counts as downloaded only when the file exists and the chapter id is not in the head
	 * manager's in-progress set.
	 */
	private boolean isPaintDownloaded(String paintPath, int curPaint) {
		boolean dling = CartoonHeadManager.getInstance().downloadingIds.contains(curPaint);
		return FILE.isExist(paintPath) && !dling;
	}
	
	/**
	 * Replaces the whole paint list. Name and author are overwritten only by non-empty values.
	 * Over status becomes 1 only for exactly "Y", and 0 for null or any other value. The book and
	 * its read-history row are then saved.
	 */
	private void applyParsedPaints(ParserPaints result) {
		if(result == null) return;
		paints = result.getPaints();
		//更新书的名字
		if (!STR.isEmptyNull(result.mCartoonName)) {
			bookItem.mName = result.mCartoonName;
		}
		//更新书的作者
		if (!STR.isEmptyNull(result.mCartoonAuthor)) {
			bookItem.mAuthor = result.mCartoonAuthor;
		}
		//更新书的完结状态（Y代表完结）。
		bookItem.mBookOverStatus = result.mCartoonStatus != null && result.mCartoonStatus
				.equals("Y") ? 1 : 0;
		CartoonHelper.saveBookItem(bookItem);
		ReadHistoryDBAdapter.getInstance().insertOrReplaceReadHistory(ReadHistoryModel.create(bookItem));
	}
	
	/**
	 * Keeps a comma-separated list of id+user hash codes under "serialNotify", newest first and
	 * capped at 20. Example: with 20 entries, adding a new id drops index 19 and inserts at 0, so
	 * the size stays 20. An id already present is moved to the front. With add false it is only
	 * removed. Nothing happens when no user is logged in.
	 */
	public static void updateSerialNotifyRecord(String id, boolean add) {
		String  per    = SPHelperTemp.getInstance().getString("serialNotify", "");
		String  iAccId = Account.getInstance().getUserName();
		
		if (STR.isEmptyNull(iAccId)) return;
		
		// Must be computed the same way as in checkNotifyState, or lookups there miss.
		int     currId = (id + iAccId).hashCode();
		List<String> list   = new ArrayList<>();

		if (!STR.isEmptyNull(per)) {
			if(!STR.isEmptyNull(per.trim())) {
				list.addAll(Arrays.asList(per.split(",")));
			}
		}
		
		// True when currId was absent, meaning an add would grow the list.
		boolean deleted = !list.remove(String.valueOf(currId));
		if (add) {
			if (deleted && list.size() >= 20) list.remove(19);
			list.add(0, String.valueOf(currId));
		}
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i != 0) sb.append(",");
			sb.append(list.get(i));
		}
		SPHelperTemp.getInstance().setString("serialNotify", sb.toString());
	}

	/**
	 * Offline, falls back to the local record. Online, notifyEnabled changes only when the reply
	 * has code 0 and a body; errors leave it as it was.
	 */
	private void fetchUpdateNotifyState() {
		if (!STR.isEmptyNull(bookId)) {
			//没有网络则判断本地
			if (Device.getNetType() == -1) {
				checkNotifyState();
				return;
			}

			String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId;
			PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
				@Override
				public <T> void onHttpEvent(int id, Object url, Object... params) {
					// The second callback argument is treated as the response text and parsed as
					// JSON.
					String  result = String.valueOf(url);

					if (id == AbsHttpChannel.EVENT_ON_FINISH_STRING && result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.optInt("code") == 0) {
								JSONObject json = jsonObject.optJSONObject("body");
								if (json != null) {
									notifyEnabled = json.optBoolean("state");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);
		}
	}
	
	/**
	 * Takes the larger of the parsed list size and the stored "bookKey"+bookId count; e.g. 30
	 * parsed and 35 stored gives 35. A result of 0 means the total is unknown.
	 */
	private int getTotalPaintCount() {
		int total    = paints == null ? 0 : paints.size();
		
		return Math.max(total, SPHelperBook.getInstance().getInt("bookKey" + bookId, 0));
	}
	
	/**
	 * Requests with a null page or a null page URL are dropped.
	 */
	public void cachePage(CartoonPaintHead.PaintPageInfo page, int previewCode) {
		if (store != null && page != null && page.url != null) {
			store.loadPage(page, bookId, previewCode);
		}
	}

	/**
	 * The read position's chapter is 1-based while paints is 0-based: chapter 5 takes its name
	 * from index 4, and chapter 0 is clamped to index 0.
	 */
	public void refreshChapterInfo() {
		bookItem.mNewChapCount = 0;
		int[]     postion      = CartoonTool.parseReadPosition(bookItem.mReadPosition);
		bookItem.mCurChapIndex = postion[0];
		bookItem.mTotalChapCount = paints == null ? 0 : paints.size();	//使用总章节数
		
		//设置最后阅读的章节名称和章节索引
		int    readCurIndex  = postion[0] - 1 >= 0 ? postion[0] - 1 : 0;
		String curParintName = getPaintName(readCurIndex);
		bookItem.mCurChapName = curParintName;
		ReadHistoryDBAdapter.getInstance().updateReadHistory(ReadHistoryModel.create(bookItem, 28));

		CartoonHelper.saveBookItem(bookItem);
	}

	public void deleteBook() {
		DBAdapter.getInstance().deleteBookByBookId(Integer.parseInt(bookId));
		AbsBook.removeBookSilently(bookItem);
	}

	/**
	 * Chapter ids start at 1. Below 1, or above a known total, nothing loads, and only
	 * priority-line requests report 910020 or 910019 with the over flag. A total of 0 skips the
	 * upper check. A locally present chapter returns early on later calls, while a chapter that is
	 * not yet downloaded is not recorded and is requested again each time.
	 */
	public void openPaint(String paintUrl, int curPaintId, int pageId, int previewCode) {
		if (curPaintId < 1) {
			if (CartoonHelper.isPriorityLine(previewCode)) {
				APP.sendMessage(910020, isBookOver()); // 超出书籍范围
			}
			return;
		}
		
		LOG.I("GZGZ_Cartoon", "openPaint paintId pageId feeType=" + curPaintId + "____" + pageId + "_____" + previewCode);

		int totalPaintCount = getTotalPaintCount();
		if (totalPaintCount != 0 && curPaintId > totalPaintCount) {
			if (CartoonHelper.isPriorityLine(previewCode)) {
				APP.sendMessage(910019, isBookOver()); // 超出书籍范围
			}
			return;
		}
		
		final String curPaintPath = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(curPaintId));
		if (isPaintDownloaded(paintUrl, curPaintId)) { //本地Paint文件已下载，且当前Paint任务没有正在下载
			if (loadedPaintPaths == null) loadedPaintPaths = new HashSet<>();
			if (loadedPaintPaths.contains(curPaintPath)) return; //已经读取过内容页
			
			loadedPaintPaths.add(curPaintPath);
		}
		
		String paintKey = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(curPaintId));	//章节在本地的地址
		loader.loadPaint(paintUrl, paintKey, bookId, curPaintId, pageId, previewCode);
	}

	/**
	 * Returns element 1 of the parsed position, or -1 for an empty position.
	 */
	public int getPageIndexFromPosition(String position) {
		if (STR.isEmptyNull(position)) return -1;
		
		return CartoonTool.parseReadPosition(position)[1];
	}

	/**
	 * Caches up to five pages after curPageId and fills any shortfall from the next chapter.
	 * Example: curPageId 3 and 6 pages give preLoadMx 9; pages 4 and 5 are cached, the loop stops
	 * at 6, and pages 1 to 3 of the next chapter are taken. If that chapter's head is not loaded
	 * and quota allows, it is opened once at that page and the loop stops. A missing page in a
	 * loaded head returns without replacing recentPagePaths.
	 */
	public void preloadPages(final CartoonPaintHead head, final String bookId, int curPaintId, int curPageId) {
		LOG.I("LOG", "PostionCache:" + curPaintId + "  " + curPageId);
		if (head == null) return;
		
		int        preLoadMx   = curPageId + chapterEndShown + 4, // 预加载后续5页
				   currPageNum = curPageId + 1,
				   totalPage   = head.getPageSize(),
				   nextPaintId = curPaintId + 1;
		CartoonPaintHead.PaintPageInfo pageInfo;
		String     cacheKey;
		ArrayList<String> keys = new ArrayList<String>();
		for (; currPageNum < preLoadMx; currPageNum++) {
			if (currPageNum >= totalPage) break;
			
			pageInfo = head.getPage(currPageNum);
			cacheKey = CartoonTool.buildPageCacheKey(bookId, curPaintId, pageInfo.index);
			keys.add(cacheKey);
			// Already-requested pages are skipped but still go into keys, so they stay marked for
			// the next call.
			if (recentPagePaths.contains(cacheKey)) continue;
			
			recentPagePaths.add(cacheKey);
			cachePage(pageInfo, 10);
		}
		
		String nextPaintPath;
		CartoonPaintHead cph;
		// Zero when the loop reached preLoadMx, otherwise the number of pages the current chapter
		// could not supply.
		int preLoadNextPaintMax = preLoadMx - currPageNum; // 当前章剩余页数不足时，从下一章补足
		if (preLoadNextPaintMax > 0) {
			nextPaintPath = PATH.getPaintPath(bookId, String.valueOf(nextPaintId));
			for (int pn = 1; pn <= preLoadNextPaintMax; pn++) {
				cacheKey = CartoonTool.buildPageCacheKey(bookId, nextPaintId, pn);
				keys.add(cacheKey);
				if (recentPagePaths.contains(cacheKey)) continue;
				
				recentPagePaths.add(cacheKey);
				cph = CartoonHeadManager.getInstance().getHead(PATH.getCartoonPaintHeadPath(bookId, String.valueOf(nextPaintId)));
				if (cph == null) {
					if (CartoonHeadManager.getInstance().hasEnoughQuota(bookId, nextPaintId)) {
						openPaint(nextPaintPath, nextPaintId, pn, 10);
						LOG.I("LOG", "PostionCache nextPaint:" + nextPaintId + "  PageIndex:" + pn);
						break;
					}
				} else {
					pageInfo = cph.getPage(pn);
					if(pageInfo == null || pageInfo.url == null) return;

					cachePage(pageInfo, 10);
				}
			}
		}
		
		// Only keys of the current window survive, so pages that left the window can be requested
		// again later.
		recentPagePaths = keys;
	}
	
	/**
	 * Returns "" when index is outside the paint list.
	 */
	public String getPaintName(int index) {
		CartoonPaint paint = getPaint(index);
		return paint == null ? "" : paint.mPaintName;
	}
	
	/**
	 * An empty record or empty split turns the flag off. With no logged-in user the flag is left
	 * unchanged; otherwise it is on only if this book's hash is in the list.
	 */
	public void checkNotifyState() {
		String per = SPHelperTemp.getInstance().getString("serialNotify", "");

		if (STR.isEmptyNull(per)) {
			notifyEnabled = false;
			return;
		}

		String[] ids = per.split(",");
		if (ids.length == 0) {
			notifyEnabled = false;
			return;
		}

		String userName = Account.getInstance().getUserName();
		if (STR.isEmptyNull(userName)) {
			return;
		}
		int id = (bookId + userName).hashCode();
		for (String anId : ids) {
			if (anId.equals(String.valueOf(id))) {
				notifyEnabled = true;
				return;
			}
		}
		notifyEnabled = false;
	}
	
	/**
	 * Returns "" when there is no book item.
	 */
	public String getReadPosition() {
		if (bookItem == null) return "";
		
		return bookItem.mReadPosition;
	}

	/**
	 * Checks for a bookmark at the current read position of this book.
	 */
	public boolean isBookMarkExists() {
		BookMark bookMark = new BookMark();
		bookMark.mPositon = bookItem.mReadPosition;
		bookMark.mBookID = bookItem.mID;
		DBAdapter adapter = DBAdapter.getInstance();
		return adapter.queryByUniQuecheckBookMarkExsit(bookMark.mBookID, bookMark.mPositon);
	}
	
	/**
	 * Sends set=0 when currently enabled and set=1 otherwise, then stores whatever state the
	 * server returns. Toasts are posted through the application handler. A network error shows the
	 * no-network toast, while a non-zero code or unparseable JSON shows the failure toast and
	 * leaves the flag unchanged.
	 */
	public void toggleUpdateNotify() {
		if (STR.isEmptyNull(bookId)) return;
		
		String     url      = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (notifyEnabled ? 0 : 1);
		PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
			@Override
			public <T> void onHttpEvent(int id, Object url, Object... params) {
				String result = String.valueOf(url);
				switch (id) {
					case AbsHttpChannel.EVENT_ON_ERROR:
						IreaderApplication.getInstance().getHandler().post(new Runnable() {
							@Override
							public void run() {
								APP.showToast(R.string.open_book_drm_no_net);
							}
						});
						break;
					case AbsHttpChannel.EVENT_ON_FINISH_STRING:
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.optInt("code") == 0){
									JSONObject json	= jsonObject.optJSONObject("body"); 
									if(json != null){
										notifyEnabled	= json.optBoolean("state");
										
										// Keeps the local record in step, so checkNotifyState
										// gives the same answer offline.
										updateSerialNotifyRecord(bookId, notifyEnabled);
										reportUpdateNoticeEvent(bookId, bookItem.mName, notifyEnabled);
									}
									IreaderApplication.getInstance().getHandler().post(new Runnable() {
										@Override
										public void run() {
											APP.showToast(notifyEnabled ? R.string.toast_update_notify_on : R.string.toast_update_notify_off);
										}
									});
								}else{
									IreaderApplication.getInstance().getHandler().post(new Runnable() {
										@Override
										public void run() {
											APP.showToast(R.string.toast_update_notify_failed);
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
								IreaderApplication.getInstance().getHandler().post(new Runnable() {
									@Override
									public void run() {
										APP.showToast(R.string.toast_update_notify_failed);
									}
								});
							}

						}
						break;
					default:
						break;
				}
			}
		};
		PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);
	}

	/**
	 * Bookmarks the current read position with the current time; an insert id of -1 is reported as
	 * failure.
	 */
	public boolean addBookMark(String summary) {
		BookMark bookMark = new BookMark();
		bookMark.mPositon = bookItem.mReadPosition;
		bookMark.mBookID = bookItem.mID;
		bookMark.mSummary = summary;
		bookMark.mDate = System.currentTimeMillis();
		long insertedId = DBAdapter.getInstance().insertBookMark(bookMark);
		return insertedId != -1;
	}

	public boolean removeBookMark() {
		return DBAdapter.getInstance().deleteBookMark(bookItem.mID, bookItem.mReadPosition);
	}

	/**
	 * Element 0 of the read position, or -1 when the position is empty.
	 */
	public int getCurrentPaintIndex() {
		return getPaintIndex(getReadPosition());
	}
	
	public int getPaintIndex(String position) {
		return STR.isEmptyNull(position) ? -1 : CartoonTool.parseReadPosition(position)[0];
	}
	
	public CartoonPaint getPaint(int index) {
		int len = paints == null ? 0 : paints.size();
		return index < 0 || index >= len ? null : paints.get(index);
	}

	/**
	 * The third request flag is true when the book item has new chapters. The notify and gift-box
	 * fetches start right after, independent of the list update.
	 */
	public void startDownload() {
		PaintListUpdater.PaintListRequest request = new PaintListUpdater.PaintListRequest(true,
				true,
				bookItem.mNewChapCount > 0, bookId);

		PaintListUpdater updater = new PaintListUpdater(request);
		updater.setListener(paintListener);
		updater.start();

		fetchUpdateNotifyState();
		
		fetchGiftBox();
	}
	
	public void stopLoading() {
		if (store != null) {
			store.stopAll();
		}
	}
	
	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}

	// 当前阅读章节是否超出已知的总章节数
	public boolean isBeyondLastPaint() {
		int totalPaintCount = getTotalPaintCount();
		return totalPaintCount != 0 && getCurrentPaintIndex() > totalPaintCount;
	}

	public boolean isGiftBoxEnabled() {
		return hasGiftBox;
	}

	/**
	 * Compares by chapter, then by page: (3,2) against (3,1) is true, and (2,9) against (3,0) is
	 * false. An empty position counts as after.
	 */
	public boolean isAfterReadPosition(String position) {
		if (STR.isEmptyNull(position)) return true;
		
		int[] readPostion      = CartoonTool.parseReadPosition(position);
		int[] currReadPostion  = CartoonTool.parseReadPosition(getReadPosition());
		
		return readPostion[0] > currReadPostion[0]
		    || (readPostion[0] == currReadPostion[0] && readPostion[1] > currReadPostion[1]);
	}

	public boolean isBookOver() {
		return bookItem != null && bookItem.mBookOverStatus == 1;
	}

	/**
	 * Stores progress on this object and saves it to the book item.
	 */
	public void updateProgress(int paintId, int pageId) {
		currentPaintId = paintId;
		currentPageIndex = pageId;
		CartoonHelper.saveProgress(bookItem, paintId, pageId);
	}

	/**
	 * Shared by all books. The map is in access order (third constructor argument true), so both
	 * get and put move an entry to the tail, and trimming evicts from the head. Example: put A,
	 * put B, get A, put C evicts and closes B.
	 */
	public static class CartCache {
		private static Map<String, cartcore> cache = new LinkedHashMap<>(0, 1.0f, true);

		public static final String buildPaintPath(String bookId, int paintId, boolean isHD) {
			return CartoonHelper.getPaintPath(bookId, paintId, isHD);
		}

		/**
		 * Null cores are ignored. Each put trims the map back to two entries.
		 */
		public static final void put(String key, cartcore core) {
			synchronized (cache) {
				if (core != null) {
					cache.put(key, core);
					trimCache(cache, 2);
				}
			}
		}
		
		/**
		 * Removes the eldest entries and closes each one until the map fits. The lock is taken on
		 * every pass, and it is reentrant when called from put.
		 */
		private static void trimCache(Map<String, cartcore> cache, int cacheSize) {
			if (cache == null || cacheSize < 0) {
				return;
			}
			
			while (true) {
				synchronized (CartCache.cache) {
					if (cache.size() <= cacheSize) {
						break;
					}
					Map.Entry<String, cartcore> eldest = cache.entrySet().iterator().next();
					if (eldest != null) {
						cartcore evicted = eldest.getValue();
						cache.remove(eldest.getKey());
						if (evicted != null) evicted.closeCart();
					} else {
						break;
					}
				}
			}
		}

		/**
		 * Locked even for reads, because get on an access-ordered map reorders it.
		 */
		public static final cartcore get(String key) {
			if (TextUtils.isEmpty(key)) return null;
			
			synchronized (cache) {
				return cache.get(key);
			}
		}
		
		/**
		 * Closes every non-null core before emptying the map.
		 */
		public static void clearAll(){
			synchronized (cache) {
				for (cartcore core : cache.values()) {
					if(core != null) core.closeCart();
				}
				cache.clear();
			}
		}
	}

	public int getBookSource(){
		if(bookItem == null){
			return -1;
		}

		return bookItem.mBookSrc;
	}

	public String getBookIdString() {
		return bookId;
	}

	/**
	 * The database id of the book item, or -1 with no item; the string id is returned by
	 * getBookIdString.
	 */
	public long getBookId() {
		return bookItem == null ? -1 : bookItem.mID;
	}

	public int getReadPageIndex() {
		return getPageIndexFromPosition(getReadPosition());
	}

	/**
	 * Skipped when offline. Sets hasGiftBox to true only when giftSwitch is 1; nothing in this
	 * class resets it to false.
	 */
	public void fetchGiftBox() {
		//没有网络则不请求
		if (Device.getNetType() == -1) {
			return;
		}
		String url = URL.URL_CHAP_GIFT + "&bookId=" + bookId;
		PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
			@Override
			public <T> void onHttpEvent(int id, Object url, Object... params) {
				String result = String.valueOf(url);

				if (id == AbsHttpChannel.EVENT_ON_FINISH_STRING && result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optInt("code") == 0) {
							JSONObject json = jsonObject.optJSONObject("body");
							if (json != null) {
								JSONObject giftJson = json.optJSONObject("giftBox");
								if (giftJson != null) {
									int temp = giftJson.optInt("giftSwitch");
									if (temp == 1) {
										hasGiftBox = true;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		PluginRely.getUrlString(false, PluginRely.appendURLParam(url), listener, null);
	}
	
	/**
	 * Stops this book's loader, store, download task and paint cache. The head manager's cancelAll
	 * and CartCache.clearAll act on shared state, so they also affect entries that belong to other
	 * books.
	 */
	public void release() {
		if (loader != null) loader.cancel();
		if (store != null) store.release();
		
		CartoonDownloadManager.getInstance().cancelTask(String.valueOf(bookId));
		PaintCache.getInstance().flushBook(bookId);
		CartoonDownloadManager.getInstance().removeTask(bookId);
		CartoonHeadManager.getInstance().cancelAll();
		CartCache.clearAll();
	}

	public BookItem getBookItem() {
		return bookItem;
	}
}
