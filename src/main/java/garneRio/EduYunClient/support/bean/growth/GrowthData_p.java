/*
 * Wraps a growth record for local display and upload, pairing it with an upload state, the owning
 * uid, the local picture entries and a pending request body. toJSON and the JSON constructor store
 * and restore all of these so a draft can be kept between sessions. Before upload, getSendJson
 * writes each picture's uploaded address and index into the stored request body and returns that
 * same object. client_sign gives a local draft a negative identifier from makeClientSign.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面显示使用的对象，
 * 带上传记录状态
 */
public class GrowthData_p {
    /**
     * Upload state codes held in state; a restored object without a state key starts at SEND_NON.
     */
    public static final int SEND_NON = 1;
    public static final int SEND_PIC_ING = 2;
    public static final int SEND_PIC_FAIL = 3;
    public static final int SEND_CONTEN_ING = 4;
    public static final int SEND_CONTEN_FAIL = 5;
    public static final int SEND_SUCCESS = 6;
    public static final int SEND_DELETE = 7;
    /**
     * Local identifier; makeClientSign produces negative values so they stay apart from positive
     * server ids.
     */
    public int client_sign;
    public int state = SEND_NON;
    public long uid;
    /**
     * 成长记录图片对象，
     */
    public List<PicEntity> pics;
    public garneRio.EduYunClient.support.bean.growth.GrowthData growthData;
    public JSONObject sendObject;

    /**
     * Negates the current epoch seconds, e.g. 1,700,000,000,000 ms gives -1,700,000,000; calls
     * within the same second return the same value.
     */
    public static int makeClientSign() {
        //使用负数来标识，不可能跟id冲突
        return 0 - (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 不需要存储界面显示属性
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("client_sign", client_sign);
        object.put("state", state);
        object.put("uid", uid);
        if (growthData != null) {
            object.put("growthData", growthData.toJSON());
        }
        if (pics != null && !pics.isEmpty()) {
            JSONArray array = new JSONArray();
            for (PicEntity entity : pics) {
                array.put(entity.toJSON());
            }
            object.put("pics", array);
        }
        if (sendObject != null) {
            object.put("sendObject", sendObject);
        }
        return object;
    }

    public GrowthData_p() {
    }

    /**
     * Inverse of toJSON; a missing growthData, pics or sendObject key leaves that field null.
     */
    public GrowthData_p(JSONObject jsonObject) {
        client_sign = jsonObject.optInt("client_sign");
        state = jsonObject.optInt("state", SEND_NON);
        uid = jsonObject.optLong("uid");
        if (!jsonObject.isNull("growthData")) {
            growthData = new garneRio.EduYunClient.support.bean.growth.GrowthData(jsonObject.optJSONObject("growthData"));
        }
        JSONArray picJson = jsonObject.optJSONArray("pics");
        if (picJson != null) {
            int length = picJson.length();
            if (length > 0) {
                pics = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject picObject = picJson.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped, so pics can be shorter
                    // than the stored array.
                    if (picObject != null) {
                        pics.add(new PicEntity(picObject));
                    }
                }
            }
        }
        if (!jsonObject.isNull("sendObject")) {
            sendObject = jsonObject.optJSONObject("sendObject");
        }
    }

    /**
     * 生成上传所需要的json对象，每张图片的url取自上传图片后得到的地址
     */
    public JSONObject getSendJson() throws JSONException {
        // Edits sendObject in place and returns the same instance, so repeated calls overwrite pic
        // and view_count rather than adding to them; returns null when no request body has been
        // set.
        if (sendObject == null) {
            return null;
        }
        JSONArray picArray = new JSONArray();
        if (pics != null && !pics.isEmpty()) {
            int size = pics.size();
            for (int i = 0; i < size; i++) {
                JSONObject object = new JSONObject();
                // Index follows list order, e.g. two pictures give pic_index 0 and 1; a null
                // uploadUrl leaves pic_url out of that entry, since org.json removes a key put
                // with a null value.
                object.put("pic_url", pics.get(i).uploadUrl);
                object.put("pic_index", i);
                picArray.put(object);
            }
            // view_count always equals the number of entries placed in the pic array.
            sendObject.put("view_count", size);
        } else {
            sendObject.put("view_count", 0);
        }
        sendObject.put("pic", picArray);
        return sendObject;
    }

    /**
     * One picture queued for upload, kept with its local path plus the rotate and compressType
     * values, and the server address once the upload is done.
     */
    public static class PicEntity {
        public String localpath;//记录发送图片时本地保存的路径
        //作为后续图片上传成功后得到的地址存放
        public String uploadUrl;
        public int rotate;
        public int compressType;

        public PicEntity() {
        }

        PicEntity(JSONObject object) {
            localpath = object.optString("localpath");
            if (!object.isNull("uploadUrl")) {
                uploadUrl = object.optString("uploadUrl");
            }
            rotate = object.optInt("rotate");
            compressType = object.optInt("compressType");
        }

        JSONObject toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("localpath", localpath);
            // An empty or null uploadUrl is not stored, and the JSON constructor then leaves the
            // field null.
            if (!TextUtils.isEmpty(uploadUrl)) {
                object.put("uploadUrl", uploadUrl);
            }
            object.put("rotate", rotate);
            object.put("compressType", compressType);
            return object;
        }
    }

}
