/*
 * Row type for table ClassInformationChat: one information notify type per class, with class_id as
 * primary key, mapped to columns by the db annotations.
 */
package garneRio.EduYunClient.support.db.dbdata.chat;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 班级公告通知设置存储
 */
@db_table(name="ClassInformationChat")
public class ClassInformationChat {
	@db_primarykey
	@db_column(name="class_id")
	public int class_id;
	@db_column(name = "information_notify_type")
	public int information_notify_type; //班级公告通知类型

}
