/*
 * Feeds a RecyclerView a class liveness list built from four kinds of rows: a teacher title at
 * position 0, one row per teacher, a parent title, then one row per parent, or a single "暂无数据" row
 * when there are no parents. getItemViewType and getItemCount work out each row's kind and the row
 * count from the two list sizes. onCreateViewHolder styles the one shared item layout once per
 * kind, and onBindViewHolder fills it in. The parent title row has month arrows that move within
 * the current month and the two months before it. They store the chosen month in the adapter's
 * calendar field and report it through onMonthListener, which must be set before any arrow is
 * clicked.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class LivelyDataAdapter extends RecyclerView.Adapter<LivelyDataAdapter.LivelyDataViewHolder> {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any other
     * value makes onCreateViewHolder return null.
     */
    public final static int TEACHER_TITLE = 0;
    public final static int TEACHER_DATA = 1;
    public final static int STUDENT_TITLE = 2;
    public final static int STUDENT_DATA = 3;
    private List<LivenessClassParent> list_student;
    private List<LivenessClassTeacher> list_teacher;
    private Activity context;
    /**
     * Month shown in the parent title. It starts at the current month and is replaced by the arrow
     * handlers in the view holder, so rebinding the title keeps the chosen month.
     */
    private Calendar calendar = Calendar.getInstance();
    private onMonthListener onMonthListener;
    public LivelyDataAdapter(Activity context, List<LivenessClassTeacher> list_teacher, List<LivenessClassParent> list_student) {
        this.context = context;
        this.list_student = list_student;
        this.list_teacher = list_teacher;
    }

    @Override
    public LivelyDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row type inflates the same item layout and the branches below only hide, recolor
        // or resize its views, so each holder is styled once for its type and binding only has to
        // set the row's content.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livelydata, parent, false);
        if (viewType == TEACHER_TITLE) {
            LivelyDataViewHolder viewHolder = new LivelyDataViewHolder(view, context);
            viewHolder.right_num.setVisibility(View.INVISIBLE);
            viewHolder.name.setVisibility(View.INVISIBLE);
            viewHolder.child.setVisibility(View.INVISIBLE);
            viewHolder.head_pic.setVisibility(View.INVISIBLE);
            viewHolder.left_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            viewHolder.linearLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_dp_50)));
            return viewHolder;
        } else if (viewType == TEACHER_DATA) {
            LivelyDataViewHolder viewHolder = new LivelyDataViewHolder(view, context);
            viewHolder.left_num.setVisibility(View.INVISIBLE);
            viewHolder.right_num.setVisibility(View.INVISIBLE);
            // Teacher rows have no number, no day count and no login state; setTeacherData shows
            // or hides the role badge in child for each teacher.
            viewHolder.online.setVisibility(View.GONE);
            viewHolder.child.setTextColor(Color.WHITE);
            viewHolder.linearLayout.setBackgroundColor(Color.WHITE);
            viewHolder.lively_linaerlayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return viewHolder;
        } else if (viewType == STUDENT_TITLE) {
            LivelyDataViewHolder viewHolder = new LivelyDataViewHolder(view, context);
            viewHolder.child.setVisibility(View.GONE);
            viewHolder.online.setVisibility(View.GONE);
            viewHolder.head_pic.setVisibility(View.INVISIBLE);
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.left_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            viewHolder.right_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            // Only the parent title shows the previous-month arrow; after that, the arrow click
            // handlers manage its visibility.
            viewHolder.last.setVisibility(View.VISIBLE);
            viewHolder.linearLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_dp_50)));
            viewHolder.right_num.setTextSize(context.getResources().getDimension(R.dimen.common_dp_6));
            return viewHolder;
        } else if (viewType == STUDENT_DATA) {
            LivelyDataViewHolder viewHolder = new LivelyDataViewHolder(view, context);
            viewHolder.linearLayout.setBackgroundColor(Color.WHITE);
            viewHolder.lively_linaerlayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return viewHolder;
        } else
            return null;
    }

    @Override
    public void onBindViewHolder(LivelyDataViewHolder holder, int position) {
        // Positions map as follows, with T teachers: 0 is the teacher title, 1..T are teachers at
        // index position-1, T+1 is the parent title, and T+2 onward are parents. For example, with
        // T = 2, position 4 binds parent index 0.
        int list_teacher_size = list_teacher.size();
        if (position == 0) {
            holder.left_num.setText("老师");
        } else if (position > 0 && position < (list_teacher_size + 1)) {
            if (list_teacher.size() != 0) {
                holder.setTeacherData(list_teacher.get(position - 1));
            } else {
                holder.name.setText("暂无数据");
            }
        } else if (position == (list_teacher_size + 1)) {
            holder.left_num.setText("家长");
            // This shows the adapter's calendar, which holds the month last chosen with the month
            // arrows, or the current month before any arrow was used.
            holder.setMonth(calendar);
            holder.right_num.setText("月活跃度（天）");
        } else {
            if (list_student.size() != 0) {
                // Parent rows are numbered from 1: with T = 2, position 4 shows 4 - 3 = 1 and
                // binds list index 4 - 4 = 0.
                holder.left_num.setText(String.valueOf(position - (list_teacher_size + 1)));
                holder.setParentsData(list_student.get(position - (list_teacher_size + 2)));
                // Visibility and gravity are restored here because a recycled STUDENT_DATA holder
                // may have last shown the empty placeholder row, which hides these views and
                // centers the name.
                holder.left_num.setVisibility(View.VISIBLE);
                holder.right_num.setVisibility(View.VISIBLE);
                holder.child.setVisibility(View.VISIBLE);
                holder.head_pic.setVisibility(View.VISIBLE);
                holder.online.setVisibility(View.VISIBLE);
                holder.name.setGravity(Gravity.LEFT);
            } else {
                // Reached only at position T + 2, the single extra row that getItemCount adds when
                // the parent list is empty.
                holder.name.setText("暂无数据");
                holder.name.setGravity(Gravity.CENTER);
                holder.left_num.setVisibility(View.GONE);
                holder.right_num.setVisibility(View.GONE);
                holder.child.setVisibility(View.GONE);
                holder.head_pic.setVisibility(View.GONE);
                holder.online.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With T teachers and S parents the count is S + T + 2, the extra two being the titles. An
        // empty parent list still gives T + 3 so that one placeholder row follows the parent
        // title; for example, T = 2 and S = 0 gives 5.
        if (list_student.size() == 0)
            //家长标题+家长"无"
            return list_teacher.size() + 3;
        else
            //老师标题+（老师个数+家长标题+家长个数）
            return list_student.size() + list_teacher.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {
        // Must agree with the position ranges in onBindViewHolder; every position after the parent
        // title, including the empty placeholder, is STUDENT_DATA.
        if (position == 0) {
            //老师标题
            return TEACHER_TITLE;
        } else if (position > 0 && position < (list_teacher.size() + 1)) {
            //老师数据
            return TEACHER_DATA;
        } else if (position == list_teacher.size() + 1) {
            //家长标题
            return STUDENT_TITLE;
        } else
            //家长数据
            return STUDENT_DATA;
    }

    /**
     * Holds the views of one item_livelydata row plus the uid of the user last bound to it, which
     * the avatar click uses; the month arrows write the outer adapter's calendar field.
     */
    class LivelyDataViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lively_linaerlayout;
        ImageView head_pic;
        TextView left_num;
        TextView right_num;
        TextView name;
        TextView child;
        TextView last;
        TextView next;
        TextView online;
        RelativeLayout linearLayout;//除开标题背景分割图标外数据的父集背景
        /**
         * Set by setTeacherData or setParentsData. Title rows never set it, but their avatar is
         * invisible, so it takes no clicks there.
         */
        long uid;
        Context context;

        public LivelyDataViewHolder(View view, Activity context) {
            super(view);
            this.context = context;
            lively_linaerlayout = (LinearLayout) view.findViewById(R.id.lively_linaerlayout);
            left_num = (TextView) view.findViewById(R.id.lively_left);
            right_num = (TextView) view.findViewById(R.id.lively_days);
            name = (TextView) view.findViewById(R.id.lively_name);
            child = (TextView) view.findViewById(R.id.lively_context);
            head_pic = (ImageView) view.findViewById(R.id.lively_pic);
            linearLayout = (RelativeLayout) view.findViewById(R.id.lively_layout);
            last = (TextView) view.findViewById(R.id.lively_last);
            next = (TextView) view.findViewById(R.id.lively_next);
            online = (TextView) view.findViewById(R.id.lively_online);

            //头像点击事件，进入该用户个人信息界面
            head_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user center for whoever was last bound to this holder, so a
                    // recycled holder follows its current row.
                    HostImpl.getHostInterface(context).goUserCenterActivity(context, uid);
                }
            });
            //点击上一个月，改变标题的日期
            last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrows step within three months ending at the current month, always
                    // worked out again from today. A hidden next arrow means the current month is
                    // shown, and a hidden last arrow means two months back is shown. Previous from
                    // the current month goes to one month back and reveals next; previous from one
                    // month back goes to two months back and hides last.
                    Calendar cal = Calendar.getInstance();
                    if (next.getVisibility() == View.GONE) {
                        cal.add(Calendar.MONTH, -1);
                        next.setVisibility(View.VISIBLE);
                    } else {
                        cal.add(Calendar.MONTH, -2);
                        last.setVisibility(View.GONE);
                    }
                    calendar = cal;
                    setMonth(cal);
                    // Calendar.MONTH counts from zero, so March is reported as 2. The listener is
                    // called without a null check, so setOnMonthListener must run before any
                    // click.
                    onMonthListener.onMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
                }
            });
            //点击下一个月，改变标题的日期
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    // Next from two months back returns to one month back and reveals last; next
                    // from one month back returns to the current month, leaving cal unchanged, and
                    // hides next.
                    if (last.getVisibility() == View.GONE) {
                        last.setVisibility(View.VISIBLE);
                        cal.add(Calendar.MONTH, -1);
                    } else {
                        next.setVisibility(View.GONE);
                    }
                    calendar = cal;
                    setMonth(cal);
                    onMonthListener.onMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
                }
            });
        }

        //设置活跃度标题的日期
        public void setMonth(Calendar calendar) {
            // MM pads the month to two digits, so March prints as 03月.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月");
            name.setText(sdf.format(calendar.getTime()));
        }

        //绑定老师数据
        public void setTeacherData(LivenessClassTeacher classTeacher) {
            name.setText(classTeacher.nickname);
            uid = classTeacher.uid;
            // Loads the avatar through the image cache, passing the default head drawable in its
            // options.
            FileCacheForImage.DisplayImage(classTeacher.img, head_pic,
                    new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.growth_default_head)));
            // Role codes 0, 1 and 2 each get a badge with its own background; any other value
            // makes the badge invisible but keeps its space in the layout.
            switch (classTeacher.user_identity) {
                case 0:
                    //创建者
                    child.setBackgroundResource(R.drawable.bg_livelydata_creater);
                    child.setVisibility(View.VISIBLE);
                    child.setText("创建者");
                    break;
                case 1:
                    //一级管理员
                    child.setBackgroundResource(R.drawable.bg_livelydata_one);
                    child.setVisibility(View.VISIBLE);
                    child.setText("一级管理员");
                    break;
                case 2:
                    //二级管理员
                    child.setBackgroundResource(R.drawable.bg_livelydata_two);
                    child.setVisibility(View.VISIBLE);
                    child.setText("二级管理员");
                    break;
                default:
                    child.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        //绑定家长数据
        public void setParentsData(LivenessClassParent classParentIns) {
            name.setText(classParentIns.real_name);
            uid = classParentIns.uid;
            child.setText("学生：" + classParentIns.names_of_students);
            // Only the value 1 counts as having logged in; 0 and any other value show 未登陆 in grey.
            if (classParentIns.is_login_app == 1) {
                //登录
                online.setText("曾登陆");
                online.setTextColor(0xFF00CFB1);
            } else {
                //未登陆
                online.setText("未登陆");
                online.setTextColor(0xFF999999);
            }
            // Number of active days in the month, shown in the right column under the title's
            // 月活跃度（天） heading.
            right_num.setText(String.valueOf(classParentIns.liveness_count));
            FileCacheForImage.DisplayImage(classParentIns.img, head_pic,
                    new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.growth_default_head)));
        }

    }

    /**
     * Receives the year and the zero-based month each time a month arrow is clicked.
     */
    public interface onMonthListener {
        void onMonth(int year, int month);
    }

    public void setOnMonthListener(onMonthListener onMonthListener) {
        this.onMonthListener = onMonthListener;
    }

}
