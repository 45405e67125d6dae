/*
 * Pairs one class record with a checked flag that starts false; because the class is Serializable,
 * an instance serializes only if the class record set here is serializable too.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;

public class EduNoticeChoseClassItemBean implements Serializable{

	private boolean isCheck = false;
	private t_class ClassInfo;
	
	public t_class getClassInfo() {
		return ClassInfo;
	}
	public void setClassInfo(t_class classInfo) {
		ClassInfo = classInfo;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	
}
