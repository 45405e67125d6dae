/*
 * Searches for a class or group by typed number or by QR scan, then opens the matching screen.
 * pageIdentity decides the wording throughout: 1 means class, anything else means group. It also
 * chooses the mode passed to the scanner. When opened with a shared id, the field is prefilled and
 * the search runs at once. The lookup reply is dropped if the screen has gone to the background. A
 * non-member is taken to the search result screen, and otherwise the class notice settings screen
 * opens.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassUserEnterSearchActivity extends BaseTitleActivity{
    /**
     * Intent extra key carrying the id of a shared class, read as a long.
     */
    private static final String SHARE_CLASS_ID = "share_class_id";
    private EditText target;
    private int shareClassId = 0;
    /**
     * True between onResume and onPause; the lookup callback checks it before showing anything.
     */
    private boolean isFront = false;
    private int pageIdentity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The long extra is narrowed to int. An absent extra gives 0, which turns off the
        // automatic search in init.
        shareClassId = (int) getIntent().getLongExtra(SHARE_CLASS_ID, 0);
        pageIdentity = getIntent().getIntExtra("pageIdentity",0);
        setContentView(R.layout.activity_class_search);
        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    public void onPause() {
        isFront = false;
        super.onPause();
    }

    private void init() {
        TextView scan = (TextView) findViewById(R.id.class_search_scan);
        scan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        scan.getPaint().setAntiAlias(true);
        scan.setOnClickListener(mUnDoubleClickListener);
        Button comfirm = (Button) findViewById(R.id.class_search_comfirm);
        findViewById(R.id.class_search_comfirm).setOnClickListener(mUnDoubleClickListener);
        target = (EditText) findViewById(R.id.class_search_target);
        // Value 1 gives class wording; any other value gives group wording.
        if (pageIdentity==1){
            target.setHint("请输入班级号");
            scan.setText("或扫描班级二维码");
            comfirm.setText("查找班级");
        }else {
            target.setHint("请输入群组号");
            scan.setText("或扫描群组二维码");
            comfirm.setText("查找群组");
        }
        // A shared id triggers the lookup straight away with isSharing set to true; manual
        // searches pass false.
        if (shareClassId != 0) {
            target.setText(String.valueOf(shareClassId));
            requestGetClassInfo(true);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_search_scan:
                        // With no camera reported, the scanner is not opened and a message is
                        // shown.
                        if (Utility.getCameraNum() == 0) {
                            showMessage("当前设备不支持该功能!");
                            return;
                        }
                        Intent intent = new Intent(ClassUserEnterSearchActivity.this, CaptureActivity.class);
                        if (pageIdentity==1){
                            // The scanner mode is 1 for classes and 5 for groups, matching
                            // pageIdentity.
                            intent.putExtra("IntentData", 1);
                        }else {
                            intent.putExtra("IntentData", 5);
                        }
                        startActivity(intent);
                        break;
                    case R.id.class_search_comfirm:
                        if (TextUtils.isEmpty(target.getText().toString())) {
                            if (pageIdentity==1){
                                showMessage("请输入班级号");
                            }else {
                                showMessage("请输入群组号");
                            }
                            return;
                        }
                        // The lookup starts before the keyboard is hidden. The keyboard is hidden
                        // only when the input method is active on the text field.
                        requestGetClassInfo(false);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null && imm.isActive(target)) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        if (pageIdentity==1){
            setTitleMiddle(getString(R.string.search_class));
        }else {
            setTitleMiddle("查找群组");
        }
        setDefaultBack();
    }

    private void requestGetClassInfo(boolean isSharing) {
        // Guards the automatic path too, which does not check the field itself.
        if (TextUtils.isEmpty(target.getText().toString()))
            return;

        int target_id;
        try {
            // Non-numeric or out-of-range text, such as "12a" or "3000000000", throws here and is
            // caught below. The loading indicator is never shown in that case and nothing happens.
            target_id = Integer.parseInt(target.getText().toString());
            showLoad();
            NetworkRequest.scanChatroomQrcode(this, target_id, isSharing, new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String reason, boolean isDissolve) {
                    // Loading is hidden even when the screen is no longer in front, so the
                    // indicator never outlives the request.
                    dismissLoad();
                    if (!isFront)
                        return;
                    if (bean == null) {
                        // isDissolve picks the not-found-or-dissolved wording; otherwise the
                        // server's reason is shown as given.
                        if (isDissolve){
                            if (pageIdentity==1){
                                showMessage("无此班级或该班级已解散!");
                            }else {
                                showMessage("无此群组或该群组已解散!");
                            }
                        }else {
                            showMessage(reason);
                        }
                    } else {
                        // flag 0 copies the class details into the result screen's intent data,
                        // with invite and admin flags off.
                        if (bean.flag == 0) {
                            ActivityClassUserEnterSearchResultIntentData searchIntent = new ActivityClassUserEnterSearchResultIntentData();
                            searchIntent.classID = bean.baseClass.class_id;
                            searchIntent.className = bean.baseClass.getClassName();
                            searchIntent.classAddr = bean.baseClass.class_addr;
                            searchIntent.ownerTel = bean.baseClass.creator_tel;
                            searchIntent.ownerName = bean.baseClass.creator_name;
                            // The school name comes from the local cache by class id, not from the
                            // lookup reply.
                            searchIntent.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                            searchIntent.flag = bean.flag;
                            searchIntent.validate_type = bean.validate_type;
                            searchIntent.is_ful = bean.is_full;
                            searchIntent.is_invite = false;
                            searchIntent.is_from_admin = false;
                            searchIntent.member_count = bean.baseClass.chatroom_user_count;
                            searchIntent.is_validated = bean.is_validated;
                            searchIntent.topic = bean.baseClass.topic;
                            searchIntent.pageIdentify = pageIdentity;
                            searchIntent.class_type = bean.baseClass.class_type;
                            Intent intent = new Intent(ClassUserEnterSearchActivity.this, ClassUserEnterSearchResultActivity.class);
                            intent.putExtra("IntentData", searchIntent);
                            startActivity(intent);
                            // A search started from a shared id closes this screen after opening
                            // the result; a manual search keeps it on the stack.
                            if (shareClassId != 0) {
                                finish();
                            }
                        } else {
                            //已经是成员或者创建者
                            Intent intent = new Intent(ClassUserEnterSearchActivity.this, ClassSettingNoticeActivity.class);
                            // Passes pageIdentity under the key "pageIdentify" along with the
                            // class id.
                            intent.putExtra("pageIdentify", pageIdentity);
                            intent.putExtra("classId",bean.baseClass.class_id);
                            startActivity(intent);
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
