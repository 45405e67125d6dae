/*
 * Callback that reports whether a load succeeded, passing a reason when it failed.
 */
package garneRio.EduYunClient.util.video;

public interface InitListener {
    void onLoadSuccess();
    void onLoadFail(String reason);
}
