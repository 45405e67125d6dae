/*
 * Lists manual attendance reports fetched over TCP and opens the statistics screen for a tapped
 * report. onCreate first builds the RecyclerView, then reads an optional MAttClass extra that sets
 * both the title and the class whose reports are requested, and then calls getList. The response
 * is parsed into beans and handed to RecyclerUtil together with the shared attList, which the
 * adapter reads for counts and binding. Each holder keeps its bound bean so the click handler can
 * send that report's id onward.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualMyBean;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttClass;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttendanceManualListActivity extends BaseTitleActivity {
    private AttAdapter mAdapter;
    /**
     * Shared between the response handler (through RecyclerUtil) and the adapter, and final so
     * both always refer to the same list object.
     */
    private final List<AttendanceManualMyBean>attList=new ArrayList<>();
    private View nodata;
    private MAttClass mAttClass;
    /**
     * Intrinsic height of the repeat_circle drawable. It is read once in initLayout, before any
     * holder exists, and applied to every row's circle view.
     */
    private int circleHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_list);
        // Must run before getList, because the response handler uses mAdapter and nodata, which
        // initLayout assigns.
        initLayout();
        mAttClass = (MAttClass) getIntent().getSerializableExtra("IntentData");
        // Without a class extra a fixed title is used, and getList falls back to the identity's
        // class id.
        if (mAttClass == null)
            setTitleMiddle("我发布的");
        else
            setTitleMiddle(mAttClass.name);
        getList();
    }

    private void initLayout(){
        circleHeight = getResources().getDrawable(R.drawable.repeat_circle).getIntrinsicHeight();
        RecyclerView recyclerView= findViewById(R.id.manual_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Allows up to 15 recycled views of type 0, the only view type here since the adapter does
        // not override getItemViewType.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,15);
        // Declares that adapter content changes do not change the RecyclerView's own size, so it
        // can skip a full relayout on item changes.
        recyclerView.setHasFixedSize(true);
        mAdapter=new AttAdapter();
        recyclerView.setAdapter(mAdapter);
        nodata=findViewById(R.id.mylist_nodata);
    }
    @Override
    public void initTitle() {
        setDefaultBack();
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    default:
                        break;
                }
            }
        };
    }
    private void getList(){
        JSONObject object;
        try {
            object=new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean= BaseData.getInstance(this).getIdentity();
            object.put("user_type",identityBean.user_type);
            object.put("school_id", identityBean.school_id);
            // A class id from the extra takes precedence over the logged-in identity's class.
            object.put("class_id", mAttClass == null ? identityBean.class_id : mAttClass.class_id);
            object.put("manual_attendance_id", 0);
            // The loading indicator shown here is dismissed first thing in the callback, on
            // success and on failure alike.
            showLoad();
            mHostInterface.startTcp(AttendanceManualListActivity.this, 21, 33, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // optJSONArray returns null for a missing or non-array "list", which
                            // leaves mList empty before it reaches RecyclerUtil.
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            List<AttendanceManualMyBean> mList = new ArrayList<>();
                            if (jsonArray != null) {
                                int len = jsonArray.length();
                                if (len > 0)
                                    for (int i = 0; i < len; i++) {
                                        mList.add(new AttendanceManualMyBean(jsonArray.optJSONObject(i)));
                                    }
                            }
                            // The adapter reads attList for both counts and binding, so rows show
                            // whatever RecyclerUtil leaves in that list.
                            RecyclerUtil.updateRecycler(mAdapter, attList, mList, nodata);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request the result content is shown to the user as the
                        // message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class AttHolder extends RecyclerView.ViewHolder{
        TextView attname,teacher,content1,content2;
        /**
         * Set on every bind, so the click listener, created once per holder, acts on the row
         * currently shown. It is null before the first bind, and taps are ignored then.
         */
        AttendanceManualMyBean mBean;
        AttHolder(View item){
            super(item);
            attname =item.findViewById(R.id.item_attendance_type_name);
            teacher =item.findViewById(R.id.item_attendance_creater_name);
            content1 =item.findViewById(R.id.item_attendance_content_1);
            content2 =item.findViewById(R.id.item_attendance_content_2);
            View circle=item.findViewById(R.id.item_attendance_circle);
            ViewGroup.LayoutParams params = circle.getLayoutParams();
            // Forces the circle view to the drawable height measured in initLayout, whatever size
            // the row layout gives it.
            params.height = circleHeight;
            circle.setLayoutParams(params);
            item.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (mBean != null) {
                        Intent intent = new Intent(AttendanceManualListActivity.this, AttendanceManualStatisticsActivity.class);
                        // The report id travels under the key "reportid".
                        intent.putExtra("reportid", mBean.id);
                        startActivity(intent);
                    }
                }
            });
        }
    }
    private class AttAdapter extends RecyclerView.Adapter<AttHolder> {
        @NonNull
        @Override
        public AttHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passes the parent for layout params but attachToRoot false, because the RecyclerView
            // attaches rows itself.
            View item= LayoutInflater.from(AttendanceManualListActivity.this).inflate(R.layout.view_attendance_manual_mylist_item,parent,false);
            return new AttHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull AttHolder holder, int position) {
            AttendanceManualMyBean mItem=attList.get(position);
            holder.mBean = mItem;
            holder.attname.setText(mItem.manual_attendance_name);
            holder.teacher.setText(mItem.creator_name);
            // Both timestamps go through StringFormatUtil and are labelled with the default
            // locale's formatting.
            holder.content1.setText(String.format(Locale.getDefault(), "考勤时间：%s", StringFormatUtil.getDateTimeString(mItem.create_time)));
            holder.content2.setText(String.format(Locale.getDefault(), "提交时间：%s", StringFormatUtil.getDateTimeString(mItem.check_attendance_time)));
        }


        @Override
        public int getItemCount() {
            // Tracks attList directly, so the count matches whatever the latest update stored.
            return attList.size();
        }
    }
}
