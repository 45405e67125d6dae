/*
 * Plain record of one searched course name, mapped to the SearchCourseBean table, with name as the
 * primary key and mtime as a millisecond timestamp.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "SearchCourseBean")
public class SearchCourseBean {
	/**
	 * Leaves name null and mtime at 0.
	 */
	public SearchCourseBean() {

	}
	public SearchCourseBean(String name){
		this.name=name;
		this.mtime=System.currentTimeMillis();
	}

	@db_column(name = "name")
	@db_primarykey
	public String name;
	@db_column(name = "mtime")
	public long mtime;


	@Override
	public String toString() {
		return "SearchCourseBean [name=" + name + "]";
	}

}
