/*
 * Builds the parents tab of one school's contacts screen: one expandable row per grade found in
 * DBCache, each holding a row per class, with a select-all box above them. The selection itself
 * lives in ContactsSelectedUtils, keyed by parent uid, child id and class id. The set and is
 * methods write and read that selection by walking the cached class member lists, always skipping
 * the signed-in user. After any change, updateSelectCheck re-reads the shared selection into every
 * box and then tells the host activity. setData and setParentActivity are expected before the view
 * is created and resumed, because onCreateView and onResume use both values.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.ExpandableView;
import garneRio.EduYunClient.plugin.plugin_contact.view.ExpandedListItemView;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

public class SchoolParentsFragment extends Fragment {

    /**
     * School whose school_id keys every cache lookup in this fragment; set through setData.
     */
    t_school school_info;
    private CheckBox mAllCheck;
    private LinearLayout mContentLayout;
    /**
     * Host activity, used to open the class detail screen, to read the signed-in uid through
     * BaseData, and to receive updateSelectContacts after each refresh.
     */
    private SchoolContactsDetailActivity mParentActivity;
    /**
     * Grade id mapped to its view, so updateSelectCheck can reach every grade row and its class
     * rows without searching the layout.
     */
    private HashMap<Integer, ExpandableView> mGradeViewMap = new HashMap<>();
    private RelativeLayout mSchoolAllCheckLayout;

    public void setData(t_school school_info) {
        this.school_info = school_info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_parents, container, false);
        mSchoolAllCheckLayout = (RelativeLayout) view.findViewById(R.id.parents_all_select);
        mAllCheck = (CheckBox) view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label switches between the deselect-all and select-all texts before the
                // selection is written, and updateSelectCheck then re-reads the stored selection
                // so the box ends up matching it.
                mAllCheck.setText(mAllCheck.isChecked() ? "取消全选" : "全选");
                setAllChecked(mAllCheck.isChecked());
                updateSelectCheck();
            }
        });
        mContentLayout = (LinearLayout) view.findViewById(R.id.class_contact_content);

        // Grades are laid out only when the cache holds at least one grade for this school;
        // otherwise the content area stays empty.
        if (DBCache.schoolGradeArray != null && DBCache.schoolGradeArray.get(school_info.school_id) != null && DBCache.schoolGradeArray.get(school_info.school_id).size() > 0)
            initItemView();
        return view;
    }

    private void initItemView() {
        // SparseArray.valueAt walks entries in ascending key order, so grades appear sorted by
        // their key in the cache.
        for (int i = 0; i < DBCache.schoolGradeArray.get(school_info.school_id).size(); i++) {
            t_grade grade = DBCache.schoolGradeArray.get(school_info.school_id).valueAt(i);
            addGroupChildrenView(grade);
        }
    }

    /**
     * The class rows are filled in before the grade view is attached and registered, so the map
     * only ever holds complete grade views.
     */
    public void addGroupChildrenView(t_grade gradeInfo) {
        ExpandableView expandableView = new ExpandableView(getContext());
        expandableView.fillData(gradeInfo, true, this);
        addContentView(expandableView, gradeInfo);
        mContentLayout.addView(expandableView);
        mGradeViewMap.put(gradeInfo.grade_id, expandableView);
    }

    /**
     * Class ids come from schoolGradeClassLists; any id with no cached t_class is skipped without
     * a row.
     */
    private void addContentView(ExpandableView expandableView, t_grade gradeInfo) {
        if (DBCache.schoolGradeClassLists == null) return;
        List<Integer> classIds = DBCache.schoolGradeClassLists.get(gradeInfo.grade_id);
        if (classIds == null || classIds.size() <= 0) return;
        for (int i = 0; i < classIds.size(); i++) {
            t_class class_ = DBCacheImpl.getSchoolClass(classIds.get(i));
            if (class_ != null) {
                ExpandedListItemView expandedListItemView = new ExpandedListItemView(getContext());
                expandedListItemView.setItem(class_, false, this);
                expandableView.addContentView(expandedListItemView);
            }
        }
    }

    /**
     * Opens the parent list for one class, passing its id, display name and this school's id.
     */
    public void toParentDetail(t_class class_) {
        ActivityParentsDetailIntentData data = new ActivityParentsDetailIntentData();
        data.class_id = class_.class_id;
        data.class_name = class_.getClassName();
        data.school_id = school_info.school_id;
        SchoolParentsDetailActivity.go(mParentActivity, data);
    }

    /**
     * Writes the selection for the whole grade first, then refreshes every box, because a grade
     * change can also change the school-wide select-all state.
     */
    public void setGradeChecked(t_grade gradeInfo, boolean checked) {
        setGradeAllChecked(gradeInfo.grade_id, checked);
        updateSelectCheck();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume lets changes made to the shared selection while this fragment was
        // paused show up in its boxes.
        updateSelectCheck();
    }

    /**
     * 更新全选和所有View上的选中状态
     */
    public void updateSelectCheck() {
        // isAllChecked is evaluated twice here, and each call walks every member of every class in
        // the school.
        mAllCheck.setChecked(isAllChecked());
        mAllCheck.setText(isAllChecked() ? "取消全选" : "全选");
        for (ExpandableView view : mGradeViewMap.values()) {
            view.setCheck(isGradeAllChecked(view.getGradeData().grade_id));
            view.update(view.getGradeData().grade_id);
            // Each class row re-reads its own state; children of the content layout that are not
            // class rows are left alone.
            for (int i = 0; i < view.mContentLayout.getChildCount(); i++) {
                View child = view.mContentLayout.getChildAt(i);
                if (child instanceof ExpandedListItemView) {
                    ((ExpandedListItemView) child).checkCheckedStatus();
                }
            }
        }
        // The activity is notified last, after all boxes agree with the selection.
        mParentActivity.updateSelectContacts();
    }

    //判断是否全选
    public boolean isAllChecked() {
        // Each counted member overwrites this flag, so it ends true only if every member tested so
        // far is selected.
        boolean isAllChecked = false;
        int count = 0;
        if (DBCache.schoolClassArray == null || DBCache.schoolClassArray.get(school_info.school_id) == null
                || DBCache.schoolClassArray.get(school_info.school_id).size() == 0) {
            return isAllChecked;
        }
        for (int i = 0; i < DBCache.schoolClassArray.get(school_info.school_id).size(); i++) {
            int classId = DBCache.schoolClassArray.get(school_info.school_id).valueAt(i).class_id;
            List<t_member> memberList = new ArrayList<>();
            memberList.addAll(DBCacheImpl.getSchoolClassMembers(classId));
            for (int j = 0; j < memberList.size(); j++) {
                PersonData personData = memberList.get(j).getPersonData();
                if (personData == null) continue;
                if (BaseData.getInstance(mParentActivity).uid == personData.uid) {//自己不算在内
                    continue;
                }
                count++;
                // Example: class A holds the user and parent 5, who is selected, and class B holds
                // parent 7, who is not. The user is skipped, parent 5 gives count 1 and true, then
                // parent 7 gives false, so both loops stop and the method returns false.
                isAllChecked = ContactsSelectedUtils.contains(personData.uid, DBCacheImpl.getOneClassParentChild(classId, personData.uid), classId);
                if (!isAllChecked)
                    break;
            }
            // This stops the class walk at the first unselected parent. A class with no counted
            // members leaves the previous result unchanged.
            if (count > 0 && !isAllChecked)
                break;
        }
        // A school whose only members are the user, or members without person data, counts as not
        // all checked, so the box stays unchecked.
        if (count == 0) isAllChecked = false;
        return isAllChecked;
    }

    /**
     * The loop condition re-checks the cache on every pass, so a school with no cached class array
     * changes nothing.
     */
    public void setAllChecked(boolean check) {
        for (int i = 0; DBCache.schoolClassArray != null && DBCache.schoolClassArray.get(school_info.school_id) != null &&
                i < DBCache.schoolClassArray.get(school_info.school_id).size(); i++) {
            int classId = DBCache.schoolClassArray.get(school_info.school_id).valueAt(i).class_id;
            List<t_member> memberList = new ArrayList<>();
            memberList.addAll(DBCacheImpl.getSchoolClassMembers(classId));
            for (int j = 0; j < memberList.size(); j++) {
                PersonData personData = memberList.get(j).getPersonData();
                if (personData == null) continue;
                if (BaseData.getInstance(mParentActivity).uid == personData.uid) {//自己不算在内
                    continue;
                }
                //将联系人添加到选中列表中
                long parentUid = personData.uid;
                // Because the class id is part of the key, a parent who appears in two classes
                // gets a separate selection entry in each.
                long childId = DBCacheImpl.getOneClassParentChild(classId, personData.uid);
                if (check)
                    ContactsSelectedUtils.addSelected(parentUid, childId, classId, personData);
                else //取消选中
                    ContactsSelectedUtils.removeSelected(parentUid, childId, classId);
            }
        }
    }


    /**
     * Follows the same rule as isAllChecked but only over this grade's classes, and returns at the
     * first unselected parent. It returns false when the grade has no classes or no counted
     * members.
     */
    public boolean isGradeAllChecked(int gradeId) {
        boolean isAllChecked = false;
        int count = 0;
        if (DBCache.schoolGradeClassLists == null || DBCache.schoolGradeClassLists.get(gradeId) == null
                || DBCache.schoolGradeClassLists.get(gradeId).size() == 0) {
            return isAllChecked;
        }
        for (int i = 0; i < DBCache.schoolGradeClassLists.get(gradeId).size(); i++) {
            int classId = DBCache.schoolGradeClassLists.get(gradeId).get(i);
            List<t_member> memberList = new ArrayList<>();
            memberList.addAll(DBCacheImpl.getSchoolClassMembers(classId));
            for (int j = 0; j < memberList.size(); j++) {
                PersonData personData = memberList.get(j).getPersonData();
                if (personData == null) continue;
                if (BaseData.getInstance(mParentActivity).uid == personData.uid) {//自己不算在内
                    continue;
                }
                count++;
                isAllChecked = ContactsSelectedUtils.contains(personData.uid, DBCacheImpl.getOneClassParentChild(classId, personData.uid), classId);
                if (!isAllChecked)
                    return isAllChecked;
            }
        }
        if (count == 0) isAllChecked = false;
        return isAllChecked;
    }

    /**
     * This is the grade-level version of setAllChecked. It only writes the selection;
     * setGradeChecked does the UI refresh afterwards.
     */
    public void setGradeAllChecked(int gradeId, boolean check) {
        for (int i = 0; DBCache.schoolGradeClassLists != null && DBCache.schoolGradeClassLists.get(gradeId) != null
                && i < DBCache.schoolGradeClassLists.get(gradeId).size(); i++) {
            int classId = DBCache.schoolGradeClassLists.get(gradeId).get(i);
            List<t_member> memberList = new ArrayList<>();
            memberList.addAll(DBCacheImpl.getSchoolClassMembers(classId));
            for (int j = 0; j < memberList.size(); j++) {
                PersonData personData = memberList.get(j).getPersonData();
                if (personData == null) continue;
                if (BaseData.getInstance(mParentActivity).uid == personData.uid) {
                    continue;
                }
                //将联系人添加到选中列表中
                long parentUid = personData.uid;
                long childId = DBCacheImpl.getOneClassParentChild(classId, personData.uid);
                if (check)
                    ContactsSelectedUtils.addSelected(parentUid, childId, classId, personData);
                else //取消选中
                    ContactsSelectedUtils.removeSelected(parentUid, childId, classId);
            }
        }
    }

    /**
     * Must be called before the fragment resumes, since onResume reaches updateSelectCheck and
     * that method calls this activity.
     */
    public void setParentActivity(SchoolContactsDetailActivity activity) {
        this.mParentActivity = activity;
    }
}
