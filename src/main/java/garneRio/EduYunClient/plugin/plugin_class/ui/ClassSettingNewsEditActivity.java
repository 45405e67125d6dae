/*
 * Edits a class or group description and submits it. Extras supply the class id, the current text
 * and the page kind. init configures the input with a 200-character limit and a counter view, then
 * fills it with the current text. Publishing sends the text with type 4 over TCP command pair
 * 20/9. A reply with that pair and a non-zero res flags ClassSettingActivity for refresh, asks
 * groupImpl to reload the classes and closes the screen; errors from that reload are shown through
 * the listener.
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
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingNewsEditActivity extends BaseTitleActivity {
    //文本框
    private TextView LimitNumEditText;
    //输入框
    private EditText classNewsEditText;
    //intent数据
    private int classID,identityType;

    private String classNews;

    private int pageIdentify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_news_edit);
        init();
    }

    protected void getIntentData(){
        classID=getIntent().getIntExtra("classID",0);
        classNews=getIntent().getStringExtra("classNews");
        if (StringFormatUtil.isStringEmpty(classNews)){
            classNews="";
        }
        identityType=getIntent().getIntExtra("identityType", 3);
        pageIdentify=getIntent().getIntExtra("pageIdentify",0);
    }

    private void init() {
        classNewsEditText = findViewById(R.id.class_setting_news_content);
        LimitNumEditText =findViewById(R.id.class_setting_notice_content_count);
        //去掉空格和换行
        Utility.wipe_BlankAndReturn(classNewsEditText);
        Utility.cancelNewline(classNewsEditText);
        //设置输入框字符数量
        InputLengthControler.config(classNewsEditText, 200, LimitNumEditText);
        if (pageIdentify == 0) {
            classNewsEditText.setHint("请输入班级说明");
        } else {
            classNewsEditText.setHint("请输入群组说明");
        }
        // The current text is set last, after the hint and the input configuration above are in
        // place.
        classNewsEditText.setText(classNews);
    }

    //初始化标题
    @Override
    public void initTitle() {
        if (pageIdentify == 0) {
            setTitleMiddle("班级说明");
        } else {
            setTitleMiddle("群组说明");
        }
        setTitleRight("发布");
        setDefaultBack();
    }
    //头部右侧点击事件
    @Override
    public void onClickRight() {
        requestClassSettingUpdateClassNews();
    }

    //    提交班级说明
    private void requestClassSettingUpdateClassNews() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", classID);
            jsonObject.put("login_user_id", BaseData.getInstance(this).uid);
            // Sent as typed, without trimming, so an empty field still goes out as an empty news
            // value.
            jsonObject.put("news", classNewsEditText.getText().toString());
            jsonObject.put("type", 4);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // An unsuccessful result shows the reply content. A successful one goes to
                    // operationFun, which ignores replies carrying any other command pair.
                    if (result.isSuccessed()) {
                        operationFun(result);
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void operationFun(TcpResult result) {
        //操作班级
        if (result.getMaincommond() == 20) {
            operationFunForClass(result);
        }
    }

    private void operationFunForClass(TcpResult result) {
        if (result.getSubcommond() == 9) {
            try {
                JSONObject json = new JSONObject(result.getContent());
                // res 0 keeps the screen open with a failure message. Any other res is taken as
                // success.
                if (json.optInt("res") == 0) {
                    showMessage("修改失败");
                } else {
                    showMessage("修改成功");
                    ClassSettingActivity.setNeedUpdate(true);
                    // Starts the class reload and then closes the screen straight away; the reload
                    // result comes back to listener.
                    groupImpl.requestClasses(this, listener);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success stays silent. On failure the returned content string is shown as the message.
     */
    onRequestListener listener = new onRequestListener() {
        @Override
        public void onResult(boolean success, String content) {
            if (!success) {
                showMessage(content);
            }
        }
    };
}
