/*
 * Feeds the issue-type list to a spinner-style text view. Rows show each type's name, the row id
 * is the type's id, and the Filter ignores its constraint, always handing back the whole list. The
 * adapter reads mList directly, so publishing results only asks views to redraw.
 */
package garneRio.EduYunClient.plugin.plugin_mark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;

/**
 * 问题卷类型列表，供 IssueSpinner 使用。下拉选择不按输入过滤，过滤器总是给出全部类型。
 */
public class IssueAdapter extends BaseAdapter implements Filterable {
    private final List<GetIssueResponse.IssueType> mList;
    private final Context context;
    private Filter mFilter;

    public IssueAdapter(List<GetIssueResponse.IssueType> list, Context context) {
        mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no positions are requested.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the issue type's own id rather than its position.
        return mList.get(i).id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TextView nameView;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_spinner, null);
            nameView = (TextView) convertView.findViewById(R.id.text_item);
            // The tag caches the TextView so reused rows skip findViewById.
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        nameView.setText(mList.get(i).name);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // The constraint is ignored; the same list object is returned every time.
                    results.values = mList;
                    results.count = getCount();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // The chosen type's name becomes the text shown in the view; other objects
                    // fall back to the default string conversion.
                    if (resultValue instanceof GetIssueResponse.IssueType) {
                        return ((GetIssueResponse.IssueType) resultValue).name;
                    }
                    return super.convertResultToString(resultValue);
                }
            };
        }
        return mFilter;
    }
}
