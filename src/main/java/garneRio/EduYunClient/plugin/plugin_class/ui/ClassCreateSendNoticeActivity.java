/*
 * Lets the user pick or type people to invite into a class or, when groupType is 2, a group, sends
 * the invitation over the host TCP interface, and handles accounts the server could not invite.
 * Recipients come from the EditTextForSelectPerson field. They are typed by hand or picked in
 * ContactsActivity, whose picks arrive through the shared ContactsSelectedUtils.selectedData map.
 * On send, numeric entries become mInviteIdList, which is posted as uid_to. The reply is parsed in
 * resultInfo, and any ids it flags replace mInviteIdList, so the confirm dialog can either resend
 * to just those ids or open an SMS to the first one.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.InviteClassResult;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityLocalContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.EditTextForSelectPerson;

//新建班级发送邀请
public class ClassCreateSendNoticeActivity extends BaseTitleActivity {
    /**
     * Carries ClassID and groupType from the launching screen; it is read in onCreate and used by
     * the title, both request builders, both contact screens and the dialog.
     */
    private ActivityClassCreateSendNoticeIntentData intentData;
    private EditText noticeContent;
    private Dialog mNoticeDialog;
    private TextView sendByContacts, sendNotice;
    private EditTextForSelectPerson target;
    /**
     * uid strings of people already in the target field. The list is rebuilt in onClickRight and
     * extended in onActivityResult, so the same person is not added twice.
     */
    private ArrayList<String> mTargetContacts = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private String[] mChips = new String[]{};
    /**
     * Ids sent as uid_to. The list is filled from the target field on send, then overwritten in
     * resultInfo with the ids the server flagged, so a resend from the dialog only goes to those
     * ids.
     */
    private List<Long> mInviteIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the layout and click handlers are set up, since the handlers and the title
        // read intentData.
        getIntentData();
        setContentView(R.layout.activity_class_create_send_notice);
        init();
    }

    public void getIntentData() {
        Intent intent = getIntent();
        intentData = (ActivityClassCreateSendNoticeIntentData) intent.getSerializableExtra("IntentData");
    }

    private void init() {
        mAdapter = new ArrayAdapter<>(this, R.layout.chips_dropdown_item_1, mChips);
        mAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        sendNotice = findViewById(R.id.class_create_send_notice_send);
        sendNotice.setOnClickListener(mUnDoubleClickListener);
        sendByContacts = findViewById(R.id.class_create_send_notice_send_by_contacts);
        sendByContacts.setOnClickListener(mUnDoubleClickListener);
        noticeContent = findViewById(R.id.class_create_send_notice_content);
        // Entries of target carry showContent for display and realContent, which holds the uid
        // string when added from contacts.
        target = new EditTextForSelectPerson(this, (LinearLayout) findViewById(R.id.class_create_send_notice_target));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_create_send_notice_send:
                        List<EditTextForSelectPerson.TextContent> textContents = target.getInfoList(true);
                        // f is true when nothing was entered, in which case the user is prompted
                        // to enter or pick someone.
                        boolean f = textContents == null || textContents.size() == 0;
                        if (!f) {
                            mInviteIdList.clear();
                            for (int i = 0; i < textContents.size(); i++) {
                                // Entries whose realContent is not a number keep uid at 0 and are
                                // dropped; e.g. entries "12345" and "abc" yield a list holding
                                // only 12345. If every entry is dropped, the same prompt is shown
                                // instead of sending.
                                long uid = 0;
                                try {
                                    uid = Long.valueOf(textContents.get(i).realContent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (uid != 0) {
                                    mInviteIdList.add(uid);
                                }
                            }
                            if (mInviteIdList.size() == 0) {
                                showMessage("请输入或选择要邀请的人员");
                            } else {
                                // groupType 2: invite into a group instead of a class
                                if (intentData.groupType == 2) {
                                    sendGroupRequest();
                                } else {
                                    sendInviteRequest();
                                }
                            }
                        } else
                            showMessage("请输入或选择要邀请的人员");
                        break;
                    // Opens the local contact screen for this class with startActivity rather than
                    // for a result, so nothing comes back to target from this path.
                    case R.id.class_create_send_notice_send_by_contacts:
                        ActivityLocalContactIntentData localContactIntentData = new ActivityLocalContactIntentData();
                        localContactIntentData.classId = intentData.ClassID;
                        Intent intent = new Intent(ClassCreateSendNoticeActivity.this, LocalOfContactActivity.class);
                        intent.putExtra("IntentData", localContactIntentData);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void sendInviteRequest() {
        JSONObject object = new JSONObject();
        try {
            // Request body: sender uid, class id, the target ids as a JSON array and the notice
            // text. A JSONException is only printed, and the partly built body is still sent.
            object.put("uid_from", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.ClassID);
            object.put("message", noticeContent);
            object.put("uid_to", new JSONArray(mInviteIdList));
            object.put("message", noticeContent.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        // Main command 20, sub command 16; the reply comes back to send_invite_listener.
        HostImpl.getHostInterface(this).startTcp(ClassCreateSendNoticeActivity.this, 20, 16, object.toString(), send_invite_listener);
    }

    /**
     * Builds the same body as sendInviteRequest but sends it as main command 22, sub command 28,
     * with the same listener.
     */
    private void sendGroupRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid_from", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.ClassID);
            object.put("message", noticeContent);
            object.put("uid_to", new JSONArray(mInviteIdList));
            object.put("message", noticeContent.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        HostImpl.getHostInterface(this).startTcp(ClassCreateSendNoticeActivity.this, 22, 28, object.toString(), send_invite_listener);
    }

    final onTcpListener send_invite_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // A failed call shows the returned content text and ends loading; on success,
            // dismissLoad is left to resultInfo.
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                dismissLoad();
                return;
            }
            operationResult(result);
        }
    };

    private void operationResult(TcpResult result) {
        // Both invite paths route to resultInfo: main command 20 or 22, then sub command 16 or 28.
        // Any other pair falls through without action.
        switch (result.getMaincommond()) {

            case 20:
                operatioIpResult(result);
                break;
            case 22:
                operatioIpResult(result);
                break;
        }
    }

    private void operatioIpResult(TcpResult result) {
        switch (result.getSubcommond()) {
            case 16:
                resultInfo(result);
                break;
            case 28:
                resultInfo(result);
                break;
        }
    }

    public void resultInfo(TcpResult result) {
        // The reply is a JSON array of objects with failed_key and res; a missing field reads as 0
        // through optLong.
        ArrayList<InviteClassResult> dataList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result.getContent());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                InviteClassResult data = new InviteClassResult();
                data.failed_key = object.optLong("failed_key");//无法添加的Id
                data.res = object.optLong("res");
                dataList.add(data);
            }
            // An empty array means no id was reported back, so the invite is shown as successful
            // and the screen closes.
            if (dataList.size() == 0) {
                showMessage("邀请成功");
                finish();
            } else {
                boolean serviceFailed = false;
                mInviteIdList.clear();
                // An entry with res 0 keeps its id for a resend and sets serviceFailed. An entry
                // with res -2 or 3 keeps its id without setting the flag, and any other res drops
                // the id. E.g. [{failed_key:5,res:3},{failed_key:6,res:1}] leaves [5] with
                // serviceFailed false, so the dialog offers an SMS invite. If a res 0 entry were
                // also present, the dialog would offer a resend to every kept id.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).res == 0) {
                        mInviteIdList.add(dataList.get(i).failed_key);
                        serviceFailed = true;
                    } else if (dataList.get(i).res == -2 || dataList.get(i).res == 3)
                        mInviteIdList.add(dataList.get(i).failed_key);
                }
                // If every entry had another res value, nothing remains to report and the invite
                // counts as a success.
                if (mInviteIdList.size() == 0) {
                    showMessage("邀请成功");
                    finish();
                } else
                    showDeleteDialog(serviceFailed);
            }
            // Loading is dismissed on both branches, including after finish, and also on a parse
            // error.
            dismissLoad();
        } catch (JSONException e) {
            dismissLoad();
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        // groupType 2 selects the group wording for the title; every other value uses the class
        // wording.
        if (intentData.groupType == 2)
            setTitleMiddle("邀请加入群组");
        else
            setTitleMiddle("邀请加入班级");
        setDefaultBack();
        setTitleRight(getString(R.string.contacts));
    }

    @Override
    public void onClickRight() {
        // Passes the uids earlier picked from contacts as selectedId, leaving out entries flagged
        // addBySelf. Request code 1 is the one onActivityResult checks.
        ActivityClassContactIntentData localContactIntentData = new ActivityClassContactIntentData();
        localContactIntentData.class_id = intentData.ClassID;
        mTargetContacts.clear();
        List<EditTextForSelectPerson.TextContent> targetList = target.getInfoList(false);
        if (targetList != null) {
            for (int i = 0; i < targetList.size(); i++)
                if (!targetList.get(i).addBySelf)
                    mTargetContacts.add(targetList.get(i).realContent);
        }
        localContactIntentData.selectedId = mTargetContacts;
        Intent intent = new Intent(ClassCreateSendNoticeActivity.this, ContactsActivity.class);
        intent.putExtra("IntentData", localContactIntentData);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            List<EditTextForSelectPerson.TextContent> contents = new ArrayList<>();
            // Selections come back through the static ContactsSelectedUtils.selectedData map, not
            // the result Intent. A person whose uid string is already in mTargetContacts is
            // skipped. Each new person is recorded there and turned into a TextContent with
            // display name and uid.
            for (Map.Entry<String, PersonData> entry : ContactsSelectedUtils.selectedData.entrySet()) {
                PersonData person = entry.getValue();
                //判断是否已存在
                boolean f = false;
                for (int i = 0; i < mTargetContacts.size(); i++) {
                    if (mTargetContacts.get(i).equals("" + person.uid)) {//已存在
                        f = true;
                        break;
                    }
                }
                if (!f) {//不存在
                    mTargetContacts.add("" + person.uid);
                    EditTextForSelectPerson.TextContent content = new EditTextForSelectPerson.TextContent();
                    content.showContent = person.getShowName();
                    content.realContent = "" + person.uid;
                    contents.add(content);
                }
            }
            // Only the people added in this pass are handed to setInfoList.
            target.setInfoList(contents);
        }
    }


    /**
     * 提示未邀请成功的账号，确认后重新邀请或发送短信邀请
     */
    @SuppressLint("InflateParams")
    private void showDeleteDialog(final boolean serviceFailed) {
        mNoticeDialog = new AlertDialog.Builder(this).create();
        mNoticeDialog.getWindow().setBackgroundDrawableResource(R.drawable.pop_bg);
        View mNoticeView = LayoutInflater.from(this).inflate(R.layout.dialog_decide_layout, null);
        TextView mTitle = mNoticeView.findViewById(R.id.title);
        mTitle.setText("提示");
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        TextView mMessage = mNoticeView.findViewById(R.id.message);
        // Joins the ids with commas, e.g. [5, 8] gives "5,8". showDeleteDialog is only reached
        // with a non-empty list, so get(0) always finds an element.
        String notice = "" + mInviteIdList.get(0);
        for (int i = 1; i < mInviteIdList.size(); i++) {
            notice = notice + "," + mInviteIdList.get(i);
        }
        if (serviceFailed)
            mMessage.setText("以下账号未邀请成功：" + notice + "，是否重新发送邀请？");
        else
            mMessage.setText("以下账号不是系统用户：" + notice + "，是否发送短信邀请开通？");
        Button mCacel = mNoticeView.findViewById(R.id.cancel);
        mCacel.setText("取消");
        mCacel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoticeDialog.dismiss();
            }
        });
        Button mNext = mNoticeView.findViewById(R.id.next);
        mNext.setText("确定");
        mNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With serviceFailed, the kept ids are sent again through the request matching
                // groupType. Otherwise the first kept id is used as the phone number, and an SMS
                // is composed from the user's nickname and the class or group invite text.
                if (serviceFailed) {
                    if (intentData.groupType == 2)
                        sendGroupRequest();
                    else
                        sendInviteRequest();
                } else {
                    String telNumber = "" + mInviteIdList.get(0);
                    String smsMssage = "";
                    if (intentData.groupType == 2)
                        smsMssage = "我是" + BaseData.getInstance(getApplicationContext()).nick_name + "," + getString(R.string.invite_group_system_message);
                    else
                        smsMssage = "我是" + BaseData.getInstance(getApplicationContext()).nick_name + "," + getString(R.string.invite_class_system_message);
                    TelUtils.startSendto(ClassCreateSendNoticeActivity.this, telNumber, smsMssage);
                }
                mNoticeDialog.dismiss();
            }
        });
        // setContentView comes after show because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        mNoticeDialog.show();
        mNoticeDialog.setContentView(mNoticeView);
    }

}
