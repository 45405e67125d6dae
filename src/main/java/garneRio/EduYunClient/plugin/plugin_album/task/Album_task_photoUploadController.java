/*
 * Holds, in static fields, the upload state shared by every upload task, and is the entry point to
 * start and cancel uploads. tasks maps a photo's localId to the task that owns it, resources maps
 * it to the queued entity, and listeners receive results and progress. Upload threads and the
 * callers here both add and remove these entries. Starting a batch builds one task per call, and
 * its constructor registers the photos before its thread starts.
 */
package garneRio.EduYunClient.plugin.plugin_album.task;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;

/**
 * Description: 管理上传任务和上传监听器
 */
public class Album_task_photoUploadController {
    public static Map<String, Album_task_photoUpload> tasks = new HashMap<>();
    public static Map<String, Album_entity_PhotoInfo> resources = new HashMap<>();//put后再run
    public static List<Interface.onPhotoUploadingListener> listeners = new ArrayList<>();//listeners传递上传回调

    public static void startUploadPhotos(Activity activity, List<Album_entity_PhotoInfo> entities){
        Album_task_photoUpload task = new Album_task_photoUpload(activity, entities);
        task.start();
    }

    public static void cancelUploadPhotos_ex(Context context, List<LocalPhotoEntity> localPhotoEntityList){
        // A null list does nothing. Each photo is taken out of its owning task, if one is
        // registered, and marked status 2. The database copy is updated only when the photo is
        // still in localPhotoEntities.
        for (int i = 0; localPhotoEntityList != null && i < localPhotoEntityList.size(); i++){
            LocalPhotoEntity localPhotoEntity = localPhotoEntityList.get(i);
            //在线程之列就remove
            if (tasks.containsKey(localPhotoEntity.localId)){
                Album_task_photoUpload uploadTask = tasks.get(localPhotoEntity.localId);
                uploadTask.cancelPhotoUpload(localPhotoEntity.localId);
            }

            localPhotoEntity.status = 2;
            //如果已经在库里面就更新
            if (Album_task_photoUpload.isEntityExists(localPhotoEntity.localId)){
                AlbumDBDataCenter.insertOrUpdatePhotoEntities(context, new Album_entity_PhotoInfo(localPhotoEntity));
            }
        }
    }

    public static void addUploadListener(Interface.onPhotoUploadingListener listener){
        // Null is ignored, and a listener already present is not added twice.
        if (listener == null){
            return;
        }
        if (listeners == null){
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeUploadListener(Interface.onPhotoUploadingListener listener){
        if (listeners == null || listener == null)
            return;
        listeners.remove(listener);
    }
}
