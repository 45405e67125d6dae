/*
 * Reads IMEIChild rows from the per-user database that UserDBHelper opens for the given uid,
 * mapping columns by name and looking up single records by IMEI.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

public class IMEIChildDBImpl extends baseDAOImpl<IMEIChild> {

    public IMEIChildDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }

    @Override
    protected void ClassFromCursor(IMEIChild imeiChild, Cursor cursor) throws IllegalAccessException {
        // Each column index is looked up on every row and skipped when absent, so a result set
        // without a column leaves that field at its default.
        int i = cursor.getColumnIndex("uid");
        if (i >= 0)
            imeiChild.uid = cursor.getLong(i);
        i = cursor.getColumnIndex("imei");
        if (i >= 0)
            imeiChild.imei = cursor.getString(i);
        i = cursor.getColumnIndex("remark");
        if (i >= 0)
            imeiChild.remark = cursor.getString(i);
    }

    /**
     * Matches on the first primary key column with a bound parameter. An empty or null imei
     * returns null, and otherwise the first matching row is returned, or null when none match.
     */
    public IMEIChild get(String imei) {
        if (TextUtils.isEmpty(imei)) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(tableName);
        sb.append(" where ");
        sb.append(primarykeys.get(0));
        sb.append(" =  ?");
        List<IMEIChild> imeiChildren = rawQuery(sb.toString(), new String[]{imei});
        if (imeiChildren == null || imeiChildren.isEmpty()) return null;
        return imeiChildren.get(0);
    }
}
