/*
 * Lets the user pick one teacher group and returns it to the caller. onCreate reads the previously
 * chosen group, shows a loader and requests the list over the host's TCP channel. The callback
 * parses the response's "list" array into entities and hands them to the adapter. Rows whose id
 * matches the previous choice are highlighted, and a tap returns the row's entity as IntentData
 * with RESULT_OK. If no groups come back, a dialog appears whose dismissal closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.DialogInterface;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_notice.beans.TeacherGroupEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolNoticeTeacherGroupActivity extends BaseTitleActivity {
    /**
     * Backing list the adapter reads; the response callback refreshes it with the parsed groups.
     */
    private final  List<TeacherGroupEntity> groupList = new ArrayList<>();//群组列表
    private TeacherGroupAdapter teacherGroupAdapter;//群组数据的适配器
    private TeacherGroupEntity currentEntity;//已经选择的群组数据对象;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择群组");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_teacher_group_list);
        // The previous choice arrives as the serializable IntentData extra and may be absent. In
        // that case currentEntity stays null and no row is highlighted.
        currentEntity = (TeacherGroupEntity) getIntent().getSerializableExtra("IntentData");
        initRecyclerView();
        // The loader shown here is dismissed first thing in the response callback, whether the
        // request succeeds or fails.
        showLoad();
        getTeacherGroupList();
    }
    private void getTeacherGroupList() {
        JSONObject jsonObject = new JSONObject();
        try {
            BaseData baseData = BaseData.getInstance(this);
            IdentityBean identityBean = baseData.getIdentity();
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("uid", baseData.uid);
            jsonObject.put("school_id", identityBean.school_id);

            // Sends the user type, uid and school id as JSON with command codes 21 and 91. The
            // result arrives in onResult.
            mHostInterface.startTcp(this, 21, 91, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            // A missing list array is treated as an empty result, not as an error.
                            JSONArray jsonArray = object.optJSONArray("list");
                            List<TeacherGroupEntity> tempList = new ArrayList<>();
                            if (jsonArray != null) {
                                int len = jsonArray.length();
                                JSONObject obj;
                                for (int i = 0; i < len; i++) {
                                    obj = jsonArray.getJSONObject(i);
                                    tempList.add(new TeacherGroupEntity(obj));
                                }
                            }
                            RecyclerUtil.updateRecycler(teacherGroupAdapter, groupList, tempList);
                            // With no groups to choose from, a dialog is shown, and dismissing it
                            // closes the screen.
                            if (teacherGroupAdapter.getItemCount() == 0) {
                                CommonDialog.Build(SchoolNoticeTeacherGroupActivity.this)
                                        .setDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                finish();
                                            }
                                        })
                                        .setMessage("没有可供选择的教师组")
                                        .showclose();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the response content is shown as the message text.
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Edu_TeacherGroup_List);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        teacherGroupAdapter = new TeacherGroupAdapter();
        recyclerView.setAdapter(teacherGroupAdapter);
    }

    private class TeacherGroupAdapter extends RecyclerView.Adapter<TeacherGroupHolder>
    {

        @NonNull
        @Override
        public TeacherGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_teacher_group_listitem,parent,false);
            return new TeacherGroupHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TeacherGroupHolder holder, int position) {
            holder.setContent(groupList.get(position));
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }
    private class TeacherGroupHolder extends RecyclerView.ViewHolder
    {
        private  TextView tv_group_name;
        private TeacherGroupEntity entity;
        TeacherGroupHolder(View view){
            super(view);
            tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks that arrive before the holder is first bound carry no entity and are
                    // ignored.
                    if (entity != null) {
                        //选择群组
                        selectGroup();
                    }
                }
            });
        }
        private void setContent(TeacherGroupEntity entity)
        {
            this.entity = entity;
            tv_group_name.setText(entity.name);
            // Highlights the row whose id matches the group passed in. The else branch clears the
            // selected state on recycled rows.
            if (currentEntity != null && currentEntity.id == entity.id) {
                tv_group_name.setSelected(true);
            } else {
                tv_group_name.setSelected(false);
            }
        }
        private void selectGroup()
        {
            Intent intent = new Intent();
            intent.putExtra("IntentData",entity);
            setResult(RESULT_OK,intent);
            // Calls the superclass finish directly because this activity's finish override calls
            // setResult(RESULT_OK) with no data. That call would replace the intent holding the
            // chosen group.
            SchoolNoticeTeacherGroupActivity.super.finish();
        }
    }

    @Override
    public void finish() {
        // Closing through this method, as the empty-list dialog does, reports RESULT_OK with no
        // intent data. Callers must therefore check for missing data, not the result code.
        setResult(RESULT_OK);
        super.finish();
    }
}
