/*
 * Edits a student's class remark name. onCreate reads the student id, current remark and class id
 * from the intent and fills the edit box. The title's right button sends request 20/29 with the
 * user id, the trimmed remark, the child uid and the class id. A reply content of 1 flags both
 * student screens for reload, calls groupImpl.requestClasses and closes; any other value shows a
 * failure message.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class StudentRemarkActivity extends BaseTitleActivity {
    long student_id;
    String remark = "";
    int class_id;

    EditText remarkEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_remark);
        Intent intent = getIntent();
        student_id = intent.getLongExtra("studentid", 0);
        // Can be null if the caller omits the extra. StudentDataDetailActivity always puts a
        // string.
        remark = intent.getStringExtra("remark");
        class_id = intent.getIntExtra("classid", 0);
        // Either id being 0 counts as bad parameters. finish() does not stop init() from running
        // afterwards.
        if (student_id == 0||class_id==0) {
            showMessage("参数错误");
            finish();
        }
        init();
    }

    private void init() {
        remarkEdit = (EditText) findViewById(R.id.remark_edit);
        remarkEdit.setText(remark);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("备注学生名");
        setDefaultBack();
        setTitleRight("提交");
    }

    @Override
    public void onClickRight(){
        // Surrounding whitespace is trimmed, so blank input is sent as an empty remark.
        String newRemark=remarkEdit.getText().toString().trim();
        input(TextUtils.isEmpty(newRemark)?"":newRemark);
    }

    private void input(String newRemark){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("remark",newRemark);
            jsonObject.put("uid_child",student_id);
            jsonObject.put("class_id",class_id);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 29, jsonObject.toString(), input_listener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener input_listener=new onTcpListener(){

        @Override
        public void onResult(Context context, TcpResult result) {
            if(result==null) return;
            // dismissLoad is reached only for the 20/29 reply.
            if(result.getMaincommond()==20&&result.getSubcommond()==29){
                dismissLoad();
                if(result.isSuccessed()){
                    // A successful reply carries an integer, where 1 means the remark was saved.
                    int ret = Integer.parseInt(result.getContent());
                    if(ret==1){
                        showMessage("备注成功");
                        // These static flags make the detail and roster screens reload once when
                        // the user returns to them.
                        StudentDataDetailActivity.setUpdateStatus(true);
                        StudentDataActivity.setUpdateStatus(true);
                        groupImpl.requestClasses(StudentRemarkActivity.this,null);
                        finish();
                    }
                    else showMessage("备注失败");
                }else{
                    showMessage(result.getContent());
                }
            }
        }
    };
}
