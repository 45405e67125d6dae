/*
 * Rebuilds ChildBean objects from rows of the per-user device database by copying cursor columns
 * into the bean's fields. The constructor gives the base DAO a DeviceDBHelper for the uid, and
 * ClassFromCursor fills one bean from the cursor's current row.
 */
package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ChildBeanDBImpl extends baseDAOImpl<ChildBean> {


    public ChildBeanDBImpl(Context context, long uid) {
        super(new DeviceDBHelper(context,uid));
    }

    /**
     * Column positions are cached after the first lookup; -1 means they have not been looked up
     * yet.
     */
    private int uid_child_column_index = -1;
    private int gender_column_index = -1;
    private int real_name_column_index = -1;
    private int birth_column_index = -1;
    private int is_in_class_column_index = -1;
    private int nick_name_column_index = -1;
    private int img_column_index = -1;
    private int img_thumbnail_column_index = -1;

    @Override
    protected void ClassFromCursor(ChildBean love, Cursor cur) throws IllegalAccessException {
        // The lookup runs once per instance and keys only on uid_child, so any later cursor this
        // object reads must share the first cursor's column order.
        if (uid_child_column_index == -1) {
            uid_child_column_index = cur.getColumnIndex("uid_child");
            gender_column_index = cur.getColumnIndex("gender");
            real_name_column_index = cur.getColumnIndex("real_name");
            birth_column_index = cur.getColumnIndex("birth");
            is_in_class_column_index = cur.getColumnIndex("is_in_class");
            nick_name_column_index = cur.getColumnIndex("nick_name");
            img_column_index = cur.getColumnIndex("img");
            img_thumbnail_column_index = cur.getColumnIndex("img_thumbnail");
        }
        love.uid_child = cur.getLong(uid_child_column_index);
        love.gender = cur.getInt(gender_column_index);
        love.real_name = cur.getString(real_name_column_index);
        love.birth = cur.getLong(birth_column_index);
        love.is_in_class = cur.getInt(is_in_class_column_index);
        love.nick_name = cur.getString(nick_name_column_index);
        love.img = cur.getString(img_column_index);
        love.img_thumbnail = cur.getString(img_thumbnail_column_index);
    }
}
