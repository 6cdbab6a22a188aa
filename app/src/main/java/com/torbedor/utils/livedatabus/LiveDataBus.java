package com.torbedor.utils.livedatabus;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * An event bus of LiveData channels by key. A sticky channel hands its last value to an
 * observer that comes after it was posted.
 */
public class LiveDataBus {

    private static final LiveDataBus sInstance = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static LiveDataBus get() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> withSticky(String key, Class<T> type) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        return (MutableLiveData<T>) (MutableLiveData<?>) channel;
    }
}
