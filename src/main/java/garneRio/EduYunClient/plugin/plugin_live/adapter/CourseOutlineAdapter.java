/*
 * Lists a course's lessons, each with its order number, title, time range and, for bought courses
 * only, a live-status label. Data arrives only through setIsBuy, which replaces the list and the
 * bought flag together and refreshes the view. Before the first call, the count is 0. The
 * constructor takes a CourseDetailActivity rather than a plain Context, and uses it for the
 * inflater, strings and colors.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;

public class CourseOutlineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private CourseDetailActivity mContext;
	private List<CourseSectionEntity> list;
	/**
	 * 1 means the course was bought and status labels are shown; any other value hides them.
	 */
	private int isBuy;

	public CourseOutlineAdapter(CourseDetailActivity context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Stores the given list reference and flag, then notifyDataSetChanged makes the list view call
	 * getCount and getView again.
	 */
	public void setIsBuy(List<CourseSectionEntity> list, int isBuy) {
		this.list = list;
		this.isBuy = isBuy;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The null guard covers the period before setIsBuy has been called.
		return list == null ? 0 : list.size();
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
		CourseHolder holder = null;
		View inflate = null;
		if (convertView == null) {

			inflate = mInflater.inflate(R.layout.item_course_outline, null);
			holder = new CourseHolder();

			holder.mCourse_num_tv = (TextView) inflate.findViewById(R.id.course_num_tv);
			holder.mCourse_title_tv = (TextView) inflate.findViewById(R.id.course_title_tv);
			holder.mCourse_time_tv = (TextView) inflate.findViewById(R.id.course_time_tv);
			holder.mTv_live_status = (TextView) inflate.findViewById(R.id.tv_live_status);
			holder.mLl_section = (LinearLayout) inflate.findViewById(R.id.ll_section);

			inflate.setTag(holder);
		} else {
			inflate = convertView;
			holder = (CourseHolder) inflate.getTag();
		}
		CourseSectionEntity item = (CourseSectionEntity) getItem(position);
		String time = MyCourseInfoUtils.getClassCourseTime(item.begintime, item.endtime);
		holder.mCourse_time_tv.setText(time);

		if (isBuy == 1) {  // 已购买
			// Status 1 is shown in orange, while 0 and 2 are grey. Any other value sets no text or
			// color, so a recycled row keeps what it showed for its previous lesson.
			if (item.live_status == 1) {
				holder.mTv_live_status.setText(mContext.getString(R.string.living));
				holder.mTv_live_status.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
				holder.mCourse_time_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
			} else if (item.live_status == 0) {
				holder.mTv_live_status.setText(mContext.getString(R.string.wait_live));
				holder.mTv_live_status.setTextColor(mContext.getResources().getColor(R.color.text_grey_color_light));
				holder.mCourse_time_tv.setTextColor(mContext
						.getResources().getColor(R.color.text_grey_color_light));
			} else if (item.live_status == 2) {
				holder.mTv_live_status.setText(mContext.getString(R.string.lived));
				holder.mTv_live_status.setTextColor(mContext
						.getResources().getColor(R.color.text_grey_color_light));
				holder.mCourse_time_tv.setTextColor(mContext.getResources().getColor(R.color.text_grey_color_light));
			}

			// The label is made visible only after its text is set, and only for bought courses.
			// The else branch hides it for recycled rows.
			holder.mTv_live_status.setVisibility(View.VISIBLE);
		}else{
			holder.mTv_live_status.setVisibility(View.GONE);
		}

		// Concatenating with "" makes a String; passing the int directly would call setText(int),
		// which treats the number as a string resource id.
		holder.mCourse_num_tv.setText(item.lesson_order + "");
		holder.mCourse_title_tv.setText(item.lesson_title);
		return inflate;
	}

	static class CourseHolder {
		private TextView mCourse_num_tv;
		private TextView mCourse_title_tv;
		private TextView mCourse_time_tv;
		private LinearLayout mLl_section;
		private TextView mTv_live_status;
	}
}
