/*
 * Static helpers for the cartoon reader: they parse chapter-list and page-head JSON, open the
 * reader and related screens through intents, and create or update the shelf book record in
 * DBAdapter. parseHead turns a chapter's page list into PaintPage entries and cuts tall pages into
 * slices of 1000 pixels. The insert and getOrCreate methods build a BookItem for a chapter path,
 * store a read position with setReadPosition, and save it through insertBookRecord.
 * insertBookRecord stamps completeMarker on the item, and isCompleteBook tests for it. Most of
 * these methods set CartoonHelper's newly-added flag, so callers should read that flag only after
 * the call returns.
 */
package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dj.guaman.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.download.DownloadTaskManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.dync.DynamicFragmentFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.CoverDownloadSwitch;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonUtils {
	
	public static final int markerBase=4352;
	public static final String epubUrlKey="epubURL";
	public static final String readTypeKey="readType";
	public static final String openTypeKey="openType";
	public static final String bookIdKey="bookId";
	public static final String bookIdParamKey="bookId";
	public static final String bookNameKey="bookName";
	public static final String pageCountKey="pageCount";
	public static final String indexKey="index";
	public static final String chapIdKey="chapID";
	public static final String bookIdUpperKey="bookID";
	public static final String widthKey="width";
	public static final String heightKey="height";
	public static final String typeKey="type";
	public static final String urlKey="url";
	public static final String sizeKey="size";
	public static final String attrKey="attr";
	public static final String freeCpKey="freecp";
	public static final String chaptersKey="chapters";
	public static final String displayNameKey="displayName";
	public static final String totalCpKey="totalcp";
	public static final String authorKey="author";
	public static final String statusKey="cs";
	public static final String versionKey="version";
	public static final String pageListKey="pageList";
	public static final String idKey="id";
	public static final String chapterNameKey="chapterName";
	public static final String bookNameAttrKey="bookName";
	public static final String readTypeAltKey="readType";
	public static final String chapNameKey="chapName";
	public static final String sizeAltKey="size";
	public static final String timestampKey="timestamp";
	public static final String initialOpenTypeKey="initialOpenType";
	public static final String customOpenTypeKey="customOpenType";
	/**
	 * A read position is written as prefix, chapter id, separator, page id, suffix, as in
	 * "$##3-7##$"; setReadPosition writes this form and parsePagePosition reads it back.
	 */
	private static final String positionPrefix="$##";
	private static final String positionSuffix="##$";
	private static final String separator="-";
	public static final int stateOne=1;
	public static final int stateZero=0;
	public static final String fileMissingMessage="File is No exsit";
	public static final String parseErrorMessage= "File is Parser Error";
	public static final String nullCartoonIdMessage="cartoonId is null";
	public static final int dialogDelayMs=2000;
	public static final int minPaintCount=1;
	public static final int minGridColumns=3;
	public static final int unitCount=1;
	public static final int defaultCount8=8;
	/**
	 * insertBookRecord writes this value into mDownTotalSize, and isCompleteMarker compares
	 * against it, so a book counts as complete only if it went through insertBookRecord.
	 */
	public static final int completeMarker=4369;
	public static final int invalidResultCode=-100009;
	
	/**
	 * Created on the first call to getDecodeOptions and then shared by every caller.
	 */
	private static BitmapFactory.Options decodeOptions;
	
	public static final CartoonPaintHead parseHead(String aString) {
		// An empty input returns null straight away; a missing required key also ends in null,
		// through the JSONException catch.
		if (STR.isEmpty(aString)) return null;
		CartoonPaintHead r = null;
		try {
			JSONObject object= new JSONObject(aString);
			CartoonPaintHead cartoonPaintHead=new CartoonPaintHead();
			cartoonPaintHead.mBookId=object.getString( bookIdUpperKey);
			cartoonPaintHead.mBookName=object.getString( bookNameKey);
			cartoonPaintHead.mChapID=object.getInt( chapIdKey);
			cartoonPaintHead.mChapName=object.getString( chapNameKey);
			cartoonPaintHead.mEpubURL=object.optString( epubUrlKey);
			cartoonPaintHead.mReadType=object.optInt( readTypeAltKey);
			cartoonPaintHead.mOpenType=object.optInt( openTypeKey);
			// getJSONArray throws when pageList is absent, so a head without a page list is
			// rejected as a whole rather than returned without pages.
			JSONArray pageArray=object.getJSONArray(pageListKey );
			if (pageArray!=null && pageArray.length()>0)
			{
				List<CartoonPaintHead.PaintPage> paintPages=new ArrayList<CartoonPaintHead.PaintPage>();
				int length=pageArray.length();
				// A running count of pages emitted so far; output indices are numbered 1, 2, 3 and
				// so on in emit order, whatever index the JSON gave.
				int pageIndex=0;
				for (int i = 0; i < length; i++) {
					CartoonPaintHead.PaintPage paintPage=cartoonPaintHead.new PaintPage();
					JSONObject jo=pageArray.getJSONObject(i);
					paintPage.mPageIndex=jo.getInt( indexKey);
					paintPage.mType=jo.getString( typeKey);
					paintPage.mUrl =jo.getString( urlKey);
					paintPage.mWidth=jo.getInt( widthKey);
					paintPage.mHeight=jo.getInt( heightKey);
					paintPage.mSize=jo.optInt( sizeAltKey);
					paintPage.mHead=cartoonPaintHead;
					paintPage.mSourceIndex =paintPage.mPageIndex;
					paintPage.mTop=0;
					paintPage.mBottom=paintPage.mHeight;
					
					// A single long page switches the whole head to line-reading mode, even if the
					// other pages are short.
					if (paintPage.isLongPage())
					{
						cartoonPaintHead.changeReaderTypeToLine();
					}

					// A long page is not added itself; only its slices are. Example: height 2500
					// gives quotient 2 and remainder 500, so three slices come out with tops 0,
					// 1000 and 2000, bottoms 1000, 2000 and 2500, and indices pageIndex+1 to
					// pageIndex+3.
					if (paintPage.isLongPage())
					{
						// split a long page into slices of 1000 pixels
						int remainder=paintPage.mHeight%1000;
						int quotient=paintPage.mHeight/1000;
						int j = 0;
						for (; j < quotient; j++) {
							CartoonPaintHead.PaintPage pp=cartoonPaintHead.new PaintPage();
							pp.mType=paintPage.mType;
							pp.mWidth=paintPage.mWidth;
							pp.mUrl =paintPage.mUrl ;
							// Every slice keeps the JSON index of its source page, so all slices
							// of one image can be traced back to the same URL and page.
							pp.mSourceIndex =paintPage.mPageIndex;
							pp.mHeight=1000;
							pp.mPageIndex=j+1+pageIndex;
							pp.mTop=j*1000;
							pp.mBottom=pp.mTop+1000;
							pp.mSize=paintPage.mSize;
							pp.mHead=cartoonPaintHead;
							paintPages.add(pp);
						}

						if (remainder!=0)
						{
							CartoonPaintHead.PaintPage pp=cartoonPaintHead.new PaintPage();
							pp.mType=paintPage.mType;
							pp.mWidth=paintPage.mWidth;
							pp.mUrl =paintPage.mUrl ;
							pp.mSourceIndex =paintPage.mPageIndex;
							// After the loop, j equals quotient, so the remainder slice takes the
							// next index after the full slices and starts where the last full
							// slice ended.
							pp.mPageIndex=j+1+pageIndex;
							pp.mHeight=remainder;
							pp.mTop=j*1000;
							pp.mBottom=pp.mTop+remainder;
							pp.mSize=paintPage.mSize;
							pp.mHead=cartoonPaintHead;
							paintPages.add(pp);
							pageIndex++;
						}
						
						// The count grows by quotient here plus one for the remainder slice above,
						// which keeps it equal to the number of slices emitted.
						pageIndex+=quotient;
					} else {
						// A normal page is renumbered with the next 1-based index; its top and
						// bottom still cover its whole height.
						pageIndex++;
						paintPage.mPageIndex=pageIndex;
						paintPages.add(paintPage);
					}
				}
				// If the array was empty, mPages is left as the default of CartoonPaintHead.
				if (paintPages.size()>0) {
					cartoonPaintHead.mPages=paintPages;
				}
			}
			
			r=cartoonPaintHead;
		} catch (JSONException e) {
			LOG.E("CartoonLoader", "parseHeader()---json parse exception");
		}

		return r;
	}

	/**
	 * Unlike parseHead, this method passes JSON errors to the caller; getPaintCount catches them
	 * and returns 0.
	 */
	public static final ParserPaints parsePaints(String aString) throws JSONException {
		JSONObject jo= new JSONObject(aString);
		
		JSONObject jb=jo.getJSONObject(attrKey);
		JSONArray ja=jo.optJSONArray(freeCpKey);
  		String cartoonId=jb.getString( bookIdKey);
		String cartoonName=null;
		String name=jb.optString( displayNameKey);
		// displayName is preferred, and bookName is used only when displayName is missing or
		// empty.
		if (TextUtils.isEmpty(name)) {
			name=jb.getString( bookNameKey);
		}
		cartoonName=name;
		int paintCount=jb.getInt(totalCpKey);
		String cartoonAuthor=jb.getString( authorKey);
		String cartoonStatus=jb.getString( statusKey);
		int state= jb.getInt( versionKey);
		long timestamp = jb.optLong(timestampKey);

		ParserPaints parserPaints=new ParserPaints();
		parserPaints.mVersion = state;
		parserPaints.mCartoonId=cartoonId;
		parserPaints.mCartoonAuthor=cartoonAuthor;
		parserPaints.mCartoonName=cartoonName;
		parserPaints.mCartoonTotalPaint=paintCount;
		parserPaints.mCartoonStatus=cartoonStatus;
		parserPaints.timeStamp = timestamp;
		// Without a freecp array no chapter is marked free.
		int freeSize = ja==null?stateZero: ja.length();
		List<Integer> paintFreeList=new ArrayList<Integer>(freeSize);
		for (int i = 0; i < freeSize; i++) {
			paintFreeList.add(ja.getInt(i));
		}
		JSONArray paintArray=jo.optJSONArray(chaptersKey);
		int numberOfPaint= paintArray==null? stateZero:paintArray.length();
		for (int i = 0; i < numberOfPaint; i++) {
			JSONObject obj=paintArray.getJSONObject(i);
			int id=obj.getInt( idKey);
			String chapterName=obj.getString( chapterNameKey);
			int size=obj.optInt( sizeKey);

			CartoonPaint paint=new CartoonPaint(cartoonId, id, chapterName, size);
			// A chapter is free when its id appears in the freecp list; the lookup scans the list
			// once per chapter.
			paint.isFree= paintFreeList.contains(id);
			parserPaints.add(paint);
		}
		return parserPaints;
	}

	/**
	 * If a record with this book id already exists, nothing happens: the file is neither moved nor
	 * inserted again.
	 */
	public static final void moveAndInsertBook(String aOldPath,String aBookId,int aChapterId,int aPageIndex,int aBookType) {
		if (queryBookById(aBookId)!=null) {
			return;
		}
		String paintPath=PATH.getPaintPath(aBookId, String.valueOf(aChapterId));
		// The file is moved to the standard paint path for this book and chapter, so the record
		// inserted below points at where the file now is.
		if (!paintPath.equals(aOldPath)) {
			FILE.rename(aOldPath, paintPath);
		}
		insert(aBookId, aChapterId, aPageIndex, null, aBookType, false, null);
	}

	public static final void openCartoonDefault(int aBookId,int aChapIndex,int aCartoonPageIndex) {
		openCartoonWithFlags(aBookId, aChapIndex, aCartoonPageIndex, false);
	}

	public static final void openCartoonForResult(int aBookId,int aChapIndex,int aCartoonPageIndex,int aRequestCode) {
		openCartoon(aBookId, aChapIndex, aCartoonPageIndex, false, aRequestCode);
	}

	/**
	 * A request code of 0 starts the reader normally, and any other value starts it for a result.
	 * aFlag set to true leaves out FLAG_ACTIVITY_SINGLE_TOP.
	 */
	public static final void openCartoon(int aBookId,int aChapIndex,int aCartoonPageIndex,boolean aFlag,int aRequest) {
		// A chapter index below 1 is raised to 1 before the zero check. So with chapter 0 the
		// reader still opens, while book id 0 or page index 0 shows the error toast and returns.
		if (aChapIndex<minPaintCount) {
			aChapIndex=unitCount;
		}
		if (aBookId==0||aChapIndex==0||aCartoonPageIndex==0) {
			APP.showToast(R.string.book_open_error);
			APP.sendEmptyMessage(920045);
			return;
		}
		// Only negative page indices get here, and they are clamped to the first page; for
		// example, -3 becomes 1.
		if (aCartoonPageIndex<unitCount) {
			aCartoonPageIndex=unitCount;
		}
		Intent intent=new Intent();
		intent.setClass(APP.getAppContext(), ActivityCartoon.class);
		intent.putExtra("cartoonId", String.valueOf(aBookId));
		intent.putExtra("paintId", aChapIndex);
		intent.putExtra("pageId", aCartoonPageIndex);
		
		if (!aFlag) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		// FLAG_ACTIVITY_CLEAR_TOP is always added, so an ActivityCartoon already in the task is
		// brought forward rather than stacked again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (aRequest==0) {
			APP.startActivity(intent);
		}else {
			APP.startActivityForResult(intent, aRequest);
		}
	}

	/*
	 * Returns {chapter id, page id} from a read position, {1, 1} if it can't be parsed.
	 */
	public static final int[] parsePagePosition(String str) {
		// This default is kept for any failure: a null string, a missing marker, a missing
		// separator or a non-numeric part.
		int[] positionInfo={1, 1};
		try{
		int start=str.indexOf(positionPrefix);
		int end=str.indexOf(positionSuffix);
		// For "$##12-34##${...}" the text between the markers is "12-34", which splits into
		// chapter 12 and page 34.
		String twoPart=str.substring(start+positionPrefix.length(), end);
		String[] items=twoPart.split(separator);
		positionInfo[0]=Integer.parseInt(items[0]);
		positionInfo[1]=Integer.parseInt(items[1]);
		}catch (Exception e) {
		}
		return positionInfo;
	}

	public static final void showSelectionsFragment(final String loctionId, final String title, final int totalCount){
		// A second call within 1500 ms of the previous one is dropped.
		if (Util.inQuickClick(1500)) {
			return;
		}
		Fragment fragment = new SelectionsFragment<>();
		Bundle bundle = new Bundle();
		bundle.putString("id", loctionId);
		bundle.putInt("reqType", 28);
		bundle.putInt("totalCount", -1);
		fragment.setArguments(bundle);
		// The fragment is started through DynamicFragmentFactory by class name, using the bundle
		// built above.
		DynamicFragmentFactory.startFragment(true, APP.getCurrActivity(), DynamicFragmentFactory.getFragmentClassName("SelectionsFragment"), bundle, -1, true);
	}
	
	/**
	 * Returns -1 for a null item; otherwise it returns the row id from DBAdapter. When isUpdate is
	 * true, the insert-or-update path keyed by the book id is used.
	 */
	public static final long insertBookRecord(BookItem aBookItem ,boolean isUpdate){
        long r=-1;
        if (aBookItem==null) {
            return r;
        }
        // The completion marker and type 5 are set on the caller's item before saving, so the same
        // object passes isCompleteBook afterwards.
        aBookItem.mDownTotalSize=CartoonUtils.completeMarker;
        aBookItem.mType=5;
        // Registers the book id and file with DBAdapter before the insert, but only when
        // CartoonHelper allows it.
        if (CartoonHelper.isTmpInsertEnabled()) {
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(aBookItem.mBookID, aBookItem.mFile);
        }
        if (isUpdate) {
        	r= DBAdapter.getInstance().insertUpdateBook(aBookItem, aBookItem.mBookID);
        }else {
        	r=  DBAdapter.getInstance().insertBook(aBookItem);
        }
        return r;
    };
    
    public static final boolean isTypeTwo(int aType) {
		return 2==aType;
	}
    public static final boolean isTypeEleven(int aType) {
		// Type 9 is accepted here as well as type 11.
		return 11==aType||aType==9;
	}
    
	public static final boolean isCompleteMarker(int size) {
		return size==completeMarker;
	}
	public static final boolean isCompleteBook(BookItem aBookItem) {
		if (aBookItem!=null) {
			return isCompleteMarker(aBookItem.mDownTotalSize);
		}
		return false;
	}
	
	public static final void sortPaintTasks(ArrayList<CartoonPaintTasker> paintTasks) {
		if (paintTasks != null && paintTasks.size() >= 2) {
			// The comparison avoids subtraction, so mIndex values far apart cannot overflow and
			// reverse the order.
			Collections.sort(paintTasks, new Comparator<CartoonPaintTasker>() {
	            @Override
	            public int compare(CartoonPaintTasker lhs, CartoonPaintTasker rhs) {
	                return lhs.mIndex < rhs.mIndex ? -1 : (lhs.mIndex > rhs.mIndex ? 1 : 0);
	            }
	        });
		}
	}
	
	public static final boolean isInvalidPageIndex(CartoonPaintHead.PaintPage page) {
		// A null page, or an index at either int limit, counts as invalid.
		if (page == null || page.mPageIndex == Integer.MIN_VALUE || page.mPageIndex == Integer.MAX_VALUE) {
			return true;
		}
		return false;
	}
	
	public static final String getShareCachePath(String file){
		return PATH.getCacheDir()+"Share_Cartoon_Pic"+file;
	}
	
	public static byte[] bitmapToBytes(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Each pixel takes four bytes, written in the order blue, green, red, alpha, taken from
        // the low to the high byte of the ARGB int.
        byte[] bytes = new byte[width * height * 4];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int argb = bitmap.getPixel(i, j);
                int offset = (j * width + i) * 4;
                bytes[offset] = (byte) (argb & 0xFF);
                bytes[offset + 1] = (byte) ((argb >> 8) & 0xFF);
                bytes[offset + 2] = (byte) ((argb >> 16) & 0xFF);
                bytes[offset + 3] = (byte) ((argb >> 24) & 0xFF);
            }
        }
        return bytes;
    }
	
	public static String formatSize(long size) {
        // Bytes are divided by 1024 twice to get the base figure. For example, 5242880 bytes gives
        // 5.00 and is formatted with two decimals.
        float gb = (float) size / 1024 / 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        if (gb > 1024) {
            float tb = gb / 1024;
            return df.format(tb) + "GB";
        } else {
            return df.format(gb) + "MB";
        }
    }
	
	/**
	 * Reads the saved chapter-list file and parses it. A missing file yields an empty string,
	 * which fails to parse, so the result is 0.
	 */
	public static final int getPaintCount(String aCartoonId) {
		String listFile= PATH.getPaintListPath(aCartoonId);
		try {
			String listStr= readFileToString(listFile);
			ParserPaints paints= parsePaints(listStr);
			return paints.getSize();
		} catch (JSONException e) {
			e.printStackTrace();
		}  catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static final String readFileToString(String aFile) throws IOException{
		ByteArrayOutputStream byteArrayOutputStream=null;
		BufferedInputStream bis=null;
		try {
			File file=new File(aFile);
			// A missing file returns an empty string instead of throwing. Both streams are closed
			// in the finally block on every path.
			if (file.exists()) {
				byteArrayOutputStream=new ByteArrayOutputStream();
				bis=new BufferedInputStream(new FileInputStream(file));
				
				byte[] buffer=new byte[4096];
				int length=0;
				// read returns -1 at end of file, which ends the loop; bytes are gathered first
				// and decoded as UTF-8 only once, so multi-byte characters are never split across
				// buffer edges.
				while((length=bis.read(buffer,0,4096))>0){
					byteArrayOutputStream.write(buffer,0,length);
				}
				return new String(byteArrayOutputStream.toByteArray(),"UTF-8");
			}
            return "";
		} finally{
			FILE.close(bis);
			FILE.close(byteArrayOutputStream);
			
		}
	}
	
	public static final void updateBookInfo(final BookItem item) {
		if (item == null) {
			return;
		}
		
		// A null name is replaced by an empty string before the pinyin conversion.
		String name = TextUtils.isEmpty(item.mName) ? "" : item.mName;
		item.mPinYin = core.getPinYinStr(name);
		item.mPinYinAll = SearchLocalBookUtil.getPinYin(name);
		item.mReadTime = System.currentTimeMillis();
		item.mLastUpdateDate = System.currentTimeMillis();
		DBAdapter.getInstance().updateBook(item);
		// When the shelf is sorted by time, the book is also moved to the first shelf position,
		// because its read time has just changed.
		if (BookSHUtil.isTimeSort()) {
			DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
		}
	}
	
	public static int getGridColumns(Context context) {
		int columnWidth = 1;
			columnWidth = DeviceInfor.DisplayWidth() - Util.dipToPixel2(context, 15);
			// Available width divided by column width, rounded down. For example, if the two
			// widths come out as 1035 and 345 pixels, that gives 3 columns; any result below
			// minGridColumns is raised to it.
			columnWidth = columnWidth / Util.dipToPixel2(context, 115);
			columnWidth = columnWidth < minGridColumns ? minGridColumns : columnWidth;
		return columnWidth;
	}
	
	public static final void openChapters(String id, int chapId, String bookName) {
		Intent intent = new Intent(APP.getAppContext(),
				ActivityCartoonChapters.class);
		intent.putExtra("cartoonId", id);
		intent.putExtra(bookNameKey, bookName);
		intent.putExtra("readingChapterId", chapId);
		APP.startActivity(intent);
	}

	public static final void openReFee(Activity activity, String chaperFeeUrl) {
		Intent intent = new Intent();
		intent.setClass(APP.getAppContext(), ActivityReFee.class);
		intent.putExtra("url", chaperFeeUrl);
		APP.startActivity(intent);
		// The activity is used only to apply the slide-in animation after the start call.
		Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
	}
	
	public static final void showOpeningProgress(final String aMsg) {
		APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnDialogEventListener() {

			@Override
			public void onCancel(Object param) {
				// The dialog's cancel parameter is cast to a String and handed to FeeManager to
				// cancel that request.
				FeeManager.getInstance().cancel((String) param);
			}
		}, aMsg);
	}

	public static final void showDownloadProgress(final String aMsg) {
		APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnDialogEventListener() {

			@Override
			public void onCancel(Object param) {
				// Same as showOpeningProgress, but cancelling goes to DownloadTaskManager.
				DownloadTaskManager.getInstance().cancel((String) param);
			}
		}, aMsg);
	}
	
	public static final BookItem queryBookById(String aBookId) {
		if (TextUtils.isEmpty(aBookId)) {
			return null;
		}
		// A non-empty id is parsed as an int, so a non-numeric id throws NumberFormatException.
		return DBAdapter.getInstance().queryBookID(Integer.parseInt(aBookId));
	}

	/**
	 * A new book is inserted and moved to the first shelf position. An existing one gets the given
	 * name and a refreshed read time through updateBookInfo, but its read position is left as it
	 * is.
	 */
	public static final BookItem getOrCreateBook(String aBookId,
			int aChapId, int aPageId, String aCartoonName) {
		BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(aBookId));
		if (book == null) {
			book = new BookItem(PATH.getPaintPath(aBookId, String.valueOf(aChapId)));
			book.mBookID = Integer.parseInt(aBookId);
			book.mReadTime = System.currentTimeMillis();
			book.mLastUpdateDate = System.currentTimeMillis();
			setReadPosition(book, aChapId, aPageId);
			book.mName = aCartoonName;
			book.mID = insertBookRecord(book,false);
			DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
			CartoonHelper.setNewlyAdded(true);
		} else {
			CartoonHelper.setNewlyAdded(false);
			book.mName = aCartoonName;
			CartoonUtils.updateBookInfo(book);
		}
		return book;
	}
	
	public static final void setReadPosition(BookItem book, int aChapId, int aPageId) {
		// The trailing JSON part follows the suffix and is ignored by parsePagePosition.
		book.mReadPosition = "$##" + aChapId + "-"
				+ aPageId + "##${\"modelIndexSupport\":0}";
	}

	public static final void openFromHead(CartoonHeadResult aResult){
		CartoonPaintHead head= aResult==null?null:aResult.mHead;
		if (head==null) {
			APP.showToast(R.string.book_open_error);
			return;
		}
		
		// Opening always starts at page 1 of the head's chapter, with flags and request code left
		// at their defaults.
		openCartoon(Integer.parseInt(head.mBookId), head.mChapID, 1,false,0);
	}


	public static final void openCartoonWithFlags(int aBookId,int aChapIndex,int aCartoonPageIndex,boolean aFlag) {
		openCartoon(aBookId, aChapIndex, aCartoonPageIndex, aFlag, 0);
		
	}

	public static String getNetworkTypeName() {
		// Any network type code not listed below keeps the "2G" label.
		String resultCode = "2G";
		switch (DeviceInfor.parserNetType()) {
			case -1:
				resultCode = APP.getString(R.string.cartoon_net_invalid);
				break;
			case 4:
				resultCode = "4G";
				break;
			case 3:
				resultCode = "3G";
				break;
			case 2:
				resultCode = "2G";
				break;
			case 1:
				resultCode = "WIFI";
				break;
		}
		return resultCode;
	}
	public static String buildPaintKey(String mBookId, int mPaintID) {
		return mBookId + "_" + mPaintID;
	}
	
	public static String buildCoreKey(String mBookId, int mPaintID, boolean writeable) {
		// For example, book "12", chapter 3 and writeable true give "Core_12_3_true".
		return "Core_" + mBookId + "_" + mPaintID + "_" + writeable;
	}
	public static String buildPageCacheKey(String mBookId, int mPaintID, int mPageIndex) {
		return "PageCache_" + mBookId + "_" + mPaintID + "_" + mPageIndex;
	}
		public static BitmapFactory.Options getDecodeOptions() {
		if (decodeOptions == null) {
			decodeOptions = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel and has no alpha.
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		return decodeOptions;
	}
	
		public static final boolean openLocalCartoonFile(String path) {
			// Returns false for a file that the layout core does not recognise as this cartoon
			// format.
			Book_Property bookProperty = LayoutCore.getFileBookProperty(path);
			if (bookProperty != null && bookProperty.isZYCartoon()) {
				int bookID = bookProperty.getBookId();
				int currentIndex = bookProperty.getCartoonPaintId();
				String newPath = PATH.getPaintPath(String.valueOf(bookID), String.valueOf(currentIndex));
				// The file is moved to the standard paint path only if nothing is there yet; the
				// reader then opens page 1 without a request code.
				if(!FILE.isExist(newPath))
					FILE.rename(path,newPath );
				CartoonUtils.openCartoonForResult(bookProperty.getBookId(), currentIndex, 1, 0);
				return true;
			}
			return false;
		}

	/**
	 * Like the seven-argument insert without cloud, but a new book first gets the shelf order
	 * after the current last one and is then pushed to the front. An existing book is returned
	 * unchanged except for its resource type.
	 */
	public static final BookItem getOrCreateShelfBook(String bookId, int aChapId, int aPageId,
													  String aCartoonName,int bookSrc) {
		if (STR.isEmptyNull(bookId)) {
			return null;
		}
		BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
		if (book == null) {
			book = new BookItem(PATH.getPaintPath(bookId, String.valueOf(aChapId)));
			if(!STR.isEmpty(aCartoonName))
				book.mName = aCartoonName;
			book.mBookID = Integer.parseInt(bookId);
			book.mReadTime = System.currentTimeMillis();
			book.mLastUpdateDate = System.currentTimeMillis();
			book.mBookSrc = bookSrc;
			CartoonUtils.setReadPosition(book, aChapId, aPageId);
			book.mID = CartoonUtils.insertBookRecord(book,false);
			int n = DBAdapter.getInstance().queryLastOrder();
			//首次把漫画放在书架上
			DBAdapter.getInstance().updateShelfOrderById(book.mID, n + 1);
			DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
			String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
			// The cover is fetched only when the switch allows it and no cover file exists at the
			// path derived from the paint path.
			if(CoverDownloadSwitch.canDownloadCover()) {
				String savePath = PATH.getCoverPathName(PATH.getPaintPath(bookId, String.valueOf(aChapId)));
				if (!FILE.isExist(savePath)) {
					VolleyLoader.getInstance().get(url, savePath, null);
				}
			}
			CartoonHelper.setNewlyAdded(true);
		} else {
			CartoonHelper.setNewlyAdded(false);
		}
		book.mResourceType = 28;
		return book;
	}

	public static final BookItem insert(String bookId,int aChapId,int aPageId){
		return insert(bookId, aChapId, aPageId, null);
	}

	public static final BookItem insert(String bookId,int aChapId,int aPageId,String aCartoonName){
		return insert(bookId, aChapId, aPageId, aCartoonName, 4, false, null);
	}

	/**
	 * With cloud set, a fresh item is always built, even when a record exists. It is saved through
	 * the update path, and message 122 carries its file and temporary path; shelf ordering and the
	 * cover download are skipped.
	 */
	public static final BookItem insert(String bookId,int aChapId,int aPageId,String aCartoonName,int bookSrc,boolean cloud, String cloudBookPathTmp){
		if (STR.isEmptyNull(bookId)) {
			return null;
		}
		BookItem book=DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
		if (book==null || cloud) {
			book=new BookItem(PATH.getPaintPath(bookId, String.valueOf(aChapId)));
			if(!STR.isEmpty(aCartoonName))
				book.mName=aCartoonName;
			book.mBookID=Integer.parseInt(bookId);
			book.mReadTime=System.currentTimeMillis();
			book.mLastUpdateDate = System.currentTimeMillis();
			book.mBookSrc = bookSrc;
			CartoonUtils.setReadPosition(book, aChapId, aPageId);
			book.mID = CartoonUtils.insertBookRecord(book, cloud);
			
			if (cloud) {
				Bundle bundle = new Bundle();
				bundle.putString("cloudBookPathTmp", cloudBookPathTmp);
				APP.sendMessage(122, book.mFile, bundle);
			} else {
				DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
				String url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
				if (CoverDownloadSwitch.canDownloadCover()) {
					String savePath = PATH.getCoverPathName(PATH.getPaintPath(bookId, String.valueOf(aChapId)));
					if (!FILE.isExist(savePath)) {
						VolleyLoader.getInstance().get(url, savePath, null);
					}
				}
			}
			CartoonHelper.setNewlyAdded(true);
		}else {
			CartoonHelper.setNewlyAdded(false);
		}
		// The resource type is set on both branches, but only in memory on the returned item.
		book.mResourceType=28;
		return book;
	}
	
	/**
	 * This overload does not check for an empty id, and it leaves mResourceType untouched.
	 */
	public static final BookItem insert(String bookId,int aChapId,int aPageId,String aCartoonName,String author,int bookSrc){
		
		BookItem book=DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
		if (book==null) {
			book=new BookItem(PATH.getPaintPath(bookId, String.valueOf(aChapId)));
			book.mBookID=Integer.parseInt(bookId);
			book.mReadTime=System.currentTimeMillis();
			book.mLastUpdateDate = System.currentTimeMillis();
			book.mName=aCartoonName;
			book.mAuthor = author;
			book.mBookSrc = bookSrc;
			CartoonUtils.setReadPosition(book, aChapId, aPageId);
			book.mID = CartoonUtils.insertBookRecord(book,false);
			DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
			CartoonHelper.setNewlyAdded(true);
		}else {
			CartoonHelper.setNewlyAdded(false);
		}
		return book;
	}
}
