/*
 * Shows a bottom sheet where the user first picks a city from cityList and then one of that city's
 * counties, and reports both to a registered listener. Two RecyclerViews share the dialog: the
 * city adapter writes the chosen index into subscript and refreshes the county adapter, which
 * reads cityList.get(subscript).county_list for its rows. The city and county header tabs switch
 * which list and which marker view are visible. Tapping a county sets the county title, calls
 * resultClick if a listener is set, and dismisses the dialog.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetTypeAndAddressListResult;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class CityCountyDialog extends Dialog {
    /**
     * Index into cityList of the selected city; it starts at 0, so before any city is tapped the
     * county list is built from the first city.
     */
    private int subscript = 0;
    private View view_city_item, view_county_item;
    private TextView tv_city_title, tv_county_title;
    private CityDiaLogAdapter cityDiaLogAdapter;
    private CountyDiaLogAdapter countyDiaLogAdapter;
    private RecyclerView city_list, county_list;
    /**
     * Must hold at least one city whose county_list is non-null, because the county adapter's
     * getItemCount indexes it at subscript even before a city is chosen.
     */
    public List<FielReviewGetTypeAndAddressListResult.city> cityList;
    private ImageView iv_exit_dialog;
    private Context context;

    /**
     * Uses the BottomDialogStyle theme and keeps the caller's list by reference.
     */
    public CityCountyDialog(@NonNull Context context, List<FielReviewGetTypeAndAddressListResult.city> list) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        cityList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_county);
        iv_exit_dialog = findViewById(R.id.iv_exit_dialog);
        iv_exit_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_city_title = findViewById(R.id.tv_city_title);
        tv_county_title = findViewById(R.id.tv_county_title);
        // City tab: hides the county tab and its list and brings back the city list so a different
        // city can be chosen. These handlers use view_county_item and county_list, which are only
        // assigned further down, so they depend on clicks arriving after onCreate returns.
        findViewById(R.id.layout_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_county_item.setVisibility(View.INVISIBLE);
                county_list.setVisibility(View.GONE);
                tv_city_title.setTextColor(context.getResources().getColor(R.color.orange));
                findViewById(R.id.layout_county).setVisibility(View.GONE);
                view_city_item.setVisibility(View.VISIBLE);
                city_list.setVisibility(View.VISIBLE);
            }
        });
        // County tab: switches to the county list for the currently selected city and leaves the
        // city title colour unchanged.
        findViewById(R.id.layout_county).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_city_item.setVisibility(View.INVISIBLE);
                city_list.setVisibility(View.GONE);
                tv_county_title.setTextColor(context.getResources().getColor(R.color.orange));
                view_county_item.setVisibility(View.VISIBLE);
                county_list.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.iv_exit_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view_city_item = findViewById(R.id.view_city_item);
        view_county_item = findViewById(R.id.view_county_item);

        // 显示市
        city_list = (RecyclerView) findViewById(R.id.city_list);
        // Neither adapter has a list of its own; both read cityList, and the county adapter also
        // depends on subscript.
        cityDiaLogAdapter = new CityDiaLogAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        city_list.setLayoutManager(linearLayoutManager);
        city_list.setAdapter(cityDiaLogAdapter);

        //显示县
        county_list = (RecyclerView) findViewById(R.id.county_list);
        countyDiaLogAdapter = new CountyDiaLogAdapter();
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
        county_list.setLayoutManager(linearLayoutManager2);
        county_list.setAdapter(countyDiaLogAdapter);
    }

    //市
    class CityDiaLogAdapter extends RecyclerView.Adapter<CityDiaLogAdapter.CityDiaLogViewHolder> {
        @Override
        public CityDiaLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_county, parent, false);
            return new CityDiaLogViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CityDiaLogViewHolder holder, int position) {
            holder.setData(cityList.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored before the refresh so that the county adapter's
                    // getItemCount and onBindViewHolder read the new city's counties.
                    subscript = position;
                    // 县列表随所选的市刷新
                    countyDiaLogAdapter.notifyDataSetChanged();
                    tv_city_title.setText(cityList.get(position).city_name);
                    view_city_item.setVisibility(View.INVISIBLE);
                    city_list.setVisibility(View.GONE);
                    // Resets the county header to the prompt, since any county picked earlier
                    // belonged to the previous city.
                    tv_county_title.setText("请选择");
                    tv_county_title.setTextColor(context.getResources().getColor(R.color.orange));
                    // Shows the county tab again (the city tab hides it) and switches to the
                    // county list.
                    findViewById(R.id.layout_county).setVisibility(View.VISIBLE);
                    view_county_item.setVisibility(View.VISIBLE);
                    county_list.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cityList.size();
        }

        class CityDiaLogViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView tv_city_county_name;

            public CityDiaLogViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tv_city_county_name = itemView.findViewById(R.id.tv_city_county_name);
            }

            public void setData(FielReviewGetTypeAndAddressListResult.city city) {
                tv_city_county_name.setText(city.city_name);
            }
        }
    }

    //县
    class CountyDiaLogAdapter extends RecyclerView.Adapter<CountyDiaLogAdapter.CityDiaLogViewHolder> {
        @Override
        public CityDiaLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_county, parent, false);
            return new CityDiaLogViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CityDiaLogViewHolder holder, int position) {
            // Rows come from the counties of the city at subscript; for example, after the third
            // city is tapped, subscript is 2 and row 0 shows cityList.get(2).county_list.get(0).
            holder.setData(cityList.get(subscript).county_list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_county_title.setText(cityList.get(subscript).county_list.get(position).county_name);
                    // With no listener set, a pick only updates the header before the dialog
                    // closes.
                    if (onClickListener != null) {
                        onClickListener.resultClick(cityList.get(subscript), cityList.get(subscript).county_list.get(position));
                    }
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cityList.get(subscript).county_list.size();
        }

        class CityDiaLogViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView tv_city_county_name;

            public CityDiaLogViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tv_city_county_name = itemView.findViewById(R.id.tv_city_county_name);
            }

            public void setData(FielReviewGetTypeAndAddressListResult.county county) {
                tv_city_county_name.setText(county.county_name);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height comes from the screen width, not its height: on a 1080-pixel-wide screen the
        // sheet is (int)(1080 * 0.8) = 864 pixels tall, full width and anchored to the bottom.
        params.height = (int) (ScreenlUtil.getScreenWidth(context) * 0.8);
        window.setAttributes(params);
    }

    /**
     * Receives the chosen city together with one of its counties; it fires once per county tap,
     * just before the dialog dismisses.
     */
    public interface OnClickListener {
        void resultClick(FielReviewGetTypeAndAddressListResult.city city, FielReviewGetTypeAndAddressListResult.county county);
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
