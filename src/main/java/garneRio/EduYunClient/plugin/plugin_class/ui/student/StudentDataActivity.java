/*
 * Shows a class's student roster in a pull-to-refresh list. onCreate reads the class and creator
 * ids from the intent, builds the views in init and starts a refresh. The refresh listener sends
 * request 20/30 with the class id and the current user id. The TCP listener turns the returned
 * JSON array into StudentData records, replaces the list, redraws the adapter and switches between
 * the count panel and the empty panel. Tapping a row opens StudentDataDetailActivity for that
 * child, and a static needUpdate flag, set by StudentRemarkActivity after a successful remark,
 * makes onResume refresh again.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.StudentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityStudentIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class StudentDataActivity extends BaseTitleActivity {

    /**
     * Read from the "classid" extra, where 0 means the extra was missing. It is sent with every
     * roster request and passed on to the detail screen.
     */
    int class_id;
    /**
     * Not used on this screen beyond being forwarded in the row click's intent data. The detail
     * screen compares it with the current uid to decide whether to show the remark button.
     */
    long creator_id;

    RecyclerView studentRecyclerView;
    StudentAdapter studentAdapter;

    /**
     * Null until the first successful reply. Each reply swaps in a new list rather than appending
     * to this one. The adapter and the row click handler both read it directly.
     */
    List<StudentData> studentDatas;


    LinearLayout textLayout;
    TextView numView;
    View nodataLayout;
    XRefreshView refreshView;
    /**
     * Static, so it is shared by every instance. It is a one-shot signal that is consumed and
     * cleared in onResume.
     */
    private static boolean needUpdate = false;//需要更新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_data);
        class_id = getIntent().getIntExtra("classid",0);
        creator_id = getIntent().getLongExtra("creatorid",0);
        // finish() does not return from onCreate, so init() and the first refresh below still run
        // after the message.
        if(class_id==0){
            showMessage("没有班级id");
            finish();
        }
        init();
        // Goes through the same onRefresh → getStudentData path as a manual pull, so the first
        // load and later reloads share one code path.
        refreshView.startRefresh();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Checking and then clearing the flag means one remark change causes exactly one reload.
        if(needUpdate){
            refreshView.startRefresh();
            needUpdate=false;
        }
    }

    public static void setUpdateStatus(boolean b){
        needUpdate = b;
    }

    private void init() {
        refreshView = (XRefreshView) findViewById(R.id.student_refreshview);
        refreshView.setNestedScrollView(R.id.student_recyclerview);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        refreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // onRefresh only sends the request. The header is stopped later in
        // get_StudentData_listener when the 20/30 reply arrives.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                getStudentData();
            }
        });
        studentRecyclerView = (RecyclerView) findViewById(R.id.student_recyclerview);
        studentRecyclerView.setHasFixedSize(true);
        studentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        studentAdapter = new StudentAdapter();
        studentRecyclerView.setAdapter(studentAdapter);
        studentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        studentRecyclerView.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.stroke_dark)), 1));
        textLayout = (LinearLayout) findViewById(R.id.text_layout);
        numView = (TextView) findViewById(R.id.student_number);
        nodataLayout = findViewById(R.id.student_nodata);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("学生资料");
        setDefaultBack();
    }

    /**
     * The payload is {class_id, uid}, sent as main command 20, sub command 30. The reply is
     * handled by get_StudentData_listener, which matches the same pair.
     */
    private void getStudentData() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("class_id", class_id);
            jo.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(this, 20, 30, jo.toString(), get_StudentData_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener get_StudentData_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if(result==null) return;
            // Results for any other command pair are ignored here, including stopping the refresh
            // header.
            if (result.getMaincommond() == 20 && result.getSubcommond() == 30) {
                // Stopped before the success check so that the header also closes when the server
                // reports an error.
                refreshView.stopRefresh();
                if (result.isSuccessed()) {
                    try {
                        // A fresh list replaces the old one, so after a refresh only the server's
                        // latest roster is shown.
                        studentDatas = new ArrayList<>();
                        JSONArray ja = new JSONArray(result.getContent());
                        int len = ja.length();
                        for (int c = 0; c < len; c++) {
                            StudentData sd = new StudentData();
                            JSONObject jo = ja.getJSONObject(c);
                            sd.uid_parent = jo.optLong("uid_parent");
                            sd.uid_child = jo.optLong("uid_child");
                            // On Android, optString turns a JSON null into the text "null". The
                            // isNull guard leaves the field untouched in that case instead.
                            if (!jo.isNull("nick_name"))
                                sd.nick_name = jo.optString("nick_name");
                            if(!jo.isNull("child_name"))
                                sd.child_name = jo.optString("child_name");
                            if(!jo.isNull("child_class_remark"))
                                sd.remark_name = jo.optString("child_class_remark");
                            if (!jo.isNull("parent_name"))
                                sd.parent_name = jo.optString("parent_name");
                            if (!jo.isNull("img"))
                                sd.img = jo.optString("img");
                            if (!jo.isNull("img_thumbnail"))
                                sd.img_thumbnail = jo.optString("img_thumbnail");
                            sd.gender = jo.optInt("gender");
                            // Unlike the opt calls, getInt throws when birth is absent or not
                            // numeric, which jumps to the catch and skips the adapter update. The
                            // value's decimal digits are parsed as yyyyMMdd, and 0 leaves birth
                            // unset.
                            int birth = jo.getInt("birth");
                            if (birth != 0)
                                sd.birth = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse("" + birth);
                            studentDatas.add(sd);
                        }
                        // Notified before updateNum, because updateNum reads the new size through
                        // getItemCount.
                        studentAdapter.notifyDataSetChanged();
                        updateNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    showMessage(result.getContent());
            }
        }
    };

    /**
     * Reads the activity's studentDatas directly instead of holding its own copy.
     */
    final class StudentAdapter extends RecyclerView.Adapter<StudentHolder> {

        @Override
        public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StudentHolder(LayoutInflater.from(StudentDataActivity.this).inflate(R.layout.item_student_data, parent, false));
        }

        @Override
        public void onBindViewHolder(StudentHolder holder, int position) {
            StudentData sd = studentDatas.get(position);
            // The position is zero-based, so the first row shows "1".
            holder.id.setText(position + 1 + "");
            // Name priority is remark, then child name, then nickname. If all three are empty,
            // setText is not called for the name view.
            if (!StringFormatUtil.isStringEmpty(sd.remark_name))
                holder.name.setText(sd.remark_name);
            else if (!StringFormatUtil.isStringEmpty(sd.child_name))
                holder.name.setText(sd.child_name);
            else if (!StringFormatUtil.isStringEmpty(sd.nick_name))
                holder.name.setText(sd.nick_name);
            holder.parent.setText(sd.parent_name);
            holder.pid.setText(sd.uid_parent + "");
        }

        @Override
        public int getItemCount() {
            if (studentDatas == null)
                return 0;
            else return studentDatas.size();
        }
    }

    /**
     * Holds the four text views of one row; its click handler reads outer-class state at click
     * time.
     */
    final class StudentHolder extends RecyclerView.ViewHolder {
        public TextView id;
        public TextView name;
        public TextView parent;
        public TextView pid;

        public StudentHolder(View itemView) {
            super(itemView);
            id = (TextView) itemView.findViewById(R.id.item_id);
            name = (TextView) itemView.findViewById(R.id.item_name);
            parent = (TextView) itemView.findViewById(R.id.item_parent);
            pid = (TextView) itemView.findViewById(R.id.item_pid);
            // The listener is set once per holder. It looks up the row with getLayoutPosition at
            // click time, so a recycled holder opens the student it currently shows.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // StudentDataDetailActivity.getIntentData reads these fields back from the
                    // "IntentData" extra.
                    ActivityStudentIntentData id = new ActivityStudentIntentData();
                    id.classID = class_id;
                    id.creator_id = creator_id;
                    id.child_name = studentDatas.get(getLayoutPosition()).child_name;
                    id.child_uid = studentDatas.get(getLayoutPosition()).uid_child;
                    Intent intent = new Intent(StudentDataActivity.this, StudentDataDetailActivity.class);
                    intent.putExtra("IntentData",id);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows the empty view when there are no rows, and otherwise the count panel. For example, 3
     * students gives "3人". Visibility is only changed when it differs from the target state.
     */
    private void updateNum(){
        int num = studentAdapter.getItemCount();
        if(num==0){
            if(nodataLayout.getVisibility()==View.GONE)
                nodataLayout.setVisibility(View.VISIBLE);
            if(textLayout.getVisibility()==View.VISIBLE)
                textLayout.setVisibility(View.GONE);
        }else{
            if(nodataLayout.getVisibility()==View.VISIBLE)
                nodataLayout.setVisibility(View.GONE);
            if(textLayout.getVisibility()==View.GONE)
                textLayout.setVisibility(View.VISIBLE);
            numView.setText(num+"人");
        }
    }
}
