/*
 * Shows one student's manual attendance records for a chosen day and lets the user contact the
 * person linked to a selected record. onCreate fills mData from one of three sources: the
 * "IntentData" extra (teacher mode), a push entity, or the logged-in identity. getStudentAtt then
 * asks ManualAttRequestUtils for the list, and onRequestObject receives it. The list contents
 * (attList) and the selection (mSelectedItemIndex for row highlighting, mSelectAtt as the target
 * of the contact, chat, push, SMS and call actions) are shared between the activity, the adapter
 * and each row holder. A date picked through SelectDateTime comes back in comfirm, which reloads
 * the list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.ManualAttHomeResult;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.common.SelectDateTimeImpl;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.TelUtils;

public class AttendanceManualStudentActivity extends BaseTitleActivity implements onRequestObjectListener<ManualAttHomeResult>,SelectDateTime.OnComfirm, OperateDialog.OnOperateListener {
    private AttAdapter mAdapter;
    private AttendanceManualStuIntentData mData;
    private TextView dateText;
    private SelectDateTime mSelectDate;
    private Date mSelectedDate = new Date();    //选择的考勤日期
    /**
     * Backing list read directly by AttAdapter; onRequestObject passes it to
     * RecyclerUtil.updateRecycler along with the new student_list, then reads its size, so the
     * same instance must stay in use.
     */
    private final List<MAttStudent> attList = new ArrayList<>();
    /**
     * Gap in pixels that the item decoration leaves below every row.
     */
    private int mDivider;
    /**
     * Position of the highlighted row, or -1 when none; getStudentAtt resets it before each load.
     */
    private int mSelectedItemIndex = -1;

    private IdentityBean mIdentity;
    private View mOperateLayoutWithChat;
    private View mOperateLayoutNoChat;

    private OperateDialog mOperateDialog;
    /**
     * Record that the contact, chat, push, SMS and call actions act on; each of them returns
     * without doing anything while this is null.
     */
    private MAttStudent mSelectAtt;
    /**
     * True only when the activity was opened with the "IntentData" extra; it is not changed after
     * onCreate, so the cached dialog's options stay valid.
     */
    private boolean isTeacher;
    /**
     * Empty-state view; getStudentAtt hides it before each request, and RecyclerUtil receives it
     * with the new data.
     */
    private View mLionText;
    private int mOperateTitleColor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_student);
        initLayout();
        // A present "IntentData" extra selects teacher mode; without it the data is built here
        // from a push entity or from the current identity.
        mData = (AttendanceManualStuIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            PushInfoEntity data = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            mData = new AttendanceManualStuIntentData();
            // No push entity either: use the logged-in identity. For user_type 1 the child uid
            // comes from the identity; any other type queries with the user's own uid.
            if (data == null) {
                mIdentity = BaseData.getInstance(this).getIdentity();
                mData.school_id = mIdentity.school_id;
                mData.class_id = mIdentity.class_id;
                mData.user_type = mIdentity.user_type;
                if (mIdentity.user_type == 1) {
                    mData.uid_child = mIdentity.uid_child;
                } else {
                    mData.uid_child = BaseData.getInstance(this).uid;
                }
                isTeacher = false;
            } else {
                mIdentity = new IdentityBean(data);
                mData.school_id = data.schoolID;
                mData.class_id = data.classID;
                mData.uid_child = data.uid_child;
                mData.user_type = data.identityType;
                isTeacher = false;
            }
            setTitleMiddle("手动考勤");
        } else {
            mIdentity = BaseData.getInstance(this).getIdentity();
            if (TextUtils.isEmpty(mData.student_name)) {
                setTitleMiddle("手动考勤");
            } else {
                setTitleMiddle(mData.student_name);
            }
            isTeacher = true;
            // dateStr is parsed with a midnight time appended so the list opens on that day; if
            // parsing returns null, the default of today is kept.
            if(!TextUtils.isEmpty(mData.dateStr)){
                Date date = StringFormatUtil.getDate(mData.dateStr + " 00:00:00");
                if(date != null){
                    mSelectedDate = date;
                    updateDate();
                }
            }
        }
        // Must run last, after mData is complete and mSelectedDate is final, because the request
        // reads both.
        getStudentAtt();
    }

    private void initLayout() {
        dateText = (TextView) findViewById(R.id.manual_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);

        mDivider = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mOperateTitleColor = getResources().getColor(R.color.common_text_grey_color);

        RecyclerView view = (RecyclerView) findViewById(R.id.manual_recycler);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setItemAnimator(new MDefaultItemAnimator());
        // The adapter only uses the default view type 0, so this raises the recycled-view pool for
        // every row.
        view.getRecycledViewPool().setMaxRecycledViews(0, 15);
        view.setHasFixedSize(true);
        mAdapter = new AttAdapter();
        view.setAdapter(mAdapter);
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, mDivider);
            }
        });
        mLionText = findViewById(R.id.attendance_nodata);

        mOperateLayoutWithChat = findViewById(R.id.manual_operate_layout_withchat);
        mOperateLayoutNoChat = findViewById(R.id.manual_operate_layout_nochat);
        findViewById(R.id.manual_contact).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_chat).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_push).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_send).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.manual_call).setOnClickListener(mUnDoubleClickListener);

        // Shows the initial date (today). The teacher branch in onCreate may replace it after
        // mData is read.
        updateDate();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Routes the bottom-bar buttons and the date label. Push, SMS and call are also reachable
        // through the dialog's OnClick.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.manual_date_text:
                        seletDate();
                        break;
                    case R.id.manual_contact:
                        contact();
                        break;
                    case R.id.manual_chat:
                        chat();
                        break;
                    case R.id.manual_push:
                        dopush();
                        break;
                    case R.id.manual_send:
                        sendto();
                        break;
                    case R.id.manual_call:
                        callto();
                        break;
                }
            }
        };
    }

    /**
     * Builds the bottom dialog lazily, once, with options chosen by isTeacher. For non-teachers,
     * each time the dialog is shown, the title is reset to the selected record's create_name in
     * grey.
     */
    private void contact(){
        if(mSelectAtt == null){
            return;
        }
        if(mOperateDialog == null) {
            if(isTeacher) {
                mOperateDialog = mHostInterface.getBottomOperateDialog(this, new String[]{getString(R.string.push_notice), "发短信", "打电话"});
            } else {
                mOperateDialog = mHostInterface.getBottomOperateDialog(this, new String[]{"发起会话", "发短信", "打电话"});
            }
            mOperateDialog.setOnClickListener(this);
        }
        if(!isTeacher){
            SpannableString name = new SpannableString("联系" + mSelectAtt.create_name);
            name.setSpan(new ForegroundColorSpan(mOperateTitleColor),0,name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mOperateDialog.setTitle(name);
        }
        mOperateDialog.show(this);
    }

    @Override
    public void OnClick(int pos) {
        switch (pos){
            case 0:
                if(isTeacher){
                    dopush();
                }else{
                    chat();
                }
                break;
            case 1:
                sendto();
                break;
            case 2:
                callto();
                break;
        }
    }

    private void dopush(){
        if(mSelectAtt == null){
            return;
        }
        // genearch_uid 0 means no parent is bound, so a message is shown instead of sending the
        // push.
        if(mSelectAtt.genearch_uid == 0){
            showMessage("该学生没有绑定家长");
            return;
        }
        ManualAttRequestUtils.attManualPush(this,mSelectAtt);
    }

    private void sendto(){
        if(mSelectAtt == null){
            return;
        }
        // Teachers need a bound parent first. For everyone, a tel of 0 means no phone number, and
        // the message names create_name for non-teachers. The record's message text becomes the
        // SMS body.
        if(isTeacher && mSelectAtt.genearch_uid == 0){
            showMessage("该学生没有绑定家长");
            return;
        }
        if(mSelectAtt.tel == 0){
            if(isTeacher){
                showMessage("该学生家长没有绑定手机号");
            }else{
                showMessage(mSelectAtt.create_name + "没有绑定手机号");
            }
            return;
        }
        TelUtils.startSendto(this, mSelectAtt.tel, mSelectAtt.message);
    }

    private void callto(){
        if(mSelectAtt == null){
            return;
        }
        if(isTeacher && mSelectAtt.genearch_uid == 0){
            showMessage("该学生没有绑定家长");
            return;
        }
        if(mSelectAtt.tel == 0){
            if(isTeacher){
                showMessage("该学生家长没有绑定手机号");
            }else{
                showMessage(mSelectAtt.create_name + "没有绑定手机号");
            }
            return;
        }
        TelUtils.startDial(this, mSelectAtt.tel);
    }

    private void chat(){
        if(mSelectAtt == null){
            return;
        }
        // Teachers open a chat with the parent only when both has_class_role and is_class_admin
        // are nonzero, and otherwise nothing happens. Non-teachers chat with the record's creator.
        if(isTeacher){
            if(mSelectAtt.has_class_role != 0 && mSelectAtt.is_class_admin != 0) {
                ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                data.backMessageCenter = false;
                data.uid_target = mSelectAtt.genearch_uid;
                ChatActivity.go(this,data);
            }
        }else{
            ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
            data.backMessageCenter = false;
            data.uid_target = mSelectAtt.create_uid;
            ChatActivity.go(this,data);
        }
    }

    private void updateDate() {
        dateText.setText(StringFormatUtil.getDateString(mSelectedDate));
    }

    private void seletDate() {
        if (mSelectDate == null) {
            mSelectDate = new SelectDateTimeImpl(this);
        }
        mSelectDate.SelectData(getTitleBar(), mSelectedDate, this);
    }

    @Override
    public void comfirm(Date date) {
        mSelectedDate = date;
        updateDate();

        getStudentAtt();
    }

    public void getStudentAtt() {
        // Clears the selection and hides the bottom bar before requesting, so actions from the
        // previous list are not offered while loading.
        showLoad();
        mSelectAtt = null;
        updateBottomOperate(null);
        mLionText.setVisibility(View.GONE);
        mSelectedItemIndex = -1;
        ManualAttRequestUtils.getStudentAttList(AttendanceManualStudentActivity.this, mData, mSelectedDate, AttendanceManualStudentActivity.this);
    }

    @Override
    public void onRequestObject(ManualAttHomeResult result, String error) {
        dismissLoad();
        if(result != null){
            RecyclerUtil.updateRecycler(mAdapter,attList,result.student_list,mLionText);
            if(mOperateDialog != null && mOperateDialog.isShowing()){
                mOperateDialog.dismiss();
            }

            if(isTeacher) {
                int size = attList.size();
                MAttStudent def = null;
                if(size > 0) {
                    def = attList.get(0);
                    // When the shown date equals the date passed in by the caller, the record
                    // whose manual_attendance_id equals attTypeId is selected. For example, with
                    // ids 5, 7, 9 and attTypeId 7, index 1 is selected; if nothing matches, index
                    // 0 with the first record is used. For any other date the first row is
                    // selected.
                    if(StringFormatUtil.getDateString(mSelectedDate).equals(mData.dateStr)) {
                        mSelectedItemIndex = 0;
                        for(int i = 0; i < size; i++) {
                            MAttStudent att = attList.get(i);
                            if(att.manual_attendance_id == mData.attTypeId) {
                                mSelectedItemIndex = i;
                                mSelectAtt = att;
                                break;
                            }
                        }
                        if(mSelectAtt == null) {
                            mSelectAtt = def;
                        }
                    } else {
                        mSelectedItemIndex = 0;
                        mSelectAtt = def;
                    }
                    // Payload 0 makes the adapter only refresh the selected state of that row.
                    mAdapter.notifyItemChanged(mSelectedItemIndex,0);
                }
                // The bottom bar's layout is chosen from the first record, def, and is hidden when
                // the list is empty.
                updateBottomOperate(def);
            }
        }else{
            showMessage(error);
        }
    }

    /**
     * Non-teachers never see the bar. Teachers see the chat variant when both role flags are
     * nonzero, and the no-chat variant otherwise.
     */
    private void updateBottomOperate(MAttStudent att) {
        if(!isTeacher){//如果不是老师
            mOperateLayoutNoChat.setVisibility(View.GONE);
            mOperateLayoutWithChat.setVisibility(View.GONE);
        } else {
            if(att == null) {
                mOperateLayoutNoChat.setVisibility(View.GONE);
                mOperateLayoutWithChat.setVisibility(View.GONE);
            }else {
                if (att.has_class_role != 0 && att.is_class_admin != 0) {
                    mOperateLayoutNoChat.setVisibility(View.GONE);
                    mOperateLayoutWithChat.setVisibility(View.VISIBLE);
                } else {
                    mOperateLayoutNoChat.setVisibility(View.VISIBLE);
                    mOperateLayoutWithChat.setVisibility(View.GONE);
                }
            }
        }
    }

    private class AttAdapter extends RecyclerView.Adapter<AttHolder> {
        @Override
        public AttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttHolder(LayoutInflater.from(AttendanceManualStudentActivity.this).inflate(R.layout.view_attendance_manual_student_item,parent,false));
        }

        @Override
        public void onBindViewHolder(AttHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object payload : payloads) {
                    holder.itemView.setSelected(position == mSelectedItemIndex);
                }
            }
        }

        @Override
        public void onBindViewHolder(AttHolder holder, int position) {
            holder.setData(attList.get(position));
            holder.itemView.setSelected(position == mSelectedItemIndex);
        }

        @Override
        public int getItemCount() {
            return attList.size();
        }
    }

    private class AttHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name,resutl, content1,content2,content3;
        private MAttStudent mAtt;
        AttHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_name);
            resutl = (TextView) view.findViewById(R.id.item_result);
            content1 = (TextView) view.findViewById(R.id.item_content_1);
            content2 = (TextView) view.findViewById(R.id.item_content_2);
            content3 = (TextView) view.findViewById(R.id.item_content_3);
            view.setOnClickListener(this);
        }

        /**
         * Result codes 1, 3 and 4 each get their own label; any other value, including 0 and 2,
         * shows the normal label.
         */
        private void setData(MAttStudent att) {
            mAtt = att;
            name.setText(att.manual_attendance_name);
            switch (att.attendance_result){
                case 1:
                    resutl.setText("迟到");
                    break;
                case 3:
                    resutl.setText("请假");
                    break;
                case 4:
                    resutl.setText("缺勤");
                    break;
                default:
                    resutl.setText("正常");
            }
            content1.setText(String.format(Locale.getDefault(), "考勤人：%s", att.create_name));
            // Both timestamps are formatted with StringFormatUtil.getDateTimeString.
            content2.setText(String.format(Locale.getDefault(),"考勤时间：%s", StringFormatUtil.getDateTimeString(att.create_time)));
            content3.setText(String.format(Locale.getDefault(),"提交时间：%s", StringFormatUtil.getDateTimeString(att.check_attendance_time)));
        }

        @Override
        public void onClick(View v) {
            if(mAtt != null) {
                if(isTeacher) {
                    int position = getLayoutPosition();
                    if(mSelectedItemIndex != position) {
                        mSelectAtt = mAtt;
                        int oldPosition = mSelectedItemIndex;
                        mSelectedItemIndex = position;
                        itemView.setSelected(true);
                        if(oldPosition >= 0 && oldPosition < mAdapter.getItemCount())
                            mAdapter.notifyItemChanged(oldPosition,0);
                    }
                } else {//如果不是老师,点击直接联系该成员
                    mSelectAtt = mAtt;
                    contact();
                }
            }
        }
    }
}
