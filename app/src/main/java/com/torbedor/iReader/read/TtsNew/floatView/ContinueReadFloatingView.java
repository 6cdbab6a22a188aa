package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;

import androidx.annotation.NonNull;

/** The bubble of the cold start's "continue reading" style: the last book read, to open it again. */
public class ContinueReadFloatingView extends DefaultFloatingView {

    public ContinueReadFloatingView(@NonNull Context context) {
        super(context);
    }
}
