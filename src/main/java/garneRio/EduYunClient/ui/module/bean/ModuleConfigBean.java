/*
 * Holds extra module settings for one identity in the ModuleConfigBean table, keyed by school,
 * class and user type. The JSON constructor fills the three string fields from the server
 * response.
 */
package garneRio.EduYunClient.ui.module.bean;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 功能    ：模块的一些额外配置项
 */
@db_table(name = "ModuleConfigBean")
public class ModuleConfigBean {
    @db_column(name = "school_id")
    @db_primarykey
    public int school_id;
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "user_type")
    @db_primarykey
    public int user_type;

    @db_column(name = "wangke_pic")
    public String wangke_pic;
    @db_column(name = "module_string")
    public String module_string;
    @db_column(name = "big_module_string")
    public String big_module_string;

    public ModuleConfigBean() {
    }

    public ModuleConfigBean(IdentityBean identity) {
        school_id = identity.school_id;
        class_id = identity.class_id;
        user_type = identity.user_type;
    }

    public ModuleConfigBean(IdentityBean identity, JSONObject json) {
        this(identity);
        // Each isNull check means a missing key or a JSON null leaves the field null instead of
        // whatever optString would return.
        if (!json.isNull("wangke_pic")) {
            wangke_pic = json.optString("wangke_pic");
        }
        if (!json.isNull("module_string")) {
            module_string = json.optString("module_string");
        }
        if (!json.isNull("big_module_string")) {
            big_module_string = json.optString("big_module_string");
        }
    }

}
