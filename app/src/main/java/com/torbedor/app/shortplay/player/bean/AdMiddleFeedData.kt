package com.torbedor.app.shortplay.player.bean

import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.iReader.module.idriver.ad.IAdView

/** The page of an ad put between a feed's videos. */
class AdMiddleFeedData(val adView: IAdView) : VodItem
