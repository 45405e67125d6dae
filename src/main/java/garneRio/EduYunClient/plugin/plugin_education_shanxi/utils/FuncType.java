package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

/**
 * Function ids sent as "func_id" in the movie requests: which module a list or detail belongs to.
 */
public class FuncType {
    /**
     * Sent as func_id, so changing a value changes the module requested.
     */
    public static final int MOVIES_EDU = 1;//影视教育
    public static final int SAFETY_EDU = 2;//安全教育
}
