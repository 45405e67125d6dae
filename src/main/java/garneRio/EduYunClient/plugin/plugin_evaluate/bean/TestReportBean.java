/*
 * One test report entry read from JSON: its id plus the request and time texts, which stay null
 * when missing or JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 测评报告
 */
public class TestReportBean implements Serializable {
    public int id;
    public String request;
    public String time;

    public TestReportBean(JSONObject object){
        id = object.optInt("id");
        if(!object.isNull("time"))
            time = object.optString("time");
        if(!object.isNull("request"))
            request = object.optString("request");

    }
}
