/*
 * Renders course rows for a course list. The title gets inline icons when the course is
 * recommended, is combined (coursemode 2) or has finished. A horizontal strip of teacher avatars
 * and names is rebuilt on every bind. The row also shows a styled price, the sales count and a
 * schedule line from MyCourseInfoUtils. Courses with coursemode 1 show one discounted price; all
 * other modes show a min–max range. Score courses (is_score_course non-zero) use the score string
 * resources, and their range values are truncated to whole numbers. The discount badge is visible
 * unless disstatus is 0.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassCourseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<CourseEntity> mList;

	private Drawable drawable;

	public ClassCourseAdapter(Context context, List<CourseEntity> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = list;
		// Loaded once and shared as the placeholder for every teacher avatar in every row.
		this.drawable = context.getResources().getDrawable(R.drawable.care_default_head);
	}

	@Override
	public int getCount() {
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
		CourseHolder holder = null;
		// Holds the view to return, whether newly inflated or recycled. On reuse it is set to
		// convertView.
		View inflate = null;
		if (convertView == null) {
			holder = new CourseHolder();
			inflate = mInflater.inflate(R.layout.item_course, null);

			holder.mCourse_title_tv = (TextView) inflate.findViewById(R.id.course_title_tv);
			holder.mCourse_time_tv = (TextView) inflate.findViewById(R.id.course_time_tv);
			holder.teacher_ll = (LinearLayout) inflate.findViewById(R.id.teacher_ll);
			holder.mFavorable_tv = (TextView) inflate.findViewById(R.id.favorable_tv);
			holder.mCount_tv = (TextView) inflate.findViewById(R.id.count_tv);
			holder.mBought_tv = (TextView) inflate.findViewById(R.id.bought_tv);
			holder.mPrice_tv = (TextView) inflate.findViewById(R.id.tv_d);

			inflate.setTag(holder);

		} else {
			holder = (CourseHolder) convertView.getTag();
			inflate = convertView;
		}
		CourseEntity item = (CourseEntity) getItem(position);
		// The bought label is always hidden in this adapter.
		holder.mBought_tv.setVisibility(View.GONE);


		// The HTML path is taken whenever any flag differs from the plain case. A coursemode other
		// than 1 or 2, with no other flags, still takes this path but adds no icon, so the title
		// is just the name parsed by fromHtml.
		if (item.recommended != 0 || item.coursemode != 1 || item.over_status != 0) {           //1是推荐  2是组合课

            String source = "";

            if (item.recommended != 0) {
                // The img src is the drawable resource id written as a decimal number; that string
                // is what the ImageGetter passed to fromHtml receives.
                source += "<img src=\"" + R.drawable.ic_recommended + "\" /> ";
            }

            if (item.coursemode == 2) {
                source += "<img src=\"" + R.drawable.course_tag + "\" /> ";
            }
            if (item.over_status!=0) {
                //0未完结 1全部完结全部
                source += "<img src=\"" + R.drawable.course_end_tag + "\" /> ";

            }

			// The name is appended without escaping, so any HTML markup characters in it are
			// interpreted by Html.fromHtml.
			source += item.name;

			holder.mCourse_title_tv.setText(Html.fromHtml(source, Utility.ImageGetter(mContext), null));
		} else {

			holder.mCourse_title_tv.setText(item.name);
		}

		// A recycled row still holds the previous course's teacher views, so they are cleared
		// before new ones are added.
		holder.teacher_ll.removeAllViews();
		if (!ListUtil.isEmpty(item.teacher_list)) {
			for (int i = 0; i < item.teacher_list.size(); i++) {
				TeacherEntity teacherEntity = item.teacher_list.get(i);
				// A fresh header view is inflated for each teacher on every bind; these header
				// views are not recycled.
				View view = mInflater.inflate(R.layout.item_course_teacher_header, null);
				CircleImageView civ_header = view.findViewById(R.id.civ_header);
				TextView tv_name = view.findViewById(R.id.teacher_tv);
				civ_header.setTag(teacherEntity.img_thumbnail);
				FileCacheForImage.DownloadImage(teacherEntity.img_thumbnail, civ_header, new FileCacheForImage.SimpleDownCaCheListener(drawable));

                tv_name.setText(teacherEntity.real_name);

				holder.teacher_ll.addView(view);
			}


		}

		if (item.coursemode == 1) {
			SpannableString value = null;
			if (item.is_score_course != 0) {

				String price =  MyTextUtil.double2TwoDecimal(item.disprice);
				value = new SpannableString(mContext.getResources().getString(R.string.class_course_price_score, price));
				// The span runs from 0 to length - 2, so the last two characters of the formatted
				// score string stay unstyled.
				value.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), 0, value.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else {
				value = new SpannableString(mContext.getResources().getString(R.string.class_course_price, MyTextUtil.double2TwoDecimal(item.disprice)));
				// The span starts at index 1, so the first character of the formatted price string
				// stays unstyled.
				value.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), 1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}


			// Both branches set the same text; only the badge differs. INVISIBLE keeps the badge's
			// space in the layout, unlike GONE.
			if (item.disstatus == 0) {
				holder.mFavorable_tv.setVisibility(View.INVISIBLE);
				holder.mPrice_tv.setText(value);
			}else{
				holder.mFavorable_tv.setVisibility(View.VISIBLE);
				holder.mPrice_tv.setText(value);
			}
		} else {

			SpannableString sp = null;
			if (item.is_score_course != 0) {
				// Casting to int truncates, so a minprice of 9.9 is shown as "9".
				String price= String.valueOf((int) item.minprice);
				String maxPrice=String.valueOf((int) item.maxprice);
				sp = new SpannableString(mContext.getResources().getString(R.string.special_price_score,price, maxPrice ));

				// The offsets assume exactly three characters between the min and max values in
				// the resource text. For example, price "10" styles 0..2 and then 5 to the end;
				// changing the string resource changes which characters are styled.
				sp.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), price.length()+3, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				String price=  MyTextUtil.double2TwoDecimal(item.minprice);
				String maxPrice=MyTextUtil.double2TwoDecimal(item.maxprice);

				sp = new SpannableString(mContext.getResources().getString(R.string.special_price,price, maxPrice));
				// The offsets assume one leading character before the min value and three
				// characters before the max. With a four-character price, the spans are 1..6 and 7
				// to the end.
				sp.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), 1, price.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text),price.length()+3, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


			}
			if (item.disstatus == 0) {
				holder.mFavorable_tv.setVisibility(View.INVISIBLE);
				holder.mPrice_tv.setText(sp);
			}else{
				holder.mFavorable_tv.setVisibility(View.VISIBLE);
				holder.mPrice_tv.setText(sp);
			}
		}

		holder.mCount_tv.setText(mContext.getResources().getString(R.string.sale_num, item.salevolume));
		// The time text is built from begintime and endtime, then placed in the course_first
		// string together with lesson time, grade and subject.
		String time = MyCourseInfoUtils.getClassCourseTime(item.begintime, item.endtime);
		holder.mCourse_time_tv.setText(mContext.getResources().getString(R.string.course_first, time, item.lessontime, item.grade_name, item.subject_name));
		return inflate;
	}

	static class CourseHolder {
		private TextView mCourse_title_tv;
		private TextView mCourse_time_tv;
		private LinearLayout teacher_ll;
		private TextView mFavorable_tv;
		private TextView mCount_tv;
		private TextView mBought_tv;
		private TextView mPrice_tv;
	}
}
