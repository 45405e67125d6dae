/*
 * Generic callback that delivers one result of type T together with a message string.
 */
package garneRio.EduYunClient.support.inf;

public interface OnNetRequestListener<T> {
    public void onRequest(T data, String msg);
}
