/*
 * Shows one school's teachers in a RecyclerView with sticky letter headers and a side letter bar,
 * plus a select-all box and a button that opens teacher groups. setTeacherData merges the school's
 * teachers with every grouped teacher not already listed, sorts them by user name and hands the
 * list to the adapter. The adapter keeps the check state and calls onItemChecked after single
 * toggles. setParentActivity must come before onCreateView, because the adapter and the click
 * listeners use the host activity.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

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
import garneRio.EduYunClient.plugin.plugin_contact.adapter.SchoolTeacherContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.util.ComparatorUtils;

public class SchoolTeacherFragment extends Fragment implements OnItemChecked {
    private static int maxCount = 0;

    private t_school mSchoolInfo;
    private SchoolTeacherContactAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mTeacherRecyclerView;
    private TextView mUserDialog;
    private SideBar mSideBar;
    private CheckBox mAllCheck;

    /**
     * This same list is passed to the adapter's constructor, and setTeacherData clears and refills
     * it in place.
     */
    private ArrayList<PersonData> mTeacherEntities = new ArrayList<>();
    private SchoolContactsDetailActivity mParentActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_school_teacher, container, false);
        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up; a position of -1
                // means no section exists for it, so the list does not move.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mTeacherRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = (TextView) view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        mAdapter = new SchoolTeacherContactAdapter(mParentActivity, mTeacherEntities, this);
        mTeacherRecyclerView = (RecyclerView) view.findViewById(R.id.teacherRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mTeacherRecyclerView.setLayoutManager(mLayoutManager);
        mTeacherRecyclerView.setHasFixedSize(true);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mTeacherRecyclerView.addItemDecoration(headersDecor);
        //添加分割线
        mTeacherRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mTeacherRecyclerView.setAdapter(mAdapter);

        view.findViewById(R.id.teacher_group).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // When the school has no cached teacher groups, a notice dialog is shown instead
                // of opening the group screen.
                if (DBCache.schoolGroupArray == null || DBCache.schoolGroupArray.get(mSchoolInfo.school_id) == null || DBCache.schoolGroupArray.get(mSchoolInfo.school_id).size() == 0) {
                    CommonDialog.Build(mParentActivity).setTitle("提示").setMessage("当前没有教师分组").showclose();
                } else {
                    // Type 1 opens the groups with only the school id, and type 0 also passes the
                    // type and the meeting bean. For any other type the click does nothing.
                    if (mParentActivity.getType() == 1) {
                        SchoolTeacherGroupActivity.go(mParentActivity, mSchoolInfo.school_id);
                    } else if (mParentActivity.getType() == 0) {
                        SchoolTeacherGroupActivity.go(mParentActivity, mSchoolInfo.school_id, mParentActivity.getType(), mParentActivity.getMeettingIntentBean());
                    }
                }
            }
        });
        mAllCheck = (CheckBox) view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the adapter applies the change, both the box and its label are read back
                // from the adapter rather than from the clicked state.
                mAdapter.setAllCheckForTeacher(mAllCheck.isChecked());
                mAllCheck.setText(mAdapter.isAllTeacherChecked() ? "取消全选" : "全选");
                mAllCheck.setChecked(mAdapter.isAllTeacherChecked());
                mParentActivity.updateSelectContacts();
            }
        });
        // The starting state of the box comes from the adapter, based on whatever list it was
        // built with.
        mAllCheck.setChecked(isAllTeacherOutGroupChecked());
        mAllCheck.setText(mAllCheck.isChecked() ? "取消全选" : "全选");
        return view;
    }

    public void setParentActivity(SchoolContactsDetailActivity mParentActivity) {
        this.mParentActivity = mParentActivity;
    }

    /**
     * If this runs before onCreateView, mAdapter is still null, so only the list is filled; the
     * adapter created later receives that list.
     */
    public void setTeacherData(t_school t_school) {
        mSchoolInfo = t_school;
        mTeacherEntities.clear();
        mTeacherEntities.addAll(DBCacheImpl.getSchoolTeachers(t_school.school_id));
        // Teachers are merged by uid. Example: school teachers uids 1 and 2 plus group teachers 2
        // and 3 give 1, 2, 3. A grouped teacher with no person data is skipped.
        for (int i = 0; DBCache.schoolGroupArray != null && DBCache.schoolGroupArray.get(mSchoolInfo.school_id) != null && i < DBCache.schoolGroupArray.get(mSchoolInfo.school_id).size(); i++) {
            t_tgroup group = DBCache.schoolGroupArray.get(mSchoolInfo.school_id).valueAt(i);
            for (int j = 0; DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(group.teacher_group_id) != null && j < DBCache.schoolGroupTeachers.get(group.teacher_group_id).size(); j++) {
                PersonData data = DBCache.schoolGroupTeachers.get(group.teacher_group_id).valueAt(j).getPersonData();
                if (data == null) continue;
                boolean isExist = false;
                for (int k = 0; k < mTeacherEntities.size(); k++) {
                    if (mTeacherEntities.get(k).uid == data.uid) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    mTeacherEntities.add(data);
                }
            }
        }
        Collections.sort(mTeacherEntities, new Comparator<PersonData>() {
            @Override
            public int compare(PersonData personEntity, PersonData t1) {
                return ComparatorUtils.comparePersonDataUserName(personEntity, t1);
            }
        });
        // The adapter is refreshed only when the view already exists.
        if (mAdapter != null) mAdapter.addAll(mTeacherEntities);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Despite its name, this only returns the adapter's all-teacher check over the list it holds.
     */
    public boolean isAllTeacherOutGroupChecked() {
        return mAdapter.isAllTeacherChecked();
    }

    public void refreshList() {
        // Scrolls back to the top with animation.
        mTeacherRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onItemChecked(PersonData personData) {
        mAllCheck.setChecked(isAllTeacherOutGroupChecked());
        mAllCheck.setText(mAllCheck.isChecked() ? "取消全选" : "全选");
        mAdapter.notifyDataSetChanged();
        mParentActivity.updateSelectContacts();
    }

    public SchoolContactsDetailActivity getParentActivity() {
        return mParentActivity;
    }
}
