/*
 * Holds the integer control-type codes that OAFormAdapter returns from getItemViewType and
 * switches on to pick a layout and holder class. The values are not consecutive, so a new code
 * here also needs its own case in the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

public class FormTypeConfig {
    public static final int FORM_CTL_TYPE_1 = 5;
    public static final int FORM_CTL_TYPE_2 = 6;
    public static final int FORM_CTL_TYPE_3 = 7;
    public static final int FORM_CTL_TYPE_4 = 8;
    public static final int FORM_CTL_TYPE_5 = 9;
    public static final int FORM_CTL_TYPE_6 = 10;
    public static final int FORM_CTL_TYPE_7 = 11;
    public static final int FORM_CTL_TYPE_8 = 12;
    public static final int FORM_CTL_TYPE_9 = 13;
    public static final int FORM_CTL_TYPE_10 = 24; // 选择教师
    public static final int FORM_CTL_TYPE_11 = 26; // 选择班级
    public static final int FORM_CTL_TYPE_12 = 25; // 选择科目
    public static final int FORM_CTL_TYPE_13 = 22; // 选择日期


}
