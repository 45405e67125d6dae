/*
 * Holds one reminder row's views and forwards taps on its button to the listener. Taps are
 * forwarded only for items that are unread and have been reminded fewer than 5 times, the same
 * case the adapter styles as the orange remind button. mItem is filled in by the adapter on each
 * bind.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class RemindSampleHolder<T extends RemindSampleBean> extends RecyclerView.ViewHolder {

    T mItem;
    private RemindSampleListener<T> mListener;
    TextView Name;
    TextView Btn;
    TextView childName;

    public RemindSampleHolder(View view, RemindSampleListener<T> listener) {
        super(view);
        mListener = listener;
        Name =  view.findViewById(R.id.StatisticsAct_Teach_List_Name);
        Btn =  view.findViewById(R.id.StatisticsAct_Teach_List_Btn);
        childName =  view.findViewById(R.id.StatisticsAct_Teach_List_ChildName);
        Btn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // getLayoutPosition supplies the position the row currently occupies, passed along
                // with the item.
                if (mItem != null && mItem.getRemindStatus() ==0 && mItem.getRemindCount() < 5) {
                    mListener.onClickRemind(mItem, getLayoutPosition());
                }
            }
        });
    }
}
