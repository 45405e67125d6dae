package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthListItem;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class GrowthAdapter extends BaseAdapter {
    private GrowthActivity growthActivity;
    private Activity mContext;
    private final List<GrowthData> growthDatas;
    private final RecyclerView.RecycledViewPool mRecycleVIewPool = new RecyclerView.RecycledViewPool();//限制recycleView的缓存

    GrowthAdapter(GrowthActivity activity, List<GrowthData> datas) {
        this.growthActivity = activity;
        this.mContext = activity;
        this.growthDatas = datas;
        mRecycleVIewPool.setMaxRecycledViews(0, 30);
    }

    @Override
    public int getCount() {
        return growthDatas.size();
    }

    @Override
    public GrowthData getItem(int position) {
        return growthDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GrowthListItem wechatViewHolder;
        if (convertView == null) {
            wechatViewHolder = new GrowthListItem(mContext, viewGroup, mRecycleVIewPool);
            wechatViewHolder.setGrowthActivity(growthActivity);
            convertView = wechatViewHolder.getView();
            convertView.setTag(wechatViewHolder);
        } else {
            wechatViewHolder = (GrowthListItem) convertView.getTag();
        }
        wechatViewHolder.setData(getItem(position), position);
        return convertView;
    }
}
