/*
 * Shows a teacher's education-history records, one row each, with a description, a date period and
 * a failure icon. The period is built in one of two ways. If the begin string contains "T", both
 * dates are parsed with StringFormatUtil.getDate and reformatted as year-month; otherwise both raw
 * strings are used as they are. In either form, an end value containing "9999" counts as
 * open-ended and is shown with " 至今" instead of an end date.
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
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AuthFourAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<EducationSpResult> list;

	public AuthFourAdapter(Context context, List<EducationSpResult> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike some other adapters, this one has no null guard.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FourViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_auth_four, null);
			holder = new FourViewHolder();

			holder.mTv_period = (TextView) convertView.findViewById(R.id.teach_tv_period);
			holder.mTv_teacher = (TextView) convertView.findViewById(R.id.teacher_tv);
			holder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);

			convertView.setTag(holder);
		} else {
			holder = (FourViewHolder) convertView.getTag();
		}

		EducationSpResult item = (EducationSpResult) getItem(position);
		holder.mTv_teacher.setText(item.desc);
		String end = item.end;
		String begin = item.begin;
		// Only begin is tested for "T", so end is assumed to be in the same format. For example,
		// begin "2015-09-01T00:00:00" sends both values through getDate and getDateyyyy_MMString.
		if (begin.contains("T")) {

			String simpleDateFormat1 = StringFormatUtil.getDateyyyy_MMString(StringFormatUtil.getDate(begin));
			String simpleDateFormat2 = StringFormatUtil.getDateyyyy_MMString(StringFormatUtil.getDate(end));

			// The "9999" test runs on the formatted end string, so it matches when the parsed end
			// year is 9999.
			if (simpleDateFormat2.contains("9999")) {
				String s = simpleDateFormat1+" ";
				holder.mTv_period.setText(mContext.getResources().getString(R.string.teacher_period_to, s, " 至今"));
			} else {
				holder.mTv_period.setText(mContext.getResources().getString(R.string.teacher_period,simpleDateFormat1, simpleDateFormat2));
			}
		} else {
			// Raw strings are tested as they are, so "9999" anywhere in end marks the period as
			// open-ended.
			if (end.contains("9999")) {
				String s = begin+" ";
				holder.mTv_period.setText(mContext.getResources().getString(R.string.teacher_period_to, s, " 至今"));
			} else {
				holder.mTv_period.setText(mContext.getResources().getString(R.string.teacher_period, begin, end));
			}
		}
		// The icon is set in both branches because a recycled row may still show it from an
		// earlier item. Only audit_status 2 shows it.
		if (item.audit_status == 2) {
			holder.iv_fail.setVisibility(View.VISIBLE);
		} else {
			holder.iv_fail.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class FourViewHolder {
		private TextView mTv_teacher;
		private TextView mTv_period;
		private ImageView iv_fail;

	}
}
