/*
 * Generic contract for storing produced data and reading a stored copy back.
 */
package com.belvilor.android.framework.service;

public interface ICacher<T> {
    public void cache(T data);
    public T getCache();
}
