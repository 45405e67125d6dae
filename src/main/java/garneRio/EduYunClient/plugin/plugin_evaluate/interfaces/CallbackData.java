package garneRio.EduYunClient.plugin.plugin_evaluate.interfaces;

/**
 * Two callback forms for reporting a picked item by name, position and id.
 */
public interface CallbackData {
    void callBack(String name,int level_id,int position,long id,long relation_id);
    void callBack(String name, int position, long id);
}
