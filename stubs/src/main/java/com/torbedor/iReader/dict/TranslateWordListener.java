// Stands in for the dictionary plugin (plugin_dict), which cannot be had: told the result of a look-up.
package com.torbedor.iReader.dict;

import android.view.View;

public interface TranslateWordListener {
    /** The word is not in the dictionary. */
    void TranslateError();

    void TranslateOk(DictParaphrasisInfo info);

    /** A result the dictionary draws itself. */
    void TranslateOk(View view);
}
