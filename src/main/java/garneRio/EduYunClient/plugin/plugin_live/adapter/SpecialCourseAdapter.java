/*
 * Binds CourseEntity items to item_course rows for a course listing. Each bind sets the title,
 * rebuilds the teacher strip inside teacher_ll with one inflated header per teacher, picks the
 * regular or discounted price by disstatus and styles the number with a span, then fills the time
 * line and sale count. Views are cached in a CourseHolder on the view tag so recycled rows skip
 * the lookups.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class SpecialCourseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<CourseEntity> list;

    public SpecialCourseAdapter(Context mContext, List<CourseEntity> list) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseHolder holder;
        if (convertView == null) {
            holder = new CourseHolder();
            convertView = mInflater.inflate(R.layout.item_course, null);
            holder.mCourse_title_tv = convertView.findViewById(R.id.course_title_tv);
            holder.mCourse_time_tv = convertView.findViewById(R.id.course_time_tv);
            holder.teacher_ll = convertView.findViewById(R.id.teacher_ll);
            holder.mFavorable_tv = convertView.findViewById(R.id.favorable_tv);
            // The tv_d view is the one that receives the spanned price text below.
            holder.mPrice_tv = convertView.findViewById(R.id.tv_d);
            holder.mCount_tv = convertView.findViewById(R.id.count_tv);
            holder.mBought_tv = convertView.findViewById(R.id.bought_tv);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        CourseEntity course = (CourseEntity) getItem(position);
        holder.mCourse_title_tv.setText(course.name);
        // teacher_ll is cleared on every bind, so a recycled row showing an earlier course does not
        // keep that course's teacher headers when this course's list is empty.
        holder.teacher_ll.removeAllViews();
        // Each teacher gets a freshly inflated header view on every bind; the avatar is loaded
        // through FileCacheForImage, using the default picture listener from this context.
        if(!ListUtil.isEmpty(course.teacher_list)){
            for(int i = 0;i < course.teacher_list.size();i++){
                TeacherEntity teacher = course.teacher_list.get(i);
                View view = mInflater.inflate(R.layout.item_course_teacher_header, null);
                CircleImageView civ_header = view.findViewById(R.id.civ_header);
                TextView teacher_tv = view.findViewById(R.id.teacher_tv);
                FileCacheForImage.DisplayImage(teacher.img_thumbnail, civ_header, FileCacheForImage.Options.getDefaultPictureListener(mContext));
                teacher_tv.setText(teacher.real_name);
                holder.teacher_ll.addView(view);
            }
        }
        String price;
        // disstatus 0 means the regular price with the discount label INVISIBLE, which keeps its
        // space in the layout; any other value uses disprice and shows the label.
        if (course.disstatus == 0) {
            price = MyTextUtil.double2TwoDecimal(course.price);
            holder.mFavorable_tv.setVisibility(View.INVISIBLE);
        } else {
            price = MyTextUtil.double2TwoDecimal(course.disprice);
            holder.mFavorable_tv.setVisibility(View.VISIBLE);
        }
        //价格
        SpannableString spannableString;
        // The span offsets assume where the price sits in each string resource: the score string
        // must start with the price, so for "12.50" the span covers 0 to 5, while the yuan string
        // has one leading character, so the span covers 1 to 6. If either resource changes shape,
        // these offsets must change with it.
        if(course.is_score_course != 0){
            spannableString = new SpannableString(mContext.getResources().getString(R.string.class_course_price_score, price));
            spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
             spannableString = new SpannableString(mContext.getResources().getString(R.string.class_course_price, price));
            spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), 1, 1 + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mPrice_tv.setText(spannableString);
        //上课日期
        String courseTime = MyCourseInfoUtils.getClassCourseTime(course.begintime, course.endtime);
        // The arguments go into course_first in the order time range, lesson time, grade, subject,
        // which must match the placeholders in that resource.
        holder.mCourse_time_tv.setText(mContext.getResources().getString(R.string.course_first, courseTime, course.lessontime, course.grade_name, course.subject_name));
        holder.mCount_tv.setText(mContext.getResources().getString(R.string.sale_num, course.salevolume));
        return convertView;
    }


    static class CourseHolder {
        private TextView mCourse_title_tv;
        private CircleImageView mCiv_header;
        private TextView mTeacher_tv;
        private TextView mCourse_time_tv;
        private TextView mFavorable_tv;
        private TextView mPrice_tv;
        private TextView mCount_tv;//销售数量
        private TextView mBought_tv;//销售中 即将开始 按钮
        /**
         * teacher_ll is the only container the teacher headers are added to; it is cleared and
         * refilled on every bind.
         */
        private LinearLayout teacher_ll;

    }
}
