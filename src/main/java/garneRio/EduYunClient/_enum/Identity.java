/*
 * Integer user-type codes matching IdentityBean.user_type; 4 marks an identity with no data.
 */
package garneRio.EduYunClient._enum;

public class Identity {

	public static final int TYPE_TEACHER = 0;// 老师
	public static final int TYPE_GENEARCH = 1;// 管理员
	public static final int TYPE_STUDENT = 2;// 学生
	public static final int TYPE_OTHER = 4;// 未知，数据为空时显示

}
