/*
 * Shows the first teacher of the course from the "course" argument: avatar, name, a teaching-age
 * label and a star rating for the applause rate. Tapping the teacher block opens the teacher
 * detail screen for that same teacher. initView must run before initData, because initData fills
 * the looked-up views and passes defaultHead to the image loader, and mInflater is saved in
 * onCreateView for inflating the teaching-age label. The click handler reads the course field that
 * initData sets; with no course or no teachers, the header stays at its layout defaults.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.view.FlowRadioGroup;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class CourseTeacherFragment extends Fragment {
    private CourseEntity course;
    private LayoutInflater mInflater;
    private LinearLayout mCourse_teacher_ll,mStar_ll;
    private TextView mTeacher_name_tv, mTeacher_content_tv;
    private FlowRadioGroup mCourse_teacher_rg;
    private CircleImageView mCiv_header;
    private StarBar mStar_bar;
    private Drawable defaultHead;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_teacher, container, false);
        this.mInflater = inflater;
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        course = (CourseEntity) getArguments().getSerializable("course");
        // Returns early on a null course or an empty teacher list, leaving every view as the
        // layout defines it.
        if (course == null || ListUtil.isEmpty(course.teacher_list)) {
            return;
        }
        // Only the first entry of teacher_list is ever shown; any others are ignored.
        TeacherEntity teacherEntity = course.teacher_list.get(0);
        // Loads the thumbnail through the image cache, with defaultHead as the placeholder option.
        FileCacheForImage.DisplayImage(teacherEntity.img_thumbnail, mCiv_header, new FileCacheForImage.Options(defaultHead));
        mTeacher_name_tv.setText(teacherEntity.real_name);

        //教龄
        View inflate = mInflater.inflate(R.layout.layout_teacher_evaluate, null);
        TextView tv = (TextView) inflate.findViewById(R.id.tv_comment);
        // Formats the teaching_age string resource with the teacher's teaching age as its
        // argument.
        tv.setText(getContext().getResources().getString(R.string.teaching_age,teacherEntity.teaching_age));
        mCourse_teacher_rg.addView(inflate);

        //好评率
        mStar_bar.setIntegerMark(false);
        mStar_bar.setStarMark( (float) teacherEntity.applause_rate);
    }

    private void initView(View view) {
        mCiv_header = (CircleImageView) view.findViewById(R.id.civ_header);
        mTeacher_name_tv = (TextView) view.findViewById(R.id.teacher_name_tv);
        mCourse_teacher_rg = (FlowRadioGroup) view.findViewById(R.id.course_teacher_rg);
        mTeacher_content_tv = (TextView) view.findViewById(R.id.teacher_content_tv);
        mCourse_teacher_ll = (LinearLayout) view.findViewById(R.id.course_teacher_ll);
        mStar_bar = (StarBar) view.findViewById(R.id.starBar);
        mStar_ll = (LinearLayout) view.findViewById(R.id.star_ll);
        // Resolved here because initData, which runs next, hands it to the image loader.
        defaultHead = getContext().getResources().getDrawable(R.drawable.care_default_head);
        mCourse_teacher_ll.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Handles taps on the teacher block, the only view registered with this listener.
     */
    public UnDoubleClickListener mUnDoubleClickListener = new UnDoubleClickListener() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.course_teacher_ll:
                    // With no course loaded, shows the network_no string instead of opening
                    // anything.
                    if (course == null) {
                        EduYunClientApp.getInstance(getContext()).showMessage(getContext().getString(R.string.network_no));
                        return;
                    }
                    if (ListUtil.isEmpty(course.teacher_list)){
                        return;
                    }
                    Intent intent = new Intent(getActivity(), TeacherDetailAcitivty.class);
                    // Passes type 1 plus the id and uid of teacher_list's first entry, the same
                    // teacher shown in the header.
                    intent.putExtra("type", 1);
                    TeacherEntity teacherEntity = course.teacher_list.get(0);
                    intent.putExtra("teacher_id", teacherEntity.teacher_id);
                    intent.putExtra("teacher_uid", teacherEntity.uid);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
