/*
 * Fetches one page of the school library over TCP and parses it into SchoolListResult, a
 * Serializable list of SchoolLib entries. getCollegeListData sends the identity fields, the paging
 * pair last_order_id and page_size, and the area, type, level and attribute filter ids. It uses
 * main command 29 and SUB_SCHOOL_LIB. Each SchoolLib carries its own list of Attribute entries
 * with R, G and B values. The listener receives the result and null on success, or null and the
 * reply content on failure.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class SchoolListResult implements Serializable {
    public long res;
    public String reason;
    /**
     * Created at declaration, so the constructor starts from a new empty list; a reply without a
     * list array leaves it empty.
     */
    public List<SchoolLib> list = new ArrayList<>();

    SchoolListResult(JSONObject object){
        res = object.optLong("res");
        reason = object.optString("reason");
        if(list !=  null && list.size() > 0){
            list.clear();
        }
        JSONArray listArray = object.optJSONArray("list");
        if(listArray != null){
            for(int i = 0 , length = listArray.length() ; i < length ; i++){
                JSONObject listObj = listArray.optJSONObject(i);
                SchoolLib schoolLib = new SchoolLib(listObj);
                list.add(schoolLib);
            }
        }
    }

    /**
     * SchoolLib and Attribute are non-static inner classes, so each keeps a reference to the
     * enclosing SchoolListResult, which is serialized along with them.
     */
    public class SchoolLib implements Serializable{
        SchoolLib(JSONObject object){
            id = object.optLong("id");
            name = object.optString("name");
            // Per the request field's comment, last_order_id is the order_id of the last record on
            // the previous page. To fetch the next page, the last entry's order_id here is sent
            // back as last_order_id.
            order_id = object.optInt("order_id");
            img = object.optString("img");
            type_name = object.optString("type_name");
            level_name = object.optString("level_name");
            if(ats !=  null && ats.size() > 0){
                ats.clear();
            }
            JSONArray atArray = object.optJSONArray("ats");
            if(atArray != null){
                for(int i = 0 , length = atArray.length() ; i < length ; i++){
                    JSONObject atObj = atArray.optJSONObject(i);
                    Attribute attr = new Attribute(atObj);
                    ats.add(attr);
                }
            }
        }
        public long id;
        public String name;
        public int order_id;
        public String img;
        public String type_name;
        public String level_name;
        public List<Attribute> ats = new ArrayList<>();
    }
    public class Attribute implements Serializable{
        Attribute(JSONObject object){
            id=object.optLong("id");
            name=object.optString("name");
            // R, G and B are read as ints and default to 0 when absent; nothing here limits their
            // range.
            R=object.optInt("R");
            G =object.optInt("G");
            B=object.optInt("B");
        }
        public long id;
        public String name;
        public int R;
        public int G;
        public int B;
    }

    public static void getCollegeListData(Context context, SchoolLibRequest request, final OnResultListener<SchoolListResult> onResultListener){
        JSONObject object = new JSONObject();
        try {
            object.put("uid",request.uid);
            object.put("school_id",request.school_id);
            object.put("user_type",request.user_type);
            object.put("class_id",request.class_id);
            object.put("last_order_id",request.last_order_id);//上页最后一条记录的order_id
            object.put("page_size",request.page_size);//每页的条数
            object.put("area_id",request.area_id);//地区id
            object.put("type_id",request.type_id);
            object.put("level_id",request.level_id);
            object.put("attribute_id",request.attribute_id);//属性id

            // As with the other loaders, a failed put means no request and no callback, and a
            // reply that fails to parse is printed without a callback.
            TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_SCHOOL_LIB, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        JSONObject object;
                        try {
                            object = new JSONObject(result.getContent());
                            SchoolListResult schoolListResult = new SchoolListResult(object);
                            onResultListener.onResult(schoolListResult,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null,result.getContent());
                    }
                }
            });
            client.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
