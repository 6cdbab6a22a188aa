package com.torbedor.app.shortplay.feed.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The play state the pages of one activity share: a coin countdown started, a bubble shown. */
class VideoStatusVM : ViewModel() {
    val goldCutDownStart: MutableLiveData<Boolean>? = MutableLiveData()
    val exposePop: MutableLiveData<String>? = MutableLiveData()

    companion object {
        fun getVideoStatusVM(context: Context?): VideoStatusVM? =
            (context as? FragmentActivity)?.let { ViewModelProvider(it).get(VideoStatusVM::class.java) }
    }
}
