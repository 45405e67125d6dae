/*
 * Shows a vertically centred, wrap-content dialog that lists AttMoveStudentContacts in a
 * RecyclerView through PopuwindowAdapter. onCreate builds the view and binds the adapter to the
 * dialog's own contactsList. showDialog then either shows a message when the given list is null or
 * empty, or shows the dialog and hands the new contents to RecyclerUtil.updateRecycler. The type
 * given at construction only picks which empty-list message appears.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudentContacts;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.PopuwindowAdapter;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttMoveNewAttendanceDialog extends Dialog {

    /**
     * Owned by the dialog and handed to the adapter once in onCreate; the final reference means
     * updates change this same list instance that the adapter holds.
     */
    private final List<AttMoveStudentContacts> contactsList = new ArrayList<>();
    private PopuwindowAdapter mAdapter;
    private Activity  context;
    //查看家长的类型
    private int type;

    public AttMoveNewAttendanceDialog(@NonNull Activity context,int type ) {
        super(context, R.style.dialog_parent);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popuwindow_attendance_bg);
        RecyclerView recyclerView = findViewById(R.id.moving_student_recycler);
        // The adapter receives the dialog itself as well as the activity.
        mAdapter = new PopuwindowAdapter(this ,contactsList,context);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        Window window = getWindow();
        if (window != null) {
            // 设置窗口对齐方式
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.CENTER_VERTICAL;
            attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
        }
        // Both the back key and a tap outside the window close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Showing before updating matters: the first Dialog.show runs onCreate, which creates
     * mAdapter, so updateRecycler never receives a null adapter.
     */
    public void showDialog(List<AttMoveStudentContacts> list) {
        if (list == null || list.size() == 0){
            // Type 4 and every type other than 8 get the same no-head-teacher-or-parent message;
            // only type 8 gets the message that no parent is bound yet.
            if (type == 4) {
                HostImpl.getHostInterface(context).showMessage("该学生没有对应班主任或家长");
            }else if (type == 8) {
                HostImpl.getHostInterface(context).showMessage("该学生还未绑定家长");
            } else {
                HostImpl.getHostInterface(context).showMessage("该学生没有对应班主任或家长");
            }
            return;
        }
        // The isShowing check keeps a repeat call from showing an open dialog again, while the
        // list below is still refreshed.
        if (!isShowing()){
            super.show();
        }
        RecyclerUtil.updateRecycler(mAdapter,contactsList,list);
    }
}
