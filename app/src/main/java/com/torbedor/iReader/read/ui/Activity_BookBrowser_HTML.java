package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reading screen of a book read as web pages. The app names it only to keep the silent
 * update's popup away from a reader (SilentUpdateHelper), as from the TXT and comic readers.
 */
public class Activity_BookBrowser_HTML extends ActivityBase {
}
