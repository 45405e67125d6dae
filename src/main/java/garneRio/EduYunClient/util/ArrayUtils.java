/*
 * Static helpers that test arrays for emptiness and find the element before or after a given
 * value, optionally wrapping around the ends. The generic getLast and getNext hold the logic, and
 * the overloads without a default pass null. The long and int overloads box the array through
 * ObjectUtils and delegate to the generic versions.
 */
package garneRio.EduYunClient.util;

/**
 * 数组工具类
 *
 */
public class ArrayUtils {
    /**
     * Throws even when called through reflection, so the class can never be instantiated.
     */
    private ArrayUtils() {
        throw new AssertionError();
    }

    public static <V> boolean isEmpty(V[] array) {
        return (array == null) || (array.length == 0);
    }

    /**
     * Finds the first element equal to fromValue by ObjectUtils.isEquals and returns the one
     * before it. Example with {a, b, c}: from b gives a; from a gives c when isCircle is true and
     * defaultValue otherwise. A value not in the array, a null array or an empty one gives
     * defaultValue.
     */
    public static <V> V getLast(V[] src, V fromValue, V defaultValue, boolean isCircle) {
        if (isEmpty(src))
            return defaultValue;

        int index = -1;
        for (int i = 0, len = src.length; i < len; ++i) {
            if (ObjectUtils.isEquals(fromValue, src[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        }

        V result = defaultValue;
        if (index == 0) {
            if (isCircle) {
                result = src[src.length - 1];
            }
        } else {
            result = src[index - 1];
        }
        return result;
    }

    /**
     * Mirror of getLast, one step forward. With {a, b, c}, from b gives c, and from c gives a only
     * when isCircle is true. Duplicates resolve at their first occurrence.
     */
    public static <V> V getNext(V[] src, V fromValue, V defaultValue, boolean isCircle) {
        if (isEmpty(src))
            return defaultValue;

        int index = -1;
        for (int i = 0, len = src.length; i < len; ++i) {
            if (ObjectUtils.isEquals(fromValue, src[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return defaultValue;
        }

        V result = defaultValue;
        if (index == src.length - 1) {
            if (isCircle) {
                result = src[0];
            }
        } else {
            result = src[index + 1];
        }
        return result;
    }

    public static <V> V getLast(V[] src, V fromValue, boolean isCircle) {
        return getLast(src, fromValue, null, isCircle);
    }

    public static <V> V getNext(V[] src, V fromValue, boolean isCircle) {
        return getNext(src, fromValue, null, isCircle);
    }

    /**
     * Unlike the generic form, an empty array throws IllegalArgumentException instead of returning
     * defaultValue, and a null array fails when its length is read.
     */
    public static long getLast(long[] src, long fromValue, long defaultValue, boolean isCircle) {
        int len = src.length;
        if (len == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtils.transformLongArray(src), fromValue, defaultValue, isCircle);
    }

    public static long getNext(long[] src, long fromValue, long defaultValue, boolean isCircle) {
        int len = src.length;
        if (len == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformLongArray(src), fromValue, defaultValue, isCircle);
    }

    /**
     * Same contract as the long overload: empty arrays are rejected, and values are boxed so the
     * generic search compares them as Integer objects.
     */
    public static int getLast(int[] src, int fromValue, int defaultValue, boolean isCircle) {
        int len = src.length;
        if (len == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtils.transformIntArray(src), fromValue, defaultValue, isCircle);
    }

    public static int getNext(int[] src, int fromValue, int defaultValue, boolean isCircle) {
        int len = src.length;
        if (len == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformIntArray(src), fromValue, defaultValue, isCircle);
    }
}
