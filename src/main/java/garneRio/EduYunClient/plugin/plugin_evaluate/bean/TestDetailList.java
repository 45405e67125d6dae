/*
 * Collects the questions of one test and turns their chosen answers into the JSON array that is
 * sent back.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailList implements Serializable {
    public final ArrayList<TestDetailBean> testDetailBeans = new ArrayList<>();
    public int reportId;
    public int testType;//测试分类
    public int answerIndex = 0;
    public String request;

    /**
     * Builds one {id, chose} object per question in list order; chose is the answer char
     * upper-cased, so 'b' becomes "B".
     */
    public JSONArray getAnswerArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (TestDetailBean detailBean:testDetailBeans){
            JSONObject item = new JSONObject();
            item.put("id", detailBean.id);
            item.put("chose", String.valueOf(detailBean.answer).toUpperCase());
            array.put(item);
        }


        return array;
    }
}
