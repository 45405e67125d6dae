/*
 * Backs a right-hand ListView of SDEnum entries and shows each entry's name. A name is colored
 * orange only when highlighting is switched on and its id matches the selected id. Callers change
 * that state through setSelecteId and setSelectId1. Neither setter refreshes the list, so the
 * owning ListView has to be told to redraw afterwards.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;

//创建右侧listview适配器
public class SecondClassAdapter extends BaseAdapter {

    private List<SDEnum> list;
    private Context context;

    /**
     * Id of the highlighted entry. Long.equals compares by value, so two distinct boxed Longs
     * holding the same number still match.
     */
    private Long selectId;
    /**
     * When false, no row is highlighted, whatever selectId holds.
     */
    private boolean selectId1;

    public SecondClassAdapter(Context context, List<SDEnum> list, boolean selectId1, Long selectId) {


        this.context = context;
        this.list = list;
        this.selectId = selectId;
        this.selectId1 = selectId1;
    }


    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never reached without data.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;

    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public View getView(final int arg0, View view, ViewGroup arg2) {

        ViewHolder holder = null;
        Long id = list.get(arg0).id;

        // A fresh row is inflated and its holder stored as the tag, while a recycled row reuses
        // that tag. This way findViewById runs only once per row view.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.right_listview_item, arg2,false);

            holder.nameTV = (TextView) view.findViewById(R.id.right_item_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // A color is set on every path because a recycled row may still carry the orange from an
        // earlier position.
        if (selectId1) {
            if (id.equals(selectId)) {
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.orange_button_normal));
            } else {
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.color_black_333333));

            }
        } else {
            holder.nameTV.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        }


        holder.nameTV.setText(list.get(arg0).name);



        return view;
    }

    public void setSelecteId(Long id) {
        selectId = id;
    }

    public Long getSelectId() {
        return selectId;
    }

    public void setSelectId1(boolean selectId1) {
        this.selectId1 = selectId1;
    }

    private class ViewHolder {
        TextView nameTV;
    }

    private int position2;

}
