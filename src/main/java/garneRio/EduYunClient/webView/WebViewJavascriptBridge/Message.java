/*
 * Converts bridge messages between Java objects and the JSON text passed to and from the page.
 * toJson writes all five fields into one object, and toArrayList reads an array of such objects
 * back field by field through optString. The fields are plain mutable strings with no checks, so
 * one message can carry call fields, reply fields or both.
 */
package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bridge message, as JSON: a call (handlerName, data, callbackId when the sender wants a reply)
 * or a reply (responseId = the call's callbackId, responseData).
 */
public class Message {

    /**
     * These keys are used by both toJson and toArrayList, so renaming one changes the JSON format
     * in both directions.
     */
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * A null field is left out of the output, because org.json's put removes the key when the
     * value is null; a message with only handlerName and data set gives
     * {"data":...,"handlerName":...}.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(CALLBACK_ID, callbackId);
            jo.put(RESPONSE_ID, responseId);
            jo.put(RESPONSE_DATA, responseData);
            jo.put(DATA, data);
            jo.put(HANDLER_NAME, handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Parses the page's queue (a JSON array of messages). Object or array payloads are kept as
     * their JSON text; a malformed queue gives an empty list.
     */
    public static List<Message> toArrayList(String json) {
        List<Message> list = new ArrayList<>();
        if (json == null || json.length() == 0) {
            return list;
        }
        try {
            // Text that is not a JSON array throws here, before anything is added to the list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for entries that are not objects, so they are skipped
                // without stopping the loop; for example [{"handlerName":"a"},5] yields one
                // message.
                JSONObject jo = array.optJSONObject(i);
                if (jo == null) {
                    continue;
                }
                Message m = new Message();
                m.callbackId = optString(jo, CALLBACK_ID);
                m.responseId = optString(jo, RESPONSE_ID);
                m.responseData = optString(jo, RESPONSE_DATA);
                m.data = optString(jo, DATA);
                m.handlerName = optString(jo, HANDLER_NAME);
                list.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** null for a missing or JSON null value, the text otherwise. */
    private static String optString(JSONObject jo, String key) {
        // A missing key and an explicit JSON null give the same result, so a reply with
        // "responseData":null reads the same as one without that key.
        if (!jo.has(key) || jo.isNull(key)) {
            return null;
        }
        // toString turns any value into text: {"data":{"a":1}} gives data {"a":1}, 5 gives "5" and
        // true gives "true".
        return jo.opt(key).toString();
    }
}
