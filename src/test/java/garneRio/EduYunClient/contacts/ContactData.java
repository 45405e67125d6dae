package garneRio.EduYunClient.contacts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import garneRio.EduYunClient.StandIn;
import garneRio.EduYunClient.backend.BackendStandIn;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;

/**
 * The contact sync replies (22/2 friends, 22/3 schools, 22/6 classes + 22/22 members, 22/7
 * circles, 22/25 groups) for the teacher 20001: class 1001 "一年级1班" (created by 20001) with the
 * teacher and the parent 20002 (张家长), one friend 20003 (李四).
 */
final class ContactData {
    private ContactData() {
    }

    static void put(BackendStandIn backend) throws Exception {
        backend.put(22, 2, new JSONObject("{\"trans_type\":1,\"changes\":[{\"uid_changed\":20003,\"status\":1,"
                + "\"real_name\":\"李四\",\"nick_name\":\"李四\",\"tel\":\"13800000003\",\"tel_published\":1,\"version\":1}]}"));
        backend.put(22, 3, new JSONArray());
        backend.put(22, 6, new JSONArray("[{\"class_id\":1001,\"class_type\":0,\"name\":\"一年级1班\",\"class_remark\":\"一年级1班\","
                + "\"creator\":20001,\"user_identity\":1,\"school_id\":101,\"school_name\":\"实验小学\",\"version\":1,\"chatroom_user_count\":2}]"));
        backend.put(22, 22, new JSONObject("{\"trans_type\":1,\"grow_up_changes\":["
                + "{\"class_id\":1001,\"uid\":20001,\"user_identity\":1,\"real_name\":\"王老师\",\"nick_name\":\"王老师\",\"tel\":\"13800000001\",\"type\":1},"
                + "{\"class_id\":1001,\"uid\":20002,\"user_identity\":0,\"real_name\":\"张家长\",\"nick_name\":\"小明妈妈\",\"tel\":\"13800000002\",\"type\":0}]}"));
        backend.put(22, 7, new JSONArray());
        backend.put(22, 25, new JSONArray());
    }

    /** Waits until the contact sync the home screen started has finished. */
    static void synced() throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBCacheImpl.isDataInitFinish();
            }
        });
    }
}
