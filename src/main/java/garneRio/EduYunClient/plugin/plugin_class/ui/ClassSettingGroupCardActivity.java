/*
 * Edits the user's card name in a class or group. The current name, class id, target uid and page
 * kind arrive as intent extras, and init fills the input with the name and puts the cursor at its
 * end. Tapping the right title button sends the trimmed text with type 2 over TCP command pair
 * 20/9. A reply with res 1 stores the new name in the local cache, flags ClassSettingActivity for
 * refresh and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 班级修改群名片
 */
public class ClassSettingGroupCardActivity extends BaseTitleActivity {
    //提示文本
    private TextView groupContent;
//    群名片名称
    private EditText groupName;
//    原始群名片
    private String originalName;
//    intent数据
    private int classID,pageIdentify;
    private Long uidTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_group_card);
        init();
    }

    public void getIntentData(){
        // Any value that isStringEmpty treats as empty is replaced by "", so setText and the later
        // string calls in init get a non-null string.
        originalName=getIntent().getStringExtra("groupName");
        if (StringFormatUtil.isStringEmpty(originalName)){
            originalName="";
        }
        classID=getIntent().getIntExtra("classID",0);
        // Defaults to 0 when absent. The same value is the uid sent to the server and the user
        // whose card is updated in the cache.
        uidTarget=getIntent().getLongExtra("uidTarget",0);
        pageIdentify=getIntent().getIntExtra("pageIdentify",0);
    }

    private void init() {
//        群名片输入框
        groupName=findViewById(R.id.class_setting_group_card_name);
//        设置原始群名称
        groupName.setText(originalName);
//        名称输入光标移动到文本末尾
        groupName.setSelection(groupName.getText().toString().length());
        originalName.lastIndexOf("");
        // The text chosen below depends on pageIdentify: 0 shows the class wording from resources,
        // and any other value shows a fixed group wording.
        groupContent=findViewById(R.id.tv_class_setting_content);
//        设置顶部提示文本
        if (pageIdentify==0){
            groupContent.setText(getString(R.string.class_setting_group_card_text));
        }else{
            groupContent.setText("群名片仅针对本群组有效");
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的群名片");
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        requestUpdateClassSettingGroupName();
    }

    private void requestUpdateClassSettingGroupName() {
        // Trimmed once here, and the same finalName goes into the request and, after success, into
        // the cache, so both hold identical text. An empty result is still sent.
        String finalName=groupName.getText().toString().trim();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", classID);
            jsonObject.put("login_user_id", BaseData.getInstance(this).uid);
            jsonObject.put("uid", uidTarget);
            jsonObject.put("nickname",finalName);
            jsonObject.put("type", 2);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // An unsuccessful result shows the server's content as the message. A
                    // successful one counts only res 1 as success; any other res shows the failure
                    // message.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject response = new JSONObject(result.getContent());
                            if (response.optInt("res") != 1) {
                                showMessage("修改失败");
                            } else {
                                showMessage("修改成功");
                                ClassSettingActivity.setNeedUpdate(true);
                                // Writes the accepted name into the cache entry for this class and
                                // target uid.
                                DBCacheImpl.setUserGroupCard(ClassSettingGroupCardActivity.this,classID,uidTarget,finalName);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
