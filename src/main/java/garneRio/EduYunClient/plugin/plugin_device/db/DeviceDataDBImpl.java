/*
 * Maps each row of a device table cursor onto a DeviceData object for the generic DAO base class,
 * which is built on a DeviceDBHelper created for one user id. The position of each column is
 * looked up by name on the first row only and kept in fields. Every later row reuses those
 * positions, so all cursors passed to one instance are expected to have the same column layout.
 */
package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * Each index field starts at -1, meaning "not looked up yet", and is filled once from the first
 * cursor this instance reads.
 */
class DeviceDataDBImpl extends baseDAOImpl<DeviceData> {
    /**
     * Also acts as the marker for whether the lookup has run: only this index is tested before the
     * lookup is repeated.
     */
    private int imei_column_index = -1;
    private int tel_column_index = -1;
    private int terminal_name_column_index = -1;
    private int type_column_index = -1;
    private int bat_column_index = -1;
    private int bind_child_uid_column_index = -1;
    private int bind_child_name_column_index = -1;
    private int img_column_index = -1;
    private int img_thumbnail_column_index = -1;
    private int main_user_column_index = -1;
    private int status_column_index = -1;
    private int lock_reason_column_index = -1;
    private int rest_hfl_time_column_index = -1;
    private int standard_hfl_time_lenth_column_index = -1;
    private int is_hfl_button_on_column_index = -1;
    /**
     * The helper is created per context and uid, so each instance reads the device data belonging
     * to that one user.
     */
    DeviceDataDBImpl(Context context,long uid) {
        super(new DeviceDBHelper(context,uid));
    }

    @Override
    protected void ClassFromCursor(DeviceData p, Cursor cursor) throws IllegalAccessException {
        // If the cursor has no "imei" column, getColumnIndex returns -1 again, so the whole lookup
        // is repeated on every row.
        if (imei_column_index == -1) {
            imei_column_index = cursor.getColumnIndex("imei");
            tel_column_index = cursor.getColumnIndex("tel");
            terminal_name_column_index = cursor.getColumnIndex("terminal_name");
            type_column_index = cursor.getColumnIndex("type");
            bat_column_index = cursor.getColumnIndex("bat");
            bind_child_uid_column_index = cursor.getColumnIndex("bind_child_uid");
            bind_child_name_column_index = cursor.getColumnIndex("bind_child_name");
            img_column_index = cursor.getColumnIndex("img");
            img_thumbnail_column_index = cursor.getColumnIndex("img_thumbnail");
            main_user_column_index = cursor.getColumnIndex("main_user");
            status_column_index = cursor.getColumnIndex("status");
            lock_reason_column_index = cursor.getColumnIndex("lock_reason");
            rest_hfl_time_column_index = cursor.getColumnIndex("rest_hfl_time");
            standard_hfl_time_lenth_column_index = cursor.getColumnIndex("standard_hfl_time_lenth");
            is_hfl_button_on_column_index = cursor.getColumnIndex("is_hfl_button_on");
        }
        // Each field is read with the getter that matches its Java type: text as String, flags and
        // counts as int, and the bound child uid as long.
        p.imei = cursor.getString(imei_column_index);
        p.tel = cursor.getString(tel_column_index);
        p.terminal_name = cursor.getString(terminal_name_column_index);
        p.type = cursor.getInt(type_column_index);
        p.bat = cursor.getInt(bat_column_index);
        p.bind_child_uid = cursor.getLong(bind_child_uid_column_index);
        p.bind_child_name = cursor.getString(bind_child_name_column_index);
        p.img = cursor.getString(img_column_index);
        p.img_thumbnail = cursor.getString(img_thumbnail_column_index);
        p.main_user = cursor.getInt(main_user_column_index);
        p.status = cursor.getInt(status_column_index);
        p.lock_reason = cursor.getString(lock_reason_column_index);
        p.rest_hfl_time = cursor.getInt(rest_hfl_time_column_index);
        p.standard_hfl_time_lenth = cursor.getInt(standard_hfl_time_lenth_column_index);
        p.is_hfl_button_on = cursor.getInt(is_hfl_button_on_column_index);
    }
}
