/*
 * Holds one circle row for the CircleData table, keyed by class_id, with the user's identity and
 * mode. The JSON constructor fills those three fields, and CircleDataDBImpl fills all four from a
 * cursor. getClassName and getCircleName build a display label from the BaseClass that
 * getBaseClass returns.
 */
package garneRio.EduYunClient.support.db.dbdata.group.circle;

import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassReference;

@db_table(name = "CircleData")
public class CircleData extends BaseClassReference {

    @db_column(name = "version")
    public long version;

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

    public CircleData() {
    }

    /**
     * optInt gives 0 for a missing or non-numeric key; version is not read here and stays 0.
     */
    public CircleData(JSONObject jsonObject) {
        class_id = jsonObject.optInt("class_id");
        user_identity = jsonObject.optInt("user_identity");
        mode_type = jsonObject.optInt("mode_type");
    }

    @Override
    public int getClassId() {
        return class_id;
    }

    /**
     * The label is the base class name, then its remark, then the id as text; with no base class
     * and id 42 this gives "42".
     */
    @Override
    public String getClassName() {
        BaseClass baseClass = getBaseClass();
        if (baseClass != null) {
            if (!TextUtils.isEmpty(baseClass.name)) {
                return baseClass.name;
            }
            if (!TextUtils.isEmpty(baseClass.class_remark)) {
                return baseClass.class_remark;
            }
        }
        return String.valueOf(class_id);
    }

    public String getCircleName() {
        return getClassName();
    }
}
