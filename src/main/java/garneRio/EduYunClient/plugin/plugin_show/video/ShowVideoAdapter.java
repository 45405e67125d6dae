/*
 * Backs a ListView of shows from a list of ShowDataReference objects that the caller passes in.
 * Items with pic_type 1 are drawn as VideoItemView rows and every other item as an empty
 * zero-height View. getItemViewType decides both which branch getView takes and which kind of
 * recycled view ListView hands back, so each convertView matches its branch. getVideoCount counts
 * only the video entries.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.util.ResourcesUtil;

/**
 * 才艺视频列表Adapter
 */
public class ShowVideoAdapter  extends BaseAdapter {

    private Activity mActivity;
    private int func_id;
    private final List<ShowDataReference> showDatas;
    private Drawable mDrawable = null;
    private ShowVideoListActivity showVideoListActivity;

    ShowVideoAdapter(ShowVideoListActivity activity, int func_id, List<ShowDataReference> showDatas) {
        this.showVideoListActivity = activity;
        mActivity = activity;
        this.func_id = func_id;
        this.showDatas = showDatas;
        mDrawable = ResourcesUtil.getInstance(mActivity).getDefaultHeadDrawable();
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects getItemViewType to return a value from 0 to 1 here, which is why
        // pic_type is used directly as the type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ShowData showData = getItem(position).getShowData();
        if (showData != null)
            return showData.pic_type;
        // A reference whose ShowData is no longer available is treated as type 0 and gets the
        // empty row.
        return 0;
    }

    @Override
    public int getCount() {
        if (showDatas == null)
            return 0;
        // The list is stored as given rather than copied, so changes made by its owner appear
        // after notifyDataSetChanged.
        return showDatas.size();
    }

    public int getVideoCount() {
        if (showDatas == null)
            return 0;
        int videoCount = 0;
        for (ShowDataReference dataReference : showDatas) {
            ShowData showData = dataReference.getShowData();
            if (showData != null && showData.pic_type == 1) {
                videoCount++;
            }
        }
        return videoCount;
    }

    @Override
    public ShowDataReference getItem(int position) {
        return showDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        if (viewType == 1) {
            VideoItemView videoItemView;
            // The activity and head drawable are attached only when a row is created; reused rows
            // keep them and only receive new data.
            if (convertView == null) {
                videoItemView = new VideoItemView(mActivity);
                videoItemView.setShowVideoListActivity(showVideoListActivity);
                videoItemView.setHeadDrawable(mDrawable);
                convertView = videoItemView;
            } else {
                videoItemView = (VideoItemView) convertView;
            }
            videoItemView.setData(getItem(position));
        } else {
            if (convertView == null) {
                convertView = new View(mActivity);
                // Non-video rows are a blank View with height 0, so they take up no space in the
                // list.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            }
        }
        return convertView;
    }
}
