/*
 * Wraps an AppCompat dialog with an integer task id, so a shown loading indicator can be matched
 * to its pending task. LoadUtil defines showing and dismissing by that id.
 */
package garneRio.EduYunClient.support.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

/**
 * 加载提示的loading ...
 */
public class Loading extends AppCompatDialog implements View.OnClickListener{
    public static final int INVALID_TASK_ID = -1;
    public static final int DEFAULT_TASK_ID = 0;

    private int taskid = DEFAULT_TASK_ID;

    public Loading(Context context,int taskid) {
        super(context);
        this.taskid = taskid;
    }

    public int getTaskId(){
        return taskid;
    }

    public interface LoadUtil{
        boolean isloading(int taskid);
        boolean isloading();
        int getloadingTaskId();
        void dismissLoad();
        void dismissLoad(int taskId);
        int showLoad();
        int showLoad(int taskid);
    }

    @Override
    public void onClick(View v) {
        // The dialog is its own click listener, so any view that registers it closes the dialog.
        this.dismiss();
    }
}
