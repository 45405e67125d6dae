/*
 * Shows the friend list in a RecyclerView grouped by first character, with a letter side bar,
 * sticky headers and a select-all checkbox. The owning ContactsFriendActivity must be set through
 * setParentActivity before onCreateView, because the adapter, layout manager and divider are built
 * from it. updateList then loads friends from DBCacheImpl, sorts them and hands PersonData items
 * to ContactAdapter. Checks made on single items or through select-all are reflected on the
 * checkbox and passed on to the activity's onItemChecked.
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
import garneRio.EduYunClient.plugin.plugin_contact.adapter.ContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;

// 好友列表
public class ContactFriendFragment extends Fragment implements OnItemChecked {
    /**
     * Owning activity: it supplies the context and the share/forward state, and it receives
     * onItemChecked notifications.
     */
    private ContactsFriendActivity mParentActivity;
    /**
     * Sorted friend relations from the last updateList; this list is also handed to the adapter
     * constructor.
     */
    private ArrayList<RelationData> mMemberEntities = new ArrayList<>();
    private RecyclerView mMemberRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SideBar mSideBar;
    private TextView mUserDialog;
    private ContactAdapter mAdapter;
    private CheckBox mAllCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_class_member, container, false);
        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to the first adapter position of that section; -1 means
                // no entry starts with it, so the list does not move.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = (TextView) view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        mAdapter = new ContactAdapter(mParentActivity, mMemberEntities, this);
        mMemberRecyclerView = (RecyclerView) view.findViewById(R.id.memberRecyclerView);
        mLayoutManager = new LinearLayoutManager(mParentActivity);
        mMemberRecyclerView.setLayoutManager(mLayoutManager);
        mMemberRecyclerView.setHasFixedSize(true);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mMemberRecyclerView.addItemDecoration(headersDecor);
        mMemberRecyclerView.addItemDecoration(new DividerDecoration(mParentActivity));
        mMemberRecyclerView.setAdapter(mAdapter);
        // 如果是分享第三方应用 或者直接转发功能
        if (mParentActivity.mShareInfo != null || mParentActivity.mForwardData != null) {
            View select_all = view.findViewById(R.id.member_all_select);
            select_all.setVisibility(View.GONE);//隐藏全选
        }
        mAllCheck = (CheckBox) view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the box's new state to every item first, then reads the state back from
                // the adapter so the label and check mark match what the adapter holds.
                mAdapter.setAllCheck(mAllCheck.isChecked());
                mAllCheck.setText(isAllChecked() ? "取消全选" : "全选");
                mAllCheck.setChecked(mAdapter.isAllChecked());
                mParentActivity.onItemChecked();
            }
        });
        return view;
    }

    public void setParentActivity(ContactsFriendActivity parent) {
        mParentActivity = parent;
    }

    /**
     * Requires onCreateView to have run, since mAdapter and mAllCheck are used without null
     * checks. Each call replaces the previous content with a fresh read from DBCacheImpl.
     */
    public void updateList() {
        mMemberEntities.clear();
        mMemberEntities.addAll(DBCacheImpl.getFriendList());
        // Entries whose first character is '#' sort last and the rest sort by character, e.g. B,
        // #, A becomes A, B, #. Collections.sort is stable, so friends sharing a character keep
        // their cache order.
        Collections.sort(mMemberEntities, new Comparator<RelationData>() {
            @Override
            public int compare(RelationData e1, RelationData e2) {
                boolean e1Other = String.valueOf(e1.getChar()).equals("#");
                boolean e2Other = String.valueOf(e2.getChar()).equals("#");
                if (e1Other && e2Other) {
                    return 0;
                } else if (e2Other) {
                    return -1;
                } else if (e1Other) {
                    return 1;
                } else {
                    return String.valueOf(e1.getChar()).compareTo(String.valueOf(e2.getChar()));
                }
            }
        });
        ArrayList<PersonData> tmp = new ArrayList<>();
        for (RelationData data : mMemberEntities) {
            // Copies the relation's remark and first character onto its PersonData before the
            // person is given to the adapter.
            PersonData person = data.getPersonData();
            person.remark = data.remark;
            person.firstChar = data.getChar();
            tmp.add(person);
        }
        mAdapter.addAll(tmp);
        // Refresh the select-all label and state for the newly loaded data.
        mAllCheck.setText(mAdapter.isAllChecked() ? "取消全选" : "全选");
        mAllCheck.setChecked(mAdapter.isAllChecked());
    }

    public void refreshList() {
        mMemberRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Returns 0 before onCreateView has created the adapter.
     */
    public int getFriendSize() {
        return mAdapter != null ? mAdapter.getDataCount() : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemChecked(PersonData data) {
        mAllCheck.setText(isAllChecked() ? "取消全选" : "全选");
        mAllCheck.setChecked(isAllChecked());
        mParentActivity.onItemChecked();
    }

    public boolean isAllChecked() {
        return mAdapter.isAllChecked();
    }

    /**
     * Filtering is delegated to the adapter, so the view must have been created first.
     */
    public void search(String keyword) {
        mAdapter.search(keyword);
    }

    public ContactsFriendActivity getParentActivity() {
        return mParentActivity;
    }
}
