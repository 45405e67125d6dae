/*
 * Loads a parent's submitted homework answer from the server and shows its title, date, text and
 * pictures, then lets the viewer write an annotation of text and pictures and submit it. onCreate
 * reads the intent data and identity, binds the views, sets up the annotation picture grid and
 * starts the detail request. Annotation pictures arrive through onActivityResult after the
 * correction screen and are kept in publicPicList. That list is shared by the grid adapter, the
 * picture panel, the back check and the upload. Submitting goes from the confirm dialog to
 * isNoNetwork, which shows the upload dialog; its callback onUploadPicturesResult joins the URLs
 * and calls PostilMark, and on success the screen opens the details page and closes.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct.HomeworkCorrectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.dialog.SubmitNotationDialog;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkMarkCommitEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 客户端查看家长作业回复
 */
public class LookResultNoNotationActivity extends BaseTitleActivity implements SubmitNotationDialog.onSubmitNotationListener, CommonUploadPicturesDialog.onCommonUploadPicturesListener {
    /**
     * Passed to HomeworkCorrectActivity.correctHomeworkImages; onActivityResult only takes results
     * carrying this code together with RESULT_OK.
     */
    private final int REQUEST_CODE = 200;   //图片预览标识
    private IdentityBean mIdentity;
    private HomeworkDetailIntentData mIntentData;
    private ImageView iv_submit_state;                       //提交状态
    private TextView tv_submit_title, tv_submit_date;       //作业标题，提交时间
    private TextView tv_submit_content;                      //提交内容
    private GridView gv_submit_ImageGv;                      //显示提交作业的gridview
    /**
     * Starts as an empty entity and is replaced by the server response in requestHomeworkDetail.
     */
    private HomeworkDetailEntity entity = new HomeworkDetailEntity();       //保存家长提交的数据
    /**
     * Filled by splitting the response's mes_pic on commas; PicAdapter reads this list directly
     * for its count and URLs.
     */
    private List<String> pic = new ArrayList<>();              //存放提交作业的图片地址
    /**
     * Cell side in pixels, computed once in initPicGv and used by both adapters so every cell is
     * square.
     */
    private int picSize;                                           //得到gridview的item边长
    /**
     * Created lazily in showDialog and reused on later opens.
     */
    SubmitNotationDialog mDialog;                         //批注编辑的dialog
    /**
     * 图片批注gridview
     **/
    private PostilPicAdapter mPicAdapter;
    private GridView PicGv;
    private Button button_postil;                                          //提交批注按钮
    private LinearLayout edit_postil_content;                              //点击进入批注编辑的页面
    private TextView tv_content, tv_addexpan_limit;                         //批注内容和批注图片数量
    private PicturePanel pictureShowPanel;

    /**
     * Sent with every commit; nothing here changes it from 0, so each commit is a submit rather
     * than a temporary save.
     */
    int is_only_save = 0;//提交批量（0：提交1：暂存）

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before requestHomeworkDetail, which reads mes_send_id, mes_get_id and page from
        // mIntentData.
        getIntentData();
        setContentView(R.layout.activity_lookresult_no_notetion);
        // initView has to precede initPicGv, because initPicGv sets the adapter on PicGv, which is
        // found here.
        initView();
        initPicGv();
        requestHomeworkDetail();
    }

    protected void getIntentData() {
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mIdentity = BaseData.getInstance(this).getIdentity();
    }

    private void initView() {
        iv_submit_state = (ImageView) findViewById(R.id.iv_submit_state);
        tv_submit_title = (TextView) findViewById(R.id.tv_submit_title);
        tv_submit_date = (TextView) findViewById(R.id.tv_submit_date);
        tv_submit_content = (TextView) findViewById(R.id.tv_submit_content);
        gv_submit_ImageGv = (GridView) findViewById(R.id.gv_submit_ImageGv);
        PicGv = (GridView) findViewById(R.id.gv_postil_gridview);
        button_postil = (Button) findViewById(R.id.button_postil);
        edit_postil_content = (LinearLayout) findViewById(R.id.edit_postil_content);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_addexpan_limit = (TextView) findViewById(R.id.tv_addexpan_limit);
        button_postil.setOnClickListener(mUnDoubleClickListener);
        edit_postil_content.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void onUploadPicturesResult(List<String> uploadimg) {
        // Joins the uploaded URLs into one comma list, e.g. ["u1","u2"] becomes "u1,u2"; a null or
        // empty list gives "", which still commits a text-only annotation.
        StringBuilder path_1 = new StringBuilder();
        if (uploadimg != null && uploadimg.size() > 0) {
            for (String path : uploadimg) {
                path_1.append(path);
                path_1.append(',');
            }
            // Removes the comma left after the last URL.
            path_1.deleteCharAt(path_1.length() - 1);
        }
        PostilMark(path_1.toString());
    }

    @Override
    public void onUploadPicturesFail(int result, String resultMessage) {
        // Debug builds show the raw message; otherwise a non-negative result is read as the
        // zero-based index of the failed picture, so result 2 shows the third picture as failed.
        if (!TextUtils.isEmpty(resultMessage)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(resultMessage);
            } else {
                if (result >= 0) {
                    showMessage("第" + (result + 1) + "张图片上传失败");
                } else {
                    showMessage(resultMessage);
                }
            }
        }
    }

    @Override
    public String getOSSDirDirectory() {
        // Upload folder is derived from the current identity's school id.
        return OSSUtil.getUploadHomework(BaseData.getInstance(this).getIdentity().school_id,1);
    }

    private void initPicGv() {
        ResourcesUtil resUtil = ResourcesUtil.getInstance(this);
        int screenWidth = ScreenlUtil.getScreenWidth(this);
        // Subtracts 60dp of margins and splits the rest into four columns; on a 1080 px screen
        // where the call returns 180, each cell is (1080 - 180) / 4 = 225 px.
        picSize = (screenWidth - resUtil.get_dimen_dp_int(60)) / 4;
        mPicAdapter = new PostilPicAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The panel is built once over the same publicPicList and pathRotate the adapter
                // reads, and its onChange callback refreshes the grid after the panel changes that
                // data.
                if (pictureShowPanel == null) {
                    pictureShowPanel = new PicturePanelImpl(LookResultNoNotationActivity.this, publicPicList, pathRotate, true);
                    pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                        @Override
                        public void onChange() {
                            mPicAdapter.notifyDataSetChanged();
                        }
                    });
                }
                pictureShowPanel.show(getTitleBar(), position);
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.button_postil:
                        // Submitting needs at least one picture or some text; this check uses the
                        // untrimmed text, while PostilMark sends the trimmed text.
                        if (publicPicList.size() == 0 && TextUtils.isEmpty(tv_content.getText().toString().toString())) {
                            showMessage("请填充批注后点击提交");
                        } else {
                            CommonDialog.Build(LookResultNoNotationActivity.this).setTitle("确定提交？").setMessage("编辑后不可更改哟~").setConfirm("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming only starts the network check and upload; the
                                    // commit itself happens after the upload callback.
                                    isNoNetwork();
                                }
                            }).showconfirm();
                        }
                        break;
                    case R.id.edit_postil_content://显示批注内容布局
                        showDialog();
                        break;
                }
            }
        };
    }

    private CommonUploadPicturesDialog uploadDialog;
    /**
     * Annotation pictures shared by PostilPicAdapter, the picture panel, backActivity and
     * isNoNetwork.
     */
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();//保存图片路径
    /**
     * Rotation per picture UUID; PostilPicAdapter reads it, defaulting to 0, when building each
     * ImageTag.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();//存放图片的旋转角度
    private final List<String> localImages = new ArrayList<>();
    /**
     * The same map instance is handed to every upload dialog, since the field is never reassigned.
     */
    private final Map<String, String> uploadMap = new HashMap<>();

    private void isNoNetwork() {
        //先判断网络
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // Rebuilt from publicPicList on each attempt so only the current pictures are uploaded, in
        // grid order.
        localImages.clear();
        for (ImageBean imageBean : publicPicList) {
            localImages.add(imageBean.mPath);
        }
        // The dialog reports back through this activity's onUploadPicturesResult or
        // onUploadPicturesFail.
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    /**
     * 客户端查看家长作业回复，
     * PostilMark（提交批注）
     *
     * @param picturelist 上传后的图片地址，以逗号分隔
     */
    private void PostilMark(String picturelist) {
        final String content = tv_content.getText().toString().trim();
        showLoad();
        // The callback's Integer is a result code: a positive value counts as success, while null,
        // zero or negative only shows the message.
        SwitchClassRequestUtils.getMarkCommit(this, mIdentity, mIntentData.mes_get_id, content, picturelist, is_only_save, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer categoryYear, String message) {
                dismissLoad();
                showMessage(message);
                // On success opens the details page with the same send and receive ids, and finish
                // removes this editor from the back stack.
                if (categoryYear != null && categoryYear > 0) {
                    HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                    data.mes_get_id = mIntentData.mes_get_id;
                    data.mes_send_id = mIntentData.mes_send_id;
                    Intent intent = new Intent(LookResultNoNotationActivity.this, HomeworkMoreDetailsActivity.class);
                    intent.putExtra("IntentData", data);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void showDialog() {
        if (mDialog == null) {
            mDialog = new SubmitNotationDialog(this, this);
        }
        // Each opening starts from a new entity and index 0 instead of earlier edits.
        mDialog.editContent(new HomeworkMarkCommitEntity(), 0);
    }

    @Override
    public void onSubmitNotationDialog(HomeworkMarkCommitEntity entity, String content, int pictureCount) {
        // Only the text and the counter are updated here; e.g. a count of 3 shows "3/50".
        tv_content.setText(content);
        tv_addexpan_limit.setText(pictureCount + "/50");
    }

    private void requestHomeworkDetail() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // Skipped when offline, which leaves the screen without content.
        HomeworkDetailEntity.requestHomeworkDetail(this, mIntentData.mes_send_id, mIntentData.mes_get_id, mIntentData.page, mIdentity, new OnNetRequestListener<HomeworkDetailEntity>() {
            @Override
            public void onRequest(final HomeworkDetailEntity data, String message) {
                // A null result means the request failed and only the message is shown.
                if (data == null) {
                    showMessage(message);
                } else {
                    entity = data;
                    //设置标题
                    setTitleMiddle("查看" + entity.child_name + "答题结果");
                    // The date row is hidden when empty, but the text is still set so it is ready
                    // if shown.
                    if (TextUtils.isEmpty(data.date)) {
                        tv_submit_date.setVisibility(View.GONE);
                    } else {
                        tv_submit_date.setVisibility(View.VISIBLE);
                    }
                    tv_submit_date.setText("提交时间：" + data.date);
                    MesStatus.MesStatusShow(entity.mes_status, iv_submit_state);
                    String mespictrue = data.mes_pic;//0,1,2,3
                    if (!TextUtils.isEmpty(mespictrue)) {
                        // e.g. "a,b" adds two URLs; an empty middle entry in "a,,b" yields ""
                        // which PicAdapter draws as a placeholder.
                        String[] pictrue = mespictrue.split(",");
                        for (int i = 0; i < pictrue.length; i++) {
                            pic.add(pictrue[i]);
                        }
                    }
                    //显示提交的图片和内容
                    PicAdapter picAdapter = new PicAdapter();
                    gv_submit_ImageGv.setVisibility(View.VISIBLE);
                    gv_submit_ImageGv.setAdapter(picAdapter);
                    // An ArrayList copy of the URLs is captured for the click handler and passed
                    // to the correction screen with the tapped position.
                    final ArrayList<String> picturelist = new ArrayList<>();
                    for (int i = 0; i < pic.size(); i++) {
                        picturelist.add(pic.get(i));
                    }
                    //gridview监听，点击放大图片
                    gv_submit_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HomeworkCorrectActivity.correctHomeworkImages(
                                    LookResultNoNotationActivity.this,
                                    picturelist, position, REQUEST_CODE
                            );
                        }
                    });
                    //数据填充
                    if (data.res == 0) {
                        showMessage(data.reason);
                    } else if (data.res == -1) {
                        findViewById(R.id.details_nodata).setVisibility(View.VISIBLE);
                        findViewById(R.id.details_data).setVisibility(View.GONE);
                    } else if (data.res == -2) {
                        CommonDialog.Build(LookResultNoNotationActivity.this).setMessage("您没有购买班级包月服务,无法查阅!").setConfirm("查看服务", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url = data.gobuy;
                                intentData.title = "班级服务";
                                WebViewActivity.webActivity(LookResultNoNotationActivity.this, intentData);
                            }
                        }).showconfirm();
                    } else {
                        tv_submit_content.setText(data.content);
                        tv_submit_title.setText(data.title);
                    }
                }
            }
        });
    }

    //预览图片返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // One picture path comes back per result; it is stored as unpublished so
            // PostilPicAdapter decodes it from the local file instead of downloading it.
            String str = data.getStringExtra("IntentData");
            List<String> pu = new ArrayList<String>();
            if (!TextUtils.isEmpty(str)) {
                pu.add(str);
                for (int i = 0; i < pu.size(); i++) {
                    ImageBean imageBean = new ImageBean(pu.get(i));
                    imageBean.isPublished = false;
                    publicPicList.add(imageBean);
                }
            }
            // Refreshes the grid even when no path came back.
            mPicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 客户端查看家长提交作业，提交批注
     * 返回
     */
    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    private void backActivity() {
        // Counts as edited if the trimmed text is non-empty or any picture exists; leaving then
        // needs confirmation.
        boolean isEdited = !TextUtils.isEmpty(tv_content.getText().toString().trim()) || publicPicList.size() != 0;
        if (isEdited) {
            CommonDialog.Build(LookResultNoNotationActivity.this).setTitle("提示").setMessage("填写内容有变更，是否返回？").setConfirm(new View.OnClickListener() {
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
     * 批注图片的adapter
     */
    private class PostilPicAdapter extends BaseAdapter {
        /**
         * The inflater is created once here and reused by getView for new cells.
         */
        public PostilPicAdapter() {
            mInflater = LayoutInflater.from(LookResultNoNotationActivity.this);
        }

        /**
         * publicPicList is final and set at construction, so the count is simply its size.
         */
        public int getCount() {
            return publicPicList == null ? 0 : getPicCount();
        }

        /**
         * getItem and getItemId are placeholders; getView reads publicPicList directly by
         * position.
         */
        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        int getPicCount() {
            return publicPicList.size();
        }

        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }

        private LayoutInflater mInflater;

        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_image, arg2, false);
                holder = new ViewHolder();
                holder.mImg_Add = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.mIv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Used as the loading and failure image by the image listeners, and as the image for
            // empty cells.
            final Drawable debaule = getResources().getDrawable(R.drawable.picture_defaut);
            // Cells are forced square at the size computed in initPicGv.
            convertView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            if (position < publicPicList.size()) {
                final String path = publicPicList.get(position).mPath;
                final UUID local_path = publicPicList.get(position).mUUID;
                final boolean isPublish = publicPicList.get(position).isPublished;
                Integer value = pathRotate.get(local_path);
                final ImageTag tag = new ImageTag(local_path, value != null ? value : 0);
                // The tag pairs the picture UUID with its rotation, so a recycled cell already
                // showing the same picture and angle is not reloaded, while a new rotation forces
                // a reload.
                if (!tag.equals(holder.mImg_Add.getTag())) {
                    holder.mImg_Add.setTag(tag);
                    holder.mImg_Add.setImageDrawable(null);
                    // Published pictures are fetched by URL; ones added in this screen are decoded
                    // from their local path.
                    if (isPublish) {
                        FileCacheForImage.DownloadImage(path, holder.mImg_Add, new ImageTag.ImageListener(debaule, tag));
                    } else {
                        FileCacheForImage.DecodeBitmap(holder.mImg_Add, path, new ImageTag.ImageListener(debaule, tag));
                    }
                }
            } else {
                // Positions past the list end get a cleared tag and the placeholder.
                holder.mImg_Add.setTag(null);
                holder.mImg_Add.setImageDrawable(debaule);
            }
            // The delete icon is hidden, so the remove listener below only runs if the icon is
            // made visible elsewhere.
            holder.mIv_delete.setVisibility(View.GONE);
            holder.mIv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this cell was bound.
                    publicPicList.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * 查看家长提交的图片显示adapter
     */
    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pic == null ?
                    0 : pic.size();
        }

        @Override
        public Object getItem(int position) {
            return pic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView entry;
            // Recycled views are always ImageViews, because this getView creates nothing else.
            if (convertView == null) {
                entry = new ImageView(LookResultNoNotationActivity.this);
                entry.setScaleType(ImageView.ScaleType.CENTER_CROP);
                entry.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            } else {
                entry = (ImageView) convertView;
            }
            final Drawable debaule = getResources().getDrawable(R.drawable.album_6_8_picture);
            // Blank URLs show the album placeholder and clear the tag, so a later real URL in this
            // cell loads.
            if (TextUtils.isEmpty(pic.get(position))) {
                entry.setTag(null);
                entry.setImageDrawable(debaule);
            } else {
                // The tag holds the URL already shown, which stops a recycled cell from
                // downloading the same picture again.
                if (!pic.get(position).equals(entry.getTag())) {
                    entry.setTag(pic.get(position));
                    FileCacheForImage.DownloadImage(pic.get(position), entry, new FileCacheForImage.SimpleDownCaCheListener(debaule));
                }
            }
            return entry;
        }
    }
}
