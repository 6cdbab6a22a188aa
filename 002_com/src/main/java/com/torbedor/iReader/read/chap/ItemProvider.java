/*
 * Supplies the list of book update items for a given book id.
 */
package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

public interface ItemProvider {
	public ArrayList<BookUpdateItem> getUpdateItems(int bookId);
}
