// Stand-in for the NetEase IM SDK's PropertyMap (the SDK is not available; see the class comment).
package com.netease.nimlib.protocol.pack.property;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase IM SDK's PropertyMap: a protocol record, string values under numeric tags.
 */
public class PropertyMap {

    private final Map<Integer, String> values = new HashMap<>();

    public PropertyMap put(int tag, String value) {
        values.put(tag, value);
        return this;
    }

    public String getString(int tag) {
        return values.get(tag);
    }

    /** The tag's value as a number; 0 when missing or not a number. */
    public long getLong(int tag) {
        try {
            return Long.parseLong(values.get(tag));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int getInteger(int tag) {
        return (int) getLong(tag);
    }
}
