/*
 * Row type for table ClassAlbumChat: one album notify type per class, with class_id as primary
 * key, mapped to columns by the db annotations.
 */
package garneRio.EduYunClient.support.db.dbdata.chat;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 班级相册通知设置存储
 */
@db_table(name="ClassAlbumChat")
public class ClassAlbumChat {
	@db_primarykey
	@db_column(name="class_id")
	public int class_id;
	@db_column(name="album_notify_type")
	public int album_notify_type; //相册通知类型
}
