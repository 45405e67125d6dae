/*
 * Lets the user rename a class and sends the new name to the server over TCP. onCreate reads
 * classID and className from the intent before inflating the layout, and init prefills an input
 * box with that name, passing 20 to MTextUtil.ensureInputLength and filtering emoji and newlines.
 * The title's right button checks the network and a non-empty field, then
 * requestClassSettingUpdateClassName sends a JSON request. update_ClassName_listener routes the
 * reply through operationFun and operationFunForClass. On res == 1 it flags the settings and
 * notice screens through their static setters, reloads the class list and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingNoticeEditNameActivity extends BaseTitleActivity {
    private EditText classNameText;
    private ImageView clear;
    private String className;
    private int classID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init calls setText(className) and className.length(), so className has to be read and
        // normalised before init runs.
        getIntentData();
        setContentView(R.layout.activity_class_setting_notice_edit_name);
        init();
    }

    protected void getIntentData() {
        // A missing extra leaves classID at 0, which is then sent as class_id.
        classID = getIntent().getIntExtra("classID", 0);
        className = getIntent().getStringExtra("className");
        if (StringFormatUtil.isStringEmpty(className)) {
            className = "";
        }
    }

    private void init() {
        classNameText = findViewById(R.id.class_setting_notice_edit_class_name);
        MTextUtil.ensureInputLength(classNameText, 20);
        MTextUtil.wipe_Emoji(classNameText);
        //屏蔽换行
        Utility.cancelNewline(classNameText);
        classNameText.setText(className);
        // Puts the cursor after the prefilled name, e.g. a 7-character name gives selection 7.
        classNameText.setSelection(className.length());
        clear = findViewById(R.id.class_setting_notice_edit_class_name_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only empties the field; onClickRight then refuses to send and asks for
                // a name.
                classNameText.setText("");
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_setting_notice_edit_class_name_title));
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // The network check comes first, so an offline user sees the network message even when the
        // field is empty.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // Only emptiness is tested, so a name made only of spaces passes and is sent unchanged.
        if (!TextUtils.isEmpty(classNameText.getText().toString())) {
            requestClassSettingUpdateClassName();
        } else {
            showMessage("名称不能为空!");
        }
    }

    /**
     * A failed result is reported to the user and not processed further.
     */
    final onTcpListener update_ClassName_listener = new onTcpListener() {

        // dismissLoad runs before the success check, so the loading indicator from showLoad closes
        // on both outcomes.
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (!result.isSuccessed()) {
                showMessage("修改失败");
                return;
            }
            operationFun(result);
        }
    };

    // 请求班级设置页面的网络请求修改班级名称
    private void requestClassSettingUpdateClassName() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", classID);
            object.put("login_user_id", BaseData.getInstance(this).uid);
            // The name is read from the field when the request is built, and read again when the
            // reply arrives.
            object.put("name", classNameText.getText().toString());
            object.put("type", 0);
            // If building the JSON throws, showLoad is never reached and no request is sent; the
            // error is only printed.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, object.toString(), update_ClassName_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据命令字做不同的处理
    private void operationFun(TcpResult result) {

        // Only main command 20, the pair used in startTcp, is acted on; any other reply is ignored
        // silently.
        switch (result.getMaincommond()) {

            case 20:    //class(班级)

                operationFunForClass(result);

                break;
            default:
                break;
        }

    }

    private void operationFunForClass(TcpResult result) {

        switch (result.getSubcommond()) {

            case 9: // 修改班级名称
                try {
                    JSONObject content = new JSONObject(result.getContent());
                    // optInt gives 0 when "res" is missing, so such a reply counts as a failure.
                    if (content.optInt("res") == 1) {
                        // 修改班级名称成功
                        showMessage("修改成功");
                        // 通知班级页面刷新网络请求
                        ClassSettingActivity.setNeedUpdate(true);
                        //通知班级通知界面设置更新
                        ClassSettingNoticeEditActivity.setUpdateName(StringFormatUtil.isStringEmpty(classNameText.getText().toString()) ? "" : classNameText.getText().toString());
                        // Both notice screens get the same text; the two ternaries are mirror
                        // forms that yield either the field text or "".
                        ClassSettingNoticeActivity.setUpdateName(!StringFormatUtil.isStringEmpty(classNameText.getText().toString()) ? classNameText.getText().toString() : "");
                        // Reloads the class list with no listener, so nothing here waits for it
                        // before finish closes the screen.
                        groupImpl.requestClasses(this, null);
                        finish();
                    } else {
                        // 修改失败

                        showMessage("修改失败");
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON shows no message and leaves the screen open.
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

    }
}
