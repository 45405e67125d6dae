/*
 * Holds certificate type codes as shorts (ID card, teacher certificate, honor) and int status
 * codes for authentication and video submission.
 */
package garneRio.EduYunClient.support.util;

public class CommonType {
	//身份证
	public static final short ID_CARD = 6833;
	//教师证
	public static final short EDU = 6834;
	//荣誉证
	public static final short HONOR = 6835;

	//认证提交成功
	public static final int AUTH_COMMIT = 1;
	//初始化
	public static final int AUTH_INIT = 2;
	//视频提交成功
	public static final int VIDEO_COMMIT = 3;
	//视频没有提交
	public static final int VIDEO_NO_COMMIT = 4;


}
