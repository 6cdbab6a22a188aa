/*
 * Simple pair of a label string and a value string.
 */
package com.torbedor.iReader.bookshelf.item;

public class TextPair {
    public String label;

    public String value;

}
