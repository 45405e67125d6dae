/*
 * Lists one-to-one courses in a ListView: each row shows the course name, a teacher thumbnail
 * fetched through FileCacheForImage, a price whose number is styled on its own, the teacher's name
 * and teaching age, and an optional grade label. The list is given at construction and must not be
 * null, because getCount reads its size directly. Rows are reused through a CourseHolder kept in
 * the view tag.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class OneToOneAdapter extends BaseAdapter {
    private List<CourseEntity> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Default head image loaded once and shared by every row's download listener as its
     * placeholder.
     */
    private Drawable drawable;

    public OneToOneAdapter(Context context, List<CourseEntity> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        drawable = context.getResources().getDrawable(R.drawable.care_default_head);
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
        CourseHolder holder;
        if (convertView == null) {
            holder = new CourseHolder();
            // Inflated with no parent, so the row root's layout attributes from the XML are not
            // turned into parent-specific layout params.
            convertView = mInflater.inflate(R.layout.item_oto_course, null);
            holder.mCourse_title_tv = (TextView) convertView.findViewById(R.id.course_title_tv);
            holder.teacher_ll = (LinearLayout) convertView.findViewById(R.id.teacher_ll);
            holder.mPrice_tv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.mTv_name_age = (TextView) convertView.findViewById(R.id.tv_name_age);
            holder.mCiv_header = (CircleImageView) convertView.findViewById(R.id.civ_header);
            holder.mTv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        CourseEntity courseEntity = (CourseEntity) getItem(position);
        holder.mCourse_title_tv.setText(courseEntity.name);
        // The tag records which thumbnail URL this possibly recycled image view was last bound to.
        holder.mCiv_header.setTag(courseEntity.img_thumbnail);
        FileCacheForImage.DownloadImage(courseEntity.img_thumbnail, holder.mCiv_header, new FileCacheForImage.SimpleDownCaCheListener(drawable));
        String price = MyTextUtil.double2TwoDecimal(courseEntity.price);
        SpannableString spannableString = new SpannableString(mContext.getResources().getString(R.string.oto_course_price, price));
        // The span from index 1 to price.length()+1 styles exactly the price digits only if the
        // oto_course_price text puts one character before them; e.g. "99.00" covers indices 1 to
        // 6.
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.style_price_text), 1, price.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mPrice_tv.setText(spannableString);
        holder.mTv_name_age.setText(mContext.getResources().getString(R.string.name_age, courseEntity.real_name, courseEntity.teaching_age));
        // Visibility is set in both branches because a recycled row may still show a grade from an
        // earlier course.
        if (!StringFormatUtil.isStringEmpty(courseEntity.grade_name)) {
            holder.mTv_grade.setVisibility(View.VISIBLE);
            holder.mTv_grade.setText(courseEntity.grade_name);
        } else {
            holder.mTv_grade.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class CourseHolder {
        private TextView mCourse_title_tv;
        private TextView mPrice_tv;
        private TextView mTv_name_age;
        private TextView mTv_grade;
        private LinearLayout teacher_ll;
        private CircleImageView mCiv_header;
    }
}
