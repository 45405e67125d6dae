/*
 * Lists the teacher groups of one school, each row with selected/total counts and a group
 * checkbox, under a select-all box that covers every group. Groups come from
 * DBCache.schoolGroupArray keyed by schoolid, members from DBCache.schoolGroupTeachers keyed by
 * group id, and selection lives in ContactsSelectedUtils keyed by uid, so changes made in the
 * detail screen show up here. setParentActivity and setTeacherGroup must be called before the view
 * is created, since the layout manager, counts and callbacks use them. Each check change
 * recomputes the select-all box, redraws all rows and calls the parent's updateSelectContacts.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

public class SchoolTeacherGroupFragment extends Fragment {

    private RecyclerView mGroupRecyelerView;

    private LinearLayoutManager mLayoutManager;

    private TeacherGroupAdapter mAdapter;

    private SchoolTeacherGroupActivity mParentActivity;

    private CheckBox mAllCheck;




    /**
     * Key into DBCache.schoolGroupArray; stays 0 until setTeacherGroup is called.
     */
    int schoolid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_teacher_group,container,false);
        mGroupRecyelerView = (RecyclerView)view.findViewById(R.id.teacherGroupRecyclerView);
        // Uses the parent activity as context, so setParentActivity must come first.
        mLayoutManager = new LinearLayoutManager(mParentActivity);
        mGroupRecyelerView.setLayoutManager(mLayoutManager);
        mGroupRecyelerView.setHasFixedSize(true);

        mAdapter = new TeacherGroupAdapter();
        mGroupRecyelerView.setAdapter(mAdapter);

        mAllCheck = (CheckBox)view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the click to every group, then reads isAllChecked again for the label
                // and box, and redraws the rows so group boxes and counts match.
                setAllCheck(mAllCheck.isChecked());
                mAllCheck.setText(isAllChecked() ? "取消全选" : "全选");
                mAllCheck.setChecked(isAllChecked()?true:false);
                mAdapter.notifyDataSetChanged();
                mParentActivity.updateSelectContacts();
            }
        });
        mAllCheck.setChecked(isAllChecked() ? true : false);

        return view;
    }

    public void setTeacherGroup(int schoolid0){
        this.schoolid=schoolid0;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the select-all box and label from the shared selection, rebinds every row and
     * notifies the parent; used after a group checkbox click and on resume.
     */
    private void updateCheckedStatus(){
        mAllCheck.setText(isAllChecked() ? "取消全选" : "全选");
        mAllCheck.setChecked(isAllChecked()?true:false);
        mAdapter.notifyDataSetChanged();
        mParentActivity.updateSelectContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return, since the detail screen may have changed the shared selection while
        // this screen was paused.
        updateCheckedStatus();
    }

    /**
     * True only when every teacher other than the current user, across all of the school's groups,
     * is selected and at least one was counted; the first unselected teacher ends the scan with
     * false. Example: groups {self, u1} and {u2} with u1 and u2 selected give i=2 and true; groups
     * that hold only the current user give i=0 and false.
     */
    public boolean isAllChecked(){

        boolean isAllChecked=false;
        int i=0;
        if(DBCache.schoolGroupArray!=null&&DBCache.schoolGroupArray.get(schoolid)!=null){
            SparseArray<t_tgroup> groups = DBCache.schoolGroupArray.get(schoolid);
            for(int g = 0; g < groups.size(); g++) {
                t_tgroup group = groups.valueAt(g);
                if (DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(group.teacher_group_id) != null) {
                    LongSparseArray<t_member> members = DBCache.schoolGroupTeachers.get(group.teacher_group_id);
                    for (int m = 0; m < members.size(); m++) {
                        PersonData data = members.valueAt(m).getPersonData();
                        // The current user is skipped, so they neither block nor count toward
                        // select-all.
                        if (data.uid == BaseData.getInstance(mParentActivity).uid) {
                            continue;
                        }
                        if (ContactsSelectedUtils.contains(data.uid)) {
                            i++;
                        } else {
                            return isAllChecked;
                        }
                    }
                }
            }
            //如果i在遍历一次全部老师之后一个人都没有，那就代表没有老师也就没有全选啊
            isAllChecked= i==0?false:true;
        }
        return isAllChecked;

    }

    /**
     * Adds or removes every teacher except the current user in all of the school's groups; a
     * teacher in two groups is handled once per group.
     */
    public void setAllCheck(boolean checked) {
        if (DBCache.schoolGroupArray!=null&&DBCache.schoolGroupArray.get(schoolid)!=null) {
            SparseArray<t_tgroup> groups = DBCache.schoolGroupArray.get(schoolid);
            for(int g = 0; g < groups.size(); g++) {
                t_tgroup group = groups.valueAt(g);
                if (DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(group.teacher_group_id) != null) {
                    LongSparseArray<t_member> members = DBCache.schoolGroupTeachers.get(group.teacher_group_id);
                    for (int m = 0; m < members.size(); m++) {
                        PersonData data = members.valueAt(m).getPersonData();
                        if (data.uid == BaseData.getInstance(mParentActivity).uid) {
                            continue;
                        }
                        if (checked) {
                            ContactsSelectedUtils.addSelected(data.uid, data);
                        } else {
                            ContactsSelectedUtils.removeSelected(data.uid);
                        }
                    }
                }
            }
        }
    }

    /**
     * 组群里除自己以外的老师是否全部选中
     */
    public boolean isGroupAllChecked(int teacherGroupID){
        // Same rule as isAllChecked for one group: false at the first unselected member who is not
        // the current user, and false when the group holds only the current user.
        boolean isAllChecked = false;
        int i = 0;
        if(DBCache.schoolGroupTeachers!=null && DBCache.schoolGroupTeachers.get(teacherGroupID)!=null){
            LongSparseArray<t_member> members = DBCache.schoolGroupTeachers.get(teacherGroupID);
            for(int m = 0; m < members.size(); m++) {
                PersonData data = members.valueAt(m).getPersonData();
                if(data.uid == BaseData.getInstance(mParentActivity).uid){
                    continue;
                }
                if(ContactsSelectedUtils.contains(data.uid)){
                    i++;
                }else{
                    return isAllChecked;
                }
            }
            isAllChecked= i==0?false:true;
        }
        return isAllChecked;
    }

    /**
     * 组群里所有老师的数量，包括自己
     */
    public int getGroupCount(int teacherGroupID){
        // Counts every member, the current user included, so it equals members.size(); 0 when the
        // group has no entry.
        int count = 0;
        if(DBCache.schoolGroupTeachers!=null && DBCache.schoolGroupTeachers.get(teacherGroupID)!=null){
            LongSparseArray<t_member> members = DBCache.schoolGroupTeachers.get(teacherGroupID);
            for(int m = 0; m < members.size(); m++) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unlike the checks above, it does not skip the current user.
     */
    private int getGroupSelectedCount(int teacherGroupID){
        int count = 0;
        if(DBCache.schoolGroupTeachers!=null && DBCache.schoolGroupTeachers.get(teacherGroupID)!=null){
            LongSparseArray<t_member> members = DBCache.schoolGroupTeachers.get(teacherGroupID);
            for(int m = 0; m < members.size(); m++) {
                PersonData data = members.valueAt(m).getPersonData();

                if(ContactsSelectedUtils.contains(data.uid)){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Selects or deselects the group's members except the current user; the caller refreshes the
     * UI afterward.
     */
    public void setGroupAllCheck(int teacherGroupID, boolean checked) {
        if (DBCache.schoolGroupTeachers!=null&&DBCache.schoolGroupTeachers.get(teacherGroupID)!=null) {
            LongSparseArray<t_member> members = DBCache.schoolGroupTeachers.get(teacherGroupID);
            for(int m = 0; m < members.size(); m++) {
                PersonData data = members.valueAt(m).getPersonData();

                if(data.uid == BaseData.getInstance(mParentActivity).uid){
                    continue;
                }
                if(checked){
                    ContactsSelectedUtils.addSelected(data.uid,data);
                }else{
                    ContactsSelectedUtils.removeSelected(data.uid );
                }
            }
        }
    }

    public void setParentActivity(SchoolTeacherGroupActivity activity) {
        mParentActivity = activity;
    }

    /**
     * One row per group of schoolid, in the order of the SparseArray.
     */
    private class TeacherGroupAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_teacher_group,parent,false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // getItemCount returns 0 when the school has no entry, so this lookup runs only when
            // data is present.
            holder.setContent((DBCache.schoolGroupArray.get(schoolid)).valueAt(position));
        }

        @Override
        public int getItemCount() {
            if(DBCache.schoolGroupArray==null){
                return 0;
            }
            if(DBCache.schoolGroupArray.get(schoolid,null)==null){
                return 0;
            }
            return (DBCache.schoolGroupArray.get(schoolid)).size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,View.OnLongClickListener{
        private TextView mGroupText;
        private TextView mGroupSelectedCountText;
        private TextView mGroupCount;
        private CheckBox mCheckBox;
        t_tgroup mGroupInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mGroupText = (TextView) itemView.findViewById(R.id.group_name);
            mGroupSelectedCountText = (TextView) itemView.findViewById(R.id.group_selected_count);
            mGroupCount = (TextView) itemView.findViewById(R.id.group_count);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.group_checkbox);
        }

        /**
         * A row reads like "Math(2/5)" across three views: the name plus "(", the selected count,
         * then "/", the total and ")".
         */
        public void setContent(final t_tgroup groupInfo) {
            mGroupInfo = groupInfo;
            mGroupText.setText(groupInfo.name+"(");
            mGroupSelectedCountText.setText(getGroupSelectedCount(groupInfo.teacher_group_id)+"");
            mGroupCount.setText("/"+getGroupCount(groupInfo.teacher_group_id)+")");
            // Each bind replaces the old listener, so a recycled row acts on the group it now
            // shows.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGroupAllCheck(groupInfo.teacher_group_id,mCheckBox.isChecked());
                    updateCheckedStatus();
                }
            });
           // Set after the listener; setChecked does not fire an OnClickListener, so binding never
           // changes the selection.
           mCheckBox.setChecked(isGroupAllChecked(groupInfo.teacher_group_id) ? true : false);
        }


        @Override
        public void onClick(View v) {
           // A group with no member entry shows a notice that it has no teachers instead of
           // opening the detail screen.
           if(DBCache.schoolGroupTeachers==null||DBCache.schoolGroupTeachers.get(mGroupInfo.teacher_group_id)==null){
               CommonDialog.Build(mParentActivity)
                       .setTitle("提示")
                       .setMessage("当前教师分组下没有教师")
                       .showclose();
            } else {
               // Type 1 opens the detail screen with the school and group ids; type 0 also passes
               // the type and the meeting data; any other type does nothing.
               if(mParentActivity.getType() == 1)
                    SchoolTeacherGroupDetailActivity.go(mParentActivity,mGroupInfo.school_id,mGroupInfo.teacher_group_id);
                else if(mParentActivity.getType() == 0)
                    SchoolTeacherGroupDetailActivity.go(mParentActivity,mGroupInfo.school_id,mGroupInfo.teacher_group_id,mParentActivity.getType(),mParentActivity.getMeettingIntentBean());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
