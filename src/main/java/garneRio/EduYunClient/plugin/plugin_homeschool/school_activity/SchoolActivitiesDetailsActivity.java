/*
 * Shows one school activity: it takes the activity id and identity from a list intent or a push
 * payload, fetches the details over the network, and fills in the title, sender, date and content.
 * Pictures appear as one image, two images or a three-column grid. getIntentData must run before
 * getListDetails, because the request uses mAcId, mIdentity and message_type_name. onRestart
 * repeats the request. The loaded detailsEntity decides which right-side control is shown and what
 * the click handlers open: the edit screen, statistics or sharing.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Intent;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityDetailsEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 校园活动详情
 */

public class SchoolActivitiesDetailsActivity extends BaseTitleActivity {

    /**
     * Built from the push payload when launched by a push; otherwise taken from the stored login
     * identity in getIntentData.
     */
    private IdentityBean mIdentity;
    private SchoolActivitiesDetailsIntent mDetailIntent;
    private SchoolActivityDetailsEntity detailsEntity;
    private long mAcId;
    /**
     * Set to "get" for push launches, or copied from the list intent; sent unchanged with the
     * details request.
     */
    private String message_type_name = "";
    private PushInfoEntity mPush;
    private TextView edu_activities_content,edu_activities_infoTv,edu_activities_title;
    private ImageView edu_activities_Image1,edu_activities_Image2;
    private GridView edu_activities_ImageGv;
    /**
     * Set to null on each load that uses the grid, so the next tap builds a panel over that load's
     * picture list.
     */
    private PicturePanel pictureShowPanel;
    /**
     * Read by PicAdapter at draw time; replaced by the entity's list on every successful load.
     */
    List<SchoolActivityDetailsEntity.ActivityInfoPic> mes_pic = new ArrayList<>();
    /**
     * Built on the first share only, with the share url, title and content of detailsEntity at
     * that moment; later reloads do not update it.
     */
    private ShareUtil uMmanager;
    /**
     * Created lazily on the first right-side click with publish power, then reused for later
     * clicks.
     */
    private OperateDialog operateDialog;

    /**
     * Side length in pixels of each square grid cell; computed before the adapter is attached so
     * new cells get the current size.
     */
    private int picSize = 0;
    /**
     * The same map is handed to every PicturePanelImpl built here, so it outlives any single
     * panel.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>();
    @Override
    public void initTitle() {
        // The layout supplies its own exit, statistics, share and edit controls, so the base title
        // bar is hidden.
        setTitleVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the details when the user comes back, so changes made on the edit screen show
        // up.
        getListDetails();
    }

    /**
     * Picks the right-side control from the loaded details. A draft (status 0) sent by the current
     * user gets the edit text. A published activity (status 1) gets the more icon when the list
     * intent grants publish power; otherwise it gets the share icon, or nothing on the Shanxi
     * build. Every other case removes the right side. Does nothing before details have loaded.
     */
    private void setTitleRight(){
        if(detailsEntity == null){
            return;
        }
        if(detailsEntity.status == 0 && detailsEntity.uid_send == (mIdentity.uid)) {
            setModification_Text();
        }else if(detailsEntity.status == 1){//已发布
            // Push launches leave mDetailIntent null, so they never get the more icon.
            if(mDetailIntent != null && mDetailIntent.has_publish_power != 0){
                setMoreIcon();
            }else{
                if(EduYunClientApp.isShanxi()){
                    removeRight();
                }else {
                    setShareIcon();
                }
            }
        }else {
            removeRight();
        }
    }

    @Override
    public void onClickRight() {
        if(detailsEntity == null){
            return;
        }
        if(detailsEntity.status == 0 && detailsEntity.uid_send == (mIdentity.uid)) {//未发布=自己
            Intent intent = new Intent(this, IssueActivitiesActivity.class);
            intent.putExtra("IntentData", detailsEntity);
            if(mPush != null)
                intent.putExtra("intent_data_push",mPush);
            startActivity(intent);
        }else if(detailsEntity.status == 1){//已发布
            if(mDetailIntent != null && mDetailIntent.has_publish_power != 0){
                if(operateDialog == null){
                    // Item index 0 opens statistics and index 1 shares, matching the switch below.
                    operateDialog = HostImpl.getHostInterface(this).getBottomOperateDialog(this,new String[]{"查看统计", "分享"});
                    operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                        @Override
                        public void OnClick(int index) {
                            switch (index) {
                                case 0:{//统计
                                    Intent intent = new Intent(SchoolActivitiesDetailsActivity.this, SchoolActivitiesStatisticsActivity.class);
                                    MessageStatisticsIntentData data = new MessageStatisticsIntentData();
                                    // The statistics screen gets the activity id plus the class
                                    // and school of the identity used to load it.
                                    data.mes_send_id = mAcId;
                                    data.class_id = mIdentity.class_id;
                                    data.school_id = mIdentity.school_id;
                                    intent.putExtra("IntentData", data);
                                    startActivity(intent);
                                    break;
                                }
                                case 1: {//分享
                                    share();
                                    break;
                                }
                            }
                        }
                    });
                }
                operateDialog.show(this);
                // Called after show, and on every show, so the share item (index 1) is hidden on
                // the Shanxi build, leaving only statistics.
                operateDialog.setVisibility(1,EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
            }else{
                share();
            }
        }
    }

    /**
     * The share content is fixed on the first call; each call after that only reopens the same
     * share panel.
     */
    private void share(){
        if(uMmanager == null){
            uMmanager = mHostInterface.getShareUtil(this);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = detailsEntity.share_url;
            entity.title = detailsEntity.share_title;
            entity.content = detailsEntity.share_content;
            uMmanager.setShare(entity);
        }
        uMmanager.openShare();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be read before the request, and the views must be found before it,
        // because the callback writes straight into them.
        getIntentData();
        setContentView(R.layout.activity_school_activities_details);
        initView();
        getListDetails();
    }

    private void initView(){
        edu_activities_title = findViewById(R.id.edu_activities_title);
        edu_activities_infoTv = findViewById(R.id.edu_activities_infoTv);
        edu_activities_content = findViewById(R.id.edu_activities_content);
        // Lets the user select and copy the activity text.
        edu_activities_content.setTextIsSelectable(true);
        edu_activities_Image1 = findViewById(R.id.edu_activities_Image1);
        edu_activities_Image2 = findViewById(R.id.edu_activities_Image2);
        edu_activities_ImageGv = findViewById(R.id.edu_activities_ImageGv);

        // These four ids are the ones handled by the switch in getUnDoubleClickListener.
        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_tongji).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_fenxiang).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_modification).setOnClickListener(mUnDoubleClickListener);
    }

    //分享
    private void setShareIcon(){
        // Shows the more area with only the share icon; the statistics icon is hidden because the
        // viewer has no publish power.
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tongji).setVisibility(View.GONE);
        findViewById(R.id.iv_fenxiang).setVisibility(View.VISIBLE);
    }

    //修改
    private void setModification_Text(){
        // Edit mode hides the whole more area and shows only the edit text.
        findViewById(R.id.layout_more).setVisibility(View.GONE);
        findViewById(R.id.tv_modification).setVisibility(View.VISIBLE);
    }

    //三个点
    private void setMoreIcon(){
        // Shows the more area, leaves iv_tongji and iv_fenxiang as they were, and hides the edit
        // text.
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_modification).setVisibility(View.GONE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Returns a new listener on each call; clicks on ids not in the switch are ignored.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.iv_tongji: {//统计
                        Intent intent = new Intent(SchoolActivitiesDetailsActivity.this, SchoolActivitiesStatisticsActivity.class);
                        MessageStatisticsIntentData statisticsIntentData = new MessageStatisticsIntentData();
                        statisticsIntentData.mes_send_id = mAcId;
                        statisticsIntentData.class_id = mIdentity.class_id;
                        statisticsIntentData.school_id = mIdentity.school_id;
                        intent.putExtra("IntentData", statisticsIntentData);
                        startActivity(intent);
                        break;
                    }
                    case R.id.iv_fenxiang://分享
                        share();
                        break;
                    case R.id.tv_modification: {//编辑
                        // Opens the edit screen with the loaded entity and, when present, the push
                        // payload, the same as the draft branch of onClickRight.
                        Intent intent = new Intent(SchoolActivitiesDetailsActivity.this, IssueActivitiesActivity.class);
                        intent.putExtra("IntentData", detailsEntity);
                        if(mPush != null)
                            intent.putExtra("intent_data_push",mPush);
                        startActivity(intent);
                        break;
                    }
                }
            }
        };
    }

    /**
     * The list intent takes priority over the push payload. If neither extra is present, mAcId
     * stays 0, message_type_name stays empty and mIdentity stays null.
     */
    private void getIntentData(){
        Intent intent = getIntent();
        mDetailIntent = (SchoolActivitiesDetailsIntent) intent.getSerializableExtra("IntentData");
        if(mDetailIntent == null){
            //获取推送信息
            mPush = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
            if(mPush!= null){
                message_type_name = "get";
                mAcId=mPush.originalID_l;
                // The identity comes from the push payload, not from the stored login, so the
                // request runs as the pushed recipient.
                mIdentity = new IdentityBean(mPush);
            }
        }else{
            mAcId = mDetailIntent.id;
            message_type_name = mDetailIntent.message_type_name;
            mIdentity = BaseData.getInstance(this).getIdentity();
        }
    }

    /**
     * Without network it shows a message and sends no request, leaving the screen as it was.
     * Otherwise it shows the loader and handles the reply on entity.res; a null entity shows the
     * returned message instead.
     */
    public void getListDetails(){
        if(!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        showLoad();
        SchoolActivityDetailsEntity.getActivityDetailsInfo(this, mAcId , mIdentity, message_type_name, new OnNetRequestListener<SchoolActivityDetailsEntity>() {
            @Override
            public void onRequest(final SchoolActivityDetailsEntity entity, String message) {
                dismissLoad();
                if(entity == null){
                    showMessage(message);
                    return;
                }
                switch (entity.res){
                    // Any res value other than -1 to -5 takes this branch and is treated as
                    // success.
                    default://成功
                        // Stored before setTitleRight, which reads detailsEntity to choose the
                        // control.
                        detailsEntity = entity;
                        setTitleRight();
                        mes_pic=entity.mes_pic;
                        edu_activities_title.setText(entity.title);
                        edu_activities_infoTv.setText(entity.name_send+" "+entity.publish_date);
                        edu_activities_content.setText(entity.content);
                        // The same placeholder serves as both the loading and the failure image
                        // for the single and double layouts.
                        Drawable drawable = getResources().getDrawable(R.drawable.img_default);
                        if(entity.mes_pic != null && entity.mes_pic.size() == 1){
                            edu_activities_Image1.setVisibility(View.VISIBLE);
                            edu_activities_Image2.setVisibility(View.GONE);
                            edu_activities_ImageGv.setVisibility(View.GONE);
                            if(!TextUtils.isEmpty(entity.mes_pic.get(0).img)){
                                // The tag holds the URL last requested for this view, so a reload
                                // with the same URL (for example from onRestart) does not download
                                // it again.
                                String urlTag = (String) edu_activities_Image1.getTag();
                                if(TextUtils.isEmpty(urlTag) || !urlTag.equals(entity.mes_pic.get(0).img)){
                                    edu_activities_Image1.setTag(entity.mes_pic.get(0).img);
                                    FileCacheForImage.DownloadImage(entity.mes_pic.get(0).img, edu_activities_Image1, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                                }
                            }else {
                                // Clearing the tag makes sure a later non-empty URL is always
                                // downloaded.
                                edu_activities_Image1.setTag(null);
                                edu_activities_Image1.setImageDrawable(drawable);
                            }
                        }else if(entity.mes_pic != null && entity.mes_pic.size() == 2){
                            edu_activities_Image1.setVisibility(View.VISIBLE);
                            edu_activities_Image2.setVisibility(View.VISIBLE);
                            edu_activities_ImageGv.setVisibility(View.GONE);
                            if(!TextUtils.isEmpty(entity.mes_pic.get(0).img)){
                                String urlTag = (String) edu_activities_Image1.getTag();
                                if(TextUtils.isEmpty(urlTag) || !urlTag.equals(entity.mes_pic.get(0).img)){
                                    edu_activities_Image1.setTag(entity.mes_pic.get(0).img);
                                    FileCacheForImage.DownloadImage(entity.mes_pic.get(0).img, edu_activities_Image1, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                                }
                            }else {
                                edu_activities_Image1.setTag(null);
                                edu_activities_Image1.setImageDrawable(drawable);
                            }
                            if(!TextUtils.isEmpty(entity.mes_pic.get(1).img)){
                                String urlTag = (String) edu_activities_Image2.getTag();
                                if(TextUtils.isEmpty(urlTag) || !urlTag.equals(entity.mes_pic.get(1).img)){
                                    edu_activities_Image2.setTag(entity.mes_pic.get(1).img);
                                    FileCacheForImage.DownloadImage(entity.mes_pic.get(1).img, edu_activities_Image2, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                                }
                            }else {
                                edu_activities_Image2.setTag(null);
                                edu_activities_Image2.setImageDrawable(drawable);
                            }
                        }else if(entity.mes_pic != null){
                            ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(SchoolActivitiesDetailsActivity.this);
                            // For example, a 1080 px wide screen with get_dimen_dp_int(60)
                            // returning 180 px gives (1080 - 180) / 3 = 300 px per cell.
                            picSize = (ScreenlUtil.getScreenWidth(SchoolActivitiesDetailsActivity.this) - resourcesUtil.get_dimen_dp_int(60)) / 3;//每行3张图片
                            PicAdapter picAdapter = new PicAdapter();
                            edu_activities_Image1.setVisibility(View.GONE);
                            edu_activities_Image2.setVisibility(View.GONE);
                            edu_activities_ImageGv.setVisibility(View.VISIBLE);
                            edu_activities_ImageGv.setAdapter(picAdapter);
                            // The viewer gets the full-size img URLs, while the grid cells load
                            // img_thumbnail.
                            final List<ImageBean> pictureLists = new ArrayList<>();
                            for(int n=0;n<entity.mes_pic.size();n++){
                                ImageBean imageBean = new ImageBean(entity.mes_pic.get(n).img);
                                imageBean.isPublished = true;
                                pictureLists.add(imageBean);
                            }
                            pictureShowPanel = null;
                            edu_activities_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if(pictureShowPanel == null){
                                        // The panel is created once per load with that load's
                                        // picture list.
                                        pictureShowPanel = new PicturePanelImpl(SchoolActivitiesDetailsActivity.this,pictureLists, pathRotate,false);
                                    }
                                    // Opens the viewer at the tapped cell's position, anchored to
                                    // the title bar.
                                    pictureShowPanel.show(getTitleBar(),position);
                                }
                            });
                        }
                        break;
                    // The dialog's confirm button opens the entity's store_url in a web page about
                    // class services.
                    case -2://未购买班级包月服务
                        CommonDialog.Build(SchoolActivitiesDetailsActivity.this)
                                .setMessage("您没有购买班级包月服务,无法查阅!")
                                .setConfirm("查看服务", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityWebIntentData data = new ActivityWebIntentData();
                                        data.url = entity.store_url;
                                        data.title = "班级服务";
                                        WebViewActivity.webActivity(SchoolActivitiesDetailsActivity.this, data);
                                    }
                                }).showconfirm();
                        break;
                    case -3://积分不足
                        // Same flow as -2, but the web page title refers to buying points.
                        CommonDialog.Build(SchoolActivitiesDetailsActivity.this)
                                .setMessage("当前积分不足，请前往购买!")
                                .setConfirm("去购买", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityWebIntentData data = new ActivityWebIntentData();
                                        data.url = entity.store_url;
                                        data.title = "购买积分";
                                        WebViewActivity.webActivity(SchoolActivitiesDetailsActivity.this, data);
                                    }
                                }).showconfirm();
                        break;
                    case -4://参数不足
                        showMessage("参数不足");
                        break;
                    case -5://活动已不存在
                        showMessage("活动已不存在");
                        // Returns RESULT_OK to a caller that started this screen for a result,
                        // then closes, since the activity no longer exists.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case -1://操作失败
                        showMessage("操作失败");
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        edu_activities_ImageGv.setFocusable(false);
    }

    /**
     * Reads the activity's mes_pic field on every call, so it reflects the most recent load; the
     * count is 0 when the list is null.
     */
    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mes_pic == null ? 0 : mes_pic.size();
        }

        @Override
        public Object getItem(int i) {
            return mes_pic.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView;
            if (view == null) {
                // New cells are picSize-square ImageViews that crop to fill the cell; recycled
                // cells keep the size set when they were created.
                imageView = new ImageView(SchoolActivitiesDetailsActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view = imageView;
                view.setLayoutParams(new AbsListView.LayoutParams(picSize,picSize));
            }else{
                imageView = (ImageView) view;
            }
            // Recycled cells start a new thumbnail download every time, with no tag check. The
            // bitmap is set only on completion, so a failed load leaves whatever image the cell
            // showed before.
            FileCacheForImage.DownloadImage(mes_pic.get(i).img_thumbnail, imageView, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {

                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String url, String message) {
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(View view, String message) {

                }
            });
            return view;
        }
    }

}
