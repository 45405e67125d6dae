/*
 * Holds one class row for the ClassData table, keyed by class_id, with school, validation and
 * service fields beside identity and mode. It is built either from a server JSON object or, via
 * ClassDataDBImpl, from a cursor. getClassName combines the BaseClass from getBaseClass with
 * school_id to produce a display label.
 */
package garneRio.EduYunClient.support.db.dbdata.group.class_;

import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassReference;

/**
 * 班级信息
 */
@db_table(name = "ClassData")
public class ClassData extends BaseClassReference {

    @db_column(name = "version")
    public long version;

    /**
     * 班级id
     */
    @db_column(name = "class_id")
    @db_primarykey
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

    /**
     * 学校ID
     */
    @db_column(name = "school_id")
    public int school_id;

    /**
     * 学校名
     */
    @db_column(name = "school_name")
    public String school_name;

    /**
     * 校验
     */
    @db_column(name = "vali_status")
    public int vali_status;

    /**
     * 服务类型
     */
    @db_column(name = "service_type")
    public int service_type;

    @db_column(name = "is_solid_school")
    public int is_solid_school;

    public ClassData() {

    }

    /**
     * Numeric keys use optInt, so a missing key gives 0; version is left at 0 here.
     */
    public ClassData(JSONObject jsonObject) {
        class_id = jsonObject.optInt("class_id");
        user_identity = jsonObject.optInt("user_identity");
        mode_type = jsonObject.optInt("mode_type");
        school_id = jsonObject.optInt("school_id");
        // isNull is true for a missing key or a JSON null, so either case leaves school_name null
        // instead of taking optString's text.
        if (!jsonObject.isNull("school_name")) {
            school_name = jsonObject.optString("school_name");
        }
        vali_status = jsonObject.optInt("vali_status");
        service_type = jsonObject.optInt("service_type");
        is_solid_school = jsonObject.optInt("is_solid_school");
    }

    @Override
    public int getClassId() {
        return class_id;
    }

    /**
     * With no base class the label is the id as text. With school_id 0 only the remark is used,
     * falling back to the id. Otherwise the name and remark are combined: name "Grade 3" and
     * remark "Art" give "Grade 3(Art)". An empty part drops out, and if both are empty the label
     * is the id.
     */
    @Override
    public String getClassName() {
        BaseClass baseClass = getBaseClass();
        if (baseClass == null) {
            return String.valueOf(class_id);
        }
        if (school_id == 0) {
            if (TextUtils.isEmpty(baseClass.class_remark)) {
                return String.valueOf(class_id);
            } else {
                return baseClass.class_remark;
            }
        } else {
            if (TextUtils.isEmpty(baseClass.name)) {
                if (TextUtils.isEmpty(baseClass.class_remark)) {
                    return String.valueOf(class_id);
                } else {
                    return baseClass.class_remark;
                }
            } else {
                if (TextUtils.isEmpty(baseClass.class_remark)) {
                    return baseClass.name;
                } else {
                    return baseClass.name + "(" + baseClass.class_remark + ")";
                }
            }
        }
    }

}
