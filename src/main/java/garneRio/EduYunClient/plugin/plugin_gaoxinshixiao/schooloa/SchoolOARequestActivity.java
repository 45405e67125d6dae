/*
 * An Android screen for filling in and submitting a school OA request form. The form definition
 * arrives in the launch intent, its fields are loaded over the network into a RecyclerView, and
 * the user fills each field through pickers, dialogs, the camera, the gallery, a file chooser or
 * an audio recorder. Every adapter callback first stores the field being edited and its row
 * (saveOperateForm). The later result, from a dialog callback or onActivityResult, writes into
 * that stored field and refreshes only that row. Once every field is complete, the right title
 * button either submits through SchoolOARequestUtils (when the form has no auditor groups) or
 * opens SchoolOARequestAuditorActivity. One shared MediaPlayer, plus the current and previous row
 * indices, drives audio playback so the adapter can redraw play state.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SamplePathBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAFormList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog.OAFormRecordDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog.OAFormWheelSelectDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.OAFormAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.OAFormHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf.OAFormOperateListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectSubjectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectDateUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOARequestUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOAUtils;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.common.PicturePanel2;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolOARequestActivity extends BaseTitleActivity implements onRequestObjectListener<OAApplyDetailResult>, OAFormOperateListener,
        OAFormRecordDialog.onOAFormRecordListener,PicturePanel2.onPicturePanel2Listener<SamplePathBean> {

    /**
     * Request codes for the pickers and the camera. CODE_SELECT_PHOTO is also the camera
     * permission request code and CODE_RECORD_AUDIO the microphone one, so
     * onRequestPermissionsResult switches on the same constants.
     */
    private static final int CODE_SELECT_PICS = 11;
    private static final int CODE_SELECT_PHOTO = 21;
    private static final int CODE_SELECT_FILE = 31;
    private static final int CODE_SELECT_DATE = 51;
    private static final int CODE_RECORD_AUDIO = 41;
    private static final int CODE_SELECT_TEACHER = 61;
    private static final int CODE_SELECT_CLASS = 71;
    private static final int CODE_SELECT_SUBJECT = 81;

    /**
     * The one list instance shared with OAFormAdapter. RecyclerUtil.updateRecycler fills it in
     * place, and checkInput and hasInput iterate it, so it must not be reassigned.
     */
    private final List<OAForm> oaFormList = new ArrayList<>();
    private OAFormAdapter mAdapter;
    private OAApplyDetailResult mFormDetail;
    private IdentityBean mIdentity;
    /**
     * The date-only pattern parses existing values and formats picked ones for single dates, and
     * is handed to OASelectDateUtils for multi-date values. Both parsing and output depend on this
     * exact pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * The date-and-time pattern used only by onOAFormSelectDateTime, for both parsing the current
     * value and formatting the chosen one.
     */
    private final SimpleDateFormat dTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private SelectDateTime mDateTimePop;
    /**
     * The field under edit and its adapter position. They are set before every picker launch and
     * read when the result returns, so only one edit can be pending; opening another picker first
     * replaces them.
     */
    private OAForm mOperateOAForm;
    private int mOperateOAFormIndex;
    private OAFormWheelSelectDialog oaFormSelect;
    private OperateDialog oaPictureSelect;
    private OAFormRecordDialog oaRecordDialog;
    private PicturePanel2<SamplePathBean> mPicturePanel;
    private final List<SamplePathBean> samplePathBeans = new ArrayList<>();
    private MediaPlayer mAudioMediaPlayer;
    /**
     * Adapter row of the audio now playing, with -1 meaning none. mAudioIndexOld holds the row
     * before the latest tap; playSound compares the two to tell a second tap on the same row
     * (stop) from a tap on another row (switch).
     */
    private int mAudioIndex = -1;
    private int mAudioIndexOld = -1;
    /**
     * File path chosen just before the camera intent is launched, read back when CODE_SELECT_PHOTO
     * returns OK, since the camera writes the image there rather than returning it.
     */
    private String cameraPath;
    /**
     * Path of the clip now playing, or null. onOAFormIsAudioPlay compares row paths against it so
     * the adapter can show which row is playing.
     */
    private String mAudioPlayPath;
    private OAFormList mForm;
    /**
     * Created lazily on the first direct submission and reused on later taps of the finish button.
     */
    private SchoolOARequestUtils requestUtils;
    /**
     * Selection helper of the class, teacher or subject row being edited. The matching activity
     * result replaces its selection through resetSelect.
     */
    private OASelectSDEnumUtils mOperateSDenumUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form travels under "IntentData". Without it nothing can be loaded, so the screen
        // closes; the return keeps setContentView and getFormDetail from running with a null form.
        // The message appears only in test or debug builds.
        mForm = (OAFormList) getIntent().getSerializableExtra("IntentData");
        if (mForm == null) {
            if (EduYunClientApp.isTest() || EduYunClientApp.getInstance(this).isDebug()) {
                showMessage("form null");
            }
            finish();
            return;
        }
        // The layout and adapter must exist before getFormDetail, because the response is poured
        // into the adapter's list.
        setContentView(R.layout.activity_school_oa_request);
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
        getFormDetail();
    }

    @Override
    public void onStop() {
        // Stops any playing clip and clears the play indices whenever the screen leaves the
        // foreground.
        endMediaPlayer();
        super.onStop();
    }

    private void initView() {
        RecyclerView mRecyclerView = findViewById(R.id.school_oa_form_reycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new OAFormAdapter(this, oaFormList);
        mRecyclerView.setAdapter(mAdapter);
        // Draws a one-unit divider in the stroke_light color between form rows.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                new ColorDrawable(getResources().getColor(R.color.stroke_light)),
                1));
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("发起事项");
    }

    @Override
    public void onClickLeft() {
        // Only non-empty value strings count as input here. Picture fields keep their paths in
        // enums, so they alone do not trigger the leave confirmation.
        if(hasInput()){
            CommonDialog.Build(this).setMessage("您当前正处于编辑界面，确定返回吗？")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }else{
            super.onClickLeft();
        }

    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        // Nothing can be submitted before the detail loads. The right title text is also set only
        // in onRequestObject.
        if(mFormDetail==null){
            return;
        }
        if(checkInput()){
            // With no auditor groups the request is sent right away. Otherwise the loaded detail
            // and form id go to the auditor screen, which continues the submission.
            if(mFormDetail.groups.size()==0){
                if(requestUtils==null){
                    requestUtils = new SchoolOARequestUtils(this,mFormDetail,mForm.form_id,null);
                }
                requestUtils.finishRequest();
            }else{
                Intent intent = new Intent(this, SchoolOARequestAuditorActivity.class);
                intent.putExtra("IntentData",mFormDetail);
                intent.putExtra("form_id",mForm.form_id);
                startActivity(intent);
            }
        }else{
            showMessage("请将表单填写完整！");
        }
    }
    //检查表单是否填写完整
    private boolean checkInput(){
        // Stops at the first field SchoolOAUtils judges incomplete; an empty field list counts as
        // complete.
        for(OAForm form : oaFormList){
            if(!SchoolOAUtils.isFormInputComplete(form)){
                return false;
            }
        }
        return true;
    }
    /**
     * True as soon as any field holds a non-empty value; false for an empty list.
     */
    private boolean hasInput(){
        for(OAForm form : oaFormList){
            if(!TextUtils.isEmpty(form.value)){
                return true;
            }
        }
        return false;
    }

    private void getFormDetail() {
        // The loading indicator stays up until onRequestObject dismisses it, whether or not the
        // request succeeds.
        showLoad();
        // This activity is the listener, so the answer arrives in onRequestObject.
        OAApplyDetailResult.getFormDetial(this,mIdentity,mForm.form_id, this);
    }

    @Override
    public void onRequestObject(OAApplyDetailResult result, String message) {
        dismissLoad();
        // A null result means failure; the message is shown, and mFormDetail stays null, so the
        // finish button does nothing.
        if(result == null){
            showMessage(message);
        }else{
            mFormDetail = result;
            // Replaces the shared list's contents with the loaded fields and notifies the adapter.
            // The button label then follows the same groups check that onClickRight uses.
            RecyclerUtil.updateRecycler(mAdapter, oaFormList, mFormDetail.form);
            if(mFormDetail.groups.size()==0){
                setTitleRight("完成");
            }else{
                setTitleRight("下一步");
            }
        }
    }

    @Override
    public void onOAFormSelectDate(OAForm oaForm, int position, boolean isMult) {
        saveOperateForm(oaForm, position);
        if(isMult){
            // In multi mode the current value is parsed into dates to preselect in the calendar.
            // They are passed only when at least one parses, and the result returns through
            // CODE_SELECT_DATE.
            ArrayList<Date> dates = OASelectDateUtils.parseDateStr(dateFormat,oaForm.value);
            Intent intent = new Intent(this, CalendarSelectDateActivity.class);
            intent.putExtra("calendar_select_mult",true);
            if(dates.size()>0){
                intent.putExtra("IntentData",dates);
            }
            startActivityForResult(intent, CODE_SELECT_DATE);
        }else{
            selectSingleDate();
        }
    }

    private void selectSingleDate() {
        // Guards against being called before any field was stored by saveOperateForm.
        if (mOperateOAForm == null) {
            return;
        }
        checkDateTimePop();
        Date date = null;
        // An empty or unparsable value leaves date null, and the picker opens with its own
        // default.
        if (!TextUtils.isEmpty(mOperateOAForm.value)) {
            try {
                date = dateFormat.parse(mOperateOAForm.value);
            } catch (ParseException e) {
            }
        }
        // On confirm the chosen date is formatted into the stored field, and only that row is
        // redrawn, with payload 0 for a partial bind.
        mDateTimePop.SelectData(getTitleBar(), date, new SelectDateTime.OnComfirm() {
            @Override
            public void comfirm(Date date) {
                mOperateOAForm.value = dateFormat.format(date);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        });
    }

    @Override
    public void onOAFormSelectDateTime(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        checkDateTimePop();
        Date date = null;
        // Same as the date case but with the minute-precision pattern; a value that does not match
        // it, such as a date without a time, parses to null.
        if (!TextUtils.isEmpty(oaForm.value)) {
            try {
                date = dTimeFormat.parse(oaForm.value);
            } catch (ParseException e) {
            }
        }
        mDateTimePop.SelectDataTime(getTitleBar(), date, new SelectDateTime.OnComfirm() {
            @Override
            public void comfirm(Date date) {
                mOperateOAForm.value = dTimeFormat.format(date);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        });
    }

    @Override
    public void onOAFormSelectParam(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        if (oaFormSelect == null) {
            oaFormSelect = new OAFormWheelSelectDialog(this);
        }
        // The wheel lists the field's enums as options, and the picked string becomes the field
        // value.
        oaFormSelect.selectValue(oaForm.enums, new OAFormWheelSelectDialog.onOAFormWheelSelectListener() {
            @Override
            public void onOAFormWheelSelect(String selectValue) {
                mOperateOAForm.value = selectValue;
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        });
    }

    @Override
    public void onOAFormSelectPicture(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        // The bottom sheet is built once on first use; its click handler reads mOperateOAForm at
        // click time, so it serves whichever field opened it.
        checkPictureSelectDialog();
        oaPictureSelect.show(this);
    }

    @Override
    public void onOAFormClickPicture(OAForm oaForm, int position, int picturePosition) {
        saveOperateForm(oaForm, position);
        checkPicturePanel();
        // The reused preview list is rebuilt from the field's current picture paths so the panel
        // opens at the tapped picture. A delete in the panel returns through
        // onPicturePanel2Delete.
        if (samplePathBeans.size() > 0) {
            samplePathBeans.clear();
        }
        for (String path : oaForm.enums) {
            samplePathBeans.add(new SamplePathBean(path));
        }
        mPicturePanel.show(samplePathBeans, picturePosition);
    }

    @Override
    public void onOAFormClickRecording(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        // The dialog is created before the permission check. onRequestPermissionsResult calls
        // showRecord on it after a grant, and it must not be null there.
        checkRecordDialog();
        // Without microphone permission the request is made and the method returns. Recording
        // resumes from onRequestPermissionsResult with the stored field and position.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, CODE_RECORD_AUDIO);
            return;
        }
        oaRecordDialog.showRecord(oaForm, position);
    }

    @Override
    public void onOAFormPlayAudio(String filePath, int position) {
        // Keeps the previously playing row so playSound can detect a repeat tap on the same row
        // and stop instead of restarting.
        mAudioIndexOld = mAudioIndex;
        mAudioIndex = position;
        playSound(filePath);
    }

    @Override
    public boolean onOAFormIsAudioPlay(String filePath) {
        // True only for the path now playing; while nothing plays the path is null, and every row
        // reads false.
        if (!TextUtils.isEmpty(mAudioPlayPath)) {
            return mAudioPlayPath.equals(filePath);
        }
        return false;
    }

    @Override
    public void onOAFormSelectFujian(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        // Any MIME type that can be opened as a stream, shown in a chooser. The picked URI is
        // resolved to a file path in the CODE_SELECT_FILE branch.
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("*/*");
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent intent = Intent.createChooser(getContentIntent, "选择附件");
        startActivityForResult(intent, CODE_SELECT_FILE);
    }

    @Override
    public void onOAFormSelectClass(OAForm oaForm, int position, OASelectSDEnumUtils sdenumUtils) {
        saveOperateForm(oaForm, position);
        mOperateSDenumUtils = sdenumUtils;
        Intent intent = new Intent(this, SchoolOASelectClassActivity.class);
        HashSet<Long> classIds = sdenumUtils.getSelectIds();
        // Previously chosen class ids preselect the list. SELECT_TYPE is 0 when muti_chose is 0
        // and 1 for any other value.
        if(classIds != null){
            intent.putExtra("IntentData",classIds);
        }
        intent.putExtra("SELECT_TYPE",oaForm.muti_chose==0?0:1);
        startActivityForResult(intent, CODE_SELECT_CLASS);
    }

    @Override
    public void onOAFormSelectTeacher(OAForm oaForm, int position, OASelectSDEnumUtils sdenumUtils) {
        saveOperateForm(oaForm, position);
        mOperateSDenumUtils = sdenumUtils;
        Intent intent = new Intent(this,TeacherAndSubjectSelectActivity.class);
        intent.putExtra("IntentData",oaForm);
        // The current selection goes under "selectList" here, while the subject picker below
        // expects it under "list".
        intent.putExtra("selectList",sdenumUtils.getSelect());
        startActivityForResult(intent,CODE_SELECT_TEACHER);
    }

    @Override
    public void onOAFormSelectSubject(OAForm oaForm, int position, OASelectSDEnumUtils sdenumUtils) {
        saveOperateForm(oaForm, position);
        mOperateSDenumUtils = sdenumUtils;
        startActivityForResult(new Intent(this,SchoolOASelectSubjectActivity.class)
                .putExtra("list",sdenumUtils.getSelect())
                .putExtra("IntentData",oaForm), CODE_SELECT_SUBJECT);
    }

    private void saveOperateForm(OAForm oaForm, int position) {
        mOperateOAForm = oaForm;
        mOperateOAFormIndex = position;
    }

    private void checkDateTimePop() {
        if (mDateTimePop == null) {
            // Obtained once from the host interface and reused for both date and date-time picks.
            mDateTimePop = mHostInterface.getSelectDateTime(this);
        }
    }

    private void checkRecordDialog() {
        if (oaRecordDialog == null) {
            oaRecordDialog = new OAFormRecordDialog(this, this);
        }
    }

    private void checkPictureSelectDialog() {
        if (oaPictureSelect == null) {
            // The sheet title is three characters long, so spans 0 to 3 make all of it small and
            // grey.
            SpannableString spannableStr = new SpannableString("请选择");
            Resources resources = getResources();
            spannableStr.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.small_textsize)),
                    0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStr.setSpan(new ForegroundColorSpan(resources.getColor(R.color
                            .common_text_grey_color)), 0, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            oaPictureSelect = mHostInterface.getBottomOperateDialog(this, spannableStr,
                    new String[]{"拍照", "从相册选择"}, true);
            oaPictureSelect.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    // Option 0 is the camera and option 1 the gallery, matching the order of the
                    // labels array.
                    switch (position){
                        case 0:
                            // Devices reporting zero cameras get a message and no intent.
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            camera();
                            break;
                        case 1:
                            if (mOperateOAForm == null) {
                                return;
                            }
                            // 11: 图片表单
                            if(mOperateOAForm.ctl_type == 11){
                                Intent intent = new Intent(SchoolOARequestActivity.this,PictureSelectActivity.class);
                                intent.putExtra("maxCount",OAFormHolder.FORM_PICTURE_MAX_SIZE-mOperateOAForm.enums.size());
                                startActivityForResult(intent,CODE_SELECT_PICS);
                            }
                            break;
                    }
                }
            });
        }
    }

    private void checkPicturePanel() {
        if (mPicturePanel == null) {
            mPicturePanel = new PicturePanel2<>(this, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the form untouched.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // Each branch rechecks ctl_type, so a result changes the stored field only when that field
        // has the type that launches this picker.
        switch (requestCode) {
            case CODE_SELECT_PICS:
                if (data == null || mOperateOAForm == null) {
                    break;
                }
                if(mOperateOAForm.ctl_type == 11){
                    // Paths of the photos picked in the gallery are appended after the existing
                    // ones, and the row is redrawn even when none came back.
                    ArrayList<PhotoBean> beans = data.getParcelableArrayListExtra("input_picture_select_extra");
                    if(beans!=null&&!beans.isEmpty()){
                        for(PhotoBean bean : beans){
                            mOperateOAForm.enums.add(bean.getPath());
                        }
                    }
                    mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                }
                break;
            case CODE_SELECT_PHOTO:
                if (mOperateOAForm == null) {
                    break;
                }
                if(mOperateOAForm.ctl_type == 11){
                    // The camera wrote its image to cameraPath, which is appended as a new picture
                    // of the stored field.
                    mOperateOAForm.enums.add(cameraPath);
                    mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                }
                break;
            case CODE_SELECT_FILE:
                if (data == null || mOperateOAForm == null) {
                    return;
                }
                // 13: 附件表单
                if (mOperateOAForm.ctl_type == 13){
                    // The returned content URI is turned into an absolute file path and stored as
                    // the attachment value.
                    mOperateOAForm.value = UriUtil.getAbsolutePathFromUri(this, data.getData());
                    mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                }
                break;
            case CODE_SELECT_DATE:
                if (data == null || mOperateOAForm == null) {
                    return;
                }
                // 22: 日期表单
                if(mOperateOAForm.ctl_type == 22){
                    // The value changes only when the calendar reports multi mode. The returned
                    // dates are joined back into one string with the date-only pattern.
                    if(data.getBooleanExtra("calendar_select_mult",false)){
                        ArrayList dates = (ArrayList) data.getSerializableExtra("IntentData");
                        mOperateOAForm.value = OASelectDateUtils.dateToStr(dateFormat,dates);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                }
                break;
            case CODE_SELECT_TEACHER:
                if (data == null || mOperateOAForm == null) {
                    return;
                }
                // 24: 教师表单
                if(mOperateOAForm.ctl_type == 24){
                    if(mOperateSDenumUtils!=null){
                        ArrayList teacherList = (ArrayList) data.getSerializableExtra("IntentData");
                        // The returned teacher list replaces the helper's previous selection
                        // instead of adding to it.
                        mOperateSDenumUtils.resetSelect(teacherList);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                }
                break;
            case CODE_SELECT_CLASS:
                if (data == null || mOperateOAForm == null) {
                    return;
                }
                // 26: 班级表单
                if(mOperateOAForm.ctl_type == 26){
                    if(mOperateSDenumUtils!=null){
                        ArrayList classList = (ArrayList) data.getSerializableExtra("IntentData");
                        // The picked classes replace the earlier selection held by the row's
                        // helper.
                        mOperateSDenumUtils.resetSelect(classList);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                }
                break;
            case CODE_SELECT_SUBJECT:
                if (data == null || mOperateOAForm == null) {
                    return;
                }
                // 25: 科目表单
                if(mOperateOAForm.ctl_type == 25){
                    if(mOperateSDenumUtils!=null){
                        ArrayList subjects = (ArrayList) data.getSerializableExtra("IntentData");
                        // The picked subjects replace the earlier selection, and the row is
                        // redrawn.
                        mOperateSDenumUtils.resetSelect(subjects);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes here are the ones passed to requestPermissions in camera and
        // onOAFormClickRecording. A grant reruns the blocked action, and a denial does nothing.
        switch (requestCode) {
            case CODE_SELECT_PHOTO:
                if (PermissionUtils.permissionGranted(Manifest.permission.CAMERA,
                        permissions, grantResults)) {
                    camera();
                }
                break;
            case CODE_RECORD_AUDIO:
                if (PermissionUtils.permissionGranted(Manifest.permission.RECORD_AUDIO,
                        permissions, grantResults)) {
                    // Uses the field and position stored when recording was first tapped.
                    oaRecordDialog.showRecord(mOperateOAForm, mOperateOAFormIndex);
                }
                break;
        }
    }

    private void camera() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.CAMERA}, CODE_SELECT_PHOTO);
            return;
        }
        // A fresh file path is taken for each shot. EXTRA_OUTPUT makes the camera write the full
        // image there as a file URI, which the CODE_SELECT_PHOTO branch then adds to the field.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri footUri = Uri.fromFile(new File(cameraPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, footUri);
        startActivityForResult(intent, CODE_SELECT_PHOTO);
    }

    @Override
    public void onOAFormRecord(OAForm oaForm, int position, String audioPath) {
        // A recorded clip's path becomes the field value, and only that row is redrawn.
        oaForm.value = audioPath;
        mAdapter.notifyItemChanged(position, 0);
    }

    @Override
    public void onPicturePanel2Delete(SamplePathBean previewPath, int position) {
        if (mOperateOAForm == null) {
            return;
        }
        if(mOperateOAForm.ctl_type == 11){
            // A position outside the current picture list is ignored and no row is redrawn.
            if (position < mOperateOAForm.enums.size()) {
                mOperateOAForm.enums.remove(position);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        }
    }

    //播放录音
    private void playSound(@NonNull String path) {
        // With a player active, the same row tapped again (index equals old index) stops playback.
        // A different row releases the old player and redraws the previous row before the new clip
        // starts.
        if (mAudioMediaPlayer != null) {
            if (mAudioIndex == mAudioIndexOld) {
                endMediaPlayer();
                return;
            }
            mAudioPlayPath = path;
            //更新显示播放音频
            releaseMediaPlayer(mAudioIndexOld);
        }else {
            mAudioPlayPath = path;
        }
        // An empty path or a file that does not exist ends playback, which also resets the indices
        // to -1.
        if (TextUtils.isEmpty(path)) {
            endMediaPlayer();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            endMediaPlayer();
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //请求获取Audio焦点，播放音频
        if (audioManager != null) {
            // Music-stream focus is requested before playback; releaseMediaPlayer abandons it.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        //更新显示播放音频
        mAdapter.notifyItemChanged(mAudioIndex, 0);
        mAudioMediaPlayer = new MediaPlayer();
        try {
            mAudioMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mAudioMediaPlayer.setDataSource(path);
            // Prepared synchronously, which blocks until the local file is ready to play.
            mAudioMediaPlayer.prepare();
            mAudioMediaPlayer.setLooping(false);
            // When a clip finishes, the same cleanup runs as for a manual stop.
            mAudioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    endMediaPlayer();
                }
            });
            mAudioMediaPlayer.start();
        } catch (IOException e) {
            endMediaPlayer();
        }
    }

    //播放完成处理
    private void endMediaPlayer() {
        // The path is cleared before the row is redrawn so that row shows as stopped. Trace: while
        // row 5 plays, a stop sets old index to 5 and index to -1. A later tap on row 5 then gives
        // old -1 and index 5, which starts playback again.
        mAudioPlayPath = null;
        releaseMediaPlayer(mAudioIndex);
        mAudioIndexOld = mAudioIndex;
        mAudioIndex = -1;
    }

    //关闭播放器
    private void releaseMediaPlayer(int oldIndex) {
        // Releasing the player also abandons audio focus. Any index of -1 or above... any index of
        // 0 or above is redrawn, so the row drops its playing state.
        if (mAudioMediaPlayer != null) {
            mAudioMediaPlayer.release();
            mAudioMediaPlayer = null;
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
        if(oldIndex>=0){
            mAdapter.notifyItemChanged(oldIndex, 0);
        }
    }
}
