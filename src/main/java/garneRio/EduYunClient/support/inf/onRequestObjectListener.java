/*
 * Generic callback that passes one object of type T plus a message string.
 */
package garneRio.EduYunClient.support.inf;

public interface onRequestObjectListener <T>{
    public void onRequestObject(T object, String msg);
}
