/*
 * Models one grade in a class-picking list: the grade record, its class entries, a grade-level
 * checked flag and a separate list of Boolean flags. Nothing here links these, so setCheck changes
 * neither the class entries nor the Boolean list, and callers must keep them in step.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;

public class EduNoticeChoseClassGroupBean {

	private boolean isCheck = false;	
	private t_grade GradeInfo;
	private ArrayList<EduNoticeChoseClassItemBean> ClassInfoList;
	
	public boolean isCheck() {
		return isCheck;
	}
	
	
	/**
	 * Returned by reference, so callers fill and change this list directly.
	 */
	private List<Boolean> childlist=new ArrayList<>();
	public List<Boolean> getChildCheckList(){
		return childlist;
	}
	
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public t_grade getGradeInfo() {
		return GradeInfo;
	}
	public void setGradeInfo(t_grade gradeInfo) {
		GradeInfo = gradeInfo;
	}
	public ArrayList<EduNoticeChoseClassItemBean> getClassInfoList() {
		return ClassInfoList;
	}
	public void setClassInfoList(ArrayList<EduNoticeChoseClassItemBean> classInfoList) {
		ClassInfoList = classInfoList;
	}
	
}
