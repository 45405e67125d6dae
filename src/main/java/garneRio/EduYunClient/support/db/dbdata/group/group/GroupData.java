/*
 * Holds one group row for the GroupData table, keyed by class_id, with the user's identity and
 * mode. The JSON constructor fills those three fields, and GroupDataDBImpl fills all four from a
 * cursor. getGroupName returns the label that getClassName derives from the BaseClass returned by
 * getBaseClass.
 */
package garneRio.EduYunClient.support.db.dbdata.group.group;

import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassReference;

@db_table(name = "GroupData")
public class GroupData extends BaseClassReference {

    @db_column(name = "version")
    public long version;

    /**
     * 小组id
     */
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;

    /**
     * 用户身份
     */
    @db_column(name = "user_identity")
    public int user_identity;

    /**
     * 模式
     */
    @db_column(name = "mode_type")
    public int mode_type;

    public GroupData() {
    }

    /**
     * optInt yields 0 for missing keys; version is not set here and stays 0.
     */
    public GroupData(JSONObject jsonObject) {
        class_id = jsonObject.optInt("class_id");
        user_identity = jsonObject.optInt("user_identity");
        mode_type = jsonObject.optInt("mode_type");
    }

    @Override
    public int getClassId() {
        return class_id;
    }

    /**
     * Only the remark is used; with no base class or an empty remark, id 7 gives "7".
     */
    @Override
    public String getClassName() {
        BaseClass baseClass = getBaseClass();
        if (baseClass == null || TextUtils.isEmpty(baseClass.class_remark)) {
            return String.valueOf(class_id);
        }
        return baseClass.class_remark;
    }

    public String getGroupName() {
        return getClassName();
    }
}
