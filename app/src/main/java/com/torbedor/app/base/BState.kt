package com.torbedor.app.base

/**
 * The base of a screen's state (CoinTaskState); a state is a plain value, so it holds nothing itself.
 */
abstract class BState
