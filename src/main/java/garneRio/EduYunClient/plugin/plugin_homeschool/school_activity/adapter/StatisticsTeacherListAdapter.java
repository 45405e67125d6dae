package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 统计页面使用的Adapter
 */
public class StatisticsTeacherListAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<StatisticsSingleNameBean> teacherInfoList;
    /**
     * Only the three-argument constructor sets this; otherwise it stays false and the child name
     * is hidden.
     */
    private boolean ShowChildName;

    public StatisticsTeacherListAdapter(Context context, ArrayList<StatisticsSingleNameBean> teacherInfoList) {
        this.context = context;
        this.teacherInfoList = teacherInfoList;
    }

    public StatisticsTeacherListAdapter(Context context, ArrayList<StatisticsSingleNameBean> teacherInfoList, boolean showChildName) {
        this.context = context;
        this.teacherInfoList = teacherInfoList;
        ShowChildName = showChildName;
    }

    @Override
    public int getCount() {
        return teacherInfoList == null ? 0 : teacherInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Button state per row: status 0 with cou at or above 5 shows the grey unread label with no
     * click; status 0 below 5 offers a reminder; any other status shows viewed with no background.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.statistics_fragment_teach_list_layout, parent, false);
            holder.Name = (TextView) view.findViewById(R.id.StatisticsAct_Teach_List_Name);
            holder.Btn = (TextView) view.findViewById(R.id.StatisticsAct_Teach_List_Btn);
            holder.childName = (TextView) view.findViewById(R.id.StatisticsAct_Teach_List_ChildName);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.Name.setText(teacherInfoList.get(position).getReal_name());
        if (ShowChildName) {
            holder.childName.setVisibility(View.VISIBLE);
            holder.childName.setText(teacherInfoList.get(position).getChild_real_name());

        } else {
            // Visibility is set in both branches because row views are recycled.
            holder.childName.setVisibility(View.GONE);
        }


        if (teacherInfoList.get(position).getStatus() == 0) {
            if (teacherInfoList.get(position).getCou() >= 5) {
                holder.Btn.setText("未读");
                holder.Btn.setTextColor(context.getResources().getColor(R.color.black));
                // Both checks together reduce to API 21 or higher; below that the deprecated
                // setBackgroundDrawable is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.Btn.setBackground(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                } else
                    holder.Btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                // Clears any listener left on a recycled view from a row that could be reminded.
                holder.Btn.setOnClickListener(null);
            } else {
                holder.Btn.setText("提醒查看");
                holder.Btn.setTextColor(context.getResources().getColor(R.color.white));
                final ViewHolder fholder=holder;
                holder.Btn.setOnClickListener(new View.OnClickListener() {     //Btn点击发起提醒请求
                    @Override
                    public void onClick(View v) {

                        // The bean is read again at click time by position, so it reflects the
                        // list as it is then.
                        StatisticsSingleNameBean bean = teacherInfoList.get(position);
                        // A single class id is sent as is; several comma-joined ids (or none) send
                        // "0", e.g. "12" gives "12" and "12,15" gives "0".
                        String[] ss = bean.getClass_ids().split(",");
                        String s = ss.length == 1 ? ss[0] : "0";
                        remindRequest(context, fholder.Btn, bean.getUid_get(), bean.getGet_type(),
                                bean.getUid_child(), s, bean.getSchool_id(), bean.getMes_get_id(), bean.getMessage_type_id(), position);

                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.Btn.setBackground(context.getResources().getDrawable(R.drawable.orange_btn_bg));
                } else
                    holder.Btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.orange_btn_bg));

            }
        } else {
            holder.Btn.setText("已查看");
            holder.Btn.setTextColor(context.getResources().getColor(R.color.black));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.Btn.setBackground(null);
            } else
                holder.Btn.setBackgroundDrawable(null);
        }


        return view;
    }

    /**
     * 提醒未读用户列表中的指定用户，被点击后产生回调，调整按钮显示结果
     */
    public void remindRequest(final Context context, final TextView textView, long uidGet,
                              int getType, long uidChild, String classId, int schoolId,
                              int getId, int messageTypeId, final int position) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uidGet);
            object.put("user_type", getType);
            object.put("uid_child", uidChild);
            object.put("class_id", classId);
            object.put("school_id", schoolId);
            object.put("mes_send_id", getId);
            object.put("message_type_id", messageTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply listener may run off the main thread, so all view and list changes are posted
        // to the main looper.
        HostImpl.getHostInterface(context).startTcp(21, 10, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context1, TcpResult tcpResult) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String content = tcpResult.getContent();
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject object = new JSONObject(content);
                                int res = object.optInt("res");
                                int status = object.optInt("status");
                                object.optInt("button_status");
                                // The default branch covers every res except 1 and 2, including a
                                // missing res, which optInt reads as 0.
                                switch (res) {
                                    default:
                                        showMessage("提醒失败");
                                        // On failure the button is set straight from the returned
                                        // status instead of rebinding the row.
                                        if (status == 0) {
                                            textView.setText("未读");
                                            textView.setTextColor(context.getResources().getColor(R.color.black));
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                textView.setBackground(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                                            } else
                                                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaut_btn_bg));
                                            textView.setOnClickListener(null);
                                        } else {
                                            textView.setText("已查看");
                                            textView.setTextColor(context.getResources().getColor(R.color.black));
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                textView.setBackground(null);
                                            } else
                                                textView.setBackgroundDrawable(null);

                                        }
                                        break;
                                    case 1:
                                        showMessage("提醒成功");
                                        // Success and "already viewed or limit reached" both bump
                                        // cou by one and rebind, so after enough reminders cou
                                        // reaches 5 and the row turns to the unread, non-clickable
                                        // state.
                                        int cou = (teacherInfoList.get(position).getCou() + 1);
                                        teacherInfoList.get(position).setCou(cou);
                                        notifyDataSetChanged();
                                        break;
                                    case 2:
                                        showMessage("已经查看或提醒次数达到上限");
                                        int cou1 = (teacherInfoList.get(position).getCou() + 1);
                                        teacherInfoList.get(position).setCou(cou1);
                                        notifyDataSetChanged();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On transport failure the raw result content is shown to the user.
                            showMessage(content);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the adapter's context, not the context passed to remindRequest.
     */
    private void showMessage(String str) {
        HostImpl.getHostInterface(context).showMessage(str);
    }

    class ViewHolder {
        TextView Name;
        TextView Btn;
        TextView childName;
    }
}
