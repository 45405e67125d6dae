/*
 * Binds a list of CourseEntity items to rows of the item_saling_course layout. getView inflates a
 * row only when no recycled view is passed in, caches its TextViews in a SalingViewHolder stored
 * as the view tag, and on every call rebinds the title, price, price unit, time line and sale
 * count from the course at that position. The list is stored without copying, so changes to it
 * show after the adapter is told its data changed.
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
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.support.util.MyTextUtil;

/**
 * 销售中课程适配器
 */
public class SalingCourseAdapter extends BaseAdapter{

    private List<CourseEntity> list;
    private LayoutInflater mInflater;
    private Context mContext;

    public SalingCourseAdapter(Context context, List<CourseEntity> list){
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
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
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SalingViewHolder holder = null;
        if (convertView == null) {
            // With a null parent, the layout params on the row layout's root are ignored, so the
            // row takes the list's default sizing.
            convertView = mInflater.inflate(R.layout.item_saling_course, null);
            holder = new SalingViewHolder();
            holder.mCourse_title_tv = convertView.findViewById(R.id.course_title_tv);
            holder.mCourse_time_tv = convertView.findViewById(R.id.course_time_tv);
            holder.mCourse_hour_tv = convertView.findViewById(R.id.course_hour_tv);
            holder.mCount_tv = convertView.findViewById(R.id.count_tv);
            holder.mPrice_tv = convertView.findViewById(R.id.price_tv);
            holder.mPriceYuan = convertView.findViewById(R.id.tv_d);
            holder.mPriceScore = convertView.findViewById(R.id.tv_score);
            // The holder rides on the view tag so a recycled row skips the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (SalingViewHolder) convertView.getTag();
        }
        CourseEntity course = (CourseEntity) getItem(position);
        holder.mCourse_title_tv.setText(course.name);
        holder.mPrice_tv.setText(MyTextUtil.double2TwoDecimal(course.price));
        // Any non-zero is_score_course shows the score unit and hides the yuan unit; both branches
        // set both views because a recycled row keeps the visibility left by its previous course.
        if(course.is_score_course != 0){
            holder.mPriceYuan.setVisibility(View.GONE);
            holder.mPriceScore.setVisibility(View.VISIBLE);
        }else{
            holder.mPriceYuan.setVisibility(View.VISIBLE);
            holder.mPriceScore.setVisibility(View.GONE);
        }
        // Only coursetype 1 takes this branch; every other value, 0 included, is treated as the
        // one-to-one layout below, where only the grade is shown and the sale count is hidden.
        if(course.coursetype == 1){
            //大班课
            String courseTime = MyCourseInfoUtils.getClassCourseTime(course.begintime, course.endtime);
            holder.mCourse_time_tv.setText(mContext.getResources().getString(R.string.CC_t_d, courseTime, course.lessontime, course.grade_name, course.subject_name));
            holder.mCount_tv.setVisibility(View.VISIBLE);
            holder.mCourse_hour_tv.setVisibility(View.GONE);
            holder.mCount_tv.setText(mContext.getResources().getString(R.string.sale_num, course.salevolume));
        }else{
            String courseTime = MyCourseInfoUtils.getClassCourseTime(course.begintime, course.endtime);
            holder.mCourse_time_tv.setText(mContext.getResources().getString(R.string.OTO_t_d, courseTime, course.grade_name));
            holder.mCount_tv.setVisibility(View.GONE);
            // The hour view's text is never set here, so it shows whatever the layout defines.
            holder.mCourse_hour_tv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class SalingViewHolder {
        private TextView mCourse_title_tv;
        private TextView mCourse_time_tv;
        private TextView mCount_tv;
        private TextView mPrice_tv;
        private TextView mCourse_hour_tv;
        private TextView mPriceYuan,mPriceScore;
    }
}
