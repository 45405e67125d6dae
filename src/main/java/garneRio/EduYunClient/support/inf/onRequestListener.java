/*
 * Callback that reports a boolean result with a message; it has the same shape as
 * onRequestBooleanListener.
 */
package garneRio.EduYunClient.support.inf;

public interface onRequestListener {
    public void onResult(boolean result, String msg);
}
