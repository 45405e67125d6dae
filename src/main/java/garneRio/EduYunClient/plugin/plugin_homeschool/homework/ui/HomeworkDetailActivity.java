/*
 * Shows one homework item's title, content, sender, date, status icon and pictures, to either its
 * sender or a receiver. The screen is launched with either a HomeworkDetailIntentData or a
 * PushInfoEntity extra. getIntentData picks where the identity comes from, requestHomeworkDetail
 * sends the matching request, and onRequest receives the result. onRequest stores the sender id,
 * status, share fields and multi-class flag, then sets up the submit bar, the top-right action and
 * the content. The header action (setTitleRight) and its click handler (setClickRight) both switch
 * on mes_status and on whether the sender id equals the logged-in uid, so the two must be changed
 * together.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 作业的详细内容界面
 * 发送者与接收者查看的内容有差异，接收者查看可能带有提交按钮
 */
public class HomeworkDetailActivity extends BaseTitleActivity implements OnNetRequestListener<HomeworkDetailEntity> {
    /**
     * Identity used for the request and for the submit-bar check. It comes from BaseData for a
     * normal launch and is built from the push for a push launch. It stays null when the extra is
     * missing or is of another type.
     */
    private IdentityBean mIdentity;
    /**
     * Bottom dialog with the statistics and share entries, created on first use and reused
     * afterwards.
     */
    private CommonBottomOperateDialog operateDialog;
    /**
     * Sender uid from the last response, compared with BaseData's uid to tell whether the viewer
     * published this homework.
     */
    private long uid_send;
    private TextView mContentText;
    /**
     * Share helper created on the first share. Its entity is filled only once, from the share
     * fields present at that moment, so share fields from later responses are not applied to it.
     */
    private ShareUtil uMmanager;
    /**
     * getIntentData sets at most one of mIntentData and mPush, depending on the extra's type.
     * requestHomeworkDetail checks mPush first to choose the request form.
     */
    private HomeworkDetailIntentData mIntentData;
    private PushInfoEntity mPush;
    private TextView mTitleText, mPublicText, mDateText, details_nodata;
    private ImageView mStateImage,homework_Image1,homework_Image2;
    /**
     * Status code from the response, and 0 until a response arrives. It drives the submit bar, the
     * header action and its click handler.
     */
    private int mes_status = 0;
    private String share_title="";
    private String share_content="";
    private String share_url="";
    /**
     * After a response, any non-zero value sends statistics to the multi-class screen instead of
     * the single-class one.
     */
    private int is_muti_class = 0;
    private GridView homework_ImageGv;
    /**
     * Edge length in pixels of each square grid cell. onRequest sets it before attaching the
     * adapter.
     */
    private int picSize = 0;
    /**
     * Full-screen viewer for the grid pictures. It is built on the first tap and reset to null on
     * each response that uses the grid.
     */
    private PicturePanel pictureShowPanel;
    /**
     * Rotation state keyed by UUID. The same map is passed to every PicturePanelImpl this screen
     * creates.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    /**
     * Last successful response, read by the submit, statistics and modify actions.
     */
    private HomeworkDetailEntity entity;
    /**
     * Picture URLs parsed from mes_pic. Each response appends to this list, so it must be cleared
     * before every re-request.
     */
    private List<String> pic = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the request, because requestHomeworkDetail needs mIntentData
        // or mPush.
        getIntentData();
        setContentView(R.layout.activity_homewrok_detail);
        initView();
        // onRequest dismisses the loading indicator whether or not an entity came back.
        showLoad();
        requestHomeworkDetail();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Without clearing, onRequest would append the same URLs again. For example, a one-picture
        // homework would grow to two entries and switch to the two-image layout.
        if (pic.size() != 0) {
            pic.clear();
        }
        requestHomeworkDetail();
    }

    /**
     * 获取意图传递的数据
     */
    protected void getIntentData() {
        // Only the "IntentData" extra is read. A HomeworkDetailIntentData means a normal launch,
        // and a PushInfoEntity means a launch from a notification.
        Serializable serializable = getIntent().getSerializableExtra("IntentData");
        if (serializable != null) {
            if (serializable instanceof HomeworkDetailIntentData) {
                mIntentData = (HomeworkDetailIntentData) serializable;
                BaseData baseData = BaseData.getInstance(this);
                mIdentity = baseData.getIdentity();
            } else if (serializable instanceof PushInfoEntity) {
                mPush = (PushInfoEntity) serializable;
                mIdentity = new IdentityBean(mPush);
            }
        }
    }

    @Override
    public void initTitle() {
        // The shared title bar is hidden, because this layout supplies its own exit, statistics,
        // share and modify views.
        setTitleVisibility(View.GONE);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        setClickRight();
    }

    private void initView() {
        mContentText =  findViewById(R.id.homework_detail_content);
        // Makes the homework text selectable, so it can be copied.
        mContentText.setTextIsSelectable(true);
        mTitleText = findViewById(R.id.homework_detail_title);
        mPublicText =  findViewById(R.id.homework_detail_public);
        mDateText = findViewById(R.id.homework_detail_date);
        mStateImage = findViewById(R.id.homework_detail_state);
        homework_Image1 = findViewById(R.id.homework_Image1);
        homework_Image2 = findViewById(R.id.homework_Image2);
        homework_ImageGv = findViewById(R.id.homework_ImageGv);
        details_nodata = findViewById(R.id.details_nodata);

        // The switch in getUnDoubleClickListener handles the four header ids set here.
        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_tongji).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_fenxiang).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_modification).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 判断是否显示底部“提交”按钮
     */
    private void isSubmitComm() {
        // The bar is shown only when user_type is 1 or 2 and mes_status is 3. Any other
        // combination hides it, so a refreshed status can remove it again.
        if ((mIdentity.user_type == 2||  mIdentity.user_type == 1 ) && mes_status == 3) {
            findViewById(R.id.layout_submit).setVisibility(View.VISIBLE);
            // The submit click listener is attached only when the bar becomes visible.
            findViewById(R.id.button_submit).setOnClickListener(mUnDoubleClickListener);
        } else {
            findViewById(R.id.layout_submit).setVisibility(View.GONE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // Opens the submit screen with the send id, the get id and the SUBMIT_CONTENT
                    // page, forwards the push entity if there is one, and then closes this screen.
                    // A tap before the first response arrives does nothing, because entity is
                    // still null.
                    case R.id.button_submit://提交
                        if(entity!=null){
                            Intent intent;
                            intent = new Intent(HomeworkDetailActivity.this,SubmitResultActivity.class);
                            HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                            data.mes_get_id = entity.mes_get_id;
                            data.mes_send_id = entity.mes_send_id;
                            data.page=HomeworkMoreDetailsActivity.SUBMIT_CONTENT;
                            intent.putExtra("IntentData", data);
                            if (mPush != null) {
                                intent.putExtra("intent_data_push", mPush);
                            }
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.iv_tongji:
                        // Statistics need a send id. It comes from the launch data when present,
                        // otherwise from the loaded entity; with neither, the tap is ignored.
                        HomeworkDetailIntentData statData = mIntentData;
                        if (statData == null) {
                            if (entity == null) {
                                break;
                            }
                            statData = new HomeworkDetailIntentData();
                            statData.mes_send_id = entity.mes_send_id;
                        }
                        // A value of 0 opens the single-class results with class_id 0. Any other
                        // value opens the multi-class list.
                        if(is_muti_class==0) {
                            // mIntentData is null when opened from a push, so the send id is then
                            // taken from the loaded entity.
                            startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitLookResultActivity.class).putExtra("IntentData", statData.mes_send_id).putExtra("class_id", 0));
                        }else {
                            startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitMoreClassActivity.class).putExtra("IntentData", statData.mes_send_id));
                        }
                        break;
                    case R.id.iv_fenxiang:
                        setShare();
                        break;
                    case R.id.tv_modification:
                        // Passes the whole loaded entity to the assign screen for editing.
                        Intent intent;
                        intent = new Intent(HomeworkDetailActivity.this, HomeworkAssignActivity.class);
                        intent.putExtra("IntentData", entity);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * 设置右上角更多按钮或分享按钮是否显示
     */
    private void setTitleRight(){
        // For statuses 0 and 3, the publisher gets the more icon and others get the share icon, or
        // no action when isShanxi is true. For status 1, only the publisher gets the modify text.
        // Any other status removes the action.
        switch (mes_status){
            case 0:
                if(uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                    setMoreIcon();
                }else if(EduYunClientApp.isShanxi()){
                    removeRight();
                }else {
                    setShareIcon();
                }
                break;
            case 3:
                if(uid_send != BaseData.getInstance(getApplicationContext()).uid) {
                    if(EduYunClientApp.isShanxi()){
                        removeRight();
                    }else {
                        setShareIcon();
                    }
                }else {
                    setMoreIcon();
                }
                break;
            case 1:
                if(uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                    setModification_Text();
                }else {
                    removeRight();
                }
                break;
            default: removeRight();
        }
    }

    /**
     * Shows the header container with only the share icon, hiding the statistics icon.
     */
    private void setShareIcon(){
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tongji).setVisibility(View.GONE);
        findViewById(R.id.iv_fenxiang).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the header container and shows the modify text in its place.
     */
    private void setModification_Text(){
        findViewById(R.id.layout_more).setVisibility(View.GONE);
        findViewById(R.id.tv_modification).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the header container and hides the modify text. The statistics and share icons keep
     * whatever visibility they already had.
     */
    private void setMoreIcon(){
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_modification).setVisibility(View.GONE);
    }

    /**
     * 点击右上角按钮，按作业状态和发布者执行对应操作
     */
    public void setClickRight() {
        // Follows setTitleRight's cases. On 0 or 3, the publisher gets the operate dialog and
        // others share. On 1, the publisher opens the assign screen with the entity. Status 2 and
        // any other value do nothing.
        switch (mes_status) {
            case 0:
                if (uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                    showOperateDialog();
                } else {
                    setShare();
                }
                break;
            case 3:
                if(uid_send != BaseData.getInstance(getApplicationContext()).uid) {
                    setShare();
                } else {
                    showOperateDialog();
                }
                break;
            case 1:
                if(uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                    Intent intent;
                    intent = new Intent(this, HomeworkAssignActivity.class);
                    intent.putExtra("IntentData", entity);
                    startActivity(intent);
                }
                break;
            case 2:
                break;
        }
    }

    private void showOperateDialog() {
        if (operateDialog == null) {
            // The dialog is created once with statistics at index 0 and share at index 1. The
            // listener's which argument matches these indexes.
            operateDialog = new CommonBottomOperateDialog(HomeworkDetailActivity.this, null,new String[]{"查看统计","分享"}, true);
            operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                switch (which) {
                    case 0:
                        //查看统计
                        if(is_muti_class==0) {
                            startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitLookResultActivity.class).putExtra("IntentData", mIntentData.mes_send_id).putExtra("class_id", 0));
                        }else {
                            startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitMoreClassActivity.class).putExtra("IntentData", mIntentData.mes_send_id));
                        }
                        break;
                    case 1:
                        //分享
                        setShare();
                        break;
                }
                }
            });
        }
        operateDialog.show(this);
        // The share entry's visibility is set again after every show, hidden when isShanxi is
        // true.
        operateDialog.setVisibility(1, EduYunClientApp.isShanxi() ? View.GONE:View.VISIBLE);
    }

    private void setShare() {
        if (uMmanager == null) {
            // The share helper comes from the host interface and is configured only on this first
            // call. Later calls just reopen the share panel.
            uMmanager = mHostInterface.getShareUtil(this);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = share_url;
            entity.title = share_title;
            entity.content = share_content;
            uMmanager.setShare(entity);
        }
        uMmanager.openShare();
    }

    /**
     * 请求作业详情
     * 有多种方式
     */
    private void requestHomeworkDetail() {
        // A push launch takes priority. With neither a push nor intent data, no request is sent.
        if (mPush == null) {
            if (mIntentData != null) {
                // Sends the send id, get id, page and identity. This activity is both context and
                // listener, so the result arrives in onRequest.
                HomeworkDetailEntity.requestHomeworkDetail(this, mIntentData.mes_send_id,mIntentData.mes_get_id,mIntentData.page, mIdentity, this);
            }
        } else {
            HomeworkDetailEntity.requestHomeworkDetail(this, mPush, this);
        }
    }

    @Override
    public void onRequest(HomeworkDetailEntity homeworkDetailEntity, String msg) {
        // A null entity means the request failed. msg is shown, and everything already displayed
        // and stored is left unchanged.
        dismissLoad();
        if (homeworkDetailEntity == null) {
                showMessage(msg);
                return;
        }
        // These fields are copied before isSubmitComm and setTitleRight run, because those methods
        // read mes_status, uid_send and is_muti_class.
        uid_send = homeworkDetailEntity.uid_send;
        mes_status = homeworkDetailEntity.mes_status;
        share_title = homeworkDetailEntity.share_title;
        share_content = homeworkDetailEntity.share_content;
        share_url = homeworkDetailEntity.share_url;
        is_muti_class = homeworkDetailEntity.is_muti_class;
        isSubmitComm();
        setTitleRight();
            // entity is assigned only here, which is why the submit and statistics handlers check
            // it for null first.
            entity = homeworkDetailEntity;
            if (uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                mPublicText.setText("我发布的");
                mPublicText.setSelected(true);
            } else {
                mPublicText.setText(homeworkDetailEntity.name_send);
                mPublicText.setSelected(false);
            }
            // The date view is hidden when the date is empty, but its text is set in either case.
            if (TextUtils.isEmpty(homeworkDetailEntity.date)) {
                mDateText.setVisibility(View.GONE);
            } else {
                mDateText.setVisibility(View.VISIBLE);
            }
            mDateText.setText(homeworkDetailEntity.date);
            MesStatus.MesStatusShow(entity.mes_status,mStateImage);
            //处理图片
            String pics = homeworkDetailEntity.mes_pic;
            // mes_pic is a comma-separated URL list. For example, "a,,b" adds three entries with
            // an empty middle one that shows the placeholder, and "a,b," adds two because split
            // drops trailing empties.
            if (!TextUtils.isEmpty(pics)) {
                String[] mPics = pics.split(",");
                for (int i = 0; i < mPics.length; i++) {
                    pic.add(mPics[i]);
                }
            }

            // One default picture serves as the placeholder for empty URLs and is also passed to
            // the download listeners.
            Drawable defaultDrawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            // One or two pictures use the fixed image views. Any other count, including zero, uses
            // the three-column grid.
            if (pic.size() == 1) {
                homework_Image1.setVisibility(View.VISIBLE);
                homework_Image2.setVisibility(View.GONE);
                homework_ImageGv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(pic.get(0))) {
                    homework_Image1.setTag(null);
                    homework_Image1.setImageDrawable(defaultDrawable);
                } else {
                    // The tag holds the URL last requested for this view, so a repeated URL is not
                    // downloaded again.
                    String url = (String) homework_Image1.getTag();
                    if (TextUtils.isEmpty(url) || !url.equals(pic.get(0))) {
                        homework_Image1.setTag(pic.get(0));
                        FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                    }
                }
            } else if (pic.size() == 2) {
                homework_Image1.setVisibility(View.VISIBLE);
                homework_Image2.setVisibility(View.VISIBLE);
                homework_ImageGv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(pic.get(0))) {
                    homework_Image1.setTag(null);
                    homework_Image1.setImageDrawable(defaultDrawable);
                } else {
                    String url = (String) homework_Image1.getTag();
                    if (TextUtils.isEmpty(url) || !url.equals(pic.get(0))) {
                        homework_Image1.setTag(pic.get(0));
                        FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                    }
                }
                if (TextUtils.isEmpty(pic.get(1))) {
                    homework_Image2.setTag(null);
                    homework_Image2.setImageDrawable(defaultDrawable);
                } else {
                    String url = (String) homework_Image2.getTag();
                    if (TextUtils.isEmpty(url) || !url.equals(pic.get(1))) {
                        homework_Image2.setTag(pic.get(1));
                        FileCacheForImage.DownloadImage(pic.get(1), homework_Image2, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                    }
                }
            } else {
                homework_Image1.setVisibility(View.GONE);
                homework_Image2.setVisibility(View.GONE);
                ResourcesUtil util = ResourcesUtil.getInstance(this);
                // For example, a 1080px screen where the 60dp dimension is 180px gives (1080 -
                // 180) / 3 = 300px cells.
                picSize = (ScreenlUtil.getScreenWidth(this) - util.get_dimen_dp_int(60)) / 3;
                PicAdapter adapter = new PicAdapter();
                homework_ImageGv.setVisibility(View.VISIBLE);
                homework_ImageGv.setAdapter(adapter);
                // The viewer gets its own list of ImageBeans marked as published, built from the
                // same URLs the adapter reads from pic.
                List<ImageBean> pictureLists = new ArrayList<>();
                for (int i = 0; i < pic.size(); i++) {
                    ImageBean imageBean = new ImageBean(pic.get(i));
                    imageBean.isPublished = true;
                    pictureLists.add(imageBean);
                }
                pictureShowPanel = null;
                homework_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The panel is created once per picture list; each response resets it so
                        // it shows the latest images.
                        if (pictureShowPanel == null) {
                            pictureShowPanel = new PicturePanelImpl(HomeworkDetailActivity.this, pictureLists, pathRotate, false);
                        }
                        // Opens the viewer at the tapped index, anchored to the title bar.
                        pictureShowPanel.show(getTitleBar(), i);
                    }
                });
            }
            //异常
            if (homeworkDetailEntity.res == 0) {
                // res 0 shows the server's reason as a message. The sender, date, status icon and
                // pictures above are applied for every res value.
                showMessage(homeworkDetailEntity.reason);
            } else if (homeworkDetailEntity.res == -1) {
                // res -1 replaces the data section with the no-data view.
                details_nodata.setVisibility(View.VISIBLE);
                findViewById(R.id.details_data).setVisibility(View.GONE);
            } else if (homeworkDetailEntity.res == -2) {
                // res -2 shows a confirm dialog whose button opens the gobuy URL in the web view,
                // titled 班级服务.
                CommonDialog.Build(this).setMessage("您没有购买班级包月服务,无法查阅!")
                        .setConfirm("查看服务", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        intentData.url = homeworkDetailEntity.gobuy;
                        intentData.title = "班级服务";
                        WebViewActivity.webActivity(HomeworkDetailActivity.this, intentData);
                    }
                }).showconfirm();
            }else {
                // Content and title are filled only for res values other than 0, -1 and -2.
                mContentText.setText(homeworkDetailEntity.content);
                mTitleText.setText(homeworkDetailEntity.title);
            }

    }

    /**
     * Grid adapter that reads pic directly, so its count follows the list as it changes. Each cell
     * is a square picSize view.
     */
    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pic == null ? 0 : pic.size();
        }

        @Override
        public Object getItem(int i) {
            return pic.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled view is reused as an ImageView. A new one gets center-crop scaling and
            // the square size from picSize.
            ImageView item = convertView == null ? null : (ImageView) convertView;
            if (convertView == null) {
                item = new ImageView(HomeworkDetailActivity.this);
                item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            }

            Drawable defaultDrawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            if (TextUtils.isEmpty(pic.get(i))) {
                item.setTag(null);
                item.setImageDrawable(defaultDrawable);
            } else {
                // The tag comparison skips the download when a recycled cell already holds this
                // URL. An empty URL clears the tag, so a later non-empty URL in that cell is
                // always fetched.
                if (!pic.get(i).equals(item.getTag())) {
                    item.setTag(pic.get(i));
                    FileCacheForImage.DownloadImage(pic.get(i), item, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable));
                }
            }
            return item;
        }
    }
}
