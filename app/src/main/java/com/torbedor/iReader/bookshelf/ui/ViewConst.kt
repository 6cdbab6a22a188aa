package com.torbedor.iReader.bookshelf.ui

import com.torbedor.iReader.app.APP
import com.torbedor.iReader.tools.Util

/** The space left of a cover inside its grid cell. */
@JvmField
val BOOK_PADDING_BG_LEFT: Int = Util.dipToPixel2(APP.getAppContext(), 8f)

/** The space right of a cover inside its grid cell. */
@JvmField
val BOOK_PADDING_BG_RIGHT: Int = Util.dipToPixel2(APP.getAppContext(), 8f)
