package com.torbedor.iReader.ui.window;

/** The font controls: size (pixels) and font changed, more fonts, horizontal/vertical text and simplified/traditional switched (false refuses), and the full settings. */
public interface ListenerFont {
    boolean changeHVLayout(boolean arg0);
    boolean changeLanguage(boolean arg0);
    void gotoSettings();
    void onChangeFont(String font);
    void onChangeFontSize(int size);
    void tryLoadFont();
}
