/*
 * List screen for repair evaluations: a RecyclerView inside an XRefreshView, with a bottom gap
 * after each item. onCreate builds the views, shows the loading state and calls
 * getMyValuations(0). Pull-to-refresh and load-more both call getMyValuations(0) as well. The
 * adapter reports zero items, and each holder looks up six views from the item layout once.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;

public class GoodsRepairValuationActivity extends BaseTitleActivity {

    private XRefreshView xRefreshView;
    private ValuationAdapter mAdapter;
    private int divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_valuation);
        initView();
        // Runs after initView so the list and refresh view exist when loading starts.
        showLoad();
        getMyValuations(0);
    }

    private void initView(){
        // Read once here and stored in a field, because the item decoration below reads it on
        // every layout pass.
        divider = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        RecyclerView mRecycleView = (RecyclerView) findViewById(R.id.goods_repair_valuation_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(linearLayoutManager);
        // View type 0 is the default type when getItemViewType is not overridden, so up to 10
        // scrapped item views of that type are kept for reuse.
        mRecycleView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        MDefaultItemAnimator itemAnimator = new MDefaultItemAnimator();
        mRecycleView.setItemAnimator(itemAnimator);
        mAdapter = new ValuationAdapter();
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom edge gets the gap; for example, if common_dp_10 resolves to 30
                // px, each item, the last one included, gets 30 px below it.
                outRect.set(0, 0, 0, divider);
            }
        });
        xRefreshView = (XRefreshView) findViewById(R.id.goods_repair_valuation_refresh);
        xRefreshView.setNestedScrollView(mRecycleView);
        // Moving the finger sideways while pulling still drives the refresh view.
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(this));
        // Pinned time and header view both come from mHostInterface.
        xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                // A pull-down reloads starting from 0.
                getMyValuations(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more passes the same 0 that refresh passes, so both ask for the same data.
                getMyValuations(0);
            }
        });
        // Stored in the field declared further down.
        mLion = findViewById(R.id.goods_repair_valuation_lion);
    }

    private void getMyValuations(int service_id){

    }



    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("评价");
    }

    /**
     * Assigned in initView from goods_repair_valuation_lion.
     */
    private View mLion;

    private class ValuationAdapter extends RecyclerView.Adapter<ValuationHolder>{

        @NonNull
        @Override
        public ValuationHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds item views to itself.
            return new ValuationHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_goods_repari_valuation_item,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(@NonNull ValuationHolder valuationHolder, int i) {

        }

        @Override
        public int getItemCount() {
            // With zero items, RecyclerView never creates or binds a holder.
            return 0;
        }
    }

    /**
     * Caches the six child views once per created item view, so binding does not repeat
     * findViewById.
     */
    private class ValuationHolder extends RecyclerView.ViewHolder{
        private ImageView head;
        private TextView name;
        private TextView time_addr;
        private TextView type;
        private TextView content;
        private TextView repairid;

        ValuationHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.valuation_item_head);
            name = itemView.findViewById(R.id.valuation_item_name);
            time_addr = itemView.findViewById(R.id.valuation_item_time_and_addr);
            type = itemView.findViewById(R.id.valuation_item_type);
            content = itemView.findViewById(R.id.valuation_item_content);
            repairid = itemView.findViewById(R.id.valuation_item_id);
        }
    }

}
