/*
 * Collects a written reason for joining a school and submits it together with the class IDs and
 * the school ID received from the previous screen. The reply reaches request_EnterSchool_listener,
 * which ignores null or failed results. Other replies are routed by main and sub command codes to
 * operationFunForClass. That step closes the earlier screens of the join flow and shows a dialog
 * whose close button finishes this screen as well. A text watcher keeps a remaining-characters
 * counter in step with the reason field.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * @discription 班级加入学校：提交申请
 */

public class ClassEnterSchoolApplyActivity extends BaseTitleActivity {

    private TextView contentCount;
    private EditText content;
    private TextView confirm;
    /**
     * Stays 0 when the intent carries no schoolID extra. classIds is null in the same case.
     */
    private int schoolID = 0;
    private String classIds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_enter_school_apply);
        getIntentData();
        init();
    }

    protected void getIntentData() {
        try {
            schoolID = getIntent().getIntExtra("schoolID", 0);
            classIds = getIntent().getStringExtra("classIds");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        contentCount = findViewById(R.id.class_enter_school_apply_content_count);
        content = findViewById(R.id.class_enter_school_apply_content);
        content.addTextChangedListener(new MyTextWatcher());
        confirm = findViewById(R.id.class_enter_school_apply_confirm);
        confirm.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the confirm button is handled, and it sends the application.
                switch (v.getId()) {
                    case R.id.class_enter_school_apply_confirm:
                        requestEnterSchool();
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_enter_school_apply));
        setDefaultBack();
    }

    private void createSuccessDialog() {
        CommonDialog.Build(this).setTitle("提交成功").setMessage("您的加入请求已提交至学校, 请耐心等待学校审核").setClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showclose();
    }

    private void requestEnterSchool() {
        // An empty reason stops here with a prompt, before any loading indicator or request.
        if (StringFormatUtil.isStringEmpty(content.getText().toString())) {
            showMessage("请填写你的加入申请");
            return;
        }
        try {
            JSONObject js = new JSONObject();
            js.put("class_ids", classIds);
            js.put("reason", content.getText().toString());
            // The user ID is sent as a string, while school_id stays numeric and creator_real_name
            // is sent empty.
            js.put("create_uid", "" + BaseData.getInstance(this).uid);
            js.put("creator_real_name", "");
            js.put("school_id", schoolID);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 28, "" + js, request_EnterSchool_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_EnterSchool_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // The loading indicator is dismissed first, so it closes even for null or failed
            // results, which then end silently without a message.
            dismissLoad();
            if (result == null) {
                return;
            }
            if (!result.isSuccessed()) {
                return;
            }
            operationFun(result);
        }
    };

    private void operationFun(TcpResult result) {
        int mainCode = result.getMaincommond();
        // Only main code 20 with sub code 28, the same pair the request was sent with, leads to
        // any action. Other codes fall through.
        switch (mainCode) {//主业务码判断
            case 20://班级
                operationFunForClass(result);
                break;
        }
    }

    private void operationFunForClass(TcpResult result) {
        int subCode = result.getSubcommond();
        switch (subCode) {//子业务码判断
            case 28://班级加入申请
                // The search, result and class-selection screens are asked to finish before the
                // dialog shows, so closing the dialog ends this screen with the earlier join
                // screens already gone.
                ActivityListUtil.finishActivity(this, ClassEnterSchoolActivity.class);
                ActivityListUtil.finishActivity(this, ClassEnterSchoolSearchResultActivity.class);
                ActivityListUtil.finishActivity(this, ClassEnterSchoolSelectClassActivity.class);
                createSuccessDialog();
                break;
        }
    }

    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The counter shows the configured maximum minus the current length. With a maximum of
            // 100 and 30 characters typed it reads 还可以输入70个字. An empty field shows the fixed
            // allowance string instead.
            int currentSize = editable.length();
            int maxSize = getResources().getInteger(R.integer.class_enter_school_apply_content_max_count);
            if (currentSize == 0) {
                contentCount.setText(getString(R.string.class_enter_school_apply_coutent_allow_count));
            } else {
                contentCount.setText("还可以输入" + (maxSize - currentSize) + "个字");
            }
        }
    }
}
