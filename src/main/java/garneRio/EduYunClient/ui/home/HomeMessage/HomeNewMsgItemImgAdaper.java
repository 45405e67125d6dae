/*
 * Adapter for a list of message images; each row is an ImageView filled from the item's thumbnail
 * URL through FileCacheForImage. setImgList swaps the backing list and triggers a redraw, and rows
 * are recycled through a ViewHolder kept as the view's tag.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 描述:首页消息条目图片列表适配器
 */
public class HomeNewMsgItemImgAdaper extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HomePageResult.HomePageImgs> imgs;

    public HomeNewMsgItemImgAdaper(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given reference; null is allowed and shows zero rows.
     */
    public void setImgList(List<HomePageResult.HomePageImgs> imgs) {
        this.imgs = imgs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imgs == null ? 0 : imgs.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below getCount.
        return imgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates with the parent for layout parameters but without attaching, as the list
        // attaches rows itself. Caching the holder in the tag lets recycled rows skip
        // findViewById.
        if (convertView == null) {// 第一次
            convertView = inflater.inflate(R.layout.item_homemsg_imglist,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgview=convertView
                    .findViewById(R.id.home_msg_item_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
      HomePageResult.HomePageImgs homePageImgs=(HomePageResult.HomePageImgs)getItem(position);
        FileCacheForImage.DisplayImage(homePageImgs.thumbnail_img,viewHolder.imgview,new FileCacheForImage.Options());
        return convertView;
    }

    class ViewHolder {
        ImageView imgview;
        View view;
    }

}
