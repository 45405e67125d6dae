package garneRio.EduYunClient.plugin.plugin_evaluate.utils;

/**
 * Integer codes for the three evaluation test kinds, as labelled beside each constant.
 */
public class EvaluateTestType {
    public static final int EVALUATETESTTYPE_OCCUPATION =1;//生涯测评
    public static final int EVALUATETESTTYPE_MBTI =2;//职业测评
    public static final int EVALUATETESTTYPE_LEARN =3;//学习测评
}
