// Stand-in for the NetEase IM SDK's CollectionUtil (the SDK is not available; see the class comment).
package com.netease.nimlib.util;

import java.util.Collection;

/**
 * Stand-in for the NetEase IM SDK's CollectionUtil.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
