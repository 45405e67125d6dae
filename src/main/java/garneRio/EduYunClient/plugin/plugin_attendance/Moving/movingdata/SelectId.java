/*
 * Pairs an id with two views and shows or hides both together. MovingClose hides them only when
 * the id is ID_MOVING_CLOSE, and MovingShow shows them only when it is ID_MOVING_SHOW; with any
 * other id both calls do nothing.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.view.View;

public class SelectId {

public SelectId(int id ,View checkbox , View view){
    this.id = id;
    this.checkbox = checkbox;
    this.view = view;
}
    public static final int ID_MOVING_CLOSE = 1;
    public static final int ID_MOVING_SHOW = 2;
    private int id;
    private View checkbox;
    private View view;
public  void MovingClose(){

    if(id==ID_MOVING_CLOSE){
        // GONE also frees the views' layout space, unlike INVISIBLE.
        checkbox.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }
}
public void MovingShow(){
        if(id==ID_MOVING_SHOW){
            checkbox.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }

}
}
