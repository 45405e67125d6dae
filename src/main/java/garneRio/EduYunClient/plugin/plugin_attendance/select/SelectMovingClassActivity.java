/*
 * Subject picker. It loads the school's subjects over TCP, optionally filtered by teacher ids, and
 * keeps the chosen subject ids in attendanceSet while each subject is shown as a selectable row.
 * The starting selection depends on whether the caller passed a teacher filter, a previous
 * MovingSelectDate, both or neither. Row clicks, the select-all toggle and each network fill
 * change attendanceSet, then refresh the adapter and the select-all icon and label. The "完成"
 * action returns the chosen subject objects under "IntentData".
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.movingitem.SelectMovingItem;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//选择科目
public class SelectMovingClassActivity extends BaseTitleActivity implements View.OnClickListener {

    private MovingSelectDate mMove;
    /**
     * Subjects whose can_chose is 1. When a teacher filter is present, these are the only rows
     * that can be selected and the target for select-all.
     */
    private List<AttMoveGetEnum> can_choose = new ArrayList<>();
    /**
     * Backs the adapter and is cleared and refilled on each successful response.
     */
    private final List<AttMoveGetEnum> itemDatas = new ArrayList<>();
    private RecyclerView mRecycle;
    private LinearLayoutManager mLayoutManager;
    private Set<Integer> attendanceSet = new HashSet<>(); //选中的科目id
    private MovingClassAdapter mAdapter;
    private ImageView select_view;
    private TextView select_all;
    /**
     * Row count after the last fill; isAll compares against it when there is no teacher filter.
     */
    private int attendanceSize = 0;
    /**
     * Comma-joined teacher ids from the caller. A non-empty value switches the screen to
     * choosable-only selection.
     */
    private String teacherId;
    private LinearLayout clickall;

    @Override
    public void onClick(View v) {
        // The layout acts as a toggle: when every eligible subject is selected it clears them all,
        // otherwise it selects them all, and the icon and label are set to match.
        switch (v.getId()) {
            case R.id.class_layout:
                if (isAll()) {
                    clearAll();
                    select_view.setImageResource(R.drawable.invite_unselected);
                    select_all.setText("全选");
                } else {
                    selectAll();
                    select_view.setImageResource(R.drawable.invite_selected);
                    select_all.setText("取消全选");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are optional; the caller sets each one only when it has a selection of that
        // kind.
        teacherId = getIntent().getStringExtra("teacher_id");
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_select_moving_time);
        if (mMove == null) {
            // With no prior selection, the value 0 goes into the set; the first fill clears it.
            attendanceSet.add(attendanceSize);
        }
        initLayout();
        // The request runs after initLayout because its callback notifies mAdapter.
        requestAttendances(teacherId);
    }

    //请求科目列表
    private void requestAttendances(String teacherUids) {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            // An empty teacher_uids is sent when there is neither a teacher filter nor a previous
            // selection; otherwise the given teacher ids are sent.
            if (TextUtils.isEmpty(teacherUids) && mMove == null) {
                object.put("teacher_uids", "");
            } else {
                object.put("teacher_uids", teacherUids);
            }
            object.put("subject_ids", "");
            showLoad();
            mHostInterface.startTcp(this, 21, 41, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader is dismissed on every response. On success the list is rebuilt;
                    // on failure the response content is shown as a message.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The old row count is read before clearing, so the adapter can be
                            // told how many rows were removed.
                            int selectSize = itemDatas.size();
                            itemDatas.clear();
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.optJSONArray("subjects");
                            // Every id returned is collected here so later fills can drop
                            // selections that no longer exist.
                            Set<Integer> valid = new HashSet<>();
                            if (array != null) {
                                int size = array.length();

                                for (int i = 0; i < size; i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        AttMoveGetEnum data = new AttMoveGetEnum(object);
                                        valid.add(data.id);
                                        itemDatas.add(data);
                                    }
                                }
                                if (itemDatas != null) {
                                    // Marks which rows are choosable; these feed the
                                    // teacher-filtered select-all and initial selection.
                                    for (int i = 0; i < size; i++)//获取可选的科目
                                        if (itemDatas.get(i).can_chose == 1) {
                                            can_choose.add(itemDatas.get(i));
                                        }
                                }
                            }

                            // On the first fill (no rows before) the starting selection
                            // depends on whether a teacher filter and a prior selection exist.
                            // With both, if every subject was chosen before, all choosable ones
                            // are selected; otherwise only the previous ids that are still
                            // choosable stay.
                            if (selectSize == 0) {//上一次没有设置任何班级数据
                                attendanceSet.clear();
                                if (TextUtils.isEmpty(teacherId) && mMove == null) {
                                    // With no teacher filter and no previous selection, every
                                    // returned subject starts out selected.
                                    attendanceSet.addAll(valid);
                                } else if (mMove != null && TextUtils.isEmpty(teacherId)) {
                                    // With a previous selection and no teacher filter, the
                                    // previous ids are restored as they are.
                                    attendanceSet.addAll(mMove.getAttMoveGetEnumIdList());
                                } else if (!TextUtils.isEmpty(teacherId) && mMove != null) {
                                    // For example, with 5 rows: 5 previous ids select every
                                    // choosable row; 2 previous ids select only those of the 2
                                    // that are choosable.
                                    if (mMove.getAttMoveGetEnumIdList().size() == itemDatas.size()) {
                                        for (int i = 0; i < can_choose.size(); i++) {
                                            attendanceSet.add(can_choose.get(i).id);
                                        }
                                    } else {
                                        for (int i = 0; i < can_choose.size(); i++) {
                                            for (int j = 0; j < mMove.getAttMoveGetEnumIdList().size(); j++) {
                                                if (mMove.getAttMoveGetEnumIdList().get(j) ==
                                                        can_choose.get(i).id) {
                                                    attendanceSet.add(can_choose.get(i).id);
                                                }

                                            }
                                        }
                                    }
                                } else {
                                    // With a teacher filter and no previous selection, all
                                    // choosable subjects start out selected.
                                    for (int i = 0; i < can_choose.size(); i++) {
                                        attendanceSet.add(can_choose.get(i).id);
                                    }
                                }
                            } else {
                                // Later fills keep the current selection but drop ids that the new
                                // response no longer contains.
                                deleteInvalid(valid);
                            }
                            if (selectSize > 0) {
                                // Notifying the removal and then the insertion keeps the adapter's
                                // item count in step with itemDatas.
                                mAdapter.notifyItemRangeRemoved(0, selectSize);
                            }
                            attendanceSize = itemDatas.size();
                            if (attendanceSize > 0) {
                                mAdapter.notifyItemRangeInserted(0, attendanceSize);
                            }
                            // Refreshes the first row and the select-all icon and label to match
                            // the new selection.
                            checkAll();
                            ifIsAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除错误数据集合
    private void deleteInvalid(Set<Integer> valid) {
        // An empty response leaves nothing valid, so the whole selection is cleared.
        if (valid.size() == 0) {
            attendanceSet.clear();
            return;
        }
        boolean flag = false;
        // Each pass removes at most one stale id and stops iterating, because removing from a
        // HashSet inside a for-each loop would throw ConcurrentModificationException. The method
        // then recurses until a pass finds nothing to remove. For example, {1,2,9} with valid
        // {1,2}: the first pass removes 9 and the second pass stops.
        for (int id : attendanceSet) {
            if (!valid.contains(id)) {
                attendanceSet.remove(id);
                flag = true;
                break;
            }
        }
        if (flag) {
            deleteInvalid(valid);
        }
    }

    private void initLayout() {
        select_view = (ImageView) findViewById(R.id.select_image_class);
        select_all = (TextView) findViewById(R.id.select_text);
        clickall = (LinearLayout) findViewById(R.id.class_layout);
        clickall.setOnClickListener(this);
        mRecycle = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        mLayoutManager = new LinearLayoutManager(this);
        mRecycle.setLayoutManager(mLayoutManager);
        mRecycle.getRecycledViewPool();
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // With change animations off, the payload updates from notifyItemChanged redraw rows in
        // place without a crossfade.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        mRecycle.setItemAnimator(defaultItemAnimator);
        mAdapter = new MovingClassAdapter();
        mRecycle.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择科目");
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        Intent result = new Intent();
        // With an empty selection and a previous selection passed in, the previous subject list is
        // cleared and returned empty, so the filter screen shows its prompt again.
        if (attendanceSet.size() == 0) {
            if (mMove == null)
                finish();
            else {
                mMove.moving_class.clear();
                result.putParcelableArrayListExtra("IntentData", (ArrayList) mMove.moving_class);
            }
        }
        if (attendanceSet.size() > 0) {
            ArrayList<AttMoveGetEnum> attMoveGetEnums = new ArrayList<>();
            // The result is rebuilt from the current rows in list order, so only ids present in
            // the latest response are returned.
            for (AttMoveGetEnum data : itemDatas) {
                if (attendanceSet.contains(data.id)) {
                    attMoveGetEnums.add(data);
                }
            }
            result.putParcelableArrayListExtra("IntentData", attMoveGetEnums);
        }

        setResult(RESULT_OK, result);
        finish();

    }

    //是否全选
    private boolean isAll() {
        if (TextUtils.isEmpty(teacherId)) {
            // Without a teacher filter the selection is compared with all rows; with a filter it
            // is compared with the choosable rows. A zero count on the compared side always yields
            // false.
            return attendanceSize <= 0 ? false : attendanceSet.size() == attendanceSize;
        } else {
            return attendanceSet.size() <= 0 ? false : attendanceSet.size() == can_choose.size();
        }
    }

    private void checkAll() {
        // Notifies row 0 with the all-selected flag as the payload.
        mAdapter.notifyItemChanged(0, isAll());
    }

    //选择全部
    private void selectAll() {
        if (TextUtils.isEmpty(teacherId)) {
            for (AttMoveGetEnum data : itemDatas) {
                attendanceSet.add(data.id);
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            }
        } else {
            // In filter mode only choosable ids are added and the others are removed, so the set
            // ends up equal to the choosable ids and isAll sees matching sizes.
            for (AttMoveGetEnum data : itemDatas) {
                if (data.can_chose == 1) {
                    attendanceSet.add(data.id);
                } else {
                    attendanceSet.remove(data.id);
                }
            }
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
        }
    }

    //取消选择所有
    private void clearAll() {
        attendanceSet.clear();
        // The false payload tells bound rows to show as unselected.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    private void clickItem(int id, int position) {
        // Rows whose can_chose is not 1 ignore clicks.
        if (itemDatas.get(position).can_chose == 1) {
            boolean isSelected = attendanceSet.contains(id);
            if (isSelected) {
                attendanceSet.remove(id);
            } else {
                attendanceSet.add(id);
            }
            ifIsAll();
            // The payload is the row's new selected state, the reverse of what it was before the
            // click.
            mAdapter.notifyItemChanged(position, !isSelected);
            checkAll();
        }

    }

    private void ifIsAll() {
        if (isAll()) {
            select_view.setImageResource(R.drawable.invite_selected);
            select_all.setText("取消全选");
        } else {
            select_view.setImageResource(R.drawable.invite_unselected);
            select_all.setText("全选");
        }
    }

    private class MovingClassAdapter extends RecyclerView.Adapter<SelectMovingItem> {

        @Override
        public SelectMovingItem onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectMovingItem item = new SelectMovingItem(1, LayoutInflater.from(SelectMovingClassActivity.this).inflate(R.layout.view_moving_attendance_recycler_item, parent, false));
            item.setOnClickItemListener(new SelectMovingItem.onClickItemListener() {
                @Override
                public void onClickItem(SelectMovingItem baseItem, Object data) {
                    // Uses the holder's key id and its current layout position, so the click maps
                    // to the right row even after the list is rebuilt.
                    clickItem(baseItem.getKeyId(), baseItem.getLayoutPosition());
                }
            });
            item.setArrow(false);
            item.setDivider(true);
            item.arrow.setVisibility(View.GONE);//箭头不可见
            return item;
        }

        @Override
        public void onBindViewHolder(SelectMovingItem holder, int position) {
            // Both branches bind the data and the selected state; in filter mode CanClick also
            // applies the row's choosable state.
            if (TextUtils.isEmpty(teacherId)) {//老师为空
                holder.setData(itemDatas.get(position));
                holder.updateSelected(attendanceSet.contains(holder.getKeyId()));//选中集合中是否包含该科目
            } else {
                holder.setData(itemDatas.get(position));  //根据可选状态来设置
                holder.CanClick(itemDatas.get(position));
                holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
            }
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }
}
