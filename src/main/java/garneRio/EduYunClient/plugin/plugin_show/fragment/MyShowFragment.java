/*
 * Lists the current user's own shows, building each row from the view_my_show_item layout through
 * a ViewHolder: label chips, a picture grid or video cover, counters, and share and delete
 * buttons. Refresh and paging follow the base class: onRefresh binds the adapter and switches the
 * empty text, while startRequest and startLoadmore call ShowUtil.requestMyShowList with 0 or the
 * last loaded show id. Rows are read from ShowDBImpl.funcShowDatas under func_id into the shared
 * showDatas list. Delete asks for confirmation, shows the loading state and passes this fragment
 * as the listener, so the base onResult closes the loading state and shows any message.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.ShowPictureActivity;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelAdapter;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.MDateUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.video.ShowVideoListActivity;
import garneRio.EduYunClient.plugin.plugin_show.view.ShowImageView;
import garneRio.EduYunClient.plugin.plugin_show.view.ShowVideoFrame;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.view.image.ImageViewMult;

public class MyShowFragment extends ShowFragment {

    /**
     * Built on the first refresh; its constructor reads resources through mActivity, so it is only
     * created once the view is attached.
     */
    private ShowAdapter mAdapter = null;

    public MyShowFragment(Context context) {
        super(context);
    }

    public MyShowFragment(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyShowFragment(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyShowFragment(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if(mAdapter == null){
            mAdapter = new ShowAdapter();
        }
        if(listView.getAdapter() == null){
            listView.setAdapter(mAdapter);
        }

        if(mAdapter.getCount() == 0){
            nodate.setVisibility(VISIBLE);
        }else{
            nodate.setVisibility(GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void startRequest() {
        super.startRequest();
        ShowUtil.requestMyShowList(mActivity, 0L);
    }

    @Override
    public void startLoadmore() {
        super.startLoadmore();
        ShowUtil.requestMyShowList(mActivity, ShowUtil.getLastShowId(showDatas));
    }

    /**
     * Stored in the row view's tag. mData records which show was last bound, so setData can skip
     * rebuilding labels, media, title and address when the same show is bound again.
     */
    private class ViewHolder {
        RecyclerView recyclerView;
        LabelAdapter labelAdapter;

        ShowImageView imageView;
        ShowVideoFrame videoFrame;

        RelativeLayout share;
        RelativeLayout del;
        TextView title;
        TextView addr;
        TextView read;
        TextView time;
        TextView gift;
        TextView zan;
        ShowDataReference mData = null;

    }

    private class ShowAdapter extends BaseAdapter {

        /**
         * Gap in pixels between grid pictures, used both in the picSize formula and as the spacing
         * passed to ShowImageView.
         */
        int space = 10;
        int picSize;
        int filterColor;

        ShowAdapter() {
            Resources res = mActivity.getResources();
            // Three pictures per row fill the screen width minus a 15dp margin on each side and
            // two gaps. For example, with a 1080px screen and a 45px margin: (1080 - 90 - 20) / 3
            // = 323 px, rounded down by integer division.
            picSize = (ScreenlUtil.getScreenWidth(mActivity) - res.getDimensionPixelOffset(R.dimen.common_dp_15) * 2 - space * 2) / 3;
            // Grey text colour passed to every row's LabelAdapter.
            filterColor = res.getColor(R.color.common_text_grey_color);
        }

        @Override
        public int getCount() {
            // Lazily pulls this func_id's list from the shared cache; an invalid id or a missing
            // entry gives 0 rows and leaves showDatas null for a later retry.
            if (showDatas == null) {
                if (func_id == INVALID_FUNC_ID) {
                    return 0;
                }
                if (ShowDBImpl.funcShowDatas != null) {
                    showDatas = ShowDBImpl.funcShowDatas.get(func_id, null);
                }
                if (showDatas == null) {
                    return 0;
                }
            }
            return showDatas.size();
        }

        @Override
        public ShowDataReference getItem(int position) {
            return showDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; BaseAdapter's hasStableIds stays false, so ListView does not
            // treat these as stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row inflates the layout and wires its listeners; recycled rows take their
            // holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_my_show_item, parent, false);
                initView(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setData(holder, position);
            return convertView;
        }

        private void initView(ViewHolder holder, View view) {
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.show_item_recycle);
            holder.recyclerView.setLayoutManager(new LabelLayoutManager(mActivity));
            holder.labelAdapter = new LabelAdapter(mActivity, filterColor);
            holder.recyclerView.setAdapter(holder.labelAdapter);
            // All rows' label lists share the activity's view pool, so label views are recycled
            // across rows.
            holder.recyclerView.setRecycledViewPool(showActivity.mRecyclePool);

            holder.imageView = (ShowImageView) view.findViewById(R.id.show_item_pics);
            holder.imageView.setImageSize(picSize, space);
            holder.imageView.setDefaultDrawable(ResourcesUtil.getInstance(mActivity).getDefaultImgDrawable());
            holder.imageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
                @Override
                public void onClick(ImageViewMult imageView, int position, String url) {
                    // The grid holds the show it was last given through setShowData, so the click
                    // opens the picture viewer at the tapped index for the show currently bound to
                    // this row.
                    ShowDataReference show = ((ShowImageView) imageView).getShowDataR();
                    if (show != null) {
                        ShowPictureActivity.showPicture(mActivity,show,position);
                    }
                }
            });

            holder.videoFrame = (ShowVideoFrame) view.findViewById(R.id.show_item_video);
            holder.videoFrame.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // The row position stored on the frame by setData is used as the index into
                    // the video list for this func_id; a frame that was never tagged does nothing.
                    Integer position = (Integer) view.getTag();
                    if(position != null){
                        ShowVideoListActivity.showVideoList(mActivity,func_id,position);
                    }
                }
            });

            holder.share = (RelativeLayout) view.findViewById(R.id.show_item_share);
            holder.share.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // The tag is the show set by setData, so sharing always uses the row's current
                    // show.
                    ShowDataReference show = (ShowDataReference) v.getTag();
                    if(show != null){
                        JumpUtil.shareShow(showActivity.mShare,show);
                    }
                }
            });
            holder.del = (RelativeLayout) view.findViewById(R.id.show_item_del);
            holder.del.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(final View v) {
                    // Deletion happens only after the dialog's confirm. The show is captured as
                    // final here, so the confirm callback deletes the row that was tapped even if
                    // the view is bound to another show in the meantime.
                    final ShowDataReference show = (ShowDataReference) v.getTag();
                    if(show != null){
                        CommonDialog.Build(mActivity).setMessage("确定删除").setConfirm(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showActivity.showLoad();
                                // This fragment is the request listener, so its inherited onResult
                                // closes the loading indicator and shows any returned message.
                                ShowDBImpl.deleteShow(showActivity,show,MyShowFragment.this);
                            }
                        }).showconfirm();
                    }
                }
            });

            holder.title = (TextView) view.findViewById(R.id.show_item_title);
            holder.addr = (TextView) view.findViewById(R.id.show_item_addr);
            holder.read = (TextView) view.findViewById(R.id.show_item_read_count);
            holder.time = (TextView) view.findViewById(R.id.show_item_time);
            holder.gift = (TextView) view.findViewById(R.id.show_item_gift_count);
            holder.zan = (TextView) view.findViewById(R.id.show_item_zan_count);
        }

        private void setData(ViewHolder holder, int position) {
            final ShowDataReference show = getItem(position);
            ShowData showData = show.getShowData();
            // Static content is rebuilt only when a different show is bound; binding the same show
            // again skips ahead to the counters below.
            if (holder.mData == null || !holder.mData.equals(show)) {
                holder.mData = show;
                // These tags carry the bound show to the share and delete click handlers.
                holder.del.setTag(show);
                holder.share.setTag(show);
                if (showData != null) {
                    //label
                    holder.labelAdapter.notifyChanged(showData.getTypeIDs(), showData.getPhaseIDs());
                    holder.recyclerView.setVisibility(holder.labelAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

                    // pic_type 0 shows the picture grid, 1 shows a video cover taken from the
                    // first pic entry, and any other value hides both.
                    switch (showData.pic_type) {
                        case 0:
                            holder.videoFrame.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setShowData(show);
                            break;
                        case 1:
                            holder.videoFrame.setVisibility(View.VISIBLE);
                            holder.imageView.setVisibility(View.GONE);
                            holder.videoFrame.setTag(position);
                            ShowPic pic;
                            List<ShowPic> pics = ShowPic.getList(showData.pics);
                            if (pics != null && pics.size() > 0) {
                                pic = pics.get(0);
                            } else {
                                pic = null;
                            }
                            if (pic == null) {
                                holder.videoFrame.setImageUrl(null);
                            } else {
                                // 未上传或仍有本地key时，直接从本地视频取首帧
                                boolean isLocal = (show.show_id == 0) || !TextUtils.isEmpty(show.show_key);
                                if (isLocal) {
                                    // With no local path there is nothing to read a frame from, so
                                    // the cover is cleared.
                                    if (!TextUtils.isEmpty(pic.img))
                                        holder.videoFrame.setImageBitmap(VideoUtil.getVideoFirstFrame(pic.img));
                                    else
                                        holder.videoFrame.setImageUrl(null);
                                } else {
                                    // For an uploaded video the cover is loaded from the URL that
                                    // OSSUtil builds from pic.img.
                                    holder.videoFrame.setImageUrl(OSSUtil.getVideoFirstFrameUrl(pic.img));
                                }
                            }
                            break;
                        default:
                            holder.videoFrame.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.GONE);
                            break;
                    }

                    String title = showData.show_title;
                    if (TextUtils.isEmpty(title)) {
                        holder.title.setVisibility(GONE);
                    } else {
                        holder.title.setVisibility(VISIBLE);
                        title += " ";
                        holder.title.setText(title);
                    }

                    if (TextUtils.isEmpty(showData.addr)) {
                        holder.addr.setVisibility(GONE);
                    } else {
                        holder.addr.setVisibility(VISIBLE);
                        holder.addr.setText(showData.addr);
                    }
                }
            }
            // Counters need ShowData; without it the row's text views are left as they were.
            if(showData == null){
                return;
            }
            // Tagged again on every bind, whether or not the show changed, so the video click
            // handler uses the current position rather than the one stored when this show was
            // first bound.
            if (showData.pic_type == 1) {
                holder.videoFrame.setTag(position);
            }
            // Counters and time are updated on every bind, outside the equality check above, so
            // changed counts appear even when the same show is bound again.
            holder.read.setText(String.valueOf(showData.watch_times));
            holder.time.setText(MDateUtil.getListDate(showData.upload_time));
            holder.gift.setText(String.valueOf(showData.gift_count));
            holder.zan.setText(String.valueOf(showData.amazing_times));

        }

    }
}
