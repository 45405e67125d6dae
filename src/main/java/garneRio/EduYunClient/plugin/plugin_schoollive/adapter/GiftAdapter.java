/*
 * Splits a gift list into ViewPager pages of up to eight gifts, laid out as a top row of four and
 * a bottom row of up to four. getCount rounds the gift count up to whole pages. instantiateItem
 * builds one page by creating a child view for each gift index in that page's range. Each child
 * loads its image from a local cache directory under a name taken from the gift's pic URL, as an
 * animated GIF or a decoded bitmap. Tapping a child reports the gift to an optional listener. The
 * child for index 0 also reports itself as soon as it is built.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.view.GifImageView;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

public class GiftAdapter extends PagerAdapter {
    /**
     * A page holds PAGER_SIZE gifts, and its first ROW_SIZE go to the top row, so a full page is
     * two rows of four.
     */
    private static final int PAGER_SIZE = 8;
    private static final int ROW_SIZE = 4;
    private List<GiftEntity.Gift> gifts;
    private LayoutInflater inflater;
    public Context context;
    private final Drawable drawable;

    public GiftAdapter(Context mContext, List<GiftEntity.Gift> gifts) {
        this.context = mContext;
        this.gifts = gifts;
        inflater = LayoutInflater.from(mContext);
        drawable = mContext.getResources().getDrawable(R.drawable.shape_black_bg);
    }

    @Override
    public int getCount() {
        // Page count is the gift count divided by eight and rounded up. For example, 16 gifts give
        // 2 pages and 17 give 17/8 = 2 plus 1 = 3 pages, the last holding one gift.
        if (gifts == null) return 0;

        if (gifts.size() % PAGER_SIZE == 0) {         //当数据size为PAGER_SIZE的整数倍时
            return gifts.size() / PAGER_SIZE;
        } else {
            return gifts.size() / PAGER_SIZE + 1;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key object returned by instantiateItem, so identity
        // comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_gift_vp, null);
        LinearLayout llTop = (LinearLayout) view.findViewById(R.id.ll_container_top);
        LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.ll_container_bottom);
        // Page p covers indices p*8 up to p*8+7. Indices below p*8+4 go to the top row and the
        // rest go to the bottom row.
        if (gifts.size() % PAGER_SIZE == 0) {          //当数据size为PAGER_SIZE的整数倍时
            int startPosition = position * PAGER_SIZE;
            for (int i = startPosition; i < (position + 1) * PAGER_SIZE; i++) {
                if (i < startPosition + ROW_SIZE) {       //当position在第一行
                    llTop.addView(getView(llTop, i));
                } else {                            //当position在第二行
                    llBottom.addView(getView(llBottom, i));
                }
            }
        } else {
            // Only the final partial page stops at the list's end. With 17 gifts, page 2 starts at
            // 16 and its loop runs once, putting gift 16 alone in the top row.
            if (position >= gifts.size() / PAGER_SIZE) {  //当position在最后一页时
                int startPosition = position * PAGER_SIZE;
                for (int i = startPosition; i < gifts.size(); i++) {
                    if (i < startPosition + ROW_SIZE) {
                        llTop.addView(getView(llTop, i));
                    } else {
                        llBottom.addView(getView(llBottom, i));
                    }
                }
            } else {
                int startPosition = position * PAGER_SIZE;
                for (int i = startPosition; i < (position + 1) * PAGER_SIZE; i++) {
                    if (i < startPosition + ROW_SIZE) {
                        llTop.addView(getView(llTop, i));
                    } else {
                        llBottom.addView(getView(llBottom, i));
                    }
                }
            }
        }
        container.addView(view);
        return view;
    }

    @NonNull
    private View getView(LinearLayout linearLayout, int i) {
        final GiftEntity.Gift gift = gifts.get(i);
        View view = inflater.inflate(R.layout.item_child_gift, linearLayout, false);
        final GifImageView imageGift = (GifImageView) view.findViewById(R.id.iv_one);
        TextView giftIntegral = (TextView) view.findViewById(R.id.tv_integration_one);
        TextView giftName = (TextView) view.findViewById(R.id.tv_name_one);
        String pathDir = LocalCacheUtil.getGiftImagePath(context);
        // Builds the cache file name from the URL's last path segment with its extension dropped.
        // For "a/b/star.gif", lastIndex is 3 and dot is 8, so lastName is "/star", leading slash
        // included. A URL with no slash starts at 0. When there is no dot after the last slash,
        // the name runs to the end of the string.
        int lastIndex = gift.pic.lastIndexOf('/') >= 0 ? gift.pic.lastIndexOf('/') : 0;
        int dot = gift.pic.lastIndexOf('.');
        String lastName = gift.pic.substring(lastIndex, dot >= lastIndex ? dot : gift.pic.length());
        String imagePath = pathDir + lastName;
        // The choice between GIF and bitmap depends only on the URL ending in "gif". If the cached
        // file cannot be opened, the IOException is only printed and the image view is left
        // without an image.
        if (gift.pic.endsWith("gif")) {
            try {
                GifDrawable gifFromPath = new GifDrawable(imagePath);
                imageGift.setImageDrawable(gifFromPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            imageGift.setImageBitmap(FileCacheForImage.decodeStream(imagePath, 1));
        }
        giftIntegral.setText(gift.cost);
        giftName.setText(gift.name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(gift,v);
                }
            }
        });
        // Gift 0 fires the listener while its page is being built, which acts as a default
        // selection. The listener must be set before the first page is instantiated, and the call
        // repeats whenever the pager rebuilds page 0.
        if (i == 0){
            if (listener != null){
                listener.onClick(gift,view);
            }
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added and returned as the page key.
        container.removeView((View) object);
    }

    private OnItemClickListener listener;


    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onClick(GiftEntity.Gift gift,View view);
    }
}
