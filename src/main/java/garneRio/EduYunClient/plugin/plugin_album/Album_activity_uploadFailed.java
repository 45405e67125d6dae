/*
 * Shows, one row per album, the photos whose uploads failed, and lets the user retry, cancel or
 * delete them per album or for all albums at once. initData groups the failed entries in
 * AlbumDBDataCenter.localPhotoEntities by albumId, keeps only albums matching the albumType and
 * classId read from the Intent, and hands the rows to AlbumFaileAdapter. Each rebuild creates new
 * Album_entity_upload objects, so per-album counters and selection live in maps keyed by albumId
 * and are copied back onto the rows by checkAll. The upload listener updates those maps as results
 * arrive, and the broadcast receiver records an album whose selection getView must clear.
 * getIntentData and initView must run before initData, because initData filters on the Intent
 * values and writes into the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_upload;
import garneRio.EduYunClient.plugin.plugin_album.task.Album_task_photoUploadController;
import garneRio.EduYunClient.plugin.plugin_album.view.AlbumStateFaileImageView;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The static mapStatus is shared by every instance, so an album's selected state outlives this
 * activity; the other maps belong to this instance.
 */
public class Album_activity_uploadFailed extends BaseTitleActivity {
    AlbumFaileAdapter albumAdapter;
    ListView albumlistView;
    /**
     * True while the right title button means "upload all"; false while it means "cancel all".
     */
    boolean checkAll = true;
    /**
     * True only until the first initMaxCount call, so that call sets maxCount for every row.
     */
    boolean checkMaxCount = true;
    /**
     * selectAll and albumId are written by the broadcast receiver and read once by getView;
     * albumId 0 means nothing is waiting.
     */
    boolean selectAll = false;
    int albumId = 0;
    int albumType = 0;
    int classId = 0;
    String className = null;
    List<Album_entity_upload> albumList = new ArrayList<Album_entity_upload>();  //该列表显示所有相册失败上传的图片

    /**
     * Failed, succeeded and total counts and the finished flag per albumId, kept here because
     * initData replaces the row objects that also hold them.
     */
    Map<Integer, Integer> mapFaile = new HashMap<>();
    Map<Integer, Integer> mapSueceess = new HashMap<>();
    Map<Integer, Integer> mapMax = new HashMap<>();
    Map<Integer, Boolean> mapUpLoadAll = new HashMap<>();

    static Map<Integer, Boolean> mapStatus = new HashMap<>(); //选中状态

    /**
     * Index into the adapter's rows; checkCurrentPosition sets Integer.MAX_VALUE when no row
     * matches.
     */
    int CurrentPosition; //当前item位置
    /**
     * getView appends a reference on each call; onProgress prunes the cleared ones.
     */
    List<WeakReference<AlbumStateFaileImageView>> ListImage = new ArrayList<>();
    static final String ACTION_CANCER_SELECT_ALL = "action_cancer_select_all";
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CANCER_SELECT_ALL)) {
                selectAll = intent.getBooleanExtra("selectAll", false);
                albumId = intent.getIntExtra("albumId", 0);
            }
        }
    };

    public class Alubm_Faile_upload {
        public static final int STATUS_WAIT = 0;
        public static final int STATUS_UPLOADING = 1;
        public static final int STATUS_FAILED = 2;
    }

    /**
     * Receives one callback per photo from Album_task_photoUploadController and turns it into
     * per-album counts.
     */
    Interface.onPhotoUploadingListener onPhotoUploadingListener = new Interface.onPhotoUploadingListener() {
        @Override
        public void onResult(Album_entity_PhotoInfo info, boolean result, String reason) {
            // A null info changes nothing.
            if (info != null) {
                if (result) {
                    // CurrentPosition is moved to this photo's album before its counter changes.
                    // If no row has that albumId, the position is left past the end so no row changes.
                    checkCurrentPosition(info);
                    if (albumAdapter.getData().size() != 0 && CurrentPosition < albumAdapter.getData().size()) {
                        albumAdapter.getData().get(CurrentPosition).sucessCount++;
                        mapSueceess.put(albumAdapter.getData().get(CurrentPosition).albumId, albumAdapter.getData().get(CurrentPosition).sucessCount);
                    }
                    // The new count is already stored in the map, so the rebuilt row gets it back
                    // through checkAll.
                    initData();
                } else {  //失败
                    checkCurrentPosition(info);
                    if (albumAdapter.getData().size() != 0 && CurrentPosition < albumAdapter.getData().size()) {
                        albumAdapter.getData().get(CurrentPosition).faileCount++;
                        mapFaile.put(albumAdapter.getData().get(CurrentPosition).albumId, albumAdapter.getData().get(CurrentPosition).faileCount);
                    }
                    initData();
                }
                // Looked up again because initData has rebuilt the list and the album may sit at
                // another index. Example: maxCount 5, faileCount 2, sucessCount 3 gives 5 >= 5, so
                // hasUpLoadAll becomes true; with no failures it stays false.
                checkCurrentPosition(info);
                if (albumAdapter.getData().size() != 0 && CurrentPosition < albumAdapter.getData().size()) {  //防止CurrentPosition越界
                    if (albumAdapter.getData().get(CurrentPosition).faileCount > 0 &&
                            (albumAdapter.getData().get(CurrentPosition).faileCount + albumAdapter.getData().get(CurrentPosition).sucessCount >= albumAdapter.getData().get(CurrentPosition).maxCount)) {
                        albumAdapter.getData().get(CurrentPosition).hasUpLoadAll = true;
                        mapUpLoadAll.put(albumAdapter.getData().get(CurrentPosition).albumId, true);
                    } else {
                        albumAdapter.getData().get(CurrentPosition).hasUpLoadAll = false;
                        mapUpLoadAll.put(albumAdapter.getData().get(CurrentPosition).albumId, false);
                    }
                }
            }
        }

        @Override
        public void onProgress(Album_entity_PhotoInfo info, long currentSize, long totalSize) {
            // Progress goes only to the first live view tagged with this album, and only while its
            // state is 1.
            for (int i = 0; i < ListImage.size(); i++) {
                AlbumStateFaileImageView image = ListImage.get(i).get();
                if (image != null) {
                    if (String.valueOf(info.albumId).equals(image.getTag())) {
                        if (image.getState() == 1) {
                            // Example: 512 of 2048 bytes gives 25. With totalSize 0 the float
                            // division gives NaN (cast to 0) or Infinity (cast to
                            // Integer.MAX_VALUE).
                            image.setProgress((int) ((currentSize / (float) totalSize) * 100));
                        }
                        // Returns after the first match even when the state is not 1, so later
                        // views for the same album are never updated.
                        return;
                    }
                } else {
                    // i is decremented so the element that shifts into slot i is not skipped.
                    ListImage.remove(i);
                    i--;
                }
            }
        }
    };
    /**
     * Any change to the stored failed photos rebuilds the rows.
     */
    private Interface.OnLocalDataChangedListener onLocalDataChangedListener = new Interface.OnLocalDataChangedListener() {
        @Override
        public void onLocalDataChanged(int changeType) {
            initData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // setData inside initData already notifies; this call repeats it.
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData must run before initData, which filters on albumType and classId; initView
        // must run before it too, because initData calls albumAdapter.setData.
        getIntentData();
        setContentView(R.layout.album_upload_faile_layout);
        initView();
        initData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CANCER_SELECT_ALL);
        // Unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    //获取Intent传入的数据
    public void getIntentData() {
        Intent info_Intent = getIntent();
        // A missing extra gives albumType 0, so only albums of type 0 are listed.
        albumType = info_Intent.getIntExtra("albumType", 0);
        classId = info_Intent.getIntExtra("classId", 0);
        className = info_Intent.getStringExtra("className");
    }

    //初始化数据
    private void initData() {
        //重新赋值
        albumList.clear();
        // Collects the distinct albumIds of all failed photos; a null list leaves the set empty
        // and the screen empty.
        Set<Integer> albumId_result = new HashSet<>();
        for (int i = 0; AlbumDBDataCenter.localPhotoEntities != null && i < AlbumDBDataCenter.localPhotoEntities.size(); i++) {  //localPhotoEntities是个列表，里面存储的是所有上传失败的图片
            albumId_result.add(AlbumDBDataCenter.localPhotoEntities.get(i).albumId);  //先找到失败中所有的不重号的albumId
        }
        Iterator iterator = albumId_result.iterator();  //遍历所有不重号的albumId
        // Scratch list that setAlbumListData clears before filling it for each album.
        List<LocalPhotoEntity> photoEntityList = new ArrayList<>();
        while (iterator.hasNext()) {
            // Every album is scanned for every id; setAlbumListData adds a row only when the ids
            // match.
            int albumId = (int) iterator.next();
            if (AlbumDBDataCenter.albumList != null && !AlbumDBDataCenter.albumList.isEmpty()) {   //albumList是个列表，记录所有的相册
                for (int j = 0; j < AlbumDBDataCenter.albumList.size(); j++) {
                    // Type 0 accepts albums of type 0; any other value accepts only type 1 albums
                    // with the same classId.
                    if (albumType == 0) {
                        if (AlbumDBDataCenter.albumList.get(j).albumType == 0) {
                            setAlbumListData(albumId, j, photoEntityList);
                        }
                    } else {
                        //过滤不相关班级（只找classId对应的班级相册）
                        if (AlbumDBDataCenter.albumList.get(j).albumType == 1 && classId == AlbumDBDataCenter.albumList.get(j).classId) {
                            setAlbumListData(albumId, j, photoEntityList);
                        }
                    }
                }
            }
        }
        //初始化最大值
        initMaxCount();
        //重新赋值
        albumAdapter.setData(albumList);
    }

    /**
     * Adds one row holding the local paths of every failed photo of album j, then reapplies the
     * saved map values to all rows built so far.
     */
    private void setAlbumListData(int albumId, int j, List<LocalPhotoEntity> photoEntityList) {
        if (albumId == AlbumDBDataCenter.albumList.get(j).id) {
            photoEntityList.clear();
            Album_entity_upload albumUpload = new Album_entity_upload();
            albumUpload.albumName = AlbumDBDataCenter.albumList.get(j).albumName;
            albumUpload.albumId = albumId;
            // The row is only built when the album id came from localPhotoEntities, so
            // localPathList has at least one path, which getView relies on when it reads index 0.
            for (int i = 0; i < AlbumDBDataCenter.localPhotoEntities.size(); i++) {
                if (AlbumDBDataCenter.albumList.get(j).id == AlbumDBDataCenter.localPhotoEntities.get(i).albumId) {
                    photoEntityList.add(AlbumDBDataCenter.localPhotoEntities.get(i));
                }
            }
            if (albumUpload.localPathList == null) {
                albumUpload.localPathList = new ArrayList<>();
            }
            for (int k = 0; k < photoEntityList.size(); k++) {  //将photoEntityList这个相册照片信息记录，放入到albumUpload中
                albumUpload.localPathList.add(photoEntityList.get(k).localPath);   //记录当前相册中所有上传失败的图片路径
            }
            albumList.add(albumUpload);
        }
        // Runs even when the ids differ, so every scanned album reapplies the maps to the whole
        // list.
        checkAll(albumList);
    }

    //初始化最大值
    private void initMaxCount() {
        // maxCount is fixed to the failed count seen when the album is first listed. Later refreshes shrink
        // localPathList as photos succeed, but the original total still decides when an album has
        // been fully sent.
        for (int i = 0; i < albumList.size(); i++) {
            // Later calls only fill in albums not yet in mapMax. Example: album 7 first listed
            // with 4 failures gets maxCount 4; after one succeeds the row has 3 paths, but
            // maxCount stays 4.
            if (checkMaxCount || !mapMax.containsKey(albumList.get(i).albumId)) {  //如果checkMaxCount为true
                albumList.get(i).maxCount = albumList.get(i).localPathList.size();
                mapMax.put(albumList.get(i).albumId, albumList.get(i).maxCount);
            }
        }
        checkMaxCount = false;  //设置checkMaxCount为flase，确保不再进入这个分支
    }

    private void sendFailePhoto(Album_entity_upload album_entity_upload) {
        // Each stored failure is wrapped as an Album_entity_PhotoInfo and the whole album is
        // handed to the controller in one call.
        List<LocalPhotoEntity> result = AlbumDBDataCenter.getAlbumLocalPhotoEntities(album_entity_upload.albumId);  //获取当前相册所有的失败记录
        List<Album_entity_PhotoInfo> list = new ArrayList<>();
        for (LocalPhotoEntity photoEntity : result) {
            Album_entity_PhotoInfo info = new Album_entity_PhotoInfo(photoEntity);
            list.add(info);
        }
        Album_task_photoUploadController.startUploadPhotos(this, list);
    }

    private void checkCurrentPosition(Album_entity_PhotoInfo info) {
        // With duplicate albumIds the loop keeps the last matching index.
        CurrentPosition = Integer.MAX_VALUE;
        for (int i = 0; i < albumAdapter.getData().size(); i++) {
            if (albumAdapter.getData().get(i).albumId == info.albumId) {
                CurrentPosition = i;
            }
        }
    }

    private List<LocalPhotoEntity> getSelectList(Album_entity_upload album_entity_upload) {
        return AlbumDBDataCenter.getAlbumLocalPhotoEntities(album_entity_upload.albumId);
    }

    //根据选中的单张相册判断本页面全选状态
    private void checkOnclickAll() {
        // Any unselected row sets the button to "upload all" and stops; each selected row before
        // it sets "cancel all". With no rows nothing changes.
        for (int i = 0; i < albumAdapter.getData().size(); i++) {
            if (!albumAdapter.getData().get(i).status) {
                checkAll = true;
                setTitleRight("全部上传");
                break;
            }
            checkAll = false;
            setTitleRight("全部取消");
        }
    }

    //根据mapStatus,mapUpLoadAll,mapFaile,mapSueceess,mapMax重新设置albumList
    private void checkAll(List<Album_entity_upload> albumList) {
        // Map values override the row's fields; rows whose id is missing from a map keep their
        // current value.
        for (Album_entity_upload upload : albumList) {
            for (Integer integer : mapStatus.keySet()) {
                if (integer.equals(upload.albumId)) {
                    upload.status = mapStatus.get(integer);
                }
            }
            for (Integer integer : mapUpLoadAll.keySet()) {
                if (integer.equals(upload.albumId)) {
                    upload.hasUpLoadAll = mapUpLoadAll.get(integer);
                }
            }
            for (Integer integer : mapFaile.keySet()) {
                if (integer.equals(upload.albumId)) {
                    upload.faileCount = mapFaile.get(integer);
                }
            }
            for (Integer integer : mapSueceess.keySet()) {
                if (integer.equals(upload.albumId)) {
                    upload.sucessCount = mapSueceess.get(integer);
                }
            }
            for (Integer integer : mapMax.keySet()) {
                if (integer.equals(upload.albumId)) {
                    upload.maxCount = mapMax.get(integer);
                }
            }
        }
    }
    /**
     * 初始化布局
     */
    private void initView() {
        // Both listeners are removed in onDestroy.
        AlbumDBDataCenter.addDataChangeListener(onLocalDataChangedListener);  //用于LocalPhotoEntity变化时进行数据刷新
        Album_task_photoUploadController.addUploadListener(onPhotoUploadingListener);
        albumlistView = (ListView) findViewById(R.id.album_upload_falie_list);
        // Created here so that initData, called right after in onCreate, can write into it.
        albumAdapter = new AlbumFaileAdapter(this);
        albumlistView.setAdapter(albumAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumDBDataCenter.removeDataChangeListener(onLocalDataChangedListener);  //移除观察者
        Album_task_photoUploadController.removeUploadListener(onPhotoUploadingListener);
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // With no class name the title falls back to "我的相册".
        if (className == null || className.isEmpty()) {
            setTitleMiddle("我的相册");
        } else {
            setTitleMiddle(className);
        }
        setTitleRight("全部上传");

    }

    @Override
    public void onClickRight() {
        // In "upload all" mode every row is marked, saved in mapStatus and sent; otherwise every
        // row is unmarked and its uploads are cancelled. The mode then flips.
        if (checkAll) {
            for (int i = 0; i < albumAdapter.getData().size(); i++) {
                albumAdapter.getData().get(i).status = true;
                mapStatus.put(albumAdapter.getData().get(i).albumId, true);
                setTitleRight("全部取消");
                // Passes the same list back only to trigger notifyDataSetChanged.
                albumAdapter.setData(albumAdapter.getData());
                sendFailePhoto(albumAdapter.getData().get(i));
            }
            checkAll = false;
        } else {
            for (int i = 0; i < albumAdapter.getData().size(); i++) {
                albumAdapter.getData().get(i).status = false;
                mapStatus.put(albumAdapter.getData().get(i).albumId, false);
                albumAdapter.setData(albumAdapter.getData());
                setTitleRight("全部上传");
                Album_task_photoUploadController.cancelUploadPhotos_ex(this, getSelectList(albumAdapter.getData().get(i)));
            }
            checkAll = true;
        }
    }

    class ViewHolder {
        Button deleteButton;
        Button uploadButton;
        TextView alubmName;
        AlbumStateFaileImageView faileView;
        TextView PhtoSize;
    }

    class AlbumFaileAdapter extends BaseAdapter {
        List<Album_entity_upload> mList;
        Context mContext;
        boolean checkOneRight = true;  //只在第一次遇到已全部发送的相册时刷新全部上传/全部取消按钮

        public AlbumFaileAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the reference rather than a copy: initData passes albumList itself, so clearing
         * albumList also empties the adapter's data.
         */
        public void setData(List<Album_entity_upload> list) {
            mList = list;
            notifyDataSetChanged();
        }

        public List<Album_entity_upload> getData() {
            return mList;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Album_entity_upload getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are album ids.
            return getItem(position).albumId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(Album_activity_uploadFailed.this).inflate(R.layout.album_upload_faile_item, null);
                holder.deleteButton = (Button) convertView.findViewById(R.id.album_delete_upload);
                holder.uploadButton = (Button) convertView.findViewById(R.id.album_upload);
                holder.alubmName = (TextView) convertView.findViewById(R.id.album_name);
                holder.PhtoSize = (TextView) convertView.findViewById(R.id.album_photo_size);
                holder.faileView = (AlbumStateFaileImageView) convertView.findViewById(R.id.faileView);
                // Only set when a new row is inflated; recycled rows leave it untouched.
                CurrentPosition = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Album_entity_upload album_entity_upload = mList.get(position);
            ListImage.add(new WeakReference<>(holder.faileView));
            // This tag is how onProgress finds the view for an album's upload.
            holder.faileView.setTag(String.valueOf(album_entity_upload.albumId));   //将相册id和容器绑定
            // Names longer than 6 characters show their first 5 plus "..."; an 8-character name
            // shows 5 characters, a 6-character name shows all of it.
            if (album_entity_upload.albumName.length() > 6) {
                holder.alubmName.setText(album_entity_upload.albumName.substring(0, 5) + "...");
            } else {
                holder.alubmName.setText(album_entity_upload.albumName);
            }
            if (album_entity_upload.faileCount > 0) {  //当前相册存在需要重新尝试上传的项
                // Example: faileCount 2 with 5 paths shows the photo at index 2; a faileCount of 5
                // or more shows index 0.
                if (album_entity_upload.faileCount < album_entity_upload.localPathList.size()) {  //如果有失败的次数，但又小于要上传的数量
                    FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(album_entity_upload.faileCount), holder.faileView, new FileCacheForImage.Options());
                } else {
                    FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(0), holder.faileView, new FileCacheForImage.Options());
                }
            } else {
                FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(0), holder.faileView, new FileCacheForImage.Options());
            }
            // Handles one broadcast for this album: it clears the pending id and flag, resets the
            // title to "upload all" and unselects the row.
            if (albumId != 0 && albumId == album_entity_upload.albumId) {   //收到取消全选的广播后，将albumId置为0，同时将checkAll设置为true
                if (selectAll) {
                    albumId = 0;
                    checkAll = true;
                    selectAll = false;  //当前没有进行全选
                    setTitleRight("全部上传");
                    album_entity_upload.status = false;
                    mapStatus.put(album_entity_upload.albumId, false);
                }
            }
            if (album_entity_upload.status) {  //当前相册正在上传
                holder.uploadButton.setText("取消");
                holder.PhtoSize.setText("正在上传...");
                holder.faileView.setState(1);  //faileView是列表中的重新上传的控件
            } else {
                holder.uploadButton.setText("上传");
                holder.PhtoSize.setText(album_entity_upload.localPathList.size() + "张图片上传失败");
                holder.faileView.setState(2);
            }
            // A finished album with failures returns to the failed state and its remaining uploads
            // are cancelled.
            if (album_entity_upload.hasUpLoadAll && album_entity_upload.faileCount > 0) {  //说明当前相册里面的所有照片已经发送过了，有成功的，也有失败的
                // Only the first finished album seen by this adapter refreshes the title button.
                if (checkOneRight) {
                    checkOnclickAll();
                    checkOneRight = false;
                }
                holder.faileView.setState(2);
                holder.PhtoSize.setText(album_entity_upload.faileCount + "张图片上传失败");
                FileCacheForImage.DisplayImage(album_entity_upload.localPathList.get(0), holder.faileView, new FileCacheForImage.Options());
                album_entity_upload.status = false;
                mapStatus.put(album_entity_upload.albumId, false);
                holder.uploadButton.setText("上传");
                // Zeroing faileCount and saving it in mapFaile keeps this block from running again
                // on the next bind.
                album_entity_upload.faileCount = 0;
                mapFaile.put(album_entity_upload.albumId, album_entity_upload.faileCount);
                Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_uploadFailed.this, getSelectList(album_entity_upload));
            }
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.Build(Album_activity_uploadFailed.this)
                            .setTitle("")
                            .setMessage("确定将该相册所有上传失败的照片删除？")
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Uploads are cancelled before the stored failures of the
                                    // album are removed.
                                    Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_uploadFailed.this, getSelectList(album_entity_upload));
                                    AlbumDBDataCenter.removeAllLocalPhotoEntitiesByAlbumId(Album_activity_uploadFailed.this, album_entity_upload.albumId);
                                }
                            }).showconfirm();
                }
            });
            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this album between uploading and idle, saves the state in mapStatus,
                    // then updates the title button and redraws.
                    if (!album_entity_upload.status) {
                        album_entity_upload.status = true;
                        mapStatus.put(album_entity_upload.albumId, true);
                        sendFailePhoto(album_entity_upload);
                        checkOnclickAll();
                        notifyDataSetChanged();
                    } else {
                        album_entity_upload.status = false;
                        mapStatus.put(album_entity_upload.albumId, false);
                        Album_task_photoUploadController.cancelUploadPhotos_ex(Album_activity_uploadFailed.this, getSelectList(album_entity_upload));
                        checkOnclickAll();
                        notifyDataSetChanged();
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap opens AlbumUploadStateActivity with the albumId in the
                    // "IntentData" extra.
                    Intent intent = new Intent(Album_activity_uploadFailed.this, AlbumUploadStateActivity.class);
                    intent.putExtra("IntentData", album_entity_upload.albumId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
