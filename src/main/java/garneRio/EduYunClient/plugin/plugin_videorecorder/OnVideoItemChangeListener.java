/*
 * Callback MediaListAdapter uses to report a deleted row's map and panel taps.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import java.util.Map;

public interface OnVideoItemChangeListener {
    public void OnItemChange(Map<String,Object> map);

    public void OnItemSelected();
}
