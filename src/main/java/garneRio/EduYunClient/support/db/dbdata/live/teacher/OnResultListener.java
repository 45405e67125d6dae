/*
 * Callback taking a result or, with a null result, an error message.
 */
package garneRio.EduYunClient.support.db.dbdata.live.teacher;

public interface OnResultListener<T> {
    public void onResult(T result, String errormessage);
}
