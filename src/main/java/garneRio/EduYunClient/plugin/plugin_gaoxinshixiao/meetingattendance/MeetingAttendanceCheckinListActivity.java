/*
 * Shows the sign-in list for one meeting, whose id comes from the launching intent, with
 * pull-to-refresh and page-by-page loading. Every load goes through getResultData. A full reload
 * resets the last_order_id cursor and replaces the list, while load-more appends the next page
 * after that cursor. The refresh view, the filter dialog callback, onCreate and onResume all route
 * through it. The shared list backs the inner adapter, and each row opens the remark screen for
 * that attendee; the header shows the attendee count pulled out by getNumbers and the number
 * signed in.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceSignListEntity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceSignListResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class MeetingAttendanceCheckinListActivity extends BaseTitleActivity implements CheckinDialog.onCheckinListener {

    private TextView tv_ren, tv_total, tv_arrive;
    private RecyclerView rv_checklist;
    /**
     * Request parameters reused across calls: id is set once from the intent, and select_type is
     * set before each request.
     */
    private MeetingAttendanceSignListEntity requestData = new MeetingAttendanceSignListEntity();
    private MeetingAttendanceSignListResult resultData;
    private CheckinListAdapter mAdapter;
    /**
     * Current filter value, passed to CheckinDialog and copied into requestData.select_type before
     * every request.
     */
    public int select_type = 99;
    /**
     * Paging cursor: the order_id of the last row received, with 0 meaning start from the first
     * page; it is sent with each request.
     */
    private int last_order_id = 0;
    /**
     * Rows shown by the adapter, cleared on a full reload and extended on load-more.
     */
    private List<MeetingAttendanceSignListResult.MeetingAttendanceSignList> list = new ArrayList<>();
    private TextView nodata;
    private LinearLayout data_layout;
    private CheckinDialog mDialog;
/**
 * Meeting id from the intent, kept so it can be passed on to the remark screen.
 */
private int id;
    private XRefreshView xRefreshView;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("签到信息");
        setTitleRight("筛选");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the first getResultData so that requestData.id holds the meeting id.
        getIntentData();
        setContentView(R.layout.activity_check_list);
        initView();
        getResultData(true);
    }

    private void getIntentData() {
        Intent intent = this.getIntent();
        // A missing extra gives 0.
        requestData.id = intent.getIntExtra("IntentData", 0);
        id = requestData.id;
    }

    private void initView() {
        tv_ren = findViewById(R.id.tv_ren);
           tv_total = findViewById(R.id.tv_total);
           tv_arrive = findViewById(R.id.tv_arrive);
           rv_checklist = findViewById(R.id.rv_checklist);
           nodata=findViewById(R.id.nodata);
           data_layout=findViewById(R.id.data_layout);
        xRefreshView=findViewById(R.id.xRefreshView);
        //设置是否可以下拉刷新
        xRefreshView.setPullRefreshEnable(true);
        //设置是否可以上拉加载
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        //设置自定义的header
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {//下拉刷新
                // Returns early and stops both indicators so the pull gesture does not stay stuck
                // while offline.
                if (!Utility.isNetworkAvailable(MeetingAttendanceCheckinListActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // Resets the cursor so the reload starts from the first page instead of after the
                // last loaded row.
                last_order_id=0;
                getResultData(true);
            }
            @Override
            public void onLoadMore() {//上拉加载更多
                if (!Utility.isNetworkAvailable(MeetingAttendanceCheckinListActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                // Keeps last_order_id, so the request asks for rows after the last one already
                // shown.
                getResultData(false);
            }
        });
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // A new dialog is built each time, given the current filter and this activity as the
        // listener that receives onCheckinDialog.
        mDialog = new CheckinDialog(this, select_type, this);
        mDialog.show();
    }

    @Override
    public void onCheckinDialog(int s_type) {//筛选条件返回
        // Only a changed filter triggers a reload; picking the same value again does nothing.
        if (select_type != s_type) {
            select_type = s_type;
            last_order_id=0;
            getResultData(true);
        }
    }

    private void total_num(MeetingAttendanceSignListResult resultData) {//人数含数字时显示“人”字
        // Example: meeting_num "35 people" gives "35", shown in orange with the unit label
        // visible; text with no digits is shown unchanged in black and the unit label is hidden.
        String num = getNumbers(resultData.meeting_num);
        if (num.equals("")) {
            tv_total.setTextColor(getResources().getColorStateList(R.color.black));
            tv_total.setText(resultData.meeting_num);
            tv_ren.setVisibility(View.GONE);
        } else {
            tv_total.setText(String.format("%s", num));
            tv_total.setTextColor(getResources().getColorStateList(R.color.orange_light_normal));
            tv_ren.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page whenever the screen returns to the foreground, such as after
        // coming back from the remark screen, so changed statuses appear.
        last_order_id=0;
        getResultData(true);
    }

    /**
     * isReload is true for a full reload that replaces the list and false for appending the next page
     * after last_order_id.
     */
    private void getResultData(boolean isReload) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        }
        showLoad();
        // The filter is copied at request time, so a new select_type takes effect on the next
        // call.
        requestData.select_type = select_type;
        MeetingAttendanceSignListResult.getMeetingAttendanceSignListResult(this, requestData,last_order_id, new OnResultListener<MeetingAttendanceSignListResult>() {
            @Override
            public void onResult(MeetingAttendanceSignListResult result, String reason) {
                // The loading view and both refresh indicators end on every response, whether it
                // succeeds or fails.
                dismissLoad();
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
           if(result!=null){
               resultData=result;
               total_num(resultData);
               tv_arrive.setText(resultData.sign_num+"");
               // Full reload: the list is replaced and a new adapter is attached.
               if(isReload==true){
                   list.clear();
                   // An empty first page shows the no-data view and turns off load-more.
                   if (resultData.list.size() == 0) {
                       nodata.setVisibility(View.VISIBLE);
                       xRefreshView.setFootViewVisibility(View.GONE);
                       rv_checklist.setVisibility(View.GONE);//查询没数据
                       xRefreshView.setPullLoadEnable(false);
                   }else {
                       xRefreshView.setPullLoadEnable(true);
                       // A page shorter than 20 rows is treated as the last one; for example, 13
                       // rows turns off pulling for more.
                       if(resultData.list.size()<20){
                           xRefreshView.setPullLoadEnable(false);
                       }
                       total_num(resultData);
                       tv_arrive.setText(String.format("%d", resultData.sign_num));
                       nodata.setVisibility(View.GONE);
                       xRefreshView.setFootViewVisibility(View.VISIBLE);
                       data_layout.setVisibility(View.VISIBLE);
                       rv_checklist.setVisibility(View.VISIBLE);//查询有数据
                       list.addAll(resultData.list);
                       // A new layout manager and adapter are installed on every non-empty reload.
                       LinearLayoutManager layoutManager = new LinearLayoutManager(MeetingAttendanceCheckinListActivity.this);
                       mAdapter = new CheckinListAdapter();
                       rv_checklist.setLayoutManager(layoutManager);
                       rv_checklist.setAdapter(mAdapter);
                   }
               }
                // Load-more appends to the existing list, and rows are only added when an adapter
                // already exists.
                if(isReload==false){//上拉加载
                    nodata.setVisibility(View.GONE);
                    xRefreshView.setFootViewVisibility(View.VISIBLE);
                    data_layout.setVisibility(View.VISIBLE);
                    if(resultData.list.size()!=0 && mAdapter!=null){
                        list.addAll(resultData.list);
                       mAdapter.notifyDataSetChanged();
                    }
                    if(resultData.list.size()<20){
                        xRefreshView.setPullLoadEnable(false);
                    }
                }
               // Moves the cursor to the last row's order_id; for example, a page ending with
               // order_id 57 makes the next load-more send 57. An empty page leaves the cursor
               // unchanged.
               if(resultData.list.size()>0){
                  last_order_id=resultData.list.get(resultData.list.size()-1).order_id;
               }
           }
           else {//请求失败
               // A null result hides the list, shows the no-data view, turns off load-more and
               // shows the failure reason.
               xRefreshView.setPullLoadEnable(false);
               nodata.setVisibility(View.VISIBLE);
               xRefreshView.setFootViewVisibility(View.GONE);
               data_layout.setVisibility(View.GONE);
               rv_checklist.setVisibility(View.GONE);
               showMessage(reason);
           }
            }
        });
    }

    /**
     * Returns the first run of digits, so "Total 35 of 40" gives "35", or an empty string when
     * there are none.
     */
    public  String getNumbers(String content) {//正则提取第一段数字
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if(matcher.find()){
            return matcher.group(0);
        }
        return "";
    }

    /**
     * Binds each entry of the shared list to a row; it reads list directly, so callers must notify
     * it after changing list.
     */
    private class CheckinListAdapter extends RecyclerView.Adapter < CheckinListAdapter.ViewHolder > {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_status, tv_name, tv_time;
            CircleImageView iv_head;
            ImageView tv_status_bz;
            RelativeLayout rv_all;

            public ViewHolder(View view) {
                super(view);
                tv_status = view.findViewById(R.id.tv_status);
                tv_name = view.findViewById(R.id.tv_name);
                iv_head = view.findViewById(R.id.iv_head);
                tv_time = view.findViewById(R.id.tv_time);
                tv_status_bz = view.findViewById(R.id.tv_status_bz);
                rv_all=view.findViewById(R.id.rv_all);
            }
        }

        @Override
        @NonNull
        public CheckinListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check_list, viewGroup, false);
            return new CheckinListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Drawable drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            // Loads the thumbnail into the avatar, with a placeholder drawable.
            FileCacheForImage.DisplayImage(list.get(position).img_thumbnail, holder.iv_head, new FileCacheForImage.Options(drawable));
            holder.tv_name.setText(list.get(position).attendee_name);//姓名
            holder.tv_status.setText(list.get(position).status_mes);//签到状态
            if(list.get(position).remark_status==0){//0未备注
                Drawable drawable_bz = getResources().getDrawable(R.drawable.beizhu);
                holder.tv_status_bz.setImageDrawable(drawable_bz);
            }
            if(list.get(position).remark_status==1){//1已备注
                Drawable drawable_yibz = getResources().getDrawable(R.drawable.yibeizhu);
                holder.tv_status_bz.setImageDrawable(drawable_yibz);
            }

            // Signed-in rows (status 1) show the sign time with grey status text; any other status
            // hides the time and turns the status orange.
            if(list.get(position).status==1){//签到
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(String.format("签到时间：%s",list.get(position).sign_time));//签到时间
                holder.tv_status.setTextColor(getResources().getColorStateList(R.color.color_grey_999999));
            }else {//未签到
                holder.tv_time.setVisibility(View.GONE);
                holder.tv_status.setTextColor(getResources().getColorStateList(R.color.orange));
            }
            // Tapping a row opens the remark screen with that attendee's uid and this meeting's
            // id.
            holder.rv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MeetingAttendanceCheckinListActivity.this,
                            MeetingAttendanceRemarkActivity.class).putExtra("uid",list.get(position).uid);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).uid;
        }
    }
}
