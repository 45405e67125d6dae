/*
 * One multiple-choice test question built from a JSON object, holding the option texts A to D and
 * the student's chosen answer.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 测试题
 */
public class TestDetailBean implements Serializable {
    public int id;//题目ID

    public String content;

    public String A;

    public String B;

    public String C;

    public String D;
    public int num;

    /**
     * Stays char 0 until an answer is chosen, because the constructor never sets it.
     */
    public char answer = 0; //答案


    public TestDetailBean(JSONObject object){
        num = object.optInt("num");
        id = object.optInt("id");

        // isNull is true both for a missing key and for an explicit JSON null, so those texts stay
        // null instead of taking optString's fallback value.
        if(!object.isNull("content"))
            content = object.optString("content");
        if(!object.isNull("A"))
            A = object.optString("A");
        if(!object.isNull("B"))
            B = object.optString("B");
        if(!object.isNull("C"))
            C = object.optString("C");
        if(!object.isNull("D"))
            D = object.optString("D");
    }
}
