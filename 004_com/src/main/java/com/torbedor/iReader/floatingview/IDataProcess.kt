/*
 * Two-step contract: supply the source data, then map it to a result that may be null.
 */
package com.torbedor.iReader.floatingview

interface IDataProcess<T, R> {
    fun getOriginalData(): T?

    fun process(data: T?): R?
}
