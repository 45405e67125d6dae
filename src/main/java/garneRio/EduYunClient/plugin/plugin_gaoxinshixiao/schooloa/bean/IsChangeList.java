/*
 * Pairs an id with a checked flag; id starts null.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

/**
 * 判断返回时复选框有无改变
 */
public class IsChangeList {
    public Long id;
    public boolean isChecked;
}
