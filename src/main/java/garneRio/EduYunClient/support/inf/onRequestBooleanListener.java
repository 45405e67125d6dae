/*
 * Callback that reports a boolean outcome together with a message string.
 */
package garneRio.EduYunClient.support.inf;

public interface onRequestBooleanListener {
    public void onRequestBooleanResult(boolean result, String msg);
}
