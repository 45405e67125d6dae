package garneRio.EduYunClient.plugin.plugin_growth;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GrowthLikeListActivity extends BaseTitleActivity {
    List<AmazingData> amazingDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growthmore_likehead);
        amazingDatas = getIntent().getParcelableArrayListExtra("amaze");
        init();
    }

    private void init() {
        GridView grid = (GridView) findViewById(R.id.growth_detaile_like);
        grid.setAdapter(new GrowthlikeListAdapter());
    }

    @Override
    public void initTitle() {
        setTitleMiddle("点赞列表");
        setDefaultBack();
    }

    private class GrowthlikeListAdapter extends BaseAdapter {
        Drawable avatarD = null;

        GrowthlikeListAdapter() {
            avatarD = ResourcesUtil.getInstance(GrowthLikeListActivity.this).getDefaultHeadDrawable();
        }

        @Override
        public int getCount() {
            return amazingDatas == null ? 0 : amazingDatas.size();
        }

        @Override
        public AmazingData getItem(int i) {
            return amazingDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(GrowthLikeListActivity.this).inflate(R.layout.view_growthmorelike_item, viewGroup, false);
                holder.imgHead = (ImageView) view.findViewById(R.id.imgView);
                holder.nameText = (TextView) view.findViewById(R.id.growth_more_like_text);
                view.setTag(holder);
                view.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        if (holder != null) {
                            AmazingData item = amazingDatas.get(holder.index);
                            mHostInterface.goUserCenterActivity(GrowthLikeListActivity.this, item.uid);
                        }
                    }
                });
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.index = i;
            AmazingData item = amazingDatas.get(i);
            if (TextUtils.isEmpty(item.real_name)) {
                holder.nameText.setText(item.nick_name);
            } else {
                holder.nameText.setText(item.real_name);
            }
            if (TextUtils.isEmpty(item.img_thumbnail)) {
                holder.imgHead.setTag(null);
                holder.imgHead.setImageDrawable(avatarD);
            } else {
                String url = (String) holder.imgHead.getTag();
                if (TextUtils.isEmpty(url) || !url.equals(item.img_thumbnail)) {
                    holder.imgHead.setTag(item.img_thumbnail);
                    FileCacheForImage.DownloadImage(item.img_thumbnail, holder.imgHead, new FileCacheForImage.SimpleDownCaCheListener(avatarD));
                }
            }
            return view;
        }

        final class ViewHolder {
            int index;
            TextView nameText;
            ImageView imgHead;
        }
    }
}
