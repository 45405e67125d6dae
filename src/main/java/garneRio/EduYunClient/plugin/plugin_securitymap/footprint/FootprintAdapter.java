/*
 * Feeds a list of PosInfo positions to a ListView as timeline rows, one row per position. getView
 * inflates item_footprint_record only when no recycled view is offered, and keeps the row's child
 * views in a ViewHolder stored as its tag. It then fills the date header, the in/out icon, the
 * divider, the place label, the address and the time from the position's item. The icon choice
 * compares each item with the one before it, so rows depend on list order.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.PosInfo;

public class FootprintAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; it may be null, in which case getCount reports no rows.
     */
    private ArrayList<PosInfo> footPrintPoints;

    public FootprintAdapter(Context context, ArrayList<PosInfo> list) {
        footPrintPoints = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return footPrintPoints == null ? 0 : footPrintPoints.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this reads the list directly, so it needs a non-null list and a valid
        // position.
        return footPrintPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Lookups run only when a new row is inflated; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.item_footprint_record, parent, false);
            holder.footprint_address = (TextView) convertView
                    .findViewById(R.id.tv_footprint_record_address);
            holder.footprint_place = (TextView) convertView
                    .findViewById(R.id.tv_footprint_record_place);
            holder.report_time = (TextView) convertView
                    .findViewById(R.id.tv_footprint_record_time);
            holder.place_icon = (ImageView) convertView
                    .findViewById(R.id.iv_footprint_record_icon);
            holder.divider = convertView.findViewById(R.id.footprint_record_divider);// 分割线
            holder.top = convertView.findViewById(R.id.footprint_record_divider_top);//日期前的分割线
            holder.report_date = convertView.findViewById(R.id.footprint_record_date);//日期
            holder.content = convertView.findViewById(R.id.footprint_content);//内容
            holder.date = convertView.findViewById(R.id.footprint_date);//日期
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each branch sets every visibility it touches, because a recycled row still carries the
        // state of the row it last showed.
        if (footPrintPoints.get(position).isStartOfDay){//开始于一天的起点 显示日期
            holder.date.setVisibility(View.VISIBLE);
            holder.top.setVisibility(View.INVISIBLE);
            holder.report_date.setText(footPrintPoints.get(position).GetDate());
            //根据进出校信息 设置图片
            if (footPrintPoints.get(position).GetInOrOut()){
                holder.place_icon.setImageResource(R.drawable.locationonehundredpercent);
            }else {
                holder.place_icon.setImageResource(R.drawable.locationdoteonehundredpercent);
            }
        }else {//非起点 不显示日期
            // This branch reads the previous item, so the item at position 0 must be marked as
            // start of day, or position - 1 would be out of range. The icon is full strength when
            // the in/out state changed from the previous item and faded when it is unchanged; for
            // example, states in, in, out give full, faded, full for positions 0, 1 and 2.
            holder.date.setVisibility(View.GONE);
            holder.top.setVisibility(View.VISIBLE);
            //上一个和这一个的进出信息 如果相同
            if (footPrintPoints.get(position-1).bInOrOut == footPrintPoints.get(position).bInOrOut) {
                //填加的图标
                if (footPrintPoints.get(position).GetInOrOut()) {
                    holder.place_icon.setImageResource(R.drawable.locationthirtypercent);
                } else {
                    holder.place_icon.setImageResource(R.drawable.locationdotethirtypercent);
                }
            } else {
                //填加进出校时的图标
                if (footPrintPoints.get(position).GetInOrOut()) {
                    holder.place_icon.setImageResource(R.drawable.locationonehundredpercent);
                } else {
                    holder.place_icon.setImageResource(R.drawable.locationdoteonehundredpercent);
                }
            }
        }
        // 如果是最后一个，不显示分割线
        if ((position + 1) == getCount()) {
            // The last row has no divider below it; with 5 items, only position 4 hides it.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Only in-school items show the place label, which reads "in school" followed by the
        // item's location type.
        if (footPrintPoints.get(position).GetInOrOut()) {//进校
            holder.footprint_place.setVisibility(View.VISIBLE);
            holder.footprint_place.setText("在校内 "
                    + footPrintPoints.get(position).LocationType());
        } else {
            holder.footprint_place.setVisibility(View.GONE);
        }

        holder.footprint_address.setText(footPrintPoints.get(position)
                .Address());
        holder.report_time.setText(footPrintPoints.get(position)
                .GetTime());
        return convertView;
    }

    /**
     * Caches a row's child views so that getView skips repeated findViewById calls on recycled
     * rows.
     */
    class ViewHolder {
        TextView footprint_address, footprint_place, report_time;
        TextView report_date;
        RelativeLayout date;
        LinearLayout content;
        ImageView place_icon;
        View divider, top;
    }

}
