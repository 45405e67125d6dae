/*
 * Lists a course's sections and opens a section's detail screen when its row is tapped. The host
 * must be a CourseDetailActivity: on every onResume, the section list and purchase state are
 * copied from it into the shared list, and the click handler indexes that same list by row
 * position. Whether a tap does anything depends on the course from the "course" argument.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.CourseOutlineAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseDetailsActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class CourseOutlineFragment extends Fragment {
    private NoScrollListView mCourse_outline_lv;
    private CourseDetailActivity activity;
    private CourseOutlineAdapter mAdapter;
    private List<CourseSectionEntity> list;
    private CourseEntity course;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_outline, container, false);
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        // The list is created only once per fragment instance, so the click listener and onResume
        // keep working on the same object.
        if (list==null){
            list=new ArrayList<>();
        }
        // Casting fails with a ClassCastException if another activity hosts this fragment.
        activity = (CourseDetailActivity) getActivity();
        course = (CourseEntity) getArguments().getSerializable("course");
    }

    private void initView(View view) {
        mCourse_outline_lv = (NoScrollListView) view.findViewById(R.id.course_outline_lv);
        mAdapter = new CourseOutlineAdapter(activity);
        mCourse_outline_lv.setAdapter(mAdapter);
        mCourse_outline_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes list directly; this relies on onResume giving the
                // adapter this same list.
                CourseSectionEntity bean=list.get(position);
                // Taps do nothing unless the course is bought (is_buy 1); then a section with
                // bought 1 opens, bought 0 shows a message, and any other value is ignored.
                if (course.is_buy==1){
                    if (bean.bought==1){
                        CourseSectionEntity courseSectionEntity = list.get(position);
                        Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                        intent.putExtra("courseId", course.course_id);
                        intent.putExtra("course_summary_id",courseSectionEntity.course_summary_id);
                        intent.putExtra("is_class_course",true);
                        startActivity(intent);
                    }else if (bean.bought==0) {
                        EduYunClientApp.getInstance(getContext()).showMessage("已退课");
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is still null before the first onCreateView; refilling on every resume picks up
        // changes the activity made while this screen was in the background.
        if (mAdapter!=null&&activity!=null){
            list.clear();
            list.addAll(activity.getCourseList());
            mAdapter.setIsBuy(list,activity.getCourseBuyState());
        }
    }
}
