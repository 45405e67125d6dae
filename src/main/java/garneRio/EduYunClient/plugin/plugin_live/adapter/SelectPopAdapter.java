/*
 * Supplies rows for a pick list of strings, one item_select_pop row per string, drawing the entry
 * equal to the current selection mStr in orange and every other entry in dark grey.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;

/**
 * popupwindow 适配器
 */
public class SelectPopAdapter extends BaseAdapter{

    private Context mContext;
    private List<String> mStrs;
    /**
     * The selected value is fixed at construction; if it is null, or matches no entry, no row is
     * highlighted.
     */
    private String mStr;
    private LayoutInflater mInflater;

    public SelectPopAdapter(Context context, List<String> strs, String str){
        mContext = context;
        mStrs = strs;
        mStr = str;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mStrs.size();
    }

    @Override
    public Object getItem(int position) {
        return mStrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_pop, null);
            holder = new SelectViewHolder();
            holder.mSelect_tv = convertView.findViewById(R.id.select_tv);
            convertView.setTag(holder);
        } else {
            holder = (SelectViewHolder) convertView.getTag();
        }
        String str = (String) getItem(position);
        // Both colours are set explicitly because a recycled row would otherwise keep the
        // highlight of the string it showed before.
        if(str.equals(mStr)){
            holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
        }else{
            holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
        }
        holder.mSelect_tv.setText(str);
        return convertView;
    }

    static class SelectViewHolder {
        private TextView mSelect_tv;
    }
}
