/*
 * Renames or deletes a book on disk together with its cache file and cover image, and keeps the
 * book's database record in step. Both methods take the book's file path and derive the cache path
 * (with a ".cache" suffix) and the cover path from it.
 */
package com.dj.qinxian.bookfile;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

public final class BookFileManager {
	private DBAdapter dbAdapter;

	public BookFileManager() {
		dbAdapter = DBAdapter.getInstance();
	}

	public boolean renameBook(String oldName, String newName) {
		String oldCacheName = PATH.getBookCachePathName(oldName) + ".cache";
		String newCacheName = PATH.getBookCachePathName(newName) + ".cache";
		String oldCoverName = PATH.getCoverPathName(oldName);
		String newCoverName = PATH.getCoverPathName(newName);
		// The record is read before the rename so it can still be found under the old name.
		BookItem bookItem = dbAdapter.queryBook(oldName);
		boolean result = FILE.rename(oldName, newName);
		if (result) {
			// Cache and cover are only moved after the book file itself was renamed, and their
			// results are ignored.
			FILE.rename(oldCacheName, newCacheName);
			FILE.rename(oldCoverName, newCoverName);
		}
		if (bookItem != null && result) {
			bookItem.setFileName(newName);
			if (oldCoverName.equals(bookItem.mCoverPath)) {
				bookItem.mCoverPath = newCoverName;
			}
			// When a record exists, the result becomes whether the update changed at least one
			// row; without a record, it is the file rename result alone.
			int update = dbAdapter.updateBook(bookItem);
			result = update > 0;
		}
		return result;
	}

	public boolean deleteBook(String fileName) {
		String cacheName = PATH.getBookCachePathName(fileName) + ".cache";
		String coverName = PATH.getCoverPathName(fileName);
		// The result reflects only the database delete; the three files are removed whether or not
		// it succeeded.
		boolean result = dbAdapter.deleteBook(fileName);
		FILE.delete(fileName);
		FILE.delete(coverName);
		FILE.delete(cacheName);
		return result;
	}
}
