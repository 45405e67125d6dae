/*
 * Declares two public integer constants that name message type ids for shared use.
 */
package garneRio.EduYunClient.plugin.plugin_notice.utils;

/**
 * Notice模块下常量状态
 */
public class NetWorkTypeUtil {
    public static final int EDU_NOTICE_MES_TYPE_ID = 2;
    public static final int SCHOOL_ACTIVITY_MES_TYPE_ID = 8;
}
