/*
 * Lists people who were sent a reminder. Each row shows a name, an optional child name and a
 * status button whose text and style follow the item's remind status and remind count. A full bind
 * sets the name fields and the button; a partial bind carrying the REMIND_UPDATE_STATUS payload
 * only restyles the button, which is what updateRemindStatus triggers. A static helper builds the
 * coloured summary line of sent, read and unread totals.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;

public class RemindSampleAdapter<T extends RemindSampleBean> extends RecyclerView.Adapter<RemindSampleHolder> {
    private Context mContext;
    private final List<T> mItemList;
    private RemindSampleListener<T> mListener;
    /**
     * Payload value for partial rebinds that refresh only the status button.
     */
    private static final int REMIND_UPDATE_STATUS = 1;

    public RemindSampleAdapter(@NonNull Context context, @NonNull List<T> itemList, @NonNull RemindSampleListener<T> listener) {
        // Null arguments fail at construction instead of later at bind time.
        if (context == null || itemList == null || listener == null) {
            throw new Error("param can not null");
        }
        mContext = context;
        mItemList = itemList;
        mListener = listener;
    }

    @NonNull
    @Override
    public RemindSampleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RemindSampleHolder(LayoutInflater.from(mContext).inflate(R.layout.statistics_fragment_teach_list_layout,
                parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RemindSampleHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Payloads other than REMIND_UPDATE_STATUS are
        // ignored, and repeated matching payloads just restyle the button again.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object object : payloads) {
                if (object instanceof Integer) {
                    int index = (int) object;
                    if (index == REMIND_UPDATE_STATUS) {
                        checkStatus(holder);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RemindSampleHolder holder, int position) {
        T bean = mItemList.get(position);
        // Stored on the holder so that its click handler and checkStatus read the item currently
        // shown.
        holder.mItem = bean;
        holder.Name.setText(bean.getUserName());
        // The listener decides, for the whole list, whether child names appear.
        if (mListener.isShowChildName()) {
            holder.childName.setVisibility(View.VISIBLE);
            holder.childName.setText(bean.getChildName());
        } else {
            holder.childName.setVisibility(View.GONE);
        }
        checkStatus(holder);
    }

    public void updateRemindStatus() {
        // Passing the payload sends every row through the partial path, so names are left
        // untouched.
        notifyItemRangeChanged(0, getItemCount(), REMIND_UPDATE_STATUS);
    }

    public void updateRemindStatus(int i) {
        notifyItemChanged(i, REMIND_UPDATE_STATUS);
    }

    private void checkStatus(RemindSampleHolder holder) {
        if (holder.mItem != null) {
            // Status 0 means not read: under 5 reminders shows the orange remind button, and 5 or
            // more shows the grey unread label. Any other status shows the read label on a
            // transparent background.
            if (holder.mItem.getRemindStatus() == 0) {
                if (holder.mItem.getRemindCount() >= 5) {
                    holder.Btn.setText("未读");
                    holder.Btn.setTextColor(Color.BLACK);
                    holder.Btn.setBackgroundResource(R.drawable.defaut_btn_bg);
                } else {
                    holder.Btn.setText("提醒查看");
                    holder.Btn.setTextColor(Color.WHITE);
                    holder.Btn.setBackgroundResource(R.drawable.orange_btn_bg);
                }
            } else {
                holder.Btn.setText("已查看");
                holder.Btn.setTextColor(Color.BLACK);
                holder.Btn.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public static CharSequence getRemindStatisticsCharSequence(int sendTotal, int readTotal, int unreadTotal) {
        // Each count is wrapped in an orange font tag, and Html.fromHtml turns the string into
        // styled text. For example, 10, 7 and 3 give three orange numbers in the sentence.
        return Html.fromHtml(String.format(Locale.getDefault(), "总计发送<font color='#FF9900'>%d</font>人，<font color='#FF9900'>%d</font>人已查看，<font color='#FF9900'>%d</font>人未查看", sendTotal, readTotal, unreadTotal));
    }
}
