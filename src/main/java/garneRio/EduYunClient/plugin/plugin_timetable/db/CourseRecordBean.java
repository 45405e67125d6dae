/*
 * Plain record of one course name, mapped by annotations to the CourseRecordBean table, with name
 * as the primary key and mtime as a millisecond timestamp.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "CourseRecordBean")
public class CourseRecordBean {
	public CourseRecordBean(String name) {
		this.name = name;
		this.mtime = System.currentTimeMillis();
	}

	/**
	 * Leaves name null and mtime at 0.
	 */
	public CourseRecordBean() {
	}

	@db_column(name = "name")
	@db_primarykey
	public String name;
	@db_column(name = "mtime")
	public long mtime;

	@Override
	public String toString() {
		return "CourseRecordBean [name=" + name + "]";
	}

}
