/*
 * A picture waiting to be published: its local path, its URL once uploaded, a rotation and
 * compressType. It is stored as JSON array text. getArrayStr serializes a list through toJSON, and
 * getList(String) parses the text back through the private getList(JSONArray). Unlike ShowPic, a
 * parse failure returns null without logging, and every array element produces an entry.
 */
package garneRio.EduYunClient.support.bean.show.publish;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPicP {
    public String img_path;
    public String img_url;
    public int rotate;
    public int compressType;

    public ShowPicP(){}

    /**
     * A null object leaves the defaults: null strings and zero ints. The isNull checks keep a JSON
     * null from becoming the text "null".
     */
    public ShowPicP(JSONObject json){
        if (json == null) {
            return;
        }
        if (!json.isNull("img_path")) {//照片本地存储地址
            img_path = json.optString("img_path");
        }
        if (!json.isNull("img_url")) {//照片在服务器的地址
            img_url = json.optString("img_url");
        }
        rotate = json.optInt("rotate");
        compressType = json.optInt("compressType");
    }

    /**
     * Package-private, so only code in this package, such as getArrayStr, can serialize a single
     * picture.
     */
    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("img_path", img_path);
        if (!TextUtils.isEmpty(img_url)) {
            json.put("img_url", img_url);
        }
        json.put("rotate", rotate);
        json.put("compressType", compressType);
        return json;
    }

    /**
     * Returns null for a null or empty list, and also when every picture fails to serialize.
     */
    public static String getArrayStr(List<ShowPicP> pics){
        if (pics != null && pics.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (ShowPicP pic : pics) {
                JSONObject jsonP = null;
                try {
                    jsonP = pic.toJSON();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonP != null) {
                    jsonArray.put(jsonP);
                }
            }
            if (jsonArray.length() > 0) {
                return jsonArray.toString();
            }
        }
        return null;
    }

    /**
     * Returns null without logging when the text is empty or is not a valid JSON array.
     */
    public static List<ShowPicP> getList(String pics){
        if (TextUtils.isEmpty(pics)) {
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(pics);
            return getList(array);
        } catch (JSONException e) {//json解析失败
            return null;
        }
    }

    /**
     * optJSONObject gives null for an element that is not an object, and the constructor then
     * makes a ShowPicP with only defaults. So the list always has the same length as the array.
     * For example, [{"img_path":"a"},5] gives two entries, and the second has a null path.
     */
    private static List<ShowPicP> getList(JSONArray array){
        if (array == null) {
            return null;
        }
        int size = array.length();
        if (size == 0) {
            return null;
        }
        List<ShowPicP> pics = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            pics.add(new ShowPicP(array.optJSONObject(i)));
        }
        return pics;
    }
}
