/*
 * Generic hook returning a Boolean verdict for nullable data and an optional page name.
 */
package com.torbedor.iReader.floatingview

interface ICoinTaskInterceptor<T> {
    fun intercept(data: T?, pageName: String?): Boolean
}
