/*
 * Groups a grade's id, name and school id, copied from a t_grade row or left at defaults, with its
 * classes.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;

/**
 * 年级信息，包含年级下的班级
 */
public class GradeData{
	public int grade_id;
	public String grade_name;
	public int school_id;
	public GradeData(t_grade inGrade){
		grade_id=inGrade.grade_id;
		school_id=inGrade.school_id;
		grade_name=inGrade.grade_name;
	}
	public GradeData(){
		
	}
	/**
	 * Starts empty with both constructors; nothing here fills it.
	 */
	public List<t_class> list_class=new ArrayList<>();
}
