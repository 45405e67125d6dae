/*
 * Holds the home screen's module configuration in one shared instance. getModuleConfig sends uid,
 * school, class, child and user type as JSON over TcpClient with command 7/100, and its callback
 * fills modules, module_string, wangke_pic and mSpecialModule from the reply. Each parsed module
 * is also queued as a background database task, which updates the row with the same module_id or
 * inserts a new one. module_string is written to shared preferences under the "Module" group.
 * setModuleConfig sends a chosen module_string back with command 7/101 and passes the server's res
 * and reason to its listener. The public fields are only filled inside the network callback, so
 * callers should read them after the listener fires.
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
import garneRio.EduYunClient.db.module.ModuleEntityDBImpl;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.home.bean.SpecialModule;
import garneRio.EduYunClient.util.ModuleVersionUtil;

/**
 * 单例Module数据单例类
 */

public class HomeModuleEntity implements Serializable {

    /**
     * After the first fetch, each successful reply clears this same list object and refills it, so
     * other holders of the reference see the new contents.
     */
    public List<ModuleEntity> modules;
    public String module_string;
    public String wangke_pic;

    /**
     * Kept across fetches: it is only replaced when a reply carries a non-null special_module, so
     * a reply without one leaves the previous entry in place.
     */
    public SpecialModule mSpecialModule;

    public boolean indexChange;//标记module是否改变

    private static HomeModuleEntity mEntity;

    private HomeModuleEntity() {
    }

    /**
     * Created on the first call and returned unchanged afterwards; nothing here resets it, so the
     * fields keep the last fetched data for the life of the process.
     */
    public static HomeModuleEntity getInstance() {
        if (mEntity == null) {
            mEntity = new HomeModuleEntity();
        }
        return mEntity;
    }

    /**
     * Set at the start of getModuleConfig and read in its callback by ModuleVersionUtil and the
     * error message, so it holds the context of the latest call.
     */
    private Context mContext;

    public void getModuleConfig(Context context, long uid, int school_id, int class_id, long uid_child, int user_type, OnModuleResultListener listener) {
        //获取module数据
        mContext = context;
        try {
            JSONObject joModule = new JSONObject();
            joModule.put("uid", uid);
            joModule.put("school_id", school_id);
            joModule.put("class_id", class_id);
            joModule.put("uid_child", uid_child);
            joModule.put("user_type", user_type);
            // Command 7/100 requests the configuration; the reply is only handled when it echoes
            // the same main and sub command, and any other reply returns without calling the
            // listener.
            TcpClient tcp = new TcpClient(context, 7, 100, joModule.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context1, TcpResult tcpResult) {
                    // A null result returns without calling the listener, so callers cannot count
                    // on a callback for every request.
                    if (tcpResult == null) {
                    } else if (tcpResult.getMaincommond() == 7 && tcpResult.getSubcommond() == 100) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jo = new JSONObject(tcpResult.getContent());
                                JSONArray jaModules = jo.optJSONArray("modules");
                                if (modules == null) {
                                    modules = new ArrayList<>();
                                } else {
                                    modules.clear();
                                }
                                // If the reply has no modules array, jaModules is null and the
                                // length call throws; the catch below takes it, leaving modules
                                // empty, and the listener is still called.
                                for (int i = 0, size = jaModules.length(); i < size; i++) {
                                    JSONObject item = jaModules.getJSONObject(i);
                                    ModuleEntity moduleEntity = new ModuleEntity();
                                    moduleEntity.module_id = item.optInt("module_id");
                                    moduleEntity.status = item.optInt("status");
                                    moduleEntity.module_name = item.optString("module_name");
                                    moduleEntity.module_url = item.optString("module_url");
                                    moduleEntity.module_index = item.optInt("module_index");
                                    moduleEntity.module_icon_down_url = item.optString("module_icon_down_url");
                                    moduleEntity.module_icon_url = item.optString("module_icon_url");
                                    moduleEntity.can_be_edit = item.optInt("can_be_edit");
                                    moduleEntity.has_new = item.optInt("has_new");
                                    moduleEntity.request = item.optString("request");
                                    modules.add(moduleEntity);
                                    // Each entry is queued on DBUtil.DB_THREAD as its own task, so
                                    // the database writes complete after this callback has moved
                                    // on.
                                    saveModuleData(context1, moduleEntity);//保存module数据
                                }
                                module_string = jo.optString("module_string");
                                wangke_pic = jo.optString("wangke_pic");

                                // Stored under the "Module" group with key module_string; the
                                // student store uses other keys, so the two strings do not
                                // overwrite each other.
                                FrameSharePreferenceUtil.saveObjectToSp(context1, "Module", "module_string", module_string);

                                if (!jo.isNull("special_module")) {//解析特殊的module入口信息
                                    mSpecialModule = new SpecialModule(jo.optJSONObject("special_module"));
                                }


                            } catch (Exception e) {
                                // Any parse error ends here, and the steps below still run with
                                // whatever modules and mSpecialModule hold at that point.
                                e.printStackTrace();
                            }
                            // Runs after parsing whether it succeeded or not, using the context
                            // saved when getModuleConfig was called.
                            ModuleVersionUtil.queryModuleEntity(mContext);
                            listener.onResult(mSpecialModule);
                        } else {
                            // On a failed reply the listener still receives the previously stored
                            // mSpecialModule, which may be null, before the server's content is
                            // shown as a message.
                            listener.onResult(mSpecialModule);
                            EduYunClientApp.getInstance(mContext).showMessage(tcpResult.getContent());
                        }
                    }
                }
            });
            tcp.start();
        } catch (JSONException e) {
            // Only building the request JSON can fail here; if it does, no request is sent and the
            // listener is never called.
            e.printStackTrace();
        }
    }

    public interface OnModuleResultListener {
        void onResult(SpecialModule mSpecialModule);
    }

    private void saveModuleData(Context context, ModuleEntity moduleEntity) {
        DBUtil.DB_THREAD.execute(new ModuleDBSaveThread(context, moduleEntity));
    }

    /**
     * Runs on the database thread: loads every ModuleEntity row and scans it for the same
     * module_id. For example, saving module_id 9 when a row with id 9 already exists takes the
     * update branch, and otherwise the entity is inserted.
     */
    private class ModuleDBSaveThread implements Runnable {
        private Context context;
        private ModuleEntity moduleEntity;

        public ModuleDBSaveThread(Context context, ModuleEntity moduleEntity) {
            this.context = context;
            this.moduleEntity = moduleEntity;
        }

        @Override
        public void run() {
            ModuleEntityDBImpl moduleDB = ModuleEntityDBImpl.getInstance(context);
            boolean exist = false;
            String sql = "select *from ModuleEntity ";
            List<ModuleEntity> list = moduleDB.rawQuery(sql, null);
            for (ModuleEntity module : list) {
                if (module.module_id == moduleEntity.module_id) {
                    exist = true;
                    break;
                }
            }
            if (exist) {//如果存在的话更新数据
                // Only these columns are passed to update; request is parsed from the reply but is
                // not in this list.
                moduleDB.update(moduleEntity, new String[]{"status", "module_name", "module_url",
                        "module_index", "module_icon_url", "module_icon_down_url", "can_be_edit", "has_new"});
            } else {//不存在的话插入数据
                moduleDB.insert(moduleEntity);
            }
        }
    }


    /**
     * 设置module
     */
    public interface ModuleConfigListener {
        /**
         * res and reason come from the reply through optInt and optString, so missing keys arrive
         * as 0 and an empty string.
         */
        void setTcpResult(int res, String reason);
    }

    public void setModuleConfig(Context context, long uid, int school_id, int class_id, long uid_child, int user_type, String module_string, ModuleConfigListener listener) {
        try {
            JSONObject joModule = new JSONObject();
            joModule.put("uid", uid);
            joModule.put("school_id", school_id);
            joModule.put("class_id", class_id);
            joModule.put("uid_child", uid_child);
            joModule.put("user_type", user_type);
            joModule.put("module_string", module_string);

            // Command 7/101 carries the chosen module_string; unlike the fetch, this reply is not
            // checked for command numbers or isSuccessed before its content is parsed.
            TcpClient tcp = new TcpClient(context, 7, 101, joModule.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context1, TcpResult tcpResult) {
                    if (tcpResult == null) {
                    } else {
                        try {
                            JSONObject jo = new JSONObject(tcpResult.getContent());
                            int res = jo.optInt("res");
                            String reason = jo.optString("reason");
                            // The listener may be null here; if the content is not JSON, the
                            // exception is printed and the listener is not called.
                            if (listener != null) {
                                listener.setTcpResult(res, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            tcp.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
