package garneRio.EduYunClient._enum;

/**
 * 验证码类型
 */
public class ValidateType {
	public static final int REGIST = 0; // 注册
	public static final int FIND_PASSWORD = 1; // 找回密码
	public static final int MODIFY_PASSWORD = 2; // 修改登录密码
	/**
	 * These values are plain ints, so callers must pass one of these four codes.
	 */
	public static final int MODIFY_TEL = 3; // 修改绑定手机号，	一键登录
}
