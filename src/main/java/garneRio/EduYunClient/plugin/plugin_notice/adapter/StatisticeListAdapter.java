/*
 * Lists people with their notice read status, one row per EduNoticeStatisticsSingleNameBean. Each
 * row has a button whose text, look and click behavior depend on the bean's status and cou.
 * Tapping the active remind button hands the row's bean to the onClickRemindListener given at
 * construction. An optional flag also shows each person's child name.
 */
package garneRio.EduYunClient.plugin.plugin_notice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeStatisticsSingleNameBean;
import garneRio.EduYunClient.plugin.plugin_notice.onClickRemindListener;

public class StatisticeListAdapter extends BaseAdapter {
    private Context context;
    private final List<EduNoticeStatisticsSingleNameBean> statisticeList;
    private onClickRemindListener remindListener;
    private boolean ShowChildName;

    public StatisticeListAdapter(Context context, List<EduNoticeStatisticsSingleNameBean> statisticeList, onClickRemindListener remindListener){
        // Defaults to hiding the child name.
        this(context,statisticeList,remindListener,false);
    }
    public StatisticeListAdapter(Context context, List<EduNoticeStatisticsSingleNameBean> statisticeList, onClickRemindListener remindListener, boolean ShowName) {
        this.context = context;
        this.statisticeList = statisticeList;
        this.remindListener = remindListener;
        this.ShowChildName = ShowName;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so getView is then never called.
        return statisticeList == null ? 0 : statisticeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.statistics_fragment_teach_list_layout, parent, false);

            holder.Name = convertView.findViewById(R.id.StatisticsAct_Teach_List_Name);
            holder.Btn = convertView.findViewById(R.id.StatisticsAct_Teach_List_Btn);
            holder.childName = convertView.findViewById(R.id.StatisticsAct_Teach_List_ChildName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that the click listener below passes this row's bean.
        final EduNoticeStatisticsSingleNameBean bean=statisticeList.get(position);

        holder.Name.setText(bean.real_name);
        if(ShowChildName){
            holder.childName.setVisibility(View.VISIBLE);
            holder.childName.setText(bean.child_real_name);
        }else {
            holder.childName.setVisibility(View.GONE);
        }

        // Status 0 with cou of 5 or more shows a plain 未读 (unread) label with no click. Status 0
        // with cou below 5, for example 4, shows the 提醒查看 (remind to view) button. Any other
        // status shows 已查看 (viewed) on a transparent background.
        if (bean.status == 0) {
            if (bean.cou >= 5) {
                holder.Btn.setText("未读");
                holder.Btn.setTextColor(context.getResources().getColor(R.color.black));
                holder.Btn.setBackgroundResource(R.drawable.defaut_btn_bg);
                // Rows are recycled, so the listener is cleared here. Otherwise a reused row would
                // still send a reminder for the bean it showed last.
                holder.Btn.setOnClickListener(null);
            } else {
                holder.Btn.setText("提醒查看");
                holder.Btn.setTextColor(context.getResources().getColor(R.color.white));
                holder.Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener given, the button does nothing.
                        if (remindListener != null) {
                            remindListener.onClickRemind(bean);
                        }
                    }
                });
                holder.Btn.setBackgroundResource(R.drawable.orange_btn_bg);
            }
        } else {
            holder.Btn.setText("已查看");
            holder.Btn.setOnClickListener(null);
            holder.Btn.setTextColor(context.getResources().getColor(R.color.black));
            holder.Btn.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * childName is bound only when ShowChildName is set, and is hidden otherwise.
     */
    private static class ViewHolder {
        private TextView Name;
        private TextView childName;
        private TextView Btn;
    }
}
