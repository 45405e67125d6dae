/*
 * Shows a flat list of teacher names from the fragment arguments. newInstance stores the list,
 * onCreate reads it, onCreateView binds it to a StatisticsTeacherListAdapter, and
 * notifyAdapterTeacher redraws it after the caller changes the data.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsTeacherListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 统计老师
 */
public class SchoolActivityTeacherFragment extends Fragment {

    /**
     * Read in onCreate and passed to the adapter in onCreateView.
     */
    ArrayList<StatisticsSingleNameBean> teacherInfoList;

    public static final String TEACHER_FRAGMENT_INFO = "teacherInfoList";

    // 统计老师适配器
    private StatisticsTeacherListAdapter mAdapter;

    /**
     * The fragment must be created here, because onCreate reads the arguments without a null
     * check.
     */
    public static SchoolActivityTeacherFragment newInstance(ArrayList<StatisticsSingleNameBean> teacher) {
        SchoolActivityTeacherFragment fragment = new SchoolActivityTeacherFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(TEACHER_FRAGMENT_INFO,teacher);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teacherInfoList = (ArrayList<StatisticsSingleNameBean>) getArguments().getSerializable(TEACHER_FRAGMENT_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.statistics_teachter_fragment_layout,container,false);
        // The view is cast to NoScrollListView but is held only as a ListView.
        ListView Teacher = (NoScrollListView) rootView.findViewById(R.id.edu_noticeAct_statisticsTeachFragment_List);
        mAdapter = new StatisticsTeacherListAdapter(getActivity(),teacherInfoList);
        Teacher.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void notifyAdapterTeacher(){
        if(mAdapter == null){
            return;
        }
        mAdapter.notifyDataSetChanged();
    }
}
