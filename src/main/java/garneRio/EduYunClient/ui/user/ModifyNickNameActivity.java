/*
 * Edits the current user's nickname. init caps the input at the length stored in a resource and
 * fills the field with the saved nickname. On save, an empty name is refused and an unchanged name
 * counts as success without any request. Otherwise updatenickname refuses one-character names and
 * sends command 3/37 with the user's id, the value and edit_type 1. On reply 0 the name from the
 * reply's extend value is stored in BaseData and saved.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ModifyNickNameActivity extends BaseTitleActivity {
    private EditText modifyEdit;
    /**
     * Here a reply content of 0 means success and any other value means failure; the other screens
     * use 1 for success.
     */
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if(result==null)return;
            if(result.getMaincommond()==3&&result.getSubcommond()==37)
            {
                dismissLoad();
                //2.结果返回
                if(result.isSuccessed()){
                    if(Integer.valueOf(result.getContent())==0){
                       showMessage("保存成功");
                        // The stored nickname comes from result.getExtend(), not from the edit
                        // field. SaveData keeps it after the in-memory value is changed.
                        BaseData.getInstance(ModifyNickNameActivity.this).nick_name = result.getExtend().toString();
                        BaseData.getInstance(ModifyNickNameActivity.this).SaveData();
                        finish();
                    }else{
                        showMessage("保存失败");
                    }
                }else{
                    showMessage(result.getContent());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        init();
    }

    private void init(){
        modifyEdit = findViewById(R.id.modify_edit);

        // The cap comes from R.integer.user_nickname_length_max, and the same value limits the
        // cursor below.
        MTextUtil.setInputLength(modifyEdit,getResources().getInteger(R.integer.user_nickname_length_max));

        if(!TextUtils.isEmpty(BaseData.getInstance(this).nick_name)){
            modifyEdit.setText(BaseData.getInstance(this).nick_name);
            int max_lenth = BaseData.getInstance(this).nick_name.length();
            // The cursor goes to the end of the saved name, but not past the cap. For example,
            // with a cap of 8 a 12-character saved name puts the cursor at 8.
            if(max_lenth>getResources().getInteger(R.integer.user_nickname_length_max))max_lenth = getResources().getInteger(R.integer.user_nickname_length_max);
            modifyEdit.setSelection(max_lenth);
        }
    }

    private void updatenickname(String str){
        // Empty names are already rejected in onClickRight, so this check covers the one-character
        // case only; length counts UTF-16 units.
        if(str.length()==1){
            showMessage("您设置的昵称过短！");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("val", str);
            object.put("edit_type", 1);
            showLoad();
            // The new name goes to TcpClient as an extra argument next to the JSON body.
            new TcpClient(this, 3, 37, object.toString(),str,tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void initTitle() {
        setTitleMiddle("昵称");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        String newNickName = modifyEdit.getText().toString().trim();
        if(TextUtils.isEmpty(newNickName)){
            showMessage("昵称不能为空");
            return;
        }
        // An unchanged name shows the success message and closes the screen without a request.
        if(newNickName.equals(BaseData.getInstance(this).nick_name)){
            showMessage("保存成功");
            finish();
            return;
        }
        updatenickname(newNickName);
    }
}
