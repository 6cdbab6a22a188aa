package com.torbedor.app.base

/**
 * The base of the app's data repositories (CoinTaskRepository): a repository fetches its data off
 * the main thread and hands it to the caller's callbacks.
 */
abstract class BaseRepository
