package com.torbedor.iReader.ui.fetcher;

/**
 * The book-read answer that VipFetcher parses (ZYJSON) and hands on; no caller reads a field of it.
 */
public class VipBean {
}
