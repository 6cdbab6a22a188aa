package com.dj.qinxian.observer;

import java.util.ArrayList;
import java.util.List;

/** A task whose observers hear when it has finished (or failed), with its data. */
public class ObservableTask {
    private final List<TaskObserver> observers = new ArrayList<>();

    public void addObserver(TaskObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(TaskObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers(boolean finished, Object data) {
        for (TaskObserver observer : new ArrayList<>(observers)) {
            observer.update(this, finished, data);
        }
    }
}
