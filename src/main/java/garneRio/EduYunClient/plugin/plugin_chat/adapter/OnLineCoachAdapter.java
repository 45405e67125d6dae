/*
 * Backs a list of student applications, shown either as a class-time change (apply_type 1) or as a
 * course withdrawal (any other type), each with agree and refuse buttons. setInfoList stores the
 * caller's list and refreshes, and getView binds each recycled row through a ViewHolder, choosing
 * labels and button styles from apply_type and audit_status. A click on an undecided row calls
 * ConfirmRefundEntity, directly or after a confirm dialog for withdrawals (apply_type 2).
 * ConfirmRefundEntity sends the decision as JSON over TCP and, on success, writes the new
 * audit_status back into the shared list and restyles that row's buttons.
 */
package garneRio.EduYunClient.plugin.plugin_chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.data.MyApplyEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class OnLineCoachAdapter extends BaseAdapter {
    /**
     * Null until setInfoList is called, and getCount reports zero rows while it is null. Entries
     * in this list are mutated in place when a decision succeeds.
     */
    List<MyApplyEntity> infoList;

    Activity activity;
    LayoutInflater inflater;

    /**
     * The activity supplies the inflater, resources, dialogs and host interface for every row and
     * request.
     */
    public OnLineCoachAdapter(Activity activity) {
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the given list reference rather than a copy, so later audit_status writes land in the
     * caller's objects.
     */
    public void setInfoList(List<MyApplyEntity> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change whenever the list is
        // replaced.
        return position;
    }

    @Override
    public Object getItem(final int position) {
        return infoList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its subviews looked up only when no view is recycled. The holder
        // goes into the view's tag, so a reused view skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_online_coach_listitem, parent, false);
            holder = new ViewHolder();
            holder.iv_Photo = convertView.findViewById(R.id.iv_Photo);
            holder.course_name = convertView.findViewById(R.id.course_name);
            holder.apply_type = convertView.findViewById(R.id.apply_type);
            holder.apply_time = convertView.findViewById(R.id.apply_time);
            holder.backandname = convertView.findViewById(R.id.backandname);
            holder.back_name = convertView.findViewById(R.id.back_name);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.tv_datatime = convertView.findViewById(R.id.tv_datatime);
            holder.backandchange = convertView.findViewById(R.id.backandchange);
            holder.moneyanddate = convertView.findViewById(R.id.moneyanddate);
            holder.tv_cause = convertView.findViewById(R.id.tv_cause);
            holder.btn_refuse = convertView.findViewById(R.id.btn_refuse);
            holder.btn_agree = convertView.findViewById(R.id.btn_agree);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Before the download starts, the image view is tagged with the row's current thumbnail
        // URL, and the default head drawable is handed to the download listener.
        holder.iv_Photo.setTag(infoList.get(position).img_thumbnail);
        Drawable defuleDrawable = activity.getResources().getDrawable(R.drawable.growth_default_head);
        FileCacheForImage.DownloadImage(infoList.get(position).img_thumbnail, holder.iv_Photo, new FileCacheForImage.SimpleDownCaCheListener(defuleDrawable));

        holder.course_name.setText(infoList.get(position).name);
        // Only type 1 gets the change layout, and every other value, not just 2, is rendered as a
        // withdrawal. Both branches set every text and colour they touch, because a recycled view
        // still carries the previous row's values.
        if (infoList.get(position).apply_type == 1) {
            holder.apply_type.setText("课时变更申请");
            holder.backandname.setText("课时名称：");
            holder.tv_date.setText("预约时间：");
            holder.tv_datatime.setTextColor(activity.getResources().getColor(R.color.loach_text));
            holder.backandchange.setText("变\t 更\t 为：");
            holder.moneyanddate.setTextColor(activity.getResources().getColor(R.color.common_button_set));

            // Each time value goes through the same chain: getDate parses the raw value, and
            // getDateTimeString formats it. date2TimeStamp then turns that "yyyy-MM-dd HH:mm:ss"
            // text into a seconds string, times 1000 gives milliseconds, and getTimeDate1 formats
            // the display text. Long.parseLong throws NumberFormatException if the seconds string
            // is not numeric, and getView does not catch it.
            String date1 = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(infoList.get(position).new_begin));
            long data_1000 = Long.parseLong(DateUtil.date2TimeStamp(date1, "yyyy-MM-dd HH:mm:ss")) * 1000;
            String Timedata1 = DateUtil.getTimeDate1(data_1000);

            String date2 = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(infoList.get(position).new_end));
            long data_1000_2 = Long.parseLong(DateUtil.date2TimeStamp(date2, "yyyy-MM-dd HH:mm:ss")) * 1000;
            String Timedata2 = DateUtil.getTimeDate1(data_1000_2);

            // The start keeps its whole formatted text, while the end keeps only the part from its
            // first space onward. For example, "D 14:00" and "D 15:30" join as "D 14:00- 15:30".
            // If the end text has no space, indexOf returns -1 and substring throws.
            String subdata = Timedata1.substring(0, Timedata1.length());
            String subdata2 = Timedata2.substring(Timedata2.indexOf(" "), Timedata2.length());

            holder.moneyanddate.setText(subdata + "-" + subdata2);
        } else {
            holder.apply_type.setText("退课申请");
            holder.backandname.setText("退课名称：");
            holder.tv_date.setText("课程时间：");
            holder.tv_datatime.setTextColor(activity.getResources().getColor(R.color.common_button_set));
            holder.backandchange.setText("退课金额：");
            holder.moneyanddate.setTextColor(activity.getResources().getColor(R.color.common_button_set));
            // A withdrawal shows the refund price with two decimals after a yuan sign.
            holder.moneyanddate.setText("￥" + MyTextUtil.double2TwoDecimal(infoList.get(position).price));
        }

        //申请时间
        String date = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(infoList.get(position).apply_time));
        // The apply time goes through the same timestamp conversion, and is shown whole.
        long back_1000 = Long.parseLong(DateUtil.date2TimeStamp(date, "yyyy-MM-dd HH:mm:ss")) * 1000;
        String back_Timedata = DateUtil.getTimeDate1(back_1000);
        holder.apply_time.setText(back_Timedata);
        //课程名称
        holder.back_name.setText(infoList.get(position).course_name);

        //预约时间
        String date22 = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(infoList.get(position).old_begin));
        long back_1000_2 = Long.parseLong(DateUtil.date2TimeStamp(date22, "yyyy-MM-dd HH:mm:ss")) * 1000;
        String back_Timedata2 = DateUtil.getTimeDate1(back_1000_2);

        String date3 = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(infoList.get(position).old_end));
        long back_1000_3 = Long.parseLong(DateUtil.date2TimeStamp(date3, "yyyy-MM-dd HH:mm:ss")) * 1000;
        String back_Timedata3 = DateUtil.getTimeDate1(back_1000_3);

        String data1 = back_Timedata2.substring(0, back_Timedata2.length());
        String data2 = back_Timedata3.substring(back_Timedata3.indexOf(" "), back_Timedata3.length());

        holder.tv_datatime.setText(data1 + "-" + data2);
        holder.tv_cause.setText(infoList.get(position).reason);

        // Status 0 means undecided, and both buttons get the orange selector style. Status 1 marks
        // agree as chosen, and any other value marks refuse. Every branch resets both buttons
        // fully, so recycled rows do not keep a previous row's decision styling.
        if (infoList.get(position).audit_status == 0) {
            holder.btn_refuse.setBackgroundResource(R.drawable.selector_orange_white_button);
            ColorStateList colorStateList = activity.getResources().getColorStateList(R.color.selector_orange_text);
            holder.btn_refuse.setTextColor(colorStateList);

            holder.btn_agree.setBackgroundResource(R.drawable.selector_orange_white_button);
            holder.btn_agree.setTextColor(colorStateList);

            holder.btn_agree.setText("同意");
            holder.btn_refuse.setText("拒绝");

        } else if (infoList.get(position).audit_status == 1) {
            holder.btn_agree.setText("同意✔");
            holder.btn_agree.setBackgroundResource(R.drawable.shape_bg_dark_grey);
            holder.btn_agree.setTextColor(activity.getResources().getColor(R.color.loach_text));
            holder.btn_refuse.setText("拒绝");
            holder.btn_refuse.setBackgroundResource(R.drawable.shape_bg_light_grey);
            holder.btn_refuse.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
        } else {
            holder.btn_agree.setText("同意");
            holder.btn_agree.setBackgroundResource(R.drawable.shape_bg_light_grey);
            holder.btn_agree.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
            holder.btn_refuse.setText("拒绝✔");
            holder.btn_refuse.setBackgroundResource(R.drawable.shape_bg_dark_grey);
            holder.btn_refuse.setTextColor(activity.getResources().getColor(R.color.loach_text));
        }
        // This final copy lets the anonymous listeners capture the holder for this bind.
        final ViewHolder finalHolder = holder;
        // Listeners are replaced on each bind, so a recycled row's buttons act on the current
        // position, not on the row they were first created for.
        holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks only act while the item is still undecided. A successful reply restyles
                // the buttons and records audit_status in the list, so the row then stops acting
                // on clicks.
                if (infoList.get(position).audit_status == 0) {
                    // Refusing a withdrawal asks for confirmation first, while refusing a time
                    // change is sent at once. Either way the decision sent is 2.
                    if (infoList.get(position).apply_type == 2) {
                        CommonDialog.Build(activity).setMessage("确认拒绝该用户的退课申请？").setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmRefundEntity(finalHolder.btn_refuse, finalHolder.btn_agree, infoList.get(position).apply_id, infoList.get(position).apply_type, 2);
                            }
                        }).showconfirm();
                    } else {
                        ConfirmRefundEntity(finalHolder.btn_refuse, finalHolder.btn_agree, infoList.get(position).apply_id, infoList.get(position).apply_type, 2);
                    }
                }
            }
        });

        holder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoList.get(position).audit_status == 0) {
                    // Agreeing to a withdrawal shows the refund amount in the confirm dialog, and
                    // the decision sent is 1. A time change is agreed without a dialog.
                    if (infoList.get(position).apply_type == 2) {
                        CommonDialog.Build(activity).setTitle("确定退课？").setMessage("将退回该用户未上课费用" + MyTextUtil.double2TwoDecimal(infoList.get(position).price) + "元").setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmRefundEntity(finalHolder.btn_refuse, finalHolder.btn_agree, infoList.get(position).apply_id, infoList.get(position).apply_type, 1);
                            }
                        }).showconfirm();
                    } else {
                        ConfirmRefundEntity(finalHolder.btn_refuse, finalHolder.btn_agree, infoList.get(position).apply_id, infoList.get(position).apply_type, 1);
                    }
                }
            }
        });

        holder.iv_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the user centre for the entry's from value.
                HostImpl.getHostInterface(activity).goUserCenterActivity(activity, infoList.get(position).from);
            }
        });

        return convertView;
    }


    /**
     * Builds the request JSON from apply_id, apply_type and the chosen audit_status (1 agree, 2
     * refuse), then sends it through the host's startTcp with this listener. The passed buttons
     * are the ones bound when the click happened.
     */
    public void ConfirmRefundEntity(final TextView btn_refuse, final TextView btn_agree, final int apply_id, int apply_type, final int audit_status) {
        try {
            final JSONObject confirmrefund = new JSONObject();
            confirmrefund.put("apply_id", apply_id);
            confirmrefund.put("apply_type", apply_type);
            confirmrefund.put("audit_status", audit_status);

            onTcpListener res = new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A failed transport result is dropped with no message and no state change, so
                    // the row stays undecided and can be clicked again.
                    if (!result.isSuccessed()) {
                        return;
                    } else {
                        try {
                            JSONObject confirmrefund = new JSONObject(result.getContent());
                            // optInt yields 0 when "res" is missing or not a number, so such a
                            // reply takes the case 0 branch. Values other than 0 and 1 do nothing.
                            int res = confirmrefund.optInt("res");
                            switch (res) {
                                case 0:
                                    String reason = confirmrefund.optString("reason");
                                    HostImpl.getHostInterface(context).showMessage(reason);
                                    break;
                                case 1:
                                    if (infoList != null) {
                                        // The loop has no break, so every entry with this apply_id
                                        // gets the new status. Updating the list is what makes
                                        // later binds of the row show the decision and ignore
                                        // further clicks.
                                        for (MyApplyEntity entity : infoList) {
                                            if (entity.apply_id == apply_id) {
                                                entity.audit_status = audit_status;
                                            }
                                        }
                                    }
                                    // This styling matches getView's branches for status 1 and for
                                    // any other status, so the immediate restyle and a later
                                    // rebind look the same.
                                    if (audit_status == 1) {
                                        btn_agree.setText("同意✔");
                                        btn_agree.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                                        btn_agree.setTextColor(activity.getResources().getColor(R.color.loach_text));
                                        btn_refuse.setText("拒绝");
                                        btn_refuse.setBackgroundResource(R.drawable.shape_bg_light_grey);
                                        btn_refuse.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
                                    } else {
                                        btn_agree.setText("同意");
                                        btn_agree.setBackgroundResource(R.drawable.shape_bg_light_grey);
                                        btn_agree.setTextColor(activity.getResources().getColor(R.color.loach_refuse));
                                        btn_refuse.setText("拒绝✔");
                                        btn_refuse.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                                        btn_refuse.setTextColor(activity.getResources().getColor(R.color.loach_text));
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and neither the list
                            // nor the buttons change.
                            e.printStackTrace();
                        }

                    }
                }

            };
            //发起请求

            HostImpl.getHostInterface(activity).startTcp(activity, 26, 4, confirmrefund.toString(), res);
        } catch (JSONException e) {
            // put on JSONObject can throw JSONException, and the request is then skipped after
            // logging.
            e.printStackTrace();
        }
    }


    /**
     * Caches one row's subviews, stored as the row view's tag and reused each time that view is
     * recycled.
     */
    class ViewHolder {
        ImageView iv_Photo;
        TextView course_name;
        TextView apply_type;
        TextView apply_time;
        TextView backandname;
        TextView back_name;
        TextView tv_date;
        TextView tv_datatime;
        TextView backandchange;
        TextView moneyanddate;
        TextView tv_cause;
        TextView btn_refuse;
        TextView btn_agree;
    }
}
