package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * The reply channel of a module command: the module answers a transact with a Bundle (and, for
 * some commands, extra values) through this callback, possibly later and on any thread.
 */
public interface Callback {
    void onReply(Bundle bundle, Object... objects);
}
