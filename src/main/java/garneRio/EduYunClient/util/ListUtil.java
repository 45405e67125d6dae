/*
 * Null-tolerant emptiness check for any collection, so callers need not test for null first.
 */
package garneRio.EduYunClient.util;

import java.util.Collection;

public class ListUtil {

    /**
     * null 或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
