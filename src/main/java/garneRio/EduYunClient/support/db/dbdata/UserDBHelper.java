/*
 * Provides the per-user SQLite helper whose table set is fixed by the clazz array of fourteen
 * model classes, handed to the DBHelper base through getModelClasses. Each instance is bound to
 * one user id, which is folded into the string given to the base constructor, so helpers built
 * with different uids pass different values.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;

import garneRio.EduYunClient.support.bean.ChatMessageInfo;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumChat;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassInformationChat;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 每个用户独立数据库
 */
public class UserDBHelper extends DBHelper {
    private static final int DB_VERSION = 6;
    private static final String DB_NAME = "eduyunclient_db_";

    /**
     * Returned as-is by getModelClasses, so every caller gets this same array instance and must
     * not modify it.
     */
    private static final Class<?>[] clazz = {ClassData.class, CircleData.class,
            GroupData.class, MemberData.class, RelationData.class,
            t_class.class, t_grade.class, t_member.class, t_school.class,
            t_tgroup.class, IMEIChild.class, ClassInformationChat.class,
            ClassAlbumChat.class,ChatMessageInfo.class};

    public UserDBHelper(Context context, long uid) {
        // Example: uid 42 produces the input "eduyunclient_db_42" for the MD5 call, so only the
        // uid part changes between users.
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
