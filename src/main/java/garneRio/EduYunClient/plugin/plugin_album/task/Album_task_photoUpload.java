/*
 * Uploads a batch of album photos one at a time on its own thread, in two steps. First the
 * compressed image file goes to OSS storage, then a TCP request (23, 6) registers the stored URL
 * with the album. The constructor drops photos that are already uploading or already queued, and
 * records the rest in the controller's shared resources and tasks maps. Each reply or failure
 * removes its photo again from mList, resources and tasks. The run loop treats status 3 on the
 * head photo as in flight and waits until a callback removes it. Results and progress reach the
 * controller's listeners on the main thread.
 */
package garneRio.EduYunClient.plugin.plugin_album.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Description: 上传线程
 */
public class Album_task_photoUpload extends Thread{
    private static final HandlerThread sThread;
    static{
        sThread = new HandlerThread(Album_task_photoUpload.class.getSimpleName());
        sThread.start();
    }

    private Activity mContext;
    private onTcpListener add_Photo_listener;
    private List<Album_entity_PhotoInfo> mList = new ArrayList<>();

    /**
     * Mutates the caller's list in place, which is also mList. Afterwards it holds only photos
     * that had neither status 3 nor a key in resources, each now set to status 1 and registered.
     * The i-- after each remove keeps the index on the element that slid into the gap: [A(3),
     * B(already queued), C] leaves [C]. Every survivor maps to this task in tasks, so cancellation
     * can find the task by localId, and all survivors are written to the database.
     */
    public Album_task_photoUpload(Activity context, List<Album_entity_PhotoInfo> list) {
        mContext = context;
        mList = list;
        for (int i = 0; i < list.size(); i++) {
            Album_entity_PhotoInfo entity = list.get(i);
            if (entity.status == 3){//在这里过滤掉那些正在上传的
                list.remove(i--);
            }else {
                //这里也过滤那些已经添加进上传列表的
                if (Album_task_photoUploadController.resources.containsKey(entity.localId)) {
                    list.remove(i--);
                } else {
                    entity.status = 1;
                    Album_task_photoUploadController.resources.put(entity.localId, entity);
                }
            }
        }

        //添加任务
        for (Album_entity_PhotoInfo entity : list){
            Album_task_photoUploadController.tasks.put(entity.localId, this);
        }
        AlbumDBDataCenter.insertOrUpdatePhotoEntities(context, list);//无论存不存在都插入
    }

    private void initHandler(){
        // Must run before the first requestAddPhoto, since that passes add_Photo_listener to
        // startTcp; run calls it once before its loop.
        add_Photo_listener = new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                onNetworkResponse(result);
            }
        };
    }

    /**
     * Handles the reply to the add-photo request, with the photo carried as the request's extend
     * object. Whatever the outcome, the photo first leaves mList, resources and tasks, which lets
     * the run loop move past it.
     */
    private void onNetworkResponse(TcpResult result){
        if (result == null){
            return;
        }
        if (result.getExtend() instanceof Album_entity_PhotoInfo){
            final Album_entity_PhotoInfo entityFinal = (Album_entity_PhotoInfo) result.getExtend();
            removeKey(entityFinal.localId);
            if (Album_task_photoUploadController.resources.containsKey(entityFinal.localId)){
                Album_task_photoUploadController.resources.remove(entityFinal.localId);
            }
            Album_task_photoUploadController.tasks.remove(entityFinal.localId);
            if (result.isSuccessed()){
                try {
                    JSONObject object = new JSONObject(result.getContent());
                    // A res other than 1, including a missing key read as 0, counts as failure
                    // even though the transport succeeded.
                    final int res = object.optInt("res");
                    if (res != 1){
                        //上传失败
                        if (!isEntityExists(entityFinal.localId)){
                            return;//已经清理了
                        }
                        entityFinal.status = 2;
                        AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entityFinal);
                        AlbumDBDataCenter.removeLocalPhotoEntity(mContext, entityFinal);
                        if (Album_task_photoUploadController.listeners == null || Album_task_photoUploadController.listeners.isEmpty()){
                            //没有监听器时不通知
                        }else {
                            // Listeners are called on the main looper, and the list is read when
                            // the Runnable runs, not when it is posted.
                            new Handler(mContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < Album_task_photoUploadController.listeners.size(); i++) {
                                        // This failure path reports false to listeners.
                                        Album_task_photoUploadController.listeners.get(i).onResult(entityFinal, false, null);
                                    }
                                }
                            });
                        }
                    }else {
                        // Under optInt and optString, missing keys become 0 and empty strings.
                        entityFinal.id = object.optInt("album_photo_id");//成功了，返回id
                        entityFinal.url = object.optString("photo_url");
                        entityFinal.urlThumbnail = object.optString("photo_thumbnail_url");
                        entityFinal.isLocal = false;
                        entityFinal.status = 5;
                        //把本地压缩图缓存为缩略图地址对应的文件
                        FileCacheUtil.cacheLocalFile(mContext, entityFinal.urlThumbnail, PictureCompress.compressPictureForUniqueFile(mContext, entityFinal.localPath, 0, true));
                        AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entityFinal);
                        AlbumDBDataCenter.removeLocalPhotoEntity(mContext, entityFinal);
                        if (Album_task_photoUploadController.listeners == null || Album_task_photoUploadController.listeners.isEmpty()){
                            //没有监听器时不通知
                        }else {
                            new Handler(mContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < Album_task_photoUploadController.listeners.size(); i++) {
                                        Album_task_photoUploadController.listeners.get(i).onResult(entityFinal, true, null);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON leaves the photo out of every queue, with no
                    // status written and no listener called.
                    e.printStackTrace();
                }
            }else {
                // Transport failure takes the same path as a res other than 1: status 2 is stored
                // and listeners get false.
                if (!isEntityExists(entityFinal.localId)){
                    return;//已经清理了
                }
                entityFinal.status = 2;
                AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entityFinal);
                AlbumDBDataCenter.removeLocalPhotoEntity(mContext, entityFinal);
                if (Album_task_photoUploadController.listeners == null || Album_task_photoUploadController.listeners.isEmpty()){
                    //没有监听器时不通知
                }else {
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < Album_task_photoUploadController.listeners.size(); i++) {
                                Album_task_photoUploadController.listeners.get(i).onResult(entityFinal, false, null);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Second step: registers the OSS path with the album. is_finished comes from
     * AlbumDBDataCenter.isLastPhotoNeedUpload for the photo's localOperCode. The reply comes back
     * to onNetworkResponse through add_Photo_listener, with the entity as the extend object.
     */
    private void requestAddPhoto(Album_entity_PhotoInfo entity){
        try {
            JSONObject object = new JSONObject();
            object.put("album_id", entity.albumId);
            object.put("photo_url", entity.url);
            object.put("uid", BaseData.getInstance(mContext).uid);
            object.put("photo_remark", entity.photoDescription);
            object.put("is_finished", AlbumDBDataCenter.isLastPhotoNeedUpload(entity.localOperCode));
            object.put("local_oper_code", entity.localOperCode);
            HostImpl.getHostInterface(mContext).startTcp(mContext, 23, 6, object.toString(), entity, add_Photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        if (mList == null || mList.isEmpty()){
            return;
        }
        initHandler();
        // The loop ends only when every photo has left mList, through a callback, removeKey or
        // cancelPhotoUpload, or when Interface.isNeedLoad is seen set while waiting. The flag is
        // cleared, so only one waiting loop consumes it.
        while (!mList.isEmpty()){
            // upload returns before its network work is done, so this 200 ms polling keeps uploads
            // one at a time.
            if (mList.get(0).status == 3){//正在上传中，继续等待
                try {
                    Thread.sleep(200);
                    if (Interface.isNeedLoad){
                        Interface.isNeedLoad = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                // Storing status 3 before uploading makes the next pass wait instead of starting
                // the same photo again.
                mList.get(0).status = 3;
                AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, mList.get(0));
                Album_entity_PhotoInfo entity = mList.get(0);
                String compressPath = PictureCompress.compressPictureForUniqueFile(mContext, entity.localPath, entity.compressType, true);
                // The OSS name is derived from the compressed file, and the flag passed is true
                // only for compressType 2.
                upload(mContext, "album/", OSSUtil.getOSSPictureName(compressPath, entity.compressType == 2), compressPath, entity);
            }
        }
    }

    /**
     * Returns once the OSS upload has started; the result arrives later in the listener. The local
     * mContext is the application context and is used for database writes and main-looper
     * handlers.
     */
    public void upload(Context context, String dir, String targetPictureName, String compressPath, final Album_entity_PhotoInfo entity){
        final Context mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(dir)) {
            // An Error is not caught by run, so the thread ends.
            throw new Error("Directory can not null");
        }
        // If compression gave no path, the photo is marked failed and leaves this task, so the
        // run loop goes on to the next one.
        if (TextUtils.isEmpty(compressPath)) {
            entity.status = 2;
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entity);
            Album_task_photoUploadController.tasks.remove(entity.localId);
            removeKey(entity.localId);
            return;
        }
        File file = new File(compressPath);
        // A missing file removes every database record for the localId rather than marking it
        // failed, and no listener is told.
        if (!file.exists()) {
            AlbumDBDataCenter.removeAllUploadPhotoEntitiesByLocalId(mContext, entity.localId);//删除数据库
            Album_task_photoUploadController.tasks.remove(entity.localId);
            removeKey(entity.localId);
            return;
        }
        // Objects go under dir/albumId/, for example album/12/ for album 12.
        dir = dir + entity.albumId + File.separator;

        OSSUtil.getInstance(context).upload_ex(dir, targetPictureName, compressPath, new OSSUtil.onUploadListener() {
            @Override
            public void result(String serverUrl, String data, String error) {
                if (!TextUtils.isEmpty(serverUrl)) {//上传成功
                    // Both the in-memory list and localPhotoEntities must still hold the photo;
                    // otherwise it was cancelled or deleted during the upload, and the uploaded
                    // file is not registered.
                    if (!containsKey(entity.localId) || !isEntityExists(entity.localId)) {//判断task是否被提前删除 和 删除数据库信息
                        Album_task_photoUploadController.tasks.remove(entity.localId);
                        return;
                    }
                    if (!Album_task_photoUploadController.resources.containsKey(entity.localId)){
                        //queue已经删除
                        return;
                    }
                    //云端更新
                    entity.url = entity.albumId + File.separator + serverUrl;
                    requestAddPhoto(entity);
                } else {
                    //上传失败
                    if (!containsKey(entity.localId) || !isEntityExists(entity.localId)) {
                        //已被移除，不更新
                    }else {
                        entity.status = 2;
                        AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entity);
                        if (Album_task_photoUploadController.listeners != null && !Album_task_photoUploadController.listeners.isEmpty()){
                            new Handler(mContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < Album_task_photoUploadController.listeners.size(); i++) {
                                        Album_task_photoUploadController.listeners.get(i).onResult(entity, false, null);
                                    }
                                }
                            });
                        }
                    }

                    // Cleanup runs whether or not the failure was reported, so run goes on to the
                    // next photo.
                    removeKey(entity.localId);
                    Album_task_photoUploadController.tasks.remove(entity.localId);
                    if (Album_task_photoUploadController.resources.containsKey(entity.localId)) {
                        Album_task_photoUploadController.resources.remove(entity.localId);
                    }
                }
            }

            @Override
            public void progress(final int progress, final long currentSize, final long totalSize) {
                //进度条
                Album_entity_PhotoInfo photoEntity = AlbumDBDataCenter.getPhotoEntity(entity.localId);
                // Progress is forwarded only while the stored copy still reads status 3, so a
                // photo set to 2 stops reporting.
                if (photoEntity == null || photoEntity.status != 3 || Album_task_photoUploadController.listeners == null || Album_task_photoUploadController.listeners.isEmpty()){
                    return;
                }
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < Album_task_photoUploadController.listeners.size(); i++) {
                            Album_task_photoUploadController.listeners.get(i).onProgress(entity, currentSize, totalSize);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the photo from this task's list, along with any entry whose localId is empty, and from
     * the shared maps. An upload already in flight is not stopped, but its callbacks then miss the
     * key: success returns without registering, and failure cleans up silently.
     */
    public void cancelPhotoUpload(String key){//取消上传图片
        if (TextUtils.isEmpty(key)){
            return;
        }
        for (int i = 0; i < mList.size(); i++){
            if (TextUtils.isEmpty(mList.get(i).localId) || mList.get(i).localId.equals(key)){
                mList.remove(i--);
            }
        }
        if (Album_task_photoUploadController.resources.containsKey(key)) {
            Album_task_photoUploadController.resources.remove(key);
        }
        Album_task_photoUploadController.tasks.remove(key);
    }

    //遍历当前任务列表
    public boolean containsKey(String key){
        if (TextUtils.isEmpty(key))
            return false;
        // An entry with an empty localId never matches.
        for (int i = 0; i < mList.size(); i++){
            if (!TextUtils.isEmpty(mList.get(i).localId) && mList.get(i).localId.equals(key)){
                return true;
            }
        }
        return false;
    }

    //从当前任务列表中删除
    public void removeKey(String key){
        if (TextUtils.isEmpty(key))
            return;
        // Unlike containsKey, this also removes entries whose localId is empty.
        for (int i = 0; i < mList.size(); i++){
            if (TextUtils.isEmpty(mList.get(i).localId) || mList.get(i).localId.equals(key)){
                mList.remove(i--);
            }
        }
    }


    public static boolean isEntityExists(String key){
        // Linear scan of AlbumDBDataCenter.localPhotoEntities by localId; upload callbacks read a
        // miss as the photo having been cleared.
        for (LocalPhotoEntity entity : AlbumDBDataCenter.localPhotoEntities){
            if (entity.localId.equals(key)){
                return true;
            }
        }
        return false;
    }
}
