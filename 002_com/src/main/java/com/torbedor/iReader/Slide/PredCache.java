/*
 * Keeps an ordered list of strings with no duplicates for the side-menu buttons, and saves it as
 * one gzip-compressed, comma-joined file. The file path joins the backup directory, an MD5 of the
 * package name and a per-user key. loadPredicates merges the file's entries through addPredicate,
 * save writes the list back, and isPredicate and removePredicate accept comma-separated input. The
 * path is rebuilt on every call, so a change of account name or CUSTOMER_ID switches to another
 * file.
 */
package com.torbedor.iReader.Slide;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 功能：侧滑菜单按钮列表的缓存类，按账号保存在备份目录中
 *
 */
public class PredCache {

	private static final String PRED_SUFFIX = ".pred";
	private static PredCache instance;
	/**
	 * Order of insertion is kept; addPredicate skips an entry that is already present.
	 */
	private LinkedList<String> predicates = new LinkedList<String>(); //侧滑菜单需要显示的按钮列表

	private PredCache() {
	}

	public static PredCache getInstance() {
		// The second null check inside the lock stops two racing first calls from both creating an
		// instance.
		if (instance == null) {
			synchronized (PredCache.class) {
				if (instance == null) {
					instance = new PredCache();
				}
			}
		}
		return instance;
	}

	/**
	 * For a null list returns null. For an empty list it deletes the cache file and returns "",
	 * which makes save skip writing, so no stale file remains.
	 */
	private synchronized String serialize(LinkedList<String> predicates2) {
		if (predicates2 == null)
			return null;
		if (predicates2.size() == 0) {
			FILE.delete(getFilePath());
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = predicates2.iterator();
		while (iterator.hasNext()) {
			// Each entry gets a trailing comma, e.g. [a, b] builds "a,b," before the last comma is
			// removed to give "a,b".
			sb.append(iterator.next() + ",");
		}
		int last = sb.lastIndexOf(",");
		sb.deleteCharAt(last);
		return sb.toString();
	}

	/**
	 * 缓存文件名中的账号部分：用户名 + "&" + Device.CUSTOMER_ID
	 * 
	 * @return
	 */
	private static final String getUserKey() {
		String userName = Account.getInstance().getUserName();
		if (STR.isEmpty(userName))
			userName = "";
		return userName + "&" + Device.CUSTOMER_ID;
	}

	private static final String getPackageMd5() {
		String md5 = MD5.getMD5(APK.getPackageName(APP.getAppContext()));
		return md5;
	}

	/**
	 * Returns true if any comma-separated part is cached, e.g. "pdf,epub" matches when either part
	 * is present; empty input gives false.
	 */
	public synchronized boolean isPredicate(String format) {
		if (TextUtils.isEmpty(format))
			return false;
		if (format.contains(",")) {
			String[] _temp = format.split(",");
			for (int i = 0; i < _temp.length; i++) {
				if (predicates.contains(_temp[i])) {
					return true;
				}
			}
			return false;
		} else {
			if (predicates.contains(format)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Adds to the current list without clearing it first. A missing or empty file leaves the list
	 * as it is.
	 */
	public void loadPredicates() {
		String readData = readData();
		if (TextUtils.isEmpty(readData))
			return;
		if (readData.contains(",")) {
			String[] _temp = readData.split(",");
			for (int i = 0; i < _temp.length; i++) {
				addPredicate(_temp[i]);
			}
		} else {
			addPredicate(readData);
		}
	}

	public synchronized String readData() {
		return Util.readGzipData(getFilePath());
	}

	public String getFilePath() {
		return PATH.getBackupDir() + getPackageMd5() + getUserKey() + PRED_SUFFIX;
	}

	public synchronized void addPredicate(String format) {
		if (!predicates.contains(format)) {
			predicates.add(format);
		}
	}

	/**
	 * When serialize returns empty, the file has already been deleted there, so nothing is
	 * written.
	 */
	public synchronized void save() {
		String data = serialize(predicates);
		if (STR.isEmpty(data))
			return;
		Util.saveGzipData(getFilePath(), data);
	}

	/**
	 * Returns the live list itself, so changes made by a caller act on the cache directly.
	 */
	public synchronized LinkedList<String> getPredicates() {
		return predicates;
	}

	public synchronized void removePredicate(String format) {
		if (TextUtils.isEmpty(format))
			return;
		// Every listed part is removed, e.g. "a,b" removes both a and b.
		if (format.contains(",")) {
			String[] _temp = format.split(",");
			for (int i = 0; i < _temp.length; i++) {
				if (predicates.contains(_temp[i])) {
					predicates.remove(_temp[i]);
				}
			}
		} else {
			predicates.remove(format);
		}
	}

}
