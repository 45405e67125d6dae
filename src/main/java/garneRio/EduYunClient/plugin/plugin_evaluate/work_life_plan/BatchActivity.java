/*
 * Loads the batch-line types for the signed-in user's school and class, shows them as a
 * three-column grid of selectable cells, and lets the user change province through
 * SelectCityDataActivity. province_id and type_id start at 0 and are replaced by the server's
 * values when getData returns. After that, the city picker result changes province_id and a grid
 * tap changes type_id. The select button passes the current pair to BatchDetailsActivity. onCreate
 * runs initView before getData because the response handler writes to subAdapter, rlv_sub and
 * tv_address.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityDataDBImpl;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.BatchLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.intentData.BatchDetailsIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class BatchActivity extends BaseTitleActivity {
    @Override
    public void initTitle() {
        setTitleMiddle("批次线");
        setDefaultBack();
    }

    private RecyclerView rlv_sub;
    private TextView tv_address;
    private SubAdapter subAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);
        initView();
        getData();
    }

    private void initView() {
        rlv_sub = findViewById(R.id.rlv_sub);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rlv_sub.setItemAnimator(new MDefaultItemAnimator());
        rlv_sub.setHasFixedSize(true);
        rlv_sub.setLayoutManager(manager);
        subAdapter = new SubAdapter();
        rlv_sub.setAdapter(subAdapter);
        tv_address = findViewById(R.id.tv_address);
        // The two ids wired here are the two cases handled in getUnDoubleClickListener.
        tv_address.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_content_button).setOnClickListener(mUnDoubleClickListener);
    }

    private String province_name = "";
    private int province_id = 0;
    /**
     * 0 is sent in the first request; after that, the server's type_id and then the user's grid
     * taps set the value.
     */
    private long type_id = 0L;
    /**
     * Backing list of SubAdapter; it is cleared and refilled in place, so the adapter keeps the
     * same reference.
     */
    private List<SDEnum> type_list = new ArrayList<>();

    //城市信息
    List<CityData> cityList = new ArrayList<>();
    /**
     * Request code that onActivityResult checks before it reads the picked province.
     */
    private static final int SELECT_CITY = 1;

    /**
     * 选择所在地区
     */
    private void getCityList() {
        showLoad();
        // Provinces are read on the database thread, and the copy into an ArrayList gives the
        // Intent extra a serializable list type.
        CityDataDBImpl.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                dismissLoad();
                CityDataDBImpl cityDataDB = new CityDataDBImpl(BatchActivity.this);
                cityList = cityDataDB.getProvince();
                ArrayList<CityData> mList = new ArrayList<>();
                mList.addAll(cityList);
                int size = mList.size();
                Intent intent = new Intent(BatchActivity.this, SelectCityDataActivity.class)
                        .putExtra("province_id", province_id)
                        .putExtra("IntentData", mList);
                startActivityForResult(intent, SELECT_CITY);
            }
        });

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_address:
                        getCityList();
                        break;
                    case R.id.select_content_button:
                        // Captures the ids at tap time, so later changes here do not reach a
                        // details screen that is already open.
                        BatchDetailsIntentData data = new BatchDetailsIntentData();
                        data.province_id = province_id;
                        data.type_id = type_id;
                        startActivity(new Intent(BatchActivity.this, BatchDetailsActivity.class).putExtra("IntentData", data));
                        break;
                }
            }
        };
    }

    private void getData() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();

        // The request body combines identity fields with the current province_id and type_id,
        // which are both 0 on first load.
        JSONObject jsonObject = new JSONObject();
        try {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            jsonObject.put("province_id", province_id);
            jsonObject.put("type_id", type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BatchLineResult.getBatchLine(this, jsonObject, new BatchLineResult.onBatchLineListener() {
            @Override
            public void onBatchLine(BatchLineResult result, long errorCode, String errorMsg) {
                dismissLoad();
                if (result == null) {
                    showMessage(errorMsg);
                    return;
                }
                // The grid is hidden when the server returns no types.
                rlv_sub.setVisibility(result.type.size() == 0 ? View.GONE : View.VISIBLE);
                if (!ListUtil.isEmpty(type_list)) type_list.clear();
                if (!ListUtil.isEmpty(result.type)) {
                    type_list.addAll(result.type);
                    subAdapter.notifyDataSetChanged();
                }

                // Adopting the server's ids makes its default the highlighted cell and the value
                // that the select button sends.
                type_id = result.type_id;
                province_id = result.province_id;
                tv_address.setText(result.province_name);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the province changes here: the type grid is not reloaded, and the new id takes
        // effect when the select button is pressed.
        if (resultCode == RESULT_OK && requestCode == SELECT_CITY) {
            // Falls back to 0 when the result carries no id.
            province_id = data.getIntExtra("province_id", 0);
            province_name = data.getStringExtra("province_name");
            tv_address.setText(province_name);
        }
    }

    private class SubAdapter extends RecyclerView.Adapter<SubHolder> {
        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the grid renders empty instead of failing.
            return type_list == null ? 0 : type_list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SubHolder subHolder, int position) {
            subHolder.setContent(type_list.get(position));
        }

        @NonNull
        @Override
        public SubHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_batch_sublist_item, viewGroup, false);
            return new SubHolder(view);
        }
    }

    class SubHolder extends RecyclerView.ViewHolder {
        TextView tv_subject_name;
        /**
         * Item bound most recently, read by the click handler so that a recycled holder acts on
         * its current row.
         */
        SDEnum sdEnum;

        SubHolder(View itemView) {
            super(itemView);
            tv_subject_name = itemView.findViewById(R.id.tv_subject_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redrawing every cell moves the orange highlight from the old type to the
                    // tapped one without a new request.
                    type_id = sdEnum.id;
                    subAdapter.notifyDataSetChanged();
                }
            });
        }

        public void setContent(SDEnum data) {
            sdEnum = data;
            tv_subject_name.setText(data.name);
            // A cell is orange when its id equals type_id and gray otherwise; e.g. with type_id 2,
            // the cells whose id is 2 turn orange.
            if (type_id == data.id){
                tv_subject_name.setBackgroundResource(R.drawable.selector_orange_white_button);
                tv_subject_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
            }else {
                tv_subject_name.setBackgroundResource(R.drawable.selector_orange_gray_button);
                tv_subject_name.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

}
