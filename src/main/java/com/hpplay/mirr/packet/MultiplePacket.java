package com.hpplay.mirr.packet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary packet: keys in document order, each with its value.
 */
public class MultiplePacket {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    void put(String key, Object value) {
        entries.put(key, value);
    }

    public String[] getKeys() {
        return entries.keySet().toArray(new String[0]);
    }

    public int size() {
        return entries.size();
    }

    public Object get(String key) {
        return entries.get(key);
    }
}
