/*
 * Shows a selectable list of one school's grades and classes and returns the chosen classes to the
 * calling activity. Grades come from the DBCache maps for the current identity's school; they are
 * sorted on a worker thread and then added to the list on the main thread. Row 0 is a select-all
 * header, and each later row shows itemDatas at the row index minus one. Tapping a grade's arrow
 * inserts its classes right after it or removes them. classSet holds the selected class ids, and
 * gradeSet holds the grades whose every class is selected; every tap updates both sets and then
 * refreshes the affected rows with a Boolean payload.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ClassNameSortUtils;

public class SelectClassActivity extends BaseTitleActivity {
    private ClassAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Backing data for adapter rows 1 and up: t_grade objects in sorted order, each followed by
     * its t_class objects while that grade is expanded.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    private final List<t_grade>grades=new ArrayList<>();
    /**
     * Classes keyed by grade_id; only grades with at least one resolved class get an entry.
     */
    private final SparseArray<List<t_class>>classArray=new SparseArray<>();
    /**
     * Ids of grades whose every class is in classSet; this drives the grade row's checked state.
     */
    private final Set<Integer> gradeSet=new HashSet<>();
    /**
     * Selected class ids. It is seeded from the incoming intent, trimmed by deleteInvalid, and is
     * the source of the returned result.
     */
    private final Set<Integer> classSet=new HashSet<>();
    /**
     * Count of class entries placed in classArray; isAll compares the selection size against it.
     */
    private int classSize=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // The caller may pass already-selected class ids under "IntentData", the same key used for
        // the result.
        ArrayList<Integer> idList = getIntent().getIntegerArrayListExtra("IntentData");
        if(idList!=null&&idList.size()>0){
            classSet.addAll(idList);
        }
        // The layout must come first because the callback posted from initDate calls mAdapter.
        initLayout();
        initDate();
    }

    /**
     * Rebuilds the grade and class lists for the current school from DBCache. Only grades with at
     * least one class found in schoolclassData are listed, and classSize counts those classes. The
     * selection in classSet is kept, except ids no longer found in the class data.
     */
    private void initDate() {
        itemDatas.clear();
        grades.clear();
        classArray.clear();
        gradeSet.clear();
        classSize=0;
        // Collects every class id actually found in schoolclassData, so stale preselected ids can
        // be dropped.
        Set<Integer> identifySet=new HashSet<>();
        if (DBCache.schoolGradeArray != null && DBCache.schoolGradeClassLists != null && DBCache.schoolclassData != null) {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            SparseArray<t_grade> sparseArray = DBCache.schoolGradeArray.get(identity.school_id, null);
            if (sparseArray != null) {
                int size = sparseArray.size();
                for (int i = 0; i < size; i++) {
                    t_grade grade = sparseArray.valueAt(i);
                    List<Integer> ids = DBCache.schoolGradeClassLists.get(grade.grade_id, null);
                    if (ids != null && ids.size() > 0) {
                        for (Integer classId : ids) {
                            t_class theClass = DBCache.schoolclassData.get(classId, null);
                            if (theClass != null) {
                                List<t_class> classList = classArray.get(grade.grade_id, null);
                                if (classList == null) {
                                    classList = new ArrayList<>();
                                    classArray.put(grade.grade_id, classList);
                                }
                                classList.add(theClass);
                                classSize++;
                                identifySet.add(theClass.class_id);
                            }
                        }
                        // The grade is added whenever its id list is non-empty, even if no id
                        // resolved to a class; opening such a grade finds no classArray entry and
                        // shows the no-classes message.
                        grades.add(grade);
                    }
                }
            }
        }
        // Trimming must happen before gradeSet is rebuilt, because isGradeAll checks classSet.
        deleteInvalid(identifySet);
        for (t_grade grade:grades){
            if(isGradeAll(grade.grade_id)){
                gradeSet.add(grade.grade_id);
            }
        }
        // Sorting runs off the main thread; itemDatas is not touched until the result is posted
        // back, so the adapter keeps seeing only the header until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClassNameSortUtils sortUtils=ClassNameSortUtils.getInstance();
                if(grades.size()>1){
                     // The comparison is by grade name through ClassNameSortUtils rather than by
                     // id.
                     Collections.sort(grades, new Comparator<t_grade>() {
                         @Override
                         public int compare(t_grade o1, t_grade o2) {
                             return sortUtils.compareGradeName(o1.grade_name,o2.grade_name);
                         }
                     });
                }
                int size=classArray.size();
                for (int i=0;i<size;i++){
                     List<t_class> classList= classArray.valueAt(i);
                    if(classList.size()>1){
                        Collections.sort(classList, new Comparator<t_class>() {
                            @Override
                            public int compare(t_class o1, t_class o2) {
                                return sortUtils.compareClassName(o1.class_name_single,o2.class_name_single);
                            }
                        });
                    }
                }
                Handler handler=new Handler(Looper.getMainLooper());
                // Adapter data must change on the main thread, so the sorted grades are published
                // through a main-looper Handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        itemDatas.addAll(grades);
                        if(grades.size()>0){
                            mAdapter.notifyItemRangeInserted(0,grades.size());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Removes from classSet every id that is not in identifySet. An empty identifySet clears the
     * whole selection.
     */
    private void deleteInvalid(Set<Integer> identifySet) {
        if(identifySet.size()==0){
            classSet.clear();
        }else{
            boolean needCheck=false;
            for (int id:classSet){
                if(!identifySet.contains(id)){
                    classSet.remove(id);
                    needCheck=true;
                    // Only one id is removed per pass and the loop stops at once, since removing
                    // while iterating the HashSet would throw ConcurrentModificationException. The
                    // recursion repeats until a full pass removes nothing, so k stale ids need k+1
                    // passes.
                    break;
                }
            }
            if(needCheck){
                deleteInvalid(identifySet);
            }
        }
    }

    private void initLayout() {
        RecyclerView recyclerView = findViewById(R.id.select_recycle);
        mLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Row types: 0 is the single header, 1 is a grade row and 2 is a class row, so at most one
        // header view needs to be kept.
        pool.setMaxRecycledViews(0,1);
        pool.setMaxRecycledViews(1,15);
        pool.setMaxRecycledViews(2,15);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter=new ClassAdapter();
        recyclerView.setAdapter(mAdapter);
    }
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择班级");
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // With nothing selected, a message is shown and the activity stays open.
        if(classSet.size()==0){
            showMessage("请至少选择一个");
        }else{
            Intent intent=new Intent();
            ArrayList<t_class> select=new ArrayList<>();
            int size=classArray.size();
            for (int i=0;i<size;i++){
                List<t_class> classes = classArray.valueAt(i);
                if(classes!=null){
                    for (t_class a: classes){
                        // Results are built from classArray, so they follow sorted grade order and
                        // carry full t_class objects, not only ids.
                        if(classSet.contains(a.class_id))select.add(a);
                    }
                }
            }
            intent.putParcelableArrayListExtra("IntentData",select);
            // The caller reads the selected t_class list under the same "IntentData" key as a
            // Parcelable list.
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }
    private class ClassAdapter extends RecyclerView.Adapter<SelectItem> {


        @NonNull
        @Override
        public SelectItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType){
                case 0:
                    SelectItem item=new SelectItem(0, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_all,parent,false));
                    item.setOnClickItemListener(new SelectItem.SimpleClickItemListener(){
                        @Override
                        public void onClickItem(SelectItem sender, Object data) {
                            // The header toggles: if every class is already selected it clears
                            // all, otherwise it selects all.
                            if (isAll()) {
                                clearAll();
                            } else {
                                selectAll();
                            }
                        }
                    });
                    return item;
                case 1:
                    SelectItem item1=new SelectItem(1, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item,parent,false));
                    item1.setOnClickItemListener(new SelectItem.onClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem sender, Object data) {
                            int gradeId = getGradeId(data);
                            // Tapping a grade's body selects or clears all of its classes, based
                            // on whether they are all selected now.
                            if (isGradeAll(gradeId)) {
                                clearGrade(gradeId, sender.getLayoutPosition());
                            } else {
                                selectGrade(gradeId, sender.getLayoutPosition());
                            }
                        }

                        @Override
                        public void onClickOpen(SelectItem sender, Object data) {
                            int postion=sender.getLayoutPosition();
                            // Tapping the arrow collapses an expanded grade or expands a collapsed
                            // one; openGrade returns false when the grade has no classes.
                            if(isOpen(postion)){
                                closeGrade(((t_grade)data).grade_id,postion);
                            }else if(!openGrade(((t_grade) data).grade_id, postion)){
                                showMessage("没有班级");
                            }
                        }
                    });
                    return item1;

            }
            SelectItem item2=new SelectItem(2, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_class_secondary_item,parent,false));
            item2.setOnClickItemListener(new SelectItem.SimpleClickItemListener(){
                @Override
                public void onClickItem(SelectItem sender, Object data) {
                    int classId= getClassId(data);
                    int gradeId = getClassGradeId(data);
                    clickClass(classId,gradeId,sender.getLayoutPosition());
                }
            });
            return item2;

        }
        @Override
        public void onBindViewHolder(@NonNull SelectItem holder, int position, @NonNull List<Object> payloads) {
            // A non-empty payload is always the Boolean pushed by the select and clear methods, so
            // only the check mark is updated and data and layout are left as they are.
            if(payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else{
                holder.updateSelected((Boolean) payloads.get(0));
            }
        }
        @Override
        public void onBindViewHolder(@NonNull SelectItem holder, int position) {
            switch (holder.type){
                case 0:
                    holder.updateSelected(isAll());
                    break;
                case 1:
                    // Row positions are offset by one for the header, so row 1 shows itemDatas[0].
                    Object  data=itemDatas.get(position-1);
                    holder.updateSelected(gradeSet.contains(getGradeId(data)));
                    holder.setData(data);
                    boolean open = isOpen(position);
                    holder.updateArrow(open);
                    holder.setDivider(open);
                    // The first grade row, at position 1, gets a divider without padding; every
                    // other grade row gets a padded one.
                    holder.setPaddingDivider(position!=1);
                    break;
                case 2:
                    data=itemDatas.get(position-1);
                    holder.updateSelected(classSet.contains(getClassId(data)));
                    holder.setData(data);
                    // itemDatas.get(position) is the data of the next row. A class row shows a
                    // divider only when another class of the same group follows, and the last-row
                    // check stops the lookup from going past the end.
                    holder.setDivider(!(position == getItemCount() - 1) && itemDatas.get(position) instanceof t_class);
                    break;
            }
        }
        @Override
        public int getItemCount() {
            // Plus one for the header row.
            return itemDatas.size()+1;
        }

        /**
         * 0:全选；1:一级收拢班级；2：二级班级
         */
        @Override
        public int getItemViewType(int position) {
            if(position==0){
                return 0;
            }
            // Any row data that is not a grade is treated as a class row.
            if(itemDatas.get(position-1) instanceof t_grade)return 1;
            return 2;
        }
    }
    /**
     * The position is an adapter position, so itemDatas.get(position) is the data of the row below
     * it.
     */
    private boolean isNextClass(int position){
        if(position<itemDatas.size())return itemDatas.get(position) instanceof t_class;
        return false;
    }
    private boolean isGrade(int position){
        if(position>0&&position<=itemDatas.size()){
            return itemDatas.get(position-1) instanceof t_grade;
        }
        return false;
    }
    /**
     * A grade is expanded exactly when the row under it is a class, because expanded classes are
     * always inserted right after their grade.
     */
    private boolean isOpen(int position){
        return isGrade(position) && isNextClass(position);
    }
    private boolean openGrade(int grade, int position) {
        List<t_class> t_class = classArray.get(grade, null);
        if (t_class != null&&t_class.size()>0) {
            // This compares the count taken before insertion, so it is true when the grade is the
            // last row on screen.
            boolean isLast=position==(mAdapter.getItemCount()-1);
            // Grade row p shows itemDatas[p-1], so inserting at index p places the classes right
            // after it. For example, a grade at row 3 gets its classes at rows 4 and after.
            itemDatas.addAll(position,t_class);
            mAdapter.notifyItemRangeInserted(position+1,t_class.size());
            mAdapter.notifyItemChanged(position);
            if(isLast){
                // When expanding the bottom row, the grade is scrolled to the top so its new
                // classes come into view.
                mLayoutManager.scrollToPositionWithOffset(position,0);
            }
            return true;
        }
        return false;
    }
    private void closeGrade(int grade,int position){
        List<t_class> t_class = classArray.get(grade, null);
        if (t_class != null&&t_class.size()>0) {
            // removeAll matches by equals, so it drops this grade's class objects wherever they
            // sit; they occupy rows position+1 and after only because openGrade put them there.
            itemDatas.removeAll(t_class);
            mAdapter.notifyItemRangeRemoved(position+1,t_class.size());
            mAdapter.notifyItemChanged(position);
        }

    }

    private boolean isAll() {
        // Requires classSize above zero, so an empty school never shows the header as checked.
        return classSize>0&&classSet.size()==classSize;
    }

    private void checkAll() {
        // The header row is refreshed with only the Boolean payload, so it is not fully rebound.
        mAdapter.notifyItemChanged(0, isAll());
    }

    private void selectAll() {
        for (t_grade grade:grades){
            gradeSet.add(grade.grade_id);
        }
        for (int i = 0; i < classArray.size(); i++) {
            List<t_class> classList = classArray.valueAt(i);
            if(classList!=null&&classList.size()>0){
                for (t_class t_class:classList){
                    classSet.add(t_class.class_id);
                }
            }
        }
        // Every row, header included, is set to checked through the payload path.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    private void clearAll() {
        gradeSet.clear();
        classSet.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * A grade id of 0 is what getGradeId returns for non-grade data, and a grade with no classes
     * never counts as fully selected.
     */
    private boolean isGradeAll(int gradeId) {
        if (gradeId > 0) {
            List<t_class> classList = classArray.get(gradeId, null);
            if (classList != null&&classList.size()>0) {
                for (t_class t_class : classList) {
                    if (!classSet.contains(t_class.class_id)) return false;
                }
                return true;
            }
        }
        return false;
    }

    private void selectGrade(int gradeId, int position) {
        // Zero is the placeholder id from getGradeId for non-grade data, so nothing is done.
        if (gradeId == 0) {
            return;
        }
        List<t_class> t_class = classArray.get(gradeId, null);
        if (t_class != null&&t_class.size()>0) {
            for (t_class t_class1 : t_class) {
                classSet.add(t_class1.class_id);
            }
            gradeSet.add(gradeId);
            if(isOpen(position)){
                // When expanded, the grade row and its classes sit next to each other. For
                // example, a grade at row 3 with 4 classes refreshes rows 3 to 7.
                mAdapter.notifyItemRangeChanged(position,t_class.size()+1,true);
            }else{
                mAdapter.notifyItemChanged(position, true);
            }
            checkAll();
        }
    }

    private void clearGrade(int gradeId, int position) {
        if (gradeId == 0) {
            return;
        }
        List<t_class> t_class = classArray.get(gradeId, null);
        if (t_class != null&&t_class.size()>0) {
            for (t_class t_class1 : t_class) {
                classSet.remove(t_class1.class_id);
            }
            gradeSet.remove(gradeId);
            if(isOpen(position)){
                mAdapter.notifyItemRangeChanged(position,t_class.size()+1,false);
            }else{
                mAdapter.notifyItemChanged(position, false);
            }
            checkAll();
        }
    }

    /**
     * Toggles one class, then updates the grade's entry in gradeSet if the toggle made the grade
     * fully selected or no longer fully selected.
     */
    private void clickClass(int classId, int gradeId, int position) {
        boolean selected = classSet.contains(classId);
        if (selected) {
            classSet.remove(classId);
        } else {
            classSet.add(classId);
        }
        selected = !selected;
        boolean gradeIsAll = isGradeAll(gradeId);
        boolean needCheck = false;
        if (gradeIsAll) {
            if (!gradeSet.contains(gradeId)) {
                gradeSet.add(gradeId);
                needCheck = true;
            }
        } else {
            if (gradeSet.contains(gradeId)) {
                gradeSet.remove(gradeId);
                needCheck = true;
            }
        }
        // The row is refreshed with the new state; selected was flipped above so it matches
        // classSet.
        mAdapter.notifyItemChanged(position, selected);
        checkAll();
        if (needCheck) {
            int gradePosition = getGradePosition(position);
            // The grade row is repainted only when its state actually changed, and only if a grade
            // row was found above this class.
            if(gradePosition>0&&gradePosition<position)mAdapter.notifyItemChanged(gradePosition, gradeIsAll);
        }
    }

    /**
     * Walks upward from the class row to the nearest grade row. For example, a class at row 5
     * under an expanded grade at row 3 checks itemDatas[3], then itemDatas[2], and returns 3. It
     * returns -1 if no grade is found above row 1.
     */
    private int getGradePosition(int position) {
        int POSITION=position-1;
        do{
            if(itemDatas.get(POSITION-1) instanceof t_grade)return POSITION;
            POSITION--;
        }while (POSITION>0);
        return -1;
    }

    /**
     * Returns 0 for null or non-grade data; the grade handlers treat 0 as "no grade".
     */
    private static int getGradeId(Object data) {
        if (data != null && data instanceof t_grade) {
            return ((t_grade) data).grade_id;
        }
        return 0;
    }

    private static int getClassId(Object data) {
        if (data != null && data instanceof t_class) {
            return ((t_class) data).class_id;
        }
        return 0;
    }
    /**
     * This is the class's own grade_id field, which clickClass uses to recheck that grade's
     * full-selection state.
     */
    private static int getClassGradeId(Object data) {
        if (data != null && data instanceof t_class) {
            return ((t_class) data).grade_id;
        }
        return 0;
    }
}
