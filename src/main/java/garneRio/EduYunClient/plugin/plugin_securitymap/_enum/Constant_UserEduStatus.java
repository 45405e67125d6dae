/*
 * Integer codes for a user's education binding state: not bound, bound, binding not passed, or
 * information incomplete.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap._enum;

public class Constant_UserEduStatus {
         public static final int EDU_NO_CHECK   = 0;     //未绑定
         public static final int EDU_PASSED     = 1;     //已绑定
         public static final int EDU_NOT_PASSED = 2;     //绑定未通过
         public static final int EDU_NOT_PREFECT_INFO = 3; //信息不完整
}
