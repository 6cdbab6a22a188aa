/*
 * Wraps a HashMap from header name to value. Names are case-sensitive, a repeated name keeps only
 * its last value, and the collection getters return live views of the map.
 */
package com.torbedor.iReader.wifi.liteserver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class Headers {
	private Map<String, String> entries = new HashMap<String, String>();

	public Collection<String> getNames() {
		return entries.keySet();
	}

	public Collection<Entry<String, String>> getEntries() {
		return entries.entrySet();
	}

	public boolean hasHeader(String name) {
		return entries.containsKey(name);
	}

	public String getHeader(String name) {
		return entries.get(name);
	}

	public Collection<String> getValues() {
		return entries.values();
	}

	public void addHeader(String key, String value) {
		entries.put(key, value);
	}

	@Override
	public String toString() {
		// Lists each header on its own line, in HashMap iteration order.
		String ret = "HttpHeadersCollection...\n";
		for (Entry<String, String> entry : entries.entrySet()) {
			ret += entry.getKey() + ": " + entry.getValue() + "\n";
		}
		return ret;
	}
}
