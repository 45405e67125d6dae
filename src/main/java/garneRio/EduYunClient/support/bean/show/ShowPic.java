/*
 * One picture of a show, with image URL, thumbnail and index, converted to and from JSON.
 * getArrayStr turns a list into JSON array text through toJson. getList(String) parses the text
 * and hands the array to getList(JSONArray), which builds one ShowPic for each element that is an
 * object. Errors are logged and the element is dropped. An empty input gives null, not an empty
 * list.
 */
package garneRio.EduYunClient.support.bean.show;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPic {
    public String img;
    public String img_thumbnail;
    public int pic_index;

    public ShowPic(){}

    /**
     * A null object leaves the defaults: null strings and index 0. The isNull checks stop a JSON
     * null from being read by optString as the text "null".
     */
    public ShowPic(JSONObject data){
        if (data == null){
            return;
        }
        /** 视听图片地址 */
        if (!data.isNull("img")){
            img = data.optString("img");
        }
        /** 视听缩略图 */
        if (!data.isNull("img_thumbnail")){
            img_thumbnail = data.optString("img_thumbnail");
        }
        // A missing pic_index reads as 0.
        pic_index = data.optInt("pic_index");
    }
    /**
     * Empty image strings are left out, so a round trip through the constructor gives null rather
     * than "".
     */
    public JSONObject toJson() throws JSONException{
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(img)){
            json.put("img", img);
        }
        if (!TextUtils.isEmpty(img_thumbnail)){
            json.put("img_thumbnail", img_thumbnail);
        }
        json.put("pic_index", pic_index);
        return json;
    }

    /**
     * Returns null for a null or empty list, and also when no element could be serialized. Callers
     * must handle null, since this never returns "[]".
     */
    public static String getArrayStr(List<ShowPic> pics){
        if (pics != null && pics.size() > 0){
            JSONArray jsonArray = new JSONArray();
            for (ShowPic pic : pics) {
                JSONObject json = null;
                try {
                    json = pic.toJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null){
                    jsonArray.put(json);
                }
            }
            if (jsonArray.length() > 0) {
                return jsonArray.toString();
            }
        }
        return null;
    }

    public static List<ShowPic> getList(String pics){
        if (TextUtils.isEmpty(pics)){
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(pics);
            return getList(array);
        } catch (JSONException e) {//json解析失败
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Elements that are not objects are skipped, so the list can be shorter than the array. For
     * example, [{"img":"a"},3] gives one ShowPic. If every element is skipped, an empty list is
     * returned, because the null return covers only an empty array.
     */
    public static List<ShowPic> getList(JSONArray array){
        if (array == null){
            return null;
        }
        int size = array.length();
        if (size == 0){
            return null;
        }
        List<ShowPic> pics = new ArrayList<>();
        for (int i = 0; i < size; i++){
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json == null){
                continue;
            }
            pics.add(new ShowPic(json));
        }
        return pics;
    }
}
