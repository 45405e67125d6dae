/*
 * Lets the user write a bulk message to the contacts held in the shared
 * ContactsSelectedUtils.selectedData map, and sends it by one of three routes. When the screen
 * opens, it reads the school or class id from the intent and asks the server, over TCP, for that
 * school's or class's SMS settings. The send click checks the text and the selection, then chooses
 * a route: TCP command 22/18 for send types 3 and 4, TCP command 22/9 for the other types, or the
 * device's SMS app through TelUtils. A successful server send stores the message in the local chat
 * list and database and writes the selection to a .dat file named by the returned id. It then
 * clears the shared selection and returns to HomeFragmentActivity. The settings objects stay null
 * until a TCP reply has been parsed, and mContactList is rebuilt from the shared map on resume and
 * again on each send click.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.view.SendCloudEditText;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Members such as showMessage, showLoad, dismissLoad, isloading, setTitleMiddle and
 * mUnDoubleClickListener are not declared here, so they come from BaseTitleActivity or its
 * parents.
 */
public class BatchSendingActivity extends BaseTitleActivity {

    /**
     * Shows the selected contacts; it is given the selection map and class id in onResume and this
     * activity through setParentActivity.
     */
    private SendCloudEditText mCloudEditText;
    /**
     * mContactCountText shows the recipient count; mShowUpText, when visible, restores the
     * collapsed send layout on click.
     */
    private TextView mContactCountText,mShowUpText;
    /**
     * mSchoolId and mClassId are filled only from the intent, and zero means absent; initData
     * tries the school first.
     */
    private int mSchoolId;
    private int mClassId;
    /**
     * A list copy of the values of the shared selection map, in the map's value order; used for
     * the count checks, the recipient name string and the device SMS numbers.
     */
    private List<PersonData> mContactList = new ArrayList<PersonData>();
    /**
     * Text placed in the editor at start; it is null when the intent carried no data.
     */
    private String mContent;
    private EditText mContentEditText;
    /**
     * Hidden on Shanxi builds and for send types 3 and 4; when it is visible but unchecked, the
     * send click goes straight to the server send with mMessageType 0.
     */
    private CheckBox mSystemCheckBox;
    /**
     * Holds the fields of the 22/17 reply; per the comment above getSchoolMsgInfo, group_sms_set
     * is 0 for default, 1 for system SMS and 2 for local SMS.
     */
    private class SchoolSmsSettingResult{
        public int school_id;
        public int group_sms_set;
        public int remain_sms_count;
    }
    /**
     * Stays null when the reply fails or never arrives; the send click then skips the school
     * block, so with the box checked no school route runs.
     */
    private SchoolSmsSettingResult mSchoolSmsSettingResult;
    /**
     * Holds the fields of the 22/16 reply, with the same group_sms_set codes as the school result.
     */
    private class ClassSmsSettingResult{
        public int class_id;
        public int is_creater;
        public int group_sms_set;
        public int remain_sms_count;
    }
    /**
     * Set only in the getClassMsgInfo callback, which initData calls only when mSchoolId is zero,
     * so at most one of the two result objects can be set.
     */
    private ClassSmsSettingResult mClassSmsSettingResult;
    /**
     * Sent as the "mes" field of the 22/9 request; it is set to 1 just before a system-SMS send
     * and reset to 0 at the end of sendMessage.
     */
    private int mMessageType = 0; //发送短信的方式 0 默认 1短信

    /**
     * Stores the data under the "IntentData" key; getIntentData casts it to
     * ActivityBatchSendingIntentData, so any other EduYunIntentData subtype makes that cast throw
     * ClassCastException.
     */
    public static void go(Activity activity, EduYunIntentData data) {
        Intent intent = new Intent(activity, BatchSendingActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads mContent, and before initData, which needs the
        // ids.
        getIntentData();
        setContentView(R.layout.activity_batch_sending);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the static selection each time the screen returns, so changes
        // made elsewhere to ContactsSelectedUtils.selectedData show in the list, the view and the
        // count.
        mContactList.clear();
        Collection<PersonData> personDataCollection = ContactsSelectedUtils.selectedData.values();
        mContactList.addAll(personDataCollection);
        mCloudEditText.setContacts(ContactsSelectedUtils.selectedData, true);
        mCloudEditText.setClassId(mClassId);
        mContactCountText.setText("您将发送消息给" + mContactList.size() + "位联系人");
        mShowUpText.setVisibility(View.GONE);
    }

    private void initView() {
        mContentEditText = findViewById(R.id.text_batch_msg_send);
        // An empty or null prefill leaves the editor as the layout defines it.
        if (!TextUtils.isEmpty(mContent)) {
            mContentEditText.setText(mContent);
        }

        mSystemCheckBox = findViewById(R.id.is_system_msg);
        // Send types 3 and 4 go through sendFriendGroupMessage, which never reads the checkbox, so
        // it is hidden for them.
        if(EduYunClientApp.isShanxi() || ContactsSelectedUtils.sSendType == 4 || ContactsSelectedUtils.sSendType == 3) {
            mSystemCheckBox.setVisibility(View.GONE);
        }
        mCloudEditText=findViewById(R.id.contacts_batch_msg_send);
        mContactCountText = findViewById(R.id.tip_send_conut);
        mCloudEditText.setParentActivity(this);
        findViewById(R.id.message_batch_send).setOnClickListener(mUnDoubleClickListener);
        mShowUpText = findViewById(R.id.display_up);
        // Reverses showUpOnClick: the collapsed contact view is expanded again and the send layout
        // comes back.
        mShowUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloudEditText.showBack();
                mShowUpText.setVisibility(View.GONE);
                findViewById(R.id.layout_send).setVisibility(View.VISIBLE);
            }
        });
        TextView sizeNum=(TextView)findViewById(R.id.text_size_limit);
        // Send type 4 allows 200 characters and every other type 130; the label and the
        // LengthFilter use the same test.
        sizeNum.setText(ContactsSelectedUtils.sSendType==4?"200字以内":"130字以内");
        // The filter is added after the prefill was set, so it limits later typing; the send click
        // repeats the length checks on the trimmed text.
        mContentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ContactsSelectedUtils.sSendType==4? 200:130)});
    }

    /**
     * Collapses the send area: the show-up text appears and layout_send is hidden until that text
     * is clicked.
     */
    public void showUpOnClick() {
        mShowUpText.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_send).setVisibility(View.GONE);
    }

    /**
     * Counts the shared map directly rather than mContactList, so the label follows the map before
     * the next onResume.
     */
    public void updateSelectData() {
        mContactCountText.setText("您将发送消息给" + ContactsSelectedUtils.selectedData.size() + "位联系人");
    }

    private void initData() {
        // With both ids zero no settings are fetched, both result objects stay null, and a
        // checked-box send takes no route.
        if (mSchoolId != 0) {
            getSchoolMsgInfo();
        } else if (mClassId != 0) {
            getClassMsgInfo();
        }
    }

    /*
    * {school_id 学校id int
    group_sms_set 群发短信设置 0=默认 1=系统短信 2=本地短信 int
    remain_sms_count 系统短信剩余条数 int }
    * */
    private void getSchoolMsgInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", mSchoolId);
            // Command 22/17 with body {"school_id": id}; the reply is handled in the listener
            // below.
            HostImpl.getHostInterface(getApplicationContext()).startTcp(22, 17, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    // Only a successful 22/17 reply is parsed; other replies are ignored without a
                    // message.
                    if (result.isSuccessed() && result.getMaincommond() == 22) {
                        if (result.getSubcommond() == 17) {
                            if (result == null) {
                                showMessage("当前网络不稳定，请稍后重试");
                            } else if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                            } else if (result.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    // The object is assigned before the getInt calls, so if a key
                                    // is missing, for example "school_id", the JSONException
                                    // leaves it with all fields 0, and group_sms_set 0 later opens
                                    // the type dialog.
                                    mSchoolSmsSettingResult = new SchoolSmsSettingResult();
                                    mSchoolSmsSettingResult.school_id = json.getInt("school_id");
                                    mSchoolSmsSettingResult.group_sms_set = json.getInt("group_sms_set");
                                    mSchoolSmsSettingResult.remain_sms_count = json.getInt("remain_sms_count");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /*
    * {class_id 班级id int
    is_creater int
    group_sms_set 群发短信设置 0=默认 1=系统短信 2=本地短信 int
    remain_sms_count 班级短信剩余条数 int　}
    * */
    private void getClassMsgInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The class request also carries the current user's uid from BaseData.
            jsonObject.put("class_id", mClassId);
            jsonObject.put("uid", BaseData.getInstance(getApplicationContext()).uid);
            // This overload also receives the activity as its first argument, unlike the school
            // request, which passes only the application context.
            HostImpl.getHostInterface(this).startTcp(this, 22, 16, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    // A failed reply shows the server's content text as the message.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // As in the school case, the object exists before parsing, so a
                            // missing key leaves the remaining fields at 0.
                            mClassSmsSettingResult = new ClassSmsSettingResult();
                            mClassSmsSettingResult.class_id = json.getInt("class_id");
                            mClassSmsSettingResult.is_creater = json.getInt("is_creater");
                            mClassSmsSettingResult.group_sms_set = json.getInt("group_sms_set");
                            mClassSmsSettingResult.remain_sms_count = json.getInt("remain_sms_count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    protected void getIntentData() {
        // Without the extra, both ids stay 0 and mContent stays null, so initData fetches nothing.
        if (getIntent().getSerializableExtra("IntentData") == null) {
            return;
        }
        ActivityBatchSendingIntentData intentData = (ActivityBatchSendingIntentData) getIntent().getSerializableExtra("IntentData");
        mSchoolId = intentData.school_id;
        mClassId = intentData.class_id;
        mContent = intentData.content;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("编辑群发内容");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        // The title's back arrow and the hardware back key both ask for confirmation before
        // finishing.
        showExitPagesDialog();
    }

    public void selectMoreContact() {
        // Picks the picker screen by send type: 5 and 1 open school contacts on page 1 or 0, 3 and
        // 2 open class members with isCircle true or false, 4 opens the friend list, and any other
        // value does nothing.
        switch (ContactsSelectedUtils.sSendType) {
            case 5:
                Intent intent = new Intent(this, SchoolContactsDetailActivity.class);
                intent.putExtra("IntentData",mSchoolId);
                intent.putExtra("index_page", 1);
                startActivity(intent);
                break;
            case 1:
                Intent intent0 = new Intent(this, SchoolContactsDetailActivity.class);
                intent0.putExtra("IntentData",mSchoolId);
                intent0.putExtra("index_page", 0);
                startActivity(intent0);
                break;
            case 3:
                Intent intent1 = new Intent(this, ClassMemberActivity.class);
                intent1.putExtra("IntentData", mClassId);
                intent1.putExtra("isCircle", true);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(this, ClassMemberActivity.class);
                intent2.putExtra("IntentData", mClassId);
                intent2.putExtra("isCircle", false);
                startActivity(intent2);
                break;
            case 4:
                Intent intent3 = new Intent(this, ContactsFriendActivity.class);
                startActivity(intent3);
                break;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A fresh listener is returned on each call; it reacts only to the message_batch_send view
        // id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.message_batch_send:
                        // A send already in progress, shown by the loading state, makes later
                        // clicks return at once.
                        if (isloading()) {
                            return;
                        }
                        // The checks use the trimmed text; for example, 150 trimmed characters
                        // pass for send type 4 (at most 200) but are rejected for type 2 (over
                        // 130).
                        if (TextUtils.isEmpty(mContentEditText.getText().toString().trim())) {
                            showMessage("请输入群发内容");
                            return;
                        } else if (mContentEditText.getText().toString().trim().length() > 130) {
                            if(ContactsSelectedUtils.sSendType!=4){
                                showMessage("内容字数不能超过130字");
                                return;
                            }else if(mContentEditText.getText().toString().trim().length()>200){
                                showMessage("内容字数不能超过200字");
                                return;
                            }
                        }
                        // The selection is checked in the shared map, not in mContactList, which
                        // may be older.
                        if (ContactsSelectedUtils.selectedData.size() == 0) {
                            showMessage("请选择好友后再发送");
                            return;
                        }
                        // The list is rebuilt from the map so the count comparisons, names and
                        // phone numbers below match the current selection.
                        mContactList.clear();
                        Collection<PersonData> personDataCollection = ContactsSelectedUtils.selectedData.values();
                        mContactList.addAll(personDataCollection);

                        // Types 3 and 4 skip the checkbox and the SMS settings and use command
                        // 22/18.
                        if((ContactsSelectedUtils.sSendType == 4 || ContactsSelectedUtils.sSendType == 3)){
                            showLoad();
                            sendFriendGroupMessage();
                        }else{
                            if (mSystemCheckBox.isChecked()) {
                                // Only one result object can be non-null, so at most one of this
                                // block and the class block below runs.
                                if (mSchoolId != 0 && mSchoolSmsSettingResult != null) {
                                    switch (mSchoolSmsSettingResult.group_sms_set) {
                                        case 0: //默认选择
                                            showMsgTypeDialog();
                                            break;
                                        case 1: //系统短信
                                            // For example, with 5 remaining system messages and 8
                                            // contacts, the dialog offering the device's SMS is
                                            // shown instead of sending.
                                            if (mSchoolSmsSettingResult.remain_sms_count < mContactList.size()) {
                                                //不足
                                                showMsgCountDialog();
                                            } else {
                                                //充足
                                                mMessageType = 1;
                                                // mMessageType was set to 1 just above, so
                                                // sendMessage puts "mes": 1 in the request.
                                                showLoad();
                                                sendGroupMessage();
                                            }
                                            break;
                                        case 2: // 本地短信
                                            // Setting 2 sends through the device's SMS app with no
                                            // server request and no loading state.
                                            showMessage("自有短信");
                                            sendSelfMessage();

                                            break;
                                    }
                                }
                                if (mClassId != 0 && mClassSmsSettingResult != null) {
                                    switch (mClassSmsSettingResult.group_sms_set) {
                                        case 0: //默认选择
                                            showMsgTypeDialog();
                                            break;
                                        case 1: //系统短信
                                            if (mClassSmsSettingResult.remain_sms_count < mContactList.size()) {
                                                //不足
                                                if (DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(getApplicationContext()).uid) == 0) {
                                                    // A user identity of 0 in this class gets the dialog
                                                    // with the buy link; any other identity gets the
                                                    // dialog offering only the device's SMS.
                                                    showMsgCountBuyDialog();
                                                } else {
                                                    showMsgCountNoBuyDialog();
                                                }

                                            } else {
                                                //充足
                                                mMessageType = 1;
                                                showLoad();
                                                sendGroupMessage();
                                            }
                                            break;
                                        case 2: // 本地短信
                                            sendSelfMessage();
                                            break;
                                    }
                                }
                            }else{
                                // Unchecked box: mMessageType is still 0, because each sendMessage
                                // call resets it, so a plain server send is requested.
                                showLoad();
                                sendGroupMessage();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Builds a comma list of recipient uids; for example uids 7, 9 and 12 give "7,9,12", and an
     * empty list gives "".
     */
    private void sendFriendGroupMessage(){
        String receiveUids="";
        for (int i = 0; i < mContactList.size(); i++) {
            PersonData personData=mContactList.get(i);
            String ids=i == 0 ? String.valueOf(personData.uid) : "," + personData.uid;
            receiveUids=receiveUids+ids;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("context", mContentEditText.getText().toString().trim());
            jsonObject.put("uid_send", BaseData.getInstance(getApplicationContext()).uid);
            jsonObject.put("uids",receiveUids);
            jsonObject.put("send_type",1);

            // Command 22/18 with the trimmed text, the sender uid, the uid list and send_type 1.
            HostImpl.getHostInterface(getApplicationContext()).startTcp(22, 18, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    // The loading state ends on every reply, before any result checks.
                    dismissLoad();
                    if (result.getMaincommond() == 22) {
                        if (result.getSubcommond() == 18) {
                            if (result == null) {
                                showMessage("当前网络不稳定，请稍后重试");
                            } else if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                            } else if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    long res = jsonObject.getLong("res");
                                    // A positive res counts as success; it becomes the group
                                    // message id for the local record and the name of the .dat
                                    // file.
                                    if (res > 0) {
                                        //成功
                                        String msgNames = "";
                                        for (int i = 0; i < mContactList.size(); i++) {
                                            //显示的名字
                                            String showName = mContactList.get(i).real_name;
                                            // Falls back to the nickname when real_name is empty
                                            // or is the literal text "null".
                                            if (TextUtils.isEmpty(showName) || showName.equals("null")) {
                                                showName = mContactList.get(i).nick_name;
                                            }
                                            // For example, nick "amy" with real name "Li" and uid
                                            // 5, then nick "bo" with no real name and uid 6, give
                                            // "amy(Li)&&&<><>5<123456789>bo(bo)&&&<><>6".
                                            msgNames = msgNames + (i == 0
                                                    ? mContactList.get(i).nick_name + "(" + showName + ")"
                                                    : "<123456789>" + mContactList.get(i).nick_name + "(" + showName + ")") + "&&&<><>" + mContactList.get(i).uid;
                                        }
                                        // saveToLocal writes the selection file from
                                        // ContactsSelectedUtils.selectedData, so it must run
                                        // before clear(), or the file would hold an empty
                                        // selection.
                                        saveToLocal(msgNames, res);
                                        ContactsSelectedUtils.clear();
                                        sendSuccessJumpActivity(msgNames);
                                    } else {
                                        showMessage("发送失败，请重试");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Delegates to sendMessage; both paths with and without system SMS reach the server through
     * this method.
     */
    private void sendGroupMessage() {
        sendMessage();
    }

    //服务器群发短信
    private void sendMessage(){
        // Four comma lists are built in parallel, so each tel list lines up entry by entry with
        // its id list.
        String uidTeacher = "";
        String uidTeacherTel = "";
        String uidParent = "";
        String uidParentTel = "";
        for (Map.Entry<String, PersonData> entry : ContactsSelectedUtils.selectedData.entrySet()) {
            String key = entry.getKey();
            PersonData personData = entry.getValue();

            // The child uid and the class id are decoded from the selection key, not from the
            // PersonData.
            long childid = ContactsSelectedUtils.getChildUid(key);
            int classId = ContactsSelectedUtils.getClassId(key);
            // A non-zero child uid marks the entry as a parent: the parent id is looked up for
            // that class, uid and child, and the contact's phone number is added to the parent
            // lists.
            if (childid != 0) {
                //家长
                //查找
                int genearch_id = childid != 0 ? DBCacheImpl.getgereach_id(classId, personData.uid, childid) : 0;
                uidParent = uidParent + (uidParent.length() == 0 ? genearch_id : "," + genearch_id);
                uidParentTel = uidParentTel + (uidParentTel.length() == 0 ? personData.tel : "," + personData.tel);
            } else {
                //添加
                if (classId != 0) { //班级
                    //身份为3且不是学生的成员不发送
                    if (DBCacheImpl.getUser_identity(classId, personData.uid) == 3
                            && DBCacheImpl.getIs_student(classId, personData.uid) == 0){
                        // A class member whose identity is 3 and who is not marked as a student is
                        // left out of both server lists.
                        continue;
                    }

                }

                // All other entries, including those with class id 0, go into the teacher uid and
                // phone lists.
                uidTeacher = uidTeacher + (uidTeacher.length() == 0 ? personData.uid : "," + personData.uid);
                uidTeacherTel = uidTeacherTel + (uidTeacherTel.length() == 0 ? personData.tel : "," + personData.tel);

            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("context", mContentEditText.getText().toString().trim());
            jsonObject.put("uid_send", BaseData.getInstance(getApplicationContext()).uid);
            jsonObject.put("school_id", mSchoolId);
            jsonObject.put("uid_teacher", uidTeacher);
            jsonObject.put("tel_teacher", uidTeacherTel);
            jsonObject.put("genearch_ids", uidParent);
            jsonObject.put("tel_genearch", uidParentTel);
            jsonObject.put("mes", mMessageType);
            // send_type is 0 for a school; for a class it is 0 when the sender's identity is 0 and
            // 1 otherwise; with neither id set, the key is left out.
            if (mSchoolId != 0){
                jsonObject.put("send_type", 0);
            }else if (mClassId!= 0){

                if (DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(getApplicationContext()).uid)
                        == 0){
                    jsonObject.put("send_type", 0);
                }else{
                    jsonObject.put("send_type", 1);
                }
            }
            // class_id_teacher is always sent, including 0 when only a school id is set.
            jsonObject.put("class_id_teacher", mClassId);

            // Command 22/9 carries the four lists, the text and the "mes" flag.
            HostImpl.getHostInterface(getApplicationContext()).startTcp(22, 9, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    // The reply handling is posted with runOnUiThread, because it dismisses the
                    // loader, shows messages and moves to another screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoad();
                            if (tcpResult == null) {
                                showMessage("当前网络不稳定，请稍后重试");
                            } else if (!tcpResult.isSuccessed()) {
                                showMessage(tcpResult.getContent());
                            } else if (tcpResult.isSuccessed() && tcpResult.getMaincommond() == 22
                                    && tcpResult.getSubcommond() == 9){

                                if (tcpResult.getMaincommond() == 22){
                                    if (tcpResult.getSubcommond() == 9) {
                                        if (tcpResult.isSuccessed()) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                                long res = jsonObject.getLong("res");
                                                if (res > 0) {
                                                    //成功
                                                    String msgNames = "";
                                                    for (int i = 0; i < mContactList.size(); i++) {
                                                        //显示的名字
                                                        String showName = mContactList.get(i).real_name;
                                                        if (TextUtils.isEmpty(showName) || showName.equals("null")) {
                                                            showName = mContactList.get(i).nick_name;
                                                        }
                                                        msgNames = msgNames + (i == 0
                                                                ? mContactList.get(i).nick_name + "(" + showName + ")"
                                                                : "<123456789>" + mContactList.get(i).nick_name + "(" + showName + ")") + "&&&<><>" + mContactList.get(i).uid;
                                                    }
                                                    // As in the friend path, the local save comes before
                                                    // clear() so the selection file still sees the
                                                    // contacts.
                                                    saveToLocal(msgNames, res);
                                                    //跳转
                                                    ContactsSelectedUtils.clear();
                                                    sendSuccessJumpActivity(msgNames);

                                                } else {
                                                    // A non-positive res shows the server's res_msg;
                                                    // optString gives an empty string if that key is
                                                    // missing.
                                                    showMessage(jsonObject.optString("res_msg"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    });
                }
            });
        }catch (Exception e){
            // Reached when building the JSON or starting the request throws; the loading state
            // started by the caller is not dismissed here.
            showMessage("发送失败，请重试");
        }
        // This reset runs as soon as the request has started, not after the reply; the "mes" value
        // was already written into the JSON string.
        mMessageType = 0;

    }

    /**
     * Records the sent message as a message from the current user: senderName holds the recipient
     * name string, groupName is the fixed key "10000001", groupMsgId is the server's res, and
     * messageId is the current time in milliseconds.
     */
    private void saveToLocal(String groupMsgName,Long groupId) {
        ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        chatMsgInfo.getterName = BaseData.getInstance(this).uid + "";
        chatMsgInfo.senderName = groupMsgName;
        chatMsgInfo.groupName = "10000001";
        chatMsgInfo.bSelf = true;
        chatMsgInfo.status = 2;
        chatMsgInfo.messageType = 0;
        chatMsgInfo.groupMsgId = groupId;
        chatMsgInfo.content = mContentEditText.getText().toString().trim();
        chatMsgInfo.messageId = System.currentTimeMillis();
        chatMsgInfo.msg_unread = 0;

        List<ChatMsgInfo> chatMsgInfos;
        // When no list exists under "10000001", a new one is registered under that key before the
        // message is added to it.
        if (ChatUtils.getMessageGroupListForUser(this, "10000001") == null) {
            chatMsgInfos = new ArrayList<>();
            ChatUtils.setMessageListForUser("10000001", chatMsgInfos);
        } else {
            chatMsgInfos = ChatUtils.getMessageGroupListForUser(this, "10000001");
        }

        chatMsgInfos.add(chatMsgInfo);

        // The same message is also inserted into the chat database opened for the current uid.
        ChatDBImpl chatDB = new ChatDBImpl(this, BaseData.getInstance(this).uid);
        chatDB.insert(chatMsgInfo);
        saveSelectContactsFile(groupId);

    }

    /**
     * Writes to <local cache path>/<id>.dat; for example, res 42 gives ".../42.dat". A later send
     * with the same id overwrites the file.
     */
    private void saveSelectContactsFile(long fileName){
        String path = LocalCacheUtil.getLocalPath(getApplicationContext()) + "/" + fileName + ".dat";
        File file = new File(path);
        ContactsSelectedFile contactsSelected = new ContactsSelectedFile();
        // The map is copied into the file object, so the clear() that follows the save does not
        // empty what is written.
        contactsSelected.selectedData.putAll(ContactsSelectedUtils.selectedData);
        contactsSelected.mClassId = this.mClassId;
        contactsSelected.mSchoolId = this.mSchoolId;
        contactsSelected.mSendType = ContactsSelectedUtils.sSendType;
        try {
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(fos);
            // writeObject needs ContactsSelectedFile and everything it holds to be Serializable; a
            // failure is caught and only printed.
            oos.writeObject(contactsSelected);
            oos.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //当前系统短信数量不足，是否购买？
    private void showMsgCountBuyDialog(){
        // The confirm button opens the asset SMS-service page with the uid, class id and class
        // name, falling back to the id when the name is empty. It does nothing if mClassId is 0 or
        // the class is not in DBCache.classUserArray.
        CommonDialog.Build(this).setTitle("提示").setMessage("当前系统短信数量不足，是否购买？")
                .setConfirm("去购买", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClassId != 0) {
                            ClassData classData = DBCache.classUserArray.get(mClassId);
                            if (classData != null) {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url = "file:///android_asset/mall/producttypedetail.html?product_type=6&uid=" + BaseData.getInstance(getApplicationContext()).uid + "&class_ids=" + classData.class_id + "&class_names="
                                        + (StringFormatUtil.isStringEmpty(classData.getClassName())?classData.class_id:classData.getClassName()) + "&type=" + 0;
                                intentData.title = "短信服务";
                                WebViewActivity.webActivity(BatchSendingActivity.this, intentData);
                            }

                        }
                    }
                }).showconfirm();
    }

    /**
     * Finishes only when the user confirms; dismissing the dialog keeps the text being written.
     */
    private void showExitPagesDialog(){
        CommonDialog.Build(this).setTitle("提示").setMessage("当前正在编辑页面，确定退出吗？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
    }

    //当前系统短信数量不足，仅群主可购买，是否使用自有短信？
    private void showMsgCountNoBuyDialog(){
        // Shown from the class system-SMS branch when the user's identity is not 0, and from the
        // type dialog's school branch when the count is too low.
        CommonDialog.Build(this).setTitle("提示").setMessage("当前系统短信数量不足，仅群主可购买，是否使用自有短信？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming sends with the device SMS; the toast below appears only when
                        // the clicked view is a CheckBox.
                        sendSelfMessage();
                        if (v instanceof CheckBox){
                            CheckBox checkBox = (CheckBox) v;
                            if (checkBox.isChecked()){
                                showMessage("是");
                            }else{
                                showMessage("否");
                            }
                        }
                    }
                }).showconfirm();
    }

    //系统短信数量不足是否使用自有短信？
    private void showMsgCountDialog(){
        // Shown from the school setting-1 branch when the remaining system count is below the
        // number of contacts.
        CommonDialog.Build(this).setTitle("提示").setMessage("系统短信数量不足是否使用自有短信？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSelfMessage();
                    }
                }).showconfirm();
    }

    /**
     * Ticking the dialog's checkbox stores the "don't show again" flag; once it is true, the
     * self-SMS option in showMsgTypeDialog sends directly without this dialog.
     */
    private void showUseSelfMsgDialog(){
        CommonDialog.Build(this).setTitle("提示").setMessage("是否使用自有短信？")
                .setCheckBox(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CheckBox){
                            CheckBox checkBox = (CheckBox) v;
                            saveForbidDisplay(checkBox.isChecked());
                        }
                    }
                }).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelfMessage();
            }
        }).showCheckBox();

    }

    /**
     * Shown for group_sms_set 0: the system option compares the remaining count with the contact
     * count, and the self option goes through the device's SMS app.
     */
    private void showMsgTypeDialog(){
        CommonDialog.Build(this).setTitle("选择短信内容")
                .setSystemMsg(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with 3 remaining and 4 contacts, the school branch opens the
                        // no-buy dialog; with 10 remaining, it sets mMessageType to 1 and sends.
                        if (mSchoolSmsSettingResult != null) {
                            if (mSchoolSmsSettingResult.remain_sms_count < mContactList.size()) {
                                //不足
                                showMsgCountNoBuyDialog();
                            } else {
                                //充足
                                mMessageType = 1;
                                showLoad();
                                sendGroupMessage();
                            }
                        }

                        // A short class count opens the buy dialog here whatever the user's
                        // identity, unlike the send-click branch.
                        if (mClassSmsSettingResult != null) {
                            if (mClassSmsSettingResult.remain_sms_count < mContactList.size()) {
                                //不足
                                showMsgCountBuyDialog();
                            } else {
                                //充足
                                mMessageType = 1;
                                showLoad();
                                sendGroupMessage();
                            }
                        }

                    }
                }).setSelfMsg(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag defaults to false, so the confirmation dialog appears until the user
                // ticks its checkbox.
                if (!getForbidDisplay()) {
                    showUseSelfMsgDialog();
                } else {
                    sendSelfMessage();
                }
            }
        }).showChooseMsgType();
    }

    /**
     * Hands the work to TelUtils with a comma list of the non-empty phone numbers and the trimmed
     * text; nothing is saved locally and the selection is not cleared.
     */
    private void sendSelfMessage() {
        //调用本机发送短信
        String receiverTeacherTel="";
        for (int i = 0; i < mContactList.size(); i++) {
            if (!TextUtils.isEmpty(mContactList.get(i).tel)) {
                receiverTeacherTel = receiverTeacherTel + (receiverTeacherTel.length() == 0 ? mContactList.get(i).tel : "," + mContactList.get(i).tel);
            }
        }
        TelUtils.startSendto(this, receiverTeacherTel, mContentEditText.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        // Same confirmation as the title's back arrow, so back never leaves the screen without a
        // prompt.
        showExitPagesDialog();
    }

//记录是否勾选不在提示
    private void saveForbidDisplay(boolean isForbid){
        // The flag is shared app-wide under the "EduYunClientApp" file and
        // the "isForbid" key, so the reader below must use the same pair.
        SharedPreferences boot=getApplicationContext().getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed=boot.edit();
        ed.putBoolean("isForbid",isForbid);
        // commit() writes synchronously; its boolean result is not checked.
        ed.commit();
    }

//得到是否勾选不再提示
    private boolean getForbidDisplay(){
        SharedPreferences boot=getApplicationContext().getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE);
        // Reads the same file and key as saveForbidDisplay, with false when the value was never
        // stored.
        return boot.getBoolean("isForbid",false);
    }

    private void sendSuccessJumpActivity(String msgNames){
        //跳转页面
        ActivityListUtil.BackActivity(BatchSendingActivity.this, HomeFragmentActivity.class);
        // First returns to HomeFragmentActivity through ActivityListUtil, then selects home page
        // index 2.
        HomeFragmentActivity.setHomePage(BatchSendingActivity.this, 2);
    }

}
