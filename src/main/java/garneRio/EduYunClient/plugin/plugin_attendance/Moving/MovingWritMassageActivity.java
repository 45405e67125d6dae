/*
 * Edits the remark of one attendance record and submits it to the server. onCreate reads the
 * record's AttendacneStuIntentData and an optional earlier remark from "writ_data", which prefills
 * the edit box. The "完成" title button calls setRemark, which sends a select_type derived from the
 * record type, the record id and the trimmed text through startTcp. When the reply has res 1, the
 * screen returns RESULT_OK to its caller with an AttMovingIntentData holding the id and text, then
 * closes.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Description : 编辑备注界面
 */
public class MovingWritMassageActivity extends BaseTitleActivity {
    private String remark_data;
    private TextView mTv_limit;
    private AttendacneStuIntentData mData;
    private EditText editText;

    @Override
    public void initTitle() {

        setDefaultBack();
        setTitleMiddle("编辑备注");
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate. With no data, super.onCreate is still called
        // before finish, because an Activity must call through to its superclass.
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        remark_data = getIntent().getStringExtra("writ_data");
        if (mData == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moving_writ_massage);
        editText = (EditText) findViewById(R.id.getmassage);
        mTv_limit = (TextView) this.findViewById(R.id.tv_limit);
        // The edit box, the limit 10 and the counter view are handed to InputLengthControler
        // together.
        InputLengthControler.config(editText, 10, mTv_limit);
        // Only a non-empty earlier remark is put into the box; otherwise it starts blank.
        if (!TextUtils.isEmpty(remark_data)) {
            editText.setText(remark_data);
        }
    }

    @Override
    public void onClickRight() {
        setRemark();
    }

    /**
     * 提交备注到服务器
     */
    private void setRemark() {
        JSONObject jsonObject = new JSONObject();
        try {
            showLoad();
            // Record type maps to select_type: 4 gives 1, 8 gives 2, and any other type gives 0.
            switch (mData.getType()) {
                case 4: {
                    jsonObject.put("select_type", 1);
                }
                break;
                case 8: {
                    jsonObject.put("select_type", 2);
                }
                break;
                default: {
                    jsonObject.put("select_type", 0);
                }
                break;
            }
            // The id held in the intent data is sent as "att_id", and the same id is returned to
            // the caller on success.
            jsonObject.put("att_id", mData.getStudentid());
            jsonObject.put("remark", editText.getText().toString().trim());
            mHostInterface.startTcp(MovingWritMassageActivity.this, 21,
                    19,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult t) {
                            if (t.isSuccessed()) {
                                try {
                                    // The loader is dismissed before parsing, so an unparseable
                                    // reply still closes it. That case only prints the stack trace
                                    // and shows no message.
                                    dismissLoad();
                                    JSONObject jsonObject1 = new JSONObject(t.getContent());
                                    int res = jsonObject1.optInt("res");
                                    if (res == 1) {
                                        Intent intent = new Intent();
                                        // The text is read from the edit box again when the reply
                                        // arrives and is trimmed the same way as the text sent.
                                        intent.putExtra("IntentData", new AttMovingIntentData(mData.getStudentid(), editText.getText().toString().trim()));
                                        MovingWritMassageActivity.this.setResult(RESULT_OK, intent);
                                        showMessage("提交成功");
                                        finish();
                                    } else {
                                        showMessage("提交失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dismissLoad();
                                // When the request itself fails, the result's content is shown to
                                // the user as the message.
                                showMessage(t.getContent());
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
