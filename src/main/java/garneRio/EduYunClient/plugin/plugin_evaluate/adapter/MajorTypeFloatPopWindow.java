/*
 * Shows a full-screen option picker as a popup: a title, a close button and a RecyclerView of
 * SDEnum entries. The entry whose name equals the default string is highlighted in orange. Tapping
 * an entry hands its name and id to the CallbackLevel and closes the popup. The popup and its
 * FloatAdapter share one list object, so notifyAdapter refreshes options by refilling that list in
 * place and updating the highlighted name.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackLevel;
import garneRio.EduYunClient.util.ListUtil;

public class MajorTypeFloatPopWindow extends PopupWindow {
    private View view;
    private RecyclerView mLv_select;
    private FloatAdapter mAdapter;
    private Activity mContext;
    private List<SDEnum> mStrs;
    private String defaltStr;
    /**
     * Chooses which item layout onCreateViewHolder inflates; it is read only when new rows are
     * created.
     */
    private boolean isHorizontal = false;
    private CallbackLevel mCall;
    private TextView title;
    private String mTitle;

    public MajorTypeFloatPopWindow(Activity mContext, List<SDEnum> mStrs, String defaltStr, String mtitle) {
        this.mContext = mContext;
        this.mStrs = mStrs;
        this.defaltStr = defaltStr;
        this.mTitle = mtitle;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_float, null);
        this.setContentView(view);
        mLv_select = (RecyclerView) view.findViewById(R.id.lv_select);
        title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(mTitle);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setOutsideTouchable(false);
        mAdapter = new FloatAdapter(mContext, mStrs, defaltStr);
        mLv_select.setAdapter(mAdapter);
        mLv_select.setLayoutManager(new LinearLayoutManager((mContext)));
        // Filling both dimensions makes the popup cover the screen; showAsDropDown may shorten the
        // height on newer platforms.
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // A non-null background drawable gives the popup a translucent dark backdrop behind the
        // list.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View parent) {
        // On API 24 and later the height becomes the space below the anchor: screen height minus
        // the bottom of the anchor's visible rectangle. Example: heightPixels 1920 and bottom 300
        // give a height of 1620.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);
            this.setHeight(parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom);
        }
        super.showAsDropDown(parent);
    }

    class FloatViewHolder extends RecyclerView.ViewHolder {
        private TextView mSelect_tv;
        /**
         * Name and id of the bound entry, refreshed on each bind so the listener set once in the
         * constructor reports the current entry.
         */
        private String item;
        private int level_id;

        public FloatViewHolder(View itemView) {
            super(itemView);
            mSelect_tv = itemView.findViewById(R.id.select_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the entry to the callback before dismissing; mCall must be set through
                    // setCallBackLevel first.
                    mCall.callbackLevel(item, level_id);
                    dismiss();
                }
            });
        }

    }

    private class FloatAdapter extends RecyclerView.Adapter<FloatViewHolder> {
        private Context mContext;
        private List<SDEnum> mStrs;
        private LayoutInflater mInflater;

        public FloatAdapter(Context contetx, List<SDEnum> strs, String str) {
            this.mContext = contetx;
            this.mStrs = strs;
            // mStr is set here and updated by notifyAdapter together with defaltStr.
            mStr = str;
            mInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public void onBindViewHolder(@NonNull FloatViewHolder viewHolder, int i) {
            // Name and id are stored on the holder first; the colour is then set in both branches,
            // so a recycled row never keeps a stale highlight.
            viewHolder.item = mStrs.get(i).name;
            viewHolder.level_id = (int) mStrs.get(i).id;
            //mStr 是默认选项，比对
            if (viewHolder.item.equals(mStr)) {
                viewHolder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
            } else {
                viewHolder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            }
            viewHolder.mSelect_tv.setText(mStrs.get(i).name);
        }

        private String mStr;

        @NonNull
        @Override
        public FloatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            if (isHorizontal) {
                view = mInflater.inflate(R.layout.item_select_pop_two, viewGroup, false);
            } else {
                view = mInflater.inflate(R.layout.item_select_pop, viewGroup, false);
            }
            return new FloatViewHolder(view);
        }


        @Override
        public int getItemCount() {
            return mStrs.size();
        }
    }

    /**
     * 刷新adapter 显示高亮
     */
    public void notifyAdapter(List<SDEnum> mStrs, String defaltStr) {
        // A list that ListUtil reports empty is ignored, leaving the options and highlight
        // unchanged. Otherwise the shared list is refilled in place, so the adapter, which holds
        // the same list object, sees the new entries.
        if (!ListUtil.isEmpty(mStrs)) {
            this.mStrs.clear();
            this.mStrs.addAll(mStrs);
            this.defaltStr = defaltStr;
            mAdapter.mStr = defaltStr;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 修改显示横竖
     */
    public void setWindowHorizontal(boolean horizontal) {
        this.isHorizontal = horizontal;
        // Installs a seven-column grid layout manager and rebinds the rows.
        mLv_select.setLayoutManager(new GridLayoutManager(mContext, 7));
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 显示出来
     */
    public void showDownPopupWindow(View parent) {
        showAsDropDown(parent);
    }


    /**
     * 设置回调
     */
    public void setCallBackLevel(CallbackLevel call) {
        this.mCall = call;
    }

}
