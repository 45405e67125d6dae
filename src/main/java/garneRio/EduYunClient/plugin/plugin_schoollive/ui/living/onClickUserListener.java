/*
 * Callback receiving the uid of a tapped chat avatar.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

public interface onClickUserListener{
    void onClickUser(long uid);
}
