/*
 * Lists the schools held in DBCache.schoolArray, each row showing the school name followed by an
 * orange member count, and opens SchoolContactsDetailActivity when a row is tapped. The screen
 * also serves the contact-selection flow in ContactsSelectedUtils: in selection mode the right
 * title button hands the current selection back as the activity result, and otherwise it opens
 * ClassEnterSchoolActivity. A DBCacheChange listener is added in onCreate and removed in
 * onDestroy, and it redraws the list when the cache reports change type 11. onResume decides
 * whether to show the list or the join-a-school panel, based on whether the cache holds any
 * school.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ContactsSchoolActivity extends BaseTitleActivity{

    /**
     * Holds the list and the search entry. onResume shows it only when DBCache.schoolArray has
     * entries; otherwise mApplySchoolLayout takes its place.
     */
    private View mSchoolContentLayout;
    private View mApplySchoolLayout;
    private SchoolListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_school_list);
        // Paired with the removal in onDestroy, so the listener is registered only for the
        // activity's lifetime.
        DBCacheChange.addDBCacheChangeListener(listener);
        initView();
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int method, long value) {
            // Only change type 11 is handled, and method and value are ignored. A full
            // notifyDataSetChanged recomputes every row's name and member count from the cache.
            switch (type){
                case 11:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    @Override
    public void onResume() {
        // In selection mode the right title text is refreshed on every resume, because screens
        // opened from here may have changed the number of selected people.
        if(ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }
        // Outside selection mode, a selection left over from an earlier flow is cleared.
        if(!ContactsSelectedUtils.forResult()){
            ContactsSelectedUtils.clear();
        }
        // Once a later screen has marked the selection complete, this screen closes as well, so
        // the chain of selection screens unwinds back to the caller.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        // Visibility is decided on each resume rather than once in onCreate, so the layout matches
        // the cache whenever the screen comes back to the front.
        if(DBCache.schoolArray ==null ||DBCache.schoolArray.size() ==0){
            mSchoolContentLayout.setVisibility(View.GONE);
            mApplySchoolLayout.setVisibility(View.VISIBLE);
        }else {
            mSchoolContentLayout.setVisibility(View.VISIBLE);
            mApplySchoolLayout.setVisibility(View.GONE);
        }
        // Reset to 1 on every resume, so the value holds here even if another screen changed it.
        ContactsSelectedUtils.sSendType = 1;
        super.onResume();
    }


    @Override
    public void initTitle() {
        setTitleMiddle("学校");
        setDefaultBack();
        // The right title shows the selected-count text in selection mode. Otherwise it shows an
        // add icon, which onClickRight turns into opening ClassEnterSchoolActivity.
        if(ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }else {
            setTitleRightImage(R.drawable.add_black);
        }
    }

    @Override
    public void onClickRight() {
        // When picking for growth records with nothing selected, the activity still finishes with
        // the empty list as its result. completeChosed(true) makes earlier selection screens
        // finish in their own onResume.
        if(ContactsSelectedUtils.forGrowth()&&ContactsSelectedUtils.selectedData.size() == 0){
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file =new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result",file);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Any other selection-mode caller gets the same result: selectedData wrapped in a
        // ContactsSelectedFile under the "result" extra.
        if(ContactsSelectedUtils.forResult()){
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file =new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result",file);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Outside selection mode, the right button opens ClassEnterSchoolActivity with default
        // intent data, the same as the apply button in the empty panel.
        ActivityClassEnterSchoolIntentData data = new ActivityClassEnterSchoolIntentData();
        Intent intent = new Intent(this,ClassEnterSchoolActivity.class);
        intent.putExtra("IntentData",data);
        startActivity(intent);
    }

    private void initView(){

        mSchoolContentLayout = findViewById(R.id.school_list_content);
        mApplySchoolLayout = findViewById(R.id.action_apply_add_school);
        Button buttonApplyAddSchool = (Button)findViewById(R.id.apply_add_school);
        buttonApplyAddSchool.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                ActivityClassEnterSchoolIntentData data = new ActivityClassEnterSchoolIntentData();
                Intent intent = new Intent(ContactsSchoolActivity.this,ClassEnterSchoolActivity.class);
                intent.putExtra("IntentData",data);
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.schoolRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The RecyclerView's own size does not depend on item changes, so data updates skip a full
        // relayout of the list view.
        recyclerView.setHasFixedSize(true);

        mAdapter = new SchoolListAdapter();
        recyclerView.setAdapter(mAdapter);

        View mSearchSchoolList = findViewById(R.id.school_search_layout);
        mSearchSchoolList.setOnClickListener(mUnDoubleClickListener);
        if(ContactsSelectedUtils.forGrowth()){//选择联系人成长记录不显示搜索
            mSearchSchoolList.setVisibility(View.GONE);
        }else {
            mSearchSchoolList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.school_search_layout://搜索
                        // Opens the search screen with mode 3.
                        SearchTypeActivity.go(ContactsSchoolActivity.this,3);
                        break;
                }
            }
        };
    }

    /**
     * Reads DBCache.schoolArray directly on each call rather than keeping its own copy, so a cache
     * change shows up after notifyDataSetChanged. A null array counts as zero rows.
     */
    private class SchoolListAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return DBCache.schoolArray==null? 0:DBCache.schoolArray.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position is used as a storage index through valueAt, so row order follows the
            // cache's internal order, not the school names.
            t_school data = DBCache.schoolArray.valueAt(position);
            holder.setContent(data);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_school,parent,false);
            return new ViewHolder(rootView);
        }
    }

    /**
     * Keeps the bound school in mData so the click listener, attached once in the constructor,
     * opens the detail for whichever school the recycled view currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mSchoolNameText;
        private t_school mData;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    SchoolContactsDetailActivity.go(ContactsSchoolActivity.this,mData.school_id,1);
                }
            });
            mSchoolNameText = (TextView)itemView.findViewById(R.id.school_name);
        }
        public void setContent(t_school data){
            mData = data;
            // Example: school "A" with count 12 gives "A(12)". The span starts at the last "(" and
            // runs to the end, so "(12)" is orange even if the name itself contains a parenthesis.
            String schoolName = mData.school_name + "("+getSchoolCount()+")";
            SpannableStringBuilder ss = new SpannableStringBuilder(schoolName);
            ss.setSpan(new ForegroundColorSpan(0xFFFF9900),schoolName.lastIndexOf("("),schoolName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSchoolNameText.setText(ss);
        }
        /**
         * Count is the summed size of each class's member list plus the number of distinct member
         * ids among the school's group teachers and school teachers. Example: classes of 30 and
         * 25, group teacher ids {1,2}, school teacher ids {2,3} give 55 + 3 = 58. Class members
         * are not deduplicated against each other or against the teachers.
         */
        private int getSchoolCount(){
            int classMembers =0;
            List<t_member> classMemberList;
            if(DBCache.schoolClassArray != null){
                SparseArray<t_class> classes = DBCache.schoolClassArray.get(mData.school_id);
                // The class loop runs only if both the school's class map and
                // DBCache.schoolClassMembers exist, even though the lists themselves come from
                // DBCacheImpl.getSchoolClassMembers keyed by class id.
                if(classes != null
                        && DBCache.schoolClassMembers != null){
                    for(int i=0;i<classes.size();++i){
                        classMemberList = DBCacheImpl.getSchoolClassMembers(classes.keyAt(i));
                        List<Object> personList = new ArrayList<Object>();
                        for(t_member member : classMemberList){
                            personList.add(member.getPersonData());
                        }
                        classMembers += personList.size();
                    }
                }
            }
            // Member ids go into a set, so a teacher listed in several groups, or in both a group
            // and the school teacher list, is counted once.
            Set<Long> memberSet = new HashSet<>();
            if(DBCache.schoolGroupArray != null){
                SparseArray groups = DBCache.schoolGroupArray.get(mData.school_id);
                if(groups != null
                        && DBCache.schoolGroupTeachers != null){
                    for(int i=0;i<groups.size();++i){
                        LongSparseArray<t_member> group = DBCache.schoolGroupTeachers.get(groups.keyAt(i));
                        if(group != null){
                            for(int j=0;j<group.size();++j){
                                memberSet.add(group.keyAt(j));
                            }
                        }
                    }
                }
            }
            if(DBCache.schoolTeachers != null){
                // Passing null as the default makes a school with no teacher entry add nothing.
                LongSparseArray<t_member> teachers = DBCache.schoolTeachers.get(mData.school_id,null);
                if(teachers != null){
                    for(int j=0;j<teachers.size();++j){
                        memberSet.add(teachers.keyAt(j));
                    }
                }
            }
            return classMembers+memberSet.size();
        }
    }
}
