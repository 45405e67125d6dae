/*
 * Integer codes for a class's review state, from no review needed to hidden.
 */
package garneRio.EduYunClient.support.bean;

public class ClassCheckType {
    public static final int NONEED = 0;//不需要审核
    public static final int OPENCHECK = 1;//开户申请审核
    public static final int REFUSED = 2;//被拒绝
    public static final int HIDE = 3;//回收站不显示
}
