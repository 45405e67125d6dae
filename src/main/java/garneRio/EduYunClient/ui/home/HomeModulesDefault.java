/*
 * Supplies two built-in module lists, one general and one for students. Each entry carries only a
 * module_id and a display name, and the general list also sets can_be_edit to 0. Every call builds
 * new ModuleEntity objects, so callers can change the returned entries without affecting later
 * calls.
 */
package garneRio.EduYunClient.ui.home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.db.module.ModuleEntity;

public class HomeModulesDefault {

	/**
	 * Returns a new ArrayList of 18 entries: module_id 1 through 17 in order, then 30.
	 */
	public static List<ModuleEntity> getModules(){
		return setModules();
	}
	/**
	 * Returns 14 entries with module_id in this order: 2, 3, 4, 6, 8, 9, 11, 18, 19, 20, 21, 22,
	 * 23, 30.
	 */
	public static List<ModuleEntity> getStudentModules(){
		return setStudentModules();
	}

	/**
	 * These entries never have can_be_edit set, so they keep the value a new ModuleEntity starts
	 * with.
	 */
	private static List<ModuleEntity> setStudentModules(){
		List<ModuleEntity> list = new ArrayList<>();
		ModuleEntity module = new ModuleEntity();
		module.module_name = "校务通知";
		module.module_id = 2;
		ModuleEntity module1 = new ModuleEntity();
		module1.module_name = "校园考勤";
		module1.module_id = 3;
		ModuleEntity module2 = new ModuleEntity();
		module2.module_name = "课堂检测";
		module2.module_id = 4;
		ModuleEntity module3 = new ModuleEntity();
		module3.module_name = "成长足迹";
		module3.module_id = 6;
		ModuleEntity module6 = new ModuleEntity();
		module6.module_name = "同步课堂";
		module6.module_id = 8;
		ModuleEntity module7 = new ModuleEntity();
		module7.module_name = "天天练";
		module7.module_id = 9;
		ModuleEntity module8 = new ModuleEntity();
		module8.module_name = "家庭作业";
		module8.module_id = 11;
		ModuleEntity module9 = new ModuleEntity();
		module9.module_name = "考试成绩";
		module9.module_id = 18;
		ModuleEntity module10 = new ModuleEntity();
		module10.module_name = "学校活动";
		module10.module_id = 19;
		ModuleEntity module11 = new ModuleEntity();
		module11.module_name = "作文库";
		module11.module_id = 20;
		ModuleEntity module12 = new ModuleEntity();
		module12.module_name = "成语大全";
		module12.module_id = 21;
		ModuleEntity module13 = new ModuleEntity();
		module13.module_name = "在线字典";
		module13.module_id = 22;
		ModuleEntity module14 = new ModuleEntity();
		module14.module_name = "排行榜";
		module14.module_id = 23;
		ModuleEntity module15 = new ModuleEntity();
		module15.module_name = "校园直播";
		module15.module_id = 30;
		// Arrays.asList returns a fixed-size list backed by an array, so set works but add or
		// remove throws UnsupportedOperationException, unlike the ArrayList returned by
		// setModules.
		return Arrays.asList(module,module1,module2,module3,module6,module7,
				module8,module9,module10,module11,module12,module13,module14,
				module15);
	}

	/**
	 * Each entry gets can_be_edit 0 explicitly, alongside its id and name.
	 */
	private static List<ModuleEntity> setModules() {
		List<ModuleEntity> list = new ArrayList<>();
		ModuleEntity module = new ModuleEntity();
		module.module_id = 1;
		module.module_name = "家校沟通";
		module.can_be_edit = 0;
		ModuleEntity module1 = new ModuleEntity();
		module1.module_id = 2;
		module1.module_name = "校务通知";
		module1.can_be_edit = 0;
		ModuleEntity module2 = new ModuleEntity();
		module2.module_id = 3;
		module2.module_name = "校园考勤";
		module2.can_be_edit = 0;
		ModuleEntity module3 = new ModuleEntity();
		module3.module_id = 4;
		module3.module_name = "课堂检测";
		module3.can_be_edit = 0;
		ModuleEntity module4 = new ModuleEntity();
		module4.module_id = 5;
		module4.module_name = "在线教学";
		module4.can_be_edit = 0;
		ModuleEntity module5 = new ModuleEntity();
		module5.module_id = 6;
		module5.module_name = "成长足迹";
		module5.can_be_edit = 0;
		ModuleEntity module6 = new ModuleEntity();
		module6.module_id = 7;
		module6.module_name = "安全定位";
		module6.can_be_edit = 0;
		ModuleEntity module7 = new ModuleEntity();
		module7.module_id = 8;
		module7.module_name = "同步课堂";
		module7.can_be_edit = 0;
		ModuleEntity module8 = new ModuleEntity();
		module8.module_id = 9;
		module8.module_name = "天天练";
		module8.can_be_edit = 0;
		ModuleEntity module9 = new ModuleEntity();
		module9.module_id = 10;
		module9.can_be_edit = 0;
		module9.module_name = "手动考勤";
		ModuleEntity module10 = new ModuleEntity();
		module10.module_id = 11;
		module10.can_be_edit = 0;
		module10.module_name = "家庭作业";
		ModuleEntity module11 = new ModuleEntity();
		module11.module_id = 12;
		module11.can_be_edit = 0;
		module11.module_name = "附近教育";
		ModuleEntity module12 = new ModuleEntity();
		module12.module_id = 13;
		module12.can_be_edit = 0;
		module12.module_name = "日常考勤";
		ModuleEntity module13 = new ModuleEntity();
		module13.module_id = 14;
		module13.can_be_edit = 0;
		module13.module_name = "课程表";
		ModuleEntity module14 = new ModuleEntity();
		module14.module_id = 15;
		module14.can_be_edit = 0;
		module14.module_name = "教育资讯";
		ModuleEntity module15 = new ModuleEntity();
		module15.module_id = 16;
		module15.can_be_edit = 0;
		module15.module_name = "商城";
		ModuleEntity zhuoPu = new ModuleEntity();
		zhuoPu.module_id = 17;
		zhuoPu.can_be_edit = 0;//不可以编辑
		zhuoPu.module_name = "相册";
		ModuleEntity schoolLive = new ModuleEntity();
		schoolLive.module_id = 30;
		schoolLive.can_be_edit = 0;//不可以编辑
		schoolLive.module_name = "校园直播";
		// The order of these add calls is the order of the returned list: positions follow
		// module_id from 1 to 17, and id 30 comes last.
		list.add(module);
		list.add(module1);
		list.add(module2);
		list.add(module3);
		list.add(module4);
		list.add(module5);
		list.add(module6);
		list.add(module7);
		list.add(module8);
		list.add(module9);
		list.add(module10);
		list.add(module11);
		list.add(module12);
		list.add(module13);
		list.add(module14);
		list.add(module15);
		list.add(zhuoPu);
		list.add(schoolLive);
		return list;
	}
}
