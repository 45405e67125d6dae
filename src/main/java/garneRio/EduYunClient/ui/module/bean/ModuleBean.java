/*
 * A home-screen module stored in the ModuleBean table, with rows keyed by school, class, user type
 * and module id. A bean is built in one of three ways: from a server JSON object, from an identity
 * plus an id that gets a built-in default name, or as a bare type group holding only a type id and
 * name. Equality looks at module_id alone. Static helpers route a tap to a screen by id, compare
 * two lists by id order, and join ids into a comma-separated string.
 */
package garneRio.EduYunClient.ui.module.bean;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.ui.module.ModuleClassifyActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

@db_table(name = "ModuleBean")
public class ModuleBean implements Serializable {
    @db_column(name = "school_id")
    @db_primarykey
    public int school_id;
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "user_type")
    @db_primarykey
    public int user_type;
    /**
     * Id 0 marks a blank placeholder and id 8 opens through the home-page path in
     * handlerClickModule.
     */
    @db_column(name = "module_id")//模块id
    @db_primarykey
    public int module_id;
    @db_column(name = "status")
    public int status;
    @db_column(name = "module_name")//模块名称
    public String module_name;
    @db_column(name = "module_url")//模块链接
    public String module_url;
    @db_column(name = "module_index")//模块顺序
    public int module_index;
    @db_column(name = "module_icon_down_url")
    public String module_icon_down_url;
    @db_column(name = "module_icon_url")//模块图标链接
    public String module_icon_url;
    @db_column(name = "can_be_edit")//是否可编辑
    public int can_be_edit;
    @db_column(name = "has_new")//是否有新信息
    public int has_new;
    @db_column(name = "request")
    public String request;
    @db_column(name = "module_type_id")//模块类型id
    public int module_type_id;
    @db_column(name = "module_type_name")//模块类型名称
    public String module_type_name;

    public ModuleBean() {
    }

    /**
     * Only the type fields are set, so module_id stays 0, which the adapters and the click handler
     * treat as a blank module.
     */
    public ModuleBean(int module_type_id, String module_type_name) {
        this.module_type_id = module_type_id;
        this.module_type_name = module_type_name;
    }

    //手动插入单个模块
    public ModuleBean(IdentityBean identity, int module_id) {
        school_id = identity.school_id;
        class_id = identity.class_id;
        user_type = identity.user_type;
        this.module_id = module_id;
        // Ids without an entry in getModuleName leave module_name null.
        module_name = getModuleName(module_id);
    }

    public ModuleBean(IdentityBean identity, JSONObject json) {
        school_id = identity.school_id;
        class_id = identity.class_id;
        user_type = identity.user_type;
        // optInt and optString give 0 and an empty string for missing keys, so an object without
        // module_id becomes a blank module.
        module_id = json.optInt("module_id");
        status = json.optInt("status");
        module_name = json.optString("module_name");
        module_url = json.optString("module_url");
        module_index = json.optInt("module_index");
        module_icon_down_url = json.optString("module_icon_down_url");
        module_icon_url = json.optString("module_icon_url");
        can_be_edit = json.optInt("can_be_edit");
        has_new = json.optInt("has_new");
        request = json.optString("request");
        module_type_id = json.optInt("module_type_id");
        module_type_name = json.optString("module_type_name");
    }

    //当模块一样时，返回为真
    @Override
    public boolean equals(Object o) {
        // Two beans from different schools, classes or user types are equal when their module_id
        // values match.
        if (o instanceof ModuleBean) {
            if (this == o) return true;

            ModuleBean module = (ModuleBean) o;

            return module_id == module.module_id;
        }
        return false;
    }

    //点击模块的处理
    public static void handlerClickModule(@NonNull Activity activity, @NonNull ModuleBean module) {
        handlerClickModule(activity, module, false);
    }

    //点击模块的处理, isFrist 为真时空白模块才跳转
    public static void handlerClickModule(@NonNull Activity activity, @NonNull ModuleBean module, boolean isFrist) {
        // Routing by id: 8 opens the home-page entry, 0 opens the classify screen only when
        // isFrist is true, and every other id opens the web entry with the whole bean.
        if (module.module_id == 8) {
            SkipActivityUtil.startModuleWithHomePage(activity, 8, null);
        } else if (module.module_id == 0) {//空白模块
            if (isFrist) {
                Intent intent = new Intent(activity, ModuleClassifyActivity.class);
                activity.startActivity(intent);
            }
        } else {
            SkipActivityUtil.startModuleWithWeb(activity, module);
        }
    }

    /**
     * True only when both lists have the same non-zero size and matching module_id at each index.
     * Two empty lists give false, and [1,2] against [2,1] gives false.
     */
    public static boolean isListEquals(@NonNull List<ModuleBean> list1, @NonNull List<ModuleBean> list2) {
        int size = list1.size();
        if (size > 0 && size == list2.size()) {
            for (int index = 0; index < size; index++) {
                if (list1.get(index).module_id != list2.get(index).module_id) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    //得到以","为分隔的模块id串
    public static String getModuleBeanIds(Collection<ModuleBean> beans) {
        // Appends each id with a trailing comma, then drops the last comma: ids 3, 7, 12 give
        // "3,7,12". A null or empty collection gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (beans != null && beans.size() > 0) {
            for (ModuleBean bean : beans) {
                builder.append(bean.module_id);
                builder.append(',');
            }
            //去掉最后一个逗号
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    //手动插入模块时使用的默认模块名称
    private static String getModuleName(int module_id) {
        // Ids without a case here, such as 32 or 38, fall through to null.
        switch (module_id) {
            case 1:
                return "家校沟通";
            case 2:
                return "通知中心";
            case 3:
                return "校园考勤";
            case 4:
                return "课堂检测";
            case 5:
                return "在线教学";
            case 6:
                return "成长足迹";
            case 7:
                return "安全定位";
            case 8:
                return "同步课堂";
            case 9:
                return "天天练";
            case 10:
                return "手动考勤";
            case 11:
                return "家庭作业";
            case 12:
                return "附近家教";
            case 13:
                return "日常考勤";
            case 14:
                return "课程表";
            case 15:
                return "教育资讯";
            case 16:
                return "商城";
            case 17:
                return "相册";
            case 18:
                return "考试成绩";
            case 19:
                return "学校活动";
            case 20:
                return "作文库";
            case 21:
                return "成语大全";
            case 22:
                return "在线字典";
            case 23:
                return "排行榜";
            case 24:
                return "网络作业";
            case 25:
                return "世纪秀";
            case 26:
                return "益智乐园";
            case 27:
                return "在线教学";
            case 28:
                return "在线字典";
            case 29:
                return "成语词典";
            case 30:
                return "校园直播";
            case 31:
                return "在线阅卷";
            case 33:
                return "素质评价";
            case 34:
                return "影视教育";
            case 35:
                return "安全教育";
            case 36:
                return "调课";
            case 37:
                return "会议考勤";
            case 40:
                return "校园办公";
            case 45:
                return "上班签到";
            case 46:
                return "在线选课";
            case 47:
                return "我的课表";
            case 48:
                return "课表查询";
            case 49:
                return "资源中心";
            case 50:
                return "物品申领";
            case 51:
                return "教师请假";
            case 53:
                return "党建";
            case 55:
                return "考勤中心";
            case 56:
                return "作业中心";
            default:
                break;
        }
        return null;
    }
}
