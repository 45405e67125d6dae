/*
 * AuthDBImpl is the data access object for TeacherDetailEntity rows in the per-user certification
 * database. Callers obtain it through getInstance with a uid, which picks the user's database
 * file. ClassFromCursor copies every teacher column from the current cursor row into the entity.
 */
package garneRio.EduYunClient.support.db.dbdata.live.certification;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

public class AuthDBImpl extends baseDAOImpl<TeacherDetailEntity> {
    /**
     * This field only holds the most recently created instance.
     */
    private static AuthDBImpl authDB;

    private AuthDBImpl(Context context, long uid) {
        super(new AuthDBHelper(context, uid));
    }

    /**
     * Each call builds a new instance and a new AuthDBHelper, then overwrites the static field.
     * Earlier instances are not reused, so two calls with different uids point at two different
     * database files.
     */
    public static AuthDBImpl getInstance(Context context, long uid) {
        authDB = new AuthDBImpl(context, uid);
        return authDB;
    }

    @Override
    protected void ClassFromCursor(TeacherDetailEntity teacherDetailEntity, Cursor cursor) throws IllegalAccessException {
        // Unlike DataInitDBImpl, no index is checked here, so every listed column must be present
        // in the cursor. getColumnIndex returns -1 for a missing column, and reading index -1
        // fails.
        teacherDetailEntity.uid = cursor.getInt(cursor.getColumnIndex("uid"));
        teacherDetailEntity.teacher_id = cursor.getInt(cursor.getColumnIndex("teacher_id"));
        teacherDetailEntity.IDC_name = cursor.getString(cursor.getColumnIndex("IDC_name"));
        teacherDetailEntity.card_num = cursor.getString(cursor.getColumnIndex("card_num"));
        teacherDetailEntity.card_pic = cursor.getString(cursor.getColumnIndex("card_pic"));
        // Education level, subject, phase and the two audit statuses are stored as ints. Names,
        // pictures, grade ids and times are stored as strings.
        teacherDetailEntity.education = cursor.getInt(cursor.getColumnIndex("education"));
        teacherDetailEntity.grade_ids = cursor.getString(cursor.getColumnIndex("grade_ids"));
        teacherDetailEntity.subject_id = cursor.getInt(cursor.getColumnIndex("subject_id"));
        teacherDetailEntity.phase_id = cursor.getInt(cursor.getColumnIndex("phase_id"));
        teacherDetailEntity.grade_name = cursor.getString(cursor.getColumnIndex("grade_name"));
        teacherDetailEntity.subject_name = cursor.getString(cursor.getColumnIndex("subject_name"));
        teacherDetailEntity.school = cursor.getString(cursor.getColumnIndex("school"));
        teacherDetailEntity.in_school_begin = cursor.getString(cursor.getColumnIndex("in_school_begin"));
        teacherDetailEntity.in_school_end = cursor.getString(cursor.getColumnIndex("in_school_end"));
        teacherDetailEntity.education_pic = cursor.getString(cursor.getColumnIndex("education_pic"));
        teacherDetailEntity.education_audit_status = cursor.getInt(cursor.getColumnIndex("education_audit_status"));
        teacherDetailEntity.education_failure_reason = cursor.getString(cursor.getColumnIndex("education_failure_reason"));
        teacherDetailEntity.education_audit_time = cursor.getString(cursor.getColumnIndex("education_audit_time"));
        teacherDetailEntity.id_audit_status = cursor.getInt(cursor.getColumnIndex("id_audit_status"));
        teacherDetailEntity.id_audit_time = cursor.getString(cursor.getColumnIndex("id_audit_time"));
        teacherDetailEntity.id_failure_reason = cursor.getString(cursor.getColumnIndex("id_failure_reason"));
    }
}
