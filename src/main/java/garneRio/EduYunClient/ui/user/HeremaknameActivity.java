/*
 * Edits the remark name that the current user keeps for one friend. onCreate reads the friend's id
 * and current remark from the intent and puts the remark in the field. The "完成" title button sends
 * command 20/27 with the user's id, the friend's id and the trimmed remark. On reply 1 the new
 * remark is passed back to the caller in the result intent, written to the local relation store on
 * the database thread, and the screen finishes. Other replies show an error message.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class HeremaknameActivity extends BaseTitleActivity {

    private EditText remarkEdit;

    private long uid;
    private String remarkName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_remark_name);
        // init must run before the remark is filled in below, because it assigns remarkEdit.
        init();
        Intent it = getIntent();
        // If the extra is missing, the friend id defaults to 0.
        uid = it.getLongExtra("uid",0L);
        String remark = it.getStringExtra("friend_remark");
        if(!TextUtils.isEmpty(remark)){
            int max_length = remark.length();
            // The cursor stops at index 10 at most, so a remark of 14 characters puts it after the
            // 10th; it is also kept within the text the field holds after filtering.
            if(max_length>10)max_length=10;
            remarkEdit.setText(remark);
            remarkEdit.setSelection(Math.min(max_length, remarkEdit.getText().length()));
        }
    }

    private void init(){
        remarkEdit = findViewById(R.id.he_remak_name);
        // MTextUtil.wipe_Emoji is applied before the text is set, so it also acts on the prefilled
        // remark.
        MTextUtil.wipe_Emoji(remarkEdit);
    }
    @Override
    public void initTitle() {
        setTitleMiddle("备注");
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // The remark is kept in a field because the reply listener and the database task read it
        // later, after this method has returned. No length or empty check is made here, so an
        // empty remark is sent as it is.
        remarkName = remarkEdit.getText().toString().trim();
        setRemarkName();
    }

    private void setRemarkName() {
        try {
            JSONObject object = new JSONObject();
            BaseData data = BaseData.getInstance(this);
            object.put("uid", data.uid);
            object.put("uid_friend", uid);
            object.put("remark", remarkName);
            showLoad();
            new TcpClient(this, 20, 27, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    //3.修改结果
                    if (result.isSuccessed()) {
                        // Only 1 counts as success; any other integer shows the failure message.
                        int setResult = Integer.parseInt(result.getContent());
                        //3.1 成功
                        if (setResult == 1) {
                            showMessage("修改成功");
                            Intent it = new Intent();
                            it.putExtra("friend_remark", remarkName);
                            // The result is set before finish(), so the caller receives the new
                            // remark under "friend_remark".
                            setResult(RESULT_OK,it);
                            // The local update runs on DBUtils.DB_THREAD, and finish() does not
                            // wait for it. The update passes the friend's uid and the new remark
                            // and limits the write to the remark column.
                            DBUtils.DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    RelationData data = new RelationData();
                                    data.uid = uid;
                                    data.remark = remarkName;
                                    RelationDBImpl db = new RelationDBImpl(HeremaknameActivity.this, BaseData.getInstance(HeremaknameActivity.this).uid);
                                    db.update(data,new String[]{"remark"});
                                }
                            });
                            finish();
                            //3.2 失败
                        } else
                            showMessage("修改失败");
                    }
                    //3.3 请求未成功
                    else {
                        showMessage(result.getContent());
                    }
                }
              }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
