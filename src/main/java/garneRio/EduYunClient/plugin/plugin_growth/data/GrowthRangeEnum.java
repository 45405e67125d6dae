/*
 * Holds integer codes for visibility range and identity; the identity values are single bits that
 * can be combined.
 */
package garneRio.EduYunClient.plugin.plugin_growth.data;

public class GrowthRangeEnum {
    public final static int RANGE_ALL = 1;//所有班级
    public final static int RANGE_PART = 2;//部分用户可见
    public final static int RANGE_SELT = 3;//只有自己可见
    //身份
    public final static int RANGE_ID_STUDENT = 1;//学生
    public final static int RANGE_ID_PARENT = 2;//家长
    public final static int RANGE_ID_TEACHER = 4;//老师
    /**
     * 1|2|4 gives 7, meaning every identity.
     */
    public static int IdentityAll(){
        return RANGE_ID_STUDENT|RANGE_ID_PARENT|RANGE_ID_TEACHER;
    }
}
