/*
 * Supplies the avatar URL and display name each picker row shows.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

public interface ChildrenRadiobuttonChild {
    String getChildImg();
    String getChildName();
}
