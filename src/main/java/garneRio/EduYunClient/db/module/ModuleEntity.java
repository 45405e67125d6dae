/*
 * Represents one configurable module row in the ModuleEntity table and converts it to and from
 * JSON by reflection. Fields marked with db_column are persisted by the DAO layer, while
 * save_manage and isExistMsg have no column annotation and live only in memory. toJson and
 * setByJson both walk every public field, so those two in-memory fields also travel through JSON.
 */
package garneRio.EduYunClient.db.module;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "ModuleEntity")
public class ModuleEntity implements Serializable {

    @db_primarykey
    @db_column(name = "module_id")
    public int module_id;
    @db_column(name = "status")
    public int status;
    @db_column(name = "module_name")
    public String module_name; //出勤,代缴,缴费 ,商城
    @db_column(name = "module_url")
    public String module_url;
    @db_column(name = "module_index")
    public int module_index;
    @db_column(name = "module_icon_url")
    public String module_icon_url;
    @db_column(name = "module_icon_down_url")
    public String module_icon_down_url;
    @db_column(name = "can_be_edit")
    public int can_be_edit; //是否可配置，0-否，1-是
    @db_column(name = "has_new")
    public int has_new;
    @db_column(name = "request")
    public String request;

    /*临时参数，不再数据库中*/
    public int save_manage; //用来区分保存编辑和管理， 0-保存编辑，1-管理
    public int isExistMsg; //是否存在新消息，0-否，1-是


    @Override
    public String toString() {
        return "ModuleEntity{" +
                "module_id=" + module_id +
                ", status=" + status +
                ", module_name='" + module_name + '\'' +
                ", module_url='" + module_url + '\'' +
                ", module_index=" + module_index +
                ", module_icon_url='" + module_icon_url + '\'' +
                ", module_icon_down_url='" + module_icon_down_url + '\'' +
                ", can_be_edit=" + can_be_edit +
                ", has_new=" + has_new +
                ", request='" + request + '\'' +
                ", save_manage=" + save_manage +
                ", isExistMsg=" + isExistMsg +
                '}';
    }

    /**
     * Builds a JSON object keyed by each public field name. If reflection or JSON fails, the error
     * is printed and the object built so far is still returned as a string.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            Field[] fields = getClass().getFields();
            for (int i = 0; i < fields.length; i++) {
                object.put(fields[i].getName(), fields[i].get(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public void setByJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Field[] fields = this.getClass().getFields();
            for (int i = 0; i < fields.length; i++) {
                String key = fields[i].getName();
                // Keys that are absent or JSON null are skipped, so the field keeps its current
                // value; for example {"module_id":5} changes only module_id.
                if (object.isNull(key)) continue;
                // Only these five fields are read as strings. Every other public field, including
                // save_manage and isExistMsg, is read with optInt, which gives 0 when the value
                // cannot be read as a number.
                if (key.equals("module_name") || key.equals("module_url") || key.equals("module_icon_url") ||
                        key.equals("module_icon_down_url") || key.equals("request"))
                    fields[i].set(this,  object.optString(fields[i].getName()));
                else
                    fields[i].set(this,  object.optInt(fields[i].getName()));
            }
        } catch (Exception e) {
            // A failure such as malformed JSON is only printed, and fields set before it keep
            // their new values.
            e.printStackTrace();
        }
    }
}
