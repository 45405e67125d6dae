/*
 * Lets a teacher write a homework (title, content, pictures, target classes and two flags) and
 * either create it or edit an existing one passed in the intent. Pictures come from the camera or
 * gallery into publicPicList, which the grid adapter and the picture panel share with pathRotate.
 * Publishing runs in a fixed order: onClickRight validates the form and opens the upload dialog;
 * the dialog calls back onUploadPicturesResult or onUploadPicturesFail; a successful upload leads
 * to publishHomework, which sends one TCP request. isPublishing blocks a second submit until one
 * of these steps ends.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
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
import garneRio.EduYunClient.view.NoScrollGridView;

/**
 * 老师布置作业（21/77 发布/修改作业）。不带参数为新作业；"IntentData" 为 HomeworkDetailEntity 时修改该作业。
 * 图片先经 CommonUploadPicturesDialog 上传，上传完成后再提交表单。
 */
public class HomeworkAssignActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    /**
     * Request codes that onActivityResult uses to tell the class picker, gallery and camera
     * results apart.
     */
    private static final int CHOSE_CLASS_FLAG = 0x111;//选择班级
    private static final int CODE_SELECT_PICS = 10;//从相册选择
    private static final int CODE_PUBLISH_PHOTE = 2;//拍照
    private static final int MAX_PHOTOS = 9;//最多 9 张图片

    private EditText et_title, et_content;
    private TextView tv_choose_class;
    private CheckBox cb_need_commit, cb_send_message;
    private NoScrollGridView PicGv;
    private PicAdapter mPicAdapter;
    /**
     * Pixel side of each square grid cell, computed once in initPicGv and applied by the adapter
     * to every cell.
     */
    private int picSize;

    private IdentityBean mIdentity;
    private HomeworkDetailEntity detailEntity;//修改的作业，新作业为 null
    /**
     * Classes the edited homework had when opened; isModify compares newClassSet against it. It
     * stays null for a new homework or when class_ids is empty.
     */
    private HashSet<Integer> oldClassSet;
    private HashSet<Integer> newClassSet;
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();
    /**
     * Rotation per picture UUID, shared with the picture panel; the adapter builds its image tag
     * from it so a rotated picture is redrawn.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private final List<String> localImages = new ArrayList<>();
    /**
     * Maps a picture path to the name already stored on the server; it is filled only for pictures
     * that were already published and persists across publish attempts.
     */
    private final Map<String, String> uploadMap = new HashMap<>();
    /**
     * Set when pictures are added or the panel reports a change, because isModify cannot otherwise
     * tell that the picture list differs from the opened homework.
     */
    private boolean pictureChange = false;
    private boolean isPublishing = false;
    /**
     * Output file of the last camera capture; it is read when the camera result returns.
     */
    private String cameraPath;
    private OperateDialog operateMenu;
    private PicturePanel pictureShowPanel;
    private CommonUploadPicturesDialog uploadDialog;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("发布");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera activity can outlive this one, so the capture path is restored here for the
        // CODE_PUBLISH_PHOTE result to find.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.activity_homework_assign);
        mIdentity = BaseData.getInstance(this).getIdentity();
        // Null means a new homework; initData, publishHomework and isModify all branch on this.
        detailEntity = (HomeworkDetailEntity) getIntent().getSerializableExtra("IntentData");
        initView();
        initData();
        initPicGv();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    private void initView() {
        et_title = findViewById(R.id.et_homework_title);
        et_content = findViewById(R.id.et_homework_content);
        TextView tv_content_limit = findViewById(R.id.tv_homework_content_limit);
        // Ties the content field to its counter view with a 1000 limit.
        Utility.textHintFormat(et_content, tv_content_limit, 1000);
        tv_choose_class = findViewById(R.id.tv_homework_choose_class);
        cb_need_commit = findViewById(R.id.cb_homework_need_commit);
        cb_send_message = findViewById(R.id.cb_homework_send_message);
        PicGv = findViewById(R.id.homework_assign_gridview);
        findViewById(R.id.layout_homework_choose_class).setOnClickListener(mUnDoubleClickListener);
        // Text messages are not offered in the Shanxi build.
        findViewById(R.id.layout_homework_send_message).setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        if (detailEntity == null) {
            setTitleMiddle("布置作业");
            return;
        }
        setTitleMiddle("修改作业");
        et_title.setText(detailEntity.title);
        et_content.setText(detailEntity.content);
        cb_need_commit.setChecked(detailEntity.need_commit == 1);
        cb_send_message.setChecked(detailEntity.mes == 1);
        // Parses a comma list, skipping zero and non-numeric ids; for example "3, 0,x,8" yields
        // {3, 8}.
        if (!TextUtils.isEmpty(detailEntity.class_ids)) {
            oldClassSet = new HashSet<>();
            for (String id : detailEntity.class_ids.split(",")) {
                try {
                    int intId = Integer.parseInt(id.trim());
                    if (intId != 0) {
                        oldClassSet.add(intId);
                    }
                } catch (NumberFormatException ignore) {
                }
            }
            // A separate copy, so later selections replace newClassSet without touching the
            // baseline that isModify compares against.
            newClassSet = new HashSet<>(oldClassSet);
            tv_choose_class.setText(detailEntity.class_names);
        }
        // Pictures already on the server are kept by name, so the upload dialog does not send
        // them again.
        if (!TextUtils.isEmpty(detailEntity.mes_pic)) {
            for (String url : detailEntity.mes_pic.split(",")) {
                int index = url.lastIndexOf("/");
                // A URL with no slash is dropped entirely. For ".../hw/a.jpg" the stored name is
                // "a.jpg".
                if (index != -1) {
                    ImageBean bean = new ImageBean(url);
                    bean.isPublished = true;
                    publicPicList.add(bean);
                    uploadMap.put(url, url.substring(index + 1));
                }
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_homework_choose_class:
                        Intent intent = new Intent(HomeworkAssignActivity.this, PublishSelectClassActivity.class);
                        // The current selection is passed only when non-empty so the picker can
                        // preselect it.
                        if (newClassSet != null && newClassSet.size() > 0) {
                            intent.putExtra("IntentData", newClassSet);
                        }
                        startActivityForResult(intent, CHOSE_CLASS_FLAG);
                        break;
                }
            }
        };
    }

    private void initPicGv() {
        ResourcesUtil res = ResourcesUtil.getInstance(this);
        // Three cells per row after subtracting the dimension for 60; for example, a 1080 pixel
        // screen with 180 pixels subtracted gives 300 pixel cells.
        picSize = (ScreenlUtil.getScreenWidth(this) - res.get_dimen_dp_int(60)) / 3;
        mPicAdapter = new PicAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add button only while fewer pictures exist than cells; with
                // 9 pictures every cell is a picture.
                if (position == mPicAdapter.getCount() - 1 && mPicAdapter.getPicCount() < mPicAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    if (pictureShowPanel == null) {
                        // Built once and handed the same list and rotation map, so deletions or
                        // rotations in the panel act directly on the data the grid shows.
                        pictureShowPanel = new PicturePanelImpl(HomeworkAssignActivity.this, publicPicList, pathRotate, true);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                mPicAdapter.notifyDataSetChanged();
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
    private void getPublishPhoto() {
        if (operateMenu == null) {
            SpannableString title = new SpannableString("请选择");
            ResourcesUtil res = ResourcesUtil.getInstance(this);
            // The spans cover all 3 characters of the title; adding 0.5 rounds the size to the
            // nearest pixel.
            title.setSpan(new AbsoluteSizeSpan((int) (res.get_dimen_size("smaller_textsize") + 0.5f)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(res.getColor("common_text_grey_color")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            operateMenu = mHostInterface.getBottomOperateDialog(this, title, new String[]{"拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int index) {
                    switch (index) {
                        case 0:
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                            } else {
                                camera();
                            }
                            break;
                        case 1:
                            Intent intent = new Intent(HomeworkAssignActivity.this, PictureSelectActivity.class);
                            // Limits the gallery to the remaining slots; for example, 4 pictures
                            // already chosen allow 5 more.
                            intent.putExtra("maxCount", MAX_PHOTOS - mPicAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
    }

    private void camera() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            // Capture does not start here; it returns right after asking for permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the form unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case CODE_SELECT_PICS:
                if (data != null) {
                    ArrayList<PhotoBean> list = data.getParcelableArrayListExtra("input_picture_select_extra");
                    if (list != null && !list.isEmpty()) {
                        for (PhotoBean bean : list) {
                            publicPicList.add(new ImageBean(bean.getPath()));
                        }
                        mPicAdapter.notifyDataSetChanged();
                        pictureChange = true;
                    }
                }
                break;
            case CODE_PUBLISH_PHOTE:
                // Takes the path chosen before launching capture, so it relies on cameraPath
                // having survived any recreation.
                publicPicList.add(new ImageBean(cameraPath));
                mPicAdapter.notifyDataSetChanged();
                pictureChange = true;
                break;
            case CHOSE_CLASS_FLAG:
                if (data != null) {
                    HashSet<Integer> set = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                    // A missing set becomes an empty one, which onClickRight then rejects with its
                    // class prompt.
                    newClassSet = set == null ? new HashSet<Integer>() : new HashSet<>(set);
                    tv_choose_class.setText(data.getStringExtra("name"));
                }
                break;
        }
    }

    /**
     * 发布：检查后先上传图片
     */
    @Override
    public void onClickRight() {
        super.onClickRight();
        // Ignores taps while an upload or request is in flight; every failure path and the TCP
        // callback clear the flag again.
        if (isPublishing) return;
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
            showMessage("标题不能为空！");
            return;
        }
        // Content may be empty only when at least one picture is attached.
        if (publicPicList.size() == 0 && TextUtils.isEmpty(et_content.getText().toString().trim())) {
            showMessage("内容不能为空！");
            return;
        }
        if (newClassSet == null || newClassSet.isEmpty()) {
            showMessage("请选择班级！");
            return;
        }
        isPublishing = true;
        // Rebuilt from the current picture list on each attempt, so pictures removed in the panel
        // are not sent.
        localImages.clear();
        for (ImageBean bean : publicPicList) {
            localImages.add(bean.mPath);
        }
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    @Override
    public void onUploadPicturesResult(List<String> result) {
        // Joins the returned names with commas, for example ["a.jpg", "b.jpg"] gives
        // "a.jpg,b.jpg". No pictures gives "", which publishHomework sends with pic_mes 0.
        StringBuilder builder = new StringBuilder();
        if (result != null && result.size() > 0) {
            for (String url : result) {
                builder.append(url).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        publishHomework(builder.toString());
    }

    @Override
    public void onUploadPicturesFail(int index, String message) {
        // Unlocks publishing so the user can retry; an empty message ends here without any toast.
        isPublishing = false;
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Debug builds and negative indexes show the raw message; otherwise a zero-based index of
        // 2 is shown to the user as picture 3.
        if (EduYunClientApp.getInstance(this).isDebug() || index < 0) {
            showMessage(message);
        } else {
            showMessage("第" + (index + 1) + "张图片上传失败");
        }
    }

    @Override
    public String getOSSDirDirectory() {
        // Gives the upload dialog its target directory, based on the teacher's school id.
        return OSSUtil.getUploadHomework(mIdentity.school_id, 1);
    }

    /**
     * 发布/修改作业 21/77：mes_send_id 为 0 时新建
     */
    private void publishHomework(String pictures) {
        // Checked again because the upload may take long enough for the network to drop.
        if (!Utility.isNetworkAvailable(this)) {
            isPublishing = false;
            showMessage("网络异常");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Zero asks for a new homework; otherwise the edited homework's id is sent so it is
            // updated.
            json.put("mes_send_id", detailEntity == null ? 0 : detailEntity.mes_send_id);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("user_type", mIdentity.user_type);
            json.put("school_id", mIdentity.school_id);
            json.put("title", et_title.getText().toString().trim());
            json.put("content", et_content.getText().toString().trim());
            json.put("pic_mes", TextUtils.isEmpty(pictures) ? 0 : 1);
            json.put("mes_pic", pictures);
            // Never empty here, since onClickRight refuses to start with no class selected.
            json.put("class_ids", joinClassIds());
            json.put("need_commit", cb_need_commit.isChecked() ? 1 : 0);
            json.put("mes", cb_send_message.isChecked() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
            isPublishing = false;
            return;
        }
        showLoad();
        new TcpClient(this, 21, Sub_HomeSchool.HOMEWORK_PUBLISH, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Runs on every result, so the loading view and the publish lock are released
                // whether the request succeeds or not.
                dismissLoad();
                isPublishing = false;
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject content = new JSONObject(result.getContent());
                    // A JSON null reason becomes "", so the default text is shown instead of a
                    // null value.
                    String reason = content.isNull("reason") ? "" : content.optString("reason");
                    // Only a positive res counts as success and closes the screen; zero or a
                    // missing res keeps the form for another try.
                    if (content.optInt("res") > 0) {
                        showMessage(TextUtils.isEmpty(reason) ? "发布成功" : reason);
                        finish();
                    } else {
                        showMessage(TextUtils.isEmpty(reason) ? "发布失败" : reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage("发布失败");
                }
            }
        }).start();
    }

    /**
     * {3, 8} gives "3,8" (in set order).
     */
    private String joinClassIds() {
        StringBuilder builder = new StringBuilder();
        for (Integer id : newClassSet) {
            builder.append(id).append(',');
        }
        // Drops the trailing comma; an empty set returns "".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    private void backActivity() {
        // Asks before leaving only when isModify finds a difference; otherwise the screen closes
        // at once.
        if (isModify()) {
            CommonDialog.Build(this).setTitle("提示").setMessage("填写内容有变更，是否返回？").setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        } else {
            finish();
        }
    }

    /**
     * @return true when anything differs from what the screen opened with
     */
    private boolean isModify() {
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // A new homework counts as changed as soon as any field, picture or class has been
        // entered.
        if (detailEntity == null) {
            return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || publicPicList.size() > 0
                    || (newClassSet != null && newClassSet.size() > 0);
        }
        // A null old set is treated as empty, so reselecting exactly the opened classes, for
        // example {3, 8} again, is not a change.
        boolean classChange = newClassSet == null
                ? oldClassSet != null && oldClassSet.size() > 0
                : !newClassSet.equals(oldClassSet == null ? new HashSet<Integer>() : oldClassSet);
        // Text is compared after trimming, and the flags are compared with the entity's 1 or 0
        // values.
        return !title.equals(detailEntity.title) || !content.equals(detailEntity.content) || pictureChange || classChange
                || cb_need_commit.isChecked() != (detailEntity.need_commit == 1)
                || cb_send_message.isChecked() != (detailEntity.mes == 1);
    }

    private class PicAdapter extends BaseAdapter {
        private final LayoutInflater mInflater = LayoutInflater.from(HomeworkAssignActivity.this);

        @Override
        public int getCount() {
            // One extra cell for the add button while there is room for more pictures.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
        }

        /**
         * Counts real pictures only, unlike getCount, which may include the add cell.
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
            // getItem returns null, so the click handler and getView work by position against
            // publicPicList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.mImg_Add = convertView.findViewById(R.id.iv_add);
                holder.mIv_delete = convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Placeholder drawable passed to the image loaders and shown in the fallback branch.
            Drawable drawable = getResources().getDrawable(R.drawable.picture_defaut);
            convertView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            // The delete icon is hidden in every cell here.
            holder.mIv_delete.setVisibility(View.GONE);
            if (position == getCount() - 1 && publicPicList.size() < getCount()) {
                // Clears the tag so that if this view is later reused for a picture, the tag check
                // fails and the picture loads.
                holder.mImg_Add.setTag(null);
                holder.mImg_Add.setImageResource(R.drawable.addpicture);
                holder.mImg_Add.setLayoutParams(new RelativeLayout.LayoutParams(picSize, picSize));
            } else if (position < publicPicList.size()) {
                ImageBean bean = publicPicList.get(position);
                Integer rotate = pathRotate.get(bean.mUUID);
                // The tag combines picture identity and rotation; an equal tag on a reused view
                // means the right image is already shown, so it is not loaded again.
                ImageTag tag = new ImageTag(bean.mUUID, rotate == null ? 0 : rotate);
                if (!tag.equals(holder.mImg_Add.getTag())) {
                    holder.mImg_Add.setTag(tag);
                    // Cleared first so a reused view does not briefly show the previous picture
                    // while the new one loads.
                    holder.mImg_Add.setImageDrawable(null);
                    // Pictures already on the server load by URL; new ones are decoded from their
                    // local file.
                    if (bean.isPublished) {
                        FileCacheForImage.DownloadImage(bean.mPath, holder.mImg_Add, new ImageTag.ImageListener(drawable, tag));
                    } else {
                        FileCacheForImage.DecodeBitmap(holder.mImg_Add, bean.mPath, new ImageTag.ImageListener(drawable, tag));
                    }
                }
            } else {
                holder.mImg_Add.setTag(null);
                holder.mImg_Add.setImageDrawable(drawable);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }
    }
}
