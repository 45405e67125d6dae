/*
 * One school identity of a user (school, class, grade, user type and feature flags), mapped to an
 * IdentityBean table through the db_table and db_column annotations. Beans are built from server
 * JSON, from a push entity, or empty as a TYPE_OTHER placeholder. BaseData keeps a list of them
 * and marks one as current. Equality covers only school_id, class_id and user_type, and BaseData
 * uses it to decide whether listeners hear of a change.
 */
package garneRio.EduYunClient.account;

import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient._enum.Identity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 身份类型
 */
@db_table(name = "IdentityBean")
public class IdentityBean {
	@db_column(name = "school_id")
	public int school_id;

	// 班级ID
	@db_column(name = "class_id")
	public int class_id;
	@db_column(name = "grade_id")
	public int grade_id;
	@db_column(name = "user_type")
	public int user_type;// 0是老师，1是管理员，2是学生
	@db_column(name = "has_class")
	public int has_class;// 1是有班级，0是没有班级

	@db_column(name = "uid_child")
	public long uid_child;
	@db_column(name = "has_course_test")
	public int has_course_test;// 1是有课程测试权限,其他无
	@db_column(name = "school_name")
	public String school_name;// 学校名称
	@db_column(name = "class_remark")
	public String class_remark; // 班级类型
	@db_column(name = "class_name")
	public String class_name;// 班级名称
	@db_column(name = "no_modules")
	public String no_modules;// 无模块
	@db_column(name = "show_version")
	public int show_version; // 非0时展示山西版
	@db_column(name = "has_classcheck")
	public int has_classcheck;// 手机端班牌考勤打卡

	/**
	 * Set to -1 when the JSON lacks this key, unlike the other int columns, which default to 0.
	 */
	@db_column(name = "show_item_apply")
	public int show_item_apply; // 服务申请项，默认-1

	// 所属用户ID，切换账号时判断数据是否属于当前账号
	public long uid=0;


	/**
	 * True in the Shanxi app build, or for any identity whose show_version is nonzero.
	 */
	public boolean isShanxi(){
		return EduYunClientApp.isShanxi() || show_version != 0;
	}

	public IdentityBean(){
		user_type= Identity.TYPE_OTHER;
	}

	/**
	 * Fields that the push entity does not carry, such as names and grade, stay 0 or null.
	 */
	public IdentityBean(PushInfoEntity pushInfoEntity) {
		uid=pushInfoEntity.uid;
		user_type = pushInfoEntity.identityType;
		school_id = pushInfoEntity.schoolID;
		class_id = pushInfoEntity.classID;
		uid_child = pushInfoEntity.uid_child;
	}

	public IdentityBean(JSONObject jsonObject) {
		school_id = jsonObject.optInt("school_id");
		class_id = jsonObject.optInt("class_id");
		grade_id = jsonObject.optInt("grade_id");
		user_type = jsonObject.optInt("user_type");
		has_class = jsonObject.optInt("has_class");
		uid_child = jsonObject.optLong("uid_child");
		has_course_test = jsonObject.optInt("has_course_test");
		// String columns stay null when the key is missing or is a JSON null.
		if (!jsonObject.isNull("school_name")) {
			school_name = jsonObject.optString("school_name");
		}
		if(!jsonObject.isNull("class_remark")){
			class_remark = jsonObject.optString("class_remark");
		}
		if(!jsonObject.isNull("class_name")){
			class_name = jsonObject.optString("class_name");
		}
		if(!jsonObject.isNull("no_modules")){
			no_modules = jsonObject.optString("no_modules");
		}

		show_version=jsonObject.optInt("show_version");
		has_classcheck=jsonObject.optInt("has_classcheck");
		show_item_apply=jsonObject.optInt("show_item_apply",-1);
	}

	/**
	 * 判断是否为同一身份
	 *
	 * @param o 需要对比的身份信息
	 * @return true：相等，false:不相等
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o == this) return true;
			if (o instanceof IdentityBean) {
				IdentityBean data = (IdentityBean) o;
				// Grade, names, flags and uid are ignored, so the same school, class and type
				// under another uid counts as equal.
				return school_id == data.school_id && class_id == data.class_id && user_type == data.user_type;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps equal beans hashing alike, as equals requires.
		return 0;
	}

	public String getShowName(){
		// An identity with no school (school_id 0) shows its class remark instead of a school
		// name.
		if(school_id==0){
			return class_remark;
		}else{
			return school_name;
		}
	}

	public boolean isStudent(){
		return user_type== Identity.TYPE_STUDENT;
	}

	public interface onIdentityChangeListener {
		void onIdentityChange(IdentityBean identity);
	}

	public interface onIdentityBeansListener {
		void onIdentityBeans(List<IdentityBean> beans, String accessToken);
	}
}
