/*
 * Loads the saved remark when the screen opens and posts the edited text when the title's right
 * button is tapped. Both requests use the uid and id read from the intent. The load goes through
 * MeetingAttendanceRemarkDetailResult and the save goes through the host's TCP channel, each
 * behind a loading indicator. A save whose reply has res above zero closes the screen. Any other
 * reply shows its message and keeps the screen open so the user can try again.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceRemarkDetailResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Remark on one attendee of a meeting ("uid" the attendee, "id" the meeting): shows the saved
 * remark (4/59) and saves the edited one (4/60).
 */
public class MeetingAttendanceRemarkActivity extends BaseTitleActivity {
    private EditText et_remark;
    private long uid;
    private int id;

    @Override
    public void initTitle() {
        setTitleMiddle("备注");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0 and are not checked, so both requests would go out with 0.
        uid = getIntent().getLongExtra("uid", 0);
        id = getIntent().getIntExtra("id", 0);
        setContentView(R.layout.activity_meeting_attendance_remark);
        et_remark = findViewById(R.id.et_remark);
        // Runs after et_remark is found, because the callback writes into it.
        getRemark();
    }

    private void getRemark() {
        showLoad();
        MeetingAttendanceRemarkDetailResult.getMeetingAttendanceRemarkDetailResult(this, uid, id, new OnResultListener<MeetingAttendanceRemarkDetailResult>() {
            @Override
            public void onResult(MeetingAttendanceRemarkDetailResult result, String errormessage) {
                dismissLoad();
                // A null result means the load failed: the message is shown and the field stays
                // empty for typing.
                if (result == null) {
                    showMessage(errormessage);
                    return;
                }
                // remark_status 1: a remark is saved.
                if (result.remark_status == 1) {
                    et_remark.setText(result.remark_mes);
                    // Puts the cursor after the loaded text so typing continues the remark.
                    et_remark.setSelection(et_remark.getText().length());
                }
            }
        });
    }

    @Override
    public void onClickRight() {
        // Trimmed text is sent even when empty, as an empty string.
        String remark = et_remark.getText().toString().trim();
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            // The school comes from the current identity, not from the intent.
            json.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            json.put("id", id);
            json.put("remark_mes", remark);
            showLoad();
            mHostInterface.startTcp(this, 4, 60, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On transport failure the content is shown as the message and nothing is
                    // parsed.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONObject reply = new JSONObject(result.getContent());
                        // The server's reason is shown whether or not the save succeeded.
                        showMessage(reply.optString("reason"));
                        // The sign-in list reloads when it shows again, so the new remark state
                        // appears there.
                        if (reply.optInt("res") > 0) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON is shown raw and the screen stays open.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only if building the request fails; showLoad has not run yet, so no
            // indicator is left showing.
            e.printStackTrace();
        }
    }
}
