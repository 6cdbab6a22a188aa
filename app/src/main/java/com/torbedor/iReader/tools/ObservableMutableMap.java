package com.torbedor.iReader.tools;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A map that tells its listener when a put leaves it with the target number of entries (again
 * when an entry is replaced then); entries added beyond the target tell nothing.
 */
public class ObservableMutableMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;
    private final Function<ObservableMutableMap<K, V>, ?> onFilled;
    private int targetSize = Integer.MAX_VALUE;

    public ObservableMutableMap(Map<K, V> map, Function<ObservableMutableMap<K, V>, ?> onFilled) {
        this.map = map;
        this.onFilled = onFilled;
    }

    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    @Override
    public V put(K key, V value) {
        V old = map.put(key, value);
        if (map.size() == targetSize) {
            onFilled.apply(this);
        }
        return old;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
