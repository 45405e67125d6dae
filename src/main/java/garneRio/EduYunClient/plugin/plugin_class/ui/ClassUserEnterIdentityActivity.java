/*
 * Lets the user pick a role (teacher, parent or student) for joining one class and then join it.
 * onCreate reads the class data from the intent and starts an asynchronous class lookup; the three
 * role rows refuse taps until that lookup has stored a non-null result. A teacher or student tap
 * then opens the apply screen, confirms an invitation over TCP, or joins directly, depending on
 * the class's validation type and invite id. A parent tap hands off to the child-binding screen.
 * Both direct paths finish in addSuccess, which closes the search screens and shows a success
 * dialog.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassUserEnterIdentityActivity extends BaseTitleActivity {
    /**
     * Role rows; all three share the double-click-filtered listener from getUnDoubleClickListener.
     */
    private RelativeLayout parent, student, teacher;
    private ActivityClassUserEnterBindChildIntentData intentData;
    /**
     * Read by requestJoinClass and requestComfirmInvite to choose the child id: false sends "0",
     * true sends the current uid. The tap handler sets it before either request runs.
     */
    private boolean isStudent = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_enter_identity);
        // Must run before isDissolve, because the lookup reads intentData.classID.
        getIntentData();
        // Only starts the lookup; bean and reason are filled in later by its callback.
        isDissolve();
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassUserEnterBindChildIntentData) getIntent()
                .getSerializableExtra("IntentData");
    }

    private void init() {
        teacher = (RelativeLayout) findViewById(R.id.class_user_enter_teacher);
        parent = (RelativeLayout) findViewById(R.id.class_user_enter_parent);
        student = (RelativeLayout) findViewById(R.id.class_user_enter_student);
        teacher.setOnClickListener(mUnDoubleClickListener);
        parent.setOnClickListener(mUnDoubleClickListener);
        student.setOnClickListener(mUnDoubleClickListener);

    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("我的身份");
    }
/**
 * Until the lookup returns a non-null result, this stays null. A tap made before the reply
 * arrives is therefore refused by the bean==null guard.
 */
NetworkRequest.ScanChatroomQrcodeBean bean = null;
/**
 * Failure text from the lookup; when it is empty, the tap guards show the generic not-found
 * message instead.
 */
String reason = "";
    private void isDissolve(){
        // The callback may hand back a null bean together with a reason when the class cannot be
        // joined.
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean scan, String reason,boolean isDissolve) {
                // Both fields are written on the UI thread, which is where the tap handler reads
                // them, so a tap sees a bean and reason from the same reply.
                ClassUserEnterIdentityActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bean = scan;
                        ClassUserEnterIdentityActivity.this.reason = reason;
                    }
                });
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_user_enter_teacher://老师
                        // Taps before the reply or after a failed lookup stop here. The server
                        // reason is shown when there is one, otherwise a generic not-found
                        // message.
                        if (bean==null){
                            if (TextUtils.isEmpty(reason)){
                                showMessage("该班级不存在或已解散");
                            }else {
                                showMessage(reason);
                            }
                            return;
                        }
                        isStudent = false;
                        // With validate_type 1 the teacher applies with childIDs "0" and
                        // pageIdentify 1. With 0 the teacher joins at once. Any other value does
                        // nothing beyond setting isStudent.
                        if (intentData.validate_type == 1) {//需要验证
                            ActivityClassUserEnterApplyIntentData applyIntentData = new ActivityClassUserEnterApplyIntentData();
                            applyIntentData.classID = intentData.classID;
                            applyIntentData.childIDs = "0";
                            applyIntentData.class_type = 0;
                            Intent intent = new Intent(ClassUserEnterIdentityActivity.this, ClassUserEnterApplyActivity.class);
                            intent.putExtra("IntentData", applyIntentData);
                            intent.putExtra("pageIdentify",1);
                            startActivity(intent);
                        } else if (intentData.validate_type == 0) {//不需要验证
                            // A nonzero invite_id confirms that invitation over TCP rather than
                            // sending a plain join.
                            if (intentData.invite_id != 0) {
                                requestComfirmInvite();
                            } else
                                requestJoinClass();
                        }

                        break;
                    case R.id.class_user_enter_parent://家长
                        if (bean==null){
                            if (TextUtils.isEmpty(reason)){
                                showMessage("该班级不存在或已解散");
                            }else {
                                showMessage(reason);
                            }
                            return;
                        }
                        // Passes the received intent data on unchanged; isStudent is left as it
                        // was.
                        Intent intent = new Intent(ClassUserEnterIdentityActivity.this, ClassUserEnterBindChildActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                        break;
                    case R.id.class_user_enter_student://学生
                        if (bean==null){
                            if (TextUtils.isEmpty(reason)){
                                showMessage("该班级不存在或已解散");
                            }else {
                                showMessage(reason);
                            }
                            return;
                        }
                        isStudent = true;
                        if (intentData.validate_type == 1) {//需要验证
                            ActivityClassUserEnterApplyIntentData applyIntentData = new ActivityClassUserEnterApplyIntentData();
                            applyIntentData.classID = intentData.classID;
                            // The student applies with their own uid as the child id, for example
                            // uid 1024 becomes "1024". Unlike the teacher branch, no pageIdentify
                            // extra is added.
                            applyIntentData.childIDs = "" + BaseData.getInstance(ClassUserEnterIdentityActivity.this).uid;
                            applyIntentData.class_type = 0;
                            Intent intent1 = new Intent(ClassUserEnterIdentityActivity.this, ClassUserEnterApplyActivity.class);
                            intent1.putExtra("IntentData", applyIntentData);
                            startActivity(intent1);
                        } else if (intentData.validate_type == 0) {//不需要验证
                            if (intentData.invite_id != 0) {
                                requestComfirmInvite();
                            } else
                                requestJoinClass();
                        }
                        break;
                }
            }
        };
    }

    private void requestJoinClass() {
        showLoad();
        // The child-id argument is "0" for a teacher and the uid as text for a student. Success
        // goes to addSuccess; failure shows the reason.
        ClassNetRequest.requestJoinClass(this, intentData.classID, null,!isStudent ? "0" : String.valueOf(BaseData.getInstance(this).uid), new onRequestListener() {
            @Override
            public void onResult(boolean success, String reason) {
                dismissLoad();
                if (success) {
                    addSuccess();
                } else
                    showMessage(reason);
            }
        });
    }

    /**
     * Closes the search result and search screens so back navigation skips them. This activity
     * itself closes only when the dialog is dismissed.
     */
    private void addSuccess() {
        //完成
        ActivityListUtil.finishActivity(ClassUserEnterIdentityActivity.this,ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(ClassUserEnterIdentityActivity.this,ClassUserEnterSearchActivity.class);
        CommonDialog.Build(ClassUserEnterIdentityActivity.this)
                .setTitle("提示")
                .setMessage("加入班级成功")
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ClassUserEnterIdentityActivity.this.finish();
                    }
                }).showclose();
    }

    //确认邀请
    private void requestComfirmInvite() {
        try {
            JSONObject object = new JSONObject();
            // Confirmation payload: confirm_type 1 and an empty message, with uid_from and
            // class_id taken from the intent data.
            object.put("invite_id", intentData.invite_id);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("uid_from", intentData.uid_from);
            object.put("message", "");
            object.put("class_id", intentData.classID);
            object.put("confirm_type", 1);
            object.put("child_ids", !isStudent ? "0" : BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(this, 20, 18, object.toString(), request_class_listener);
            // The loading indicator is shown only after startTcp returns. An exception while
            // building the JSON skips both the request and the indicator.
            showLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides loading first. A null result then ends silently, a failed one shows the server
     * content, and a successful one is routed by command.
     */
    final onTcpListener request_class_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result == null)
                return;
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                return;
            }
            operationFun(result);
        }
    };

    //类操作返回结果
    private void showResult(String results) {
        // Starts at 0 so content that does not parse falls into the failure case. For example "1"
        // calls addSuccess, "abc" becomes 0 and shows 申请失败, and "2" hits the default and shows it
        // too.
        int result = 0;
        try {
            result = Integer.parseInt(results);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (result) {
            case 0:
                showMessage("申请失败");
                break;
            case 1:
                addSuccess();
                break;
            default:
                showMessage("申请失败");
                break;
        }
    }

    private void operationFun(TcpResult result) {
        // Only main command 20 with sub command 18 is acted on; any other pair is dropped after
        // loading has been hidden.
        switch (result.getMaincommond()) {
            case 20:
                operationFunForClass(result);
                break;
        }
    }

    private void operationFunForClass(TcpResult result) {
        switch (result.getSubcommond()) {
            case 18://确认邀请加班
                try {
                    showResult(result.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
