package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Takes a window's actions that BookCityWindowManager passes on (types
 * {@link WindowActionHandler#ACTION_TYPE_ONE} and {@link WindowActionHandler#ACTION_TYPE_TWO}).
 */
public interface ActionHandler {
    void handle(String data, int type);
}
