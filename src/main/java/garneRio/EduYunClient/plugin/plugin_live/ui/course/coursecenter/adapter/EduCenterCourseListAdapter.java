/*
 * Fills the education-center course list rows from a list of EduCenterDataBean. getView reuses
 * rows through a ViewHolder kept as the row's tag, so a bind must set every view state that can
 * differ between rows. Two constructor settings steer each row. isShowPosition switches to a
 * ranked layout that shows the 1-based index and hides price, sales, student and grade. Type 2
 * drops the computer-teaching hints and the homework status. The course type picks among
 * per-lesson pricing with a student avatar (type 3), plain pricing with a sales count, and the
 * extra publishRecordPrice text (types 4 and 5).
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;

public class EduCenterCourseListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount returns 0 when it is null.
     */
    private ArrayList<EduCenterDataBean> mCourseList;
    private Context context;
    /**
     * Ranked mode: shows the row number and hides the price, sales, student and grade views.
     */
    private boolean isShowPosition = false;
    /**
     * Within this class it is compared only with 2, where type 2 suppresses the computer-teaching
     * hints and the homework status. It is also passed to MyCourseInfoUtils.
     */
    private int type = 0;

    public EduCenterCourseListAdapter(Context context, ArrayList<EduCenterDataBean> courseList) {
        this.context = context;
        this.mCourseList = courseList;
    }

    public EduCenterCourseListAdapter(Context context, ArrayList<EduCenterDataBean> courseList, boolean isShowPosition) {
        this.context = context;
        this.mCourseList = courseList;
        this.isShowPosition = isShowPosition;
    }

    public EduCenterCourseListAdapter(Context context, ArrayList<EduCenterDataBean> courseRestudyList, boolean isShowPosition, int type) {
        this.context = context;
        this.mCourseList = courseRestudyList;
        this.isShowPosition = isShowPosition;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mCourseList == null ? 0 : mCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout and stores its child views in a ViewHolder set as the tag.
        // A recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.live_educenter_main_adapter_layout,
                    parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_CourseName);
            holder.info = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_CourseInfo);
            holder.studentName = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_TeacherName);
            holder.saleCount = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_hasSaleCount);
            holder.studentImg = (ImageView) convertView.findViewById(R.id.Live_EduCenter_CourseList_StudentImg);
            holder.coursePosition = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_CoursePosition);
            holder.studentLayout = (RelativeLayout) convertView.findViewById(R.id.Live_EduCenter_CourseList_StudentLayout);
            holder.price = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_price);
            holder.gradeInfo = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_GradeInfo);
            holder.publishRecordPrice = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_publishRecordTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EduCenterDataBean bean = mCourseList.get(position);

        holder.title.setText(bean.getName());
        String recordInfoText = bean.getGrade_name() + " " + bean.getSubject_name();
        // Live status 1 adds the computer-teaching hint and the app color to info, unless type is
        // 2. Statuses 0 and 2 use the default color. The grade text set here is replaced at the
        // end of getView.
        switch (bean.getLive_status()) {
            case 0:
                holder.info.setTextColor(context.getResources().getColor(R.color.defaut_color));
                if (type == 2) {
                    holder.gradeInfo.setText(recordInfoText);
                } else
                    holder.gradeInfo.setText(recordInfoText);
                break;
            case 1:
                if (type != 2) {
                    recordInfoText += " (请在电脑上授课)";
                    holder.info.setTextColor(context.getResources().getColor(R.color.app_common_color));
                }
                holder.gradeInfo.setText(recordInfoText);
                break;
            case 2:
                holder.info.setTextColor(context.getResources().getColor(R.color.defaut_color));
                holder.gradeInfo.setText(recordInfoText);
                break;
        }

        // Copies the bean's times, status and lesson length into a MyCourseBean, with an empty
        // grade name, so the shared MyCourseInfoUtils formatter can build the info line.
        MyCourseBean myCourseBean = new MyCourseBean();
        myCourseBean.setStart_time(bean.getBegintime());
        myCourseBean.setEnd_time(bean.getEndtime());
        myCourseBean.setLive_status(bean.getLive_status());
        myCourseBean.setTime_span(bean.getLessontime());
        myCourseBean.setGrade_name("");

        String coursetime_span = MyCourseInfoUtils.getCourseInfoTextForEduCenter(myCourseBean, isShowPosition, type);
        // 显示位置、type不为2且课程未开始时，追加“请在电脑上授课”的提示
        if (isShowPosition && (type != 2) && mCourseList.get(position).getLive_status() == 0) {
            coursetime_span += " (请在电脑上授课)";
        }
        holder.info.setText(coursetime_span);
        holder.saleCount.setText(bean.getSalevolume() + "人购买");
        // Both price forms use this formatted value. A nonzero is_score_course shows it as points
        // (积分) instead of yuan.
        String price = MyTextUtil.double2TwoDecimal(bean.getPrice());
        // Type 3 charges per lesson and shows the student's name and avatar in place of the sales
        // count.
        if (mCourseList.get(position).getCourse_type() == 3) {
            if (bean.is_score_course != 0) {
                holder.price.setText(price + "积分/课时");
            } else {
                holder.price.setText("￥" + price + "/课时");
            }
            holder.saleCount.setVisibility(View.GONE);
            holder.studentName.setVisibility(View.VISIBLE);
            holder.studentImg.setVisibility(View.VISIBLE);
            holder.studentName.setText(bean.getStudent_name());

            FileCacheForImage.DownloadImage(bean.getImg_thumbnail(), holder.studentImg, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {
                    // Shows the default head while the image downloads. context.getDrawable exists
                    // only from Lollipop on, so older versions go through Resources.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.studentImg.setImageDrawable(context.getDrawable(R.drawable.care_default_head));
                    } else
                        holder.studentImg.setImageDrawable(context.getResources().getDrawable(R.drawable.care_default_head));
                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String url, String path) {
                    holder.studentImg.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(View view, String reason) {
                    //默认头像已在onStarted中设置
                }
            });
        } else {
            holder.studentName.setVisibility(View.GONE);
            holder.studentImg.setVisibility(View.GONE);
            if (bean.is_score_course != 0) {
                holder.price.setText(price + "积分");
            } else {
                holder.price.setText("￥" + price);
            }
            holder.saleCount.setVisibility(View.VISIBLE);
        }

        // In ranked mode the row shows its 1-based index; for example, position 0 shows "1".
        if (isShowPosition) {
            holder.coursePosition.setVisibility(View.VISIBLE);
            holder.coursePosition.setText(String.valueOf(position + 1));

            holder.saleCount.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.studentLayout.setVisibility(View.GONE);
            holder.gradeInfo.setVisibility(View.GONE);
        } else {
            holder.coursePosition.setVisibility(View.GONE);

            // Sales stay hidden for type 3, which hid them above.
            if (bean.getCourse_type() != 3) {
                holder.saleCount.setVisibility(View.VISIBLE);
            }
            holder.price.setVisibility(View.VISIBLE);
            holder.gradeInfo.setVisibility(View.VISIBLE);
            holder.studentLayout.setVisibility(View.VISIBLE);
        }
        // Types 5 and 4 write the price into publishRecordPrice, per lesson and flat respectively,
        // and hide the student layout. Other types clear that field's text.
        if (bean.getCourse_type() == 5) {
            if (bean.is_score_course != 0) {
                holder.publishRecordPrice.setText(price + "积分/课时");
            } else {
                holder.publishRecordPrice.setText("￥" + price + "/课时");
            }
            holder.studentLayout.setVisibility(View.GONE);
        } else if (bean.getCourse_type() == 4) {
            if (bean.is_score_course != 0) {
                holder.publishRecordPrice.setText(price + "积分");
            } else {
                holder.publishRecordPrice.setText("￥" + price);
            }
            holder.studentLayout.setVisibility(View.GONE);
        } else {
            holder.publishRecordPrice.setText("");
        }


        // Outside type 2, a row with live status 2 reuses the price view for homework status and
        // shows it even in ranked mode. undo_course 1 shows not assigned in the app color, 2 shows
        // assigned in the default color, and any other value blanks the text.
        if (type != 2 && bean.getLive_status() == 2) {
            holder.price.setVisibility(View.VISIBLE);
            holder.saleCount.setVisibility(View.GONE);
            if (bean.getUndo_course() == 1) {
                holder.price.setText("未布置课后练习");
                holder.price.setTextColor(context.getResources().getColor(R.color.app_common_color));
            } else if (bean.getUndo_course() == 2) {
                holder.price.setText("已布置课后练习");
                holder.price.setTextColor(context.getResources().getColor(R.color.defaut_color));
                holder.saleCount.setVisibility(View.GONE);
            } else {
                holder.price.setText("");
            }
        }
        // Sets the final grade text: types 3 and 5 show only the grade name, and other types add
        // the subject. This overrides whatever the status switch set.
        if (bean.getCourse_type() == 3 || bean.getCourse_type() == 5) {
            holder.gradeInfo.setText(bean.getGrade_name());
        } else {
            holder.gradeInfo.setText(bean.getGrade_name() + " " + bean.getSubject_name());
        }

        return convertView;
    }

    /**
     * Child views of one row, found once at inflation and kept as the row's tag.
     */
    class ViewHolder {
        TextView coursePosition;
        TextView title;
        TextView info;
        TextView price;
        TextView gradeInfo;
        TextView saleCount;
        TextView studentName;
        TextView publishRecordPrice;
        ImageView studentImg;
        RelativeLayout studentLayout;
    }

}
