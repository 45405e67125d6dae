/*
 * Sends a friend request to the user whose id arrives in the "heuid" extra. A tap on the send view
 * passes the trimmed message to addfriend. addfriend builds a JSON body with the sender's id, the
 * sender's display name, the target id and the message, shows the loading state and sends command
 * 20/13. The shared listener acts only on replies to that command pair. It hides the loading state
 * and turns the numeric result into a message or into a confirmation dialog that closes the
 * screen.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class HeaddfriendActivity extends BaseTitleActivity {
    private EditText addfriendEdit;
    private long uid;
    /**
     * Replies carrying any other command pair are ignored, and the loading state stays shown for
     * them.
     */
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if(result==null)return;
            if(result.getMaincommond()== 20 && result.getSubcommond() == 13)
            {
                dismissLoad();
                if(result.isSuccessed()){
                    // The content must be an integer string. Codes 0 to 5 each have a message; any
                    // other code shows nothing after the loading state is hidden.
                    int success = Integer.valueOf(result.getContent());
                    if(success==0){
                        showMessage("申请失败");
                    }else if(success==1){//正常
                        addSuccessDialog();
                    }else if (success==2){//已经存在好友关系
                        showMessage("已经存在好友关系");
                    }else if(success==3){//已经加入班级
                        showMessage("已经加入班级");
                    }else if (success==4){//不能对自己做操作
                        showMessage("不能对自己做操作");
                    }else if (success == 5){//无此用户
                        showMessage("无此用户");
                    }

                }else{
                    showMessage(result.getContent());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headd_friend);
        Intent it = getIntent();
        // If the extra is missing, the target id defaults to 0.
        uid = it.getLongExtra("heuid",0);
        init();
    }

    private void init(){
        addfriendEdit = findViewById(R.id.add_friend_content);
        findViewById(R.id.he_add_friend_text).setOnClickListener(mUnDoubleClickListener);
    }

    private void addfriend(String str)
    {
        try {
            JSONObject object = new JSONObject();
            BaseData data = BaseData.getInstance(this);
            object.put("uid_from",data.uid);
            // The sender's name is the nickname, or the real name when the nickname is empty.
            if(TextUtils.isEmpty(data.nick_name)){
                object.put("from_name",data.realName);
            }else{
                object.put("from_name",data.nick_name);
            }
            object.put("uid_to",uid);
            // A null message is sent as an empty string. An empty message is allowed, so the
            // request goes out even with nothing typed.
            if(str == null) str = "";
            object.put("message",str);
            showLoad();
            new TcpClient(HeaddfriendActivity.this, 20, 13, object.toString(),tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void addSuccessDialog() {
        // The dialog's close button finishes the activity, so a successful request returns to the
        // previous screen.
        CommonDialog.Build(this).setTitle("申请好友").setMessage("验证已发送，请等待对方确认").setClose("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).showclose();
    }
    @Override
    public void initTitle() {
        setTitleMiddle("添加好友");
        setDefaultBack();
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
            switch(v.getId()) {
                case R.id.he_add_friend_text:
                    // The message is trimmed before it is sent, so a message made only of spaces
                    // is sent as empty.
                    String content_add = addfriendEdit.getText().toString().trim();
                    addfriend(content_add);
                    break;
            }
            }
        };
    }
}
