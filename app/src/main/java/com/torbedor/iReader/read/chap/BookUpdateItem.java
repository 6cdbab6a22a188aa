package com.torbedor.iReader.read.chap;

/**
 * A book's update, as an ItemProvider lists them for a book.
 */
public class BookUpdateItem {
}
