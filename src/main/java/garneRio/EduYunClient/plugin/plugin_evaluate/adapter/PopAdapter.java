/*
 * Feeds a RecyclerView popup list with either grade entries or class entries, chosen by
 * leftOrRight. Mode 1 shows the grade list, and any other value shows class entries. Each row is
 * inflated into a PopViewHolder. The entry whose label equals the given name is drawn in the
 * highlight color. A tap hands the chosen bean to the onCheckItemListener registered through
 * setOnCheckItemListener, so that listener must be set before any row is tapped.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.ClassAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GradeAppraiseBean;
import garneRio.EduYunClient.util.ListUtil;

public class PopAdapter extends RecyclerView.Adapter<PopViewHolder> {


    /**
     * Receives the tapped bean. The click handlers call it without a null check, so it has to be
     * registered first.
     */
    private onCheckItemListener onClickItemListener;

    /**
     * Selection callback: setResult is used for grade rows and setClassResult for class rows.
     */
    public interface onCheckItemListener {
        void setResult(GradeAppraiseBean bean);

        void setClassResult(ClassAppraiseBean bean);
    }

    private List<GradeAppraiseBean> list;
    private List<ClassAppraiseBean> list_class;

    private GradeAppraiseBean gradeAppraiseBean;
    private ClassAppraiseBean classAppraiseBean;
    /**
     * Mode switch. A value of 1 selects grade rows, and every other value falls into one of the
     * class branches.
     */
    private int leftOrRight;
    /**
     * Label of the current selection. Each row's name is compared against it with equals, so it
     * must not be null.
     */
    private String name;

    public PopAdapter(List<ClassAppraiseBean> list_class, List<GradeAppraiseBean> list, int leftOrRight, String name) {
        this.list = list;
        this.list_class = list_class;
        this.leftOrRight = leftOrRight;
        this.name = name;
    }

    @NonNull
    @Override
    public PopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_popupwindow_background, parent, false);
        return new PopViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull PopViewHolder holder, final int position) {
        if (leftOrRight == 1) {
            holder.textView.setText(list.get(position).grade_name);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gradeAppraiseBean = list.get(position);
                    onClickItemListener.setResult(gradeAppraiseBean);
                }
            });
            // Both colors are set because holders are recycled. Without the else branch, a reused
            // row would keep the highlight from an earlier item.
            if (name.equals(list.get(position).grade_name)) {
                holder.textView.setTextColor(Color.parseColor("#FF8000"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#ff565656"));
            }
        } else if (leftOrRight == 2 && ListUtil.isEmpty(list_class)) {
            for (int i = 0; i < list.get(position).class_list.size(); i++) {
                holder.textView.setText(list.get(position).class_list.get(i).class_name);
                list_class.add(list.get(position).class_list.get(i));
            }
            if (name.equals(list_class.get(position).class_name)) {
                holder.textView.setTextColor(Color.parseColor("#FF8000"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#ff565656"));
            }
        } else {
            holder.textView.setText(list_class.get(position).class_name);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classAppraiseBean = list_class.get(position);
                    onClickItemListener.setClassResult(classAppraiseBean);
                }
            });
            if (name.equals(list_class.get(position).class_name)) {
                holder.textView.setTextColor(Color.parseColor("#FF8000"));
            } else {
                holder.textView.setTextColor(Color.parseColor("#ff565656"));
            }
        }
    }

    /**
     * Follows the same mode switch as binding. For example, 4 grades in mode 1 give 4 rows, while
     * any other mode counts list_class.
     */
    @Override
    public int getItemCount() {
        if (leftOrRight == 1) {
            return list.size();
        }
        return list_class.size();
    }

    public void setOnCheckItemListener(onCheckItemListener onCheckItemListener) {
        onClickItemListener = onCheckItemListener;
    }
}
