/*
 * Plain data holder pairing a label with an array of int offsets.
 */
package com.torbedor.iReader.read.Book;

public class BookRecord {

    public String label;
    public int[] offsets;

}
