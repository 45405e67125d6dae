/*
 * Lets a user write text and attach up to 20 pictures as a homework result, then either save it as
 * a draft or submit it for good. onCreate reads the intent, builds the views and picture grid,
 * then asks the server for any existing result, which fills the text box, publicPicList and
 * uploadMap. Camera and picker results are appended to publicPicList, which the grid adapter, the
 * preview panel and markCommit all share. Save and submit both set is_only_save and call
 * markCommit; the upload dialog's callback joins the returned picture names and sends them with
 * the text through getMarkCommit. Back navigation compares the current text and pictures with the
 * loaded data to decide whether to confirm before leaving.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;

public class SubmitResultActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    private GridView PicGv;
    private TextView tv_addexpan_limit;
    private EditText et_content;
    private AddPicAdapter mAddPicAdapter;
    /**
     * Caps the grid cells and sets the picker limit, which is this value minus the pictures
     * already held.
     */
    private static final int MAX_PHOTOS = 20;
    /**
     * Ordered list of both already-published (remote) and newly added (local) images; the adapter,
     * the preview panel and markCommit all read it, and the panel may change it before firing
     * onChange.
     */
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();
    /**
     * Rotation per image UUID, shared with the preview panel; the adapter folds it into each
     * ImageTag so a rotation change forces the cell to redraw.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private IdentityBean mIdentity;
    private OperateDialog operateMenu;
    /**
     * Output file handed to the camera app; it is kept in the saved state so a recreated activity
     * can still add the photo when the camera result arrives.
     */
    private String cameraPath;
    private CommonUploadPicturesDialog uploadDialog;
    private HomeworkDetailIntentData mIntentData;
    private PicturePanel pictureShowPanel;
    /**
     * Set whenever pictures are added or the panel reports a change; isModify reads it only once
     * detail data has been loaded.
     */
    private boolean pictureChange = false;
    private final int CODE_SELECT_PICS = 10;
    private final int CODE_PUBLISH_PHOTE = 2;
    private final List<String> localImages = new ArrayList<>();
    /**
     * Filled in updateInfo with each published picture path mapped to its file name, then passed
     * to the upload dialog with localImages.
     */
    private final Map<String, String> uploadMap = new HashMap<>();
    HomeworkDetailEntity mEntity;
    private boolean isNewPublish;
    private int picSize;
    private PushInfoEntity mPush;
    /**
     * 1 means save only, 0 means final submit; it is set right before markCommit and read later in
     * the asynchronous getMarkCommit callback.
     */
    private int is_only_save = 0;
    /**
     * isModify compares against this when no detail was loaded; being empty, it makes that text
     * comparison skip.
     */
    private String oldTitle = "";

    @Override
    public void initTitle() {
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        // Must run before requestHomeworkDetail, which reads mIntentData and mIdentity; initView
        // must precede initPicGv because it looks up PicGv.
        getIntentData();
        setContentView(R.layout.activity_submit_result);
        initView();
        initPicGv();
        requestHomeworkDetail();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    protected void getIntentData() {
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        // When opened from a push, the identity is built from the push payload; otherwise the
        // stored account identity is used.
        if (mPush == null) {
            mIdentity = BaseData.getInstance(SubmitResultActivity.this).getIdentity();
        } else {
            mIdentity = new IdentityBean(mPush);
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right_save).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right_complete).setOnClickListener(mUnDoubleClickListener);
        et_content = findViewById(R.id.et_content);
        tv_addexpan_limit = findViewById(R.id.tv_addexpan_limit);
        Utility.textHintFormat(et_content, tv_addexpan_limit, 1000);
        PicGv = findViewById(R.id.homework_Gridview);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_back://返回
                        backActivity();
                        break;
                    case R.id.fl_title_right_save://保存
                        // The empty check uses the untrimmed text, so whitespace-only text passes
                        // here, although getMarkCommit later sends it trimmed.
                        if (publicPicList.size() == 0 && TextUtils.isEmpty(et_content.getText().toString())) {
                            CommonDialog.Build(SubmitResultActivity.this).setTitle("提示").setMessage("请填写内容或上传图片后点击！").showaffirm();
                            return;
                        }
                        // Saving goes straight to upload without confirmation; only the final
                        // submit asks first.
                        is_only_save = 1;
                        markCommit();// 保存
                        break;
                    case R.id.fl_title_right_complete://确定提交 完成
                        if (publicPicList.size() == 0 && TextUtils.isEmpty(et_content.getText().toString())) {
                            CommonDialog.Build(SubmitResultActivity.this).setTitle("提示").setMessage("请填写内容或上传图片后点击！").showaffirm();
                            return;
                        }
                        CommonDialog.Build(SubmitResultActivity.this).setTitle("确定提交？").setMessage("编辑后不可更改哟~").setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reset inside the confirm handler so an earlier save does not
                                // leave the flag at 1 for this submit.
                                is_only_save = 0;
                                markCommit();
                            }
                        }).showconfirm();
                        break;
                }
            }
        };
    }

    /**
     * 提交作业
     */
    private void markCommit() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // Every picture goes into the upload list, published ones included; their entries in
        // uploadMap carry the names already known.
        localImages.clear();
        for (final ImageBean bean : publicPicList) {
            localImages.add(bean.mPath);
        }
        // This activity is the listener, so the outcome arrives in onUploadPicturesResult or
        // onUploadPicturesFail.
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    private void getMarkCommit(String img) {
        String context = et_content.getText().toString().trim();
        showLoad();
        SwitchClassRequestUtils.getMarkCommit(SubmitResultActivity.this, mIdentity, mIntentData.mes_get_id, context, img, is_only_save, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer number, String msg) {
                dismissLoad();
                showMessage(msg);
                // A positive number counts as success; the server message is shown in every case.
                if (number > 0) {
                    if (is_only_save == 0) { // 完成提交后跳转详情页，仅保存则不跳转
                        // Only the two ids are carried to the detail screen; the page field is
                        // left at its default.
                        HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                        data.mes_get_id = mIntentData.mes_get_id;
                        data.mes_send_id = mIntentData.mes_send_id;
                        Intent result_intent = new Intent(SubmitResultActivity.this, HomeworkMoreDetailsActivity.class);
                        result_intent.putExtra("IntentData", data);
                        startActivity(result_intent);
                        // Finishing removes this editor, so going back from the detail screen does
                        // not return here.
                        finish();
                    }
                }
            }
        });
    }

    // 请求数据
    private void requestHomeworkDetail() {
        // Without network no detail is loaded, mEntity stays null, and the back logic treats the
        // result as new.
        if (!Utility.isNetworkAvailable(SubmitResultActivity.this)) {
            showMessage("网络异常");
            return;
        }
        HomeworkDetailEntity.requestHomeworkDetail(SubmitResultActivity.this, mIntentData.mes_send_id
                , mIntentData.mes_get_id, mIntentData.page, mIdentity, new OnNetRequestListener<HomeworkDetailEntity>() {
                    @Override
                    public void onRequest(HomeworkDetailEntity entity, String msg) {
                        if (entity == null) {
                            showMessage(msg);
                            return;
                        }
                        mEntity = entity;
                        // mEntity is kept even when res is not 1, so later back-navigation
                        // comparisons use its content although the views were not filled.
                        if (entity.res == 1) {
                            //保存相应数据
                            updateInfo(mEntity);
                        }
                    }
                });
    }

    // 更新视图
    private void updateInfo(HomeworkDetailEntity entity) {
        // The only caller passes mEntity, already non-null, so this is false after a successful
        // load.
        isNewPublish = entity == null;
        et_content.setText(mEntity.content);
        if (!TextUtils.isEmpty(mEntity.mes_pic)) {
            // For example "a/b.jpg,c/d.png" yields two published beans and uploadMap entries
            // a/b.jpg→b.jpg and c/d.png→d.png; a part with no slash is skipped.
            String[] arrays = mEntity.mes_pic.split(",");
            if (arrays.length > 0) {
                for (final String s : arrays) {
                    int i = s.lastIndexOf("/");
                    if (i != -1) {
                        ImageBean bean = new ImageBean(s);
                        bean.isPublished = true;
                        publicPicList.add(bean);
                        uploadMap.put(s, s.substring(i + 1, s.length()));
                    }
                }
            }
            mAddPicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化GridView
     */
    private void initPicGv() {
        ResourcesUtil rUtil = ResourcesUtil.getInstance(this);
        // Three equal square cells across the screen minus 60dp; at 1080px width and 3x density,
        // (1080 − 180) / 3 = 300px per cell.
        picSize = ((ScreenlUtil.getScreenWidth(this)) - rUtil.get_dimen_dp_int(60)) / 3;
        mAddPicAdapter = new AddPicAdapter();
        PicGv.setAdapter(mAddPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add button only while fewer than MAX_PHOTOS pictures are
                // held; at 20 pictures every cell is an image and opens the panel.
                if (position == mAddPicAdapter.getCount() - 1 && mAddPicAdapter.getPicCount() < mAddPicAdapter.getCount()) {
                    getPublishPhoto();//添加按钮
                } else {//图片
                    // Created once and reused; it works on the same list and rotation map, and
                    // onChange refreshes the grid and marks pictures as changed.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = new PicturePanelImpl(SubmitResultActivity.this, publicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mAddPicAdapter.notifyDataSetChanged();
                                pictureChange = true;
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            }
        });
    }

    /**
     * 选择照片：拍照或从相册选择
     */
    public void getPublishPhoto() {
        if (operateMenu == null) {
            SpannableString value = new SpannableString("请选择");
            ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
            // The spans cover the three characters of the prompt; adding 0.5 before the cast
            // rounds the size to the nearest pixel.
            value.setSpan(new AbsoluteSizeSpan((int) (resourcesUtil.get_dimen_size("smaller_textsize") + 0.5f)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new ForegroundColorSpan(resourcesUtil.getColor("common_text_grey_color")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            operateMenu = mHostInterface.getBottomOperateDialog(this, value, new String[]{"拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int index) {
                    switch (index) {
                        case 0:
                            if (Utility.getCameraNum() == 0) {//是否有摄像头
                                showMessage("当前设备不支持该功能!");
                            } else {
                                camera();
                            }
                            break;
                        case 1:
                            Intent i = new Intent(SubmitResultActivity.this, PictureSelectActivity.class);
                            // With 17 pictures held the picker may return at most 3 more.
                            i.putExtra("maxCount", MAX_PHOTOS - mAddPicAdapter.getPicCount());
                            startActivityForResult(i, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private void camera() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            // When permission is missing, only the request is made and no photo is taken in this
            // call; camera() has to run again once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));//设置uri
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a cancelled camera session adds nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_SELECT_PICS:
                    if (data == null) {
                        return;
                    }
                    ArrayList<PhotoBean> self = data.getParcelableArrayListExtra("input_picture_select_extra");
                    if (self != null) {
                        if (!self.isEmpty()) {
                            for (PhotoBean bean : self) {
                                publicPicList.add(new ImageBean(bean.getPath()));
                            }
                            mAddPicAdapter.notifyDataSetChanged();
                            pictureChange = true;
                        }
                    }
                    break;
                case CODE_PUBLISH_PHOTE:
                    // The photo is taken from the path the camera was told to write to; the
                    // returned intent is not read.
                    publicPicList.add(new ImageBean(cameraPath));
                    mAddPicAdapter.notifyDataSetChanged();
                    pictureChange = true;
                    break;
                default:
                    break;
            }
        }
    }

    private class AddPicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AddPicAdapter() {
            mInflater = LayoutInflater.from(SubmitResultActivity.this);
        }

        /**
         * One extra cell for the add button while under the cap: 5 pictures give 6 cells, 19 give
         * 20, and 20 give 20 with no add button.
         */
        public int getCount() {
            int picturesSize = getPicCount();
            if (picturesSize == publicPicList.size() && picturesSize >= 0 && picturesSize < MAX_PHOTOS) {
                picturesSize++;
            }
            if (publicPicList == null) {
                picturesSize = 0;
            }
            return Math.min(picturesSize, MAX_PHOTOS);
        }

        int getPicCount() {
            return publicPicList.size();
        }

        /**
         * Placeholders only; click handling and getView work directly from the position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.mImg_Add = convertView.findViewById(R.id.iv_add);
                holder.mIv_delete = convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shown while an image loads and for any position past the end of the list.
            Drawable drawable = getResources().getDrawable(R.drawable.picture_defaut);
            convertView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            if (position == getCount() - 1 && publicPicList.size() < getCount()) {
                // Clearing the tag makes sure a recycled add cell is never mistaken for an image
                // that is already loaded.
                holder.mImg_Add.setTag(null);
                holder.mImg_Add.setImageResource(R.drawable.addpicture);
                holder.mImg_Add.setLayoutParams(new RelativeLayout.LayoutParams(picSize, picSize));
                holder.mIv_delete.setVisibility(View.GONE);
            } else {
                if (position < publicPicList.size()) {
                    String path = publicPicList.get(position).mPath;
                    UUID imgUUID = publicPicList.get(position).mUUID;
                    boolean isPublished = publicPicList.get(position).isPublished;
                    Integer rotate = pathRotate.get(imgUUID);
                    ImageTag tag = new ImageTag(imgUUID, rotate == null ? 0 : rotate);
                    // ImageTag combines the UUID and rotation, so a recycled view already showing
                    // the same image at the same rotation is not reloaded.
                    if (!tag.equals(holder.mImg_Add.getTag())) {
                        holder.mImg_Add.setTag(tag);
                        holder.mImg_Add.setImageDrawable(null);
                        // Local pictures are decoded from file, while published ones are fetched
                        // by their remote path.
                        if (!isPublished) {
                            FileCacheForImage.DecodeBitmap(holder.mImg_Add, path, new ImageTag.ImageListener(drawable, tag));
                        } else {
                            FileCacheForImage.DownloadImage(path, holder.mImg_Add, new ImageTag.ImageListener(drawable, tag));
                        }
                    }
                } else {
                    holder.mImg_Add.setTag(null);
                    holder.mImg_Add.setImageDrawable(drawable);
                }
                holder.mIv_delete.setVisibility(View.GONE);
            }
            holder.mIv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing by position shifts later pictures down one slot before the grid
                    // redraws.
                    publicPicList.remove(position);
                    AddPicAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }
    }

    @Override
    public void onUploadPicturesResult(List<String> strList) {
        // Names are joined with commas and the trailing comma is removed, so ["a.jpg", "b.jpg"]
        // becomes "a.jpg,b.jpg"; a null or empty list gives "" and the text is still sent.
        StringBuilder builder = new StringBuilder();
        if (strList != null && strList.size() > 0) {
            for (String s : strList) {
                builder.append(s).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        String pictures = builder.toString();
        getMarkCommit(pictures);
    }

    @Override
    public void onUploadPicturesFail(int index, String message) {
        // Nothing is shown for an empty message; debug builds show the raw message, other builds
        // name the failed picture by 1-based index, and a negative index falls back to the raw
        // message.
        if (!TextUtils.isEmpty(message)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(message);
            } else {
                if (index >= 0) {
                    showMessage("第" + (index + 1) + "张图片" + "上传失败");
                } else {
                    showMessage(message);
                }
            }
        }
    }

    @Override
    public String getOSSDirDirectory() {
        // Upload folder derived from the school id of the identity chosen in getIntentData.
        return OSSUtil.getUploadHomework(mIdentity.school_id, 0);
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same change check as the back icon.
        backActivity();
    }

    // 返回按钮
    private void backActivity() {
        // When isModify finds nothing, the text gets a second check: a new result may leave only
        // with empty text, a loaded one only if the text equals the saved content; anything else
        // opens the confirm dialog.
        if (!isModify()) { //内容无变化时再比较文本
            boolean unchanged;
            if (isNewPublish || mEntity == null) { // 首次新发布
                unchanged = TextUtils.isEmpty(et_content.getText().toString().trim());
            } else { // 修改的
                unchanged = mEntity.content.equals(et_content.getText().toString().trim());
            }
            if (unchanged) {
                finish();
                return;
            }
        }
        CommonDialog.Build(SubmitResultActivity.this).setTitle("提示").setMessage("填写内容有变更，是否返回？").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens the homework detail screen instead of just finishing, passing
                // the push entity when opened from a push, otherwise the ids with the content
                // page.
                Intent intent = new Intent(SubmitResultActivity.this, HomeworkDetailActivity.class);
                if (mPush == null) {
                    HomeworkDetailIntentData value = new HomeworkDetailIntentData();
                    value.mes_get_id = mIntentData.mes_get_id;
                    value.mes_send_id = mIntentData.mes_send_id;
                    value.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
                    intent.putExtra("IntentData", value);
                } else {
                    intent.putExtra("IntentData", mPush);
                }
                startActivity(intent);
                finish();
            }
        }).showconfirm();
    }

    //判断是否修改 有变化 都为true 返回跳转
    private boolean isModify() {
        // Returns true if the text differs from non-empty saved content, if any picture exists
        // when nothing was loaded, or if pictureChange is set after a load; empty saved content
        // skips the text check, leaving it to backActivity.
        String tempTitle = et_content.getText().toString().trim();
        String cmdCnt = null;
        if (mEntity == null) {
            cmdCnt = oldTitle;
        } else {
            cmdCnt = mEntity.content;
        }
        //基本信息
        if (!TextUtils.isEmpty(cmdCnt)) {
            if (!cmdCnt.equals(tempTitle)) {
                return true;
            }
        }

        if (mEntity == null) {
            if (publicPicList.size() > 0) {
                return true;
            }
        } else {
            if (pictureChange) {
                return true;
            }
        }
        return false;
    }

}
