/*
 * Lets the user pick teachers from a three-column grid and returns the picked teacher items to the
 * caller. onCreate reads an optional subject id and an earlier selection from the intent, builds
 * the grid, then sends a TCP request whose reply fills itemDatas and decides which ids start
 * selected. attendanceSet holds all selection state: the adapter reads it when binding, item taps
 * and the select-all row change it, and the right title button turns it back into a list of items.
 * When a subject id is given, only items whose can_chose is 1 count toward select-all.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

public class SelectMovingTeacherActivity extends BaseTitleActivity implements View.OnClickListener{
    private SelectMovingItem item;
    private final List<AttMoveGetEnum>itemDatas=new ArrayList<>();//存放数据
    private GridLayoutManager mLayoutManager;
    private MovingClassAdapter mAdapter;
    private LinearLayout clickall;
    private ImageView select_View;
    private TextView select_all;
    /**
     * Items whose can_chose is 1, gathered on each successful reply; with a subject id they are
     * the full set that select-all and isAll work against.
     */
    private List<AttMoveGetEnum>can_choose=new ArrayList<>();
    /**
     * Ids of the selected items, kept apart from itemDatas so a selection survives a reload, where
     * deleteInvalid drops ids the reply no longer contains.
     */
    private final Set<Integer> attendanceSet=new HashSet<>();
    private RecyclerView mRecycle;
    private String subjectId;
    private MovingSelectDate mMove;
    /**
     * Item count from the last reply; isAll compares the selection against it when no subject id
     * is given.
     */
    private int attendanceSize=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subjectId = getIntent().getStringExtra("subject_id");
        mMove=(MovingSelectDate)getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_select_moving_time);
        initLayout();
        requestAttendances(subjectId);
    }
    /**
     * Sends the school id and the given subject ids as command 21/41. On success it replaces
     * itemDatas with the reply's teachers array and decides which ids start selected. A null or
     * empty subject id is sent as an empty string, and teacher_uids is always sent empty.
     */
    private void requestAttendances(String attendanceType){
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", BaseData.getInstance(this).getIdentity().school_id);

                if (TextUtils.isEmpty(attendanceType)) {
                    object.put("subject_ids", "");
                }
                else {
                    object.put("subject_ids", attendanceType);
                }
                object.put("teacher_uids", "");
            showLoad();
            mHostInterface.startTcp(this, 21, 41
                    , object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()){
                                try {
                                    // The old count tells the adapter how many rows to remove, and
                                    // a count of 0 marks the first load as opposed to a reload.
                                    int size = itemDatas.size();
                                    itemDatas.clear();
                                    // Ids present in this reply; on a reload any selected id
                                    // outside this set is dropped.
                                    Set<Integer> validAttendances = new HashSet<>();//联网记录数据id
                                    JSONArray array = new JSONObject(result.getContent()).optJSONArray("teachers");
                                    if (array != null){
                                        int len = array.length();
                                        for (int i = 0;i<len;i++){
                                            JSONObject object = array.optJSONObject(i);
                                            if (object != null){
                                                AttMoveGetEnum attendance = new AttMoveGetEnum(object);
                                                validAttendances.add(attendance.id);
                                                itemDatas.add(attendance);
                                            }
                                        }
                                        if(itemDatas!=null){
                                            for(int i=0;i<len;i++){
                                                if(itemDatas.get(i).can_chose==1){
                                                   can_choose.add(itemDatas.get(i));
                                                }
                                            }
                                        }
                                    }
                                    // On a first load the starting selection depends on the
                                    // inputs. With neither a subject id nor an earlier selection,
                                    // every returned id is selected. An earlier selection alone
                                    // restores its teacher ids. Both together select every
                                    // can_chose item when the earlier list has as many ids as were
                                    // returned, and otherwise only can_chose items whose id is in
                                    // the earlier list. A subject id alone selects every can_chose
                                    // item.
                                    if (size == 0){
                                        attendanceSet.clear();

                                        //没有选过考勤项
                                        if(TextUtils.isEmpty(subjectId)&&mMove==null){
                                            attendanceSet.addAll(validAttendances);
                                        }else if(mMove!=null&&TextUtils.isEmpty(subjectId)){
                                            attendanceSet.addAll(mMove.getAttMoveGetEnumIdListTeacher());
                                        }else if(!TextUtils.isEmpty(subjectId)&&mMove!=null){
                                            // For example, 6 items returned and 6 earlier ids
                                            // selects every selectable item. With 6 returned and 2
                                            // earlier ids, only selectable items among those 2 are
                                            // selected.
                                            if(mMove.getAttMoveGetEnumIdListTeacher().size()==itemDatas.size()){
                                                for(int i=0;i<can_choose.size();i++){
                                                        attendanceSet.add(can_choose.get(i).id);
                                                }
                                            }else{
                                                for(int i=0;i<can_choose.size();i++){
                                                    for(int j=0;j<mMove.getAttMoveGetEnumIdListTeacher().size();j++){
                                                        if(mMove.getAttMoveGetEnumIdListTeacher().get(j)==can_choose.get(i).id){
                                                            attendanceSet.add(can_choose.get(i).id);
                                                        }
                                                    }
                                                }
                                            }
                                        }else {
                                            for(int i=0;i<can_choose.size();i++){
                                                    attendanceSet.add(can_choose.get(i).id);
                                            }
                                        }

                                    }
                                    else{
                                        //已经选过考勤项，需要删除其中无效的考勤项
                                        deleteInvalid(validAttendances);
                                    }
                                    // Every old row is reported as removed and every new row as
                                    // inserted, which matches replacing itemDatas in full above.
                                    if (size > 0){
                                        mAdapter.notifyItemRangeRemoved(0,size);
                                    }
                                    attendanceSize=itemDatas.size();
                                    if (itemDatas.size() > 0){
                                        mAdapter.notifyItemRangeInserted(0,attendanceSize);
                                    }
                                    // Refreshes row 0 and the select-all icon and label to match
                                    // the new selection.
                                    checkAll();
                                    ifIsAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else
                                showMessage(result.getContent());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes at most one stale id per pass and then starts again, because removing from
     * attendanceSet inside its for-each loop and continuing would throw
     * ConcurrentModificationException. An empty valid set clears the selection at once. Example:
     * selection {1,2,3} with valid {2}: one pass removes 1, a later pass removes 3, and the last
     * pass finds nothing and stops.
     */
    private void deleteInvalid(Set<Integer> validAttendances){
        if (validAttendances.size() == 0){
            attendanceSet.clear();
            return;
        }
        boolean isChanged = false;
        for (int id : attendanceSet){
            if(!validAttendances.contains(id)){
                attendanceSet.remove(id);
                isChanged = true;
                break;
            }
        }
        if (isChanged)//删除了数据，需要重新遍历
            deleteInvalid(validAttendances);
    }
    private void initLayout() {
        select_View=(ImageView)findViewById(R.id.select_image_class);
        select_all=(TextView)findViewById(R.id.select_text);
        clickall=(LinearLayout)findViewById(R.id.class_layout);
        clickall.setOnClickListener(this);
        // With no prior selection this adds attendanceSize, which is 0 at this point; the first
        // fill clears it.
        if(mMove==null){
            attendanceSet.add(attendanceSize);
        }
        mRecycle=(RecyclerView)findViewById(R.id.recyclerView_moving_time_attendance);
        // Three columns per row.
        mLayoutManager = new GridLayoutManager(this,3);
        mRecycle.setLayoutManager(mLayoutManager);
        mRecycle.getRecycledViewPool();
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off, so rows rebound after a selection change switch their icon
        // without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecycle.setItemAnimator(itemAnimator);
        mAdapter = new MovingClassAdapter();
        mRecycle.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择教师");
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        Intent intent=new Intent();
        if(attendanceSet.size()==0){
            if(mMove==null){
                finish();
            }else{
                mMove.moving_teacher.clear();
                intent.putParcelableArrayListExtra("IntentData",(ArrayList)mMove.moving_teacher);
            }

        }
        if(attendanceSet.size()>0){
            // The items are built by walking itemDatas, so they come back in reply order. Ids kept
            // from an earlier selection but absent from the reply are left out.
            ArrayList<AttMoveGetEnum>list=new ArrayList<>();
            for(AttMoveGetEnum item:itemDatas){
                if(attendanceSet.contains(item.id)){
                    list.add(item);
                }
            }
            intent.putParcelableArrayListExtra("IntentData",list);
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_layout:
                if (isAll()) {
                    clearAll();
                    select_View.setImageResource(R.drawable.invite_unselected);
                    select_all.setText("全选");
                } else {
                    selectAll();
                    select_View.setImageResource(R.drawable.invite_selected);
                    select_all.setText("取消全选");
                }
                break;
        }
    }
    /**
     * Without a subject id, the number of selected ids must equal the item count; with one, it
     * must equal the number of selectable items. For example, with 5 items of which 3 are
     * selectable, 3 selected ids count as all when a subject id is set, but 5 are needed without
     * one. An empty selection never counts as all.
     */
    private boolean isAll(){
        if(TextUtils.isEmpty(subjectId)){
            if(attendanceSize > 0 && attendanceSet.size() == attendanceSize){
                return true;
            }
        }else{
            if(attendanceSet.size() > 0 && attendanceSet.size() == can_choose.size()){
                return true;
            }
        }

        return false;
    }
    /**
     * Rebinds row 0 with a Boolean payload. This adapter only overrides the two-argument
     * onBindViewHolder, so the row is rebound in full.
     */
    private void checkAll(){
        mAdapter.notifyItemChanged(0,isAll());
    }
    /**
     * With a subject id, items that can't be chosen are also removed from the set, so the
     * selection size can match can_choose in isAll.
     */
    private void selectAll(){
        if(TextUtils.isEmpty(subjectId)){
            for (AttMoveGetEnum item : itemDatas)
                attendanceSet.add(item.id);
            mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount(),isAll());
        }else{
            for(AttMoveGetEnum item : itemDatas){
                if(item.can_chose==1){
                    attendanceSet.add(item.id);
                }else{
                    attendanceSet.remove(item.id);
                }
            }
            mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount());
        }
    }
    private void clearAll(){
        attendanceSet.clear();
        mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount(),false);
    }
    /**
     * Taps on items whose can_chose is not 1 are ignored, with or without a subject id. Otherwise
     * the id is toggled, then the select-all row, the tapped row and row 0 are refreshed.
     */
    private void clickItem(int keyId,int position){
        if(itemDatas.get(position).can_chose==1){
            boolean isSelected = attendanceSet.contains(keyId);
            if(isSelected)
                attendanceSet.remove(keyId);
            else
                attendanceSet.add(keyId);
            ifIsAll();
            mAdapter.notifyItemChanged(position,!isSelected);
            checkAll();
        }
    }
    private void ifIsAll(){
        if(isAll()){
            select_View.setImageResource(R.drawable.invite_selected);
            select_all.setText("取消全选");
        }else{
            select_View.setImageResource(R.drawable.invite_unselected);
            select_all.setText("全选");
        }
    }
    /**
     * Binds each row from itemDatas and marks it selected when its key id is in attendanceSet.
     */
    private class MovingClassAdapter extends RecyclerView.Adapter<SelectMovingItem> {
        @Override
        public SelectMovingItem onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectMovingItem holder = new SelectMovingItem(1,LayoutInflater.from(SelectMovingTeacherActivity.this)
            .inflate(R.layout.view_moving_attendance_recycler_item, parent, false));
            holder.setOnClickItemListener(new SelectMovingItem.onClickItemListener() {
                @Override
                public void onClickItem(SelectMovingItem view, Object data) {
                    // The id and position are read when the tap happens, so a recycled holder
                    // reports the row it currently shows.
                    clickItem(view.getKeyId(),view.getLayoutPosition());
                }
            });
            holder.setArrow(false);
            holder.setDivider(true);
            holder.arrow.setVisibility(View.INVISIBLE);
            return holder;
        }
        @Override
        public void onBindViewHolder(SelectMovingItem holder, int position) {
            // With a subject id the item is also passed to CanClick before the selection state is
            // applied.
            if(TextUtils.isEmpty(subjectId)){
                holder.setData(itemDatas.get(position));
                holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
            }else{
                holder.setData(itemDatas.get(position));
                holder.CanClick(itemDatas.get(position));
                holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
            }
            holder.teacher_view.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }
}
