/*
 * Static helpers for null-tolerant equality, null-to-empty string conversion, element-wise boxing
 * and unboxing of long and int arrays, and a comparison that puts null before any non-null value.
 * Each method stands alone and no state is kept.
 */
package garneRio.EduYunClient.util;

public class ObjectUtils {
    //隐藏该工具类无参的构造函数
    private ObjectUtils() {
        // Throwing here means even a reflective call to the constructor fails, so the class is
        // only used through its static methods.
        throw new AssertionError();
    }

    /**
     * 判断是否相等
     */
    public static boolean isEquals(Object a, Object b){
        // The identity test covers two nulls and the same instance, and equals is only called on a
        // non-null a, so isEquals(null, "x") returns false without a NullPointerException.
        return a == b || (a == null ? b == null : a.equals(b));
    }

    /**
     * Object类型数据转字符串(null值返回空字符串)
     */
    public static String nullStrToEmpty(Object obj) {
        if (obj == null) {
            return "";
        } else if (obj instanceof String) {
            return (String) obj;
        } else {
            return obj.toString();
        }
    }

    public static Long[] transformLongArray(long[] data) {
        Long[] result = new Long[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i];
        }
        return result;
    }

    public static long[] transformLongArray(Long[] data) {
        long[] result = new long[data.length];
        for (int i = 0; i < data.length; i++) {
            // Unboxing a null element of data throws NullPointerException, and the Integer[]
            // overload below behaves the same way.
            result[i] = data[i];
        }
        return result;
    }

    public static Integer[] transformIntArray(int[] data) {
        Integer[] result = new Integer[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i];
        }
        return result;
    }

    public static int[] transformIntArray(Integer[] data) {
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i];
        }
        return result;
    }

    /**
     * 用于比较实现了 Comparable<V>接口并且传入 compare 的<V>的类型是相同
     *
     * @param a    要比较的第一个数
     * @param b    要比较的第二个数
     */
    public static <V> int compare(V a, V b) {
        // 如果第一个指针对象为null
        if (a == null) {
            // 如果第二个指针对象为null
            if (b == null) {
                return 0;
            } else {
                return -1;//如果a为null,b不为null，a的优先级较低
            }
        }
        // 如果第一个指针对象不为null
        else {
            if (b == null) {
                return 1;//如果b为null,a不为null，b的优先级较低
            } else {
                // 两者比较用大小比较
                return ((Comparable) a).compareTo(b);
            }
        }
    }
}
