/*
 * Shows an administrator's attendance statistics as a two-level expandable list: level-0 rows are
 * per-attendance summaries and level-1 rows are the class members under each one. onCreate reads
 * the intent data, then requestData sends a first TCP request (21, 16) for the summaries and
 * collects their attendance_id values into a comma list. A second chained request (21, 18) fetches
 * the members, which are grouped by attendance_id in dataLevel2. recycleDatas is the flat list the
 * adapter shows: expanding a row splices its children in after it, and collapsing removes the
 * level-1 run that follows it. Member rows open a parent contact dialog, a remark editor whose
 * result is written back through mEditPosition, or a per-student attendance screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceCountBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceMemberIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.TelUtils;

/*
* 管理者考勤详细界面
* */
public class AttendanceStatisticsListActivity extends BaseTitleActivity {
    /**
     * Payload tags passed to notifyItemChanged, so that the payload overload of onBindViewHolder
     * refreshes only the arrow or only the remark instead of rebinding the whole row.
     */
    private final int UPDATE_ARROW = 1;
    private final int UPDATE_REMARK = 2;
    private AttendanceMemberIntentData mData;
    /**
     * Flat list backing the adapter, so indices here are adapter positions; each expanded level-0
     * row has its level-1 rows placed directly after it.
     */
    private final List<StatisticsItemData> recycleDatas = new ArrayList<>();
    /**
     * Every level-0 row from the latest summary response, in server order; it is kept even when
     * rows are collapsed so they can be shown again.
     */
    private final List<StatisticsItemData> dataLevel1 = new ArrayList<>();
    /**
     * Level-1 rows keyed by attendance_id; openItem looks them up with the level-0 row's
     * getDataKey(), so the two keys must match for a row to expand.
     */
    private final SparseArray<List<StatisticsItemData>> dataLevel2 = new SparseArray<>();
    private LinearLayoutManager mLayoutManager;
    private AttendanceAdapter mAdapter;

    private ContactPanl contactPanl;
    private View lion;

    /**
     * Saved in onSaveInstanceState so onActivityResult can still find the edited row after the
     * activity is recreated; it defaults to 0.
     */
    private int mEditPosition;//正在编辑或查看的考勤条目
    private final int REQUEST_REMARK = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "IntentData" extra is required; when it is missing the activity finishes before any
        // layout or request is made.
        mData = (AttendanceMemberIntentData) getIntent().getSerializableExtra("IntentData");
        if (savedInstanceState != null)
        {
            mEditPosition = savedInstanceState.getInt("edit_position", 0);
        }
        if (mData == null)
        {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_statistics_list);
        initLayout();
        requestData();//请求考勤统计数据
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("edit_position", mEditPosition);
    }

    private void initLayout(){
        lion = findViewById(R.id.statistics_no_data);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.statistics_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        // View types 0 and 1 are the row levels returned by getItemViewType; the pool keeps up to
        // 10 spare holders of each.
        recycledViewPool.setMaxRecycledViews(0, 10);//类型0和类型1条目最大缓存10个
        recycledViewPool.setMaxRecycledViews(1, 10);
        mAdapter = new AttendanceAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    private void showPhoneDailog(final classMemberBean memberBean){
        // A gen_uid of 0 means no parent is bound, so only a message is shown and the dialog never
        // opens.
        if (memberBean.gen_uid == 0)
        {
            showMessage("该学生未绑定家长");
            return;
        }
        // The panel is built once and reused for every member; its listener calls back into this
        // activity.
        if (contactPanl == null)
        {
            contactPanl = new ContactPanl(this);
            contactPanl.setOnContactListener(new ContactPanl.onContactListener() {
                @Override
                public void onChat(long uid_target) {
                    ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                    intentData.uid_target = uid_target;
                    Intent intent_chat = new Intent(AttendanceStatisticsListActivity.this, ChatActivity.class);
                    intent_chat.putExtra("IntentData", intentData);
                    AttendanceStatisticsListActivity.this.startActivity(intent_chat);
                }

                @Override
                public void onSMS(long tel) {
                    // A phone number of 0 is treated as absent.
                    if (tel == 0)
                    {
                        showMessage("没有家长的电话号码");
                    }else{
                        TelUtils.startSendto(AttendanceStatisticsListActivity.this, tel);
                    }
                }

                @Override
                public void onTel(long tel) {
                    if (tel == 0)
                    {
                        showMessage("没有家长的电话号码");
                    }else{
                        TelUtils.startDial(AttendanceStatisticsListActivity.this, tel);
                    }
                }
            });
        }
        // show stores this member in the panel, so the chat, SMS and call callbacks receive this
        // member's gen_uid and gen_tel.
        contactPanl.show(this, memberBean);
    }

    private void editRemark(classMemberBean memberBean,int clickPosition){
        // Records the adapter position of the clicked row so the result handler knows which row to
        // update.
        mEditPosition = clickPosition;
        Intent intent = new Intent(this, AttendacneRemarkActivity.class);
        intent.putExtra("intent_att_id", memberBean.id);
        intent.putExtra("intent_att_remark", memberBean.remark);
        startActivityForResult(intent, REQUEST_REMARK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null)
        {
            // Acts only on a successful remark result with data, and checks the stored position
            // against the current list size before indexing.
            if (requestCode == REQUEST_REMARK && mEditPosition >= 0 && mEditPosition < recycleDatas.size())
            {
                StatisticsItemData itemData = recycleDatas.get(mEditPosition);
                if (itemData.mObject != null && itemData.mObject instanceof classMemberBean)
                {
                    classMemberBean member = (classMemberBean) itemData.mObject;
                    // The returned remark is written into the bean that the row already holds,
                    // then the row is rebound with the UPDATE_REMARK payload only.
                    member.remark = data.getStringExtra("intent_att_remark");
                    mAdapter.notifyItemChanged(mEditPosition, UPDATE_REMARK);//编辑备注成功，更新备注显示
                }
            }
        }
    }

    private void requestData() {
        showLoad();
        // Attendance types 1 and 2 use the same two-step fetch; any other type sends no request.
        switch (mData.getAttendanceType()){
            case 1:
                requestAttendanceDataEnum();//请求所有考勤枚举
                break;
            case 2:
                requestAttendanceDataEnum();//请求所有考勤枚举
                break;
            default://不支持的类型
                break;
        }
    }

    /**
     * First of two chained requests: it loads the level-0 summaries and passes their ids to
     * requestAttendanceData.
     */
    private void requestAttendanceDataEnum() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id", mData.id_level2);
            jsonObject.put("grade_id", mData.id_level1);
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("type", mData.attendanceState);
            // att_ids from the intent is sent as given, or as an empty string when it is null or
            // empty.
            jsonObject.put("att_ids", TextUtils.isEmpty(mData.att_ids) ? "" : mData.att_ids);
            int type = mData.getAttendanceType();
            jsonObject.put("attendance_type", type);//考勤类型
            // class_ids is filled only for attendance type 2; for other types it is sent empty.
            if (type == 2){
                jsonObject.put("class_ids", !TextUtils.isEmpty(mData.classids)?mData.classids:"");
            }else{
                jsonObject.put("class_ids", "");
            }
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("user_class_id", identity.class_id);
            // With no chosen date, selected_date is 0 and the current time is sent; with a chosen
            // date, selected_date is 1 and that date is sent.
            if (mData.mDate == null){
                jsonObject.put("selected_date",0);//取当前日期
                jsonObject.put("date", StringFormatUtil.getDateTimeString(new Date()));
            }else{
                jsonObject.put("selected_date",1);
                jsonObject.put("date", StringFormatUtil.getDateTimeString(mData.mDate));
            }
            mHostInterface.startTcp(this, 21, 16, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Clears the old rows (and notifies their removal) before refilling,
                            // so a repeated load does not duplicate entries.
                            resetData();//重置数据
                            JSONObject jsonContent = new JSONObject(result.getContent());
                            JSONArray jsonArray = jsonContent.optJSONArray("list");
                            StringBuilder attendanceIds = new StringBuilder();
                            if (jsonArray != null)
                            {
                                int size = jsonArray.length();
                                // Each id is followed by a comma, and the trailing comma is then
                                // dropped, for example ids 5 and 9 give "5,9," and then "5,9".
                                if (size > 0){
                                    for (int i = 0; i < size; i++)
                                    {
                                        JSONObject object = jsonArray.optJSONObject(i);
                                        if (object != null)
                                        {
                                            AttendanceCountBean bean = new AttendanceCountBean(object);
                                            dataLevel1.add(new StatisticsItemData(0, bean));
                                            attendanceIds.append(bean.attendance_id);
                                            attendanceIds.append(',');
                                        }
                                    }
                                    attendanceIds.deleteCharAt(attendanceIds.length() - 1);//去掉最后一个逗号
                                }
                            }
                            //请求学生列表数据
                            requestAttendanceData(attendanceIds.toString());
                        }catch (Exception e){
                            dismissLoad();
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestAttendanceData(String attendanceIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id", mData.id_level2);
            jsonObject.put("grade_id", mData.id_level1);
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("type", mData.attendanceState);
            // Sends the ids collected from the summaries rather than mData.att_ids.
            jsonObject.put("att_ids", TextUtils.isEmpty(attendanceIds)?"":attendanceIds);
            if (mData.mDate == null)
            {
                jsonObject.put("selected_date",0);//取当前日期
                jsonObject.put("date", StringFormatUtil.getDateTimeString(new Date()));
            }else{
                jsonObject.put("selected_date",1);
                jsonObject.put("date", StringFormatUtil.getDateTimeString(mData.mDate));
            }
            int type = mData.getAttendanceType();
            jsonObject.put("attendance_type", type);//考勤类型
            if (type == 2){
                jsonObject.put("class_ids", !TextUtils.isEmpty(mData.classids)?mData.classids:"");
            }else{
                jsonObject.put("class_ids", "");
            }
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("user_class_id", identity.class_id);
            // Page index 1 with size 999999 asks for all members in a single page.
            jsonObject.put("index", 1);
            jsonObject.put("size", 999999);
            mHostInterface.startTcp(this, 21, 18, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Dismissed before any branch so it is cleared on both success and failure.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonContent = new JSONObject(result.getContent());
                            JSONArray jsonArray = jsonContent.optJSONArray("list");
                            if (jsonArray != null)
                            {
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++)
                                {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    if (object != null)
                                    {
                                        classMemberBean bean = new classMemberBean(mData.attendanceState, object);
                                        // Groups members by attendance_id; the first member seen
                                        // for an id creates that id's list.
                                        List<StatisticsItemData> items = dataLevel2.get(bean.attendance_id, null);
                                        if (items == null)
                                        {
                                            items = new ArrayList<>();
                                            dataLevel2.put(bean.attendance_id, items);
                                        }
                                        items.add(new StatisticsItemData(1, bean));
                                    }
                                }
                            }
                            int size = dataLevel1.size();
                            if (size > 0)
                            {
                                // With exactly one summary, it is shown already expanded: the
                                // parent row first, then its members.
                                if (size == 1)//只有一个考勤
                                {
                                    StatisticsItemData level1Data = dataLevel1.get(0);
                                    recycleDatas.add(level1Data);//添加第一层级
                                    //单个考勤默认展开第二层级
                                    List<StatisticsItemData> items = dataLevel2.get(level1Data.getDataKey(), null);
                                    if (items != null && items.size() > 0)
                                    {
                                        recycleDatas.addAll(items);
                                    }
                                }else{
                                    // With several summaries, only the collapsed parent rows are
                                    // shown.
                                    recycleDatas.addAll(dataLevel1);
                                }
                            }
                            if (recycleDatas.size()>0) {
                                // resetData emptied the list and already notified that removal, so
                                // the whole new list can be announced as one insertion from
                                // position 0.
                                mAdapter.notifyItemRangeInserted(0, mAdapter.getItemCount());
                                // lion is the "no data" view, shown only when nothing is listed.
                                lion.setVisibility(View.INVISIBLE);
                            }else{
                                lion.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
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

    private void resetData() {
        // The size is captured before clearing because notifyItemRangeRemoved needs the old count.
        int size = recycleDatas.size();
        recycleDatas.clear();
        if (size > 0)//如果原来数量大于0，就要通知更新
        {
            mAdapter.notifyItemRangeRemoved(0, size);
        }
        dataLevel1.clear();
        dataLevel2.clear();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(mData.groupName);
    }

    /*
    * 判断条目下一个位置(position+1)是否与当前条目(position)类型不同,如果不同则具备展开条件，否则不具备展开条件.
    * */
    private boolean isNextDiffrent(int position)
    {
        // A row counts as expanded when the next row has a different level, for example rows
        // [L0,L1,L1,L0]: position 0 is open, and position 3 is last, so it is closed.
        return position < recycleDatas.size() - 1
                && recycleDatas.get(position).getLevel() != recycleDatas.get(position + 1).getLevel();
    }

    /**
     * Expansion state is not stored anywhere; it is read only from what follows the row in
     * recycleDatas.
     */
    private boolean isOpen(int position){
        return isNextDiffrent(position);
    }

    /*
    * 只有第一层级可展开：有子数据时把子条目插入到点击位置之后
    * */
    private boolean openItem(int level,int key,int clickPosition){
        if (level == 0)
        {
            List<StatisticsItemData> datas = dataLevel2.get(key, null);
            if (datas != null && datas.size() > 0)//有子数据才需要展开
            {
                // Computed before inserting, because the item count grows once the children are
                // added.
                boolean bottom = (clickPosition == mAdapter.getItemCount() - 1);//是否是底部
                // Inserts the same StatisticsItemData objects held in dataLevel2, not copies.
                recycleDatas.addAll(clickPosition+1, datas);
                mAdapter.notifyItemRangeInserted(clickPosition+1, datas.size());
                mAdapter.notifyItemChanged(clickPosition, UPDATE_ARROW);//展开后更新箭头的状态
                if (bottom)//底部的条目展开了
                {
                    // When the last row expands, the list scrolls so that this row sits at the top
                    // and its new children are visible.
                    mLayoutManager.scrollToPositionWithOffset(clickPosition,0);//回滚到指定位置
                }
                return true;//展开条件满足
            }
        }
        return false;//没有可展开数据,展开条件不满足;其他层级不支持展开
    }

    private void closeItem(int level,int clickPosition){
        if (level != 0)
            return;
        int nextPosition = clickPosition+1;
        int size = 0;
        // nextPosition stays fixed because each removal shifts later rows down; for example, a
        // click at 2 with level-1 rows at 3 and 4 and a level-0 row at 5 removes two rows and
        // notifies removal of the range (3, 2).
        while (nextPosition < recycleDatas.size())
        {
            if (recycleDatas.get(nextPosition).getLevel() == 1)
            {
                size++;
                recycleDatas.remove(nextPosition);
            }
            else
                break;
        }
        if (size > 0)//当前条目之下有子条目才需要通知更新列表
        {
            mAdapter.notifyItemRangeRemoved(nextPosition, size);
            mAdapter.notifyItemChanged(clickPosition, UPDATE_ARROW);//关闭后更新箭头的状态
        }
    }

    /**
     * Adapter over recycleDatas whose view type equals the row level (0 or 1).
     */
    private class AttendanceAdapter extends RecyclerView.Adapter<StatisticsItem>{

        @NonNull
        @Override
        public StatisticsItem onCreateViewHolder(@NonNull ViewGroup parent, int itemId) {
            // itemId is the view type from getItemViewType.
            switch (itemId){
                case 0:
                    StatisticsItem statisticsItem = new StatisticsItem(LayoutInflater.from(AttendanceStatisticsListActivity.this).inflate(R.layout.view_attendance_admin_statistics_item_level_1,parent,false));
                    statisticsItem.setOnClickItemListener(new StatisticsItem.onClickItemListener() {
                        @Override
                        public void onClickItem(StatisticsItem item) {
                            // The position is read at click time because insertions and removals
                            // shift rows after the holder was bound.
                            int clickPosition = item.getLayoutPosition();
                            // Toggles the row: it collapses if children follow it, otherwise it
                            // tries to expand.
                            if (isOpen(clickPosition))//当前处于展开状态
                            {
                                closeItem(0,clickPosition);
                            }else{
                                openItem(0, item.mData.getDataKey(), clickPosition);
                            }
                        }
                    });
                    statisticsItem.setDividerTop(false);
                    return statisticsItem;
                case 1:
                    StatisticsItem memberItem = new StatisticsItem(LayoutInflater.from(AttendanceStatisticsListActivity.this).inflate(R.layout.view_attendance_admin_statistics_member_item,parent,false));
                    // Member rows use the extended listener, which handles the phone button, the
                    // edit button and a whole-row click.
                    memberItem.setOnClickItemListener(new StatisticsItem.onClickItemListenerEx() {
                        @Override
                        public void onClickPhone(StatisticsItemData data) {
                            if (data.mObject != null && data.mObject instanceof classMemberBean){
                                showPhoneDailog((classMemberBean) data.mObject);
                            }
                        }

                        @Override
                        public void onClickEdit(int clickPosition, StatisticsItemData data) {
                            if (data.mObject != null && data.mObject instanceof classMemberBean){
                                editRemark((classMemberBean) data.mObject, clickPosition);
                            }
                        }

                        @Override
                        public void onClickItem(StatisticsItem item) {
                            // A uid of 0 leaves the click without effect.
                            long uid = item.getUID();
                            if (uid != 0)
                            {
                                Intent intent = new Intent(AttendanceStatisticsListActivity.this, AttendanceStudentActivity.class);
                                studentBean bean = new studentBean();
                                bean.uid = uid;
                                // The row's parent id is passed as the student's class_id.
                                bean.class_id = item.getParentId();
                                bean.card_num = item.getCard();
                                bean.show_name = item.getShowName();
                                // The date is sent as epoch milliseconds, or 0 when no date was
                                // chosen.
                                intent.putExtra("IntentData", new AttendacneStuIntentData(mData.getAttendanceType(), bean, mData.mDate!=null?mData.mDate.getTime():0));
                                startActivity(intent);
                            }
                        }
                    });
                    return memberItem;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull StatisticsItem holder, int position, @NonNull List<Object> payloads) {
            // With no payload a full bind is done; otherwise only the tagged parts are refreshed.
            if (payloads.isEmpty())
            {
                onBindViewHolder(holder,position);
            }else{
                // Every notifyItemChanged call in this class passes one of the two int constants,
                // so the payloads are read as Integers.
                for (int payload : (List<Integer>) (List) payloads)
                {
                    switch (payload)
                    {
                        case UPDATE_ARROW:
                            holder.updateArrow(isOpen(position));
                            break;
                        case UPDATE_REMARK:
                            // Only member (level-1) rows show a remark, so only they are
                            // refreshed.
                            int level = holder.mData.getLevel();
                            if (level == 0)
                            {
                                //一级备注不需要更新
                            }else if (level == 1){
                                holder.setRemark();
                                //二级备注需要更新
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull StatisticsItem holder, int position) {
            holder.setData(recycleDatas.get(position));
            // Only summary rows have an expand arrow, and it is set from the list adjacency that
            // isOpen checks.
            if (holder.mData.getLevel() == 0)
            {
                holder.updateArrow(isOpen(position));
            }
        }

        @Override
        public int getItemCount() {
            return recycleDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return recycleDatas.get(position).getLevel();
        }
    }
}
