/*
 * Holds one recipient row of a notice's statistics, filled from a JSON object, and can pull a
 * single class id out of the comma-separated class_ids. Strings stay null when their key is
 * missing or JSON null; numbers default to 0.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EduNoticeStatisticsSingleNameBean implements Serializable {


    public EduNoticeStatisticsSingleNameBean(JSONObject item) {
        this.mes_get_id = item.optInt("mes_get_id");
        this.mes_send_id = item.optInt("mes_send_id");
        this.uid_child = item.optLong("uid_child");
        this.uid_get = item.optLong("uid_get");
        this.get_type = item.optInt("get_type");
        this.status = item.optInt("status");
        this.school_id = item.optInt("school_id");
        if (!item.isNull("class_ids")) {
            this.class_ids = item.optString("class_ids");
        }
        this.message_type_id = item.optInt("message_type_id");
        if (!item.isNull("real_name")) {
            this.real_name = item.optString("real_name");
        }
        if (!item.isNull("child_real_name")) {
            this.child_real_name = item.optString("child_real_name");
        }
        this.cou = item.optInt("cou");
    }

    public int mes_get_id;
    public int mes_send_id;
    public long uid_child;
    public long uid_get;
    public int get_type;
    public int status;
    public int school_id;
    public String class_ids;
    public int message_type_id;
    public String real_name;
    public String child_real_name;
    public int cou;

    /**
     * Returns the class id only when class_ids names exactly one non-empty entry, and 0 otherwise.
     * For example, ',12' splits to ['', '12'], the empty part is dropped and 12 is returned.
     * '12,34' leaves two entries and gives 0, and 'abc' fails parsing and gives 0.
     */
    public int getOnlyClassid() {
        int classId = 0;
        if (!TextUtils.isEmpty(class_ids)) {
            String[] classArray = class_ids.split(",");
            List<String> list = new ArrayList<String>(Arrays.asList(classArray));
            // This check matters because split can return an empty array: for ',' or ',,' every
            // part is empty, and split drops trailing empties.
            if (list.size() > 0) {
                Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (TextUtils.isEmpty(iterator.next())) {
                        iterator.remove();
                    }
                }
                if (list.size() == 1) {
                    String cid = list.get(0);
                    try {
                        classId = Integer.valueOf(cid);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return classId;
    }


}
