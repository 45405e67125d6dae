/*
 * Lets the user pick people, send them a family-circle invitation over a TCP request, and handle
 * accounts that fail. Recipients live in an EditTextForSelectPerson: the right title button opens
 * ContactsActivity with the ids already chosen, and onActivityResult merges
 * ContactsSelectedUtils.selectedData back into the field, using mTargetContents to skip
 * duplicates. The send button turns each entry's realContent into a long and calls
 * sendInviteRequest. That method posts a JSON body and reads back a JSON array of failure entries;
 * an empty array means full success, otherwise showDeleteDialog explains the failures and may
 * resend or open an SMS. Leaving by back, by the left title button or after full success first
 * resets the shared ContactsSelectedUtils state.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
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
import garneRio.EduYunClient.plugin.plugin_class.ui.LocalOfContactActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityLocalContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.EditTextForSelectPerson;

public class InviteActivity extends BaseTitleActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from ContactsActivity.
     */
    private final int GET_CONTACT_REQUEST_CODE = 1;//异步获得通讯录
    EditText contentEdit;
    TextView sendButton, contactButton;
    private EditTextForSelectPerson target;
    /**
     * Starts as an empty array, so the adapter built in init() begins with no entries.
     */
    private String[] mChips = {};//自动完成的字符串集合。

    //已选中的邀请对象
    private ArrayList<String> mTargetContents = new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        init();
    }

    private void init() {
        ArrayAdapter mAdapter = new ArrayAdapter(this, R.layout.chips_dropdown_item_1, mChips);
        mAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        contentEdit = (EditText)findViewById(R.id.invite_content);

        sendButton = (TextView)findViewById(R.id.invite_send);
        // Both buttons share one listener, so the click handler must tell them apart by view id.
        sendButton.setOnClickListener(mUnDoubleClickListener);
        contactButton = (TextView)findViewById(R.id.invite_contact);
        contactButton.setOnClickListener(mUnDoubleClickListener);

        // Recipient field built over the target LinearLayout; each entry is a TextContent with a
        // display name (showContent) and an id string (realContent).
        target = new EditTextForSelectPerson(this,
                (LinearLayout) findViewById(R.id.invite_circle_target));
    }

    @Override
    public void initTitle() {
        setTitleMiddle("邀请家人");
        setDefaultBack();
        setTitleRight("联系人");
    }

    /**
     * 重写返回标题左侧按键方法
     */
    @Override
    public void onClickLeft(){
        // Completes the selection with false, clears it and turns off result mode before closing,
        // so the next contact picker starts with no leftover choices. onBackPressed and a fully
        // successful send repeat the same three calls.
        ContactsSelectedUtils.completeChosed(false);
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        ContactsSelectedUtils.completeChosed(false);
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        finish();
    }

    @Override
    public void onClickRight() {
        ActivityClassContactIntentData intentData = new ActivityClassContactIntentData();
        // Rebuilt from the field on every open, so entries the user removed are not passed on.
        // Only entries whose addBySelf flag is false are sent to the picker as preselected ids.
        mTargetContents.clear();
        List<garneRio.EduYunClient.view.EditTextForSelectPerson.TextContent> tempTextContents = target.getInfoList(false);
        for (int i = 0; tempTextContents != null && i < tempTextContents.size(); i++) {
            if (!tempTextContents.get(i).addBySelf) {
                mTargetContents.add(tempTextContents.get(i).realContent);
            }
        }
        intentData.selectedId = mTargetContents;
        // The picker's selection comes back through ContactsSelectedUtils and is read in
        // onActivityResult under GET_CONTACT_REQUEST_CODE.
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivityForResult(intent, GET_CONTACT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the field and mTargetContents unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case GET_CONTACT_REQUEST_CODE:
                // Collects only people not already listed, so only new entries are handed to the
                // field.
                List<garneRio.EduYunClient.view.EditTextForSelectPerson.TextContent> tempTextContents = new ArrayList<>();
                if (ContactsSelectedUtils.selectedData != null) {
                    for (Map.Entry<String, PersonData> entry : ContactsSelectedUtils.selectedData.entrySet()) {
                        PersonData dte = entry.getValue();
                        boolean contain = false;
                        // Linear duplicate check on the uid string. With mTargetContents = ["12"],
                        // a selected uid 12 is skipped, while uid 15 is added as "15" and shown by
                        // its display name.
                        for (int j = 0; j < mTargetContents.size(); j++) {
                            if (mTargetContents.get(j).equals("" + dte.uid)) {
                                contain = true;
                                break;
                            }
                        }
                        if (!contain) {
                            mTargetContents.add("" + dte.uid);
                            garneRio.EduYunClient.view.EditTextForSelectPerson.TextContent tempTextContent = new garneRio.EduYunClient.view.EditTextForSelectPerson.TextContent();
                            tempTextContent.showContent = dte.getShowName();
                            tempTextContent.realContent = "" + dte.uid;
                            tempTextContents.add(tempTextContent);
                        }
                    }
                }
                target.setInfoList(tempTextContents);
                break;
            default:
                break;
        }
    }

    private void sendInviteRequest(final List<Long> uids){
        // A null or empty list returns at once: no request is sent and no loading indicator is
        // shown.
        if(uids == null || uids.isEmpty()) return;
        try {
            JSONObject inviteCirclesInfo = new JSONObject();
            inviteCirclesInfo.put("uid_from", "" + BaseData.getInstance(this).uid);
            inviteCirclesInfo.put("from_name ", BaseData.getInstance(this).nick_name);
            inviteCirclesInfo.put("message", contentEdit.getText().toString());
            // The recipients go out as a JSON array of numbers.
            inviteCirclesInfo.put("uid_to", new JSONArray(uids));
            // The loading indicator is dismissed first thing in the callback, on both the success
            // and the failure branch.
            showLoad();
            mHostInterface.startTcp(this, 20, 35, inviteCirclesInfo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        JSONArray jsonArray;
                        ArrayList<InviteCirclesResultEntity> inviteCirclesResults = new ArrayList<>();
                        try {
                            // A successful reply is parsed as a JSON array with one object per
                            // account that was not invited; each object is read into an
                            // InviteCirclesResultEntity.
                            jsonArray = new JSONArray(result.getContent());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                inviteCirclesResults.add(new InviteCirclesResultEntity(jsonArray.getJSONObject(i)));
                            }
                            // An empty array means every recipient was invited.
                            if (inviteCirclesResults.size() == 0) {//全部邀请成功
                                showMessage("邀请成功");
                                ContactsSelectedUtils.completeChosed(false);
                                ContactsSelectedUtils.clear();
                                ContactsSelectedUtils.setForResult(false);
                                finish();
                            } else {
                                List<Long> toDeleteLists = new ArrayList<>();
                                // Ends as the code of the last entry, and that code alone picks
                                // the dialog wording. For entries with res 2 then res 3 it ends as
                                // 3, so the dialog only reports users not found.
                                long res_Type = 0;//最后一条结果的代码
                                boolean isServiceFailed = false;
                                for (int i = 0; i < inviteCirclesResults.size(); i++) {
                                    res_Type = inviteCirclesResults.get(i).res;
                                    // Codes 0, -2, 2, 3, 4 and 5 add the account to toDeleteLists,
                                    // and any code-0 entry sets isServiceFailed. Entries with
                                    // other codes are not collected; if none are collected, the
                                    // invite counts as successful.
                                    if (inviteCirclesResults.get(i).res == 0) {//邀请失败
                                        toDeleteLists.add(inviteCirclesResults.get(i).failed_key);
                                        isServiceFailed = true;
                                    }else if(inviteCirclesResults.get(i).res == -2){
                                        toDeleteLists.add(inviteCirclesResults.get(i).failed_key);
                                    }else if (inviteCirclesResults.get(i).res == 2) {//已经邀请过
                                        toDeleteLists.add(inviteCirclesResults.get(i).failed_key);
                                    } else if (inviteCirclesResults.get(i).res == 3) {//没有找到用户
                                        toDeleteLists.add(inviteCirclesResults.get(i).failed_key);
                                    } else if (inviteCirclesResults.get(i).res == 4) {//不能对自己做操作
                                        toDeleteLists.add(inviteCirclesResults.get(i).failed_key);
                                    } else if (inviteCirclesResults.get(i).res == 5) {//在你的圈子中
                                        toDeleteLists.add(inviteCirclesResults.get(i).failed_key);
                                    }
                                }
                                if (toDeleteLists.size() == 0) {
                                    showMessage( "邀请成功");
                                    finish();
                                } else {
                                    showDeleteDialog(inviteCirclesResults, toDeleteLists, isServiceFailed,res_Type);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged. No message appears and the screen
                            // stays open, with the loading indicator already dismissed.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request the result content is shown to the user as the
                        // message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the JSON body or starting the request are only logged.
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the failure prompt from the failed accounts and the last result code
     * res_Type. For codes 0 and -2 it lists every collected account, including ones collected
     * under other codes, and offers either a resend (when isServiceFailed) or an SMS invitation.
     * For codes 2 and 3 it lists only the accounts with that code. Code 4 shows a fixed line, and
     * code 5 lists its accounts ahead of a fixed sentence. For any other last code the message is
     * empty.
     */
    private void  showDeleteDialog(ArrayList<InviteCirclesResultEntity> inviteCirclesResults,final List<Long> toDeleteLists,final boolean isServiceFailed,final long res_Type) {//邀请失败
        if(toDeleteLists == null || toDeleteLists.isEmpty()) return;
        StringBuilder mache = new StringBuilder();
        if(res_Type == 0 || res_Type == -2) {
            if(isServiceFailed){
                mache.append("以下账号未邀请成功：");
            }else{
                mache.append("以下账号不是系统用户：");
            }
            for (Long item : toDeleteLists) {
                mache.append(item.longValue());
                mache.append(',');
            }
            // Drops the trailing comma; the list always has at least one item because of the guard
            // at the top. For [111, 222] the text "111,222," becomes "111,222".
            mache.deleteCharAt(mache.length() - 1);
            if(isServiceFailed)
                mache.append("，是否重新发送邀请？");
            else
                mache.append("，是否发送短信邀请开通？");
        }else{
            if (res_Type == 2) {
                mache.append("已经邀请过该用户：");
                for (int i = 0; i < inviteCirclesResults.size(); i++) {
                    if (inviteCirclesResults.get(i).res == 2)
                        mache.append(inviteCirclesResults.get(i).failed_key).append(',');
                }
                // res_Type is the code of the last entry, so at least one entry with res 2 was
                // appended, which guarantees a trailing comma to remove.
                mache.deleteCharAt(mache.length() - 1);
            } else if (res_Type == 3) {
                mache.append("没有找到用户：");
                for (int i = 0; i < inviteCirclesResults.size(); i++) {
                    if (inviteCirclesResults.get(i).res == 3)
                        mache.append(inviteCirclesResults.get(i).failed_key).append(',');
                }
                mache.deleteCharAt(mache.length() - 1);
            } else if (res_Type == 4) {
                mache.append("不能对自己做操作");
            } else if (res_Type == 5) {
                for (int i = 0; i < inviteCirclesResults.size(); i++) {
                    if (inviteCirclesResults.get(i).res == 5)
                        mache.append(inviteCirclesResults.get(i).failed_key).append(',');
                }
                mache.append("已经在你圈子中，无需重复邀请");
            }
        }
        CommonDialog.Build(this).setMessage(mache).setTitle("提示")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm acts only for codes 0 and -2; for the other codes pressing it
                        // triggers nothing from this handler.
                        if(res_Type == 0 || res_Type == -2){
                            if(isServiceFailed){
                                // Resends to the failed accounts only; the new reply goes through
                                // the same result handling and can open this dialog again.
                                sendInviteRequest(toDeleteLists);
                            }else{//短信邀请
                                // Joins the accounts with ';' as the recipient list for
                                // TelUtils.startSendto, so [111, 222] becomes "111;222".
                                StringBuilder sb = new StringBuilder();
                                for (Long item : toDeleteLists) {
                                    sb.append(item.longValue());
                                    sb.append(';');
                                }
                                sb.deleteCharAt(sb.length() - 1);
                                StringBuilder content = new StringBuilder();
                                content.append("我是");
                                content.append(BaseData.getInstance(InviteActivity.this).nick_name);
                                content.append(",邀请你加入TA的家庭，赶快加入吧，点这里下载手机客户端哦http://app.example【示例应用】");
                                TelUtils.startSendto(InviteActivity.this, sb.toString(),
                                        content.toString());
                            }
                        }
                    }
                }).showconfirm();
    }

    /**
     * 圈子邀请结果实体类
     */
    static class InviteCirclesResultEntity {
        /**
         * optLong gives 0 when the key is absent.
         */
        long failed_key;//未邀请成功的账号
        /**
         * A missing res reads as 0, which the result loop treats as a failed invite.
         */
        long res;//邀请结果代码

        InviteCirclesResultEntity(JSONObject jObject) {
            // A null object leaves both fields at 0.
            if (jObject != null) {
                failed_key = jObject.optLong("failed_key");
                res = jObject.optLong("res");
            }
        }
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener(){
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int i = v.getId();
                // The contact button opens LocalOfContactActivity with empty intent data and does
                // not wait for a result.
                if (i == R.id.invite_contact) {
                    Intent intent = new Intent(InviteActivity.this, LocalOfContactActivity.class);
                    ActivityLocalContactIntentData intentData = new ActivityLocalContactIntentData();
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } else if (i == R.id.invite_send) {
                    {
                        List<garneRio.EduYunClient.view.EditTextForSelectPerson.TextContent> userids = target.getInfoList(true);
                        if (userids == null || userids.size() == 0) {
                            showMessage("请输入或选择要邀请的人员！");
                            return;
                        }
                        long temp = 0;
                        List<Long> tempList = new ArrayList<>();
                        for (int i1 = 0; i1 < userids.size(); i1++) {
                            try {
                                // Non-numeric realContent is logged and turned into 0, and 0
                                // entries are dropped. ["123", "abc"] gives [123].
                                temp = Long.valueOf(userids.get(i1).realContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                temp = 0;
                            }
                            if (temp != 0) {
                                tempList.add(temp);
                            }
                        }
                        // If no entry yields a non-zero id, the same prompt as for an empty field
                        // is shown and nothing is sent.
                        if (tempList.size() == 0) {
                            showMessage("请输入或选择要邀请的人员！");
                            return;
                        }
                        sendInviteRequest(tempList);
                    }
                }
            }
        };
    }
}
