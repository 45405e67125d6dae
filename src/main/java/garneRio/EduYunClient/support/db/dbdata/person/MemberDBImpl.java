/*
 * Reads and deletes class-membership rows (MemberData) in the per-account database opened by
 * UserDBHelper. Cursor rows are mapped field by field using column indexes resolved on the first
 * row. The bulk select and delete take a comma-separated list of class ids that the caller builds.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class MemberDBImpl extends baseDAOImpl<MemberData> {

    public MemberDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    /**
     * Every index stays at -1 until the first mapped row and is then kept for the life of this
     * instance. Every cursor passed in must therefore share the same column layout, such as the
     * "select *" queries below.
     */
    int uid_column_index = -1, class_id_column_index = -1, version_column_index = -1, group_card_column_index = -1, user_identity_column_index = -1, type_column_index = -1, is_student_column_index = -1;

    @Override
    protected void ClassFromCursor(MemberData entity, Cursor cursor) throws IllegalAccessException {
        // The uid index alone serves as the sentinel for resolving all seven indexes together.
        if (uid_column_index == -1) {
            uid_column_index = cursor.getColumnIndex("uid");
            class_id_column_index = cursor.getColumnIndex("class_id");
            version_column_index = cursor.getColumnIndex("version");
            group_card_column_index = cursor.getColumnIndex("group_card");
            user_identity_column_index = cursor.getColumnIndex("user_identity");
            type_column_index = cursor.getColumnIndex("type");
            is_student_column_index = cursor.getColumnIndex("is_student");
        }
        entity.uid = cursor.getLong(uid_column_index);
        entity.class_id = cursor.getInt(class_id_column_index);
        entity.version = cursor.getLong(version_column_index);
        entity.group_card = cursor.getString(group_card_column_index);
        entity.user_identity = cursor.getInt(user_identity_column_index);
        entity.type = cursor.getInt(type_column_index);
        entity.is_student = cursor.getInt(is_student_column_index);
    }

    /**
     * class_ids is pasted verbatim into IN(...), for example "3,7,12" gives "where class_id in
     * (3,7,12)". Null or empty input returns null, not an empty list.
     */
    public List<MemberData> getMembers(StringBuilder class_ids) {
        if (TextUtils.isEmpty(class_ids)) {
            return null;
        }
        String sql = "select * from " + tableName + " where class_id in (" + class_ids + ')';
        return rawQuery(sql, null);
    }

    /**
     * Takes the same comma-separated id text as getMembers. Null or empty input deletes nothing.
     */
    public void deleteMembers(StringBuilder class_ids) {
        if (TextUtils.isEmpty(class_ids)) {
            return;
        }
        String sql = "delete from " + tableName + " where class_id in (" + class_ids + ')';
        execSql(sql, null);
    }
}
