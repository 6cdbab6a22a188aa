/*
 * Callback receiving a chapter-update result: status code, items, newest item, message and version
 * flag.
 */
package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

/**
 * 更新监听
 */
public interface UpdateListener {
	public void onUpdate(String code, int bookId, ChapUpdateItem newestItem, ArrayList<ChapUpdateItem> item, boolean fromCache, String msg, boolean version);
}
