/*
 * Plain holder of a file's name, one-byte flag, size and length.
 */
package com.torbedor.iReader.bookshelf.item;

public final class FileMeta {

    public String name;

    public byte flag;

    public int size;

    public int length;

}
