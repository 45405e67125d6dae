/*
 * Shows a grid of photo albums for one user or one class, loaded first from the local album
 * database and then refreshed from the server. onCreate reads the intent data, binds the views and
 * draws any cached albums. onResume and pull-to-refresh request the album list again, and for
 * viewers allowed to create albums they also check pending uploads and the unread-message count.
 * All server replies go to one shared listener that switches on the subcommand and updates the
 * list, the banners or the local database. In reprint mode a tap on an album sends the selected
 * photo ids to that album instead of opening it.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.adapter.Album_adapter_browse;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_noReadCount;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.view.XCRoundRectImageView;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_selectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.NoScrollGridView;

public class Album_activity_albumBrowse extends BaseTitleActivity implements  AdapterView.OnItemClickListener , View.OnClickListener {
    /**
     * Request code used when opening the new-album screen; onActivityResult checks for it to pick
     * up the created album's id.
     */
    public final static int PAGE_BY_VALUE = 200;
    /**
     * Extra key under which the new-album screen returns the created album's id, read in
     * onActivityResult with a default of 0.
     */
    public static final String INTEN_DATA_ALBUM_ID = "intent_data_album_id";//标签名
    private XRefreshView xRefreshView;
    private NoScrollGridView gv_photoalbum;
    /**
     * Set only by getIntentData, so onCreate must call that before any code that reads intentData.
     */
    private IntentData_album_albumBrowseActivity intentData;
    private Button add_album;
    private View btn_delete_noreadCount;
    private View btn_delete_upload;
    private TextView noalbum_text;
    private XCRoundRectImageView iv_img;
    private RelativeLayout btn_upload;
    private RelativeLayout btn_unread;
    private View layout_noAlbum;
    private TextView tv_noreadCount;
    private View reprintedAlbum;
    /**
     * Backs the grid adapter; index 0 may hold a placeholder entity with id 0 that stands for the
     * "new album" tile.
     */
    private List<PhotoAlbumEntity> list = new ArrayList<>();
    private Album_adapter_browse albumBrowseAdapter;
    /**
     * Holds the last unread-count reply; replaced whenever a subcommand 18 reply succeeds.
     */
    private Album_entity_noReadCount noReadCount;
    /**
     * Recreated on each onResume, then appended to by every successful class-list reply.
     */
    List<SelectClassInfo> classInfosList;
    /**
     * Taken from the album-list reply with optString, so it becomes an empty string when the key
     * is absent.
     */
    String class_name = null;
    /**
     * Index into list chosen in the delete dialog and read later by deleteAlbum.
     */
    int mDeletePosition = 0;
    /**
     * A missing extra also fails here, because instanceof is false for null, so the activity stops
     * with an Error instead of running without intentData.
     */
    public void getIntentData(){
        EduYunIntentData data = (EduYunIntentData)this.getIntent().getSerializableExtra("IntentData");
        if(!(data instanceof IntentData_album_albumBrowseActivity)){
            throw new Error("未传入指定数据！");
        }
        intentData = (IntentData_album_albumBrowseActivity)data;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the views are built, because initUI and initLocalData both
        // branch on intentData.
        getIntentData();
        setContentView(R.layout.activity_photo_album_browse);
        initView();
        // The listener is registered before initLocalData so a database change after the first
        // read can still fill an empty screen.
        AlbumDBDataCenter.addDataChangeListener(onLocalDataChangeListenr);
        initUI();
        initLocalData();


    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the activity is torn down.
        AlbumDBDataCenter.removeDataChangeListener(onLocalDataChangeListenr);
        super.onDestroy();
    }

    /**
     * 从数据库读取本地相册列表。
     */
    private void initLocalData(){
        // Albums already in memory take priority over the database copy, so a later local-data
        // callback cannot overwrite a list the server has already filled.
        if(list != null && !list.isEmpty())return;//当前内存已有数据，不加载数据库数据。
        // Personal albums (type 0) are looked up by targetUid; every other type, type 2 included,
        // is looked up by classId.
        if(intentData.albumType == 0){
            list = AlbumDBDataCenter.getUserPhotoAlbumEntities(intentData.targetUid);
        }else {
            list = AlbumDBDataCenter.getClassPhotoAlbumEntities(intentData.classId);
        }
        // Keeps list non-null so later size checks and clear calls do not need null guards.
        if(list == null){
            list = new ArrayList<>();
        }
        // When the database has no albums, the screen is left as it is until the server reply
        // arrives.
        if(!list.isEmpty()){
            refreshUI();
        }
    }

    /**
     * 检测本地数据库数据，如果当前相册列表中有正在上传的照片，
     * 显示上传过的照片入口图标。
     */
    private void checkLocalData(){
        // For each local photo whose status is 2, finds its album in AlbumDBDataCenter.albumList.
        // The album must match the photo's album id and this screen's album type, and for any type
        // other than 0 the class id as well. For example, a status-2 photo in album 7 counts on a
        // class screen with classId 3 only if album 7 is a class album of class 3.
        boolean uploading = false;
        for(LocalPhotoEntity uploadingEntity : AlbumDBDataCenter.localPhotoEntities){
            if(uploadingEntity.status == 2){
                boolean inUserAlbum = false;
                for(PhotoAlbumEntity entity : AlbumDBDataCenter.albumList){
                    if(entity.id == uploadingEntity.albumId
                            && intentData.albumType == entity.albumType
                            && (intentData.albumType == 0 || entity.classId == intentData.classId)){
                        inUserAlbum = true;
                        break;
                    }
                }
                if(inUserAlbum){
                    uploading = true;
                    break;
                }
            }
        }
        // The entry is hidden again once no matching photo remains, so a later refresh can remove
        // a banner that an earlier check showed.
        if(uploading){
            btn_upload.setVisibility(View.VISIBLE);
        }else {
            btn_upload.setVisibility(View.GONE);
        }
    }
    /**
     * Tap guard for the grid: set after the first handled tap and cleared in onResume.
     */
    private boolean ifclick = false;
    @Override
    public void onResume() {
        // Resets the tap guard and the class list, then refetches albums. Upload and unread checks
        // run only for viewers who may create albums.
        ifclick = false;
        classInfosList = new ArrayList<>();
        getAlbumList();
        if(canCreatePhotoAlbum()){
            checkLocalData();
            getAlbumNoReadCountEntity();
        }
        super.onResume();
    }

    private void initView() {
        add_album = (Button)findViewById(R.id.add_album);
        btn_delete_noreadCount = findViewById(R.id.btn_delete_noreadCount);
        btn_delete_upload = findViewById(R.id.btn_delete_upload);
        noalbum_text = (TextView)findViewById(R.id.noalbum_text);
        tv_noreadCount = (TextView)findViewById(R.id.tv_noreadCount);
        layout_noAlbum = findViewById(R.id.layout_noAlbum);
        iv_img = (XCRoundRectImageView)findViewById(R.id.iv_img);
        btn_upload = (RelativeLayout) findViewById(R.id.btn_upload);
        btn_unread = (RelativeLayout) findViewById(R.id.btn_unread);
        reprintedAlbum = findViewById(R.id.reprintedAlbum);
        gv_photoalbum = (NoScrollGridView) findViewById(R.id.gv_photoalbum);

    }

    private void initUI() {
        // The reprint header is shown only when the screen is opened to reprint photos.
        if(intentData.isReproduce){
            reprintedAlbum.setVisibility(View.VISIBLE);
        }else {
            reprintedAlbum.setVisibility(View.GONE);
        }
        // Chooses the title and right-hand title from album type and owner. For another user's
        // album the right title offers the current user's own albums.
        if (intentData.albumType == 0) {//相册类型
            if (intentData.targetUid == BaseData.getInstance(this).uid){
                setTitleMiddle("我的相册");
                setTitleRight("班级相册");
            }else {
                setTitleMiddle(intentData.targetName + "的相册");
                setTitleRight("我的相册");
                btn_upload.setVisibility(View.GONE);
            }
        } else {
            if (intentData.albumType == 2) {
                if(intentData.targetUid == BaseData.getInstance(this).uid){
                    //不需要显示
                    setTitleMiddle("相册");
                }else {
                    setTitleMiddle(intentData.targetName + "的相册");
                    setTitleRight("我的相册");
                }
            } else {
                // A class whose class_type is 2 is titled with its group name; any other class
                // uses its class name.
                if(DBCacheImpl.getBaseClass(intentData.classId) != null && DBCacheImpl.getBaseClass(intentData.classId).class_type == 2){
                    setTitleMiddle(DBCacheImpl.getGroupName(intentData.classId));
                }else {
                    setTitleMiddle(DBCacheImpl.getClassName(intentData.classId));
                }
                setTitleRight("我的相册");
            }
        }
        // Neither the unread nor the upload entry is offered in reprint mode or to viewers without
        // create rights.
        if(intentData.isReproduce || !canCreatePhotoAlbum()){
            btn_unread.setVisibility(View.GONE);
            btn_upload.setVisibility(View.GONE);
        }
        // During onCreate ifclick still holds its initial false, so the grid listener is attached
        // here.
        if(!ifclick){
            gv_photoalbum.setOnItemClickListener(this);
        }
        btn_upload.setOnClickListener(this);
        btn_unread.setOnClickListener(this);
        add_album.setOnClickListener(this);
        btn_delete_noreadCount.setOnClickListener(this);
        btn_delete_upload.setOnClickListener(this);

        // The refresh view wraps the scroll view and allows pull-to-refresh only: no load-more and
        // no automatic refresh on start.
        ScrollView scrollView = (ScrollView)findViewById(R.id.album_scrollview);
        scrollView.setVerticalScrollBarEnabled(false );
        xRefreshView = (XRefreshView) findViewById(R.id.album_rfView);
        xRefreshView.setNestedScrollView(scrollView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoRefresh(false);
        //设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // A pull runs the same requests as onResume.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getAlbumList();
                if(canCreatePhotoAlbum()){
                    checkLocalData();
                    getAlbumNoReadCountEntity();
                }
            }
        });
    }

    private void refreshUI(){
        // The pull-refresh animation stops first, because refreshUI is also reached from cached
        // data and from failed replies.
        xRefreshView.stopRefresh();
        isFirst = false;
        // In reprint mode the placeholder is added before the empty check. For example, an empty
        // list with create rights becomes [placeholder], so the empty-state layout is skipped and
        // only the new-album tile shows.
        if(intentData.isReproduce){
            makePhotoList();
        }
        // Empty state: the message depends on group versus class, or on own versus other user's
        // albums. The add button follows the same rights as canCreatePhotoAlbum.
        if (list.size() == 0) {
            layout_noAlbum.setVisibility(View.VISIBLE);
            if (intentData.albumType == 1) {
                if(DBCacheImpl.getBaseClass(intentData.classId) != null && DBCacheImpl.getBaseClass(intentData.classId).class_type == 2){
                    noalbum_text.setText("该群组还没有相册哟~");
                }else {
                    noalbum_text.setText("该班级还没有相册哟~");
                }
                // Class albums offer the add button only when identity is 2 or lower.
                if (intentData.identity <= 2) {
                    add_album.setVisibility(View.VISIBLE);
                } else {
                    add_album.setVisibility(View.GONE);
                }
            } else { //个人相册
                if (intentData.targetUid != BaseData.getInstance(this).uid) {
                    noalbum_text.setText("TA还没有相册哟~");
                    add_album.setVisibility(View.GONE);
                } else {
                    noalbum_text.setText("您还没有相册哟~");
                    add_album.setVisibility(View.VISIBLE);
                }
            }
            // A new adapter is built on every refresh, pointing at the current list object.
            albumBrowseAdapter = new Album_adapter_browse(this, this,intentData, list, listener);
            gv_photoalbum.setAdapter(albumBrowseAdapter);
        } else {
            layout_noAlbum.setVisibility(View.GONE);
            // Calling makePhotoList again here is harmless: its loop first removes any placeholder
            // added in reprint mode, so only one remains.
            makePhotoList();
            albumBrowseAdapter = new Album_adapter_browse(this, this, intentData,list, listener);
            gv_photoalbum.setAdapter(albumBrowseAdapter);
        }
    }

    /**
     * The adapter calls this with the tapped album's position. Deletion is offered only to viewers
     * who may create albums, and the position is saved for deleteAlbum.
     */
    protected Album_adapter_browse.AlbumOnListener listener = new Album_adapter_browse.AlbumOnListener() {
        @Override
        public void onListenrt(int position, ImageView view) {
            if (canCreatePhotoAlbum()) {//有创建相册权限时才能删除相册
                mDeletePosition = position;
                CommonDialog.Build(Album_activity_albumBrowse.this)
                        .setTitle("确定删除相册？")
                        .setMessage("照片所收打赏，已保存至“我的礼物”")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The network is checked when the user confirms, not when the
                                // dialog opens, so nothing is sent while offline.
                                if (Utility.isNetworkAvailable(Album_activity_albumBrowse.this)) {
                                    deleteAlbum();

                                } else {
                                    showMessage("您当前的网络不稳定，请检查网络或稍候再试！");
                                }
                            }
                        }).showconfirm();
            }
        }
    };

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Fetches the user's classes; the reply decides whether to open a class album, the class
        // picker or the user's own albums.
        selectUserClassListEntity();
        super.onClickRight();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if(ifclick == false){
                // An id of 0 marks the placeholder tile, so tapping it opens album creation and
                // its result returns to onActivityResult under PAGE_BY_VALUE.
                if (canCreatePhotoAlbum() && list.get(position).id == 0) {//进入新建相册的操作
                    IntentData_album_editalbum data = new IntentData_album_editalbum();
                    data.edit_type = 0;//0 为新建相册
                    data.album_id = intentData.classId;
                    data.album_type = intentData.albumType;
                    Intent editIntent = new Intent(this, Album_activity_new.class);
                    editIntent.putExtra("IntentData_EditAlbum", data);
                    startActivityForResult(editIntent,PAGE_BY_VALUE);
                } else {
                    // The reprint branch returns before the guard is set, so in reprint mode
                    // further taps are still handled.
                    if(intentData.isReproduce){
                        requestReproduce(list.get(position).id);
                        return;
                    }else {
                        IntentData_album_photoBrowseActivity browseData = new IntentData_album_photoBrowseActivity();
                        browseData.albumId = list.get(position).id;
                        browseData.albumType = intentData.albumType;
                        browseData.identity = intentData.identity;
                        browseData.classId = intentData.classId;
                        browseData.classname = intentData.className;
                        // Server flags equal to 1 become true; any other value means the
                        // permission is off in the photo screen.
                        browseData.canProducePicture = list.get(position).reprintAuthority == 1;
                        browseData.targetUid = intentData.targetUid;
                        browseData.canUploadPicture = list.get(position).uploadAuthority == 1;
                        Intent photoIntent = new Intent(this, Album_activity_photoBrowse.class);
                        photoIntent.putExtra("IntentData", browseData);
                        startActivity(photoIntent);
                    }
                }
            }
            // Blocks further taps until onResume, so a quick double tap does not open two screens.
            ifclick = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Same creation path as tapping the placeholder tile.
            case R.id.add_album:{
                IntentData_album_editalbum data = new IntentData_album_editalbum();
                data.edit_type=0;//0 为新建相册
                data.album_id=intentData.classId;
                data.album_type=intentData.albumType;
                Intent editIntent = new Intent(this, Album_activity_new.class);
                editIntent.putExtra("IntentData_EditAlbum",data);
                startActivityForResult(editIntent, PAGE_BY_VALUE);
                break;
            }
            // The close buttons only hide the banners on this screen; the next onResume or refresh
            // can show them again.
            case R.id.btn_delete_noreadCount:
                btn_unread.setVisibility(View.GONE);
                break;
            case R.id.btn_delete_upload:
                btn_upload.setVisibility(View.GONE);
                break;
            // Opens the album message list, keyed by class id and album type.
            case R.id.btn_unread:
                IntentData_album_editalbum data = new IntentData_album_editalbum();
                data.album_id = intentData.classId;
                data.album_type = intentData.albumType;
                Intent intent = new Intent(Album_activity_albumBrowse.this, AlbumMessageActivity.class);
                intent.putExtra("IntentData",data);
                startActivity(intent);
                break;
            // Opens the failed-upload screen with the album type, class id and class name as plain
            // extras.
            case R.id.btn_upload: {
                Intent i = new Intent(this, Album_activity_uploadFailed.class);
                i.putExtra("albumType", intentData.albumType);
                i.putExtra("classId", intentData.classId);
                i.putExtra("className", intentData.className);
                startActivity(i);
                break;
            }
        }
    }
    //获取班级/个人 相册列表信息
    private void getAlbumList() {
        try{
            JSONObject object = new JSONObject();
            object.put("type", intentData.albumType);//相册类型
            // ref_id is targetUid for types 0 and 2 and classId for type 1; any other type is sent
            // without ref_id.
            if (intentData.albumType == 0||intentData.albumType==2) {
                object.put("ref_id", intentData.targetUid);
            } else if (intentData.albumType == 1) {
                object.put("ref_id", intentData.classId);
            }
            object.put("uid", BaseData.getInstance(this).uid);
            // is_all is 0 in reprint mode and 1 otherwise.
            if(intentData.isReproduce){
                object.put("is_all", 0);
            }else {
                object.put("is_all", 1);
            }
            // The reply returns through get_album_listener under subcommand 4.
            HostImpl.getHostInterface(this).startTcp(this, 23, 4, object.toString(), get_album_listener);

            // The blocking loader is shown only when there is nothing to display, so a
            // pull-to-refresh over existing albums keeps the grid visible.
            if (list == null || list.isEmpty()) {
                showLoad();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void requestReproduce(int albumId){
        try {
            JSONObject object = new JSONObject();
            object.put("to_album_id", albumId);
            object.put("uid", BaseData.getInstance(this).uid);
            // Joins the selected ids with commas and no leading comma. For example, [5, 8, 13]
            // gives "5,8,13".
            String pids = "";
            for (int i = 0; i < intentData.reproduceIds.size(); i++){
                pids += (i == 0 ? "": ",") + intentData.reproduceIds.get(i);
            }
            object.put("album_photo_ids", pids);//选择的图片id，逗号分隔
            // The reply is handled in get_album_listener under subcommand 10.
            HostImpl.getHostInterface(this).startTcp(this, 23, 10, object.toString(), Integer.valueOf(albumId), get_album_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 删除相册。
     */
    private void deleteAlbum(){
        try {
            // mDeletePosition was set by the dialog listener; a list change since then would point
            // it at a different entry.
            PhotoAlbumEntity entity = list.get(mDeletePosition);
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("album_id",entity.id);
            showLoad();
            // The entity itself travels as the request's extend value, so the reply handler knows
            // which album was deleted without reading list again.
            HostImpl.getHostInterface(this).startTcp(this, 23, 2, object.toString(), entity, get_album_listener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //获取班级/个人的相册未读数量，
    private void getAlbumNoReadCountEntity(){
        try {
            JSONObject object = new JSONObject();
            // class_id is sent for every album type, not only for class albums.
            object.put("class_id",intentData.classId);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("album_type", intentData.albumType);
            HostImpl.getHostInterface(this).startTcp(this, 23, 18, object.toString(), get_album_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the list, unread-count, delete and reprint requests. Every reply first clears the
     * loader and the refresh animation, then dispatches on the subcommand.
     */
    final onTcpListener get_album_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            xRefreshView.stopRefresh();
            switch (result.getSubcommond()) {
                case 4://相册列表
                    if(result.isSuccessed()){
                        getList(result.getContent());
                    }else {
                        showMessage(result.getContent());
                        // isFirst is still true only if refreshUI never ran, so a failed first
                        // load still draws the empty state instead of leaving a blank screen.
                        if(isFirst){
                            refreshUI();
                        }
                    }
                    break;

                case 18://未读消息数量
                    if(result.isSuccessed()){
                        try {
                            noReadCount = new Album_entity_noReadCount();
                            JSONObject nobj = new JSONObject(result.getContent());
                            noReadCount.no_read_count = nobj.getInt("no_read_count");
                            noReadCount.img = nobj.getString("img");
                            // A count of 0 hides the banner. Otherwise the banner shows, except in
                            // reprint mode, and the text is filled in; for example a count of 3
                            // gives "有3条未读消息".
                            if (noReadCount.no_read_count == 0) {
                                btn_unread.setVisibility(View.GONE);
                            } else {
                                if (intentData.isReproduce) {
                                    btn_unread.setVisibility(View.GONE);
                                }else {
                                    btn_unread.setVisibility(View.VISIBLE);
                                }

                                FileCacheForImage.DisplayImage(noReadCount.img, iv_img, new FileCacheForImage.Options(null, null));
                                tv_noreadCount.setText("有" + noReadCount.no_read_count + "条未读消息");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        showMessage(result.getContent());
                    }

                    break;
                // Content "1" means deleted and "0" means failed; any other string shows nothing.
                case 2:{//删除相册
                    if(result.isSuccessed()){
                        switch (result.getContent()){
                            case "1":
                                showMessage("删除成功!");
                                // extend is the entity passed in deleteAlbum. Its pending uploads
                                // are cancelled before the album and its photos are removed from
                                // the local database.
                                PhotoAlbumEntity entity = (PhotoAlbumEntity) result.getExtend();
                                if(entity != null){
                                    Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_albumBrowse.this,AlbumDBDataCenter.getAlbumLocalPhotoEntities(entity.id));
                                    AlbumDBDataCenter.removePhotoAlbumEntities(Album_activity_albumBrowse.this,entity);
                                    AlbumDBDataCenter.removeAllPhotoEntitiesByAlbumId(Album_activity_albumBrowse.this,entity.id);
                                }
                                // A fresh empty list makes getAlbumList show the loader while the
                                // list is fetched again.
                                list = new ArrayList<>();
                                getAlbumList();
                                break;
                            case "0":
                                showMessage("删除失败");
                                break;
                        }
                    }else {
                        showMessage(result.getContent());
                    }

                    break;}
                // The reply content is a number: positive means success and 0, -2 and -3 are
                // failures with their own messages. Other negative values show no message.
                case 10:{//转载
                    if(result.isSuccessed()){
                        int value = Integer.valueOf(result.getContent());
                        if(value > 0){
                            showMessage("转载成功");

                            //返回到照片预览或照片浏览界面
                            if(ActivityListUtil.isActivityExists(Album_activity_albumBrowse.this, Album_activity_photoPreview.class)){
                                ActivityListUtil.BackActivity(Album_activity_albumBrowse.this, Album_activity_photoPreview.class);
                            }else {
                                ActivityListUtil.BackActivity(Album_activity_albumBrowse.this, Album_activity_photoBrowse.class);
                            }
                        }else if(0 == value){
                            showMessage("转载失败");

                        }else if(-2 == value){
                            showMessage("转载失败，没有上传权限");

                        }else if(-3 == value){
                            showMessage("转载失败，没有转载权限");
                        }
                        // Reset after every successful reprint reply, whatever the returned value.
                        Utility.PAGE = false;

                    }else {
                        showMessage(result.getContent());
                    }
                    break;}
                // Content 1 hides the unread banner; 0 reports failure.
                case 19://清空消息
                    if(result.isSuccessed()){
                        int intvale = Integer.valueOf(result.getContent());
                        switch (intvale){
                            case 0:
                                showMessage("清空消息失败");
                                break;
                            case 1:
                                btn_unread.setVisibility(View.GONE);
                                break;
                        }
                    }else {
                        showMessage(result.getContent());
                    }
                    break;
            }
        }
    };

    /**
     * True until refreshUI first runs; the failed-list branch reads it.
     */
    private boolean isFirst = true;
    /**
     * 获取班级相册集合
     */
    private  void getList(String content ) {
        try {
            // The list is cleared before parsing. If parsing throws, the exception is caught and
            // refreshUI is skipped, so the list may be left empty or partly filled.
            list.clear();
            JSONObject jsonObject =new JSONObject(content);
            class_name=jsonObject.optString("class_name");
            // Every field except the array key is read with opt methods, so missing keys give 0 or
            // an empty string instead of an exception.
            JSONArray array = jsonObject.getJSONArray("alnums");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PhotoAlbumEntity enetity = new PhotoAlbumEntity();
                enetity.albumType = item.optInt("type");//相册类型
                enetity.id = item.optInt("album_id");//相册id
                // The album whose id equals resourseAlbumId is skipped before its other fields are
                // read.
                if(enetity.id==intentData.resourseAlbumId){
                    continue;
                }
                enetity.albumName = item.optString("album_name");//相册名字
                enetity.describe = item.optString("album_remark");//相册描述
                enetity.photoSum = item.optInt("photo_count");//相册内照片总数
                enetity.optSum = item.optInt("amaze_count");//赞总数
                enetity.giftSum =item.optInt("gift_count");//礼物总数
                enetity.visualRange = item.optInt("visible_type");
                enetity.endOperator = item.optString("last_upload_name");//最后上传者姓名
                enetity.coverUrl = item.optString("cover_photo_url");//相册缩略图链接
                enetity.creatorId = item.optLong("create_uid");//创建者id
                enetity.reprintAuthority = item.optInt("allow_all_republish");//是否允许多人转载
                enetity.uploadAuthority= item.optInt("allow_all_upload");//是否允许多人可以上传
                enetity.createTime = item.optString("create_time");//创建时间
                enetity.classId = item.optInt("class_id");
                enetity.isIllegal = item.optInt("album_status");//相册非法状态
                enetity.illegalDescription = item.optString("audit_remark");//相册非法描述
                enetity.isCoverIllegal = item.optInt("cover_status");
                enetity.coverUploaderId = item.optLong("cover_photo_create_uid");
                list.add(enetity);
            }
            // The cached albums for this owner are removed before the fresh ones are inserted, so
            // albums no longer returned by the server do not stay in the database.
            if(intentData.albumType == 0){
                AlbumDBDataCenter.removePhotoAlbumEntities(this,intentData.targetUid);
            }else {
                AlbumDBDataCenter.removePhotoAlbumEntities(this,intentData.classId);
            }
            AlbumDBDataCenter.insertOrUpdateAlbumEntities(this,list);

            // Redraws the grid, and adds the placeholder when the viewer may create albums.
            refreshUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 相册第一个图标显示为新建相册
     */
    public  void makePhotoList(){
        // The loop removes every id-0 entry, stepping i back after each removal so the shifted
        // element is not skipped. For example, ids [0, 7, 0, 9] become [7, 9], and with create
        // rights a new placeholder makes [0, 7, 9].
        if(this.list == null){
            this.list=new ArrayList<>();
        }
        for(int i = 0; this.list != null && i < list.size(); i++){
            if(list.get(i).id == 0){//防止出现多个新建图标
                list.remove(i);
                i--;
            }
        }
        if(this.canCreatePhotoAlbum()){//动态添加新建图标
            PhotoAlbumEntity entity = new PhotoAlbumEntity();
            list.add(0,entity);
        }
    }
    /**
     * True for the viewer's own type 0 or type 2 albums, or for type 1 when identity is 2 or
     * lower. For example, a class album with identity 3 gives false.
     */
    public boolean canCreatePhotoAlbum(){//根据身份确定是否显示新建按钮

        return (intentData.albumType == 0 && intentData.targetUid == BaseData.getInstance(this).uid)
                || (intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid)
                || (intentData.albumType == 1 && intentData.identity <= 2);
    }
    /**
     * Same as the first two clauses of canCreatePhotoAlbum: class albums never count as the
     * viewer's own.
     */
    public boolean isAlbumMine(){
        return (intentData.albumType == 0 && intentData.targetUid == BaseData.getInstance(this).uid)
                || (intentData.albumType == 2 && intentData.targetUid == BaseData.getInstance(this).uid);
    }

    /**
     * Only a value of 1 reloads, and initLocalData returns early unless the list is empty, so this
     * can only fill an empty screen.
     */
    private Interface.OnLocalDataChangedListener onLocalDataChangeListenr = new Interface.OnLocalDataChangedListener() {
        @Override
        public void onLocalDataChanged(int isNewComeEntity) {
            if(isNewComeEntity == 1){
                initLocalData();
            }
        }
    };

    private void selectUserClassListEntity() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            // type is 1 in reprint mode and 0 otherwise.
            object.put("type",intentData.isReproduce ? 1 : 0);
            showLoad();
            // Subcommand 5 reply is handled inline here, not in get_album_listener.
            this.mHostInterface.startTcp(this, 23, 5, object.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    // The get methods throw on any missing key, which aborts the
                                    // loop into the catch and leaves classInfosList with only the
                                    // entries read so far.
                                    JSONArray jsonAry = new JSONArray(result.getContent());
                                    for (int i = 0; i < jsonAry.length(); i++) {
                                        SelectClassInfo info = new SelectClassInfo();
                                        JSONObject item = jsonAry.getJSONObject(i);// 子数据
                                        info.class_id = item.getInt("class_id");
                                        info.name = item.getString("name");
                                        info.creator = item.getLong("creator");
                                        info.creator_name = item.getString("creator_name");
                                        info.creator_tel = item.getString("creator_tel");
                                        info.create_date = item.getString("create_date");
                                        info.qr_code = item.getString("qr_code");
                                        info.news = item.getString("news");
                                        info.chatroom_user_count = item.getInt("chatroom_user_count");
                                        info.user_identity = item.getInt("user_identity");
                                        info.vali_status = item.getInt("vali_status");
                                        info.service_type = item.getString("service_type");
                                        info.school_id = item.getInt("school_id");
                                        info.school_name = item.getString("school_name");
                                        info.imgs = item.getString("imgs");
                                        info.mode_type = item.getInt("mode_type");
                                        info.class_addr = item.getString("class_addr");
                                        info.version = item.getString("version");
                                        info.class_remark = item.getString("class_remark");
                                        info.is_solid_school = item.getInt("is_solid_school");
                                        info.last_upload_message = item.getString("last_upload_message");
                                        classInfosList.add(info);
                                    }
                                    // From the viewer's own albums, exactly one class opens that
                                    // class album directly. Zero or several classes open the class
                                    // picker, which receives the full list and the reprint state.
                                    if(isAlbumMine()){//当前是本人的相册
                                        if(classInfosList.size() == 1){
                                            IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();
                                            data.albumType = 1;//相册类型
                                            data.identity = classInfosList.get(0).user_identity;//身份
                                            data.classId = classInfosList.get(0).class_id;//群id
                                            // Builds "name(remark)" when StringFormatUtil reports
                                            // neither as empty, otherwise the name, or the remark
                                            // when the name is empty. For example, name "A" with
                                            // remark "B" gives "A(B)".
                                            data.className = (!StringFormatUtil.isStringEmpty(classInfosList.get(0).class_remark) && !StringFormatUtil.isStringEmpty(classInfosList.get(0).name)) ? classInfosList.get(0).name + "(" + classInfosList.get(0).class_remark + ")" : !StringFormatUtil.isStringEmpty(classInfosList.get(0).name) ? "" + classInfosList.get(0).name : "" + classInfosList.get(0).class_remark;
                                            data.isReproduce = intentData.isReproduce;
                                            data.reproduceIds = intentData.reproduceIds;
                                            Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_albumBrowse.class);
                                            intent.putExtra("IntentData", data);
                                            startActivity(intent);
                                        }else {
                                            IntentData_album_selectClassActivity data = new IntentData_album_selectClassActivity();
                                            data.isReproduce = intentData.isReproduce;
                                            data.reproduceIds = intentData.reproduceIds;
                                            data.resourceAlbumId = intentData.resourseAlbumId;
                                            data.classInfosList = classInfosList;
                                            Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_selectClass.class);
                                            intent.putExtra("IntentData", data);
                                            startActivity(intent);
                                        }
                                    }else {
                                        IntentData_album_albumBrowseActivity data = new IntentData_album_albumBrowseActivity();
                                        data.albumType = 0;//相册类型
                                        data.targetUid = BaseData.getInstance(Album_activity_albumBrowse.this).uid;
                                        Intent intent = new Intent(Album_activity_albumBrowse.this, Album_activity_albumBrowse.class);
                                        intent.putExtra("IntentData", data);
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are ignored, and albumId falls back to 0 if the new-album screen set
        // no id.
        if(RESULT_OK == resultCode){
            switch (requestCode){
                case PAGE_BY_VALUE:
                    // A new album made from this screen returns its id, and in reprint mode the
                    // selected photos are reprinted into it.
                    int albumId = data.getIntExtra(INTEN_DATA_ALBUM_ID,0);
                    if(intentData.isReproduce){
                        requestReproduce(albumId);
                    }
                    break;
            }
        }
    }
}
