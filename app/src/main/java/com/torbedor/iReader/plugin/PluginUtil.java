package com.torbedor.iReader.plugin;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Plug-in helpers. The book list search marks here a list the user's book is in.
 */
public class PluginUtil {

    private static final String KEY_BOOKLIST_ADDED = "booklist_added_";

    /** Remembers that the book list listId holds the book asked about. */
    public static void setBooklistAdded(String listId) {
        SPHelper.getInstance().setBoolean(KEY_BOOKLIST_ADDED + listId, true);
    }
}
