/*
 * Shows one homework row's picture URLs as square thumbnails in a RecyclerView, building each cell
 * in code as a bare ImageView instead of inflating a layout. The constructor fixes the cell size
 * once, onBindViewHolder passes each URL to its holder, and the holder loads it through
 * FileCacheForImage over a placeholder. Every cell sends its click to the one listener from
 * setOnItemClickListener, and that listener is given no position.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.DensityUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 作业列表每一行里的图片缩略图（一行最多 5 张）。点任意一张都按点了这一行处理。
 */
public class HomeworkListPicAdapter extends RecyclerView.Adapter<HomeworkListPicAdapter.PicViewHolder> {
    private static final int MAX_COLUMNS = 5;
    private final Context mContext;
    /**
     * May be null: getItemCount then returns 0, so onBindViewHolder never reads it.
     */
    private final List<String> mList;
    /**
     * Worked example: on a 1080 px wide screen at density 3, 40dp is 120 px, so each cell is (1080
     * - 120) / 5 = 192 px; integer division drops any remainder.
     */
    private final int picSize;
    /**
     * Stays null until set; clicks are then ignored.
     */
    private OnItemClickListener mListener;

    public HomeworkListPicAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
        // Cells are square and sized for five in a row of the card, whatever the number shown.
        picSize = (ScreenlUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 40)) / MAX_COLUMNS;
    }

    public interface OnItemClickListener {
        void click();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int padding = DensityUtil.dip2px(mContext, 2);
        imageView.setPadding(padding, padding, padding, padding);
        // Both sides are fixed to picSize and the 2dp padding is taken out of that square, so the
        // cropped picture is picSize minus 4dp on each side.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(picSize, picSize));
        return new PicViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {
        holder.setContent(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        PicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            // The listener is read at click time, so one set after the cells exist still gets the
            // clicks.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.click();
                    }
                }
            });
        }

        void setContent(String url) {
            // An empty URL shows the placeholder at once and clears the tag, so whatever URL is
            // bound next is always loaded.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.album_6_8_picture);
            if (TextUtils.isEmpty(url)) {
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            } else if (!url.equals(imageView.getTag())) {
                // The tag keeps the URL on screen, so a rebind of the same picture does not load
                // it again.
                imageView.setTag(url);
                FileCacheForImage.DownloadImage(url, imageView, new FileCacheForImage.SimpleDownCaCheListener(drawable));
            }
        }
    }
}
