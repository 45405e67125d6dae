/*
 * Shows the batch lines for one province and type. getData takes the ids from the IntentData
 * extra, adds the user's identity fields, and requests the lines from the server. The response
 * fills the province and type headings, switches between an empty-state view and the list, and
 * refills entityList, which BatchLineAdapter reads by index. Each row shows year, level and
 * average point, with "/" in place of any empty value.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.BatchLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.intentData.BatchDetailsIntentData;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class BatchDetailsActivity extends BaseTitleActivity {
    @Override
    public void initTitle() {
        setTitleMiddle("批次线");
        setDefaultBack();
    }

    /**
     * Set from the launching Intent in getData; it must be present, because the request body reads
     * its ids.
     */
    BatchDetailsIntentData intentData;
    private TextView tv_address_name;
    private TextView tv_subject_name;
    BatchLineAdapter mAdapter;
    /**
     * Backing list of mAdapter, replaced in place on each response.
     */
    private List<BatchLineResult.BatchLine> entityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_details);
        initView();
        getData();
    }

    private void initView() {
        tv_address_name = findViewById(R.id.tv_address_name);
        tv_subject_name = findViewById(R.id.tv_subject_name);
        RecyclerView recycler_att = findViewById(R.id.recycler_att);
        recycler_att.setHasFixedSize(true);
        recycler_att.setLayoutManager(new LinearLayoutManager(this));
        recycler_att.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new BatchLineAdapter();
        recycler_att.setAdapter(mAdapter);
    }

    private void getData() {
        // Read before the network check, so the extra is loaded even when no request is sent.
        intentData = (BatchDetailsIntentData) getIntent().getSerializableExtra("IntentData");
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();

        JSONObject jsonObject = new JSONObject();
        try {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            // These are the ids BatchActivity held when its button was tapped, and they are sent
            // unchanged, including 0.
            jsonObject.put("province_id", intentData.province_id);
            jsonObject.put("type_id", intentData.type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BatchLineResult.getBatchLine(this, jsonObject, new BatchLineResult.onBatchLineListener() {
            @Override
            public void onBatchLine(BatchLineResult result, long errorCode, String errorMsg) {
                // Loading is dismissed before the null check, so it also closes when the request
                // fails.
                dismissLoad();
                if (result == null) {
                    showMessage(errorMsg);
                    return;
                }
                // Clearing first means that a response replaces the rows instead of appending to
                // them.
                if (!ListUtil.isEmpty(entityList)) entityList.clear();

                // The no-data view and the list container get opposite visibility, so one of them
                // is shown at a time.
                findViewById(R.id.no_data).setVisibility(ListUtil.isEmpty(result.list) ? View.VISIBLE : View.GONE);
                findViewById(R.id.layout_attList).setVisibility(ListUtil.isEmpty(result.list) ? View.GONE : View.VISIBLE);

                // Each heading hides itself when its name is null or empty.
                tv_address_name.setVisibility(TextUtils.isEmpty(result.province_name) ? View.GONE : View.VISIBLE);
                tv_subject_name.setVisibility(TextUtils.isEmpty(result.type_name) ? View.GONE : View.VISIBLE);

                tv_address_name.setText(result.province_name);
                tv_subject_name.setText(result.type_name);
                entityList.addAll(result.list);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    class BatchLineAdapter extends RecyclerView.Adapter<BatchLineHolder> {

        @Override
        public int getItemCount() {
            return entityList.size();
        }

        @Override
        public void onBindViewHolder(BatchLineHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }


        @Override
        public void onBindViewHolder(BatchLineHolder holder, int position) {
            // The position indexes entityList directly, matching the count from getItemCount.
            holder.setContent(entityList.get(position));
        }

        @Override
        public BatchLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching lets RecyclerView apply the row's
            // layout params and add the view itself.
            View view = LayoutInflater.from(BatchDetailsActivity.this).inflate(R.layout.activity_batch_details_list_item, parent, false);
            return new BatchLineHolder(view);
        }

    }

    class BatchLineHolder extends RecyclerView.ViewHolder {
        private TextView tv_year;
        private TextView tv_avg_position;
        private TextView tv_avg_point;

        BatchLineHolder(View itemView) {
            super(itemView);
            tv_year = itemView.findViewById(R.id.tv_year);
            tv_avg_position = itemView.findViewById(R.id.tv_avg_position);
            tv_avg_point = itemView.findViewById(R.id.tv_avg_point);
        }


        private void setContent(BatchLineResult.BatchLine batchLine) {
            // TextUtils.isEmpty treats null and "" the same, so a missing field shows "/" instead
            // of a blank cell.
            tv_year.setText(TextUtils.isEmpty(batchLine.year) ? "/" : batchLine.year);
            tv_avg_position.setText(TextUtils.isEmpty(batchLine.level) ? "/" : batchLine.level);
            tv_avg_point.setText(TextUtils.isEmpty(batchLine.avg_point) ? "/" : batchLine.avg_point);
        }
    }
}
