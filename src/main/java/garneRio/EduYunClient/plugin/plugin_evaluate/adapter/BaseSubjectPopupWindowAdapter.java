/*
 * One RecyclerView adapter with two modes, fixed by which constructor ran: hasPic true binds the
 * Student list, false binds the String list. Each bind uses the same row layout. It shows or hides
 * the head image, sets the name and its colour, and attaches a click listener that forwards to
 * callBackChildData. Student rows call ChildData with the Student, and text rows call GetOtherData
 * with the string. Clicks are dropped until setCallBackChildData has been called.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 说明：BaseSubjectPopupWindow 的列表适配器。
 * 学生模式（头像+姓名）点击回调 ChildData；文字模式点击回调 GetOtherData，与当前选中文字相同的行高亮。
 */
public class BaseSubjectPopupWindowAdapter extends RecyclerView.Adapter<BaseSubjectPopupWindowAdapter.ViewHolder> {

    public interface CallBackChildData {
        void ChildData(SubjectAssessmentData.Student student);

        void GetOtherData(String name);
    }

    /**
     * Only read in student mode; stays null in text mode.
     */
    private List<SubjectAssessmentData.Student> list;
    /**
     * Only read in text mode, together with text, the entry to highlight.
     */
    private List<String> stringList;
    private String text;
    private Context context;
    private boolean hasPic;
    /**
     * Null until setCallBackChildData; every click handler checks it, so early clicks are ignored
     * rather than failing.
     */
    private CallBackChildData callBackChildData;

    /**
     * 学生列表（带头像）
     */
    public BaseSubjectPopupWindowAdapter(List<SubjectAssessmentData.Student> list, Context context) {
        this.list = list;
        this.context = context;
        this.hasPic = true;
    }

    /**
     * 文字列表，text 为当前选中项
     */
    public BaseSubjectPopupWindowAdapter(Context context, List<String> stringList, String text) {
        this.context = context;
        this.stringList = stringList;
        this.text = text;
        this.hasPic = false;
    }

    public void setCallBackChildData(CallBackChildData callBackChildData) {
        this.callBackChildData = callBackChildData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_base_subject_popupwindow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (hasPic) {
            final SubjectAssessmentData.Student student = list.get(position);
            // Visibility is set on every bind because holders are recycled; text mode hides the
            // same view.
            holder.head.setVisibility(View.VISIBLE);
            // The default head drawable is passed through FileCacheForImage.Options for use by the
            // image loader.
            FileCacheForImage.DisplayImage(student.img_thumbnail, holder.head, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.vote_head_defult)));
            holder.name.setText(student.stu_name);
            // Student rows always use the normal grey; only text mode ever highlights a row.
            holder.name.setTextColor(Color.parseColor("#ff565656"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackChildData != null) {
                        callBackChildData.ChildData(student);
                    }
                }
            });
        } else {
            // Final so the click listener sends the string this row was bound with.
            final String name = stringList.get(position);
            holder.head.setVisibility(View.GONE);
            holder.name.setText(name);
            // Exact, case-sensitive match. For example, with text "数学" and rows ["语文","数学"], only
            // the second row turns orange. A null name or a null text highlights nothing.
            if (name != null && name.equals(text)) {
                holder.name.setTextColor(Color.parseColor("#FF8000"));
            } else {
                holder.name.setTextColor(Color.parseColor("#ff565656"));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackChildData != null) {
                        callBackChildData.GetOtherData(name);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list of the current mode, so the list of the other mode may stay
        // null.
        if (hasPic) {
            return ListUtil.isEmpty(list) ? 0 : list.size();
        }
        return ListUtil.isEmpty(stringList) ? 0 : stringList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Both modes use these two views; head is hidden in text mode.
            head = itemView.findViewById(R.id.iv_head);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
