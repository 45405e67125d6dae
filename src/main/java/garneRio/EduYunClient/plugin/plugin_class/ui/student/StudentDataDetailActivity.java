/*
 * Shows one student's profile. getIntentData unpacks the ActivityStudentIntentData extra, init
 * binds the views and hides the remark button unless the current user is the creator, and
 * requestStudentData sends request 20/49 with the class, user and child ids. The listener parses
 * the single JSON object into studentData, then setData fills the views and the title. The remark
 * button opens StudentRemarkActivity with the class id, the current remark and the child uid. A
 * static needUpdate flag, set by that screen after a successful remark, makes onResume request the
 * data again.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.StudentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityStudentIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class StudentDataDetailActivity extends BaseTitleActivity {

    CircleImageView headImage;
    TextView nameText;
    TextView nicknameText;
    TextView genderText;
    TextView parentText;
    TextView birthText;
    Button remark_student;

    /**
     * Taken from the intent. It serves as the title until the reply arrives, and stays the title
     * if the reply has no name at all.
     */
    String childName;
    int class_id;
    long creator_id;
    long child_uid;

    /**
     * Null until a successful reply. While it is null, both setData and the remark click do
     * nothing.
     */
    StudentData studentData;
    /**
     * Static and shared with every instance. It is set by StudentRemarkActivity and cleared in
     * onResume after a single reload.
     */
    private static boolean needUpdate = false;//需要更新

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init(), because init uses creator_id and childName.
        getIntentData();
        setContentView(R.layout.activity_student_data_detail);
        init();
        requestStudentData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needUpdate){
            requestStudentData();
            needUpdate=false;
        }
    }
    public static void setUpdateStatus(boolean b){
        needUpdate = b;
    }

    protected void getIntentData() {
        EduYunIntentData intData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        // If the extra is missing or of another type, the ids stay 0 and childName stays null.
        if (intData instanceof ActivityStudentIntentData) {
            ActivityStudentIntentData customIntentData = (ActivityStudentIntentData) intData;
            class_id = customIntentData.classID;
            creator_id = customIntentData.creator_id;
            child_uid = customIntentData.child_uid;
            childName = customIntentData.child_name;
        }
    }

    private void init() {
        headImage = (CircleImageView) findViewById(R.id.detail_head);
        nameText = (TextView) findViewById(R.id.detail_name);
        nicknameText = (TextView) findViewById(R.id.detail_nickname);
        genderText = (TextView) findViewById(R.id.detail_gender);
        birthText = (TextView) findViewById(R.id.detail_birth);
        parentText = (TextView) findViewById(R.id.detail_parent);
        remark_student = (Button) findViewById(R.id.remark_student);

        if(creator_id!= BaseData.getInstance(this).uid)
            remark_student.setVisibility(View.GONE);//只有创建者才能备注学生名
        remark_student.setOnClickListener(mUnDoubleClickListener);

        setTitleMiddle(childName);
    }

    private void setData(){
        if(studentData!=null){
            Drawable dw = getResources().getDrawable(R.drawable.defaulthead);
            FileCacheForImage.DisplayImage(studentData.img_thumbnail,headImage,new FileCacheForImage.Options(dw,dw));
            // Empty fields are explicitly set to "", so a reload after a remark change leaves no
            // stale text behind.
            if (!StringFormatUtil.isStringEmpty(studentData.child_name))
                nameText.setText(studentData.child_name);
            else nameText.setText("");

            if (!StringFormatUtil.isStringEmpty(studentData.nick_name))
                nicknameText.setText(studentData.nick_name);
            else nicknameText.setText("");
            genderText.setText(StringFormatUtil.getGenderString(studentData.gender));
            birthText.setText(StringFormatUtil.getDateString(studentData.birth));
            if (!StringFormatUtil.isStringEmpty(studentData.parent_name))
                parentText.setText(studentData.parent_name);
            else parentText.setText("");
            // Uses the same name priority as the roster rows: remark, then child name, then
            // nickname.
            if(!StringFormatUtil.isStringEmpty(studentData.remark_name))
                setTitleMiddle(studentData.remark_name);
            else if (!StringFormatUtil.isStringEmpty(studentData.child_name))
                setTitleMiddle(studentData.child_name);
            else if (!StringFormatUtil.isStringEmpty(studentData.nick_name))
                setTitleMiddle(studentData.nick_name);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                // remark_student is the only id handled. Clicks on any other view fall through
                // with no effect.
                switch (v.getId()){
                    case R.id.remark_student:
                        if(studentData!=null){
                            Intent intent = new Intent(StudentDataDetailActivity.this,StudentRemarkActivity.class);
                            intent.putExtra("classid",class_id);
                            // An empty remark is sent as "" so the extra is always present for
                            // StudentRemarkActivity to read.
                            if(!StringFormatUtil.isStringEmpty(studentData.remark_name))
                                intent.putExtra("remark",studentData.remark_name);
                            else intent.putExtra("remark","");
                            intent.putExtra("studentid",studentData.uid_child);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    private void requestStudentData() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("class_id", class_id);
            jo.put("uid", BaseData.getInstance(this).uid);
            jo.put("child_uid", child_uid);
            // The loading indicator is shown before sending, and the listener dismisses it as the
            // very first step.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 49, jo.toString(), request_StudentData_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_StudentData_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Dismissed before the null and command checks, so any callback clears the indicator.
            dismissLoad();
            if(result==null) return;
            if (result.getMaincommond() == 20 && result.getSubcommond() == 49) {
                // A reply that is not a success leaves the screen unchanged and shows no message.
                if (result.isSuccessed()) {
                    try {
                        JSONObject jo = new JSONObject(result.getContent());
                        studentData = new StudentData();
                        studentData.uid_parent = jo.optLong("uid_parent");
                        studentData.uid_child = jo.optLong("uid_child");
                        if (!jo.isNull("nick_name"))
                            studentData.nick_name = jo.optString("nick_name");
                        if(!jo.isNull("child_name"))
                            studentData.child_name = jo.optString("child_name");
                        if(!jo.isNull("child_class_remark"))
                            studentData.remark_name = jo.optString("child_class_remark");
                        if (!jo.isNull("parent_name"))
                            studentData.parent_name = jo.optString("parent_name");
                        if (!jo.isNull("img"))
                            studentData.img = jo.optString("img");
                        if (!jo.isNull("img_thumbnail"))
                            studentData.img_thumbnail = jo.optString("img_thumbnail");
                        studentData.gender = jo.optInt("gender");
                        // getInt throws if birth is missing, which lands in the catch below. A
                        // non-zero value is read as yyyyMMdd digits.
                        int birth = jo.getInt("birth");
                        if (birth != 0)
                            studentData.birth = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(birth+"");
                        setData();
                    } catch (Exception e) {
                        // Any parse failure is treated as the student having left the class,
                        // including content that is not a JSON object. The screen shows the
                        // message and closes.
                        showMessage("该学生已不在班级中");
                        finish();
                    }
                }
            }
        }
    };
}
