/*
 * Left column of the major filter, listing first-level categories by name. It tracks two
 * positions: selectPosition is the row whose subcategories are open, drawn on white with the
 * others on light grey. selectedPosition is the row already chosen, drawn in orange text with the
 * others dark. getView reads both on every call, so the caller changes them through the setters
 * and then calls notifyDataSetChanged to redraw.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibFilterResult;

//创建左侧listview适配器（专业一级分类）
public class FirstClassAdapter extends BaseAdapter {

    private List<MajorLibFilterResult.MajorEnum> list;
    private Context context;
    /**
     * 当前展开（右侧正在显示其二级分类）的位置，白底显示
     */
    private int selectPosition;
    /**
     * 已确认选择的位置，文字高亮
     */
    private int selectedPosition = -1;

    public FirstClassAdapter(Context context, List<MajorLibFilterResult.MajorEnum> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes directly, so the position must be below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its holder is cached in the tag; recycled rows reuse it.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.left_listview_item, parent, false);
            holder.nameTV = (TextView) view.findViewById(R.id.left_item_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameTV.setText(list.get(position).name);
        // Both background and text colour are set in each branch, because a recycled row keeps the
        // colours of its previous position.
        if (position == selectPosition) {
            view.setBackgroundColor(Color.WHITE);
        } else {
            view.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        if (position == selectedPosition) {
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.orange_button_normal));
        } else {
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        }
        return view;
    }

    /**
     * 不刷新列表，调用方需 notifyDataSetChanged
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Like setSelectPosition, this does not redraw the list; passing -1 clears the highlight after
     * the caller refreshes.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private class ViewHolder {
        TextView nameTV;
    }
}
