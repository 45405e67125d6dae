/*
 * Reads ShowData rows from the per-user show database and prunes rows that are no longer listed.
 * ClassFromCursor maps every stored column back onto a ShowData, resolving column positions once
 * per instance. deleteInvalueDate removes all rows whose show_id is outside a given
 * comma-separated id list.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class ShowDataDBImpl extends baseDAOImpl<ShowData> {
    /**
     * Each index starts at -1 and is filled on the first mapped row; show_id_index doubles as the
     * flag that the lookup has happened.
     */
    private int show_id_index = -1;
    private int order_id_index = -1;
    private int show_title_index = -1;
    private int uid_index = -1;
    private int img_index = -1;
    private int img_thumbnail_index = -1;
    private int nick_name_index = -1;
    private int watch_times_index = -1;
    private int amazing_times_index = -1;
    private int upload_time_index = -1;
    private int gift_count_index = -1;
    private int is_amazed_index = -1;
    private int is_attention_index = -1;
    private int is_gifted_index = -1;
    private int pics_index = -1;
    private int pic_type_index = -1;
    private int share_count_index = -1;
    private int addr_index = -1;
    private int type_ids_index = -1;
    private int phase_ids_index = -1;

    public ShowDataDBImpl(Context context) {
        super(new ShowDataDBHelper(context));
    }

    @Override
    protected void ClassFromCursor(ShowData entity, Cursor cursor) throws IllegalAccessException {
        // Only show_id_index is tested, so all twenty positions are resolved together, and later
        // cursors must share the first cursor's column layout.
        if (show_id_index == -1) {
            show_id_index = cursor.getColumnIndex("show_id");
            order_id_index = cursor.getColumnIndex("order_id");
            show_title_index = cursor.getColumnIndex("show_title");
            uid_index = cursor.getColumnIndex("uid");
            img_index = cursor.getColumnIndex("img");
            img_thumbnail_index = cursor.getColumnIndex("img_thumbnail");
            nick_name_index = cursor.getColumnIndex("nick_name");
            watch_times_index = cursor.getColumnIndex("watch_times");
            amazing_times_index = cursor.getColumnIndex("amazing_times");
            upload_time_index = cursor.getColumnIndex("upload_time");
            gift_count_index = cursor.getColumnIndex("gift_count");
            is_amazed_index = cursor.getColumnIndex("is_amazed");
            is_attention_index = cursor.getColumnIndex("is_attention");
            is_gifted_index = cursor.getColumnIndex("is_gifted");
            pics_index = cursor.getColumnIndex("pics");
            pic_type_index = cursor.getColumnIndex("pic_type");
            share_count_index = cursor.getColumnIndex("share_count");
            addr_index = cursor.getColumnIndex("addr");
            type_ids_index = cursor.getColumnIndex("type_ids");
            phase_ids_index = cursor.getColumnIndex("phase_ids");
        }
        // Columns are read by type to match ShowData's fields: ids and upload_time as long,
        // counters and flags as int, and text and JSON lists as String.
        entity.show_id = cursor.getLong(show_id_index);
        entity.order_id = cursor.getLong(order_id_index);
        entity.show_title = cursor.getString(show_title_index);

        entity.uid = cursor.getLong(uid_index);
        entity.img = cursor.getString(img_index);
        entity.img_thumbnail = cursor.getString(img_thumbnail_index);
        entity.nick_name = cursor.getString(nick_name_index);

        entity.watch_times = cursor.getInt(watch_times_index);
        entity.amazing_times = cursor.getInt(amazing_times_index);
        entity.upload_time = cursor.getLong(upload_time_index);

        entity.gift_count = cursor.getInt(gift_count_index);
        entity.is_amazed = cursor.getInt(is_amazed_index);
        entity.is_attention = cursor.getInt(is_attention_index);
        entity.is_gifted = cursor.getInt(is_gifted_index);
        entity.pics = cursor.getString(pics_index);

        entity.pic_type = cursor.getInt(pic_type_index);
        entity.share_count = cursor.getInt(share_count_index);
        entity.addr = cursor.getString(addr_index);
        entity.type_ids = cursor.getString(type_ids_index);
        entity.phase_ids = cursor.getString(phase_ids_index);
    }

    /**
     * Example: "12,15" deletes every row except shows 12 and 15; a null or empty list deletes
     * nothing rather than clearing the table.
     */
    public void deleteInvalueDate(String show_ids) {
        if (!TextUtils.isEmpty(show_ids)) {
            // 只接受由数字和逗号组成的id列表,防止拼接进SQL的内容被注入
            if (!show_ids.matches("[0-9,\\s-]+"))
                return;
            // The id list is concatenated into the statement text and execSql gets no bind
            // arguments, so the format check above is the only filter on what reaches the SQL.
            String sql = "delete from " + tableName + " where show_id not in (" + show_ids + ")";
            execSql(sql, null);
        }
    }
}
