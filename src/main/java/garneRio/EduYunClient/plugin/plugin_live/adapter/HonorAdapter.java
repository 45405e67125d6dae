/*
 * Shows award records in the same item_history row layout used for search history. Each row
 * displays the record's description. The iv_fail image is shown only when audit_status is 2. Rows
 * are reused through a holder kept as the view tag.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;

public class HonorAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    private Context mContext;
	private List<RewardResult> mList;

	public HonorAdapter(Context context, List<RewardResult> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; no null guard is applied here.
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
            // Both views come from item_history, so this adapter depends on that layout containing
            // iv_fail as well as tv_str.
            holder.mIv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);

            convertView.setTag(holder);
        }else{
            holder = (HistoryViewHolder) convertView.getTag();
        }

        RewardResult item = (RewardResult) getItem(position);
        holder.mTv_str.setText(item.desc);
		// Visibility is set in both branches because a recycled row may still show the icon from
		// an earlier record.
		if(item.audit_status==2){
			holder.mIv_fail.setVisibility(View.VISIBLE);
		}else{
			holder.mIv_fail.setVisibility(View.GONE);
		}
		return convertView;
	}

    static class HistoryViewHolder{
        private TextView mTv_str;
        private ImageView mIv_fail;
    }
}
