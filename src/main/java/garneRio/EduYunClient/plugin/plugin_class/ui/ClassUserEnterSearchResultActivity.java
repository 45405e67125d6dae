/*
 * Shows one class or group and runs the user's attempt to join it. onCreate reads the intent
 * extras first. If no ActivityClassUserEnterSearchResultIntentData was passed, initData fetches
 * the chatroom by its id through NetworkRequest.scanChatroomQrcode and builds one; init then fills
 * the views from it. A pageIdentify of 1 selects the class wording and join flow, and any other
 * value selects the group ones. The confirm handler checks membership, refusal and fullness, then
 * either opens the identity or apply page or sends a TCP request itself: 22/29 answers an admin
 * invite and 22/30 joins a group directly.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 针对家长加入班级的搜索的结果
 * 家长加入班级流程->搜索
 */
public class ClassUserEnterSearchResultActivity extends BaseTitleActivity {
    private TextView classID, className, classAddr, classOwner, classState, confirm;
    private ImageView qrImage;
    /**
     * Holds everything the page shows and decides. init rewrites ownerTel and className inside it,
     * masking the phone and appending the school name, so running init a second time on the same
     * object would mask and append again.
     */
    private ActivityClassUserEnterSearchResultIntentData intentData;
    /**
     * Time of the last accepted confirm click. It starts at 0, so the first click is always
     * accepted.
     */
    private long lastClickTime;
    private ImageView iv_approve;
    /**
     * Value of the classId extra, 0 by default; initData uses it only when no IntentData extra was
     * passed.
     */
    int id;
    String shareUrl;
    /**
     * Value of the pageIdentify extra, 1 by default. It is copied into an intentData that initData
     * builds from the network.
     */
    int pageIdentify;

    /**
     * Resolves img tags for Html.fromHtml. The src text is parsed as an integer resource id, so a
     * non-numeric src throws NumberFormatException. The drawable gets its intrinsic size as
     * bounds, because without bounds it would not take up any space in the text.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which branches on whether intentData came from the intent. The
        // layout is set before initData because init looks up views, and init may run later from
        // the network callback.
        getIntentData();
        setContentView(R.layout.activity_class_search_result);
        initData();
    }

    @Override
    public void initTitle() {
        // Without an IntentData extra the title follows the pageIdentify extra; otherwise it
        // follows the value carried in intentData.
        if (intentData == null) {
            if (pageIdentify == 1) {
                setTitleMiddle(getString(R.string.class_search_result));
            } else {
                setTitleMiddle("加入群组");
            }
        } else {
            if (intentData.pageIdentify == 1) {
                setTitleMiddle(getString(R.string.class_search_result));
            } else {
                setTitleMiddle("加入群组");
            }
        }
        setDefaultBack();
    }

    private void initData() {
        if (intentData == null) {
            // Runs only when no IntentData extra was given. It builds intentData from the id
            // lookup, with is_invite and is_from_admin set to false. On failure only the message
            // is shown: the views stay unfilled and confirm gets no listener.
            NetworkRequest.scanChatroomQrcode(this, id, true, new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String msg, boolean isLoginOutTime) {
                    if (bean != null) {
                        intentData = new ActivityClassUserEnterSearchResultIntentData();
                        intentData.classID = bean.baseClass.class_id;
                        intentData.className = bean.baseClass.getClassName();
                        intentData.aboutClass = bean.baseClass.news;
                        intentData.ownerTel = bean.baseClass.creator_tel;
                        intentData.ownerName = bean.baseClass.creator_name;
                        // The school name comes from the local DB cache keyed by the class id, not
                        // from the server reply.
                        intentData.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                        intentData.flag = bean.flag;
                        intentData.validate_type = bean.validate_type;
                        //设置初始化状态
                        intentData.is_invite = false;
                        intentData.is_from_admin = false;
                        intentData.classAddr = bean.baseClass.class_addr;
                        intentData.member_count = bean.baseClass.chatroom_user_count;
                        intentData.is_validated = bean.is_validated;
                        intentData.topic = bean.baseClass.topic;
                        intentData.pageIdentify = pageIdentify;
                        intentData.class_type = bean.baseClass.class_type;
                        init();
                    } else {
                        showMessage(msg);
                    }
                }
            });
        } else {
            init();
        }
    }

    /**
     * Defaults: classId is 0 and pageIdentify is 1, the class flow.
     */
    protected void getIntentData() {
        intentData = (ActivityClassUserEnterSearchResultIntentData) getIntent().getSerializableExtra("IntentData");
        id = getIntent().getIntExtra("classId", 0);
        pageIdentify = getIntent().getIntExtra("pageIdentify", 1);
    }

    private void init() {
        // Masks four middle digits of numbers longer than six characters. For "12345678901"
        // (length 11) the prefix ends at (11-4)/2 = 3, giving "123****8901". Numbers of six
        // characters or fewer are shown as they are.
        if (!TextUtils.isEmpty(intentData.ownerTel) && intentData.ownerTel.length() > 6) {
            intentData.ownerTel = intentData.ownerTel.substring(0, (intentData.ownerTel.length() - 4) / 2) + "****" + intentData.ownerTel.substring((intentData.ownerTel.length() - 4) / 2 + 4);
        }
        // Normalizes a value that StringFormatUtil counts as empty to "" before display.
        if (StringFormatUtil.isStringEmpty(intentData.classAddr)) {
            intentData.classAddr = "";
        }
        classID = findViewById(R.id.class_search_result_id);
        classID.setText("No." + intentData.classID);
        className = findViewById(R.id.class_search_result_classname);
        // The school name is appended in parentheses to intentData.className itself, so the label
        // below includes it.
        if (!TextUtils.isEmpty(intentData.schoolName)) {
            intentData.className += "(" + intentData.schoolName + ")";
        }
        iv_approve = (ImageView) findViewById(R.id.iv_approve);
        String label;
        // Class pages show a certification badge chosen by is_validated; group pages hide the
        // badge. The member count is always shown against a fixed 100. htmlEncode makes characters
        // such as < or & in the name display literally instead of being parsed as markup.
        if (intentData.pageIdentify == 1) {
            if (intentData.is_validated == 0) {
                label = TextUtils.htmlEncode(intentData.className) + " [" + intentData.member_count + "/100]";
                iv_approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.stu_uncertification));
            } else {
                // The img tag's src is handed to imageGetter, which loads it as a resource id
                // inline before the count.
                label = TextUtils.htmlEncode(intentData.className) + " <img src=\"2131230995\" />[" + intentData.member_count + "/100]";
                iv_approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.stu_certification));
            }
        } else {
            label = TextUtils.htmlEncode(intentData.className) + " [" + intentData.member_count + "/100]";
            iv_approve.setVisibility(View.GONE);
        }
        className.setText(Html.fromHtml(label, imageGetter, null));
        classAddr = findViewById(R.id.class_search_result_class_address);
        if (StringFormatUtil.isStringEmpty(intentData.classAddr)) {
            classAddr.setText("未设置");
        } else {
            classAddr.setText(intentData.classAddr);
        }
        classOwner = findViewById(R.id.class_search_result_owner_info);
        if (!TextUtils.isEmpty(intentData.ownerTel) && !intentData.ownerTel.equals("0")) {
            classOwner.setText(intentData.ownerName + "　" + intentData.ownerTel);
        } else {
            classOwner.setText(intentData.ownerName);
        }
        classState = findViewById(R.id.class_search_result_owner_state);
        if (!StringFormatUtil.isStringEmpty(intentData.topic)) {
            classState.setText(intentData.topic);
        } else {
            classState.setText("未设置");
        }
        qrImage = findViewById(R.id.class_search_result_qrcode);

        // The QR string differs between class and group pages. The bitmap is generated from it
        // with a cache file path derived from the same string. If generation returns null, the
        // image view keeps its layout content.
        if (intentData.pageIdentify == 1) {
            shareUrl = QR_StrUtil.getClassQrStr(this, intentData.classID);
        } else {
            shareUrl = QR_StrUtil.getGroupQrStr(this, intentData.classID);
        }
        int width = getResources().getDimensionPixelSize(R.dimen.common_dp_200);
        Bitmap bitmap = CommonUtilsManager.getQRCodeBitmap(shareUrl, FileCacheUtil.getDownloadFilePath(this, shareUrl));
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }
        confirm = findViewById(R.id.class_search_result_comfirm);
        //不存在验证方式的默认为申请加入的方式
        if (intentData.validate_type != 0) {
            // "确认加入" appears only when a validation type exists and the join came from an admin;
            // every other case reads "申请加入".
            if (intentData.is_from_admin) {
                confirm.setText("确认加入");
            } else {
                confirm.setText("申请加入");
            }
        } else {
            confirm.setText("申请加入");
        }
        confirm.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Returns true for any tap within 2000 ms of the last accepted one, without updating
     * lastClickTime. The window is therefore measured from the accepted click: with an accept at
     * t=0, a tap at 1500 is dropped and a tap at 2500 is accepted. A zero or negative gap, for
     * example after a clock change, counts as accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {

        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_search_result_comfirm:
                        if (isFastDoubleClick()) {
                            return;
                        }
                        // Class flow checks in order: already a member (flag 1), refusing joins
                        // unless invited (validate_type 2), full (is_ful 1). The first match shows
                        // a message and stops.
                        if (intentData.pageIdentify == 1) {
                            if (intentData.flag == 1) {
                                showMessage("当前已在班级中，无需重复加入！");
                                return;
                            }
                            if ((intentData.validate_type == 2) && !intentData.is_invite) {
                                showMessage("该班级拒绝加入");
                                return;
                            }
                            if (intentData.is_ful == 1) {
                                showMessage("该班级已满员");
                                return;
                            }
                            ActivityClassUserEnterBindChildIntentData intentData1 = new ActivityClassUserEnterBindChildIntentData();
                            // The identity page receives 0 (no validation) when the class has no
                            // validation type or the join is admin-initiated, and 1 otherwise. For
                            // example, validate_type 2 with a non-admin invite becomes 1.
                            if (intentData.validate_type != 0) {
                                //管理员发起的加入方式等同于无验证
                                if (intentData.is_from_admin) {
                                    intentData1.validate_type = 0;
                                } else {
                                    intentData1.validate_type = 1;
                                }
                            } else {
                                intentData1.validate_type = 0;
                            }
                            intentData1.uid_from = intentData.uid_from;
                            intentData1.invite_id = intentData.invite_id;
                            intentData1.is_invited = intentData.is_invite;
                            intentData1.is_from_admin = intentData.is_from_admin;
                            intentData1.classID = intentData.classID;
                            Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterIdentityActivity.class);
                            intent.putExtra("IntentData", intentData1);
                            startActivity(intent);
                        } else {
                            // Group flow repeats the class checks with group wording before
                            // choosing how to join.
                            if (intentData.flag == 1) {
                                showMessage("当前已在群组中，无需重复加入！");
                                return;
                            }
                            if ((intentData.validate_type == 2) && !intentData.is_invite) {
                                showMessage("该群组拒绝加入");
                                return;
                            }
                            if (intentData.is_ful == 1) {
                                showMessage("该群组已满员");
                                return;
                            }
                            // Routing: an admin invite is accepted directly; any other invite, or
                            // validate_type 1, opens the apply page. What remains, validate_type 0
                            // without an invite, joins at once through requestGroupClass.
                            if (intentData.is_invite) {
                                if (intentData.is_from_admin) {
                                    replyGroupInvite();
                                } else {
                                    // This local variable shadows the field, which is why the
                                    // field is reached through
                                    // ClassUserEnterSearchResultActivity.this. The current user's
                                    // uid is passed as childIDs.
                                    ActivityClassUserEnterApplyIntentData intentData = new ActivityClassUserEnterApplyIntentData();
                                    intentData.classID = ClassUserEnterSearchResultActivity.this.intentData.classID;
                                    intentData.childIDs = "" + BaseData.getInstance(ClassUserEnterSearchResultActivity.this).uid;
                                    intentData.class_type = ClassUserEnterSearchResultActivity.this.intentData.class_type;
                                    Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterApplyActivity.class);
                                    intent.putExtra("IntentData", intentData);
                                    intent.putExtra("pageIdentify", ClassUserEnterSearchResultActivity.this.intentData.pageIdentify);
                                    startActivity(intent);
                                }
                            } else if (intentData.validate_type == 1) {
                                ActivityClassUserEnterApplyIntentData intentData = new ActivityClassUserEnterApplyIntentData();
                                intentData.classID = ClassUserEnterSearchResultActivity.this.intentData.classID;
                                intentData.childIDs = "" + BaseData.getInstance(ClassUserEnterSearchResultActivity.this).uid;
                                intentData.class_type = ClassUserEnterSearchResultActivity.this.intentData.class_type;
                                Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterApplyActivity.class);
                                intent.putExtra("IntentData", intentData);
                                intent.putExtra("pageIdentify", ClassUserEnterSearchResultActivity.this.intentData.pageIdentify);
                                startActivity(intent);
                            } else {
                                requestGroupClass();
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Answers an admin invite on command 22/29 with the invite id, the inviter, the current uid
     * and the class id. If building the JSON fails, the loading indicator is dismissed, but the
     * request is still sent with the fields added so far.
     */
    private void replyGroupInvite() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("invite_id", intentData.invite_id);
            jsonObject.put("confirm_type", 1);
            jsonObject.put("uid_from", intentData.uid_from);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id", intentData.classID);
        } catch (JSONException e) {
            dismissLoad();
            e.printStackTrace();
        }
        HostImpl.getHostInterface(getApplicationContext()).startTcp(22, 29, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, final TcpResult tcpResult) {
                // The reply is handled inside runOnUiThread, so the toast and finish run on the UI
                // thread whichever thread calls the listener.
                ClassUserEnterSearchResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies are ignored unless they echo the same main and sub command. A
                        // failed request shows the server text. A non-numeric body is caught, so
                        // nothing is shown to the user.
                        if (tcpResult.getMaincommond() == 22 && tcpResult.getSubcommond() == 29) {
                            dismissLoad();
                            if (!tcpResult.isSuccessed()) {
                                showMessage(tcpResult.getContent());
                                return;
                            }
                            try {
                                int result = Integer.valueOf(tcpResult.getContent());
                                // A content of "1" means the join succeeded and closes this page;
                                // any other number shows a retry message and keeps the page open.
                                if (result == 1) {
                                    showMessage("您已经加入该群组");
                                    finish();
                                } else {
                                    showMessage("网络异常，请重试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks to join a group directly on command 22/30 with an empty message. The display name is
     * realName, falling back to nick_name only when realName is null, so an empty realName is
     * still sent.
     */
    private void requestGroupClass() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("name", BaseData.getInstance(this).realName != null ? BaseData.getInstance(this).realName : BaseData.getInstance(this).nick_name);
            jsonObject.put("message", "");
            jsonObject.put("class_id", intentData.classID);
            // The loading indicator appears before sending, and the listener dismisses it first on
            // every reply, including a null one.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 22, 30, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // A null result ends silently and shows no message.
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccessed()) {
                        // On success the content is a numeric code that showResult interprets; on
                        // failure the content text is shown to the user.
                        showResult(result.getContent());
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The content is parsed as an int. A value of 1 opens a success dialog; 0 and every other
     * value show the same failure message.
     */
    private void showResult(String msg) {
        int result = Integer.parseInt(msg);
        if (result == 1) {
            CommonDialog.Build(this).setTitle("提示").setMessage("加入群组成功").setClose(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog finishes this page and the search page through
                    // ActivityListUtil, so the user does not return to the search after joining.
                    ActivityListUtil.finishActivity(ClassUserEnterSearchResultActivity.this, ClassUserEnterSearchResultActivity.class);
                    ActivityListUtil.finishActivity(ClassUserEnterSearchResultActivity.this, ClassUserEnterSearchActivity.class);
                    finish();
                }
            }).showclose();
        } else if (result == 0) {
            showMessage("申请失败");
        } else {
            showMessage("申请失败");
        }
    }
}
