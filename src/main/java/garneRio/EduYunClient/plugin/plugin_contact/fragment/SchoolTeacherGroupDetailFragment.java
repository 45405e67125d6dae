/*
 * Shows the teachers of one teacher group in a list with sticky headers and a letter side bar, and
 * lets the user check teachers one by one or all at once. setParentActivity must run before the
 * view is created, because the adapter is built with the parent, and both check paths call the
 * parent's updateSelectContacts. setTeacherData loads and sorts the group's teachers into
 * mTeacherList, which the adapter is also built on, and search passes a filter to the adapter. The
 * adapter reports single checks through onItemChecked, which keeps the select-all box in step.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact._interface.OnItemChecked;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.SchoolTeacherGroupContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

public class SchoolTeacherGroupDetailFragment extends Fragment implements OnItemChecked {

    /**
     * Given to the adapter when it is built; setTeacherData refills it in place, so teachers
     * loaded before onCreateView still reach the adapter.
     */
    private ArrayList<PersonData> mTeacherList = new ArrayList<>();

    private RecyclerView mMemberRecyclerView;

    private TextView mUserDialog;

    private SideBar mSideBar;

    private SchoolTeacherGroupContactAdapter mAdapter;

    private CheckBox mAllCheck;

    private LinearLayoutManager mLayoutManager;

    private SchoolTeacherGroupDetailActivity mParentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_member, container, false);
        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the first char of the touched letter to the first list position of that
                // section; -1 means no teacher falls under it, so the list does not scroll.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });

        mUserDialog = (TextView) view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        mAdapter = new SchoolTeacherGroupContactAdapter(mParentActivity,mTeacherList,this);
        mMemberRecyclerView = (RecyclerView) view.findViewById(R.id.memberRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMemberRecyclerView.setLayoutManager(mLayoutManager);
        mMemberRecyclerView.setHasFixedSize(true);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mMemberRecyclerView.addItemDecoration(headersDecor);
        mMemberRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mMemberRecyclerView.setAdapter(mAdapter);

        mAllCheck = (CheckBox) view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the click to every teacher, then reads the state back from the adapter,
                // so the label and box follow the adapter rather than the click alone: 取消全选
                // (deselect all) when all are checked, otherwise 全选.
                mAdapter.setAllCheckForTeacher(mAllCheck.isChecked());
                mAllCheck.setText(mAdapter.isAllTeacherChecked() ? "取消全选" : "全选");
                mAllCheck.setChecked(mAdapter.isAllTeacherChecked()?true:false);
                mParentActivity.updateSelectContacts();
            }
        });
        // The initial box state comes from the adapter, not from a default.
        mAllCheck.setChecked(mAdapter.isAllTeacherChecked() ? true : false);

        return view;
    }



    public void setParentActivity(SchoolTeacherGroupDetailActivity activity) {
        mParentActivity = activity;
    }

    public void setTeacherData(int teacher_group_id) {
        mTeacherList.clear();
        mTeacherList.addAll(DBCacheImpl.getSchoolGroupTeachers(teacher_group_id));
        // MyComparator puts entries whose getChar(true) is "#" after all others.
        Collections.sort(mTeacherList, new MyComparator());
        // Before onCreateView there is no adapter; the list filled above is handed to it when it
        // is built.
        if(null != mAdapter) {
            mAdapter.addAll(mTeacherList);
        }
    }

    public void search(final String filter){

        if(null != mAdapter) {
            mAdapter.search(filter);
        }

    }

    @Override
    public void onItemChecked(PersonData userItemData) {
        // Called by the adapter after one teacher is toggled; rebuilds the select-all box and
        // label from the adapter and tells the parent.
        mAllCheck.setChecked(mAdapter.isAllTeacherChecked() ? true : false);
        mAllCheck.setText(mAdapter.isAllTeacherChecked() ? "取消全选" : "全选 ");
        mParentActivity.updateSelectContacts();
    }

    // 以"#"开头的排在最后
    private class MyComparator implements Comparator<PersonData> {
        /**
         * Orders by the string of getChar(true); "#" sorts after every other value and two "#"
         * compare equal, so A, #, B becomes A, B, #.
         */
        @Override
        public int compare(PersonData o1, PersonData o2) {

            if (String.valueOf(o2.getChar(true)).equals("#")) {
                return String.valueOf(o1.getChar(true)).equals("#") ? 0 : -1;
            } else if (String.valueOf(o1.getChar(true)).equals("#")) {
                return 1;
            }
            return String.valueOf(o1.getChar(true)).compareTo(String.valueOf(o2.getChar(true)));
        }
    }

    /**
     * Returns the activity given to setParentActivity, or null before that call.
     */
    public Activity getParentActivity(){
        return mParentActivity;
    }
}
