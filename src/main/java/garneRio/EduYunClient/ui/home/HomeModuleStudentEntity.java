/*
 * Fetches and stores the student home module configuration in one shared instance.
 * getStudentModule sends the user fields with command 7/102, fills modules from each item's JSON,
 * and reads wangke_pic, module_string and big_module_string from the reply. Both strings go to
 * shared preferences under the "Module" group. Each module is copied into a ModuleStudentEntity
 * and saved on DBUtil.DB_THREAD, updating the row with the same module_id or inserting a new one.
 * The listener gets mSpecialModule after a successful reply and null after a failed one.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.db.DBUtil;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.db.module.ModuleStudentEntity;
import garneRio.EduYunClient.db.module.ModuleStudentEntityDBImpl;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.home.bean.SpecialModule;

public class HomeModuleStudentEntity implements Serializable {

    /**
     * The same list object is cleared and refilled on each successful reply once it exists.
     */
    public List<ModuleEntity> modules;
    public String module_string;
    public String big_module_string;
    public int big_module_pr;
    public String wangke_pic;

    public SpecialModule mSpecialModule;

    public boolean indexChange;//标记module是否改变

    private static HomeModuleStudentEntity mEntity;

    private HomeModuleStudentEntity() {
    }

    /**
     * Created on the first call and then reused, so the fields keep the last fetched student data
     * for the life of the process.
     */
    public static HomeModuleStudentEntity getInstance() {
        if (mEntity == null) {
            mEntity = new HomeModuleStudentEntity();
        }
        return mEntity;
    }

    public void getStudentModule(Context context, long uid, int school_id, int class_id, long uid_child
            , int user_type, OnModuleResultListener listener) {
        //获取module数据
        try {
            JSONObject joModule = new JSONObject();
            joModule.put("uid", uid);
            joModule.put("school_id", school_id);
            joModule.put("class_id", class_id);
            joModule.put("uid_child", uid_child);
            joModule.put("user_type", user_type);
            // Only replies echoing command 7/102 are handled; a null result or a reply for another
            // command returns without calling the listener.
            TcpClient tcp = new TcpClient(context, 7, 102, joModule.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context1, TcpResult tcpResult) {
                    if (tcpResult == null) {
                    } else if (tcpResult.getMaincommond() == 7 && tcpResult.getSubcommond() == 102) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jo = new JSONObject(tcpResult.getContent());
                                JSONArray jaModules = jo.optJSONArray("modules");
                                if (modules == null) {
                                    modules = new ArrayList<>();
                                } else {
                                    modules.clear();
                                }
                                for (int i = 0, size = jaModules.length(); i < size; i++) {
                                    JSONObject item = jaModules.getJSONObject(i);
                                    ModuleEntity moduleEntity = new ModuleEntity();
                                    // The entity is filled from the whole item text in one call
                                    // rather than field by field.
                                    moduleEntity.setByJson(item.toString());
                                    modules.add(moduleEntity);
                                    saveModuleData(context1, moduleEntity);//保存module数据
                                }
                                wangke_pic = jo.optString("wangke_pic");
                                module_string = jo.optString("module_string");
                                big_module_string = jo.optString("big_module_string");
                                // Keys module_string_s and module_string_s_b keep the student
                                // strings apart from the module_string key used for the other
                                // configuration.
                                FrameSharePreferenceUtil.saveObjectToSp(context1, "Module", "module_string_s", module_string);
                                FrameSharePreferenceUtil.saveObjectToSp(context1, "Module", "module_string_s_b", big_module_string);

                                if (!jo.isNull("special_module")) {//解析特殊module入口信息
                                    // Replaced only when the reply has a non-null special_module;
                                    // otherwise the earlier value stays and is passed to the
                                    // listener.
                                    mSpecialModule = new SpecialModule(jo.optJSONObject("special_module"));
                                }

                            } catch (Exception e) {
                                // A parse error ends here, including a reply with no modules
                                // array, which throws on the length call after modules was
                                // cleared; the listener is still called.
                                e.printStackTrace();
                            }
                            listener.onResult(mSpecialModule);
                        } else {
                            // A failed reply passes null rather than the stored special module,
                            // and the server content is then shown as a message.
                            listener.onResult(null);
                            EduYunClientApp.getInstance(context1).showMessage(tcpResult.getContent());
                        }
                    }
                }
            });
            tcp.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnModuleResultListener {
        void onResult(SpecialModule mSpecialModule);
    }

    private void saveModuleData(Context context, ModuleEntity moduleEntity) {
        DBUtil.DB_THREAD.execute(new HomeModuleStudentEntity.ModuleDBSaveThread(context, moduleEntity));
    }

    /**
     * Each task converts the ModuleEntity into a ModuleStudentEntity through toJson and setByJson,
     * then loads every ModuleStudentEntity row to look for the same module_id.
     */
    private class ModuleDBSaveThread implements Runnable {
        private Context context;
        private ModuleEntity module;

        public ModuleDBSaveThread(Context context, ModuleEntity moduleEntity) {
            this.context = context;
            this.module = moduleEntity;
        }

        @Override
        public void run() {
            ModuleStudentEntity moduleEntity = new ModuleStudentEntity();
            moduleEntity.setByJson(module.toJson());
            ModuleStudentEntityDBImpl moduleDB = ModuleStudentEntityDBImpl.getInstance(context);
            boolean exist = false;
            String sql = "select *from ModuleStudentEntity ";
            List<ModuleStudentEntity> list = moduleDB.rawQuery(sql, null);
            for (ModuleStudentEntity mod : list) {
                if (mod.module_id == module.module_id) {
                    exist = true;
                    break;
                }
            }
            if (exist) {//如果存在的话更新数据
                // Unlike the save in HomeModuleEntity, request is among the columns passed to
                // update here.
                moduleDB.update(moduleEntity, new String[]{"status", "module_name", "module_url", "module_index",
                        "module_icon_url", "module_icon_down_url", "request",
                        "can_be_edit", //是否可编辑
                        "has_new"});
            } else {//不存在的话插入数据
                moduleDB.insert(moduleEntity);
            }
        }
    }
}
