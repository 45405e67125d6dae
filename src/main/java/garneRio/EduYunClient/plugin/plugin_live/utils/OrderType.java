package garneRio.EduYunClient.plugin.plugin_live.utils;

/**
 * Order type codes, which are separate from CourseType values.
 */
public class OrderType {
    /**
     * 1对多
     */
    public static final int ORDER_CLASS = 1;
    /**
     * 1对1
     */
    public static final int ORDER_OTO = 2;
}
