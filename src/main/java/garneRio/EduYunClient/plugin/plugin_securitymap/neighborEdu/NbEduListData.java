/*
 * Fetches nearby education listings from the server over the host's TCP channel and turns the JSON
 * reply into EduInfo objects, each with its Medal list. The short getEduList overload supplies
 * fixed defaults and delegates to the full one. The full one builds a request JSON object, sends
 * it with command pair 15/10 and parses the reply inside the asynchronous onTcpListener callback.
 * Results go to onEduListResultListener: either a parsed list with a null message, or a null list
 * with an error text.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

//周边教育列表数据
public class NbEduListData {

    public List<EduInfo> eduList;

    /**
     * Defaults: page size 50, last_id 0 for the first page, and filter_type 2 so the filter-only
     * fields are left out of the request. types and the query text are empty, and the trailing
     * zeros are never sent.
     */
    public void getEduList(Context context, LatLng currentCoordinate, int radius, onEduListResultListener onEduListResultListener) {
        getEduList(context,currentCoordinate,radius,50,0,2,"","",0,0,0,0,0,onEduListResultListener);
    }
    /**
     *
     * @param context 发起请求的Activity
     * @param currentCoordinate 新传百度坐标点
     * @param radius 搜索半径
     * @param pageSize 每页数量
     * @param last_id 上次请求最后一个老师id
     * @param filter_type 搜索分类，0：学校，1：补习 2：全部
     * @param types 类型筛选，0：初中，1：高中，2：幼儿园，3：...多个用逗号分割，NULL时不生效，搜索教育公司枚举--0：教育服务，1：文化艺术，2：舞蹈，3：美术，4：音乐，5：语言培训，6：编程班，7：体育，8：幼小衔接，9：托管，10：其他
     * @param context2 实时查询pattern_name匹配
     * @param validation_info 1:个人认证，2：机构认证
     * @param school_property 办学性质 0：公办，1：民办，多个逗号分割
     * @param grade 年级 0：小班，1：中班，2：大班，n:第n年级，多个逗号分割
     * @param teaching_mode 教学模式 0:面授学，1：直播，2：录播，输入多个逗号分割
     * @param teacher_count 机构老师数量 0:10人以下，1：10-99，2：100-999，3：1000+
     * @param onEduListResultListener 请求结果监听
     */
    public void getEduList(final Context context, LatLng currentCoordinate, int radius, int pageSize, int last_id, int filter_type,
                           String types, String context2, int validation_info, int school_property,
                           int grade, int teaching_mode, int teacher_count,  final onEduListResultListener onEduListResultListener){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("self_lat",currentCoordinate.latitude);
            jsonObject.put("self_lng",currentCoordinate.longitude);
            jsonObject.put("radius",radius);
            jsonObject.put("page_size",pageSize);
            jsonObject.put("last_id",last_id);
            jsonObject.put("filter_type",filter_type);
            jsonObject.put("types",types);
            jsonObject.put("context",context2);
            // With filter_type 2 these five keys are omitted from the request entirely, not sent
            // as zero, so the server sees no value for them.
            if(filter_type!=2){//filter_type为2，搜索全部，剩下参数无效
                jsonObject.put("validation_info",validation_info);
                jsonObject.put("year",school_property);
                jsonObject.put("gender",grade);
                jsonObject.put("teaching_mode",teaching_mode);
                jsonObject.put("teacher_count",teacher_count);
            }
            // context must be an Activity because it is cast here; the same 15/10 command pair is
            // checked again on the reply.
            HostImpl.getHostInterface(context).startTcp((Activity) context, 15, 10, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // A null result returns without calling the listener, so the caller
                            // gets no callback at all in that case.
                            if(result == null){
                                return;
                            }
                            // Replies carrying any other command pair are ignored silently.
                            if (result.getMaincommond() == 15 && result.getSubcommond() == 10) {
                                if(result.isSuccessed()){
                                    try {
                                        // The content must be a JSON array of objects; an empty
                                        // array yields an empty list, not null.
                                        JSONArray array = new JSONArray(result.getContent());
                                        List<EduInfo> lastEduList = new ArrayList<>();
                                        EduInfo eduInfo;
                                        JSONObject currentObject;
                                        int count = array.length();
                                        for (int i = 0; i < count; i++) {
                                            eduInfo = new EduInfo();
                                            currentObject = array.getJSONObject(i);
                                            // The opt getters never throw: a missing key gives 0
                                            // for ints and longs, NaN for doubles and an empty
                                            // string for strings.
                                            eduInfo.id = currentObject.optInt("id");
                                            eduInfo.lat = currentObject.optDouble("lat");
                                            eduInfo.lng = currentObject.optDouble("lng");
                                            eduInfo.tel = currentObject.optString("tel");
                                            eduInfo.name = currentObject.optString("name");
                                            eduInfo.type = currentObject.optInt("type");
                                            eduInfo.year = currentObject.optInt("year");
                                            eduInfo.education_address = currentObject.optString("education_address");
                                            eduInfo.education_radius = currentObject.optString("education_radius");
                                            eduInfo.cost_info = currentObject.optString("cost_info");
                                            eduInfo.distence = currentObject.optInt("distence");
                                            eduInfo.sex = currentObject.optInt("sex");
                                            eduInfo.uid = currentObject.optLong("uid");
                                            eduInfo.img = currentObject.optString("img");
                                            eduInfo.thumbnail_img = currentObject.optString("thumbnail_img");
                                            eduInfo.teacher_count = currentObject.optString("teacher_count");
                                            eduInfo.medals = new ArrayList<>();
                                            // getJSONArray throws when "medals" is absent or not
                                            // an array, which sends the whole reply to the
                                            // parse-error branch; no partial list is delivered.
                                            JSONArray medalArray = currentObject.getJSONArray("medals");
                                            int count2 = medalArray.length();
                                            Medal medal;
                                            JSONObject itemObject;
                                            for (int j = 0; j < count2; j++) {
                                                medal = new Medal();
                                                itemObject = medalArray.getJSONObject(j);
                                                medal.is_gray = itemObject.optInt("is_gray");
                                                medal.type = itemObject.optInt("type");
                                                eduInfo.medals.add(medal);
                                            }
                                            lastEduList.add(eduInfo);
                                        }
                                        // The listener is called only after every row has parsed,
                                        // with a null error message.
                                        if(onEduListResultListener!=null){
                                            onEduListResultListener.onResult(lastEduList,null);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        if(onEduListResultListener!=null){
                                            onEduListResultListener.onResult(null,"数据解析异常");
                                        }
                                    }
                                }else {
                                    // On a failed request the server's content text becomes the
                                    // error message; if that content is null, both arguments are
                                    // null.
                                    if(onEduListResultListener!=null){
                                        onEduListResultListener.onResult(null,result.getContent());
                                    }
                                }
                            }
                        }
                    });
        }catch (JSONException e){
            e.printStackTrace();
            if(onEduListResultListener!=null){
                onEduListResultListener.onResult(null,"json异常");
            }
        }
    }

    /**
     * On success errorMsg is null; on failure eduInfoList is null and errorMsg holds either a
     * fixed text or the server content.
     */
    interface onEduListResultListener{
        //请求结果监听
       void onResult(List<EduInfo> eduInfoList,String errorMsg);
    }

    /**
     * One entry of an EduInfo's medals array, filled from the keys "is_gray" and "type".
     */
    public class Medal{
        //获奖类型(1:品牌创始者，2：特效赠险，3：电子合同)

        //0：正常，1：置灰
        public int is_gray;

        public int type;
    }

    /**
     * One parsed row of the reply. Each field is read from the JSON key of the same name.
     */
    class EduInfo{
        //ID
        public int id;
        //服务用户ID
        public long uid;
        //头像缩略图路径
        public String thumbnail_img;
        //头像原图路径
        public String img;
        //机构/学校 名称
        public String name;
        //性别，1男，2女，0未知
        public int sex;
        //经
        public double lng;
        //纬
        public double lat;
        //距离中心点距离
        public int distence;

        public String cost_info;
        //类型：1:个人，2：机构,3:社区老师
        public int type;
        //创始时间
        public int year;
        //固话
        public String tel;
        public String education_address;
        public String education_radius;
        public String teacher_count;
        //勋章数组
        public List<Medal> medals;
    }
}
