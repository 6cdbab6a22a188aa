/*
 * Carries typed status messages (none, start, pause, resume or cancel) through LiveData, each with
 * optional text and a payload. Every set or post call fills one shared Message2 holder and
 * publishes that same object, so observers read whatever fields it holds when they are notified.
 * The set methods must run on the main thread, while the post methods may run on any thread.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class MsgLiveData<T> extends LiveData<MsgLiveData.Message2<T>>
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_START = 1;
    public static final int TYPE_PAUSE = 2;
    public static final int TYPE_RESUME = 3;
    public static final int TYPE_CANCEL = 4;

    public static class Message2<T>
    {
        public int type;
        /**
         * Set by fill to the type the holder carried before the current call, so observers can see
         * the transition.
         */
        public int lastType = 0;
        public String text;
        public T data;
    }

    Message2<T> holder = new Message2<T>();

    @Override
    public void observeForever(@NonNull Observer<? super Message2<T>> observer) {
        super.observeForever(observer);
    }
    public void postType(int type) {
        fill(type, null, null);
        super.postValue(holder);
    }

    void fill(int type, String message, T data) {
        holder.lastType = holder.type;
        holder.type = type;
        holder.text = message;
        holder.data = data;
    }

    @MainThread
    public void setMessage(int type, String message) {
        fill(type, message, null);
        super.setValue(holder);
    }

    public void postMessage(int type, String message) {
        fill(type, message, null);
        super.postValue(holder);
    }

    @MainThread
    public void setData(int type, T data) {
        fill(type, null, data);
        super.setValue(holder);
    }

    @MainThread
    public void setType(int type) {
        fill(type, null, null);
        super.setValue(holder);
    }

    public void postData(int type, T data) {
        fill(type, null, data);
        super.postValue(holder);
    }

    public void cancel() {
        postMessage(TYPE_CANCEL, "cancel");
        // The queued cancel post still points at the old holder, so swapping in a fresh one keeps
        // later fills from overwriting that message; the new holder starts with type and lastType
        // at TYPE_NONE.
        holder = new Message2<T>();
    }

    @Override
    public void removeObserver(@NonNull Observer<? super Message2<T>> observer) {
        super.removeObserver(observer);
    }
}
