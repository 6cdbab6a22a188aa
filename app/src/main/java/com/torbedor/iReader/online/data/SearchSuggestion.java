package com.torbedor.iReader.online.data;

/** A word offered while the user types a search, with what it names (type). */
public class SearchSuggestion {
    public String word;
    public int type;
}
