/*
 * Keeps a small ordered map of string keys to boolean flags. The map is read once by Java
 * serialization from PATH.getDownloadAtt() when the singleton is created, and it is written back
 * only when saveAttributes is called. putAttribute caps the map by evicting the oldest inserted
 * key, and getAttribute treats an unknown key as true.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.PATH;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * the downloadAttr service class
 */
public class DownloadAttrStore {

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile DownloadAttrStore instance = null;
  private LinkedHashMap<String, Boolean> attributes = new LinkedHashMap<String, Boolean>();

  private DownloadAttrStore() {
    super();
    LinkedHashMap<String, Boolean> attrs = loadAttributes();
    this.attributes.putAll(attrs);
  }

  public static DownloadAttrStore getInstance() {
    if (instance == null) {
      synchronized (DownloadAttrStore.class) {
        if (instance == null) {
          instance = new DownloadAttrStore();
        }
      }
    }
    return instance;
  }

  /**
   * Any read or cast failure, including a missing file, is printed and yields an empty map, so the
   * result is never null.
   */
  @SuppressWarnings("unchecked") public LinkedHashMap<String, Boolean> loadAttributes() {
    LinkedHashMap<String, Boolean> ret = null;

    ObjectInputStream is = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(PATH.getDownloadAtt());
      is = new ObjectInputStream(fis);
      ret = (LinkedHashMap<String, Boolean>) is.readObject();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // Closing the object stream also closes the file stream beneath it, so only one of them is
        // closed.
        if (is != null) {
          is.close();
        } else if (fis != null) {
          fis.close();
        }
      } catch (Exception e) {
      }
    }
    if (ret == null) {
      ret = new LinkedHashMap<String, Boolean>();
    }
    return ret;
  }

  public boolean getAttribute(String key) {
    // Keys never stored, or already evicted, read as true.
    boolean ret = true;
    if (this.attributes.containsKey(key)) {
      ret = this.attributes.get(key).booleanValue();
    }

    return ret;
  }

  public void saveAttributes() {
    ObjectOutputStream os = null;
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(PATH.getDownloadAtt());
      os = new ObjectOutputStream(fos);
      os.writeObject(this.attributes);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (os != null) {
          os.close();
        } else if (fos != null) {
          fos.close();
        }
      } catch (Exception e) {
      }
    }
  }

  public void putAttribute(String key, boolean value) {
    // Eviction runs only when the size already exceeds 10, so the map settles at 11 entries: with
    // 11, the oldest is removed and the new key is added. Updating an existing key does not move
    // it to the end, because LinkedHashMap keeps the first insertion order.
    if (this.attributes.size() > 10) {
      // 移除最早加入的一项
      this.attributes.remove(this.attributes.keySet().iterator().next());
    }

    this.attributes.put(key, Boolean.valueOf(value));
  }
}
