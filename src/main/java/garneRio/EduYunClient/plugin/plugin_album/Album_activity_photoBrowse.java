/*
 * Shows one album's header details and a three-column grid of its photos, merging photos returned
 * by the server with photos still queued for upload on the device. onCreate reads the intent data,
 * builds the views, fills the list from the local database and schedules a one-shot timer that
 * restarts pending uploads after ten seconds. onResume and pull-to-refresh send a TCP request, and
 * its reply rebuilds mPhotoList, rewrites the stored photos and appends the pending local ones.
 * Newly picked photos are saved and handed to Album_task_photoUploadController, whose callbacks
 * move each cell's progress and state through mStateImageMap, while uploadCount drives the
 * pending-upload counter.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_AlbumInfo;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.ui.common.CommonBottomPhotoOperateDialog;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateImageView;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.AlbumUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Acts as the click listener for the exit button, the "more" button and the add-photo button; the
 * upload counter and grid cells use their own listeners.
 */
public class Album_activity_photoBrowse extends BaseActivity implements View.OnClickListener {

    private XRefreshView xRefreshView;
    private ImageButton ibtn_exit;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mPictureAdapter;
    private RecyclerView mPictureRecyclerView;
    private Button btn_addPhoto;
    /**
     * Backing list for the grid adapter; after a server refresh it holds the server photos first,
     * followed by the pending local photos.
     */
    private ArrayList<Album_entity_PhotoInfo> mPhotoList = new ArrayList<>();

    /**
     * Set only by getIntentData; canProducePicture and canUploadPicture on this object are later
     * overwritten from local album data and server replies.
     */
    private IntentData_album_photoBrowseActivity intentData;
    private TextView mVisibleTypeText;
    private TextView mAlbumRemarkText;
    private TextView mGiftCountText;
    private TextView mAmazeCountText;
    private TextView mAlbumNameText;
    private ImageView mCoverImage;

    private RelativeLayout mNoExistLayout;

    /**
     * mImageWidth is a third of the screen width and mImagePadding is 1/120 of that. For example,
     * a 1080 px screen gives cells 360 px wide with a 3 px margin, and any width under 360 px
     * gives a margin of 0.
     */
    int mImagePadding;
    int mImageWidth;
    private ImageButton mRightTitle;
    private TextView mUploadCountText;
    private TextView mAuditRemarkText;
    private Album_entity_AlbumInfo mAlbumInfo;
    /**
     * Maps a pending photo's localId to the grid cell currently showing it, so that upload
     * callbacks can reach the right view. Entries are added in setContent and pruned in
     * checkStateImageMap.
     */
    private HashMap<String, AlbumStateImageView> mStateImageMap = new HashMap<>();
    private Button mAddPhotoButton;//添加照片按钮
    private View mHeadMarkView;
    /**
     * Built lazily on the first "more" click and reset in onResume, so the menu items are rebuilt
     * from the current permissions and photo count after returning from another screen.
     */
    CommonBottomPhotoOperateDialog operateDialog;

    private List<String> pics = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before initUI, because the permission checks there read
        // intentData. initUI must run before initData, which uses the adapter and the counter
        // text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        getIntentData();
        initUI();
        initData();
        // Timer.schedule with only a delay fires once, so pending uploads are restarted a single
        // time, ten seconds after creation.
        timer.schedule(task, 10000);

    }

    /**
     * Number of entries in mPhotoList that are still local. It is raised per picked photo, lowered
     * per successful upload and recounted from the list in checkStateImageMap.
     */
    private int uploadCount;
    Timer timer = new Timer();
    /**
     * Created during construction on the main thread, so its messages are handled there. This lets
     * the Timer's background thread trigger getData and showMessage safely on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Nothing is restarted when no photo is pending, and without a network
                    // connection only a network-error message is shown.
                    if (uploadCount == 0) {
                        break;
                    }
                    if (!Utility.isNetworkAvailable(Album_activity_photoBrowse.this)) {
                        showMessage("网络异常");
                        break;
                    }
                    getData();


                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the Timer's own thread, so it only posts message 1 to the handler instead of
     * touching views or the database.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Snapshot of this album's pending local photos from the database; getData clears and refills
     * it on each call.
     */
    final List<LocalPhotoEntity> localPhotoEntities = new ArrayList<>();

    /**
     * Reloads the album's pending entities and cancels any uploads already running for them before
     * starting them again as fresh Album_entity_PhotoInfo wrappers. Cancelling first stops the
     * same photo from being uploaded twice at once.
     */
    private void getData() {
        localPhotoEntities.clear();
        List<LocalPhotoEntity> entities = AlbumDBDataCenter.getAlbumLocalPhotoEntities(intentData.albumId);
        // A null result from the database leaves the snapshot empty, so no uploads are cancelled
        // or started.
        if (entities != null) {
            localPhotoEntities.addAll(entities);
        }
        List<LocalPhotoEntity> list = getSelectList();

        Album_task_photoUploadController.cancelUploadPhotos_ex(this, list);
        List<Album_entity_PhotoInfo> mPhotoInfoList = new ArrayList<>();
        for (LocalPhotoEntity entity : list) {
            Album_entity_PhotoInfo info = new Album_entity_PhotoInfo(entity);
            mPhotoInfoList.add(info);
        }
        Album_task_photoUploadController.startUploadPhotos(this, mPhotoInfoList);
    }

    /**
     * Copies every entry without filtering, so the returned list is unaffected when getData next
     * clears localPhotoEntities.
     */
    private List<LocalPhotoEntity> getSelectList() {
        List<LocalPhotoEntity> list = new ArrayList<>();
        for (LocalPhotoEntity e : localPhotoEntities) {

            list.add(e);

        }
        return list;
    }

    @Override
    public void onResume() {
        // Runs on the first display and whenever the user returns from the edit, batch or preview
        // screens, so the grid always reflects the server after those screens change the album.
        requestGetPhotoEntities(true);
        operateDialog = null;//返回操作后需要重新刷新操作弹框

        super.onResume();
    }

    /**
     * Accepts only an IntentData_album_photoBrowseActivity under the "IntentData" extra; anything
     * else, including a missing extra, throws an Error and ends the activity.
     */
    protected void getIntentData() {
        EduYunIntentData data = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if (data instanceof IntentData_album_photoBrowseActivity)
            intentData = (IntentData_album_photoBrowseActivity) data;
        else
            throw new Error("未传入指定数据！");
        // Finds the album by id in the in-memory list. For type 0 albums created by the current
        // user, photos may always be reproduced; otherwise the album's reprintAuthority must be 1.
        // If no album matches, the flag keeps the value that was passed in.
        for (PhotoAlbumEntity entity : AlbumDBDataCenter.albumList) {
            if (entity.id == intentData.albumId) {
                if (intentData.albumType == 0 && entity.creatorId == BaseData.getInstance(this).uid) {
                    intentData.canProducePicture = true;
                } else {
                    intentData.canProducePicture = entity.reprintAuthority == 1;
                }
            }

        }

    }

    private void initUI() {
        ScrollView view = (ScrollView) this.findViewById(R.id.album_scrollview);
        view.setVerticalScrollBarEnabled(false);

        ibtn_exit = (ImageButton) findViewById(R.id.ibtn_exit);
        btn_addPhoto = (Button) findViewById(R.id.btn_addPhoto);
        xRefreshView = (XRefreshView) findViewById(R.id.album_rfView);
        // Only pull-down refresh is enabled. Its callback passes false so no extra loading dialog
        // appears, and get_album_listener stops the refresh animation when the reply arrives.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetPhotoEntities(false);
            }
        });

        mHeadMarkView = findViewById(R.id.photo_browse_mark);
        mNoExistLayout = (RelativeLayout) findViewById(R.id.layout_no_exist);
        // The screen is split into three square cells per row.
        mImageWidth = ScreenlUtil.getScreenWidth(getApplicationContext()) / 3;
        mImagePadding = mImageWidth / 120;
        // 图片列表
        mPictureRecyclerView = (RecyclerView) findViewById(R.id.photo_show_recyclerView);
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);
        mPictureRecyclerView.setLayoutManager(manager);
        // Each cell's margins make a row wider than the screen: with 1080 px, 3 × (360 + 2 × 3) =
        // 1098 px. The negative padding of 2p horizontally and p vertically is applied around the
        // grid.
        mPictureRecyclerView.setPadding(-mImagePadding * 2, -mImagePadding, -mImagePadding * 2, -mImagePadding);
        // 适配器
        mPictureAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activity_photo_browse_gvlist, parent, false);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mImageWidth, mImageWidth);
                layoutParams.setMargins(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
                view.setLayoutParams(layoutParams);
                PictureBrowseViewHolder viewHolder = new PictureBrowseViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                PictureBrowseViewHolder viewHolder = (PictureBrowseViewHolder) holder;
                viewHolder.setContent(mPhotoList.get(position));
            }

            @Override
            public int getItemCount() {
                return mPhotoList.size();
            }
        };
        mPictureRecyclerView.setAdapter(mPictureAdapter);
        ibtn_exit.setOnClickListener(this);

        mRightTitle = (ImageButton) findViewById(R.id.ibtn_more);
        mRightTitle.setOnClickListener(this);
        // The "more" button is hidden only when every permission check fails, since the menu would
        // otherwise have no applicable action.
        if (!AlbumUtils.getCanUploadPicture(getApplicationContext(), intentData)
                && !AlbumUtils.getEditPicture(getApplicationContext(), intentData)
                && !AlbumUtils.getCanReproduce(getApplicationContext(), intentData)
                && !AlbumUtils.getCanReproducePhoto(getApplicationContext(), intentData)
                && !AlbumUtils.getEditPicture(getApplicationContext(), intentData)
                && !AlbumUtils.getCanDeletePicture(getApplicationContext(), intentData, 0L)) {
            mRightTitle.setVisibility(View.GONE);
        }

        btn_addPhoto.setOnClickListener(this);
        mAddPhotoButton = (Button) findViewById(R.id.btn_addPhoto);
        // INVISIBLE keeps the button's layout space. onGetPhotoEntitiesResult later resets this
        // visibility from the server's album settings.
        if (AlbumUtils.getCanUploadPicture(getApplicationContext(), intentData)) {
            mAddPhotoButton.setVisibility(View.VISIBLE);
        } else {
            mAddPhotoButton.setVisibility(View.INVISIBLE);
        }
        mVisibleTypeText = (TextView) findViewById(R.id.album_detail_visible_type);
        mAlbumRemarkText = (TextView) findViewById(R.id.album_detail_album_remark);
        mGiftCountText = (TextView) findViewById(R.id.album_detail_gift_count);
        mAmazeCountText = (TextView) findViewById(R.id.album_detail_amaze_count);
        mUploadCountText = (TextView) findViewById(R.id.album_detail_uploading_count);
        mUploadCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Album_activity_photoBrowse.this, AlbumUploadStateActivity.class);
                // Unlike the other screens, the upload-state screen receives the bare album id
                // under "IntentData", not an EduYunIntentData object.
                intent.putExtra("IntentData", intentData.albumId);
                startActivity(intent);
            }
        });
        mAlbumNameText = (TextView) findViewById(R.id.album_name);
        mAuditRemarkText = (TextView) findViewById(R.id.album_detail_audit_remark);
        mCoverImage = (ImageView) findViewById(R.id.tv_coverPhoto);
    }

    /**
     * Drops map entries whose localId no longer appears in mPhotoList, then recounts the local
     * entries into uploadCount and shows or hides the counter. For example, 2 pending and 5
     * uploaded photos show "2", and 0 pending hides the counter.
     */
    private void checkStateImageMap() {
        List<String> keys = new ArrayList<>();
        for (String key : mStateImageMap.keySet()) {
            boolean find = false;
            for (Album_entity_PhotoInfo info : mPhotoList) {
                // Server photos may have an empty localId and can never own a map entry, so they
                // are skipped.
                if (TextUtils.isEmpty(info.localId)) {
                    continue;
                }
                if (key.equals(info.localId)) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                keys.add(key);
            }
        }
        // Keys are removed after the keySet loop because removing from a HashMap while iterating
        // it throws ConcurrentModificationException.
        for (String key : keys) {
            if (mStateImageMap.containsKey(key)) {
                mStateImageMap.remove(key);
            }
        }
        int count = 0;
        for (Album_entity_PhotoInfo info : mPhotoList) {
            if (info.isLocal) {
                count++;
            }
        }
        uploadCount = count;
        if (uploadCount == 0) {
            mUploadCountText.setVisibility(View.GONE);
        } else {
            mUploadCountText.setVisibility(View.VISIBLE);
            mUploadCountText.setText(String.valueOf(uploadCount));
        }
    }

    private void initData() {
        // Registers the upload listener that onDestroy removes, so upload results reach this
        // screen while it exists.
        Album_task_photoUploadController.addUploadListener(onPhotoUploadingListener);
        checkStateImageMap();
        mPictureAdapter.notifyDataSetChanged();
        // Shows the cached photos from the database right away, before the server reply arrives.
        mPhotoList = AlbumDBDataCenter.getPhotoEntities(intentData.albumId);
        mUploadCountText.setVisibility(View.GONE);
        // mPhotoList was still the empty initial list when checkStateImageMap ran, so uploadCount
        // starts at 0 here and counts only the cached local entries.
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (mPhotoList.get(i).isLocal)
                uploadCount++;
        }
        if (uploadCount != 0) {
            mUploadCountText.setVisibility(View.VISIBLE);
            mUploadCountText.setText(String.valueOf(uploadCount));
        }
    }


    //开始从服务器加载数据化
    private void requestGetPhotoEntities(boolean showLoad) {
        // Sends the album id and the current uid with command 23 and sub-command 8, and
        // get_album_listener handles the reply. If building the JSON throws, the exception is only
        // printed, no request is sent and no loading dialog appears.
        try {
            JSONObject json = new JSONObject();
            json.put("album_id", intentData.albumId);
            json.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(this, 23, 8, json.toString(), get_album_listener);
            if (showLoad) {
                showLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the loading dialog and stops the refresh animation before any checks, so both end
     * even on a null or failed result. Only a successful reply with sub-command 8 is parsed.
     */
    final onTcpListener get_album_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            dismissLoad();
            xRefreshView.stopRefresh();
            if (tcpResult == null)
                return;
            if (tcpResult.isSuccessed()) {
                switch (tcpResult.getSubcommond()) {
                    case 8:
                        onGetPhotoEntitiesResult(tcpResult.getContent());
                        break;
                }
            }
        }
    };

    //处理服务器返回的信息
    private void onGetPhotoEntitiesResult(final String content) {
        // An album_id of 0 in the reply means the album is gone. The more button and photo area
        // are hidden, the "does not exist" layout is shown, and the list is left untouched.
        try {
            JSONObject json = new JSONObject(content);
            if (json.getInt("album_id") == 0) {
                mRightTitle.setVisibility(View.GONE);
                findViewById(R.id.layout_photo).setVisibility(View.GONE);
                mNoExistLayout.setVisibility(View.VISIBLE);
                return;
            }
            // The album info object is reused across refreshes. Its fields are assigned in order,
            // and getInt/getString throw on a missing key, ending the update at that field through
            // the catch below.
            if (mAlbumInfo == null) {
                mAlbumInfo = new Album_entity_AlbumInfo();
            }
            mAlbumInfo.album_name = json.getString("album_name");
            mAlbumInfo.amaze_count = json.getInt("amaze_count");
            mAlbumInfo.gift_count = json.getInt("gift_count");
            mAlbumInfo.album_remark = json.getString("album_remark");
            mAlbumInfo.cover_photo_url = json.getString("cover_photo_url");
            mAlbumInfo.cover_status = json.getInt("cover_status");
            mAlbumInfo.visible_type = json.getInt("visible_type");
            mAlbumInfo.album_status = json.getInt("album_status");
            mAlbumInfo.audit_remark = json.getString("audit_remark");
            mAlbumInfo.allow_all_upload = json.getInt("allow_all_upload");

            // For album types 0 and 2, only the user whose uid equals targetUid sees the add
            // button. For other types it shows when the album allows everyone to upload or when
            // the user's identity is below 3.
            if (intentData.albumType == 0 || intentData.albumType == 2) {

                if (intentData.targetUid == BaseData.getInstance(this).uid) {
                    mAddPhotoButton.setVisibility(View.VISIBLE);
                } else {
                    mAddPhotoButton.setVisibility(View.GONE);
                }
            } else {
                if (mAlbumInfo.allow_all_upload == 1) {
                    mAddPhotoButton.setVisibility(View.VISIBLE);
                } else if (intentData.identity < 3) {//教师才可以上传看
                    mAddPhotoButton.setVisibility(View.VISIBLE);
                } else {
                    mAddPhotoButton.setVisibility(View.GONE);
                }
            }
            // Set from the server value for every album type, so later AlbumUtils permission
            // checks use the latest setting.
            intentData.canUploadPicture = mAlbumInfo.allow_all_upload == 1;
            mAlbumInfo.allow_all_republish = json.getInt("allow_all_republish");

            // view_range is read only for type 0 albums, so other types do not need that key in
            // the reply.
            if (intentData.albumType == 0) {
                mAlbumInfo.view_range = json.getInt("view_range");
            }
            initAlbumInfo();
            JSONArray array = json.optJSONArray("photos");
            // Cleared only after the album fields parsed successfully, so a reply that failed
            // earlier keeps the previous list.
            mPhotoList.clear();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                Album_entity_PhotoInfo photoInfo = new Album_entity_PhotoInfo();
                photoInfo.id = object.optInt("album_photo_id");
                // Server photos get status 5 and isLocal false. photo_status 1 maps to isIllegal 0
                // and any other value to 1, and remark_status maps the same way to
                // isDescriptionIllegal.
                photoInfo.status = 5;
                photoInfo.uploaderId = object.optLong("create_uid");
                photoInfo.uploadTime = StringFormatUtil.getDateTimeString(StringFormatUtil.getDate(object.optString("create_time")));
                photoInfo.url = object.optString("photo_url");
                photoInfo.urlThumbnail = object.optString("photo_thumbnail_url");
                photoInfo.albumId = intentData.albumId;
                photoInfo.commentNum = object.optInt("comment_count");
                photoInfo.praiseNum = object.optInt("amazing_count");
                photoInfo.giftNum = object.optInt("gift_count");
                photoInfo.photoDescription = object.optString("photo_remark");
                photoInfo.isLocal = false;
                photoInfo.isIllegal = object.optInt("photo_status") == 1 ? 0 : 1;
                photoInfo.uploaderName = object.optString("upload_name");
                photoInfo.hasAmazing = object.optInt("is_amazed");
                photoInfo.isDescriptionIllegal = object.optInt("remark_status") == 1 ? 0 : 1;
                mPhotoList.add(photoInfo);
            }

            // Replaces this album's stored photos with the server list. The database's pending
            // local entities for the album are then read back and appended after the server
            // photos.
            AlbumDBDataCenter.removeAllUploadPhotoEntitiesByAlbumId(this, intentData.albumId);
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mPhotoList);

            List<Album_entity_PhotoInfo> list = new ArrayList<>();
            final List<LocalPhotoEntity> entities = AlbumDBDataCenter.getAlbumLocalPhotoEntities(intentData.albumId);
            for (LocalPhotoEntity entity : entities) {
                Album_entity_PhotoInfo info = new Album_entity_PhotoInfo(entity);
                list.add(info);
            }
            mPhotoList.addAll(list);
            // Prunes stale cell mappings and recounts pending uploads before the grid is redrawn.
            checkStateImageMap();
            mPictureAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAlbumInfo() {
        // Type 1 hides both the visibility label and the gift count. Type 2 hides only the label.
        // Any other type shows the label, with text chosen by visible_type 0–2, hides it for 3 and
        // leaves the text as is for other values.
        if (intentData.albumType == 1) {
            mVisibleTypeText.setVisibility(View.GONE);
            mGiftCountText.setVisibility(View.GONE);
        } else if (intentData.albumType == 2) {
            mVisibleTypeText.setVisibility(View.GONE);
            mGiftCountText.setVisibility(View.VISIBLE);
            mGiftCountText.setText(String.valueOf(mAlbumInfo.gift_count));
        } else {
            mVisibleTypeText.setVisibility(View.VISIBLE);
            switch (mAlbumInfo.visible_type) {
                case 0:
                    mVisibleTypeText.setText("仅自己可见");
                    break;
                case 1:
                    mVisibleTypeText.setText("家人与好友可见");
                    break;
                case 2:
                    mVisibleTypeText.setText("所有人可见");
                    break;
                case 3:
                    mVisibleTypeText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            mGiftCountText.setVisibility(View.VISIBLE);
            mGiftCountText.setText(String.valueOf(mAlbumInfo.gift_count));
        }
        mAlbumRemarkText.setText(StringFormatUtil.isStringEmpty(mAlbumInfo.album_remark) ? "" : mAlbumInfo.album_remark);
        // The audit remark is shown only when album_status is not 1, with an empty string in place
        // of a missing remark.
        if (mAlbumInfo.album_status == 1) {
            mAuditRemarkText.setVisibility(View.GONE);
        } else {
            mAuditRemarkText.setVisibility(View.VISIBLE);
            mAuditRemarkText.setText(StringFormatUtil.isStringEmpty(mAlbumInfo.audit_remark) ? "" : mAlbumInfo.audit_remark);
        }

        mAmazeCountText.setText(String.valueOf(mAlbumInfo.amaze_count));
        mAlbumNameText.setText(mAlbumInfo.album_name);
        if (TextUtils.isEmpty(mAlbumInfo.cover_photo_url)) {
            mCoverImage.setImageResource(R.drawable.album_6_8_picture);
        } else {
            String tag = (String) mCoverImage.getTag();
            // The view's tag holds the last cover URL requested, so repeated refreshes with the
            // same cover do not download it again. The dark overlay is opaque when cover_status is
            // 0 and translucent otherwise, and it changes only when the URL does.
            if (TextUtils.isEmpty(tag) || !tag.equals(mAlbumInfo.cover_photo_url)) {
                mCoverImage.setTag(mAlbumInfo.cover_photo_url);
                Drawable drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
                FileCacheForImage.DownloadImage(mAlbumInfo.cover_photo_url, mCoverImage, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                mHeadMarkView.setBackgroundColor(mAlbumInfo.cover_status == 0 ? 0xFF000000 : 0x55000000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears Utility.PAGE before finishing, as the exit button also does.
        Utility.PAGE = false;
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_exit:
                Utility.PAGE = false;
                finish();
                break;
            case R.id.ibtn_more:
                // The dialog is built once and reused until onResume clears it. An empty album
                // offers only EDIT. Otherwise DELETE is added when uploading is allowed, REPRODUCE
                // when reproducing is allowed, and EDIT when editing is allowed.
                if (operateDialog == null) {
                    operateDialog = new CommonBottomPhotoOperateDialog(this, null, true, intentData.albumType);
                    if (mPhotoList.size() == 0) {
                        operateDialog.addItemView(CommonBottomPhotoOperateDialog.OperateItemType.EDIT);
                    } else {
                        if (AlbumUtils.getCanUploadPicture(getApplicationContext(), intentData)) {
                            operateDialog.addItemView(CommonBottomPhotoOperateDialog.OperateItemType.DELETE);
                        }
                        if (AlbumUtils.getCanReproduce(getApplicationContext(), intentData)) {
                            operateDialog.addItemView(CommonBottomPhotoOperateDialog.OperateItemType.REPRODUCE);
                        }
                        if (AlbumUtils.getEditPicture(getApplicationContext(), intentData)) {
                            operateDialog.addItemView(CommonBottomPhotoOperateDialog.OperateItemType.EDIT);
                        }

                    }
                    operateDialog.setOnClickListener(new CommonBottomPhotoOperateDialog.OnClickLis() {

                        @Override
                        public void OnClick(CommonBottomPhotoOperateDialog.OperateItemType itemType) {
                            switch (itemType) {
                                case DELETE:
                                    // DELETE and REPRODUCE both open BatchOperationActivity, with
                                    // intent_data_type 1 and 2 respectively. Result code 300 from
                                    // the reproduce screen is not handled in onActivityResult,
                                    // which reacts only to 200.
                                    Intent deleteIntent = new Intent(Album_activity_photoBrowse.this, BatchOperationActivity.class);
                                    deleteIntent.putExtra("intent_data_id", intentData.albumId);
                                    deleteIntent.putExtra("intent_data_id_class", intentData.classId);
                                    deleteIntent.putExtra("intent_data_type", 1);
                                    startActivity(deleteIntent);
                                    break;
                                case REPRODUCE:
                                    Intent reproduceIntent = new Intent(Album_activity_photoBrowse.this, BatchOperationActivity.class);
                                    reproduceIntent.putExtra("intent_data_id", intentData.albumId);
                                    reproduceIntent.putExtra("intent_data_id_class", intentData.classId);
                                    reproduceIntent.putExtra("intent_data_type", 2);
                                    startActivityForResult(reproduceIntent, 300);
                                    break;
                                case EDIT:
                                    // Editing needs a network connection; without one, only the
                                    // network-error message is shown.
                                    if (Utility.isNetworkAvailable(Album_activity_photoBrowse.this))
                                        edit_Album();
                                    else {
                                        showMessage("网络异常");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    operateDialog.init();
                }
                operateDialog.show(this);
                break;
            case R.id.btn_addPhoto:
                Intent intent = new Intent(this, PictureSelectActivity.class);
                // Request code 200 ties the picker's result to the upload handling in
                // onActivityResult.
                intent.putExtra("isAlbum", true);
                startActivityForResult(intent, 200);
                break;
            default:
                break;
        }
    }

    private void edit_Album() {
        // Does nothing until the server reply has filled mAlbumInfo, because the edit screen is
        // pre-filled from it.
        if (mAlbumInfo == null) {
            return;
        }
        // edit_type 1 together with the current album fields opens Album_activity_new on an
        // existing album rather than an empty one.
        IntentData_album_editalbum intentData_album_editalbum = new IntentData_album_editalbum();
        intentData_album_editalbum.edit_type = 1;
        intentData_album_editalbum.album_id = intentData.albumId;
        intentData_album_editalbum.class_id = intentData.classId;
        intentData_album_editalbum.album_name = mAlbumInfo.album_name;
        intentData_album_editalbum.album_remark = mAlbumInfo.album_remark;
        intentData_album_editalbum.visible_type = mAlbumInfo.visible_type;
        intentData_album_editalbum.album_name = mAlbumInfo.album_name;
        intentData_album_editalbum.album_all_republish = mAlbumInfo.allow_all_republish;
        intentData_album_editalbum.album_all_upload = mAlbumInfo.allow_all_upload;
        intentData_album_editalbum.album_type = intentData.albumType;
        Intent intent = new Intent(this, Album_activity_new.class);
        intent.putExtra("IntentData_EditAlbum", intentData_album_editalbum);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 200 with a non-empty "SendPhotos" list starts uploads;
        // cancelled or empty selections leave the grid unchanged.
        if (RESULT_OK == resultCode) {
            if (requestCode == 200 && data != null) {
                final List<PhotoBean> mSendList = data.getParcelableArrayListExtra("SendPhotos");
                if (mSendList != null && !mSendList.isEmpty()) {
                    if (pics == null) {
                        pics = new ArrayList<>();
                    }

                    // Every photo in one selection shares this localOperCode, while each also gets
                    // its own random localId, which later keys mStateImageMap and the upload
                    // callbacks.
                    String uuid = UUID.randomUUID().toString();
                    List<Album_entity_PhotoInfo> mPhotoInfoList = new ArrayList<>();
                    //照片数据添加到view中
                    for (int i = 0; i < mSendList.size(); i++) {
                        PhotoBean photoBean = mSendList.get(i);
                        String mPictureUrl = photoBean.getPath();
                        pics.add(mPictureUrl);
                        final Album_entity_PhotoInfo info = new Album_entity_PhotoInfo();
                        info.albumId = intentData.albumId;
                        info.isLocal = true;
                        // The picker's size option maps 0→1, 1→2 and 2→0 in compressType, and any
                        // other value keeps the default. For example, three photos picked with
                        // option 1 become three entries with compressType 2, one shared
                        // localOperCode and three distinct localIds.
                        int pictureSize_extra = data.getIntExtra("input_picture_type_extra", 0);
                        switch (pictureSize_extra) {
                            case 0:
                                info.compressType = 1;
                                break;
                            case 1:
                                info.compressType = 2;
                                break;
                            case 2:
                                info.compressType = 0;
                                break;
                            default:
                                break;
                        }
                        info.localId = UUID.randomUUID().toString();
                        info.localOperCode = uuid;
                        info.localPath = mPictureUrl;
                        info.uploaderId = BaseData.getInstance(this).uid;
                        info.uploaderAvatar = BaseData.getInstance(this).img_thumbnail;
                        // New entries start with status 1 and isLocal true, which keeps them out
                        // of the preview and counts them as pending.
                        info.status = 1;
                        info.uploadTime = StringFormatUtil.getDateTimeString(new Date());
                        mPhotoInfoList.add(info);
                        mPhotoList.add(info);
                        uploadCount++;
                    }
                    // The entries are persisted before the upload starts, so getData and later
                    // refreshes can find them in the database.
                    AlbumDBDataCenter.insertOrUpdatePhotoEntities(this, mPhotoInfoList);
                    Album_task_photoUploadController.startUploadPhotos(this, mPhotoInfoList);
                    // Recounts uploadCount from the list, which replaces the per-photo increments
                    // made above, and makes the counter visible.
                    checkStateImageMap();
                    mUploadCountText.setText(String.valueOf(uploadCount));
                    mPictureAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Binds one square grid cell to a photo and opens the preview when that cell is tapped.
     */
    private class PictureBrowseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AlbumStateImageView mPicView;
        // 图片数据绑定
        private Album_entity_PhotoInfo mPhotoInfo;

        public PictureBrowseViewHolder(View itemView) {
            super(itemView);
            mPicView = (AlbumStateImageView) itemView.findViewById(R.id.main_gridView_item_photo);
            mPicView.setOnClickListener(this);
        }

        // 设置图片
        public void setContent(Album_entity_PhotoInfo photoInfo) {
            // Remote thumbnails download only when the view's tag differs, which avoids reloading
            // on rebind. Photos without a thumbnail load from their local file and clear the tag,
            // so a later thumbnail for this recycled view is fetched again.
            mPhotoInfo = photoInfo;
            Drawable drawable = getResources().getDrawable(R.drawable.morenpicture);
            if (!StringFormatUtil.isStringEmpty(mPhotoInfo.urlThumbnail)) {
                String tag = (String) mPicView.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(mPhotoInfo.urlThumbnail)) {
                    mPicView.setTag(mPhotoInfo.urlThumbnail);
                    FileCacheForImage.DownloadImage(mPhotoInfo.urlThumbnail, mPicView,
                            new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                }
            } else {
                mPicView.setTag(null);
                FileCacheForImage.DisplayImage("file://" + mPhotoInfo.localPath, mPicView,
                        new FileCacheForImage.Options(drawable, drawable));
            }
            // A recycled view may still be mapped to a photo it no longer shows. One entry
            // pointing at this view is removed before the view is mapped to its new local photo,
            // so progress updates reach only the cell that currently shows that photo.
            mStateImageMap.values().remove(mPicView);
            if (!TextUtils.isEmpty(photoInfo.localId) && photoInfo.isLocal) {
                mStateImageMap.put(photoInfo.localId, mPicView);
                mPicView.setState(photoInfo.status);
                mPicView.setIsIllegal(photoInfo.isIllegal, canDelete(photoInfo));
            } else {
                mPicView.setState(photoInfo.status);
                mPicView.setIsIllegal(photoInfo.isIllegal, canDelete(photoInfo));
            }
        }


        @Override
        public void onClick(View v) {
            // Pending local photos open no preview.
            if (mPhotoList.get(getLayoutPosition()).isLocal) {
                // 获取点击位置本地图片不走查看逻辑
                return;
            }
            // The preview receives only uploaded photos, so the index moves down by one for each
            // local photo before the tapped position. For example, in [R0, L1, R2, R3], tapping
            // position 3 gives index 2, which is R3 in [R0, R2, R3].
            ArrayList<Album_entity_PhotoInfo> entityPhotoInfoList = new ArrayList<>();
            int index = getLayoutPosition();
            for (int i = 0; i < mPhotoList.size(); i++) {
                Album_entity_PhotoInfo info = mPhotoList.get(i);
                if (!info.isLocal) {
                    entityPhotoInfoList.add(info);
                } else {
                    if (i < getLayoutPosition()) {
                        index--;
                    }
                }
            }
            Intent intent_photoPreview = new Intent(Album_activity_photoBrowse.this, Album_activity_photoPreview.class);
            intent_photoPreview.putExtra("extra_image_url_list", entityPhotoInfoList);
            intent_photoPreview.putExtra("extra_image_index", index);
            intent_photoPreview.putExtra("extra_position_visible", true);
            intent_photoPreview.putExtra("IntentData", intentData);
            startActivity(intent_photoPreview);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initData, so the upload controller stops calling into this
        // finished activity.
        Album_task_photoUploadController.removeUploadListener(onPhotoUploadingListener);
    }

    Interface.onPhotoUploadingListener onPhotoUploadingListener = new Interface.onPhotoUploadingListener() {
        @Override
        public void onResult(final Album_entity_PhotoInfo photoInfo, boolean success, String explain) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                if (TextUtils.isEmpty(mPhotoList.get(i).localId)) {
                    continue;
                }
                if (mPhotoList.get(i).localId.equals(photoInfo.localId)) {
                    if (!success) {
                        if (mStateImageMap.get(mPhotoList.get(i).localId) != null) {
                            mStateImageMap.get(mPhotoList.get(i).localId).setState(2);
                            mPhotoList.get(i).status = 2;
                            //失败后更改数据库状态
                            AlbumDBDataCenter.insertOrUpdatePhotoEntities(Album_activity_photoBrowse.this, mPhotoList);
                        }
                    } else {
                        // This check runs before the current entry is marked remote, so it looks
                        // only at other photos. If none are uploaded yet, this upload becomes the
                        // cover image.
                        boolean isUpload = false;//列表中已有上传完成的图片则为true
                        for (Album_entity_PhotoInfo info : mPhotoList) {
                            if (!info.isLocal) {
                                isUpload = true;
                            }
                        }
                        if (!isUpload) {//第一次上传
                            mCoverImage.setTag(photoInfo.url);
                            Drawable drawable = getResources().getDrawable(R.drawable.morenpicture);
                            FileCacheForImage.DownloadImage(photoInfo.url, mCoverImage, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                        }
                        if (mStateImageMap.get(mPhotoList.get(i).localId) != null) {
                            mStateImageMap.get(mPhotoList.get(i).localId).setState(4);
                        }
                        // The entry takes the server id and URLs and becomes remote with status 4.
                        // After that, setContent loads its thumbnail and onClick allows it to be
                        // previewed.
                        mPhotoList.get(i).id = photoInfo.id;
                        mPhotoList.get(i).url = photoInfo.url;
                        mPhotoList.get(i).urlThumbnail = photoInfo.urlThumbnail;
                        mPhotoList.get(i).isLocal = false;
                        mPhotoList.get(i).status = 4;

                        uploadCount--;
                        if (uploadCount == 0) {
                            mUploadCountText.setVisibility(View.GONE);
                        } else {
                            mUploadCountText.setVisibility(View.VISIBLE);
                            mUploadCountText.setText(String.valueOf(uploadCount));
                        }

                    }
                    requestGetPhotoEntities(true);
                }
            }
        }

        @Override
        public void onProgress(Album_entity_PhotoInfo photoInfo, long progress, long totalSize) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                if (TextUtils.isEmpty(mPhotoList.get(i).localId)) {
                    continue;
                }
                if (mPhotoList.get(i).localId.equals(photoInfo.localId)) {
                    // Float division truncated to int; for example, 512000 of 2048000 bytes gives
                    // 25. A totalSize of 0 gives Infinity, which converts to Integer.MAX_VALUE, or
                    // NaN when progress is also 0, which converts to 0.
                    int percent = (int) (((float) progress / totalSize) * 100);
                    if (mStateImageMap.get(mPhotoList.get(i).localId) != null) {
                        mStateImageMap.get(mPhotoList.get(i).localId).setProgress(percent);
                    }
                }
            }
        }
    };


    /**
     * 删除图片权限：
     * 家庭/个人相册：只有创建者可以删除；
     * 班级相册：老师可以删除，相册仅限自己上传和操作时，上传者可以删除自己上传的图片。
     */
    public boolean canDelete(Album_entity_PhotoInfo info) {
        // The album is looked up by the photo's albumId in the in-memory list, and an unknown
        // album or a null photo denies deletion. For types other than 0 and 2, a classId of 0 also
        // denies deletion before the class identity is queried.
        if (info == null) {
            return false;
        }
        int albumId = info.albumId;
        PhotoAlbumEntity entity = null;
        for (PhotoAlbumEntity e : AlbumDBDataCenter.albumList) {
            if (e.id == albumId) {
                entity = e;
                break;
            }
        }
        if (entity == null) {
            return false;
        }
        if(entity.albumType == 2 || entity.albumType == 0){//家庭或个人相册
            return entity.creatorId == BaseData.getInstance(this).uid;//是创建者才能删除
        }else{
            if(entity.classId != 0) {
                int identity = DBCacheImpl.getUser_identity(entity.classId, BaseData.getInstance(this).uid);
                if (identity < 3) {//老师才可以
                    return true;
                } else {
                    if (entity.uploadAuthority == 1 && info.uploaderId == BaseData.getInstance(this).uid) {//仅自己上传图片和操作，并且是自己的图片即可删除
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
