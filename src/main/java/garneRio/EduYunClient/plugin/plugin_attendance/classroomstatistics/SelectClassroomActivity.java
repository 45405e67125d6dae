/*
 * Lets the user pick classrooms, grouped under grades, from a grade list passed in the launching
 * intent, and writes the picks back into the shared CommonUtil.CheckClassList in onClickRight.
 * onCreate seeds mSelectClassroom, a grade_id-keyed map of picked classrooms, from that shared
 * list, and fills itemDatas with the grades. StructAdapter shows a select-all header at position 0
 * and the itemDatas entries after it, so adapter position p maps to itemDatas index p - 1.
 * Expanding a grade splices its classrooms into itemDatas right after it, and collapsing removes
 * them again. The header, grade and classroom checkboxes all edit mSelectClassroom, then ask the
 * adapter to rebind the rows whose counts or check marks depend on it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.CommonUtil;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

/**
 * Description:教室筛选
 */
public class SelectClassroomActivity extends BaseTitleActivity {

    private StructAdapter mAdapter;
    /**
     * Flat list behind the adapter: grades, plus the classrooms of any expanded grade placed
     * directly after it. Index i is shown at adapter position i + 1 because of the header row.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    /**
     * Maps grade_id to that grade's classrooms so openParent and closeParent know which rows to
     * insert or remove. No grade with grade_id 0 is ever put here.
     */
    private SparseArray<List<ClassCheckFilterEntity.ClassCheckClassroom>> structChildArray = new SparseArray<>();
    private List<ClassCheckFilterEntity.ClassCheckClassroomGrade> mData;
    /**
     * Working copy of the previously saved picks, read once in onCreate to seed mSelectClassroom.
     */
    private List<ClassCheckFilterEntity.ClassCheckClassroom> checkList = new ArrayList<>();
    /**
     * Current picks keyed by grade_id. A grade row shows as fully checked when its list is as long
     * as its classrooms list; onClickRight flattens this map into the shared list.
     */
    private SparseArray<List<ClassCheckFilterEntity.ClassCheckClassroom>> mSelectClassroom = new SparseArray<>();
    /**
     * Kept as a field so openParent can scroll after expanding the last row.
     */
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the serialized extra. A null or empty result leads to the dialog
        // below.
        mData = (List<ClassCheckFilterEntity.ClassCheckClassroomGrade>) getIntent().getSerializableExtra("IntentData");
        // Copies the shared list, so nothing here changes it until onClickRight.
        checkList.addAll(CommonUtil.CheckClassList);//用于记录选择过的
        setContentView(R.layout.activity_attendance_manual_select_recycler);
        // With no grades there is nothing to pick. noAtt finishes the activity once its dialog is
        // dismissed, and the return skips building the list and the adapter.
        if (ListUtil.isEmpty(mData)) {
            noAtt();
            return;
        }
        // Groups runs of consecutive entries with the same grade_id into one list per grade. For
        // grades 3, 3, 5 the loop adds the first entry, then adds the second and stores [a, b]
        // under 3 because the next grade differs, then stores [c] under 5 as the last entry. Lists
        // written by onClickRight come out grouped by grade, so each grade forms one run.
        if (!ListUtil.isEmpty(checkList)) {
            List<ClassCheckFilterEntity.ClassCheckClassroom> list = new ArrayList<>();
            for (int i = 0; i < checkList.size(); i++) {
                ClassCheckFilterEntity.ClassCheckClassroom BeforeCheckClass = checkList.get(i);
                int j = i + 1;
                if (j < checkList.size()) {
                    ClassCheckFilterEntity.ClassCheckClassroom nextCheckClass = checkList.get(j);
                    if (BeforeCheckClass.grade_id == nextCheckClass.grade_id) {
                        list.add(BeforeCheckClass);
                    } else {
                        list.add(BeforeCheckClass);
                        mSelectClassroom.put(BeforeCheckClass.grade_id, list);
                        // A fresh list is started so the list just stored for the finished grade
                        // is not shared with the next grade.
                        list = new ArrayList<>();
                    }
                } else {
                    list.add(BeforeCheckClass);
                    mSelectClassroom.put(BeforeCheckClass.grade_id , list);
                }
            }
        } else
            checkList = new ArrayList<>();
        // Only grades enter itemDatas here, so every grade starts collapsed. Skipping grade_id 0
        // also keeps that key out of structChildArray.
        for (int i = 0; i < mData.size(); i++) {
            ClassCheckFilterEntity.ClassCheckClassroomGrade data = mData.get(i);
            if (data.grade_id == 0)
                continue;
            structChildArray.put(data.grade_id, data.classrooms);
            itemDatas.add(data);
        }

        initLayout();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        //筛选班级
        CommonUtil.CheckClassList.clear();
        // SparseArray iterates its keys in ascending order, so the shared list is rebuilt grouped
        // by grade_id. That is the grouping onCreate relies on when it reads the list back.
        for (int i = 0; i < mSelectClassroom.size(); i++) {
            int grade_id = mSelectClassroom.keyAt(i);
            List<ClassCheckFilterEntity.ClassCheckClassroom> checkClassroomList = mSelectClassroom.get(grade_id);
            CommonUtil.CheckClassList.addAll(checkClassroomList);
        }
        // -1 is Activity.RESULT_OK. The empty Intent carries no data because the picks travel
        // through CommonUtil.CheckClassList.
        setResult(-1, new Intent());
        finish();
    }

    /**
     * 没有教室可点名
     */
    private void noAtt() {
        // Called only when no grade data arrived. The activity closes when the dialog is dismissed
        // instead of showing an empty list.
        CommonDialog.Build(this).setMessage("没有可选择的教室")
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .showclose();
    }

    private void initLayout() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_select_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Allows up to 15 spare holders of each row type to be reused. The header type 0 keeps the
        // pool's default.
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(SelectClassroomViewHolder.TYPE_PRIMARY, 15);
        pool.setMaxRecycledViews(SelectClassroomViewHolder.TYPE_SECONDARY, 15);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new StructAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选教室");
        setTitleRight("完成");
    }

    /**
     * Adapter over one header row plus itemDatas. Each bind reads mSelectClassroom to set check
     * marks and installs fresh listeners that update it.
     */
    private class StructAdapter extends RecyclerView.Adapter<SelectClassroomViewHolder> implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }

        /**
         * viewType comes from getItemViewType: 0 inflates the select-all header, TYPE_PRIMARY a
         * grade row, and anything else a classroom row. The holder keeps the type so
         * onBindViewHolder can branch on it.
         */
        @Override
        public SelectClassroomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectClassroomViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new SelectClassroomViewHolder(0, LayoutInflater.from(SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_all, parent, false));
                    break;
                case SelectClassroomViewHolder.TYPE_PRIMARY:
                    holder = new SelectClassroomViewHolder(SelectClassroomViewHolder.TYPE_PRIMARY, LayoutInflater.from(SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_parent, parent,
                            false));
                    break;
                default:
                    holder = new SelectClassroomViewHolder(SelectClassroomViewHolder.TYPE_SECONDARY, LayoutInflater.from(SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_child,
                            parent, false));
                    break;
            }
            return holder;
        }

        /**
         * Each branch clears a CheckBox listener before calling setChecked. A reused holder still
         * carries the listener from its previous bind, and setChecked would fire it and change
         * mSelectClassroom for the wrong row.
         */
        @Override
        public void onBindViewHolder(final SelectClassroomViewHolder manualSelectItem, int position) {
            boolean isHasNextChild;//是否有下一个孩子
            int selectNum = 0;
            switch (manualSelectItem.mType) {
                case SelectClassroomViewHolder.TYPE_PRIMARY:
                    // position - 1 skips the header row.
                    final Object data = itemDatas.get(position - 1);
                    manualSelectItem.setData(data);
                    if (data instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                        ClassCheckFilterEntity.ClassCheckClassroomGrade itemData = (ClassCheckFilterEntity.ClassCheckClassroomGrade) data;
                        List<ClassCheckFilterEntity.ClassCheckClassroom> list = mSelectClassroom.get(itemData.grade_id);
                        // The grade is unchecked when nothing or only part of it is picked. With 2
                        // of 5 picked, the row shows both counts; with all 5 picked, the box is
                        // checked and the counts are hidden.
                        if (ListUtil.isEmpty(list) || list.size() != itemData.classrooms.size()) {
                            if (ListUtil.isEmpty(list))
                                manualSelectItem.mLl_choose_num.setVisibility(View.GONE);
                            else {
                                manualSelectItem.mLl_choose_num.setVisibility(View.VISIBLE);
                                manualSelectItem.mTv_choose.setText(getResources().getString(R.string.choose_num_left, list.size()));
                                SpannableString totalNum = new SpannableString(getResources().getString(R.string.choose_num_right, itemData.classrooms.size()));
                                // Colors every character of the total text except the last one.
                                totalNum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.class_notice)), 0, totalNum.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                manualSelectItem.mTv_total.setText(totalNum);
                            }
                            manualSelectItem.mSelect_text_parent.setOnCheckedChangeListener(null);
                            manualSelectItem.mSelect_text_parent.setChecked(false);
                        } else {
                            manualSelectItem.mLl_choose_num.setVisibility(View.GONE);
                            manualSelectItem.mSelect_text_parent.setOnCheckedChangeListener(null);
                            manualSelectItem.mSelect_text_parent.setChecked(true);
                        }
                        manualSelectItem.mSelect_text_parent.setText(itemData.grade_name);

                    }
                    // isOpen reports whether the row after this one is a classroom, which means
                    // this grade's children are currently spliced in after it.
                    boolean isOpen = isOpen(position);
                    updateArrow(manualSelectItem.mSelect_arrow, isOpen);
                    //显示或隐藏分割线
                    manualSelectItem.mSelect_divider_parent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    //点击点父项
                    manualSelectItem.mItem_classroom_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The layout position is read at click time because rows shift as
                            // other grades expand or collapse, so the position seen at bind time
                            // may be out of date.
                            int position = manualSelectItem.getLayoutPosition();
                            if (isOpen(position)) {
                                // 关闭该父项
                                closeParent(manualSelectItem.getKeyId(), position);
                            } else {
                                // 打开该父项
                                openParent(manualSelectItem.getKeyId(), position);
                            }
                        }
                    });

                    manualSelectItem.mSelect_text_parent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Object parent_data = manualSelectItem.getData();
                            int position = manualSelectItem.getLayoutPosition();
                            ClassCheckFilterEntity.ClassCheckClassroomGrade itemdata = (ClassCheckFilterEntity.ClassCheckClassroomGrade) parent_data;
                            List<ClassCheckFilterEntity.ClassCheckClassroom> selectList = mSelectClassroom.get(itemdata.grade_id);
                            // Checking replaces the grade's picks with all of its classrooms. An
                            // existing list is cleared and refilled, so the same object stays
                            // stored under the key.
                            if (isChecked) {
                                if (selectList == null)
                                    selectList = new ArrayList<>();
                                else
                                    selectList.clear();
                                selectList.addAll(itemdata.classrooms);
                                mSelectClassroom.put(itemdata.grade_id, selectList);
                                // When the grade is expanded, it and its children occupy positions
                                // position through position + size, so this range rebinds all of
                                // them. The header at 0 is refreshed separately for its totals.
                                if (isOpen(position)) {
                                    //同时改变选中状态
                                    notifyItemRangeChanged(position, selectList.size() + 1);
                                }
                                notifyItemChanged(0);
                            } else {
                                // Unchecking a grade that has no stored list changes nothing.
                                // Otherwise the whole grade is dropped from mSelectClassroom.
                                if (selectList == null)
                                    return;
                                else {
                                    mSelectClassroom.remove(itemdata.grade_id);
                                    if (isOpen(position)) {
                                        //同时改变选中状态
                                        notifyItemRangeChanged(position, selectList.size() + 1);
                                    }
                                    notifyItemChanged(0);
                                }
                            }
                        }
                    });
                    break;
                case SelectClassroomViewHolder.TYPE_SECONDARY:
                    Object item = itemDatas.get(position - 1);
                    manualSelectItem.setData(item);
                    if (item instanceof ClassCheckFilterEntity.ClassCheckClassroom) {
                        ClassCheckFilterEntity.ClassCheckClassroom itemData = (ClassCheckFilterEntity.ClassCheckClassroom) item;
                        //如果是选中的班级就设为选中
                        List<ClassCheckFilterEntity.ClassCheckClassroom> selectList = mSelectClassroom.get(itemData.grade_id);
                        // A classroom is checked when its classroom_id appears in its grade's
                        // picked list. The loop unchecks on each mismatch and stops at the first
                        // match with the box checked.
                        if (ListUtil.isEmpty(selectList)) {
                            manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(null);
                            manualSelectItem.mSelect_text_child.setChecked(false);
                        } else {
                            for (int i = 0; i < selectList.size(); i++) {
                                if (itemData.classroom_id == selectList.get(i).classroom_id) {
                                    manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(null);
                                    manualSelectItem.mSelect_text_child.setChecked(true);
                                    break;
                                } else {
                                    manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(null);
                                    manualSelectItem.mSelect_text_child.setChecked(false);
                                }
                            }
                        }
                        manualSelectItem.mSelect_text_child.setText(itemData.classroom_name);
                    }
                    //判断下一个Item是item还是else
                    //如果一样，则显示分割线，不是则隐藏
                    isHasNextChild = position != getItemCount() - 1 && itemDatas.get(position - 1) instanceof ClassCheckFilterEntity.ClassCheckClassroom;
                    // The test above reads index position - 1, which is this row's own classroom.
                    // The divider is therefore hidden only on the final adapter row.
                    manualSelectItem.mSelect_divider_child.setVisibility(isHasNextChild ? View.VISIBLE : View.GONE);

                    //点击子项
                    manualSelectItem.mSelect_text_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Object child_data = manualSelectItem.getData();
                        int position = manualSelectItem.getLayoutPosition();
                        ClassCheckFilterEntity.ClassCheckClassroom itemdata = (ClassCheckFilterEntity.ClassCheckClassroom) child_data;
                        List<ClassCheckFilterEntity.ClassCheckClassroom> selectList = mSelectClassroom.get(itemdata.grade_id);
                        // A grade with no entry yet gets a new list, which is stored only if a
                        // classroom is actually added to it.
                        if (selectList == null)
                            selectList = new ArrayList<>();
                        if (isChecked) {
                            // The classroom_id check keeps the same classroom from being listed
                            // twice.
                            boolean isContains = false;
                            for (int i = 0; i < selectList.size(); i++) {
                                if (selectList.get(i).classroom_id == itemdata.classroom_id) {
                                    isContains = true;
                                    break;
                                }
                            }
                            if(!isContains){
                                selectList.add(itemdata);
                                mSelectClassroom.put(itemdata.grade_id, selectList);
                                // Rebinds rows 0 through position - 1, which covers the header
                                // totals and this child's grade row above it with its count. For
                                // example, a child at position 4 under a grade at 3 refreshes rows
                                // 0 to 3.
                                notifyItemRangeChanged(0, position);
                            }
                        } else {
                            // Removes only the first entry with a matching classroom_id and does
                            // nothing when none matches.
                            for (int i = 0; i < selectList.size(); i++) {
                                if (selectList.get(i).classroom_id == itemdata.classroom_id) {
                                    selectList.remove(i);
                                    mSelectClassroom.put(itemdata.grade_id, selectList);
                                    notifyItemRangeChanged(0, position);
                                    break;
                                }
                            }
                        }
                    }
                });
                    break;
                case 0:
                    //选中的教室总数
                    for (int i = 0; i < mSelectClassroom.size(); i++) {
                        // selectNum sums the picked lists of all grades.
                        int grade_id = mSelectClassroom.keyAt(i);
                        List<ClassCheckFilterEntity.ClassCheckClassroom> list = mSelectClassroom.get(grade_id);
                        if (!ListUtil.isEmpty(list))
                            selectNum += list.size();
                    }
                    //全部教室的总数
                    int totalNum = 0;
                    // totalNum counts classrooms through grade entries only, so expanded classroom
                    // rows in itemDatas are not counted a second time.
                    for (int i = 0; i < itemDatas.size(); i++) {
                        Object parentData = itemDatas.get(i);
                        if (parentData instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                            ClassCheckFilterEntity.ClassCheckClassroomGrade ListData = (ClassCheckFilterEntity.ClassCheckClassroomGrade) parentData;
                            if (!ListUtil.isEmpty(ListData.classrooms))
                                totalNum += ListData.classrooms.size();
                        }
                    }
                    //选中的全部教室
                    if (selectNum == totalNum) {
                        // When every classroom is picked, the box is checked with the cancel
                        // label. If no grade has classrooms, both sums are 0, and the box is
                        // checked as well.
                        manualSelectItem.mSelect_image.setOnCheckedChangeListener(null);
                        manualSelectItem.mSelect_image.setChecked(true);
                        manualSelectItem.mSelect_image.setText("取消全选");
                    } else {
                        manualSelectItem.mSelect_image.setOnCheckedChangeListener(null);
                        manualSelectItem.mSelect_image.setChecked(false);
                        manualSelectItem.mSelect_image.setText("全选");
                    }
                    manualSelectItem.mSelect_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Stores a copy of each grade's classrooms. Later removals by the
                                // child handler then shrink the copy, not the grade's own list
                                // that structChildArray and the totals read.
                                for (int i = 0; i < itemDatas.size(); i++) {
                                    Object itemData = itemDatas.get(i);
                                    if (itemData instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                                        ClassCheckFilterEntity.ClassCheckClassroomGrade parentData = (ClassCheckFilterEntity.ClassCheckClassroomGrade) itemData;
                                        //全选就把grade_id和教室信息put进来
                                        mSelectClassroom.put(parentData.grade_id, new ArrayList<>(parentData.classrooms));
                                    }
                                }
                                manualSelectItem.mSelect_image.setText("取消全选");
                            } else {
                                // Clearing drops every grade, so both the header and the grade
                                // rows then count zero picks.
                                mSelectClassroom.clear();
                                manualSelectItem.mSelect_image.setText("全选");
                            }
                            // A full rebind, because any grade or classroom row may change its
                            // check state.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }

        /**
         * Rotates the arrow a quarter turn for an expanded grade and back to 0 when collapsed. A
         * null view is ignored.
         */
        public void updateArrow(ImageView imageView, boolean isOpen) {
            if (imageView != null) {
                if (isOpen) {
                    imageView.setRotation(90f);
                } else {
                    imageView.setRotation(0f);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the select-all header at position 0.
            return itemDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header; every other row takes its type from the item at
            // position - 1.
            if (position == 0)
                return 0;
            Object object = itemDatas.get(position - 1);
            if (object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade)
                return SelectClassroomViewHolder.TYPE_PRIMARY;
            return SelectClassroomViewHolder.TYPE_SECONDARY;
        }
    }

    /**
     * 判断下一个Item类型
     *
     * @param position
     */
    private boolean isNextChild(int position) {
        // Given adapter position p, this reads itemDatas index p, which is the row after p. It
        // returns true when that row is a classroom and false past the end.
        if (position < itemDatas.size()) {
            Object object = itemDatas.get(position);
            if (object instanceof ClassCheckFilterEntity.ClassCheckClassroom)
                return true;
        }
        return false;
    }

    //判断当前父位置
    private boolean isParent(int position) {
        // Takes an adapter position and reads index position - 1. Positions at or past
        // itemDatas.size() return false, so the last adapter row is never treated as an open
        // parent, since nothing can follow it.
        if (position < 0 || position >= itemDatas.size()) {
            return false;
        }
        Object object = itemDatas.get(position - 1);
        if (object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否展开
     *
     * @param position
     */
    private boolean isOpen(int position) {
        // A grade counts as expanded exactly when a classroom row follows it, because children are
        // only ever inserted directly after their grade.
        if (isParent(position) && isNextChild(position))
            return true;
        return false;
    }

    /**
     * 展开父项
     *
     * @param position 父项的位置
     */
    private boolean openParent(int gradeId, int position) {
        // Returns false and changes nothing when the grade has no classrooms, or when gradeId is 0
        // (what getKeyId yields for non-grade data).
        List<ClassCheckFilterEntity.ClassCheckClassroom> childList = structChildArray.get(gradeId, null);
        if (childList == null || childList.size() <= 0) {
            return false;
        }
        // For example, with itemDatas [G1, G2] the adapter has 3 rows. Opening G2 at position 2
        // sets scroll, inserts its classrooms at index 2 (just after G2 at index 1) and reports
        // them as rows 3 onward. It then scrolls G2 to the top so the new rows are in view.
        boolean scroll = position == mAdapter.getItemCount() - 1;//判断是否是最后一个，最后一个则要移动，否则局部刷新就可以了
        itemDatas.addAll(position, childList);
        mAdapter.notifyItemRangeInserted(position + 1, childList.size());
        // Rebinds the grade row so its arrow and divider show the expanded state.
        mAdapter.notifyItemChanged(position);
        if (scroll)
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        return true;
    }

    /**
     * 收起父项
     *
     * @param position 父项的位置
     */
    private void closeParent(int gradeId, int position) {
        //移除当前的二级
        List<ClassCheckFilterEntity.ClassCheckClassroom> childList = structChildArray.get(gradeId, null);
        // Removing at index position takes out the item right after the grade at index position -
        // 1. Repeating it size times deletes exactly the grade's spliced classrooms, which the
        // caller has confirmed through isOpen.
        if (childList == null || childList.size() <= 0) {
            return;
        }
        int size = childList.size();
        for (int i = 0; i < size; i++) {
            itemDatas.remove(position);
        }
        // The removed rows were adapter positions position + 1 through position + size.
        mAdapter.notifyItemRangeRemoved(position + 1, size);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * One holder class serves all three row types. Views absent from a given layout stay null, and
     * binding touches only the fields used by mType.
     */
    class SelectClassroomViewHolder extends RecyclerView.ViewHolder {
        /**
         * Type ids returned by getItemViewType; the header uses 0.
         */
        public final static int TYPE_PRIMARY = 1;
        public final static int TYPE_SECONDARY = 2;
        public int mType;
        /**
         * Item bound in onBindViewHolder, read back by the click and check listeners.
         */
        private Object object;
        private CheckBox mSelect_text_parent;
        private ImageView mSelect_arrow;
        private RelativeLayout mItem_classroom_parent;
        private View mSelect_divider_parent;
        private CheckBox mSelect_text_child;
        private View mSelect_divider_child;
        private CheckBox mSelect_image;
        private LinearLayout mLl_choose_num;
        private TextView mTv_choose;
        private TextView mTv_total;

        public SelectClassroomViewHolder(int type, View itemView) {
            super(itemView);
            mType = type;
            mSelect_image = itemView.findViewById(R.id.select_text);
            mSelect_text_parent = itemView.findViewById(R.id.select_text_parent);
            mSelect_arrow = itemView.findViewById(R.id.select_arrow);
            mItem_classroom_parent = itemView.findViewById(R.id.item_classroom_parent);
            mSelect_divider_parent = itemView.findViewById(R.id.select_divider_parent);
            mSelect_divider_child = itemView.findViewById(R.id.select_divider);
            mSelect_text_child = itemView.findViewById(R.id.select_text_child);
            mLl_choose_num = itemView.findViewById(R.id.ll_choose_num);
            mTv_choose = itemView.findViewById(R.id.tv_choose);
            mTv_total = itemView.findViewById(R.id.tv_total);

        }
        /**
         * 储存数据
         *
         * @param data
         */
        public void setData(Object data) {
            object = data;
        }

        /**
         * 获取键，用于展开或收起
         *
         * @return
         */
        public int getKeyId() {
            // Returns the grade_id for a grade row and 0 otherwise. structChildArray never holds
            // key 0, so openParent and closeParent then return early.
            if (object != null) {
                if (object instanceof ClassCheckFilterEntity.ClassCheckClassroomGrade) {
                    ClassCheckFilterEntity.ClassCheckClassroomGrade g = (ClassCheckFilterEntity.ClassCheckClassroomGrade) object;
                    return g.grade_id;
                }
            }
            return 0;
        }

        /**
         * 获取存储的数据
         *
         * @return
         */
        public Object getData() {
            return object;
        }
    }
}
