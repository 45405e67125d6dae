/*
 * Shows the user's course list as rows, one MyCourseBean per row, and reuses row views through a
 * ViewHolder kept in each row's tag. getView inflates or recycles a row, then fills it in this
 * order: the course name, then a price or after-class exercise line chosen by the course's
 * live_status, then the info text from MyCourseInfoUtils, then either a 1-based sequence number or
 * the teacher name and avatar. The isClassCourse flag is fixed at construction and picks which of
 * those last two layouts is used. The adapter keeps the list reference it was given rather than a
 * list of its own.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;

public class CourseListAdapter extends BaseAdapter {

	/**
	 * 是否为班级课程
	 */
	private boolean isClassCourse = false;

	private Context context;
	// 课程列表:数据源
	private ArrayList<MyCourseBean> mCourseList;

	public CourseListAdapter(Context context,
			ArrayList<MyCourseBean> mCourseList) {
		this.context = context;
		this.mCourseList = mCourseList;
	}

	public CourseListAdapter(Context context,
			ArrayList<MyCourseBean> mCourseList, boolean isClassCourse) {
		this.context = context;
		this.mCourseList = mCourseList;
		this.isClassCourse = isClassCourse;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getView itself indexes the list without a null check.
		return mCourseList == null ? 0 : mCourseList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the bean, so callers that need the course must index the
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// With no recycled row, the layout is inflated without attaching it to the parent, and
		// every child view is looked up once and stored in the holder; recycled rows get the
		// holder back from the tag and skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context)
					.inflate(R.layout.live_mycourse_course_adapter_layout, parent,
							false);
			holder.title = (TextView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_CourseName);
			holder.info = (TextView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_CourseInfo);
			holder.teacherName = (TextView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_TeacherName);
			holder.PriceReminder = (TextView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_PriceReminder);
			holder.teacherImg = (ImageView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_TeatcherImg);
			holder.coursePosition = (TextView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_CoursePosition);// 课程序号
			holder.teatcherLayout = (RelativeLayout) rowView.findViewById(R.id.Live_MyCourse_CourseList_TeatcherLayout);
			holder.GradeInfo = (TextView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_GradeInfo);
			holder.endCourseReminder = (TextView) rowView
                    .findViewById(R.id.Live_MyCourse_CourseList_CompleteCourseReminder);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// Rows are recycled, so any colour, text or visibility set below carries over to the next
		// course bound to the same row unless it is set again.
		MyCourseBean mBeam = mCourseList.get(position);
		holder.title.setText(mBeam.getCourse_name());
		/*
		 * 价格前缀
		 */
		switch (mCourseList.get(position).getLive_status()) {
		// Not-started course: info uses the default colour and the reminder shows the price.
		// is_score_course 0 prefixes the yuan sign, and any other value appends the points word.
		// coursetype 3 further appends the per-lesson suffix, so price 20, is_score_course 0 and
		// coursetype 3 give the yuan sign, the formatted 20, then /课时.
		case 0://未开始
			holder.info.setTextColor(context.getResources().getColor(
					R.color.defaut_color));
			double price = mCourseList.get(position).getPrice();
			String priceStr = MyTextUtil.double2TwoDecimal(price);
			if (mCourseList.get(position).is_score_course == 0) {//人民币
				priceStr = "￥" + priceStr;
			} else {
				priceStr = priceStr + "积分";
			}
			if (mCourseList.get(position).getCoursetype() == 3) {
				priceStr = priceStr + "/课时";
			}
			holder.PriceReminder.setText(priceStr);
			break;
		// Live course: same price text as case 0, built with the score test inverted but giving
		// the same result; only the info colour differs (app common colour).
		case 1:
			holder.info.setTextColor(context.getResources().getColor(R.color.app_common_color));
			String priceStr1 = MyTextUtil.double2TwoDecimal(mCourseList.get(position).getPrice());
			if (mCourseList.get(position).is_score_course != 0) {
				priceStr1 = priceStr1 + "积分";
			} else {
				priceStr1 = "￥" + priceStr1;
			}
			if (mCourseList.get(position).getCoursetype() == 3) {
				priceStr1 = priceStr1 + "/课时";
			}
			holder.PriceReminder.setText(priceStr1);
			break;
		// Ended course: the reminder shows exercise state instead of price. undo_course 1 shows
		// pending in the app colour, 2 shows done in the default colour, and any other value
		// clears the text.
		case 2:
			holder.info.setTextColor(context.getResources().getColor(
					R.color.defaut_color));
			if (mCourseList.get(position).getUndo_course() == 1) { // 有待完成课后练习
				holder.PriceReminder.setText("有待完成课后练习");
				holder.PriceReminder.setTextColor(context.getResources().getColor(
						R.color.app_common_color));

			} else if (mCourseList.get(position).getUndo_course() == 2) { // 已完成课后练习
				holder.PriceReminder.setText("已完成课后练习");
				holder.PriceReminder.setTextColor(context.getResources().getColor(
						R.color.defaut_color));
			} else {
				holder.PriceReminder.setText("");
			}
			break;
		// Any other live_status leaves the info colour and reminder text as the previous binding
		// of this row left them.
		default:
			break;
		}
		/*
		 * 课程信息
		 */
		String cs = MyCourseInfoUtils.getCourseInfoText(mCourseList.get(position), isClassCourse);
		holder.info.setText(cs);
		/*
		 * 老师/课程序列展示
		 */
		if (isClassCourse) {// 班级课程列表
			// Class-course mode hides the teacher block and grade line; the number is position +
			// 1, so the first row reads 1.
			holder.teatcherLayout.setVisibility(View.GONE);
			holder.coursePosition.setVisibility(View.VISIBLE);
			holder.coursePosition.setText((position + 1) + "");
			holder.GradeInfo.setVisibility(View.GONE);
		} else {
			// Teacher mode also forces the reminder visible; the avatar loads through
			// FileCacheForImage with the default head drawable handed to its listener.
			holder.teatcherLayout.setVisibility(View.VISIBLE);
			holder.coursePosition.setVisibility(View.GONE);
			holder.teacherName.setText(mBeam.teacher_name);
			holder.PriceReminder.setVisibility(View.VISIBLE);
			/* 头像设置 */
			holder.teacherImg.setTag(mCourseList.get(position).getTeacher_img_thumbnail());
			Drawable user_head_default = context.getResources()
					.getDrawable(R.drawable.care_default_head);
			FileCacheForImage
					.DownloadImage(
							mCourseList.get(position).getTeacher_img_thumbnail(),
							holder.teacherImg,
							new FileCacheForImage.SimpleDownCaCheListener(user_head_default));
		}
		// The grade text is set in both modes, even though class-course mode has just hidden it.
		// coursetype 3 shows the grade name alone; other types append a space and the subject
		// name, and a null subjectName is concatenated as the text null.
		if (mCourseList.get(position).getCoursetype() == 3) {
			holder.GradeInfo.setText(mCourseList.get(position).getGrade_name());
		} else {
			holder.GradeInfo.setText(mCourseList.get(position).getGrade_name() + " "
					+ mCourseList.get(position).subjectName);
		}

		return rowView;
	}

	/**
	 * Holds the row's child views found at inflation so that recycled rows are bound without
	 * repeated findViewById calls.
	 */
	class ViewHolder {
		TextView title;
		TextView coursePosition;// 课程序号
		TextView info;
		TextView GradeInfo;
		TextView teacherName;
		RelativeLayout teatcherLayout;
		ImageView teacherImg;
		TextView PriceReminder;
		TextView endCourseReminder;
	}

}
