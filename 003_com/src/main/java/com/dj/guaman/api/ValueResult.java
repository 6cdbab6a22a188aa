/*
 * Adds a single typed value and a times count to results.
 */
package com.dj.guaman.api;

public class ValueResult<T> extends BaseResult {
    public T value;
    public int times;
}
