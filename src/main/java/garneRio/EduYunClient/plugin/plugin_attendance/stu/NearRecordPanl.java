/*
 * Shows a dialog listing a user's recent raw punch records: machine name, in/out type, full
 * date-time and a photo button that opens the photo through AttendanceStudentActivity. showData
 * opens the dialog and passes the new beans, together with the backing list, to
 * RecyclerUtil.updateRecycler. Dismissing passes null in place of new data. The inner adapter
 * reads that same attBeans list for its count and rows.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttOriginalLogBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class NearRecordPanl extends AlertDialog implements View.OnClickListener , DialogInterface.OnDismissListener {
    private TextView mName;
    private AttendanceStudentActivity mActivity;
    private RecordAdapter mAdapter;
    /**
     * In this class the list is changed only by RecyclerUtil.updateRecycler calls and read only by
     * RecordAdapter.
     */
    private final List<AttOriginalLogBean> attBeans = new ArrayList<>();
    private final SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Caps the recycled view pool at 10 spare rows for view type 0, the only type RecordAdapter
     * uses.
     */
    static final int MAX_SHOW_NUM = 10;
    NearRecordPanl(@NonNull AttendanceStudentActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_near_record);
        initView();

        // Outside taps do not close the dialog; the close button calls dismiss.
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        if (window != null) {
            // The window is centered vertically, spans the full width and wraps its height. The
            // transparent inset background then leaves a side margin of
            // attendance_activity_padding_left_right on the left and right.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            int margin = getContext().getResources ().getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);
            Drawable mDrawable = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), margin,0,margin,0);
            window.setBackgroundDrawable(mDrawable);
        }
        // Any dismissal hands the adapter and list to updateRecycler with null in place of new
        // data.
        setOnDismissListener(this);
    }

    private void initView(){
        mName = findViewById(R.id.record_user_name);
        findViewById(R.id.record_close).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.record_recycleview);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,MAX_SHOW_NUM);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);//列表尺寸不随内容变化
        mAdapter = new RecordAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(mAdapter!=null){
            RecyclerUtil.updateRecycler(mAdapter,attBeans,null);
        }
    }

    public void showData(String name, List<AttOriginalLogBean> beans){
        // A null list is ignored and does not open the dialog; an empty list still opens it.
        if(beans==null){
            return;
        }
        // show() must come first because an AlertDialog runs onCreate on its first show, and only
        // then are mName and mAdapter set; without it mName would still be null below.
        if(!isShowing()){
            show();
        }
        // An empty or null name falls back to a generic title; otherwise the name is placed before
        // the fixed suffix.
        if (TextUtils.isEmpty(name)) {
            mName.setText("用户近期打卡记录");
        } else {
            mName.setText(String.format("%s的近期打卡记录", name));
        }
        if(mAdapter!=null){
            RecyclerUtil.updateRecycler(mAdapter,attBeans,beans);
        }
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordItem>{

        @Override
        public RecordItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordItem(LayoutInflater.from(getContext()).inflate(R.layout.view_near_record_item,parent,false));
        }

        @Override
        public void onBindViewHolder(RecordItem holder, int position) {
            AttOriginalLogBean itemBean = attBeans.get(position);
            // The bound bean is kept on the holder so that, after recycling, the photo click opens
            // the photo of the row currently shown.
            holder.mBean = itemBean;
            holder.number.setText(itemBean.machine_name);
            holder.type.setText(itemBean.io);
            if(itemBean.swing_date == null){
                holder.time.setText("");
            }else{
                holder.time.setText(simple.format(itemBean.swing_date));
            }
            // INVISIBLE rather than GONE keeps the photo slot's space, so rows with and without
            // photos line up.
            if (TextUtils.isEmpty(itemBean.photo)) {
                holder.photo.setVisibility(View.INVISIBLE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(attBeans)?0:attBeans.size();
        }
    }

    class RecordItem extends RecyclerView.ViewHolder{
        TextView number,type,time;
        ImageView photo;
        AttOriginalLogBean mBean;
        RecordItem(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.item_number);
            type = itemView.findViewById(R.id.item_type);
            time = itemView.findViewById(R.id.item_time);
            photo = itemView.findViewById(R.id.item_photo);
            photo.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean != null) {
                        mActivity.showPhote(mBean.photo);
                    }
                }
            });
        }
    }
}
