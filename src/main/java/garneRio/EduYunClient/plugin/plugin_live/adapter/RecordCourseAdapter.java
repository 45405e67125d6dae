/*
 * Lists scheduled live courses: each row shows the course name, a schedule line built from start
 * and end times, the teacher's head and name, and a price in money or points. The list arrives
 * through setInfoList, which refreshes the view; a null list reads as empty. getView formats both
 * times with DateUtil.getTimeDate, then cuts the results apart at the "年" marker and the first
 * space to build a shorter line, adding the year only when it differs from the current one.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.RecordCourseEntity;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.view.CircleImageView;

public class RecordCourseAdapter extends BaseAdapter {
    Context context;
    List<RecordCourseEntity> infoList;
    LayoutInflater inflater ;
    public RecordCourseAdapter(Context context){
        this.context = context;
        inflater =  LayoutInflater.from(context);
    }
    public void setInfoList(List<RecordCourseEntity> infoList) {
        this.infoList = infoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList==null?0:infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate( R.layout.activity_record_course_listitem, parent, false);
            holder = new ViewHolder();
            holder.tv_courseName = (TextView) convertView.findViewById(R.id.tv_courseName);
            holder.tv_detailsinfo = (TextView) convertView.findViewById(R.id.tv_detailsinfo);
            holder.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.teacher_head = (CircleImageView) convertView.findViewById(R.id.teacher_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordCourseEntity recordCourse = infoList.get(position);
        holder.tv_courseName.setText(recordCourse.course_name);
        String strtDate = recordCourse.start_time;
        Date df = StringFormatUtil.getDate(strtDate);
        String str = StringFormatUtil.getDateTimeString(df);
        // Both ends take the same string-to-timestamp round trip; each result is multiplied by
        // 1000 before getTimeDate formats it.
        String sTime = DateUtil.date2TimeStamp(str, "yyyy-MM-dd HH:mm:ss");
        String startTime = DateUtil.getTimeDate(Long.parseLong(sTime) * 1000);
        String endtDate = recordCourse.end_time;
        Date endTime = StringFormatUtil.getDate(endtDate);
        String end = StringFormatUtil.getDateTimeString(endTime);
        String eTime = DateUtil.date2TimeStamp(end, "yyyy-MM-dd HH:mm:ss");
        String endStr= DateUtil.getTimeDate(Long.parseLong(eTime) * 1000);
        String s;
        // The cuts need both formatted times to contain "年" and a space, or substring throws. For
        // a value shaped like "YYYY年MM月DD日 HH:MM", monthDay is "MM月DD日", startYear is "YYYY", and
        // both clocks keep their leading space, " HH:MM".
        String monthDay = startTime.substring(startTime.indexOf("年") + 1, startTime.indexOf(" "));
        String startClock = startTime.substring(startTime.indexOf(" "), startTime.length());
        String endClock = endStr.substring(endStr.indexOf(" "), endStr.length());
        String startYear = startTime.substring(0,startTime.indexOf("年"));
        // live_type 1 adds the subject after the grade on the second line. With time_span 45 the
        // first line reads "MM月DD日  HH:MM- HH:MM 45分钟", with a double space and a space after the
        // dash that come from the clocks' leading spaces.
        if(infoList.get(position).live_type==1){
            s = monthDay + " " + startClock + "-" + endClock + " " + recordCourse.time_span + "分钟" +" \n" + recordCourse.grade_name + " " + recordCourse.subject_name;
        }else{
            s = monthDay + " " + startClock + "-" + endClock + " " + recordCourse.time_span + "分钟" +" \n" + recordCourse.grade_name;
        }
        String n=Utility.getNowYear();
        // Plain string comparison, so the year is dropped only when getNowYear writes it exactly
        // as the text before "年".
        if(startYear.equals(n)){
            holder.tv_detailsinfo.setText(s);
        }else{
            holder.tv_detailsinfo.setText(startYear+"年"+s);
        }
        Drawable drawable = context.getResources().getDrawable(R.drawable.care_default_head);
        // A missing thumbnail sets the default head directly and starts no download; otherwise the
        // URL becomes the tag and the default serves as the placeholder.
        if(TextUtils.isEmpty(recordCourse.teacher_img_thumbnail)){
            holder.teacher_head.setImageDrawable(drawable);
        }else {
            holder.teacher_head.setTag(recordCourse.teacher_img_thumbnail);
            FileCacheForImage.DownloadImage(recordCourse.teacher_img_thumbnail,holder.teacher_head,
                    new FileCacheForImage.SimpleDownCaCheListener(drawable));
        }
        holder.teacher_name.setText(recordCourse.teacher_name);
        // is_score_course 0 selects the money format and any other value the points format; both
        // get the price rounded to two decimals.
        int resId = recordCourse.is_score_course==0?R.string.class_course_price:
                R.string.class_course_price_score;
        holder.tv_money.setText(context.getString(resId,MyTextUtil.double2TwoDecimal(recordCourse.price)));
        return convertView;
    }

    class ViewHolder {
        TextView tv_courseName;
        TextView tv_detailsinfo;
        TextView teacher_name;
        TextView tv_money;
        CircleImageView teacher_head;
    }
}
