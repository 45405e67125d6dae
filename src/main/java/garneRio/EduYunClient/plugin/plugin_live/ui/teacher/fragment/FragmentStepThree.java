/*
 * Drives the education step of the teacher profile form. It fills the education, school,
 * study-period and certificate-image views from the shared Common.authEntity, using teacher.status
 * to decide how. It writes every user edit straight back into that same entity. The education and
 * date fields open a wheel dialog or a year-month picker on touch, and the image add and delete
 * buttons respond to clicks. A picked image comes back through onActivityResult, is uploaded by
 * UploadHead through OSSUtil, and on success its URL and audit status are stored. The activity
 * field is dereferenced by the upload and date-picker paths, so setPersonalActivity has to run
 * before either is used.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.NetUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelViewDialog;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * 第三步：学历信息
 */
public class FragmentStepThree extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Read from the "auth" argument; only its status is used, to choose how setData prefills the
     * fields.
     */
    private TeacherDetailEntity teacher;
    private EditText mEt_educatioin;
    private EditText mEt_school;
    private EditText mEt_select_time;
    private EditText mEt_end_time;
    private ImageView mIv_add;
    private ImageView mIv_delete;
    private PersonalAuthInfoActivity activity;
    /**
     * Built once, on the first touch of the education field, and reused after that.
     */
    private WheelViewDialog<String> eWheelDialog;
    private List<String> edus;
    private TextView mTv_reason;
    private LinearLayout mll_edu;
    /**
     * Created lazily from the host interface and shared by both the start and end date fields.
     */
    SelectDateTime selectTimePop;
    /**
     * Placeholder passed to every FileCacheForImage load in setData.
     */
    Drawable drawable;
    PicSelect selectHeadPanel;
    /**
     * Local path of the image to upload. onClick sets it to a fresh camera path, a gallery pick
     * replaces it in onActivityResult, and UploadHead both uploads and previews from it.
     */
    String headTempPath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment3,container,false);
        // getArguments() must hold a TeacherDetailEntity under "auth"; a fragment created without
        // arguments throws here.
        teacher= (TeacherDetailEntity) getArguments().getSerializable("auth");
        drawable = getResources().getDrawable(R.drawable.picture_defaut);
        // initTitle binds the views that setData writes into, so it has to run first.
        initTitle(view);
        setData();
        return view;
    }

    /**
     * Statuses 1 and 2 fill every field unconditionally. Status 3 fills each field only when the
     * entity has a value for it, and any other status leaves the layout as inflated.
     */
    private void setData(){
        if (teacher.status==1){
            mEt_educatioin.setText(MyTextUtil.getEdu(Common.authEntity.education));//学历
            mEt_school.setText(Common.authEntity.school);//学校
            //就读时间
            if (!StringFormatUtil.isStringEmpty(Common.authEntity.in_school_begin)&&!StringFormatUtil.isStringEmpty(Common.authEntity.in_school_end)){
                if (Common.authEntity.in_school_begin.contains("T")){
                    mEt_select_time.setText(MyCourseInfoUtils.getyyyy_MMTime(Common.authEntity.in_school_begin));
                }else {
                    mEt_select_time.setText(Common.authEntity.in_school_begin);
                }
                if (Common.authEntity.in_school_end.contains("T")){
                    mEt_end_time.setText(MyCourseInfoUtils.getyyyy_MMTime(Common.authEntity.in_school_end));
                }else {
                    mEt_end_time.setText(Common.authEntity.in_school_end);
                }
            }
            //学历证明图片
            if (Common.authEntity.education_pic.contains("/")){//完整路径
                FileCacheForImage.DisplayImage(Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }else {//补全图片前缀
                FileCacheForImage.DisplayImage(NetUtil.getPicPrefix()+Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }
            // Showing the delete button lets the loaded certificate be cleared through onClick.
            mIv_delete.setVisibility(View.VISIBLE);
        }else if (teacher.status==2){
            // The rejection panel and its reason appear only when the education audit status is 2;
            // any other value hides the panel.
            if (Common.authEntity.education_audit_status==2){
                mll_edu.setVisibility(View.VISIBLE);
                mTv_reason.setText(Common.authEntity.education_failure_reason);
            }else {
                mll_edu.setVisibility(View.GONE);
            }
            mEt_educatioin.setText(MyTextUtil.getEdu(Common.authEntity.education));//学历
            mEt_school.setText(Common.authEntity.school);//学校
            //就读时间
            if (!StringFormatUtil.isStringEmpty(Common.authEntity.in_school_begin)&&!StringFormatUtil.isStringEmpty(Common.authEntity.in_school_end)){
                if (Common.authEntity.in_school_begin.contains("T")){
                    mEt_select_time.setText(MyCourseInfoUtils.getyyyy_MMTime(Common.authEntity.in_school_begin));
                }else {
                    mEt_select_time.setText(Common.authEntity.in_school_begin);
                }
                if (Common.authEntity.in_school_end.contains("T")){
                    mEt_end_time.setText(MyCourseInfoUtils.getyyyy_MMTime(Common.authEntity.in_school_end));
                }else {
                    mEt_end_time.setText(Common.authEntity.in_school_end);
                }
            }
            //学历证明图片
            if (Common.authEntity.education_pic.contains("/")){//完整路径
                FileCacheForImage.DisplayImage(Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }else {//补全图片前缀
                FileCacheForImage.DisplayImage(NetUtil.getPicPrefix()+Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }
            mIv_delete.setVisibility(View.VISIBLE);
        }else if (teacher.status==3){

            // Each field is guarded so that an empty school or an education code of 0 leaves the
            // field blank instead of writing an empty label.
            if (!StringFormatUtil.isStringEmpty(Common.authEntity.school)){
                mEt_school.setText(Common.authEntity.school);//学校
            }
            if (Common.authEntity.education!=0){
                mEt_educatioin.setText(MyTextUtil.getEdu(Common.authEntity.education));//学历
            }
            //就读时间
            if (!StringFormatUtil.isStringEmpty(Common.authEntity.in_school_begin)&&!StringFormatUtil.isStringEmpty(Common.authEntity.in_school_end)){
                if (Common.authEntity.in_school_begin.contains("T")){
                    mEt_select_time.setText(MyCourseInfoUtils.getyyyy_MMTime(Common.authEntity.in_school_begin));
                }else {
                    mEt_select_time.setText(Common.authEntity.in_school_begin);
                }
                if (Common.authEntity.in_school_end.contains("T")){
                    mEt_end_time.setText(MyCourseInfoUtils.getyyyy_MMTime(Common.authEntity.in_school_end));
                }else {
                    mEt_end_time.setText(Common.authEntity.in_school_end);
                }
            }
            // The image and its delete button appear only when a picture name is stored.
            if (!StringFormatUtil.isStringEmpty(Common.authEntity.education_pic)){
                if (Common.authEntity.education_pic.contains("/")){//完整路径
                    FileCacheForImage.DisplayImage(Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
                }else {//补全图片前缀
                    FileCacheForImage.DisplayImage(NetUtil.getPicPrefix()+Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
                }
                mIv_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The picker-style fields get touch listeners and the image buttons get click listeners.
     * onClick has no case for the school field, so clicking it does nothing beyond normal editing.
     */
    public void initTitle(View view) {
        mEt_educatioin = (EditText) view.findViewById(R.id.et_education);
        mEt_school = (EditText) view.findViewById(R.id.et_school);
        mEt_select_time = (EditText) view.findViewById(R.id.et_start_time);
        mEt_end_time = (EditText) view.findViewById(R.id.et_end_time);
        mIv_add = (ImageView) view.findViewById(R.id.iv_add);
        mIv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        mll_edu = (LinearLayout) view.findViewById(R.id.ll_edu);
        mTv_reason = (TextView) view.findViewById(R.id.tv_reason);
        mEt_educatioin.setOnTouchListener(this);
        mIv_add.setOnClickListener(this);
        mEt_school.setOnClickListener(this);
        mEt_select_time.setOnTouchListener(this);
        mEt_end_time.setOnTouchListener(this);
        mIv_delete.setOnClickListener(this);
        //学校名称监听
        mEt_school.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {//输入结束后
                Common.authEntity.school=editable.toString().trim();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_add://图片
                // A new panel is built on every click. Its request code is unrelated to the ones
                // onActivityResult switches on.
                selectHeadPanel = new PicSelect(getActivity(), 6834);
                selectHeadPanel.setTempPath(headTempPath);
                // A fresh camera path is generated on each click and handed to show(), so a
                // captured photo lands at headTempPath, which UploadHead reads.
                headTempPath=FilePathUtil.getCameraPath();
                selectHeadPanel.show(getActivity(), headTempPath);//呈现对话框
                break;
            case R.id.iv_delete://删除图片
                // Clearing the name to "" makes setData's status-3 branch skip the image. The
                // audit status is left as it was.
                Common.authEntity.education_pic="";
                mIv_add.setImageResource(R.drawable.addpicture);
                mIv_delete.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps a label to the stored code in two steps: label to index 0–4, then index to code 1, 2,
     * 3, 4 or 9. For example, "大专" gives type 3, which gives education 4. An unknown label leaves
     * type at -10, which matches no case, so education keeps its old value.
     */
    private void initEdu(String eduName) {
        int type=-10;
        switch (eduName){
            case "博士":
                type=0;
                break;
            case "硕士":
                type=1;
                break;
            case "本科":
                type=2;
                break;
            case "大专":
                type=3;
                break;
            case "其他":
                type=4;
                break;

        }
        switch (type){
            case 0:
                Common.authEntity.education=1;
                break;
            case 1:
                Common.authEntity.education=2;
                break;
            case 2:
                Common.authEntity.education=3;
                break;
            case 3:
                Common.authEntity.education=4;
                break;
            case 4:
                Common.authEntity.education=9;
                break;
        }
    }

    /**
     * Shows the loading indicator, then uploads headTempPath into the "live/" folder under a name
     * from getOSSPictureName. The listener hides the indicator on either outcome.
     */
    private void UploadHead(){//上传学历证明图片
        activity.showLoad();
        OSSUtil.onUploadListener listener = new OSSUtil.onUploadListener() {
            @Override
            public void result(String downUrl, String backet, String key) {
                activity.dismissLoad();
                // An empty downUrl counts as failure: only a message is shown, and the entity and
                // image view stay unchanged.
                if(!StringFormatUtil.isStringEmpty(downUrl)){
                    Common.authEntity.education_pic=NetUtil.getPicPrefix() + downUrl;
                    // The preview is decoded from the local file rather than downloaded, scaled to
                    // the image view's current size.
                    Bitmap bitmap = ImageUtils.decodeStream( headTempPath ,  mIv_add.getWidth() ,  mIv_add.getHeight() );
                    mIv_add.setImageBitmap(bitmap);
                    mIv_delete.setVisibility(View.VISIBLE);
                    // Setting the audit status to 1 and hiding the panel removes the earlier
                    // rejection reason once a new certificate is in.
                    Common.authEntity.education_audit_status=1;
                    mll_edu.setVisibility(View.GONE);
                }else {
                    activity.showMessage("学历证明上传失败，请重新上传!");
                }
            }
            @Override
            public void progress(final int percent, final long current, final long total) {

            }
        };
        OSSUtil.getInstance(activity).upload_ex("live/", OSSUtil.getOSSPictureName(headTempPath,false),headTempPath, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks upload nothing.
        if(resultCode == Activity.RESULT_OK ){
            switch (requestCode){
                // This code returns a content URI in data, which is turned into a file path before
                // upload. The other two codes upload headTempPath exactly as onClick set it.
                case 21670:
                    Uri uri =data.getData();
                    headTempPath = UriUtil.getImageAbsolutePath(getActivity(), uri);
                    UploadHead();
                    break;
                case 21669:
                    UploadHead();
                    break;
                case 21671:
                    UploadHead();
                    break;
            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN is acted on, so one press opens one dialog and not another one per move
        // or up event.
        if(motionEvent.getAction() != MotionEvent.ACTION_DOWN){
            return false;
        }
        switch (view.getId()){
            case R.id.et_end_time://选择时间
                if (selectTimePop==null){
                    selectTimePop = HostImpl.getHostInterface(getContext()).getSelectDateTime(getActivity());
                }
                String end_time=mEt_end_time.getText().toString();
                Date enddate=null;
                // The picker's starting month is today when the field is empty, or when its text
                // fails to parse as yyyy_mm. For example, "abc" throws ParseException, which falls
                // back to new Date().
                if (StringFormatUtil.isStringEmpty(end_time)){
                    enddate=new Date();
                }else {
                    try {
                        enddate=StringFormatUtil.yyyy_mm.parse(end_time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        enddate=new Date();
                    }
                }
                // The picker is anchored to the activity's title bar. On confirm, the same
                // formatted string goes into the field and in_school_end, so the two always match.
                selectTimePop.SelectYearMonth(activity.getTitleBar(), enddate,new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date d) {
                        String time=StringFormatUtil.yyyy_mm.format(d);
                        mEt_end_time.setText(time);
                        Common.authEntity.in_school_end=time;
                    }
                });
                break;
            case R.id.et_start_time://选择时间
                if (selectTimePop==null){
                    selectTimePop = HostImpl.getHostInterface(getContext()).getSelectDateTime(getActivity());
                }
                String start_time=mEt_select_time.getText().toString();
                Date date=null;
                if (StringFormatUtil.isStringEmpty(start_time)){
                    date=new Date();
                }else {
                    try {
                        date=StringFormatUtil.yyyy_mm.parse(start_time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date=new Date();
                    }
                }
                // Same flow as the end date, but it writes in_school_begin.
                selectTimePop.SelectYearMonth(activity.getTitleBar(), date,new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date d) {
                        String time=StringFormatUtil.yyyy_mm.format(d);
                        mEt_select_time.setText(time);
                        Common.authEntity.in_school_begin=time;
                    }
                });
                break;
            case R.id.et_education://学历
                if (edus==null){
                    edus=new ArrayList<>();
                }
                // The list is cleared and refilled with the same four labels on every touch, so
                // repeated touches never add duplicates.
                edus.clear();
                edus.add("博士");
                edus.add("硕士");
                edus.add("本科");
                edus.add("大专");
                // The starting position is computed only when the dialog is first built; later
                // touches reuse it. A field text matching no label starts the wheel at index 0.
                if (eWheelDialog==null){//初始化
                    int position=0;
                    String edu=mEt_educatioin.getText().toString();
                    if (!StringFormatUtil.isStringEmpty(edu)){//定位到具体标签
                        for (int i = 0; i <edus.size() ; i++) {
                            if (edu.equals(edus.get(i))){
                                position=i;
                            }
                        }
                    }
                    eWheelDialog=new WheelViewDialog<>(getContext(),edus,"学历",position);
                    eWheelDialog.setOnCallBackListener(new CallBackObjectTypeListener<String>() {
                        @Override
                        public void callBack(String str, int pos) {
                            // The field text and the numeric education code are updated together,
                            // with initEdu translating the label.
                            mEt_educatioin.setText(str);
                            initEdu(str);
                        }
                    });
                }
                eWheelDialog.show();
                break;
        }
        // Returning false lets the EditText's own touch handling run as well.
        return false;
    }
    /**
     * Must be called before upload or date picking, since those paths use the activity for
     * loading, messages and the title bar.
     */
    public void setPersonalActivity(PersonalAuthInfoActivity ac){
        activity=ac;
    }
}
