package com.torbedor.app.shortplay.feed.viewmodel

import androidx.lifecycle.ViewModel

/** The base of the short-play view models (their work runs in viewModelScope). */
open class BaseViewModel : ViewModel()
