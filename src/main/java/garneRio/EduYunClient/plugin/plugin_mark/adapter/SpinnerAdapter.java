/*
 * Adapts a string array for a spinner-style list and supports case-insensitive prefix filtering.
 * The constructor copies the array into mList, which getCount, getItem and getView always read.
 * The first filtering pass snapshots mList into mUnfilteredData, and every later pass matches
 * against that snapshot. publishResults then swaps the matching list into mList and notifies
 * observers.
 */
package garneRio.EduYunClient.plugin.plugin_mark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public class SpinnerAdapter extends BaseAdapter implements Filterable {
    /**
     * Holds the rows currently shown; publishResults replaces it after each filter run.
     */
    private List<String> mList;

    private Context context;

    /**
     * Stays null until the first filter run and then keeps the full, unfiltered rows for all later
     * runs.
     */
    private ArrayList<String> mUnfilteredData;

    private ArrayFilter mFilter;

    /**
     * Copies the array element by element, so changes to strings after construction do not reach
     * the adapter. A null array throws on strings.length.
     */
    public SpinnerAdapter(String[] strings, Context context) {
        mList =new ArrayList<String>();
        for(int i=0;i<strings.length;i++){
            mList.add(strings[i]);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they refer to different strings after a filter changes mList.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder=null;
        // Recycles convertView and its tagged holder, so the layout is inflated and searched only
        // when no reusable row is supplied.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_spinner,null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.text_item);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(mList.get(i));
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name;
    }



    @Override
    public Filter getFilter() {
        // Creates the filter lazily, and the same instance is returned on every later call.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * <p>
     * An array filter constrains the content of the array adapter with a
     * prefix. Each item	that does not start with the supplied prefix
     * is removed from the list.
     * </p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Filter runs this on a worker thread. The snapshot is taken on the first call, so the
            // full list survives later replacements of mList.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<String>(mList);
            }

            // An empty or null prefix restores every row by returning the snapshot list itself,
            // which then becomes mList.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<String> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Matching lowercases both sides. For example, prefix "Ma" keeps "math" and "Mark"
                // but drops "Grammar", because the match must be at the start.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<String> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    String value = unfilteredValues.get(i);
                    // Null entries never match and are dropped from filtered results.
                    if(value!=null) {
                            if(value!=null) {
                                if (value.toLowerCase().startsWith(prefixString)) {
                                    newValues.add(value);
                                }
                            }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // When a filter leaves no rows, observers receive an invalidation instead of a
            // data-changed notice, while mList becomes the empty result.
            mList = (List<String>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
