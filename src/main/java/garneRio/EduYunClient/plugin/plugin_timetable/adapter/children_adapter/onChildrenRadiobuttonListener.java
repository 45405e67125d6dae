/*
 * Called by the adapter with the newly chosen child, from taps or list updates.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

public interface onChildrenRadiobuttonListener<T extends ChildrenRadiobuttonChild> {
    void onChildrenRadiobutton(T child);
}
