/*
 * Keeps a process-wide map of shelf class names to a type code, and saves a separate list of class
 * entries as JSON in the general config. The singleton from getInstance holds the map, and every
 * map method is synchronized on that instance, so threads share one consistent map. saveClassList
 * turns FileMeta entries into a JSON array of name and type pairs and hands the string to the
 * config. loadClassList reads that same string back into new FileMeta objects. putClassType also
 * pushes the map size to PopItemStore.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.item.FileMeta;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.PopItemStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookShelfClassManager {

    /**
     * saveClassList and loadClassList both use these key names, so changing one side stops lists
     * already saved from loading.
     */
    class JsonKeys {
        static final String KEY_CLASS_NAME = "className";
        static final String KEY_CLASS_TYPE = "classType";
    }

    public final static byte CLASS_TYPE_NONE = 0;
    public final static byte CLASS_TYPE_ONE = 1;
    public final static byte CLASS_TYPE_DEFAULT = 1;
    public final static byte CLASS_TYPE_SPECIAL = 2;
    public final static byte CLASS_TYPE_CUSTOM = 3;

    private LinkedHashMap<String, Integer> classTypes = new LinkedHashMap<String, Integer>();

    private static BookShelfClassManager instance;
    
    private BookShelfClassManager(){
        
    }

    /**
     * putClassType stores only the value 1, so this returns 1 for any stored key and 2 for any
     * other. 2 is the value of CLASS_TYPE_SPECIAL.
     */
    public synchronized int getClassType(String key) {
        if (classTypes.containsKey(key))
            return classTypes.get(key);
        else
            return 2;
    }

    public synchronized void removeClassType(String key) {
        if (classTypes.containsKey(key))
            classTypes.remove(key);
    }

    public static BookShelfClassManager getInstance() {
        // Creation runs inside a lock on the class object, so two threads calling at once still
        // get a single instance.
        synchronized (BookShelfClassManager.class) {
            if (instance == null) {
                instance = new BookShelfClassManager();
            } 
        }
        return instance;
    }

    public void saveClassList(List<FileMeta> list) {
        // A null list counts as zero entries, so "[]" is written and replaces any saved list.
        int count = list == null ? 0 : list.size();
        JSONArray array = new JSONArray();
        try {
            // 跳过名称为空的分类
            for (int i = 0; i < count; i++) {
                FileMeta fileMeta = list.get(i);
                if (!TextUtils.isEmpty(fileMeta.name)) {
                    JSONObject object = new JSONObject();
                    object.put(JsonKeys.KEY_CLASS_NAME, fileMeta.name);
                    object.put(JsonKeys.KEY_CLASS_TYPE, fileMeta.flag);
                    array.put(object);
                }
            }
        }  catch (Exception e) {
            // 出错时保存已处理的部分
        }
        ConfigMgr.getInstance().getGeneralConfig().changeBookShelfClassList(array.toString());
    }
    
    /**
     * Any earlier entry is removed first, and a new one is added only when value unboxes to 1
     * (CLASS_TYPE_ONE). For example, putClassType("a", 3) only deletes "a". Re-adding moves the
     * key to the end of the insertion order. A null value throws on unboxing.
     */
    public synchronized void putClassType(String key, Integer value) {
        if (classTypes.containsKey(key))
            classTypes.remove(key);
        boolean isTrue = value == CLASS_TYPE_ONE;
        if(isTrue){
            classTypes.put(key, value);
        }
        // This runs after every put, including one that only removed. removeClassType and
        // clearClassTypes do not update this count.
        PopItemStore.getInstance().setCount(classTypes.size());
    }

    
    /**
     * Any parse failure ends the loop and returns the entries read so far. A missing string, or
     * one that is not a JSON array, gives an empty list.
     */
    public List<FileMeta> loadClassList() {
        String json = ConfigMgr.getInstance().getGeneralConfig().mBookShlefClassList;
        List<FileMeta> classList = new ArrayList<FileMeta>(); 
        try {
            JSONArray array = new JSONArray(json);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                FileMeta meta = new FileMeta();
                JSONObject object = (JSONObject)array.get(i);
                meta.name = object.getString(JsonKeys.KEY_CLASS_NAME);
                // getString returns a number in text form, so 3 becomes "3", which Byte.parseByte
                // turns back into the flag. A value outside -128..127 throws and stops the load at
                // that entry.
                final String temp = object.getString(JsonKeys.KEY_CLASS_TYPE);
                meta.flag = Byte.parseByte(temp);
                // length holds the name's hash rather than a size, so entries with equal names get
                // equal values.
                meta.length = meta.name.hashCode();
                classList.add(meta);
            }
        } catch (Exception e) {
        }
        return classList;
    }
    
    public synchronized Set<String> getClassNames() {
        // Returns null, not an empty set, when there are no entries. Otherwise it returns a
        // snapshot of the map's keys in insertion order.
        return classTypes.isEmpty() ? null : new LinkedHashSet<String>(classTypes.keySet());
    }

    public synchronized boolean hasClassTypes() {
        return classTypes.size() > 0;
    }

    public synchronized void clearClassTypes() {
        if (classTypes == null) {
            return;
        }
        classTypes.clear();
    }    
    
    public synchronized int size() {
        return classTypes.size();
    }

}
