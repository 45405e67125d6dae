/*
 * Callback that receives an execution's output on success, a reason on failure, or progress
 * messages.
 */
package garneRio.EduYunClient.util.video;

public interface CompressListener {
    void onExecSuccess(String output);
    void onExecFail(String reason);
    void onExecProgress(String message);
}
