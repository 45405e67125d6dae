/*
 * Integer gender codes; 2 is the default BaseData uses when none is stored.
 */
package garneRio.EduYunClient._enum;

/**
 * 性别枚举。女孩，男孩，保密
 */
public class Gender {
	public static final int GENDER_GIRL = 0;
	public static final int GENDER_BOY = 1;
	public static final int GENDER_SECRET = 2; // 保密
}
