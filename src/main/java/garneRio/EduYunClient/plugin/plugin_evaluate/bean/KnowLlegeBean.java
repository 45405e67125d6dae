/*
 * Plain holder for knowledge query settings; every field starts at zero.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

public class KnowLlegeBean {
    public int subject_id = 0;/*科目id（0为所有科目,1为语文,2为数学...）*/
    public int grade_id = 0;/*年纪id*/
    public long stu_id = 0;/*学生id*/
    public int type = 0;/*模式（0为错题库,1为解析库）;如果type=1时不用传stu_id*/
}
