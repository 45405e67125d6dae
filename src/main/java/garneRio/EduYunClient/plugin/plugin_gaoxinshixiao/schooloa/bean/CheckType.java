package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

/**
 * 复选框类型
 */
public class CheckType {

    //单选
    public final static int ONLY_ONE_CHECK = 0;
    //多选
    public final static int CAN_CHOOSE_MORE = 1;
}
