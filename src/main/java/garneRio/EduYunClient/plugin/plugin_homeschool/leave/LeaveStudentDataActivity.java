/*
 * Lists the students of one class so the user can pick whose leave to file. The class arrives as
 * the Parcelable extra IntentData. getListData sends its class_id with the user's uid over TCP
 * command 20/30 and reads the reply as a JSON array of students. The inner adapter shows each
 * child_name, and a tap opens AddRequestActivity with the chosen student and the class.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveClassStudentResult;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 选择请假学生
 */

public class LeaveStudentDataActivity extends BaseTitleActivity {
    private TextView nodata;
    private RecyclerView student_data;
    private List<LeaveClassStudentResult> list = new ArrayList<>();
    private LeaveStudentDataAdapter leaveStudentDataAdapter;
    /**
     * Read once in onCreate and used by every request and every tap; a missing extra leaves it
     * null.
     */
    private t_class class_data;

    @Override
    public void initTitle() {
        setTitleMiddle("选择学生");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        class_data = getIntent().getParcelableExtra("IntentData");
        setContentView(R.layout.activity_homeschool_leave_studentdata);
        initView();
        // onResume runs right after onCreate, so a fresh screen sends this request twice. Each
        // reply clears the list before filling it, so the rows are not doubled. Returning from the
        // form reloads through onResume alone.
        getListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getListData();
    }

    private void initView() {
        nodata = (TextView) findViewById(R.id.nodata_student);
        student_data = (RecyclerView) findViewById(R.id.student_data);
        leaveStudentDataAdapter = new LeaveStudentDataAdapter();
        student_data.setAdapter(leaveStudentDataAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        student_data.setLayoutManager(linearLayoutManager);
        student_data.setBackgroundColor(Color.WHITE);
    }


    private void getListData() {
        try {
            showLoad();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id", class_data.class_id);
            mHostInterface.startTcp(this, 20, 30, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // Rows are replaced only after a successful reply, so a failure keeps
                            // the old names on screen.
                            if (list != null)
                                list.clear();
                            // The reply body is the array itself, not an object wrapping it.
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int array_length = jsonArray.length();
                            for (int i = 0; i < array_length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LeaveClassStudentResult leaveClassStudentResult = new LeaveClassStudentResult(jsonObject);
                                list.add(leaveClassStudentResult);
                            }
                            leaveStudentDataAdapter.notifyDataSetChanged();
                            // nodata shows for an empty array, e.g. a class with no students.
                            if (ListUtil.isEmpty(list)) {
                                nodata.setVisibility(View.VISIBLE);
                            } else
                                nodata.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class LeaveStudentDataAdapter extends RecyclerView.Adapter<ItemLeaveStudent> {
        @Override
        public ItemLeaveStudent onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homeschool_leave_choosestudent, parent, false);
            return new ItemLeaveStudent(view);
        }

        @Override
        public void onBindViewHolder(ItemLeaveStudent holder, final int position) {
            holder.textView.setText(list.get(position).child_name);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LeaveStudentDataActivity.this, AddRequestActivity.class);
                    intent.putExtra("child_data", list.get(position));
                    // The cast picks the Parcelable putExtra overload, matching how onCreate reads
                    // the class back with getParcelableExtra.
                    intent.putExtra("class_data", (Parcelable) class_data);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, which getListData refills in place before notifying.
            return list.size();
        }
    }

    /**
     * Holds the row's single TextView, which is both the label and the click target.
     */
    private class ItemLeaveStudent extends RecyclerView.ViewHolder {
        public TextView textView;

        public ItemLeaveStudent(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.every_item);
        }
    }
}
