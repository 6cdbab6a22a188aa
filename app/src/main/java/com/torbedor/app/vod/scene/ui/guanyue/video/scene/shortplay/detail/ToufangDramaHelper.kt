package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

/**
 * What an ad campaign for a short drama that brought the user asks the app to open: the
 * book-store channel it names (mTFChannel) and whether it leads to the book store, else the
 * channel to open by default (mDefaultChannel); mIsAlreadyInTFChannel once that channel was shown.
 * Nothing is set while the app was not started from such a campaign.
 */
object ToufangDramaHelper {
    var mTFChannel: String? = null
    var mDefaultChannel: String? = null
    var mIsAlreadyInTFChannel = false
    var mTF2BookStore = false

    /** Whether a campaign's target channel was received. */
    fun isTFUnderTake(): Boolean = !mTFChannel.isNullOrEmpty()

    fun isTF2BookStore(): Boolean = mTF2BookStore
}
