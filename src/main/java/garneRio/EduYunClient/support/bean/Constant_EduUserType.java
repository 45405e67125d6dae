/*
 * Integer codes for a user's school affiliation; -1 marks a value not yet initialised.
 */
package garneRio.EduYunClient.support.bean;

public class Constant_EduUserType {
    public static final int EDU_NOT_INIT = -1;//未初始化
    public static final int EDU_NONE = 0;//没有学校归属
    public static final int EDU_PERSON = 1;//个人
    public static final int EDU_ORGANIZATION = 2;//学校企业
}
