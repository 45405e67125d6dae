/*
 * Shows one album photo with its uploader, description, likes, gift count and comments, and lets
 * the user like, comment, reply, copy, delete or send a gift. Each request method builds a JSON
 * body and sends it over the host's TCP channel to the shared photo_Detail_listener, which
 * dispatches on the subcommand to a result handler. Those handlers update mEntity, mAmazingList
 * and mCommentList, then call deployData or refreshAmazingUI to redraw. The photo is first read
 * from the local album store, then fetched again from the server on every resume and
 * pull-to-refresh. Both lists are shared by reference with their adapters, so they are changed in
 * place and followed by notifyDataSetChanged.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_photoDetaiComment;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_photoDetailAmazing;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow.Album_popupWindow_commentDeletePanel;
import garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow.Album_popupWindow_commentSendPanel;
import garneRio.EduYunClient.plugin.plugin_album.utils.DateUtil;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthLikeListActivity;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClipboardUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Listens for local album data changes so that a change in the store reloads mEntity and redraws
 * through initData and deployData.
 */
public class Album_activity_photoDetail extends BaseTitleActivity implements Interface.OnLocalDataChangedListener {
    private ListView detailListview;
    private ImageView mAvatar;
    private AlbumStateImageView mPhoto;
    private TextView mUploaderName;
    private TextView mPhotoDescription;
    private TextView mUploadTime;
    private TextView mDelete;
    private TextView mAmazingCount;
    private TextView mCommentCount;
    private ImageView mAmazingIcon;
    private LinearLayout zancommentLayout;
    private View mCommentDivideLine;
    private NoScrollGridView mAmazingGridView;
    private Album_adapter_photoDetaiComment mCommentAdapter;
    private Album_adapter_photoDetailAmazing mAmazingAdapter;
    private RelativeLayout mCommentOperLayout;
    private RelativeLayout mIllegalPanel;
    private TextView mIllegalDescription;
    private RelativeLayout mIllegalPanelDelete;
    /**
     * Handed by reference to the comment adapter in initUI and only cleared and refilled, never
     * replaced, so the adapter always reads the current contents.
     */
    private final List<Album_entity_photoDetailComment> mCommentList = new ArrayList<>();
    /**
     * Shared with the likes adapter the same way; initAmazingList refills it from the server and
     * the like handlers edit it locally.
     */
    private final List<AmazingData> mAmazingList = new ArrayList<>();
    private IntentData_album_photoDetailActivity mIntentData;
    /**
     * Set once the user closes the description-violation panel; from then on deployData keeps that
     * panel hidden for the rest of this activity's life, even across refreshes.
     */
    private boolean mHasDeleteIllegalInfo = false;
    private LinearLayout mNoExistLayout;
    /**
     * Current photo. Null, or an id of 0, makes deployData show the no-exist layout. It starts
     * from the local store and is overwritten in place by server responses.
     */
    private Album_entity_PhotoInfo mEntity;
    private LinearLayout operLayout;
    private RelativeLayout mAmazingOperLayout;
    /**
     * When non-null, each runnable in it is run and the list cleared at the end of the like
     * animation.
     */
    private List<Runnable> mAmazingrunnables;
    /**
     * True only while the like animation is playing; set and cleared by the animation listener
     * built in deployData.
     */
    private boolean bAnimation;

    /**
     * Created in onCreate; the send panel forwards text to requestSendComment and the delete panel
     * forwards a comment to requestDeleteComment.
     */
    public Album_popupWindow_commentSendPanel mCommentSendPanel;
    public Album_popupWindow_commentDeletePanel mCommentDeletePanel;

    private XRefreshView xRefreshView;
    private LinearLayout mGiftLayout;
    private LinearLayout mAmazingLayout;

    private RelativeLayout mGiftOperLayout;
    private TextView mGiftCount;
    private TextView mHeaderGiftCount;
    private TextView mAmISend;

    /**
     * Taken from gift_status in the detail response; it only matters when the header gift row is
     * visible.
     */
    private boolean mAmISendGift = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo_detail);
        // Must run first: it throws when the extra is absent, and initData and every request read
        // mIntentData.photoId.
        getIntentData();
        mCommentSendPanel = new Album_popupWindow_commentSendPanel(this, new Album_popupWindow_commentSendPanel.OnSendListener() {
            @Override
            public void send(String content, Album_entity_photoDetailComment commentTo) {
                // The loading indicator is shown only when the request is actually sent; the
                // listener's onResult hides it again.
                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                    showLoad();
                    requestSendComment(content, commentTo);
                } else {
                    showMessage("网络异常");
                }
            }

            @Override
            public void emoji(RelativeLayout faceLayout, EditText editText) {
                // Toggles the emoji panel; when opening it the soft keyboard is hidden first so
                // the two do not cover each other.
                if (faceLayout.getVisibility() == View.GONE) {
                    ((InputMethodManager) Album_activity_photoDetail.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(),
                            0);
                    faceLayout.setVisibility(View.VISIBLE);
                } else {
                    faceLayout.setVisibility(View.GONE);
                }
            }
        });
        mCommentDeletePanel = new Album_popupWindow_commentDeletePanel(this, new Album_popupWindow_commentDeletePanel.OnDelListener() {
            @Override
            public void del(Album_entity_photoDetailComment del) {
                // Shows the loader and sends the delete request; the result arrives in
                // onCommentDelResult, which refetches the detail on success.
                showLoad();
                requestDeleteComment(del);
            }
        });
        // initUI must come before anything that calls deployData, which writes to the views looked
        // up there. initData only reads the store, so the screen fills in once the first server
        // response or local change triggers deployData.
        initUI();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the detail on every resume, so returning from the comment, gift or like-list
        // screens shows fresh counts and lists.
        requestGetPhotoDetail();
    }

    private void initUI() {
        xRefreshView = findViewById(R.id.album_rfView);
        // Ties the pull-to-refresh gesture to the list so pulling only starts when the list is
        // scrolled to its top.
        xRefreshView.setNestedScrollView(R.id.album_photo_detail_listview);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setAutoRefresh(false);
        // Pin time and header view come from the host so refresh looks the same across screens.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetPhotoDetail();
            }
        });
        mNoExistLayout = findViewById(R.id.layout_no_exist);
        Resources resources = getResources();
        // 3dp gap between avatar cells, also used in the cell-size calculation below.
        int mGridviewSpeace = resources.getDimensionPixelSize(R.dimen.common_dp_3);

        detailListview = findViewById(R.id.album_photo_detail_listview);
        View header = LayoutInflater.from(this).inflate(R.layout.view_album_photo_detail_head, detailListview, false);
        detailListview.addHeaderView(header);

        // Empty 10dp view added as a footer, giving space below the last comment.
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.common_dp_10)));
        detailListview.addFooterView(footer);

        // Cell size for seven avatar columns: screen width minus an 80dp margin and six gaps,
        // divided by seven with integer division. At 1080px wide and density 3: (1080 - 240 - 54)
        // / 7 = 786 / 7 = 112px.
        int singleDip = (ScreenlUtil.getScreenWidth(this) - resources.getDimensionPixelSize(R.dimen.common_dp_80) - mGridviewSpeace * 6) / 7;

        //评论列表
        mCommentAdapter = new Album_adapter_photoDetaiComment(this, this, mCommentList, singleDip);
        // Comment rows live in the list itself; the photo, likes and gift info are in the header
        // view added above.
        detailListview.setAdapter(mCommentAdapter);
        //头像相关
        mAvatar = header.findViewById(R.id.album_photo_detail_avatar);
        // mPhoto keeps the URL it last started loading in its tag, which deployData compares to
        // skip repeat downloads.
        mPhoto = header.findViewById(R.id.album_photo_detail_picture);

        //打赏信息
        mGiftLayout = header.findViewById(R.id.album_photo_detail_gift_count_layout);
        mHeaderGiftCount = header.findViewById(R.id.album_photo_detail_gift_count);
        mAmISend = header.findViewById(R.id.album_photo_detail_gift_myself);

        mUploaderName = header.findViewById(R.id.album_photo_detail_sender_name);
        mPhotoDescription = header.findViewById(R.id.album_photo_detail_content);
        mUploadTime = header.findViewById(R.id.album_photo_detail_send_time);
        // The delete button belongs to the activity layout, not to the list header, so it is
        // looked up on the activity.
        mDelete = findViewById(R.id.album_photo_detail_delete);
        mDelete.setOnClickListener(new DeleteOperListener());
        //点赞信息
        zancommentLayout = header.findViewById(R.id.zan_comment_layout);
        ImageView commentIcon = header.findViewById(R.id.zan_iamge);
        // The icon beside the likes row is given the same height as an avatar cell so it lines up
        // with the grid.
        commentIcon.getLayoutParams().height = singleDip;
        //点赞
        mAmazingLayout = header.findViewById(R.id.zan_layout);
        mAmazingGridView = header.findViewById(R.id.album_photo_detail_zan_avatars);
        // Likes adapter gets the same cell size as the comment adapter, keeping avatars the same
        // size in both places.
        mAmazingAdapter = new Album_adapter_photoDetailAmazing(this, this, mAmazingList, singleDip);
        mAmazingGridView.setAdapter(mAmazingAdapter);

        mCommentDivideLine = header.findViewById(R.id.album_photo_detail_zan_line);
        //工具相关
        operLayout = findViewById(R.id.album_photo_detail_oper_layout);
        mAmazingOperLayout = findViewById(R.id.album_photo_detail_item_like_panel);
        // Tapping the like panel toggles the like; the listener disables the panel until a TCP
        // result re-enables it.
        mAmazingOperLayout.setOnClickListener(new AmazingOperListener());
        mCommentOperLayout = findViewById(R.id.album_photo_detail_comment_panel);
        mCommentOperLayout.setOnClickListener(new CommentOperListener());
        mAmazingIcon = findViewById(R.id.album_photo_detail_likes_image);
        mAmazingCount = findViewById(R.id.album_photo_detail_likes_count);
        mCommentCount = findViewById(R.id.album_photo_detail_comment_count);

        mGiftOperLayout = findViewById(R.id.album_photo_detail_comment_gift);
        mGiftOperLayout.setOnClickListener(new GiftOperListener());
        mGiftCount = findViewById(R.id.album_photo_detail_bottom_gift_count);

        //违规相关
        mIllegalPanel = findViewById(R.id.album_photo_detail_illegal_panel);
        mIllegalDescription = findViewById(R.id.album_photo_detail_illegal_description);
        mIllegalPanelDelete = findViewById(R.id.album_photo_detail_illegal_description_delete);
        // Closing the violation panel only hides it locally and sets mHasDeleteIllegalInfo;
        // nothing is sent to the server.
        mIllegalPanelDelete.setOnClickListener(new DeleteIllegalPanelListener());
    }

    public void initData() {
        // Reads the cached photo by id; a null result is handled by deployData as a missing photo.
        mEntity = AlbumDBDataCenter.getPhotoEntity(mIntentData.photoId);
    }

    public void deployData() {

        // Adapters are notified before the missing-photo check, so lists cleared by a response
        // still redraw when the photo is gone.
        mAmazingAdapter.notifyDataSetChanged();
        mCommentAdapter.notifyDataSetChanged();
        // A missing photo, or one whose id the server returned as 0, hides the toolbar and the
        // list and shows the no-exist layout instead.
        if (mEntity == null || mEntity.id == 0) {
            mNoExistLayout.setVisibility(View.VISIBLE);
            operLayout.setVisibility(View.GONE);
            detailListview.setVisibility(View.GONE);
            return;
        }
        mNoExistLayout.setVisibility(View.GONE);
        operLayout.setVisibility(View.VISIBLE);
        detailListview.setVisibility(View.VISIBLE);
        // Delete is offered only when canDelete approves the current user for this photo's album.
        if (canDelete())
            mDelete.setVisibility(View.VISIBLE);
        else
            mDelete.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.growth_default_head);
        // The same default head drawable is passed for both image options.
        FileCacheForImage.DisplayImage(mEntity.uploaderAvatar, mAvatar, new FileCacheForImage.Options(drawable, drawable));
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the uploader's user center: in the first, the user's uid
                // equals uploaderId.
                if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                    mHostInterface.goUserCenterActivity(Album_activity_photoDetail.this, BaseData.getInstance(Album_activity_photoDetail.this).uid);
                } else {
                    mHostInterface.goUserCenterActivity(Album_activity_photoDetail.this, mEntity.uploaderId);
                }
            }
        });
        // The tag holds the URL already requested, so a download starts only when the URL changes;
        // repeated deployData calls then do not refetch the picture.
        String tag = (String) mPhoto.getTag();
        if (mEntity.isIllegal == 1) {//违规情况
            // For a flagged photo, users who may delete it still see it, drawn with the violation
            // overlay (second argument true); everyone else gets the tag cleared and no download.
            if (canDelete()) {//自己只显示
                if (TextUtils.isEmpty(tag) || !tag.equals(mEntity.url)) {
                    mPhoto.setTag(mEntity.url);
                    FileCacheForImage.DownloadImage(mEntity.url, mPhoto, new ImageListener());
                    mPhoto.setIsIllegal(mEntity.isIllegal, true);
                }
            } else {//其他人不显示
                mPhoto.setTag(null);
                mPhoto.setIsIllegal(mEntity.isIllegal);
            }
        } else {
            // Normal photo: same tag check as above, and a tap opens the full-screen viewer.
            if (TextUtils.isEmpty(tag) || !tag.equals(mEntity.url)) {
                mPhoto.setTag(mEntity.url);
                FileCacheForImage.DownloadImage(mEntity.url, mPhoto, new ImageListener());
                mPhoto.setIsIllegal(mEntity.isIllegal);
            }
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击打开图片浏览界面
                    ArrayList<String> photos = new ArrayList<>();
                    // The viewer receives a one-item list with index 0, so it shows only this
                    // photo.
                    photos.add(mEntity.url);
                    Intent intent = new Intent(Album_activity_photoDetail.this, ImageDetailActivity.class);
                    intent.putStringArrayListExtra("extra_image_url_list", photos);
                    intent.putExtra("extra_image_index", 0);
                    intent.putExtra("extra_position_visible", true);
                    startActivity(intent);
                }
            });
        }

        // Like icon reflects hasAmazing; it is set again after each like animation ends.
        if (hasAmazing()) {
            mAmazingIcon.setImageResource(R.drawable.zandown);
        } else {
            mAmazingIcon.setImageResource(R.drawable.dianzan);
        }
        mUploaderName.setText(mEntity.uploaderName);
        Date date = StringFormatUtil.getDate(mEntity.uploadTime);
        // An unparsable upload time becomes timestamp 0 rather than failing.
        mUploadTime.setText(DateUtil.getDetailDate(date == null ? 0 : date.getTime()));
        mPhotoDescription.setText(StringFormatUtil.isStringEmpty(mEntity.photoDescription) ? "" : mEntity.photoDescription);
        // The violation panel appears only for a user who can delete, while the description is
        // flagged and the panel has not been closed. Otherwise a flagged description is blanked:
        // for example isDescriptionIllegal 1 with mHasDeleteIllegalInfo true takes the else branch
        // and clears the text, even for the owner.
        if (mEntity.isDescriptionIllegal == 1 && !mHasDeleteIllegalInfo && canDelete()) {
            mIllegalPanel.setVisibility(View.VISIBLE);
            mIllegalDescription.setText(mEntity.descriptionIllegalContent);
        } else {
            mIllegalPanel.setVisibility(View.GONE);
            if (mEntity.isDescriptionIllegal == 1) {//本人可以看到描述的违规情况 其他人直接屏蔽
                mPhotoDescription.setText("");
            }
        }
        if (mEntity.hasAmazing == 1) {
            // When already liked the text offers cancelling, otherwise liking; both append
            // praiseNum.
            mAmazingCount.setText("取消 " + mEntity.praiseNum);
        } else {
            mAmazingCount.setText("赞 " + mEntity.praiseNum);
        }

        mCommentCount.setText("评论 " + mEntity.commentNum);

        // Header gift row is shown only when there is at least one gift and the viewer is not the
        // uploader; the uploader sees the count on the bottom button instead.
        if (mEntity.giftNum != 0 && mEntity.uploaderId != BaseData.getInstance(this).uid) {
            mGiftLayout.setVisibility(View.VISIBLE);
            mHeaderGiftCount.setText("收到打赏  (" + mEntity.giftNum + "个)");

            if (mAmISendGift) {
                mAmISend.setVisibility(View.VISIBLE);
            } else {
                mAmISend.setVisibility(View.GONE);
            }
        } else {
            mGiftLayout.setVisibility(View.GONE);
        }

        // Only the uploader sees the gift count on the bottom button; others see the plain label.
        if (mEntity.uploaderId == BaseData.getInstance(this).uid) {
            mGiftCount.setText("打赏 " + mEntity.giftNum);
        } else {
            mGiftCount.setText("打赏");
        }

        //点赞动画
        mAmazingAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAmazingAnimation.setDuration(200);
        mAmazingAnimation.setFillBefore(true);
        mAmazingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Queued runnables run first, then the icon is switched, so the new icon appears
                // only after the scale has finished.
                bAnimation = false;
                if (mAmazingrunnables != null) {
                    for (Runnable runnable : mAmazingrunnables)
                        runnable.run();
                    mAmazingrunnables.clear();
                }
                if (hasAmazing())
                    mAmazingIcon.setImageResource(R.drawable.zandown);
                else
                    mAmazingIcon.setImageResource(R.drawable.dianzan);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Decides whether the likes row, the divider and the whole likes/comments block are
        // visible from the two adapter counts.
        CheckZanCommentLayout();
    }

    /**
     * Three cases: both lists non-empty shows block, likes row and divider; both empty hides the
     * block; exactly one non-empty shows the block without the divider, with the likes row shown
     * only if likes exist.
     */
    private void CheckZanCommentLayout() {
        if (mAmazingAdapter.getCount() > 0 && mCommentAdapter.getCount() > 0) {
            zancommentLayout.setVisibility(View.VISIBLE);
            mAmazingLayout.setVisibility(View.VISIBLE);
            mCommentDivideLine.setVisibility(View.VISIBLE);
        } else if (mAmazingAdapter.getCount() == 0 && mCommentAdapter.getCount() == 0) {
            zancommentLayout.setVisibility(View.GONE);
        } else {
            zancommentLayout.setVisibility(View.VISIBLE);
            mCommentDivideLine.setVisibility(View.GONE);
            // For example 2 likes and 0 comments: block visible, likes row visible, divider
            // hidden.
            if (mAmazingAdapter.getCount() > 0) {
                mAmazingLayout.setVisibility(View.VISIBLE);
            } else {
                mAmazingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lighter redraw used after a local like change: updates the likes grid, block visibility and
     * count text, while the icon is left to the animation's end callback.
     */
    public void refreshAmazingUI() {
        mAmazingAdapter.notifyDataSetChanged();
        CheckZanCommentLayout();

        // Adapter and layout update can run without a photo, but the count text needs mEntity.
        if (mEntity == null)
            return;
        if (mEntity.hasAmazing != 0) {
            mAmazingCount.setText("取消 " + mEntity.praiseNum);
        } else {
            mAmazingCount.setText("赞 " + mEntity.praiseNum);
        }
    }

    private TextPopupWindow mGrowthTextPopOne;

    /**
     * The one-item popup is built once and reused; the object passed to show comes back to click,
     * which copies either a plain string or a comment's content.
     */
    public void showTextPopOne(View anchorView, Object object) {
        if (mGrowthTextPopOne == null) {
            mGrowthTextPopOne = new TextPopupWindow(Album_activity_photoDetail.this, new String[]{"复制"},
                    new TextPopupWindow.onClickText() {

                        @Override
                        public void click(int position, Object object) {
                            if (position == 0 && object != null) {
                                if (object instanceof String) {
                                    String content = (String) object;
                                    ClipboardUtil.clip(Album_activity_photoDetail.this,content);
                                    showMessage("已复制文本至剪贴板");
                                } else if (object instanceof Album_entity_photoDetailComment) {
                                    String content = ((Album_entity_photoDetailComment) object).content;
                                    ClipboardUtil.clip(Album_activity_photoDetail.this,content);
                                    showMessage("已复制文本至剪贴板");
                                }
                            }

                        }
                    });
            // Dismissal resets the adapter's selected comment to 0 so the highlight is cleared.
            mGrowthTextPopOne.setOnDismissListener(textPoplis);
        }
        mGrowthTextPopOne.show(anchorView, object);
    }

    private TextPopupWindow mGrowthTextPopTwo;

    /**
     * Two-item popup, also built once: item 0 copies a comment, item 1 deletes it after a network
     * check.
     */
    public void showTextPopTwo(View anchorView, Object object) {
        if (mGrowthTextPopTwo == null) {
            mGrowthTextPopTwo = new TextPopupWindow(Album_activity_photoDetail.this, new String[]{"复制", "删除"},
                    new TextPopupWindow.onClickText() {

                        @Override
                        public void click(int position, Object object) {
                            if (object == null)
                                return;
                            if (position == 0) {
                                if (object instanceof Album_entity_photoDetailComment) {
                                    String content = ((Album_entity_photoDetailComment) object).content;
                                    ClipboardUtil.clip(Album_activity_photoDetail.this, content);
                                    showMessage("已复制文本至剪贴板");
                                }
                            } else if (position == 1) {
                                if (!Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                                    showMessage("网络异常");
                                    return;
                                }
                                if (object instanceof Album_entity_photoDetailComment) {
                                    // Sends the delete directly; this path does not show the
                                    // loading indicator that the delete panel shows.
                                    requestDeleteComment((Album_entity_photoDetailComment) object);
                                }
                            }
                        }
                    });
            mGrowthTextPopTwo.setOnDismissListener(textPoplis);
        }
        mGrowthTextPopTwo.show(anchorView, object);
    }

    /**
     * Shared by both text popups so either one clears the comment highlight when it closes.
     */
    PopupWindow.OnDismissListener textPoplis = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mCommentAdapter.setSelectCommentId(0);
        }
    };

    /**
     * Every request in this class goes to photo_Detail_listener; the subcommand passed here (9) is
     * the case the listener routes to initDataFromNetworkResponse.
     */
    public void requestGetPhotoDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("album_photo_id", mIntentData.photoId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 9,
                    jsonObject.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestDeletePicture() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            // Uses mEntity.id, so the photo must be loaded; the delete button is only visible when
            // it is.
            jsonObject.put("ids", mEntity.id);
            HostImpl.getHostInterface(this).startTcp(this, 23, 7,
                    jsonObject.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Subcommand 14, routed to onAmazingAddResult. album_id is read from mEntity, so a loaded
     * photo is required.
     */
    public void requestSendAmazing() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("album_photo_id", mIntentData.photoId);
            jsonObject.put("album_id", mEntity.albumId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 14,
                    jsonObject.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subcommand 15, routed to onAmazingDeleteResult; same body as the like request.
     */
    public void requestCacelAmazing() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("album_photo_id", mIntentData.photoId);
            jsonObject.put("album_id", mEntity.albumId);
            HostImpl.getHostInterface(this).startTcp(this, 23, 15,
                    jsonObject.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subcommand 12, routed to onCommentAddResult. A null target makes a top-level comment.
     */
    public void requestSendComment(String content, Album_entity_photoDetailComment commentTo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("comment_uid", BaseData.getInstance(this).uid);
            jsonObject.put("album_photo_id", mIntentData.photoId);
            jsonObject.put("comment_context", content);
            if (commentTo != null) {
                jsonObject.put("comment_uid_to", commentTo.uid);
                // Replies always hang off the top-level comment: replying to comment 5 with
                // parentId 0 sends 5, and replying to comment 8 whose parentId is 5 also sends 5.
                jsonObject.put("par_comment_id", commentTo.parentId == 0 ? commentTo.id : commentTo.parentId);
            } else {
                // Zero for both fields marks a comment on the photo itself rather than a reply.
                jsonObject.put("comment_uid_to", 0);
                jsonObject.put("par_comment_id", 0);
            }
            HostImpl.getHostInterface(this).startTcp(this, 23, 12,
                    jsonObject.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subcommand 13, routed to onCommentDelResult. commentTo must be non-null.
     */
    private void requestDeleteComment(Album_entity_photoDetailComment commentTo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("album_photo_id", mIntentData.photoId);
            jsonObject.put("comment_id", commentTo.id);
            HostImpl.getHostInterface(this).startTcp(this, 23, 13,
                    jsonObject.toString(), photo_Detail_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    onTcpListener photo_Detail_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // These run for every result, including null and failed ones, so the like button,
            // loader and refresh header are always released.
            refreshOper();
            dismissLoad();
            xRefreshView.stopRefresh();
            if (result == null)
                return;
            if (!result.isSuccessed())
                return;
            // Dispatch by subcommand matching the request that was sent; unknown subcommands are
            // ignored.
            switch (result.getSubcommond()) {
                case 9:
                    initDataFromNetworkResponse(result.getContent());
                    break;
                case 7://删除照片
                    onDetelePhotoResult(result);
                    break;
                case 14://点赞
                    onAmazingAddResult(result);
                    break;
                case 12://评论
                    onCommentAddResult(result);
                    break;
                case 15://取消点赞
                    onAmazingDeleteResult(result);
                    break;
                case 13://评论删除
                    onCommentDelResult(result);
                    break;
            }
        }
    };

    protected void getIntentData() {
        // Throws an Error when the extra is missing or of another type, so the activity cannot
        // start without photo data.
        Serializable serializable = getIntent().getSerializableExtra("IntentData");
        if (serializable instanceof IntentData_album_photoDetailActivity)
            mIntentData = (IntentData_album_photoDetailActivity) getIntent()
                    .getSerializableExtra("IntentData");
        else
            throw new Error("未传入指定数据");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("照片详情");
    }

    @Override
    public void onClickRight() {
        // Opens the album browser with album type 1 and the class details passed into this screen.
        IntentData_album_albumBrowseActivity intentData_albumBrowseActivity = new IntentData_album_albumBrowseActivity();
        intentData_albumBrowseActivity.albumType = 1;
        intentData_albumBrowseActivity.identity = mIntentData.identity;
        intentData_albumBrowseActivity.classId = mIntentData.classId;
        intentData_albumBrowseActivity.className = mIntentData.className;
        Utility.PAGE = false;
        Intent intent = new Intent(this, Album_activity_albumBrowse.class);
        intent.putExtra("IntentData", intentData_albumBrowseActivity);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Writes the server copy back to the store before closing; after a successful delete
        // mEntity is null, so nothing is written.
        if (mEntity != null && !mEntity.isLocal)
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
        super.finish();
        // The custom transition is applied after super.finish so it replaces the default exit
        // animation.
        if (mIntentData.fromDetailList) {
            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
        }
    }

    @Override
    public void onLocalDataChanged(int action) {
        // The action code is ignored; any change reloads the cached photo and redraws.
        initData();
        deployData();
    }

    /**
     * Re-enables the like panel that AmazingOperListener disabled.
     */
    private void refreshOper() {
        mAmazingOperLayout.setEnabled(true);
    }

    /**
     * The uploader and others get different confirm texts; both check the network only after
     * confirming, then call requestDeletePicture.
     */
    private class DeleteOperListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                CommonDialog.Build(Album_activity_photoDetail.this).setTitle("确认删除照片？").setMessage("照片已收打赏，已保存至\"我的礼物\"").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                            requestDeletePicture();
                        } else {
                            showMessage("网络异常");
                        }
                    }
                }).showconfirm();
            } else {
                CommonDialog.Build(Album_activity_photoDetail.this).setTitle("提示").setMessage("确认删除此照片？").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utility.isNetworkAvailable(Album_activity_photoDetail.this)) {
                            requestDeletePicture();
                        } else {
                            showMessage("网络异常");
                        }
                    }
                }).showconfirm();
            }
        }
    }

    /**
     * Chooses cancel or like from hasAmazing, then disables the panel until the next TCP result
     * calls refreshOper, so repeated taps do not send several requests.
     */
    private class AmazingOperListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (hasAmazing()) {
                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this))
                    requestCacelAmazing();
                else
                    showMessage("网络异常");
            } else {
                if (Utility.isNetworkAvailable(Album_activity_photoDetail.this))
                    requestSendAmazing();
                else
                    showMessage("网络异常");
            }
            v.setEnabled(false);
        }
    }

    /**
     * The uploader is sent to a local gift page with a mall button; anyone else goes to the mall
     * product list with this photo and the uploader's uid and name as receiver, plus an orders
     * button.
     */
    private class GiftOperListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mEntity.uploaderId == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                activityWebIntentData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid + "&from_type=5&original_id="
                        + mEntity.id + "&type=0";
                activityWebIntentData.title = "我的礼物";

                RightOper rightOper = new RightOper();
                rightOper.rightTitle = "商城";
                rightOper.nextTitle = "商城";
                rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid + "&defaultsel=0&type=0";
                rightOper.rightOperType = 1;

                activityWebIntentData.rights.add(rightOper);

                WebViewActivity.webActivity(Album_activity_photoDetail.this, activityWebIntentData);
            } else {
                ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                activityWebIntentData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid + "&from_type=5&original_id="
                        + mEntity.id + "&receive_uids=" + mEntity.uploaderId + "&receive_names=" + mEntity.uploaderName + "&type=0";
                activityWebIntentData.title = "商城";

                RightOper rightOper = new RightOper();
                rightOper.rightTitle = "我的订单";
                rightOper.nextTitle = "我的订单";
                rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(Album_activity_photoDetail.this).uid + "&type=0";
                rightOper.rightOperType = 1;

                activityWebIntentData.rights.add(rightOper);
                WebViewActivity.webActivity(Album_activity_photoDetail.this, activityWebIntentData);
            }
        }
    }

    /**
     * Opens the send panel with a null target, so the comment is top-level.
     */
    private class CommentOperListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mCommentSendPanel.show(v, null);
        }
    }

    /**
     * Hides the violation panel for this session only; deployData honours the flag on later
     * redraws.
     */
    private class DeleteIllegalPanelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mHasDeleteIllegalInfo = true;
            mIllegalPanel.setVisibility(View.GONE);
        }
    }

    public void goGrowthLike(List<AmazingData> likes) {
        Intent intent = new Intent(this, GrowthLikeListActivity.class);
        // Passes a copy of the list so the next screen does not share this activity's list.
        intent.putParcelableArrayListExtra("amaze", new ArrayList<AmazingData>(likes));
        startActivity(intent);
    }

    /**
     * Reads the result code from a JSON object: 1 is success, 2 and 3 have specific messages, and
     * any other value reports a generic failure.
     */
    private void onDetelePhotoResult(TcpResult result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getContent());
            int rest = jsonObject.getInt("result");
            switch (rest) {
                case 0:
                    showMessage("删除失败");
                    break;
                case 1:
                    showMessage("删除成功");
                    // mEntity is cleared before finish so finish does not store the deleted photo
                    // back into the local store.
                    mEntity = null;
                    finish();
                    break;
                case 2:
                    showMessage("删除失败,相册不存在");
                    break;
                case 3:
                    showMessage("删除失败，无操作权限");
                    break;
                default:
                    showMessage("删除失败");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAmazingAddResult(TcpResult result) {
        try {
            // The content is a bare integer; a non-numeric body throws and is only logged.
            int rest = Integer.valueOf(result.getContent());
            switch (rest) {
                case 0:
                    showMessage("点赞失败");
                    break;
                case 1:
                    mEntity.hasAmazing = 1;
                    // Own entry is removed before prepending so a repeated success never shows the
                    // user twice.
                    removeSelfAmazing();
                    AmazingData data = new AmazingData();
                    data.uid = BaseData.getInstance(this).uid;
                    data.nick_name = BaseData.getInstance(this).nick_name;
                    data.real_name = BaseData.getInstance(this).realName;
                    data.img = BaseData.getInstance(this).img;
                    data.img_thumbnail = BaseData.getInstance(this).img_thumbnail;
                    mAmazingList.add(0, data);
                    mEntity.praiseNum++;
                    refreshAmazingUI();
                    //点赞动画
                    mAmazingIcon.startAnimation(mAmazingAnimation);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAmazingDeleteResult(TcpResult result) {
        try {
            int rest = Integer.valueOf(result.getContent());
            switch (rest) {
                case 0:
                    showMessage("取消点赞失败");
                    break;
                case 1:
                    // Clears the flag, removes the user from the list and decrements the count
                    // locally without refetching.
                    mEntity.hasAmazing = 0;
                    removeSelfAmazing();
                    mEntity.praiseNum--;
                    refreshAmazingUI();
                    //点赞动画
                    mAmazingIcon.startAnimation(mAmazingAnimation);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCommentAddResult(TcpResult result) {
        try {
            int rest = Integer.valueOf(result.getContent());
            switch (rest) {
                case 0:
                    showMessage("评论失败");
                    break;
                case 1:
                    // On success the whole detail is fetched again instead of inserting locally,
                    // so the new comment arrives with server-set fields such as its id.
                    requestGetPhotoDetail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCommentDelResult(TcpResult result) {
        try {
            int rest = Integer.valueOf(result.getContent());
            switch (rest) {
                case 0:
                    showMessage("删除评论失败");
                    break;
                case 1:
                    // Same refetch as for a new comment, so the list and comment count come from
                    // the server.
                    requestGetPhotoDetail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDataFromNetworkResponse(String data) {
        // Reuses the current entity object when there is one, so fields are written in place and
        // are visible at once to everything holding mEntity.
        Album_entity_PhotoInfo newEntity = mEntity == null ? new Album_entity_PhotoInfo() : mEntity;
        try {
            JSONObject jsonObject = new JSONObject(data);
            newEntity.id = jsonObject.optInt("album_photo_id");
            // An id of 0 means the photo no longer exists; since the id was already written to the
            // shared entity, deployData sees 0 and shows the no-exist layout.
            if (newEntity.id == 0) {//删除了照片
                deployData();
                return;
            }
            newEntity.albumId = jsonObject.optInt("album_id");
            newEntity.uploaderId = jsonObject.optLong("create_uid");
            newEntity.uploadTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(jsonObject.optString("create_time")));
            newEntity.url = jsonObject.optString("photo_url");
            newEntity.photoDescription = jsonObject.optString("album_photo_remark");
            newEntity.uploaderAvatar = jsonObject.optString("img_thumbnail");
            newEntity.uploaderName = jsonObject.optString("name");
            newEntity.commentNum = jsonObject.optInt("comment_count");
            newEntity.praiseNum = jsonObject.optInt("amazing_count");
            newEntity.giftNum = jsonObject.optInt("gift_count");
            // Status 0 from the server is stored as flagged: remark_status 0 gives
            // isDescriptionIllegal 1, any other value gives 0. photo_status below maps the same
            // way.
            newEntity.isDescriptionIllegal = jsonObject.optInt("remark_status") == 0 ? 1 : 0;
            newEntity.isIllegal = jsonObject.optInt("photo_status") == 0 ? 1 : 0;
            newEntity.hasAmazing = jsonObject.optInt("is_amazed");
            // The audit text is replaced only when the server sends one; otherwise the earlier
            // value stays.
            if (!jsonObject.isNull("audit_remark")) {
                newEntity.descriptionIllegalContent = jsonObject.optString("audit_remark");
            }
            mAmISendGift = jsonObject.optInt("gift_status") == 1 ? true : false;
            mEntity = newEntity;
            initAmazingList(jsonObject.optJSONArray("AlbumAmazingList"));
            initCommentList(jsonObject.optJSONArray("AlbumCommentsList"));
            // The fresh copy is stored locally so the next launch starts from it.
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, drawing whatever fields were set before the exception.
        deployData();
    }

    private void initAmazingList(JSONArray amazingList) throws JSONException {
        // Cleared before the null check, so a missing array leaves an empty likes list.
        mAmazingList.clear();
        if (amazingList == null)
            return;
        for (int j = 0, size = amazingList.length(); j < size; j++) {
            JSONObject object = amazingList.getJSONObject(j);
            AmazingData data = new AmazingData();
            data.uid = object.optLong("amazing_uid");
            data.img_thumbnail = object.optString("img_thumbnail");
            data.img = object.optString("img");
            data.nick_name = object.optString("nick_name");
            data.real_name = object.optString("real_name");
            mAmazingList.add(data);
        }
    }

    private void initCommentList(JSONArray commentList) throws JSONException {
        // Same rule as the likes list: cleared first, so a missing array means no comments.
        mCommentList.clear();
        if (commentList == null)
            return;
        for (int k = 0, size = commentList.length(); k < size; k++) {
            JSONObject json = commentList.getJSONObject(k);
            Album_entity_photoDetailComment comment = new Album_entity_photoDetailComment();
            comment.id = json.optInt("commnet_id");
            comment.uid = json.optLong("commnet_uid");
            comment.imgThumbnail = json.optString("img_thumbnail");
            comment.img = json.optString("img");
            comment.name = json.optString("name");
            comment.replyUid = json.optLong("commnet_uid_to");
            comment.replyName = json.optString("name2");
            comment.parentId = json.optInt("par_commnet_id");
            comment.sendTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(json.optString("comment_time")));
            comment.content = json.optString("comment_context");
            // Only status 2 marks a comment as flagged; every other value counts as normal.
            comment.isIllegal = json.optInt("status") == 2 ? 1 : 0;
            mCommentList.add(comment);
        }
    }

    private void removeSelfAmazing() {
        // Steps i back after each removal because the next element shifts into slot i; this
        // removes every entry with the user's uid, not just the first.
        for (int i = 0; i < mAmazingList.size(); i++) {
            if (mAmazingList.get(i).uid == BaseData.getInstance(Album_activity_photoDetail.this).uid) {
                mAmazingList.remove(i);
                i--;
            }
        }
    }

    /**
     * False when no photo is loaded; otherwise true only for hasAmazing exactly 1.
     */
    private boolean hasAmazing() {
        if (mEntity == null) {
            return false;
        }
        return mEntity.hasAmazing == 1;
    }

    private ScaleAnimation mAmazingAnimation;

    /*
     * 判断当前用户是否有权删除此照片
     */
    public boolean canDelete() {
        // Finds the photo's album in the in-memory album list by id; no match, or no photo, means
        // no permission.
        if (mEntity != null) {
            int albumId = mEntity.albumId;
            PhotoAlbumEntity album = null;
            for (PhotoAlbumEntity entity : AlbumDBDataCenter.albumList) {
                if (entity.id == albumId) {
                    album = entity;
                    break;
                }
            }
            if (album == null)
                return false;
            // Personal album: only its creator may delete.
            if (album.albumType == 0) {//个人相册 只有创建者可以删除
                return album.creatorId == BaseData.getInstance(this).uid;
            } else {
                int classId = album.classId;
                // A class album without a class id cannot be checked, so it is refused.
                if (classId == 0) {
                    return false;
                }
                int identity = DBCacheImpl.getUser_identity(album.classId, BaseData.getInstance(this).uid);
                // Identity values below 3 may delete any photo; anyone else may only delete their
                // own uploads, and only when the album's upload authority is 1.
                if (identity < 3)
                    return true;
                if (album.uploadAuthority == 1 && mEntity.uploaderId == BaseData.getInstance(this).uid)
                    return true;
                return false;
            }
        }
        return false;
    }

    /**
     * Reused buffer for screen positions; each getLocationOnScreen call overwrites it.
     */
    final int[] mLocation = new int[2];

    /**
     * 判断菜单显示是否完整，如果偏移则移动
     *
     * @param clickMenuAnchor 被点击view
     * @param position        被点击view的position
     * @return 是否移动
     */
    public boolean checkPosForMenu(View clickMenuAnchor, int position) {
        detailListview.getLocationOnScreen(mLocation);
        int[] listViewLocation = mLocation;//list的top
        // The list top must be copied out before the second call reuses mLocation for the anchor.
        int listViewTop = listViewLocation[1];

        clickMenuAnchor.getLocationOnScreen(mLocation);
        // Anchor position measured from the list's top edge.
        int itemStartY = mLocation[1] - listViewTop;
        int height = TextPopupWindow.getWindowHeight(this);
        // If the anchor is closer to the list top than the popup is tall, the popup would be cut
        // off, so the list is shifted down.
        if (itemStartY < height) {//菜单显示不全
            // position + 1 skips the list header; subtracting the first visible position turns it
            // into a child index. A null child means the row is off screen and nothing moves.
            View view = detailListview.getChildAt(position + 1 - detailListview.getFirstVisiblePosition());
            if (view != null) {
                // Moves the row down by the shortfall: popup height 150px and anchor 40px below
                // the list top give a 110px shift.
                detailListview.setSelectionFromTop(detailListview.getPositionForView(view), view.getTop() + height - itemStartY);
                return true;
            }
        }
        return false;
    }

    /*
     * 自定义图片下载监听事件
     */
    final class ImageListener implements FileCacheForImage.ImageCacheListener {

        @Override
        public void onFailed(View view, String uri) {
            if (mEntity != null && uri.equals(mEntity.url)) {
                // On failure the height wraps the placeholder, and clearing the tag makes the next
                // deployData try the download again.
                mPhoto.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mPhoto.setTag(null);
                mPhoto.setImageResource(R.drawable.defaultimg);
            }
        }

        @Override
        public void onStarted(View view, String uri) {
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String uri, String cachePath) {
            // Only the current URL's bitmap is shown; onStarted does nothing, so the previous
            // image stays until this point.
            if (mEntity != null && uri.equals(mEntity.url)) {
                mPhoto.setImageBitmap(bitmap);
            }
        }
    }
}
