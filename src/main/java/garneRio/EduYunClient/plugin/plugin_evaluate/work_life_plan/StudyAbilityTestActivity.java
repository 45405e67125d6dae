/*
 * Shows the learning-ability part of an evaluation report as a list of four fixed rows. onCreate
 * reads the report id from the "IntentData" extra and builds a list whose adapter has no rows yet.
 * It then asks the server for the report detail over TCP. When the reply's "res" is positive, the
 * detail is parsed into mDetail and the adapter is told its row count changed. The adapter reads
 * mDetail directly, so its rows exist only once that field is set.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestReportLearnDetail;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class StudyAbilityTestActivity extends BaseTitleActivity {
    /**
     * Null until the detail request succeeds; getItemCount reports 0 rows while it is null, which
     * keeps onBindViewHolder from ever reading it.
     */
    private TestReportLearnDetail mDetail;
    private int mReportId;
    private StudyAdapter mAdapter;
    /**
     * 0 is the fallback when the extra is missing, so a page opened without a report id shows a
     * message and closes; returning right after finish() keeps initView and the request from
     * running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_ability_test);
        mReportId = getIntent().getIntExtra("IntentData", 0);
        if (mReportId == 0) {
            showMessage("report id 0");
            finish();
            return;
        }
        initView();
        getReportDetail();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("学习能力评估");
        setDefaultBack();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.study_ability_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new StudyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Sends {"id": mReportId}, and the callback dismisses the loading indicator first on every
     * path. A positive "res" means success. Otherwise the server's "reason" is shown, or a generic
     * failure text when it is absent. JSON errors are only printed.
     */
    private void getReportDetail() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", mReportId);
            showLoad();
            mHostInterface.startTcp(this, 29, Sub_Evaluation
                    .SUB_RESULT_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            if (json.optInt("res") > 0) {
                                // The count is taken before mDetail is set, so on a first load the
                                // counts passed on are 0 and 4.
                                int oldCount = mAdapter.getItemCount();
                                mDetail = new TestReportLearnDetail(json);
                                RecyclerUtil.notifyItemChanged(mAdapter,oldCount,mAdapter.getItemCount());
                            } else if (json.isNull("reason")) {
                                showMessage("获取报告单失败");
                            } else {
                                showMessage(json.optString("reason"));
                            }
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

    private class StudyHolder extends RecyclerView.ViewHolder {

        private TextView label,content;

        StudyHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.study_ability_item_label);
            content = itemView.findViewById(R.id.study_ability_item_content);
        }
    }

    private class StudyAdapter extends RecyclerView.Adapter<StudyHolder> {

        @NonNull
        @Override
        public StudyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StudyHolder(LayoutInflater.from(StudyAbilityTestActivity.this).inflate(R.layout.view_study_ability_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StudyHolder holder, int position) {
            // Positions map to learning method, learning habit, learning drive and memory
            // analysis; positions outside 0 to 3 cannot occur because getItemCount returns at most
            // 4.
            switch (position) {
                case 0:
                    holder.label.setText("学习方法");
                    holder.content.setText(mDetail.learn_way);
                    break;
                case 1:
                    holder.label.setText("学习习惯");
                    holder.content.setText(mDetail.learn_habit);
                    break;
                case 2:
                    holder.label.setText("学习进取心");
                    holder.content.setText(mDetail.learn_keep);
                    break;
                case 3:
                    holder.label.setText("记忆分析");
                    holder.content.setText(mDetail.learn_mem);
                    break;
            }
        }

        /**
         * Once any detail exists the row count is always four, whatever fields the detail holds.
         */
        @Override
        public int getItemCount() {
            return mDetail==null?0:4;
        }
    }


}
