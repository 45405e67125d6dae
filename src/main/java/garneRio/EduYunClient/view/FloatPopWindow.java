/*
 * Shows a full-screen, half-transparent popup with a title, a close button and a RecyclerView of
 * strings, and highlights the entry equal to the given default string. Tapping a row passes its
 * string to the CallBackStr set through setCallBackStr; the popup does not close on selection.
 * setWindowHorizontal switches between a seven-column grid and a vertical list. The adapter reads
 * the same isHorizontal flag to choose which row layout to inflate.
 */
package garneRio.EduYunClient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;

public class FloatPopWindow extends PopupWindow {

    private Activity mContext;
    /**
     * Holds the popup content after initView, but onCreateViewHolder also assigns row views to it.
     */
    private View view;
    private RecyclerView mLv_select;
    /**
     * Row whose text equals this string is coloured orange.
     */
    private String defaltStr;
    private List<String> mStrs;
    private FloatAdapter mAdapter;
    private String mTitle;
    private boolean isHorizontal = false;//是否是横向的弹出控件，默认是false，竖向的

    public FloatPopWindow(Activity context, List<String> strs, String str, String title) {
        this.mContext = context;
        mStrs = strs;
        defaltStr = str;
        mTitle = title;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_float, null);
        setContentView(view);
        mLv_select = view.findViewById(R.id.lv_select);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(mTitle);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Neither outside touches nor focus are taken, so the window does not steal input from the
        // activity behind it.
        setOutsideTouchable(false);
        mAdapter = new FloatAdapter(mContext, mStrs, defaltStr);

        mLv_select.setAdapter(mAdapter);

        mLv_select.setLayoutManager(new LinearLayoutManager(mContext));
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * This constructor and the next only call super; they set no content, list or adapter.
     */
    public FloatPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 定位控件，显示在一个控件下方
     *
     * @param anchor
     */
    @Override
    public void showAsDropDown(View anchor) {
        // On N and later, the height is set to the screen height minus the anchor's bottom in
        // screen coordinates. For example, a 1920-pixel screen and an anchor bottom of 300 give
        // 1620, so the popup fills from below the anchor to the screen's bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * 设置适配器是横向还是纵向的
     * @param isHorizontal
     */
    public void setWindowHorizontal(boolean isHorizontal){
        this.isHorizontal = isHorizontal;
        if (this.isHorizontal){
            // Seven columns per row in grid mode.
            mLv_select.setLayoutManager(new GridLayoutManager(mContext,7));
        }else {
            mLv_select.setLayoutManager(new LinearLayoutManager(mContext));
        }
        // Dropping pooled views makes onCreateViewHolder pick the layout matching the new mode.
        mLv_select.getRecycledViewPool().clear();
        mAdapter.notifyDataSetChanged();
    }

    public void showDownPopupWindow(View view) {
        this.showAsDropDown(view);
    }

    private CallBackStr mCall;

    public void setCallBackStr(CallBackStr callback) {
        mCall = callback;
    }

    /**
     * The holder keeps the string it was last bound to, so the click listener reports the row's
     * current item after recycling.
     */
    class FloatViewHolder extends RecyclerView.ViewHolder {
        private String item;
        private TextView mSelect_tv;

        public FloatViewHolder(final View itemView) {
            super(itemView);
            mSelect_tv = itemView.findViewById(R.id.select_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mCall must be set before any row is tapped.
                    mCall.callBack(item);
                }
            });
        }
    }

    private class FloatAdapter extends RecyclerView.Adapter<FloatViewHolder> {

        private String mStr;
        /**
         * Same list object the popup was given, so size and items follow that list.
         */
        private List<String> mStrs;
        private Context mContext;
        private LayoutInflater mInflater;

        public FloatAdapter(Context mContext, List<String> mStrs, String mStr) {
            this.mContext = mContext;
            this.mStrs = mStrs;
            this.mStr = mStr;
            this.mInflater = LayoutInflater.from(this.mContext);
        }

        @NonNull
        @Override
        public FloatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reads the outer popup's flag at creation time, which is why switching modes clears
            // the recycled pool first.
            if (isHorizontal){
                view = mInflater.inflate(R.layout.item_select_pop_two, parent, false);
            }else {
                view = mInflater.inflate(R.layout.item_select_pop, parent, false);
            }
            return new FloatViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FloatViewHolder holder, final int position) {
            holder.item = mStrs.get(position);
            // Compares by equals, so every duplicate of the default string is highlighted and the
            // other rows turn dark grey.
            if (holder.item.equals(mStr)) {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
            } else {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            }
            holder.mSelect_tv.setText(mStrs.get(position));

        }

        @Override
        public int getItemCount() {
            return mStrs.size();
        }
    }
}
