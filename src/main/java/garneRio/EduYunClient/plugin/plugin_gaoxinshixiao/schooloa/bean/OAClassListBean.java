/*
 * Fetches the grades and classes available for an approval and tracks which classes are chosen.
 * getOAClassBean sends the caller's request object over a TcpClient and parses any successful
 * reply into grades, each holding its classes. Selection lives in each grade's selectClassIds set,
 * which the JSON constructor never fills.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

/**
 * 选择审批班级的bean
 */
public class OAClassListBean implements Serializable {
    public long res;
    public String reason;
    public List<OAGrade> list;

    /**
     * Leaves list null; only the JSON constructor creates it.
     */
    public OAClassListBean(){

    }

    OAClassListBean(JSONObject object) {
        this.res = object.optLong("res");
        this.reason = object.optString("reason");

        list = new ArrayList<>();

        JSONArray list = object.optJSONArray("list");
        if (list != null) {
            int size = list.length();
            for (int i = 0; i < size; i++) {
                JSONObject object1 = list.optJSONObject(i);
                OAGrade oaGrade = new OAGrade(object1);
                this.list.add(oaGrade);
            }
        }
    }


    public static void getOAClassBean(Context context, JSONObject object, final OnResultListener<OAClassListBean> onResultListener) {
        TcpClient tcpClient = new TcpClient(context, 4, 56, object.toString()
                , new onTcpListener() {

            @Override
            public void onResult(Context msgContext, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject object1 = new JSONObject(result.getContent());
                        // res is not checked here, so a refused request still arrives as a bean
                        // and the caller must inspect res and reason.
                        OAClassListBean listBean = new OAClassListBean(object1);
                        onResultListener.onResult(listBean, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Transport failure: a null bean with the raw content.
                    onResultListener.onResult(null, result.getContent());
                }
            }
        });
        tcpClient.start();
    }


    /**
     * 年级的bean
     */
    public class OAGrade implements Serializable {

        public long id;
        public String name;
        public List<OAClass> list = new ArrayList<>();
        /**
         * Ids of the selected classes; isSelect and isAllSelect read only its size.
         */
        public final Set<Long> selectClassIds = new HashSet<>();

        OAGrade(JSONObject object) {
            this.id = object.optLong("id");
            this.name = object.optString("name");
            // Replaces the list from the field initializer, so the grade holds only the classes in
            // the reply, in reply order.
            this.list = new ArrayList<>();
            JSONArray list = object.optJSONArray("list");
            if (list != null) {
                int size = list.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object1 = list.optJSONObject(i);
                    OAClass oac = new OAClass(object1);
                    this.list.add(oac);
                }
            }
        }

        public boolean isSelect() {
            if (selectClassIds.size() > 0) {
                return true;
            }
            return false;
        }

        /**
         * Compares counts only: a grade with 3 classes and 3 ids in the set reports all selected,
         * whichever ids they are.
         */
        public boolean isAllSelect() {
            return isSelect() && list.size() == selectClassIds.size();
        }

        /**
         * Leaves id 0, name null and list empty.
         */
        public OAGrade(){

        }
    }

    /**
     * 班级的Bean
     */
    public class OAClass implements Serializable {
        public long id;
        public String name;

        /**
         * Missing keys give id 0 and an empty name.
         */
        OAClass(JSONObject object) {
            this.id = object.optLong("id");
            this.name = object.optString("name");
        }
    }


}
