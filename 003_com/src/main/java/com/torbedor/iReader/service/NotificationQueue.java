/*
 * Keeps pending notification items per integer group id, where each group is a FIFO list: addItem
 * appends at the tail and pollItem takes from the head. The map keeps groups in the order they
 * were first inserted. A single instance is created lazily under a class lock, and its constructor
 * creates the shared static map, so getInstance must run before any map access. addItem, pollItem,
 * removeItem, putItems, removeGroup and setCurrentId synchronize on the instance; the other
 * methods do not. cancelNotifications does not touch the map.
 */
package com.torbedor.iReader.service;

import android.content.Context;

import com.torbedor.iReader.thirdplatform.push.PushManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 按分组ID保存通知项的单例队列
 */
public class NotificationQueue {
    /**
     * Written only by setCurrentId and returned by getCurrentId; no other method here reads it.
     */
    private int currentId = 0;

    private NotificationQueue() {
        groups = new LinkedHashMap<>();
    }

    /**
     * Static, but assigned in the private constructor, so it stays null until the first
     * getInstance call. LinkedHashMap makes hasAnyItems walk groups in their insertion order.
     */
    private static LinkedHashMap<Integer, LinkedList<NotificationItem>> groups;

    private static NotificationQueue instance;

    public static NotificationQueue getInstance() {
        // The check and the creation sit under one class lock, so two threads cannot build two
        // instances, each of which would replace the shared map.
        synchronized (NotificationQueue.class) {
            if (instance != null) {
                return instance;
            }
            instance = new NotificationQueue();
            return instance;
        }
    }

    public void clearAll() {
        groups.clear();
    }


    public synchronized void setCurrentId(int id) {
        currentId = id;
    }

    public void cancelNotifications(Context context) {
        if (context == null) return;
        // The context is only checked for null. Clearing goes through PushManager, and the queued
        // items stay in the map.
        PushManager.getInstance().clearNotifications();
    }

    public int getCurrentId() {
        return currentId;
    }

    public synchronized void removeGroup(int groupId) {
        groups.remove(groupId);
    }

    /**
     * Returns the live map, so changes a caller makes to it change the queue.
     */
    public LinkedHashMap<Integer, LinkedList<NotificationItem>> getGroups() {
        return groups;
    }

    public LinkedList<NotificationItem> getItems(int groupId) {
        if (groups == null) {
            return null;
        } else {
            return groups.get(groupId);
        }
    }

    public synchronized void putItems(int groupId, LinkedList<NotificationItem> items) {
        // Replaces any list already stored for this group. The caller's list is stored as is, so
        // later addItem calls append into it.
        groups.put(groupId, items);
    }

    public boolean hasItems(int groupId) {
        LinkedList<NotificationItem> items = groups.get(groupId);
        if (items == null || items.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public synchronized NotificationItem pollItem(int groupId) {
        LinkedList<NotificationItem> items = groups.get(groupId);
        if (items == null || items.size() == 0) {
            return null;
        } else {
            // poll removes the head, which is the oldest item appended by addItem.
            return items.poll();
        }
    }

    public boolean removeItems(int groupId, Collection<NotificationItem> items) {
        if (groups == null || groups.size() == 0) {
            return false;
        }
        LinkedList<NotificationItem> c = groups.get(groupId);
        // removeAll drops every element equal to any element of items and returns true if at least
        // one was removed. The group stays in the map even when its list becomes empty.
        if (c != null && c.removeAll(items)) {
            return true;
        }
        return false;
    }

    public synchronized void removeItem(int groupId, NotificationItem item) {
        LinkedList<NotificationItem> items = groups.get(groupId);
        // remove drops only the first equal occurrence, so duplicates of the item stay queued.
        if (items == null || !items.contains(item)) {
            return;
        }
        items.remove(item);
    }

    public synchronized void addItem(int groupId, NotificationItem item) {
        // Null items are ignored, so this path never puts null into a list.
        if (item == null) {
            return;
        }
        if (groups.containsKey(groupId)) {
            LinkedList<NotificationItem> items = groups.get(groupId);
            items.addLast(item);
        } else {
            // The first item for an unknown group creates its list.
            LinkedList<NotificationItem> items = new LinkedList<>();
            items.addLast(item);
            groups.put(groupId, items);
        }
    }

    public boolean hasAnyItems() {
        if (groups == null || groups.size() == 0) {
            return false;
        }
        Iterator<Map.Entry<Integer, LinkedList<NotificationItem>>> iterator = groups.entrySet().iterator();
        Map.Entry<Integer, LinkedList<NotificationItem>> entry = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            LinkedList<NotificationItem> list = entry.getValue();
            // A group whose list was emptied by polls or removals does not count as having items.
            if (list != null && list.size() > 0) {
                return true;
            }
        }
        return false;
    }
}
