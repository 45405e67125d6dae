/*
 * Shows a province list supplied by the caller and returns the user's choice as an activity
 * result. The caller passes the list under "IntentData" and the current choice as "province_id",
 * and that row is drawn in a highlight color. A choice can come from two places. Tapping a row
 * returns its code and name. Tapping the current-position text starts a Baidu location lookup and
 * matches the located province name against the list to find its code. In both cases the activity
 * sets RESULT_OK with "province_id" and "province_name" and then finishes.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class SelectCityDataActivity extends BaseTitleActivity {
    private CityAdapter mAdapter;
    private TextView tv_current_position;
    /**
     * A new client is created on each tap of the current-position text in getLocation.
     */
    public LocationClient mLocationClient = null;
    /**
     * Code of the highlighted province; defaults to 0 when the caller passes none.
     */
    private int province_id = 0;
    ArrayList<CityData> cityList = new ArrayList<>();//省份列表

    @Override
    public void initTitle() {
        setTitleMiddle("所在省份");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before setContentView, because initView reads cityList to choose
        // the empty-state view.
        province_id = getIntent().getIntExtra("province_id", 0);
        cityList = (ArrayList<CityData>) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_batch_citydata);
        initView();
    }

    private void initView() {
        tv_current_position = (TextView) findViewById(R.id.tv_current_position);
        tv_current_position.setOnClickListener(mUnDoubleClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rlv_position);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new CityAdapter();
        recyclerView.setAdapter(mAdapter);
        // The no-info view is shown only when the supplied list is empty.
        if(cityList.size() == 0){
            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.no_info).setVisibility(View.GONE);
        }
    }

    /***
     * 定位回调
     */
    public void getLocation() {
        // The loading indicator stays up until the location callback runs.
        showLoad();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.start();
        LocationClientOption option = new LocationClientOption();
        // Address data is requested because the callback reads only getProvince().
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                dismissLoad();
                String currentAddr = bdLocation.getProvince();//当前省份
                tv_current_position.setText(currentAddr);
                // The code stays 0 unless the located name equals a list entry's name exactly. For
                // example, a province missing from the list returns 0 together with the located
                // name.
                int code = 0;
                for(int i = 0; i < cityList.size(); i++){
                    if(currentAddr != null && currentAddr.equals(cityList.get(i).name)){
                        code = cityList.get(i).code;
                        break;
                    }
                }
                // A result is returned only when a province name was obtained; otherwise a message
                // is shown and the activity stays open.
                if(!TextUtils.isEmpty(currentAddr)){
                    Intent intent = new Intent();
                    intent.putExtra("province_id", code);
                    intent.putExtra("province_name", currentAddr);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    showMessage("未获取到当前省份");
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_current_position:
                        getLocation();
                        break;
                }
            }
        };
    }

    class CityHolder extends RecyclerView.ViewHolder {
        TextView tv_address_name;
        CityData entity;

        CityHolder(View itemView) {
            super(itemView);
            tv_address_name = (TextView) itemView.findViewById(R.id.tv_address_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // province_id is updated and the list redrawn before the result is set and the
                    // activity finishes.
                    province_id = entity.code;
                    mAdapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("province_id", entity.code);
                    intent.putExtra("province_name", entity.name);
                    setResult(RESULT_OK, intent);
                    SelectCityDataActivity.this.finish();
                }
            });
        }

        public void setContent(CityData entity) {
            this.entity = entity;
            // The row whose code equals province_id is drawn in the highlight color; all others
            // use the normal text color.
            if (province_id == entity.code) {
                tv_address_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
            } else {
                tv_address_name.setTextColor(getResources().getColor(R.color.blacktext));
            }
            tv_address_name.setText(""+entity.name);
        }
    }

    class CityAdapter extends RecyclerView.Adapter<CityHolder> {

        @Override
        public void onBindViewHolder(CityHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored and a full bind is done.
            onBindViewHolder(holder,position);
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int position) {
            holder.setContent(cityList.get(position));
        }

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(SelectCityDataActivity.this).inflate(R.layout.activity_select_citydata_listitem, parent, false);
            return new CityHolder(v);
        }

        @Override
        public int getItemCount() {
            return cityList.size();
        }
    }
}
