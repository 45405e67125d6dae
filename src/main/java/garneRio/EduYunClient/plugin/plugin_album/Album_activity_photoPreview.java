/*
 * Shows a swipeable full-screen preview of album photos, with like, comment, gift, detail and a
 * per-photo operations menu. The intent supplies a serialized photo list, a start index and
 * permission data. Each page is an ImageDetailFragment that loads the picture through
 * FileCacheForImage. On each page change and each resume, the activity asks the server for fresh
 * photo details, and every action sends a TCP request under main command 23. Replies come back
 * through photo_listener, then operationFun, then operationFunForClass, which update the list
 * entry at the pager's current item and redraw the views; getIntentData must run before loadPhotos
 * because the adapter's count reads mPhotoLists.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.ui.GrowthNew.PopWindow.GrowthDetailForPicturesCommentPanel;
import garneRio.EduYunClient.plugin.plugin_album.ui.common.CommonBottonPhotoPreviewDialog;
import garneRio.EduYunClient.plugin.plugin_album.utils.DateFormatUtils;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 照片预览界面
 */

public class Album_activity_photoPreview extends BaseActivity {
    /**
     * Despite its name, this extra carries a serialized ArrayList of Album_entity_PhotoInfo
     * objects rather than URL strings; getIntentData casts it back to that list type.
     */
    public static final String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    public static final String EXTRA_IMAGE_INDEX = "extra_image_index";
    /**
     * When this flag is false, initData does nothing and the visibility branches in onPageSelected
     * and refreshData are skipped, so only the title, like state, description text and counts are
     * updated.
     */
    public static final String EXTRA_POSITION_VISIBLE = "extra_position_visible";
    /**
     * Carries the current description to the edit screen, with an empty string sent in place of a
     * null or empty description.
     */
    public static final String DESCRIBE_EXTRA = "describe_extra";
    /**
     * Every handler reads this list at mPager.getCurrentItem(), so any removal must be followed by
     * an adapter refresh to keep the pager and the list in step.
     */
    private ArrayList<Album_entity_PhotoInfo> mPhotoLists;
    private LinearLayout mBottomLayout;
    private PhotoViewPager mPager;
    private ImagePagerAdapter mAdapter;
    private ImageView mMore;
    private ImageView mBackImage;
    private TextView mTitleText;
    private TextView mIndatorView;
    private TextView mDespText;
    private TextView mZanCount;
    private TextView mCommentCountText;
    private TextView mGiftCountText;
    /**
     * Overwritten in getIntentData with the EXTRA_POSITION_VISIBLE extra, which also defaults to
     * false.
     */
    private boolean mIsPositionVisible = false;
    /**
     * clickRigtht builds a new instance on every call, so menu items always reflect the photo
     * currently shown.
     */
    private CommonBottonPhotoPreviewDialog operateDialog;


    //赞的UI
    private LinearLayout myDianZanLayout;
    private LinearLayout myCommentLayout;
    private LinearLayout myGiftLayout;
    private LinearLayout myDetail;
    private TextView mDianZanText;
    private ImageView mDianZanImg;
    private LinearLayout myTitleLayout;
    /**
     * Start index from EXTRA_IMAGE_INDEX, defaulting to 0; it is applied once in loadPhotos.
     */
    private int pagerPosition;
    /**
     * Entity that refreshData draws from. It is set to the list item on page change, to the local
     * database copy in refrsh on resume, and to the server copy in initDtaDetail.
     */
    Album_entity_PhotoInfo mEntity;

    //更新操作所需
    private GrowthDetailForPicturesCommentPanel operComment;
    /**
     * Toggles between 0 and 1 on every like tap and every refreshData call. initData reads it to
     * pick the like label; for example, with flag 0 and hasAmazing 1 the label is the cancel text.
     */
    private int flag = 0;
    private RelativeLayout photo_isIllegal_view;
    /**
     * Album context passed to every AlbumUtils permission check and partly copied into the detail
     * screen's intent data.
     */
    private IntentData_album_photoBrowseActivity intentData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be read before loadPhotos, because the adapter created there counts and
        // indexes mPhotoLists.
        getIntentData();
        // The layout must be set before loadPhotos and initView call findViewById.
        setContentView(R.layout.activity_photo_preview);
        loadPhotos();
        initView();
        // Runs after setCurrentItem(pagerPosition), so getCurrentItem() here already points at the
        // photo that was opened.
        initData();
    }

    /**
     * Draws the header, description, counts and like state for the current page, but only when
     * position display is enabled. It is called once at creation and again after a delete reply or
     * a detail reply that removes the photo.
     */
    private void initData() {
        if (mIsPositionVisible) {
            mDespText.setVisibility(View.VISIBLE);
            mIndatorView.setVisibility(View.GONE);
            // All three permission checks passing gives the editor view: an illegal photo shows
            // only the overlay, without a black background, and the menu button is left unchanged.
            // The description is shown whenever it is non-empty, even if it is flagged.
            if (AlbumUtils.canEditPicture(this, intentData, mPhotoLists.get(mPager.getCurrentItem()).uploaderId)
                    && AlbumUtils.getCanReproduce(this, intentData) && AlbumUtils.getCanUploadPicture(this, intentData)) {
                if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 1)
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                else
                    photo_isIllegal_view.setVisibility(View.GONE);


                if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription))
                    mDespText.setVisibility(View.GONE);
                else
                    mDespText.setVisibility(View.VISIBLE);
            } else {//按照审核状态显示
                // In the moderated view, a flagged description is hidden. An illegal photo is
                // covered with a black overlay and the menu button is hidden, so no operations can
                // be started on it.
                if (mPhotoLists.get(mPager.getCurrentItem()).isDescriptionIllegal == 1) {
                    mDespText.setVisibility(View.GONE);
                } else if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription))
                    mDespText.setVisibility(View.GONE);
                else
                    mDespText.setVisibility(View.VISIBLE);
                if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 1) {//非法图片，不可见
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                    photo_isIllegal_view.setBackgroundColor(Color.BLACK);
                    mMore.setVisibility(View.GONE);
                } else {
                    photo_isIllegal_view.setVisibility(View.GONE);
                    mMore.setVisibility(View.VISIBLE);
                }
            }
            // A flagged description shows the audit remark in place of the user's text; when
            // either is empty, an empty string is set.
            if (mPhotoLists.get(mPager.getCurrentItem()).isDescriptionIllegal == 1) {
                String hint = StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).descriptionIllegalContent) ? "" : mPhotoLists.get(mPager.getCurrentItem()).descriptionIllegalContent;
                mDespText.setText(hint);
            } else {
                String hint = StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription) ? "" : mPhotoLists.get(mPager.getCurrentItem()).photoDescription;
                mDespText.setText(hint);
            }
            // The trailing space turns the int count into a string for setText.
            mCommentCountText.setText(mPhotoLists.get(mPager.getCurrentItem()).commentNum + " ");
            mGiftCountText.setText(mPhotoLists.get(mPager.getCurrentItem()).giftNum + " ");
            // The title is the relative upload time, then a new line, then a 1-based position. For
            // example, current item 2 of 5 photos gives "3/5" on the second line.
            mTitleText.setText(DateFormatUtils.getRelativeTime(this, StringFormatUtil.getDate(mPhotoLists.get(mPager.getCurrentItem()).uploadTime).getTime()) + "\n" + (mPager.getCurrentItem() + 1) + "/" + mPhotoLists.size());
            // Only the values 1 and 0 update the like views; any other hasAmazing value leaves
            // them as they were.
            if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1) {
                mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_2_likedown));
                mDianZanText.setText(flag <= 0 ? "取消" : "赞");
                mZanCount.setText(mPhotoLists.get(mPager.getCurrentItem()).praiseNum + "");
            } else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
                mDianZanText.setText(flag > 0 ? "取消" : "赞");
                mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_1_like));
                mZanCount.setText(mPhotoLists.get(mPager.getCurrentItem()).praiseNum + "");
            }
        }
    }

    /**
     * Reads the photo list, start index, position-visible flag and album context from the
     * launching intent. Only the index and the flag have defaults; the two serialized extras are
     * cast as they arrive.
     */
    public void getIntentData() {
        mPhotoLists = (ArrayList<Album_entity_PhotoInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_URL_LIST);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mIsPositionVisible = getIntent().getBooleanExtra(EXTRA_POSITION_VISIBLE, false);
        intentData = (IntentData_album_photoBrowseActivity) getIntent().getSerializableExtra("IntentData");
    }

    private void initView() {
        myDetail = (LinearLayout) findViewById(R.id.id_photo_detail);
        mZanCount = (TextView) findViewById(R.id.id_photo_zan_count);
        mCommentCountText = (TextView) findViewById(R.id.id_photo_comment_count);
        mGiftCountText = (TextView) findViewById(R.id.id_photo_gift_count);

        myDianZanLayout = (LinearLayout) findViewById(R.id.id_my_photo_dianzan_layout);
        myCommentLayout = (LinearLayout) findViewById(R.id.id_my_photo_pinglun_layout);
        myGiftLayout = (LinearLayout) findViewById(R.id.id_my_photo_gift_layout);
        // The tag is read as a Boolean in the like handler, so it must be set before the first
        // tap.
        myDianZanLayout.setTag(false);
        mDianZanText = (TextView) findViewById(R.id.id_text_dianzan);
        mIndatorView = (TextView) findViewById(R.id.id_text_pager_count);
        mDespText = (TextView) findViewById(R.id.id_desp_text);

        mDianZanImg = (ImageView) findViewById(R.id.id_img_dianzan);
        mBackImage = (ImageView) findViewById(R.id.preview_title_left);
        mTitleText = (TextView) findViewById(R.id.preview_title_middle);
        mMore = (ImageView) findViewById(R.id.preview_title_right);
        // All clickable views share one listener, whose handler switches on the view id among the
        // cases in getUnDoubleClickListener.
        mMore.setOnClickListener(mUnDoubleClickListener);
        mBackImage.setOnClickListener(mUnDoubleClickListener);
        myTitleLayout = (LinearLayout) findViewById(R.id.preview_for_picture_title);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        photo_isIllegal_view = (RelativeLayout) findViewById(R.id.phpoto_isIllegal_view);

        myDetail.setOnClickListener(mUnDoubleClickListener);
        myDianZanLayout.setOnClickListener(mUnDoubleClickListener);
        myCommentLayout.setOnClickListener(mUnDoubleClickListener);
        myGiftLayout.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 加载图片
     */
    private void loadPhotos() {
        // The adapter is attached before the page-change listener is added, so moving to
        // pagerPosition does not reach onPageSelected. The first detail request comes from
        // onResume instead.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (PhotoViewPager) findViewById(R.id.id_pager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(pagerPosition);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title is rebuilt here because initData is not called on page change.
                mTitleText.setText(DateFormatUtils.getRelativeTime(Album_activity_photoPreview.this, StringFormatUtil.getDate(mPhotoLists.get(mPager.getCurrentItem()).uploadTime).getTime()) + "\n" + (mPager.getCurrentItem() + 1) + "/" + mPhotoLists.size());
                if (mIsPositionVisible) {
                    if (AlbumUtils.canEditPicture(Album_activity_photoPreview.this, intentData, mPhotoLists.get(mPager.getCurrentItem()).uploaderId)
                            && AlbumUtils.getCanReproduce(Album_activity_photoPreview.this, intentData)
                            && AlbumUtils.getCanUploadPicture(Album_activity_photoPreview.this, intentData)) {
                        if (mPhotoLists.get(position).isIllegal == 1)
                            photo_isIllegal_view.setVisibility(View.VISIBLE);
                        else
                            photo_isIllegal_view.setVisibility(View.GONE);

                        if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription))
                            mDespText.setVisibility(View.GONE);
                        else
                            mDespText.setVisibility(View.VISIBLE);
                    } else { //按照审核状态显示
                        if (mPhotoLists.get(mPager.getCurrentItem()).isDescriptionIllegal == 1) {
                            mDespText.setVisibility(View.GONE);
                        } else if (StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription))
                            mDespText.setVisibility(View.GONE);
                        else
                            mDespText.setVisibility(View.VISIBLE);
                        if (mPhotoLists.get(position).isIllegal == 1) {
                            photo_isIllegal_view.setVisibility(View.VISIBLE);
                            photo_isIllegal_view.setBackgroundColor(Color.BLACK);
                            mMore.setVisibility(View.GONE);
                        } else {
                            photo_isIllegal_view.setVisibility(View.GONE);
                            mMore.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The new page's list entry becomes mEntity before refreshData draws it. The
                // detail request then replaces it when the server reply for this same photo
                // arrives.
                mEntity = mPhotoLists.get(position);
                refreshData();
                requestGetPhotoEntities();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 删个照片
     *
     * @param photoId
     */
    private void deletePhoto(int photoId) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            object.put("ids", photoId);
            HostImpl.getHostInterface(Album_activity_photoPreview.this).startTcp(Album_activity_photoPreview.this, 23, 7, object.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener is returned on each call. Every action except back is guarded by a
        // non-empty list, because each one indexes mPhotoLists at the current item.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View paramView) {
                switch (paramView.getId()) {
                    case R.id.id_my_photo_dianzan_layout:
                        //赞
                        if (mPhotoLists.size() > 0) {
                            // Flips flag between 0 and 1. Both branches below choose between
                            // unlike and like from the photo's current hasAmazing value; the
                            // layout tag only alternates between true and false.
                            flag = (++flag) % 2;
                            if (!(boolean) myDianZanLayout.getTag()) {
                                // The local hasAmazing value is not changed here; it changes only
                                // when the subcommand 14 or 15 reply arrives, so a second quick
                                // tap repeats the same request.
                                if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1)
                                    amazePhotoCancle(mPhotoLists.get(mPager.getCurrentItem()).id);//取消赞
                                else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0)
                                    amazePhotoAdd(mPhotoLists.get(mPager.getCurrentItem()).id);

                                myDianZanLayout.setTag(true);

                            } else {
                                if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 1)
                                    amazePhotoCancle(mPhotoLists.get(mPager.getCurrentItem()).id);//取消赞
                                else if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0)
                                    amazePhotoAdd(mPhotoLists.get(mPager.getCurrentItem()).id);
                                myDianZanLayout.setTag(false);

                            }
                        }

                        break;
                    case R.id.id_my_photo_gift_layout:
                        if (mPhotoLists.size() > 0) {
                            //如果是自己的照片
                            if (mPhotoLists.get(mPager.getCurrentItem()).uploaderId == BaseData.getInstance(Album_activity_photoPreview.this).uid) {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                // The query passes from_type 5, the photo id as original_id and
                                // type 0 to the web page.
                                intentData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&from_type=5&original_id=" + mPhotoLists.get(mPager.getCurrentItem()).id + "&type=" + 0;
                                intentData.title = "我的礼物";
                                RightOper rightOper = new RightOper();
                                rightOper.rightTitle = "商城";
                                rightOper.nextTitle = "商城";
                                rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&defaultsel=1&type=" + 0;
                                rightOper.rightOperType = 1;
                                intentData.rights.add(rightOper);
                                WebViewActivity.webActivity(Album_activity_photoPreview.this, intentData);
                            } else {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                // The uploader's name is concatenated into the query as it is,
                                // without encoding.
                                intentData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid +
                                        "&from_type=5&original_id=" + mPhotoLists.get(mPager.getCurrentItem()).id + "&receive_uids=" + mPhotoLists.get(mPager.getCurrentItem()).uploaderId + "&receive_names=" + mPhotoLists.get(mPager.getCurrentItem()).uploaderName + "&type=" + 0;
                                intentData.title = "商城";
                                RightOper rightOper = new RightOper();
                                rightOper.rightTitle = "我的订单";
                                rightOper.nextTitle = "我的订单";
                                rightOper.rightUrl = "/mall/orderlist.html?" + "uid=" + BaseData.getInstance(Album_activity_photoPreview.this).uid + "&type=" + 0;
                                rightOper.rightOperType = 1;
                                intentData.rights.add(rightOper);
                                WebViewActivity.webActivity(Album_activity_photoPreview.this, intentData);
                            }
                        }
                        break;
                    case R.id.id_my_photo_pinglun_layout:
                        if (mPhotoLists.size() > 0) {
                            // Handles only the panel's send button. Empty content returns with the
                            // panel left open; otherwise the comment is sent and the panel closes
                            // without waiting for the reply.
                            View.OnClickListener commentClickListener = new View.OnClickListener() {
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.popwindow_growth_detail_for_pictures_comment_send:
                                            if (Utility.isNetworkAvailable(Album_activity_photoPreview.this)) {
                                                String content = operComment.getCommentContent();
                                                if (TextUtils.isEmpty(content)) {
                                                    return;
                                                }
                                                // The photo is chosen when send is pressed, not when
                                                // the panel opened, so it follows the pager's
                                                // current item at that moment.
                                                commentPhoto(content, mPhotoLists.get(mPager.getCurrentItem()).id);//发送评论
                                                operComment.dismiss();
                                            } else
                                                showMessage("网络异常");
                                            break;
                                    }
                                }
                            };
                            // A new panel is built on every tap, anchored to the like-count view.
                            operComment = new GrowthDetailForPicturesCommentPanel(Album_activity_photoPreview.this, commentClickListener);
                            operComment.show(mZanCount);
                        }
                        break;
                    case R.id.id_photo_detail:
                        if (mPhotoLists.size() > 0) {
                            // The detail screen gets the photo id, fromDetailList set to true, and
                            // the album type, class id and identity copied from this screen's
                            // intent data.
                            IntentData_album_photoDetailActivity intentData = new IntentData_album_photoDetailActivity();
                            intentData.photoId = mPhotoLists.get(mPager.getCurrentItem()).id;
                            intentData.fromDetailList = true;
                            intentData.albumType = Album_activity_photoPreview.this.intentData.albumType;
                            intentData.classId = Album_activity_photoPreview.this.intentData.classId;
                            intentData.identity = Album_activity_photoPreview.this.intentData.identity;
                            Intent in = new Intent(Album_activity_photoPreview.this, Album_activity_photoDetail.class);
                            in.putExtra("IntentData", intentData);
                            startActivity(in);
                            // Replaces the default transition with the retroflexion animations.
                            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
                        }
                        break;
                    case R.id.preview_title_left:
                        // The back arrow just closes the preview; any pending TCP reply no longer
                        // reaches this screen's views.
                        finish();
                        break;
                    case R.id.preview_title_right:
                        if (mPhotoLists.size() > 0) {
                            clickRigtht();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 设置右上角的按钮
     */
    private void clickRigtht() {
        if (operateDialog != null)
            operateDialog = null;
        if (operateDialog == null) {
            operateDialog = new CommonBottonPhotoPreviewDialog(this, null, true, intentData.albumType);
            if (AlbumUtils.getCanUploadPhoto(this, intentData, mPhotoLists.get(mPager.getCurrentItem()).uploaderId)) {
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.EDIT);
            }
            // Album cover and reprint are offered only for photos whose isIllegal is 0.
            if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 0) {
                if (AlbumUtils.getEditPicture(this, intentData)) {
                    operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.ALBUMCOVER);
                }
            }
            // The family cover item appears only for album type 2 when the album's target uid is
            // the logged-in user.
            if (intentData.albumType == 2) {
                if (intentData.targetUid == BaseData.getInstance(this).uid) {
                    operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.FAMILYCOVER);
                }
            }
            if (AlbumUtils.getReportPicture(this, intentData, mPhotoLists.get(mPager.getCurrentItem()).uploaderId))
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.REPORT);
            AlbumUtils.getCanReproducePhoto(this, intentData);
            if (AlbumUtils.getCanDeletePicture(this, intentData, mPhotoLists.get(mPager.getCurrentItem()).uploaderId))
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.DELETE);
            if (mPhotoLists.get(mPager.getCurrentItem()).isIllegal == 0)
                operateDialog.addItemView(CommonBottonPhotoPreviewDialog.OperateItemType.REPRINT);
            // Every action reads mPhotoLists at the current item when it runs, so it acts on the
            // photo visible at the moment of the tap.
            operateDialog.setOnClickListener(new CommonBottonPhotoPreviewDialog.OnClickLis() {
                @Override
                public void OnClick(CommonBottonPhotoPreviewDialog.OperateItemType type) {
                    switch (type) {
                        case EDIT:
                            Intent in = new Intent(Album_activity_photoPreview.this, Album_activity_editPhotoDescription.class);
                            in.putExtra("photoId", mPhotoLists.get(mPager.getCurrentItem()).id);
                            in.putExtra(DESCRIBE_EXTRA, StringFormatUtil.isStringEmpty(mPhotoLists.get(mPager.getCurrentItem()).photoDescription) ?
                                    "" : mPhotoLists.get(mPager.getCurrentItem()).photoDescription);
                            startActivity(in);
                            break;
                        case REPORT:
                            Intent inNew = new Intent(Album_activity_photoPreview.this, ReportActivity.class);
                            inNew.putExtra("photoId", mPhotoLists.get(mPager.getCurrentItem()).id);
                            startActivity(inNew);
                            break;
                        case REPRINT:
                            // Reprint opens the album browser with album type 0, the source album
                            // id, the current user as target, isReproduce set and this photo as
                            // the only id to copy. Utility.PAGE is set to true before that screen
                            // starts.
                            IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();
                            data.albumType = 0;
                            data.resourseAlbumId =  mPhotoLists.get(mPager.getCurrentItem()).albumId;
                            data.targetUid = BaseData.getInstance(Album_activity_photoPreview.this).uid;
                            data.isReproduce = true;
                            data.reproduceIds.add(mPhotoLists.get(mPager.getCurrentItem()).id);
                            Utility.PAGE = true;
                            Intent intent = new Intent(Album_activity_photoPreview.this, Album_activity_albumBrowse.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                            break;
                        case ALBUMCOVER:
                            // The network is checked before sending, so offline taps show a
                            // message instead of a request.
                            if (Utility.isNetworkAvailable(Album_activity_photoPreview.this)) {
                                setingCover(mPhotoLists.get(mPager.getCurrentItem()).id);
                            } else
                                showMessage("网络异常");
                            break;
                        case FAMILYCOVER:
                            if (Utility.isNetworkAvailable(Album_activity_photoPreview.this)) {
                                setingFamilyEducationCover(mPhotoLists.get(mPager.getCurrentItem()).id);
                            } else
                                showMessage("网络异常");
                            break;
                        case DELETE:
                            //在这里显示一个询问对话框
                            CommonDialog.Build(Album_activity_photoPreview.this).setTitle("确认删除此照片").setMessage("照片所收打赏，已保存至“我的礼物”").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Utility.isNetworkAvailable(Album_activity_photoPreview.this))
                                        deletePhoto(mPhotoLists.get(mPager.getCurrentItem()).id);
                                    else
                                        showMessage("网络异常");
                                }
                            }).setCancel(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).showconfirm();
                            break;
                        case CANCEL:
                            // Closes the dialog without any other action.
                            operateDialog.cancel();
                            break;
                    }
                }
            });
            // init runs after all items and the listener are set, since the dialog is built from
            // them.
            operateDialog.init();
        }
        // The dialog is shown on every call, including right after it is built.
        operateDialog.show(this);
    }

    /**
     * 取消赞
     *
     * @param id
     */
    private void amazePhotoCancle(int id) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            object.put("album_photo_id", id);
            HostImpl.getHostInterface(Album_activity_photoPreview.this).startTcp(Album_activity_photoPreview.this, 23, 15, object.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 赞
     *
     * @param id
     */
    private void amazePhotoAdd(int id) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            object.put("album_photo_id", id);
            HostImpl.getHostInterface(Album_activity_photoPreview.this).startTcp(Album_activity_photoPreview.this, 23, 14, object.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论
     *
     * @param content
     * @param id
     */
    private void commentPhoto(String content, int id) {
        try {
            JSONObject object = new JSONObject();
            object.put("comment_uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            object.put("album_photo_id", id);
            object.put("comment_context", content);
            object.put("comment_uid_to", 0);
            object.put("par_comment_id", 0);
            HostImpl.getHostInterface(Album_activity_photoPreview.this).startTcp(Album_activity_photoPreview.this, 23, 12, object.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置成为专辑封面
     */
    private void setingCover(int photoId) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            object.put("album_photo_id", photoId);
            object.put("type", 0);
            HostImpl.getHostInterface(Album_activity_photoPreview.this).startTcp(Album_activity_photoPreview.this, 23, 11, object.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 家校设置图片
     */
    private void setingFamilyEducationCover(int photoId) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            object.put("album_photo_id", photoId);
            HostImpl.getHostInterface(Album_activity_photoPreview.this).startTcp(Album_activity_photoPreview.this, 23, 23, object.toString(), photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取照片数据，主要用来获取照片的描述信息。便于操作
     */
    private void requestGetPhotoEntities() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(Album_activity_photoPreview.this).uid);
            object.put("album_photo_id", mPhotoLists.get(mPager.getCurrentItem()).id);
            HostImpl.getHostInterface(Album_activity_photoPreview.this).startTcp(Album_activity_photoPreview.this, 23, 9, object.toString(), mPhotoLists.get(mPager.getCurrentItem()).id, photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every request in this screen. Null or unsuccessful results are dropped with no
     * message, so only replies the server marks as successful reach the handlers.
     */
    onTcpListener photo_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null)
                return;
            if (!result.isSuccessed())
                return;
            operationFun(result);
        }
    };

    /**
     * 管理通迅
     *
     * @param result
     */
    private void operationFun(TcpResult result) {
        // Only main command 23 is handled; any other reply is ignored.
        int mainCommond = result.getMaincommond();
        if (mainCommond == 23) {
            operationFunForClass(result);
        }
    }

    /**
     * 相册操作结果处理
     *
     * @param result
     */
    private void operationFunForClass(TcpResult result) {
        int subCommond = result.getSubcommond();
        // Subcommands match the requests: 7 delete, 9 detail, 11 album cover, 12 comment, 14 like,
        // 15 unlike, 23 family cover. Each reply is applied to whatever photo is current when it
        // arrives, except that a detail reply for a different photo is ignored.
        switch (subCommond) {
            case 7://删除该照片
                try {
                    JSONObject obj = new JSONObject(result.getContent());
                    // getInt throws if "result" is missing, which the catch below only prints.
                    // Result codes other than 0, 1 and 2 show nothing.
                    int opRes = obj.getInt("result");
                    switch (opRes) {
                        case 0:
                            showMessage("失败");
                            break;
                        case 1:
                            showMessage("删除成功");
                            // The local database copy is removed only when the reply carries an
                            // entity as its extra data.
                            Album_entity_PhotoInfo en = (Album_entity_PhotoInfo) result.getExtend();
                            if (en != null)
                                AlbumDBDataCenter.removeLocalPhotoEntity(this, en);
                            // Removes the photo at the current index. The adapter is notified and
                            // set again so every page is rebuilt, and initData redraws for the
                            // photo that now sits at that index.
                            mPhotoLists.remove(mPager.getCurrentItem());
                            if (mPhotoLists.size() <= 0)
                                finish();
                            mAdapter.notifyDataSetChanged();
                            mPager.setAdapter(mAdapter);
                            initData();
                            break;
                        case 2:
                            showMessage("相册不存在");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11://设置照片为专辑封面
                try {
                    // The content is a bare number here, not JSON; a non-numeric reply is caught
                    // and printed.
                    int opRes = Integer.valueOf(result.getContent());
                    if (opRes == 1)
                        showMessage("已成功设置为封面");
                    else
                        showMessage("失败");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12://评论
                int result_ = Integer.valueOf(result.getContent());
                if (result_ == 1) {
                    // The count is raised locally rather than reloaded, so the next detail reply
                    // may replace it with the server's value.
                    mPhotoLists.get(mPager.getCurrentItem()).commentNum += 1;
                    mCommentCountText.setText(mPhotoLists.get(mPager.getCurrentItem()).commentNum + "");
                } else
                    showMessage("失败");
                break;
            case 23://家校设置图片
                try {
                    JSONObject res = new JSONObject(result.getContent());
                    // optInt returns 0 when "res" is missing, which shows the failure message.
                    int opRes = res.optInt("res");
                    if (opRes == 1) {
                        showMessage("家教展示图片设置成功");
                    } else
                        showMessage("失败");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14://赞
                String codes = result.getContent();
                // The reply body is compared as a string. For example, with "1" and a praise count
                // of 4, the photo is marked liked and the count becomes 5; any body other than "1"
                // or "0" changes nothing.
                switch (codes) {
                    case "1":
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 1;
                        mPhotoLists.get(mPager.getCurrentItem()).praiseNum++;
                        refreshAmazingUI();
                        break;
                    case "0":
                        showMessage("点赞失败");
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 0;
                        refreshAmazingUI();
                        break;
                }
                break;
            case 15://取消赞
                String codes_ = result.getContent();
                switch (codes_) {
                    case "1":
                        //取消成功
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 0;
                        // Clamped at zero, so an unlike reply for a count of 0 gives -1, then 0.
                        mPhotoLists.get(mPager.getCurrentItem()).praiseNum--;
                        if (mPhotoLists.get(mPager.getCurrentItem()).praiseNum < 0)
                            mPhotoLists.get(mPager.getCurrentItem()).praiseNum = 0;
                        refreshAmazingUI();

                        break;
                    case "0":
                        showMessage("失败");
                        mPhotoLists.get(mPager.getCurrentItem()).hasAmazing = 1;
                        refreshAmazingUI();
                        break;
                }
                break;
            case 9://照片详细信息
                // getExtend() holds the photo id the request was sent for. The reply is applied
                // only if the list is not empty and that id still matches the current page.
                if (!mPhotoLists.isEmpty() && result.getExtend().equals(mPhotoLists.get(mPager.getCurrentItem()).id))
                    initDtaDetail(result.getContent());
                break;
        }
    }

    /**
     * Builds a copy of mEntity through UploadPhotoEntity, then overwrites the server-owned fields
     * from the JSON reply. If the reply has no album_photo_id, or it is 0, the photo is treated as
     * deleted on the server and removed from the list.
     */
    private void initDtaDetail(String content) {
        Album_entity_PhotoInfo photoInfo = new Album_entity_PhotoInfo(new UploadPhotoEntity(mEntity));
        try {
            JSONObject data = new JSONObject(content);
            photoInfo.id = data.optInt("album_photo_id");
            if (photoInfo.id == 0) {//相片已经被删除了，重新刷新界面。二相关数据以服务器为主
                // After removal the pager stays on the same index unless the last photo was
                // removed. For example, with 3 photos and index 2 removed, the size becomes 2, so
                // position equals size and the pager moves to 1.
                int position = mPager.getCurrentItem();
                mPhotoLists.remove(position);
                if (mPhotoLists.isEmpty()) {
                    finish();
                    return;
                } else {
                    mAdapter.notifyDataSetChanged();
                    mPager.setCurrentItem(position == mPhotoLists.size() ? position - 1 : position);
                    initData();
                    return;
                }
            }
            photoInfo.descriptionIllegalContent = data.optString("audit_remark");
            photoInfo.photoDescription = data.optString("album_photo_remark");
            photoInfo.commentNum = data.optInt("comment_count");
            photoInfo.praiseNum = data.optInt("amazing_count");
            photoInfo.giftNum = data.optInt("gift_count");
            // Server status 0 is mapped to the flagged value 1, and any other status to 0. For
            // example, remark_status 0 gives isDescriptionIllegal 1; photo_status is mapped the
            // same way.
            photoInfo.isDescriptionIllegal = data.optInt("remark_status") == 0 ? 1 : 0;
            photoInfo.isIllegal = data.optInt("photo_status") == 0 ? 1 : 0;
            // is_amazed is copied as it is; when it is missing, optInt gives 0, the not-liked
            // state.
            photoInfo.hasAmazing = data.optInt("is_amazed");
            mEntity = photoInfo;
            // The server copy is written to the local database first, so refrsh on a later resume
            // reads these values.
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(Album_activity_photoPreview.this, mEntity);
            mPhotoLists.set(mPager.getCurrentItem(), mEntity);
            // With POSITION_NONE in the adapter, this notification rebuilds every page fragment,
            // including the current image.
            mAdapter.notifyDataSetChanged();
            refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (mPhotoLists.size() > 0) {
            requestGetPhotoEntities();
            // refrsh must run before refreshData, because refreshData reads mEntity.
            refrsh();
            refreshData();
        }
        super.onResume();
    }

    /**
     * Draws the like label, icon and count from the list entry at the current item rather than
     * from mEntity. The like and unlike replies update that entry.
     */
    private void refreshAmazingUI() {
        if (mPhotoLists.get(mPager.getCurrentItem()).hasAmazing == 0) {
            mDianZanText.setText("赞");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_1_like));
        } else {
            mDianZanText.setText("取消");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_2_likedown));
        }
        mZanCount.setText(mPhotoLists.get(mPager.getCurrentItem()).praiseNum + "");
    }

    /**
     * 刷新界面点赞数据
     */
    private void refreshData() {
        flag = (++flag) % 2;
        if (mEntity.hasAmazing == 1) {
            mDianZanText.setText("取消");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_2_likedown));
        } else if (mEntity.hasAmazing == 0) {
            mDianZanText.setText("赞");
            mDianZanImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_27_1_like));
        }
        // The permission checks still use the list entry at the current item for the uploader id,
        // while the flags come from mEntity.
        if (mIsPositionVisible) {
            if (AlbumUtils.canEditPicture(this, intentData, mPhotoLists.get(mPager.getCurrentItem()).uploaderId)
                    && AlbumUtils.getCanReproduce(this, intentData) && AlbumUtils.getCanUploadPicture(this, intentData)) {
                if (mEntity.isIllegal == 1)
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                else
                    photo_isIllegal_view.setVisibility(View.GONE);
                if (StringFormatUtil.isStringEmpty(mEntity.photoDescription))
                    mDespText.setVisibility(View.GONE);
                else
                    mDespText.setVisibility(View.VISIBLE);
            } else {
                if (mEntity.isDescriptionIllegal == 1)
                    mDespText.setVisibility(View.GONE);
                else if (StringFormatUtil.isStringEmpty(mEntity.photoDescription))
                    mDespText.setVisibility(View.GONE);
                else
                    mDespText.setVisibility(View.VISIBLE);
                if (mEntity.isIllegal == 1) {
                    photo_isIllegal_view.setVisibility(View.VISIBLE);
                    photo_isIllegal_view.setBackgroundColor(Color.BLACK);
                } else
                    photo_isIllegal_view.setVisibility(View.GONE);
            }
        }
        // Same text choice as initData: the audit remark for a flagged description, otherwise the
        // description, with empty text for either one when it is missing.
        if (mEntity.isDescriptionIllegal == 1) {
            String hint = StringFormatUtil.isStringEmpty(mEntity.descriptionIllegalContent) ? "" : mEntity.descriptionIllegalContent;
            mDespText.setText(hint);
        } else {
            String hint = StringFormatUtil.isStringEmpty(mEntity.photoDescription) ? "" : mEntity.photoDescription;
            mDespText.setText(hint);
        }
        mZanCount.setText(mEntity.praiseNum + "");
        mGiftCountText.setText(mEntity.giftNum + "");
        mCommentCountText.setText(mEntity.commentNum + "");
    }

    private void refrsh() {
        // Replaces mEntity with the local database copy of the current photo, identified by id.
        mEntity = AlbumDBDataCenter.getPhotoEntity(mPhotoLists.get(mPager.getCurrentItem()).id);
    }

    /**
     * Pages are created from the photo's url only. The state adapter lets off-screen fragments be
     * destroyed and rebuilt from their argument bundles.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A null list gives no pages, so the pager shows nothing instead of failing.
            return mPhotoLists == null ? 0 : mPhotoLists.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(mPhotoLists.get(position).url);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, which the
            // delete and detail handlers rely on after changing the list.
            return POSITION_NONE;
        }
    }

    /**
     * One pager page. It shows a looping loading GIF, then the thumbnail when it arrives first,
     * then the full image. Its only input is the image url from its argument bundle.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private ImageView thumbnailPhotoView;
        private PhotoView mPhotoView;
        private RelativeLayout layout;
        private GifDrawable gifDrawable;
        private GifImageView gifImageView;

        /**
         * The url goes in the argument bundle so the state adapter can recreate the fragment with
         * its url after it is destroyed.
         */
        public static ImageDetailFragment newInstance(String imageUrl) {
            final ImageDetailFragment f = new ImageDetailFragment();
            final Bundle args = new Bundle();
            args.putString(IMAGE_DATA_EXTRA, imageUrl);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA).toString() : null;

            try {
                // If the loading GIF cannot be read, gifDrawable stays null and handleImageMessage
                // adds no loading view.
                gifDrawable = new GifDrawable(getResources(), R.drawable.bottomloading);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
            layout = (RelativeLayout) v.findViewById(R.id.image_detail_layout);
            mPhotoView = (PhotoView) v.findViewById(R.id.photoView);
            // FIT_CENTER shows the whole image inside the page, and enable() turns on the photo
            // view's own handling.
            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPhotoView.enable();
            thumbnailPhotoView = (ImageView) v.findViewById(R.id.image_detail_thumbnail_photo);
            // The listener is set but does nothing when the photo is tapped.
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return v;
        }

        /**
         * Saves what the photo view currently shows, taken from its drawing cache, to an
         * EduYun/savepicture folder under external storage, or under the app's files directory if
         * that is not mounted. The name is IMG_ plus the current millisecond time. The file is
         * then offered to the media store and the media scanner.
         */
        private void savePicture() {
            mPhotoView.setDrawingCacheEnabled(true);
            Bitmap bitmap = mPhotoView.getDrawingCache();
            String pathName = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            } else {
                pathName = getActivity().getFilesDir().getPath() + File.separator;
            }
            String appDir = pathName + "EduYun/savepicture/";
            String destFileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            try {
                File file = new File(appDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Runtime.getRuntime().exec("chmod 777 " + appDir);
                File destFile = new File(appDir + destFileName);
                // An existing file with the same timestamped name is deleted first, so the new
                // image replaces it.
                if (destFile.exists()) {
                    destFile.delete();
                }
                FileOutputStream out = new FileOutputStream(destFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                ((Album_activity_photoPreview) getActivity()).showMessage("图片已保存在：" + appDir + destFileName);
                try {
                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), destFileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir + destFileName)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ((Album_activity_photoPreview) getActivity()).showMessage("图片保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                ((Album_activity_photoPreview) getActivity()).showMessage("图片保存失败");
            } finally {
                // Runs on success and on failure alike: the drawing cache is turned off and the
                // host activity is closed.
                mPhotoView.setDrawingCacheEnabled(false);
                getActivity().finish();
            }
        }

        /**
         * Returns the url this page was created with.
         */
        public String getImageUrl() {
            return mImageUrl;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts here, after onCreateView has set the layout and both image views that
            // handleImageMessage uses.
            handleImageMessage(mImageUrl);
        }

        /**
         * Adds the loading GIF over the page and hides both image views. It starts a thumbnail
         * download when a thumbnail url can be derived, and always starts the full image download.
         * Whichever finishes first decides what is visible.
         */
        private void handleImageMessage(final String bpic) {
            if (gifDrawable != null) {
                gifImageView = new GifImageView(getActivity());
                gifImageView.setImageDrawable(gifDrawable);
                gifDrawable.reset();
                gifDrawable.start();
                layout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mPhotoView.setVisibility(View.GONE);
            thumbnailPhotoView.setVisibility(View.GONE);
            // No thumbnail is fetched when the url is null, already a thumbnail, or contains
            // "avatar".
            if (bpic == null || bpic.contains("thumbnail_") || bpic.contains("avatar")) {
                thumbnailPhotoView.setVisibility(View.GONE);
            } else {
                if (bpic.lastIndexOf('/') >= 0) {
                    // The thumbnail url is the url with "thumbnail_" put in front of its last path
                    // segment. For example, "x/y/pic.jpg" becomes "x/y/thumbnail_pic.jpg".
                    String thumbnailUrl = bpic.substring(0, bpic.lastIndexOf('/') + 1) +
                            "thumbnail_" + bpic.substring(bpic.lastIndexOf('/') + 1);
                    FileCacheForImage.DownloadImage(thumbnailUrl, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
                        public void onStarted(View view, String url) {
                        }

                        public void onCompleted(View view, Bitmap bmp, String url, String path) {
                            // The thumbnail is shown only while the full image is still hidden, so
                            // a late thumbnail never covers the full picture.
                            if (mPhotoView.getVisibility() == View.GONE) {
                                if (view instanceof ImageView) {
                                    ((ImageView) view).setImageBitmap(bmp);
                                }
                                thumbnailPhotoView.setVisibility(View.VISIBLE);
                            }
                        }

                        public void onFailed(View view, String url) {

                        }
                    });

                } else {
                    thumbnailPhotoView.setVisibility(View.GONE);
                }
            }

            FileCacheForImage.DownloadImage(bpic, mPhotoView, new FileCacheForImage.ImageCacheListener() {
                public void onStarted(View view, String url) {

                }

                public void onCompleted(View view, Bitmap bmp, String url, String path) {
                    // The full image stops and hides the loading GIF, hides the thumbnail and then
                    // shows itself.
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);
                    thumbnailPhotoView.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    mPhotoView.setImageBitmap(bmp);
                }

                public void onFailed(View view, String url) {
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);
                    // On failure the photo view is shown only if no thumbnail is visible, so a
                    // loaded thumbnail stays as the fallback picture.
                    if (thumbnailPhotoView.getVisibility() != View.VISIBLE) {
                        mPhotoView.setVisibility(View.VISIBLE);
                    }


                }
            });
        }
    }

}
