/*
 * Backs a grid of square cells for a list of AmazingData, showing at most 35 cells. When the list
 * holds more than 35 entries, the last cell becomes a "more" label whose click passes the whole
 * list to the photo-detail activity's goGrowthLike. Every other cell loads its entry's thumbnail
 * through FileCacheForImage and opens that entry's user center on click. The ImageView's tag holds
 * the URL last requested, so a recycled cell starts a download only when its URL changes.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class Album_adapter_photoDetailAmazing extends BaseAdapter {
    private final List<AmazingData> mList;
    private Activity mContext;
    private LayoutInflater mInflater;
    int size;
    private Album_activity_photoDetail mActivity_photoDetail;
    static final int MAX_SHOW_NUM = 35;//列表展示最大35个

    public Album_adapter_photoDetailAmazing(Album_activity_photoDetail activity_photoDetail, Activity context, List<AmazingData> list, int size) {
        mContext  = context;
        mActivity_photoDetail = activity_photoDetail;
        mInflater = LayoutInflater.from(context);
        this.size = size;
        mList = list;
    }

    @Override
    public int getCount() {
        // Caps the row count at MAX_SHOW_NUM: a list of 50 gives 35 cells, and a list of 10 gives
        // 10.
        return Math.min(mList.size(), MAX_SHOW_NUM);
    }

    public boolean showAll(){
        // True when every entry fits in a cell. A list of 10 gives count 10 < 35, and a list of
        // exactly 35 passes the second test. A list of 36 or more gives false, and getView then
        // turns position 34 into the "more" label, so entry 34 is not drawn.
        return getCount() < MAX_SHOW_NUM || MAX_SHOW_NUM == mList.size();
        //！showAll && Count-1 == i 才显示加载更多
    }

    @Override
    public AmazingData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_growth_detail_amaze_avatar, parent, false);
            // Each cell is forced to size × size taken from the constructor, replacing the
            // inflated layout params.
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            viewHolder.image = convertView.findViewById(R.id.item_image);
            viewHolder.more = convertView.findViewById(R.id.item_more);
            // Attached only when a cell is inflated; it reads mList at click time, so it sees the
            // list as it stands then.
            viewHolder.more.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mActivity_photoDetail.goGrowthLike(mList);
                }
            });
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!showAll() && getCount() - 1 == position){
            viewHolder.more.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.GONE);
        }else {
            viewHolder.more.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.VISIBLE);
            final AmazingData amazingData = getItem(position);
            if (TextUtils.isEmpty(amazingData.img_thumbnail)){
                // Clearing the tag lets a later non-empty thumbnail on this recycled view count as
                // new and start a download.
                viewHolder.image.setTag(null);
                viewHolder.image.setImageResource(R.drawable.growth_default_head);
            }else {
                final String imgTag = (String) viewHolder.image.getTag();
                // Skips the download when the view already holds this URL, so redrawing the same
                // row does not refetch; the tag is set before the call so a recycled view tracks
                // the latest URL.
                if (TextUtils.isEmpty(imgTag) || !imgTag.equals(amazingData.img_thumbnail)){
                    viewHolder.image.setTag(amazingData.img_thumbnail);
                    Drawable defaultDrawable = mContext.getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(amazingData.img_thumbnail, viewHolder.image,
                            new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }
            // Set on every bind so the click opens the user of the row shown now, not of the row
            // the view was first made for.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostImpl.getHostInterface(mContext).goUserCenterActivity(mContext, amazingData.uid);
                }
            });
        }
        return convertView;
    }

    final class ViewHolder{
        ImageView image;
        TextView more;
    }
}
