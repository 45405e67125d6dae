/*
 * Builds a vertical header for a growth list: it inflates a layout with an avatar, a user name, a
 * signature text, a filter button and a horizontal row of topic chips, and forwards taps on them
 * to one registered listener. The owner pushes data in through the setters and resetTopicList,
 * which syncs the adapter's backing list through RecyclerUtil and hides the topic row when it is
 * empty. The current topic selection lives in mSelectBean, which the header and every holder
 * share. Tapping a chip toggles that selection and reports it, and a refresh that drops the
 * selected topic clears it and reports null.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class GrowthListHeadView extends LinearLayout {
    private Drawable mHeadD;
    private ImageView mHeadImage;
    private View mFilterButton;
    private TextView mUserName, mAuthText;
    private View mMain;
    private View mSpace;

    private TopicAdapter mTopicAdapter;
    private View mTopicView;
    /**
     * Final, so the adapter always reads this one list; resetTopicList passes it to
     * RecyclerUtil.updateRecycler to receive the new contents.
     */
    private final List<TopicBean> topicBeans = new ArrayList<>();
    @Nullable
    private TopicBean mSelectBean;
    public interface onGrowthListHeadViewListener{
        void onClickGrowthListHeadViewHead();
        void onClickGrowthListHeadViewFilter();
        void onClickGrowthListHeadViewTopic(@Nullable TopicBean topicBean);
        /**
         * 是否可以点击话题按钮
         */
        boolean canClickGrowthListHeadViewTopic();
    }
    /**
     * Single receiver for all header events; while it is null, avatar, filter and topic taps are
     * ignored.
     */
    private onGrowthListHeadViewListener mListener;
    public void setOnGrowthListHeadViewListener(onGrowthListHeadViewListener listener){
        mListener = listener;
    }
    public GrowthListHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public GrowthListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public GrowthListHeadView(Context context) {
        super(context);
        init();
    }
    /**
     * A field initializer, so it is assigned before any constructor body calls init() and attaches
     * it; it dispatches on the tapped view's id.
     */
    private UnDoubleClickListenerEx mClick = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            if (mListener == null){
                return;
            }
            switch (v.getId()){
                case R.id.user_avatar:
                    mListener.onClickGrowthListHeadViewHead();
                    break;
                case R.id.growth_filter_button:
                    mListener.onClickGrowthListHeadViewFilter();
                    break;
            }
        }
    };

    private void init(){
        setOrientation(VERTICAL);
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.view_growth_list_head_layout,this,true);
        mHeadImage = findViewById(R.id.user_avatar);
        mHeadImage.setOnClickListener(mClick);
        mFilterButton = findViewById(R.id.growth_filter_button);
        mFilterButton.setOnClickListener(mClick);
        mUserName = findViewById(R.id.user_name);
        mAuthText = findViewById(R.id.item_growth_top_autograph);
        // Default avatar, shown for an empty URL and passed as the placeholder to the image
        // download.
        mHeadD = context.getResources().getDrawable(R.drawable.growth_default_head);

        mTopicView = findViewById(R.id.growth_topic_recycler_layout);
        RecyclerView recyclerView = findViewById(R.id.growth_topic_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        mTopicAdapter = new TopicAdapter();
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mTopicAdapter);

        mMain = findViewById(R.id.head_main_layout);
        mSpace = findViewById(R.id.mes_space_view);
    }

    public void setViewShowModule(boolean filter,boolean auth){
        mFilterButton.setVisibility(filter?View.VISIBLE:View.GONE);
        mAuthText.setVisibility(auth?View.VISIBLE:View.GONE);
    }
    public void setUserName(String text){
        mUserName.setText(text);
    }
    public void setAuthText(String text){
        mAuthText.setText(text);
    }
    /**
     * Measured height of the main block, which is 0 until the view has been measured.
     */
    public int getMessagePos(){
        return mMain.getMeasuredHeight();
    }
    public void setHeadUrl(String url){
        if (TextUtils.isEmpty(url)) {
            mHeadImage.setTag(null);
            mHeadImage.setImageDrawable(mHeadD);
        }
        else {
            // The tag holds the last requested URL, so repeating the same URL does not restart the
            // download; an empty URL clears the tag so that a later real URL is fetched again.
            if (!url.equals(mHeadImage.getTag())) {
                mHeadImage.setTag(url);
                FileCacheForImage.DownloadImage(url, mHeadImage, new FileCacheForImage.SimpleDownCaCheListener(mHeadD));
            }
        }
    }

    /**
     * Visibility follows the adapter count after the update; with an empty new list the row is
     * hidden and the current selection is left unchanged.
     */
    public void resetTopicList(List<TopicBean> beans){
        RecyclerUtil.updateRecycler(mTopicAdapter,topicBeans,beans);
        int count = mTopicAdapter.getItemCount();
        mTopicView.setVisibility(count == 0? GONE:VISIBLE);
        if (mListener != null && mSelectBean != null && count > 0){
            boolean findOld = false;
            for (TopicBean bean:topicBeans){
                // Example: topic A is selected and the new list holds only B and C, so findOld
                // stays false, the selection is cleared and the listener gets null.
                if (mSelectBean.equals(bean)){//判断老的选中状态话题是否存在新的数据里，是否被删了
                    findOld = true;
                    break;
                }
            }
            if (!findOld){
                mSelectBean = null;
                mListener.onClickGrowthListHeadViewTopic(null);
            }
        }
    }
    public void setSpace(boolean show){
        mSpace.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * mBean is set on every full bind, so a recycled holder always refers to the topic at its
     * current position.
     */
    private class TopicHolder extends RecyclerView.ViewHolder {
        private TextView mTopicText;
        private TopicBean mBean;
        private TopicHolder(final View itemView) {
            super(itemView);
            mTopicText = itemView.findViewById(R.id.growth_topic_text_item);
            mTopicText.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean == null || mListener == null){
                        return;
                    }
                    // The host can veto topic taps; a vetoed tap changes neither the selection nor
                    // the highlight.
                    if (!mListener.canClickGrowthListHeadViewTopic()){
                        return;
                    }
                    // Deselecting only needs this holder redrawn, since it was the only
                    // highlighted chip.
                    if (mBean.equals(mSelectBean)){//如果选中的是本来的，那么取消选中
                        mSelectBean = null;
                        updateSelect();
                    }
                    else {
                        mSelectBean = mBean;
                        // A payload rebind over all items makes every bound holder recheck its
                        // highlight, which clears the old chip and marks the new one without
                        // resetting the text.
                        mTopicAdapter.notifyItemRangeChanged(0,mTopicAdapter.getItemCount(),0);
                    }
                    // Reports the selection that results, which is null after a deselect.
                    mListener.onClickGrowthListHeadViewTopic(mSelectBean);
                }
            });
        }
        private void updateSelect(){
            if (mBean != null) {
                mTopicText.setSelected(mBean.equals(mSelectBean));
            }
        }
    }

    private class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {
        @NonNull
        @Override
        public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_growth_list_head_layout_topic_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull TopicHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }
            else {
                holder.updateSelect();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
            TopicBean bean = topicBeans.get(position);
            holder.mBean = bean;
            holder.mTopicText.setText(bean.getShowText());
            holder.updateSelect();
        }
        @Override
        public int getItemCount() {
            return topicBeans.size();
        }
    }
}
