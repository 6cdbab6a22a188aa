package com.torbedor.iReader.setting.ui;

/** The settings screen opened outside a book (the "mine" tab, the reader's tip dialogs). */
public class ActivityMySetting extends ActivityReaderSetting {
}
