/*
 * A full-screen panel that adjusts a live capture's beauty smoothing and color filter. Two tab
 * labels switch between a beauty panel and a filter panel, and mCurrentFairFlag records which one
 * is active so a repeat tap on the active tab does nothing. The filter panel is a horizontal
 * four-item list: tapping an item stores its index in mFilterSelectPosition, sends the matching
 * filter to the capture object, and rebinds every item so only the stored index shows its
 * selection mark. Seek bar moves come back to this class, and only the smoothing bar reaches the
 * capture.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.effect.VideoEffect;

import garneRio.EduYunClient.R;

public class RecordFairView extends PopupWindow implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    public enum FairFlag{
        PANEL_BEAUTY,
        PANEL_FAIR
    };

    private Activity mParentActivity;
    private View mainview;
    /**
     * Shared with the code that built the panel; filter and beauty changes go straight to it, so
     * they take effect while the panel is still open.
     */
    private lsMediaCapture mMediaCapture;
    /**
     * Which tab is active; onClick reads it to ignore taps on the already active tab and updates
     * it on each switch.
     */
    private FairFlag mCurrentFairFlag;
    private TextView mBeautyText;
    private TextView mFairText;
    private RecyclerView mFilterRecyclerView;
    private FilterAdapter mAdapter;

    private SeekBar mExposureView,mSmoothView;
    /**
     * Index of the marked filter item, in the 0 to 3 range of getItemCount; starting at 0 means
     * the first item is marked when the list first binds.
     */
    private int mFilterSelectPosition = 0;

    public RecordFairView(Activity parent, lsMediaCapture mediaCapture) {
        super(parent);
        mParentActivity = parent;
        mMediaCapture = mediaCapture;
        initView();
    }

    private void initView(){
        // Inflated with no parent, so the root's own layout attributes are dropped and the popup's
        // size settings below decide its extent.
        mainview=LayoutInflater.from(mParentActivity).inflate(R.layout.layout_fair_view,null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(mainview);
        setFocusable(true);
        setAnimationStyle(R.style.anim_slide_begin_bottom);

        // peekDecorView returns null when the window has no decor yet, and a detached view has no
        // token, so the keyboard is hidden only when both exist and the call is skipped otherwise.
        View v = mParentActivity.getWindow().peekDecorView();
        if (v !=null && v.getWindowToken() !=null) {
            InputMethodManager m = (InputMethodManager)mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        mBeautyText = mainview.findViewById(R.id.text_fair_panel_beauty);
        mBeautyText.setOnClickListener(this);
        mFairText = mainview.findViewById(R.id.text_fair_panel_filter);
        mFairText.setOnClickListener(this);

        mainview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The initial state mirrors the beauty branch of onClick: the beauty tab is orange with
        // its selected icon. Which panel layout is visible at the start is not set here and comes
        // from the inflated layout.
        mCurrentFairFlag = FairFlag.PANEL_BEAUTY;
        mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
        mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
        mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty_select),null,null);
        initFilterView();

        mExposureView = mainview.findViewById(R.id.seek_bar_exposure);
        mExposureView.setOnSeekBarChangeListener(this);

        mSmoothView = mainview.findViewById(R.id.seek_bar_smooth);
        mSmoothView.setOnSeekBarChangeListener(this);
    }

    private void initFilterView(){
        mFilterRecyclerView = mainview.findViewById(R.id.recycler_fair_view_filter);
        // Horizontal and not reversed, so the four filter items scroll sideways in index order.
        LinearLayoutManager filterManager = new LinearLayoutManager(mParentActivity,LinearLayoutManager.HORIZONTAL,false);
        mFilterRecyclerView.setLayoutManager(filterManager);
        mAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only when the other tab is active. It recolors both labels, swaps both
        // icons between their selected and plain versions, resets the icon padding, and flips
        // panel visibility; INVISIBLE keeps the hidden panel's space in the layout.
        switch (v.getId()){
            case R.id.text_fair_panel_beauty:
                if(mCurrentFairFlag == FairFlag.PANEL_FAIR){
                    mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
                    mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty_select),null,null);
                    mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mFairText.setTextColor(mParentActivity.getResources().getColor(R.color.white));
                    mFairText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_filter),null,null);
                    mFairText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mainview.findViewById(R.id.layout_fair_panel_beauty).setVisibility(View.VISIBLE);
                    mainview.findViewById(R.id.layout_fair_panel_filter).setVisibility(View.INVISIBLE);
                    mCurrentFairFlag = FairFlag.PANEL_BEAUTY;
                }
                break;
            case R.id.text_fair_panel_filter:
                if(mCurrentFairFlag == FairFlag.PANEL_BEAUTY){
                    mFairText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
                    mFairText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_filter_select),null,null);
                    mFairText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.white));
                    mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null,mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty),null,null);
                    mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
                    mainview.findViewById(R.id.layout_fair_panel_beauty).setVisibility(View.INVISIBLE);
                    mainview.findViewById(R.id.layout_fair_panel_filter).setVisibility(View.VISIBLE);
                    mCurrentFairFlag = FairFlag.PANEL_FAIR;
                }
                break;
            default:
                    break;
        }
    }

    /**
     * Holds no data list: the item count is fixed, and each holder derives its label, icon and
     * highlight from its position alone.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder>{

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fair_view_filter,parent,false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.setContent(position);
        }

        @Override
        public int getItemCount(){
            // Must stay in step with the four cases in setContent and in the item click switch;
            // extra positions would fall to the default branches, keeping whatever label and icon
            // a recycled view last had and changing no filter.
            return 4;
        }

    }

    private class FilterViewHolder extends RecyclerView.ViewHolder{
        private View mItemView;
        private TextView mNameText;
        private ImageView mFilterImage,mSelectImage;

        public FilterViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mItemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // getPosition gives the holder's current list position, so the index matches
                    // setContent's numbering; -1 (no position) falls to the default branch, leaves
                    // the filter unchanged, and unmarks every item on the rebind.
                    mFilterSelectPosition = getPosition();
                    switch (mFilterSelectPosition){
                        case 0:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.none);
                            break;
                        case 1:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.clean);
                            break;
                        case 2:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.nature);
                            break;
                        case 3:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.calm);
                            break;
                        default:
                            break;
                    }
                    // A full rebind is needed because the previously marked item must lose its
                    // mark too; refreshing only the tapped item would leave two items marked.
                    mAdapter.notifyDataSetChanged();
                }
            });
            mNameText = mItemView.findViewById(R.id.text_filter_name);
            mFilterImage = mItemView.findViewById(R.id.image_filter);
            mSelectImage = mItemView.findViewById(R.id.image_filter_select);
        }

        public void setContent(int postion){
            switch (postion){
                case 0:
                    mNameText.setText("无滤镜");
                    mFilterImage.setImageResource(R.drawable.icon_filter_none);
                    break;
                case 1:
                    mNameText.setText("自然");
                    mFilterImage.setImageResource(R.drawable.icon_filter_nature);
                    break;
                case 2:
                    mNameText.setText("粉嫩");
                    mFilterImage.setImageResource(R.drawable.icon_filter_fresh);
                    break;
                case 3:
                    mNameText.setText("怀旧");
                    mFilterImage.setImageResource(R.drawable.icon_filter_base);
                    break;
                default:
                    break;
            }
            // Selection is redrawn on every bind: the marked item shows the select image and white
            // text, while all others hide it and turn grey, so a recycled view never keeps an old
            // mark.
            if(postion == mFilterSelectPosition){
                mSelectImage.setVisibility(View.VISIBLE);
                mNameText.setTextColor(mParentActivity.getResources().getColor(R.color.white));
            }else{
                mSelectImage.setVisibility(View.INVISIBLE);
                mNameText.setTextColor(mParentActivity.getResources().getColor(R.color.text_grey_color));
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars report here, and progress set by code arrives too because fromUser is not
        // checked; only the smoothing bar's progress goes to setBeautyLevel, passed as is within
        // the bar's range from the layout.
        int id = seekBar.getId();
        if(id == R.id.seek_bar_smooth){
            mMediaCapture.setBeautyLevel(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
