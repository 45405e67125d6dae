/*
 * Single-method callback that receives a boolean finished flag.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

public interface OnProgressChangeListener{
    void isFinish(boolean isFinish);
}
