/*
 * Sends a batch score-line query and turns the reply into a BatchLineResult holding per-year
 * lines, the category list and the province. getBatchLine serialises the caller's JSON unchanged,
 * runs it through TcpClient and, on transport success, parses the body with the package-private
 * constructor. Inner BatchLine objects are built one per element of the reply's "list" array. The
 * listener is called with the parsed object and its own res and reason, or with null, 0 and the
 * raw reply text when the transport fails.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;

public class BatchLineResult implements Serializable{
    public long res;
    public String reason;
    public List<BatchLine> list;
    public int type_id;
    public String type_name;
    public List<SDEnum> type;
    public int province_id;
    public String province_name;

    public BatchLineResult() {
    }

    /**
     * Missing scalar keys fall back to optLong/optInt zero and optString empty string, so a reply
     * of {} gives res 0, empty lists and province_name "".
     */
    BatchLineResult(JSONObject jsonObject) {
        res = jsonObject.optLong("res");
        reason = jsonObject.optString("reason");
        JSONArray jarList = jsonObject.optJSONArray("list");
        // Both lists are created before parsing, so an absent or non-array "list" or "type" key
        // leaves an empty list rather than null.
        list = new ArrayList<>();
        if (jarList != null) {
            for (int i = 0; i < jarList.length(); i++) {
                list.add(new BatchLine(jarList.optJSONObject(i)));
            }
        }
        type_id = jsonObject.optInt("type_id");
        type_name = jsonObject.optString("type_name");
        JSONArray jarType = jsonObject.optJSONArray("type");
        type = new ArrayList<>();
        if (jarType != null) {
            for (int i = 0; i < jarType.length(); i++) {
                type.add(new SDEnum(jarType.optJSONObject(i)));
            }
        }
        province_id = jsonObject.optInt("province_id");
        province_name = jsonObject.optString("province_name");
        if (TextUtils.isEmpty(province_name)) {
            province_name = "";
        }
    }

    /**
     * Each field is only assigned when its key is present and not JSON null, so a missing "level"
     * stays null here instead of becoming an empty string.
     */
    public class BatchLine implements Serializable{
        public String year;
        public String avg_point;
        public String avg_position;
        public String type;
        public String level;

        BatchLine(JSONObject jsonObject) {
            if (!jsonObject.isNull("year")) {
                year = jsonObject.optString("year");
            }
            if (!jsonObject.isNull("avg_point")) {
                avg_point = jsonObject.optString("avg_point");
            }
            if (!jsonObject.isNull("avg_position")) {
                avg_position = jsonObject.optString("avg_position");
            }
            if (!jsonObject.isNull("type")) {
                type = jsonObject.optString("type");
            }
            if (!jsonObject.isNull("level")) {
                level = jsonObject.optString("level");
            }
        }
    }

    public interface onBatchLineListener {
        void onBatchLine(BatchLineResult batchLineResult, long result, String reason);
    }

    /*批次分数线查询*/
    public static void getBatchLine(Context context, JSONObject jsonObject, onBatchLineListener onResultListener) {
        // The caller's JSON is sent as is; nothing from the account data is added to it, so the
        // caller must supply every request field.
        new TcpClient(context, 29, Sub_Evaluation.SUB_BATCH_LINE, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A successful transport does not mean res is positive; the parsed object is
                // passed on whatever res holds, and the listener must check it.
                if (result.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        BatchLineResult requestResult = new BatchLineResult(jsonObject);
                        onResultListener.onBatchLine(requestResult, requestResult.res, requestResult.reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    onResultListener.onBatchLine(null, 0, result.getContent());
            }
        }).start();
    }
}
