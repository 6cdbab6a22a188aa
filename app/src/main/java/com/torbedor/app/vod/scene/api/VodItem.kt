package com.torbedor.app.vod.scene.api

/** An item of a video feed's pages: a video, or what is put between videos (an ad's place). */
interface VodItem
