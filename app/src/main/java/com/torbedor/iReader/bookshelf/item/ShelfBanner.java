package com.torbedor.iReader.bookshelf.item;

import java.util.List;

/**
 * A book shown in the shelf's top banner.
 */
public class ShelfBanner {
    public String mBookName;
    public String mBookDesc;
    public String mCoverUrl;
    public List<String> mTags;
}
