package com.torbedor.iReader.ui.view.widget.editor;

import android.content.res.Configuration;
import android.text.Html;
import android.text.Spanned;

import com.torbedor.iReader.app.IreaderApplication;

/** What the note and comment editor shares: its listeners, the stored form of a text, the screen side. */
public class ZyEditorHelper {

    /** The editor's panel: hide is asked for by its close control. */
    public interface IUIListener {
        void hide();

        void show(int height, int topTypeTabSelected);
    }

    /** What the user does in the editor: submit the text, insert a picture or a book. */
    public interface IInteractListener {
        void submit(ZyEditorView editorView, String text);

        void insertImg(ZyEditorView editorView);

        void insertBook(ZyEditorView editorView, String text);
    }

    /**
     * A text in its stored form (as ZyEditText.getTextFormated gives it) made displayable; a line
     * break of a plain text (a share card's passage) stays a line break.
     */
    public static Spanned fromHtml(String text) {
        return Html.fromHtml(text == null ? "" : text.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
    }

    /** A text's HTML (its emoticon tags among it) made plain text to show. */
    public static String fromHtmlOnlyHandleEmot(String text) {
        return fromHtml(text).toString();
    }

    public static boolean isLandscape() {
        return IreaderApplication.getInstance().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
