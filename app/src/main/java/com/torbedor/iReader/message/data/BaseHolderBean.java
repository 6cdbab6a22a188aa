package com.torbedor.iReader.message.data;

import java.io.Serializable;

/**
 * An item of the message lists; its style name picks the row view (BaseRecyclerViewAdapter).
 */
public abstract class BaseHolderBean implements Serializable {
    public abstract String getStyleName();
}
