/*
 * Dialog that shows a list of ClassChildInfo in a RecyclerView and relays row clicks to an outside
 * listener. The list is kept in a public field, while the adapter is built in onCreate and given
 * this dialog. show() then sizes the window to part of the screen, and reFreshList redraws the
 * rows.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.ChildDiaLogAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;

public class ChildDiaLog extends Dialog {
    private RecyclerView recyclerView;
    private Context context;
    public ChildDiaLogAdapter childDiaLogAdapter;
    public List<ClassChildInfo> list;
    private ChildDiaLogAdapter.OnClickItemListener listener;

    /**
     * Only stores the list and context; the views and adapter are created in onCreate, which runs
     * on the first show().
     */
    public ChildDiaLog(@NonNull Context context, List<ClassChildInfo> list) {
        super(context, R.style.dialog_parent);
        this.list = list;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childinfo_dialog);
        recyclerView = (RecyclerView) findViewById(R.id.child_dialog_recycle);
        childDiaLogAdapter = new ChildDiaLogAdapter(context, this);
        // The wrapper looks up listener at click time, so setOnClickItemListener works before or
        // after onCreate; with no listener set, clicks are dropped.
        childDiaLogAdapter.setOnClickItemListener(new ChildDiaLogAdapter.OnClickItemListener() {
            @Override
            public void clickResult(ClassChildInfo result) {
                if (listener!=null){
                    listener.clickResult(result);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(childDiaLogAdapter);
    }

    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Applied after super.show() so the window has been created; for example, a 1080 by 1920
        // screen gives a window 1026 wide by 1152 tall.
        layoutParams.height = (int) (dm.heightPixels * 0.6);
        layoutParams.width = (int) (dm.widthPixels * 0.95);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Needs onCreate to have run, since childDiaLogAdapter is null before then. It reports changed
     * rows only, not inserted or removed ones.
     */
    public void reFreshList() {
        childDiaLogAdapter.notifyItemRangeChanged(0, childDiaLogAdapter.getItemCount());
    }

    public void setOnClickItemListener(ChildDiaLogAdapter.OnClickItemListener listener) {
        this.listener = listener;
    }
}
