package com.dj.qinxian.observer;

/** Hears that an observed task finished (true) or failed, with its data. */
public interface TaskObserver {
    void update(ObservableTask task, boolean finished, Object data);
}
