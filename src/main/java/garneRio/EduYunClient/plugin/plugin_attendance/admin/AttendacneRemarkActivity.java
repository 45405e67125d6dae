/*
 * Lets the user edit the remark of one attendance record and sends a changed remark to the server
 * through the host TCP interface. The record id and the current remark arrive as intent extras.
 * The right title button compares the trimmed input with the old remark to decide whether a
 * request is needed. Only a server answer with res 1 returns RESULT_OK, carrying the saved remark.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AttendacneRemarkActivity extends BaseTitleActivity {
    public static final String INTENT_ATT_ID="intent_att_id";
    public static final String INTENT_ATT_REMARK="intent_att_remark";
    /**
     * Read from INTENT_ATT_ID with 0 as the default, so a missing extra and an explicit 0 are both
     * rejected in onCreate.
     */
    private                 int attendanceid   =0;//当前考勤主键

    private EditText mEdit;
    private TextView mTv_limit;
    private String oldmark;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        attendanceid = intent.getIntExtra(INTENT_ATT_ID,0);
        if(attendanceid==0){
            showMessage("attendance id 0");
            finish();
            // Returning here skips setContentView and initLayout, so no view lookup runs for an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_attendance_remark);
        initLayout();
        // oldmark is kept untrimmed while onClickRight trims the input, so an old remark of "late
        // " against input "late" counts as a change and is sent.
        oldmark = intent.getStringExtra(INTENT_ATT_REMARK);
        if(!TextUtils.isEmpty(oldmark))
            mEdit.setText(oldmark);
    }

    private void initLayout(){
        mEdit = findViewById(R.id.remark_edit);
        mTv_limit = findViewById(R.id.tv_limit);
        MTextUtil.wipe_Emoji(mEdit);
        InputLengthControler.config(mEdit,10,mTv_limit);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("编辑备注");
        setTitleRight("完成");
    }

    /**
     * If both the input and oldmark are empty, or the input equals oldmark, the activity finishes
     * with a success message, sends no request and sets no result. A different non-empty input is
     * sent, and an empty input over a non-empty oldmark is sent as an empty remark.
     */
    @Override
    public void onClickRight() {
        String newRemak = mEdit.getText().toString().trim();
        if(TextUtils.isEmpty(newRemak)){
            if(TextUtils.isEmpty(oldmark)) {
                showMessage("保存成功");
                finish();
            }else{
                requesRemark(newRemak);
            }
        }else{
            if(newRemak.equals(oldmark)) {
                showMessage("保存成功");
                finish();
            }else{
                requesRemark(newRemak);
            }
        }
    }

    /**
     * Remark 编辑考勤备注
     * ATT_id 主键
     * remark 备注内容
     */
    private void requesRemark(final String remark){
        try {
            final JSONObject json = new JSONObject();
            json.put("att_id", attendanceid);
            json.put("remark", remark);
            showLoad();
            // The remark also goes in as the fifth argument, and the callback takes the saved
            // remark from result.getExtend() rather than from this parameter.
            mHostInterface.startTcp(this, 21, 0x13, json.toString(), remark,new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed ()){
                        try {
                            JSONObject reInfo = new JSONObject(result.getContent());
                            if (reInfo.optInt("res") ==1){
                                showMessage("保存成功");
                                Intent remarkintent = new Intent();
                                String newRemark = (String) result.getExtend();
                                // An empty saved remark leaves the extra off, so the caller still
                                // gets RESULT_OK but no INTENT_ATT_REMARK value.
                                if (!TextUtils.isEmpty(newRemark))
                                    remarkintent.putExtra(INTENT_ATT_REMARK,newRemark);
                                setResult(RESULT_OK,remarkintent);
                                finish();
                            }else{
                                // When res is not 1, the server's reason is shown if present,
                                // otherwise a generic failure message, and the activity stays
                                // open.
                                if (reInfo.isNull("reason")) {
                                    showMessage("保存失败");
                                }else {
                                    showMessage(reInfo.optString("reason"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}
