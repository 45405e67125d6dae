/*
 * Runs a form for submitting a leave request: the current user's name is shown, and the user picks
 * a leave type, start and end times, enters a duration and a reason, and may attach pictures from
 * the camera or gallery. Picked values collect in addEntity, and pictures collect in
 * publicPicList, which the grid adapter draws followed by an add tile. On submit the fields are
 * checked; with no pictures the request goes out directly, otherwise CommonUploadPicturesDialog
 * uploads the files and its success callback fills imgs before sending. A reply with res above
 * zero sets RESULT_OK and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveAddEntity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveStateEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.SelectStartAndEndTime;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.WheelBottomDiaLog;

@SuppressLint("Registered")
public class TeacherLeaveRequestActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener{
    /**
     * Collects the request across handlers: type_id is set by the type picker, the times and
     * reason are copied on submit, and imgs is set after upload; a type_id of 0 is treated as not
     * chosen.
     */
    TeacherLeaveAddEntity addEntity=new TeacherLeaveAddEntity();

    private EditText leave_time_long,writ_reson;
    private TextView choose_leave,choose_start_time,choose_end_time;
    private OperateDialog operateMenu;
    private SelectDateTime selectDateTime_start,selectDateTime_end;
    private SelectStartAndEndTime selectStartAndEndTime;
    /**
     * Caps both the grid cell count and the gallery selection; getCount returns min(pictures + 1,
     * 9), so at nine pictures the add tile disappears.
     */
    private static final int MAX_PHOTOS = 9;
    /**
     * Side in pixels of each square grid cell, computed once in initPicGv and used for every new
     * cell.
     */
    private int picSize;
    private NoScrollGridView PicGv;
    TeacherLeaveRequestAdapter mPicAdapter;
    private PicturePanel pictureShowPanel;
    Drawable imageD;
    /**
     * 选择图片code
     */
    private final int CODE_SELECT_PICS = 10;
    /**
     * Together with CODE_SELECT_PICS, tells camera results apart from gallery results in
     * onActivityResult.
     */
    private final int CODE_PUBLISH_PHOTE = 2;
    /**
     * Pictures in the order they were added; shared by the adapter, the preview panel and the
     * upload, so a change made through any of them shows in the others.
     */
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();
    /**
     * File the camera writes to; kept in saved state so the camera result can still be added if
     * the activity is recreated while the camera app is open.
     */
    private String cameraPath;

    private List<SDEnum> list_type = new ArrayList<>();
    /**
     * Keyed by each ImageBean's UUID and shared with the preview panel; the adapter reads it into
     * ImageTag, treating a missing entry as 0.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>();//存储图片旋转角度
    @Override
    public void initTitle() {
        setTitleMiddle("请假");
        setTitleRight("提交");
        setDefaultBack();
    }
    /**
     * Success callback of the upload dialog: URLs are joined with commas and the trailing comma
     * removed, so ["a","b"] becomes "a,b"; a null or empty list leaves imgs as "" and the request
     * is still sent.
     */
    public void onUploadPicturesResult(List<String> urlList) {
        //图片上传完毕
        StringBuilder stringBuilder = new StringBuilder();
        if (urlList!=null&&urlList.size()>0){
            for (String url :urlList){
                stringBuilder.append(url);
                stringBuilder.append(',');
            }
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
        }
        addEntity.imgs=stringBuilder.toString();
        upDateRequest(addEntity);
    }

    /**
     * Nothing is shown when the message is empty; debug builds show the raw message, otherwise the
     * zero-based index is shown one-based (index 2 becomes picture 3), and a negative index falls
     * back to the message.
     */
    public void onUploadPicturesFail(int index, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(message);
            } else if (index >= 0) {
                showMessage("第" + (index + 1) + "张图片上传失败");
            } else {
                showMessage(message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target before any activity result is delivered.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.activity_teacher_leave_request);
        // Must run before initPicGv, because initView is where PicGv is looked up.
        initView();
        initPicGv();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    private void initPicGv() {
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
        // The width left after subtracting 60dp is split into thirds; for example, a 1080 px
        // screen where 60dp is 180 px gives (1080 - 180) / 3 = 300 px per cell.
        picSize = (ScreenlUtil.getScreenWidth(this) - resourcesUtil.get_dimen_dp_int(60)) / 3;
        mPicAdapter = new TeacherLeaveRequestAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {//图片点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add tile only while the picture count is below the cell
                // count; with nine pictures both are 9, so tapping the last cell opens the preview
                // instead.
                if (position == mPicAdapter.getCount() - 1//点击最后一个图片，取决于图片数size和gridView的总数（包括+号）
                        && mPicAdapter.getPicCount() < mPicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // Created on first use and reused; it shares publicPicList and pathRotate, and
                    // its onChange refreshes the grid after the panel edits them.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(TeacherLeaveRequestActivity.this, publicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mPicAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            }
        });
    }

    /**
     * 选择列表
     */
    public void getPublishPhoto() {
        // The menu is built on the first call and reused afterwards.
        if (operateMenu == null) {
            SpannableString spannableString = new SpannableString("请选择");
            ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
            // Spans 0 to 3 cover the whole three-character title; adding 0.5f before the int cast
            // rounds the text size to the nearest pixel.
            spannableString.setSpan(new AbsoluteSizeSpan((int) (resourcesUtil.get_dimen_size("smaller_textsize") + 0.5f)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(resourcesUtil.getColor("common_text_grey_color")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//灰色
            operateMenu = mHostInterface.getBottomOperateDialog(this, spannableString, new String[]{"拍照", "从相册选择"}, true);

            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            // With no camera present, a message is shown and no capture intent is
                            // started.
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            camera();
                            break;
                        case 1:
                            //每次获取的是原来的maxCount -list.size，不累加。
                            Intent intent = new Intent(TeacherLeaveRequestActivity.this, PictureSelectActivity.class);
                            // Limits the gallery to the remaining slots; for example, with 4
                            // pictures already added it may return at most 5.
                            intent.putExtra("maxCount", MAX_PHOTOS - mPicAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private void camera() {
        // Without camera permission the permission is requested and nothing is captured on this
        // call.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            //申请CAMERA权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        // Stored in the field so onActivityResult can add the file, which the camera app writes
        // through EXTRA_OUTPUT.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }
    private void initView() {
        // 假期类型列表
        TeacherLeaveStateEntity.getTeacherLeaveState(TeacherLeaveRequestActivity.this,list_type);
        PicGv = (NoScrollGridView) findViewById(R.id.leave_accessory_show);
        leave_time_long = findViewById(R.id.leave_time_long);
        TextView choose_person = findViewById(R.id.choose_person);
        choose_leave = findViewById(R.id.choose_leave);
        choose_leave.setOnClickListener(mUnDoubleClickListener);
        choose_start_time = findViewById(R.id.choose_start_time);
        choose_start_time.setOnClickListener(mUnDoubleClickListener);
        choose_end_time = findViewById(R.id.choose_end_time);
        choose_end_time.setOnClickListener(mUnDoubleClickListener);
        writ_reson = findViewById(R.id.writ_reson);
        choose_person.setText(BaseData.getInstance(this).realName);
        // Start and end use separate SelectDateTime instances, so each keeps its own picker.
        selectDateTime_start = mHostInterface.getSelectDateTime(this);
        selectDateTime_end = mHostInterface.getSelectDateTime(this);
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.choose_start_time://选择开始时间
                        // One helper is created on first use and re-pointed by setData on every
                        // tap, passing the start picker and start field with 1, or the end picker
                        // and end field with 2.
                        if (selectStartAndEndTime==null){
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_start, new Date(System.currentTimeMillis()), TeacherLeaveRequestActivity.this,choose_start_time,1);
                        }
                        selectStartAndEndTime.setData(selectDateTime_start, new Date(System.currentTimeMillis()), TeacherLeaveRequestActivity.this,choose_start_time,1);
                        selectStartAndEndTime.chooseTime(mHostInterface);
                        break;
                    case R.id.choose_end_time://选择结束时间
                        if (selectStartAndEndTime==null){
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_end, new Date(System.currentTimeMillis()), TeacherLeaveRequestActivity.this,choose_end_time,2);
                        }
                        selectStartAndEndTime.setData(selectDateTime_end, new Date(System.currentTimeMillis()), TeacherLeaveRequestActivity.this,choose_end_time,2);
                         selectStartAndEndTime.chooseTime(mHostInterface);
                        break;
                    case R.id.choose_leave://选择请假类型
                        // With no types loaded, the user is asked whether to fetch them again and
                        // the picker is not opened.
                        if (ListUtil.isEmpty(list_type)){
                            CommonDialog.Build(TeacherLeaveRequestActivity.this).setMessage("没有获取到请假类型，是否再次获取？").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TeacherLeaveStateEntity.getTeacherLeaveState(TeacherLeaveRequestActivity.this,list_type);
                                }
                            }).showconfirm();
                            return;
                        }
                        List<String> mList = new ArrayList<>();
                        for (SDEnum sdEnum : list_type) {
                            mList.add(sdEnum.name);
                        }
                        WheelBottomDiaLog wheelBottomDiaLog = new WheelBottomDiaLog(TeacherLeaveRequestActivity.this, mList);
                        wheelBottomDiaLog.setOnClickYesButtonListener(new WheelBottomDiaLog.onClickYesButtonListener() {
                            @Override
                            public void onResult(String str) {
                                // Maps the chosen name back to its id; if several types share a
                                // name, the last match sets type_id.
                                for (SDEnum sdEnum :list_type){
                                    if (sdEnum.name.equals(str)){
                                        choose_leave.setText(str);
                                        addEntity.type_id=sdEnum.id;
                                    }
                                }
                            }
                        });
                        wheelBottomDiaLog.show();
                        break;
                }
            }
        };
    }

    @Override
    public void onClickLeft() {
        // Back asks for confirmation; only the confirm button finishes the activity.
        CommonDialog.Build(this).setMessage("是否放弃申请").setCancel("否",null).setConfirm("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showconfirm();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The displayed texts of the time fields are copied as-is and are what gets submitted.
        addEntity.leave_reason=String.valueOf(writ_reson.getText());
        addEntity.start_time=String.valueOf(choose_start_time.getText());
        addEntity.end_time=String.valueOf(choose_end_time.getText());
        // Duration, type, both times and reason are all required; the duration is not stored in
        // addEntity but is read from its field in upDateRequest.
        if (TextUtils.isEmpty(leave_time_long.getText())||addEntity.type_id==0
                ||TextUtils.isEmpty(choose_start_time.getText())
                ||TextUtils.isEmpty(choose_end_time.getText())||TextUtils.isEmpty(writ_reson.getText())){
            showMessage("请完善请假信息");
        }else {
            if (publicPicList.size()==0){
                upDateRequest(addEntity); //不带图片
            }else {//点击上传图片，上传完成之后上传其他内容
                // Checked before the upload dialog opens; upDateRequest checks the network again
                // before sending.
                if (!Utility.isNetworkAvailable(this)) {
                    showMessage("网络异常");
                } else {
                    upLodaPic();
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private void upLodaPic() {
        List<String> localPathList = new ArrayList<>();
        for (ImageBean bean : publicPicList) {
            localPathList.add(bean.mPath);
        }
        HashMap<String, String> rotateMap = new HashMap<>();
        // Uploads the local paths in list order, reporting to this activity through
        // onUploadPicturesResult or onUploadPicturesFail.
        CommonUploadPicturesDialog UploadPicturesDialog = new CommonUploadPicturesDialog(this, localPathList, rotateMap, this);
        UploadPicturesDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_PICS://多图片
                    if (data == null) {
                        return;
                    }
                    // The extra key must match the one the picture selector puts its results
                    // under.
                    ArrayList<PhotoBean> PhotoBeans = data.getParcelableArrayListExtra("input_picture_select_extra");
                    if (PhotoBeans != null && !PhotoBeans.isEmpty()) {
                        for (PhotoBean photoBean : PhotoBeans) {
                            publicPicList.add(new ImageBean(photoBean.getPath()));
                        }
                        mPicAdapter.notifyDataSetChanged();
                    }
                    break;
                case CODE_PUBLISH_PHOTE://拍照
                    // The capture result carries no data; the photo is the file at cameraPath.
                    publicPicList.add(new ImageBean(cameraPath));
                    mPicAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    private class TeacherLeaveRequestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // For example, 3 pictures give 4 cells (the last being the add tile) and 9 pictures
            // give 9 cells.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);//取图片最多9张的时候的个数，如果大于9张，显示9张，如果小于9张显示正常数
        }

        /**
         * Count of real pictures only, as opposed to getCount, which may include the add tile.
         */
        int getPicCount() {
            return publicPicList.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            View view;
            // A recycled view can be cast to ImageView because every cell this adapter creates is
            // one.
            if (convertView != null) {//如果有convertView，直接赋值
                view = convertView;
                iv = (ImageView) convertView;
            } else {//创建 = new ImageView()对象
                iv = new ImageView(TeacherLeaveRequestActivity.this);
                view = iv;
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));//布局图片大小
            }
            // Same test as the click listener, so the tile that shows the add image is the one
            // that opens the menu.
            if (position == getCount() - 1 && publicPicList.size() < getCount()) {//点击最后一个图片，取决于图片数size和gridView的总数（包括+号）
                iv.setTag(null);
                iv.setImageResource(R.drawable.addpicture);
            } else {
                if (position < publicPicList.size()) {//显示已添加的图片
                    String path = publicPicList.get(position).mPath;
                    UUID currentUUID = publicPicList.get(position).mUUID;
                    boolean isPublished = publicPicList.get(position).isPublished;
                    Integer rotate = pathRotate.get(currentUUID);//图片旋转角度
                    ImageTag tag = new ImageTag(currentUUID, rotate == null ? 0 : rotate);
                    // The bitmap is reloaded only when the cell's tag differs, so refreshes do not
                    // reload unchanged cells; clearing the drawable first keeps a recycled cell
                    // from showing its previous picture while the new one loads.
                    if (!tag.equals(iv.getTag())) {
                        iv.setTag(tag);
                        iv.setImageDrawable(null);
                        // isPublished selects between decoding a local file and downloading from
                        // path.
                        if (!isPublished) { // 本地
                            FileCacheForImage.DecodeBitmap(iv, path, new ImageTag.ImageListener(imageD, tag));
                        } else {
                            FileCacheForImage.DownloadImage(path, iv, new ImageTag.ImageListener(imageD, tag));
                        }
                    }
                } else {//没有图片
                    // A position with no picture gets imageD and no tag, so a later bind with a
                    // real tag will load.
                    iv.setTag(null);
                    iv.setImageDrawable(imageD);
                }
            }
            return view;
        }
    }
    private void upDateRequest(TeacherLeaveAddEntity params){
        // Without a network only a message is shown, and no loading indicator is started.
        if (!Utility.isNetworkAvailable(TeacherLeaveRequestActivity.this)) {
            showMessage("网络异常");
        }else {
            showLoad();
            BaseData baseData=BaseData.getInstance(this);
            JSONObject jsonObject = new JSONObject();
            // Fields derived from the user's identity are put into the object first, then the
            // leave fields are added.
            UserDateBean.updateAlldate(jsonObject,baseData.getIdentity());
            try {
                jsonObject.put("start_time",params.start_time);
                jsonObject.put("end_time",params.end_time);
                jsonObject.put("leave_reason",params.leave_reason);
                jsonObject.put("imgs",params.imgs);
                jsonObject.put("type_id",params.type_id);
                jsonObject.put("time_span",leave_time_long.getText());
                // The reply is handled in onResult, which hides the loading indicator on every
                // outcome before anything else.
                mHostInterface.startTcp(this, 4, 26, jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if (result.isSuccessed()){
                            try {
                                JSONObject accessobject = new JSONObject(result.getContent());
                                long res=accessobject.optLong("res");
                                String reason=accessobject.optString("reason");
                                // A res above zero means the request was accepted; the reason text
                                // is shown on success and on refusal alike.
                                if (res>0){
                                    Intent intent=new Intent();
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                                showMessage(reason);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            // When the call itself fails, its content is shown as the message.
                            showMessage(result.getContent());
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    public String getOSSDirDirectory() {
        return "teacher_leave/";
    }
}
