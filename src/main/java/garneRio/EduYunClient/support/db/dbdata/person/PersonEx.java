/*
 * Parses one user's detail JSON object into public fields, including a nested list of Gift
 * objects. Every read uses opt methods or isNull checks, so absent keys leave defaults instead of
 * throwing. A null object leaves every field at its Java default.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人员详细信息
 */
public class PersonEx {
    public int gender;
    public long birth;//生日
    public int is_home_tutor;//是否 是家教
    public List<Gift> gifts;
    public String remark;
    public List<String> albumlist;//相册列表
    public int closeness_amount;
    public int train_center_id;

    public PersonEx(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // A missing gender defaults to 2, while a null jsonObject returns before this and leaves
        // gender at 0.
        gender = jsonObject.optInt("gender", 2);
        // birth arrives as a number in the form yyyyMMddHHmmss, parsed in the device time zone. A
        // 14-digit value such as 20200101000000 exceeds the int range, so it is read as a long.
        long birthday = jsonObject.optLong("birth");
        birth = 0;
        // Zero means no birthday; a value that fails to parse is swallowed and birth stays 0.
        if(birthday!=0){
            try {
                birth = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()     ).parse(String.valueOf(birthday)).getTime() ;
            }catch (Exception ignored){}
        }
        if (!jsonObject.isNull("remark"))
            remark = jsonObject.optString("remark");
        // albumlist stays null when there is no album_list object, but becomes an empty list when
        // that object lacks pic_list.
        if (!jsonObject.isNull("album_list")) {
            JSONObject albumlistEx = jsonObject.optJSONObject("album_list");
            if (albumlistEx != null){
                albumlist=new ArrayList<>();
                JSONArray jsonArray =albumlistEx.optJSONArray("pic_list");
                if(jsonArray!=null){
                    for(int i=0;i<jsonArray.length();i++){
                        String id =jsonArray.optString(i);
                        albumlist.add(id);
                    }
                }
            }
        }
        closeness_amount = jsonObject.optInt("closeness_amount");
        is_home_tutor = jsonObject.optInt("is_home_tutor",0);
        train_center_id = jsonObject.optInt("train_center_id",0);

        JSONArray jsonArray = jsonObject.optJSONArray("gifts");
        if (jsonArray != null) {
            int len = jsonArray.length();
            // A missing or empty gifts array leaves gifts null rather than empty, so callers must
            // null-check it.
            if (len > 0) {
                gifts = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    // optJSONObject gives null for an entry that is not an object, which yields a
                    // Gift whose fields are all null.
                    gifts.add(new Gift(jsonArray.optJSONObject(i)));
                }
            }
        }
    }

    public static class Gift{
        public String score, product_img, product_name, request;

        Gift(JSONObject jsonObject) {
            if (jsonObject == null) return;
            // Each field stays null when its key is absent or holds JSON null.
            if (!jsonObject.isNull("score"))
                score = jsonObject.optString("score");
            if (!jsonObject.isNull("product_img"))
                product_img = jsonObject.optString("product_img");
            if (!jsonObject.isNull("product_name"))
                product_name = jsonObject.optString("product_name");
            if (!jsonObject.isNull("request"))
                request = jsonObject.optString("request");
        }

    }

}
