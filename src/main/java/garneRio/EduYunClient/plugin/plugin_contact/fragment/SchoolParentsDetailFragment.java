/*
 * Lists the members of one school class in a RecyclerView with a letter side bar, sticky headers
 * and a select-all checkbox. setParentActivity must come before onCreateView, since the adapter
 * and the checkbox callbacks use the activity. setParentData loads and sorts the class members
 * from DBCacheImpl and may be called before the view exists; the same list is passed to the
 * adapter constructor. Selection changes are reported to the activity through
 * updateSelectContacts.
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
import garneRio.EduYunClient.plugin.plugin_contact.adapter.SchoolParentsContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;

public class SchoolParentsDetailFragment extends Fragment implements OnItemChecked {
    private SchoolParentsDetailActivity mParentActivity;
    /**
     * Sorted class members from the last setParentData call.
     */
    private ArrayList<t_member> mMemberEntities = new ArrayList<>();
    private RecyclerView mMemberRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SideBar mSideBar;
    private TextView mUserDialog;
    private SchoolParentsContactAdapter mAdapter;
    private CheckBox mAllCheck;
    /**
     * Class id from the last setParentData call; it is 0 until then.
     */
    private int mClassId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_class_member, container, false);
        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no member starts with that letter, so the list stays where it is.
                if (position != -1) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = (TextView) view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        mAdapter = new SchoolParentsContactAdapter(mParentActivity, mMemberEntities, this);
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
                // The label follows the checkbox's new state, then every item is set to match it.
                mAllCheck.setText(mAllCheck.isChecked() ? "取消全选" : "全选");
                setAllChecked(mAllCheck.isChecked());
                mParentActivity.updateSelectContacts();
            }
        });
        // Sets the checkbox's initial label and state from the adapter before the view is
        // returned.
        isAllChecked();
        return view;
    }

    private void setAllChecked(boolean check) {
        mAdapter.setAllCheck(check);
    }

    public void setParentActivity(SchoolParentsDetailActivity parent) {
        mParentActivity = parent;
    }

    /**
     * Returns nothing; it copies the adapter's all-checked state onto the checkbox text and check
     * mark.
     */
    private void isAllChecked() {
        if (mAdapter.isAllChecked()) {
            mAllCheck.setText("取消全选");
            mAllCheck.setChecked(true);
        } else {
            mAllCheck.setText("全选");
            mAllCheck.setChecked(false);
        }
    }

    /**
     * schoolId is not used, and members are looked up by classId alone. The list is cleared and
     * refilled on each call.
     */
    public void setParentData(int schoolId, int classId) {
        mClassId = classId;
        mMemberEntities.clear();
        mMemberEntities.addAll(DBCacheImpl.getSchoolClassMembers(classId));
        // Sorts by getChar(false) of each member's PersonData with '#' entries last, so first
        // characters L, #, C end up as C, L, #. The stable sort keeps members with the same
        // character in cache order.
        Collections.sort(mMemberEntities, new Comparator<t_member>() {
            @Override
            public int compare(t_member e1, t_member e2) {
                boolean e1Other = String.valueOf(e1.getPersonData().getChar(false)).equals("#");
                boolean e2Other = String.valueOf(e2.getPersonData().getChar(false)).equals("#");
                if (e1Other && e2Other) {
                    return 0;
                } else if (e2Other) {
                    return -1;
                } else if (e1Other) {
                    return 1;
                } else {
                    return String.valueOf(e1.getPersonData().getChar(false)).compareTo(String.valueOf(e2.getPersonData().getChar(false)));
                }
            }
        });
        // Before onCreateView there is no adapter; the list is only kept here, and the adapter is
        // built with it later.
        if (null != mAdapter) {
            mAdapter.addAll(mMemberEntities);
        }
    }

    public void search(String keyword) {
        // Searching before the view is created does nothing.
        if (null != mAdapter) {
            mAdapter.search(keyword);
        }
    }

    @Override
    public void onItemChecked(PersonData data) {
        mAllCheck.setText(mAdapter.isAllChecked() ? "取消全选" : "全选");
        mAllCheck.setChecked(mAdapter.isAllChecked());
        mParentActivity.updateSelectContacts();
    }

    public SchoolParentsDetailActivity getParentActivity() {
        return mParentActivity;
    }

    public int getClassId() {
        return mClassId;
    }
}
