/*
 * Shows a group's members, loaded from the local DB cache, in a list with sticky section headers,
 * a letter side bar and a select-all box. The host calls setClassID, setIsCircle and
 * setParentActivity before the view is created, because onCreateView builds the adapter from those
 * values. onResume reloads and re-sorts the members through initData, then restores the select-all
 * label and any stored search key. Check changes flow from the adapter back through onItemChecked
 * to the parent activity.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact._interface.OnItemChecked;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.ClassContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

/*
 * 类名：TeacherClassMemberFragment
 * 类描述：用户组成员列表
 */
public class TeacherClassMemberFragment extends Fragment implements OnItemChecked {

    private TextView mUserDialog;
    private SideBar mSideBar;
    private RecyclerView mMemberRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * This list is handed to the adapter at creation and is refilled in place by initData, so it
     * must not be reassigned.
     */
    private ArrayList<MemberData> mMemberEntities = new ArrayList<>();
    private ClassContactAdapter mAdapter;
    private ClassMemberActivity mParentActivity;
    /**
     * Stored so that onResume can re-apply the last filter after initData reloads the list.
     */
    private String searchKey;
    private CheckBox mAllCheck;
    private int mClassId;
    private boolean isCircle = false;

    public void setClassID(int classID) {
        mClassId = classID;
    }

    public void setIsCircle(boolean isCircle) {
        this.isCircle = isCircle;
    }

    public TeacherClassMemberFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_member, container, false);

        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The jump only happens when the matching index in the sorted list holds an
                // identity-3 entry, so letters never scroll into the leading non-letter groups.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1 && mMemberEntities.get(position).user_identity==3) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });

        mUserDialog = (TextView) view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);

        mAdapter = new ClassContactAdapter(mParentActivity, mMemberEntities, TeacherClassMemberFragment.this, mClassId);
        mAdapter.setIsCircle(isCircle);
        // Check boxes appear for circles, for users whose identity in this class is below 3, or
        // when contacts are being picked for a result. The same test at the select-all row below
        // keeps the two in step.
        mAdapter.setNeedCheckBox(isCircle|| DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(mParentActivity).uid)<3||ContactsSelectedUtils.forResult());
        mMemberRecyclerView = (RecyclerView) view.findViewById(R.id.memberRecyclerView);
        mLayoutManager = new LinearLayoutManager(mParentActivity);
        mMemberRecyclerView.setLayoutManager(mLayoutManager);
        mMemberRecyclerView.setHasFixedSize(true);
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mMemberRecyclerView.addItemDecoration(headersDecor);
        mMemberRecyclerView.addItemDecoration(new DividerDecoration(mParentActivity));
        mMemberRecyclerView.setAdapter(mAdapter);

        mAllCheck = view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and checked state are read back from the adapter, so the box shows
                // what the adapter actually applied rather than the raw click.
                mAdapter.setAllCheck(mAllCheck.isChecked());
                mAllCheck.setText(mAdapter.isAllChecked() ? "取消全选" : "全选");
                mAllCheck.setChecked(mAdapter.isAllChecked());
                mParentActivity.onItemChecked();
            }
        });
        if(isCircle||DBCacheImpl.getUser_identity(mClassId,BaseData.getInstance(mParentActivity).uid)<3||ContactsSelectedUtils.forResult()){
            view.findViewById(R.id.member_all_select).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.member_all_select).setVisibility(View.GONE);
        }

        return view;
    }

    public void setParentActivity(ClassMemberActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    /**
     * Non-empty keys are trimmed. Before the view exists the key is only stored, and onResume
     * applies it later.
     */
    public void search(String key) {
        if (TextUtils.isEmpty(key)) {
            this.searchKey = key;
        } else {
            this.searchKey = key.trim();
        }
        if (mAdapter != null) {
            mAdapter.search(searchKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // Re-synced after initData, because the reloaded list can change whether every item is
        // checked.
        mAllCheck.setText(mAdapter.isAllChecked() ? "取消全选" : "全选");
        mAllCheck.setChecked(mAdapter.isAllChecked());
        if (!TextUtils.isEmpty(searchKey)) {
            mAdapter.search(searchKey);
        }
    }

    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * 初始化用户组的成员
     */
    public void initData() {
        // This needs mAdapter, so it must run after onCreateView. onResume guarantees that.
        mMemberEntities.clear();
        mMemberEntities.addAll(DBCacheImpl.getGroupMembers(mClassId));
        // When any identity-3 member exists outside circles, a placeholder with uid 111111 and
        // identity 3 is appended, and the adapter is told to show the parents label.
        if(!isCircle){
            boolean isParent=false;
            for(int i=0;i<mMemberEntities.size();i++){
                if(mMemberEntities.get(i).user_identity==3){
                    isParent=true;
                    break;
                }
            }
            if(isParent){
                // placeholder entry that marks the start of the parents section
                MemberData group = new MemberData();
                group.uid=111111;
                group.user_identity = 3;
                mMemberEntities.add(group);
                mAdapter.setParentLabel(true);
            }
        }
        // Outside circles the order is identity 0, then identities 1, 2 and 4 ascending, then the
        // placeholder, then everyone else by initial letter with '#' last. For example, lhs 4 and
        // rhs 2 returns 1, and lhs 1 and rhs 4 returns -1. Equal identities among 1, 2 and 4
        // return 0, so those stay unsorted by name.
        Collections.sort(mMemberEntities, new Comparator<MemberData>() {
            @Override
            public int compare(MemberData lhs, MemberData rhs) {
                if(!isCircle){
                    if (rhs.user_identity == 0) {
                        return 1;
                    } else if (lhs.user_identity == 0) {
                        return -1;
                    }else if(rhs.user_identity>0&&(rhs.user_identity<3||rhs.user_identity==4)){
                        if(rhs.user_identity>lhs.user_identity){
                            if(lhs.user_identity>0&&(lhs.user_identity<3||lhs.user_identity==4)) {
                                return -1;
                            }
                        }else if(rhs.user_identity<lhs.user_identity){
                            if(lhs.user_identity>0&&lhs.user_identity<=2||lhs.user_identity==4) {
                                return 1;
                            }
                        }
                        // Reached when lhs is not 1, 2 or 4 (for example 3), or when the
                        // identities are equal. A different lhs is placed after rhs.
                        return rhs.user_identity==lhs.user_identity ? 0 : 1;
                    }else if(lhs.user_identity>0&&(lhs.user_identity<3||lhs.user_identity==4) ) {
                        return -1;
                    }else if(rhs.uid==111111){
                        return 1;
                    }else if(lhs.uid==111111) {
                        return -1;
                    }

                    if (String.valueOf(rhs.getChar()).equals("#")) {
                        return -1;
                    } else if (String.valueOf(lhs.getChar()).equals("#")) {
                        return 1;
                    }
                    return String.valueOf(lhs.getChar()).compareTo(String.valueOf(rhs.getChar()));
                }else{
                    // Circles have no placeholder, so only identity 0 leads and the rest sort by
                    // initial letter with '#' at the end.
                    if (rhs.user_identity == 0) {
                        return 1;
                    } else if (lhs.user_identity == 0) {
                        return -1;
                    }

                    if (String.valueOf(rhs.getChar()).equals("#")) {
                        return -1;
                    } else if (String.valueOf(lhs.getChar()).equals("#")) {
                        return 1;
                    }
                    return String.valueOf(lhs.getChar()).compareTo(String.valueOf(rhs.getChar()));
                }
            }
        });
        // The adapter receives a separate list rather than the backing list itself.
        ArrayList<MemberData> memberDataList=new ArrayList<>();
        for(MemberData temp:mMemberEntities){
            memberDataList.add(temp);
        }
        // For class type 3, only entries with identity 3 or more are passed on, as new MemberData
        // copies. These include the placeholder and identity 4.
        if(DBCacheImpl.getBaseClass(mClassId)!=null&&DBCacheImpl.getBaseClass(mClassId).class_type== 3){
            ArrayList<MemberData> list=new ArrayList<>();
            for(int i=0;i<mMemberEntities.size();i++){
                if(mMemberEntities.get(i).user_identity>=3){
                    list.add(new MemberData(mMemberEntities.get(i).uid,mMemberEntities.get(i).class_id,mMemberEntities.get(i).version,mMemberEntities.get(i).group_card,mMemberEntities.get(i).user_identity,mMemberEntities.get(i).type,mMemberEntities.get(i).is_student));
                }
            }
            mAdapter.addAll(list);
        }else{
            mAdapter.addAll(memberDataList);
        }
    }


    @Override
    public void onItemChecked(PersonData userEntity) {
        // This runs for any check change, including a null entity. The parent activity is notified
        // only when a real person changed.
        mAllCheck.setText(isAllChecked() ? "取消全选" : "全选");
        mAllCheck.setChecked(isAllChecked());
        if(userEntity!=null) {
            mParentActivity.onItemChecked();
        }
    }

    public boolean isAllChecked() {
        return mAdapter.isAllChecked();
    }

    public void refreshList(){
        mMemberRecyclerView.smoothScrollToPosition(0);
    }

    public ClassMemberActivity getParentActivity() {
        return mParentActivity;
    }

}
