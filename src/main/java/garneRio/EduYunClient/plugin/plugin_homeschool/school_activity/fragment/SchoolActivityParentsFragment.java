/*
 * Shows parent statistics in one of two layouts chosen by the type argument. Type 0 shows an
 * expandable list of StatisticsParentBean groups, and tapping a child opens
 * SchoolActivitiesParentDetailsActivity with that child and the message data. Any other type shows
 * a flat list of names. newInstance packs the list, type and message into the arguments, onCreate
 * reads them back, and onCreateView builds whichever list matches. The owner calls the notify
 * methods after changing a list; each one does nothing if its mode's adapter was never created.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesParentDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsParentListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsTeacherListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.view.NoScrollExpandableListView;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 统计家长
 */

public class SchoolActivityParentsFragment extends Fragment {
    /**
     * Adapter for the type 0 grouped list; stays null in name-only mode, which notifyAdapterParent
     * checks.
     */
    private StatisticsParentListAdapter mAdapter;

    /**
     * Adapter for the name-only mode; stays null when the type is 0.
     */
    private StatisticsTeacherListAdapter mAdapet;

    private NoScrollExpandableListView mList;

    private NoScrollListView mList2;

    /**
     * Exactly one of these two lists is filled in onCreate, depending on InfoType.
     */
    private ArrayList<StatisticsParentBean> parentInfoList;
    private ArrayList<StatisticsSingleNameBean> parentJustNameInfoList;

    /**
     * One key holds either kind of list; the type stored under PARENT_FRAGMENT_TYPE decides which
     * element class onCreate casts it to.
     */
    public static final String PARENT_FRAGMENT_INFO = "parentInfoList";
    public static final String PARENT_FRAGMENT_TYPE = "parentInfoType";

    public static final String PARENT_FRAGMENT_MSG = "message";
    private MessageStatisticsIntentData mMsg;

    /**
     * 0 selects the grouped parent list; any other value selects the name-only list.
     */
    private int InfoType;

    /**
     * Takes a raw ArrayList so either element type fits, so the caller must pass a type that
     * matches the elements. This factory must be used, because onCreate reads the arguments
     * without a null check.
     */
    public static SchoolActivityParentsFragment newInstance(ArrayList parentInfoList,int type,
                                                            MessageStatisticsIntentData msg) {
        SchoolActivityParentsFragment fragment = new SchoolActivityParentsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(PARENT_FRAGMENT_INFO,parentInfoList);
        bundle.putInt(PARENT_FRAGMENT_TYPE,type);
        bundle.putSerializable(PARENT_FRAGMENT_MSG,msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is read first because it decides which field receives the list cast.
        InfoType = getArguments().getInt(PARENT_FRAGMENT_TYPE);
        if(InfoType == 0) {
            parentInfoList = (ArrayList<StatisticsParentBean>) getArguments().getSerializable(PARENT_FRAGMENT_INFO);
        }else {
            parentJustNameInfoList = (ArrayList<StatisticsSingleNameBean>) getArguments().getSerializable(PARENT_FRAGMENT_INFO);
        }
        mMsg = (MessageStatisticsIntentData) getArguments().getSerializable(PARENT_FRAGMENT_MSG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        if (InfoType == 0) { //0表示有所在班级
            rootView = inflater.inflate(R.layout.statistics_parent_fragment_layout,container,false);

            mList = (NoScrollExpandableListView) rootView.findViewById(R.id.Edu_Notice_Statistics_Parents_List);

            mAdapter = new StatisticsParentListAdapter(getActivity(),parentInfoList);

            mList.setAdapter(mAdapter);

            // Removes the default expand arrow from the group rows.
            mList.setGroupIndicator(null);

            mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    Intent intent = new Intent(getActivity(),SchoolActivitiesParentDetailsActivity.class);
                    // groupPosition indexes parentInfoList and childPosition indexes that group's
                    // getList(), so the adapter must show groups and children in the same order as
                    // the list.
                    intent.putExtra("Info",(Serializable) parentInfoList.get(groupPosition).getList().get(childPosition));
                    intent.putExtra("msg",mMsg);
                    startActivity(intent);
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });

        }else { //1表示没有所在班级,即只有负责人

            // Inflates the same layout as type 0 but binds a different list view id inside it.
            rootView = inflater.inflate(R.layout.statistics_parent_fragment_layout,container,false);
            mList2 = (NoScrollListView) rootView.findViewById(R.id.Edu_Notice_Statistics_Parents_List_Type1);

            mAdapet = new StatisticsTeacherListAdapter(getActivity(),parentJustNameInfoList,true);

            mList2.setAdapter(mAdapet);
        }
        return rootView;
    }

    /**
     * Refreshes the grouped list after the caller changes its data; it returns silently before
     * onCreateView or in name-only mode.
     */
    public void notifyAdapterParent(){
        if(mAdapter == null){
            return;
        }
        mAdapter.notifyDataSetChanged();
    }
    public void notifyAdapterTeacher(){
        if(mAdapet == null){
            return;
        }
        mAdapet.notifyDataSetChanged();
    }
}
