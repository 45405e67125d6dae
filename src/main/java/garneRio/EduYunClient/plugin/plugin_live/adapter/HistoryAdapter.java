/*
 * Shows a list of search-history strings, one per row, in the tv_str text view of item_history.
 * Rows are reused through a holder kept as the view tag, so each bind only sets the text.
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
 * 搜索历史
 */
public class HistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    private Context mContext;
	private List<String> mList;

	public HistoryAdapter(Context context,List<String> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null. The adapter reads the caller's list directly, so changes to
		// it appear after notifyDataSetChanged.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder=null;
		if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_history, null);
            holder=new HistoryViewHolder();
            holder.mTv_str = (TextView) convertView.findViewById(R.id.tv_str);

            convertView.setTag(holder);
        }else{
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // The cast is safe because the list's element type is String.
        String item = (String) getItem(position);
        holder.mTv_str.setText(item);
		return convertView;
	}

    static class HistoryViewHolder{
        private TextView mTv_str;
    }
}
