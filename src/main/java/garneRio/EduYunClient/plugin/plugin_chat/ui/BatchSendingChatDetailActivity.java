/*
 * Shows one earlier batch message: its text, the contacts it went to, and a button to send the
 * same text again to those contacts. The batch id from the intent names a file of serialized
 * contacts in the local cache. initData reads that file before initView fills the screen, and with
 * id 0 the screen shows an empty selection. Resending copies that selection into the shared
 * ContactsSelectedUtils state and opens BatchSendingActivity, while the title's right button opens
 * the send-state screen with the same intent data.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityBatchChatIntentDetailData;
import garneRio.EduYunClient.plugin.plugin_chat.view.SendDetailCloudEditText;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BatchSendingChatDetailActivity extends BaseTitleActivity {

    private TextView mContactCountText;
    private TextView mContentEditText;
    private List<PersonData> mContacts = new ArrayList<>();
    private SendDetailCloudEditText mCloudEditText;
    /**
     * Starts empty so that initView can read it even when no file is loaded.
     */
    private ContactsSelectedFile mContactsSelectedFile = new ContactsSelectedFile();
    private TextView mSawUpText;
    private String mContent;
    private long mMsgId;

    public static void go(Activity activity, EduYunIntentData activityBatchChatIntentData) {
        final Intent intent = new Intent(activity, BatchSendingChatDetailActivity.class);
        intent.putExtra("IntentData", activityBatchChatIntentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any shared selection left over from earlier screens before this screen adds its
        // own on resend.
        ContactsSelectedUtils.clear();
        getIntentData();
        setContentView(R.layout.activity_batch_chat_detail);
        // initData runs first because initView reads the loaded selection for the count, the
        // contact view and the resend data.
        initData();
        initView();
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        // The extra must be an ActivityBatchChatIntentDetailData; only msgId and content are taken
        // from it here.
        ActivityBatchChatIntentDetailData info = (ActivityBatchChatIntentDetailData) intent.
                getSerializableExtra("IntentData");
        mMsgId = info.msgId;
        mContent = info.content;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("群发助手");
        setDefaultBack();
        setTitleRight("发送详情");
    }

    @Override
    public void onClickRight() {
        // Reads the original extra again and passes it on unchanged.
        final ActivityBatchChatIntentDetailData activityBatchSend = (ActivityBatchChatIntentDetailData)
                getIntent().getSerializableExtra("IntentData");
        BatchSendingStateDetailActivity.go(BatchSendingChatDetailActivity.this, activityBatchSend);
    }

    private void initView() {
        this.mContactCountText = (TextView) this.findViewById(R.id.tip_send_conut);
        // mContactsSelectedFile is still an empty selection here when mMsgId was 0, since initData returned
        // early.
        mContactCountText.setText("您已发送给" + this.mContactsSelectedFile.selectedData.size() + "位联系人");
        this.mContentEditText = (TextView) this.findViewById(R.id.text_batch_msg_send);
        mContentEditText.setText(this.mContent);
        this.mCloudEditText = (SendDetailCloudEditText) findViewById(R.id.contacts_batch_msg_send);
        mCloudEditText.setContacts(mContactsSelectedFile.selectedData, false);
        mCloudEditText.setClassId(mContactsSelectedFile.mClassId);
        mCloudEditText.setParentActivity(this);
        findViewById(R.id.message_batch_send).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // The saved contacts and send type go into the shared ContactsSelectedUtils state,
                // while class id, school id and content go into the intent data.
                ContactsSelectedUtils.selectedData.putAll(mContactsSelectedFile.selectedData);
                final ActivityBatchSendingIntentData activityBatchSend = new ActivityBatchSendingIntentData();
                activityBatchSend.class_id = mContactsSelectedFile.mClassId;
                activityBatchSend.school_id = mContactsSelectedFile.mSchoolId;
                activityBatchSend.content = mContent;
                ContactsSelectedUtils.sSendType = mContactsSelectedFile.mSendType;
                BatchSendingActivity.go(BatchSendingChatDetailActivity.this, activityBatchSend);
            }
        });
        // Set up only once; a click hides this text and calls showBack on the contact view.
        if (mSawUpText == null) {
            mSawUpText = (TextView) findViewById(R.id.saw_display_up);
            mSawUpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSawUpText.setVisibility(View.GONE);
                    mCloudEditText.showBack();
                }
            });
        }
    }

    /**
     * Public so that code holding a reference to this activity can show the saw_display_up text
     * again after its click handler has hidden it.
     */
    public void showMore() {
        mSawUpText.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // A msgId of 0 means there is no saved batch to load, so the empty selection is kept.
        if (mMsgId == 0) {
            return;
        }
        mContactsSelectedFile = getContactsSelectedFile();
        mContacts.addAll(mContactsSelectedFile.selectedData.values());
    }

    private ContactsSelectedFile getContactsSelectedFile() {
        // The file name is the batch id plus .dat under the local cache path, so msgId 42 reads
        // <cache path>/42.dat.
        final String path = LocalCacheUtil.getLocalPath(getApplicationContext()) + "/" + mMsgId + ".dat";
        File file = new File(path);
        if (!file.exists()) {
            showMessage("联系人文件不存在");
            return new ContactsSelectedFile();
        }
        FileInputStream fi;
        ContactsSelectedFile selectedFile = new ContactsSelectedFile();
        // Reads the whole ContactsSelectedFile back with Java serialization. Any failure,
        // including a different class stored in the file, is printed and leaves the empty instance
        // to be returned.
        try {
            fi = new FileInputStream(file);
            final ObjectInputStream ois = new ObjectInputStream(fi);
            selectedFile = (ContactsSelectedFile) ois.readObject();
            ois.close();
            fi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedFile;
    }
}
