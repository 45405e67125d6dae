package garneRio.EduYunClient.plugin.plugin_evaluate.interfaces;

/**
 * Callback that reports a chosen level by its name and dicid.
 */
public interface CallbackLevel {
    void callbackLevel(String name,int dicid);
}
