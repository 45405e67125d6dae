/*
 * Edits the description of one photo, identified by the intent's photoId, starting from the text
 * passed in DESCRIBE_EXTRA. The edit field gets a 50-length limit and input helpers before the old
 * text is shown. Saving needs network access and sends a JSON request over TCP as command 23,
 * sub-command 11; a reply whose content parses to 1 closes the screen. Back and the left title
 * button ask for confirmation when the field differs from the original text.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class Album_activity_editPhotoDescription extends BaseTitleActivity {
    public static final String DESCRIBE_EXTRA = "describe_extra";
    AQuery mAQuery;
    private String mDescribeString;
    private int photoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAQuery = new AQuery(this);
        setContentView(R.layout.activity_edit_photo_description);
        // A missing extra gives 0, which is sent as is.
        photoId = getIntent().getIntExtra("photoId", 0);
        mDescribeString = getIntent().getStringExtra(DESCRIBE_EXTRA);
        initUI();
    }

    private void initUI() {
        // Length limit of 50 tied to the tv_number view.
        InputLengthControler.config(mAQuery.id(R.id.et_editinfo).getEditText(), 50,
                mAQuery.id(R.id.tv_number).getTextView());
        Utility.wipe_BlankAndReturn(mAQuery.id(R.id.et_editinfo).getEditText());
        MTextUtil.wipe_Emoji(mAQuery.id(R.id.et_editinfo).getEditText());
        if (!TextUtils.isEmpty(mDescribeString)) {
            // The original is shown trimmed but setBack compares against the untrimmed value, so "
            // a " counts as changed even without edits.
            mAQuery.id(R.id.et_editinfo).getEditText().setText(mDescribeString.trim());
        }
        // Puts the cursor after the last character.
        mAQuery.id(R.id.et_editinfo).getEditText().setSelection(mAQuery.id(R.id.et_editinfo).getEditText().getText().length());
    }

    @Override
    public void initTitle() {
        setTitleMiddle("编辑描述");
        setDefaultBack();
        setTitleRight("保存");

    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (Utility.isNetworkAvailable(this)) {
            saveDescription(photoId);
        } else {
            // Without network nothing is sent; only a message is shown.
            showMessage("网络异常");
        }
    }

    // 保存描述
    private void saveDescription(int photoId) {
        try {
            org.json.JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("album_photo_id", photoId);
            // Content is trimmed before sending, so surrounding whitespace never reaches the
            // server.
            object.put("type", 1);
            object.put("content", mAQuery.id(R.id.et_editinfo).getEditText().getText().toString().trim());
            HostImpl.getHostInterface(this).startTcp(this, 23, 11, object.toString(), saveDescription_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final onTcpListener saveDescription_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Null or unsuccessful results are dropped silently, leaving the screen open with no
            // message.
            if (null == result) {
                return;
            }
            if (!result.isSuccessed()) {
                return;
            }
            operationFun(result);
        }
    };

    private void operationFun(TcpResult result) {
        if (result.getMaincommond() == 23) {
            operationFunForClass(result);
        }
    }

    private void operationFunForClass(TcpResult result) {
        if (result.getSubcommond() == 11) {
            try {
                // The reply content must be an integer; anything else throws, is printed, and
                // shows no message.
                int ret = Integer.valueOf(result.getContent());
                if (ret == 1) {
                    showMessage("保存成功");
                    finish();
                } else {
                    showMessage("失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClickLeft() {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    private void setBack() {
        // A null original counts as empty, so an empty field on a new description returns without
        // a dialog.
        String original = mDescribeString == null ? "" : mDescribeString;
        if (!original.equals(mAQuery.id(R.id.et_editinfo).getEditText().getText().toString())) {
            CommonDialog.Build(this).setTitle("提示").setMessage("您当前处于编辑页面，确定返回吗？").setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        } else {
            finish();
        }
    }
}
