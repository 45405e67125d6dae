/*
 * Keeps the user's photo albums, local photos and uploaded photos as static in-memory lists, and
 * mirrors them to three database tables opened with the current user's uid. init reads all three
 * tables on the single worker thread and publishes the results on the main thread. The query
 * methods then filter these lists in memory. Each mutation method edits a list in place on the
 * calling thread, queues a save of a snapshot of the whole list on the same worker, and posts one
 * change callback per listener to the main thread. Until init's results arrive, the lists are the
 * empty ones created with the fields.
 */
package garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntityDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntityDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntityDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AlbumDBDataCenter {
    //DB infa
    public static final ExecutorService SEXEC = Executors
            .newSingleThreadExecutor();

    // user infa
    public static List<PhotoAlbumEntity> albumList = new ArrayList<PhotoAlbumEntity>();// 相册列表(所有)
    public static List<LocalPhotoEntity> localPhotoEntities = new ArrayList<LocalPhotoEntity>();//本地相片列表
    public static List<UploadPhotoEntity> uploadPhotoEntities = new ArrayList<UploadPhotoEntity>();//已上传的相片列表(服务器信息+本地信息)

    /**
     * Callbacks that run on the main thread after each change; addDataChangeListener skips a
     * listener that is already present by equals, so each one is called at most once per
     * notification.
     */
    public static List<Interface.OnLocalDataChangedListener> dataChangeListeners = new ArrayList<Interface.OnLocalDataChangedListener>();

    public static void init(final Context context) {
        // uid is read on the calling thread before the task is queued, so the DAOs inside the task
        // use the user who was current at the call.
        final long uid = BaseData.getInstance(context).uid;
        SEXEC.execute(new Runnable() {
            @Override
            public void run() {

                // 查询数据表
                PhotoAlbumEntityDBImpl albumDAO = new PhotoAlbumEntityDBImpl(context, uid);
                final List<PhotoAlbumEntity> albums = albumDAO.find();
                LocalPhotoEntityDBImpl localDAO = new LocalPhotoEntityDBImpl(context, uid);
                // The loaded lists replace the fields on the main thread, once all three are read.
                final List<LocalPhotoEntity> locals = localDAO.find();
                //将所有本地相片的状态置为 2
                Iterator<LocalPhotoEntity> localIt = locals.iterator();
                // Every local row is set to status 2 whatever its previous value, and the list is
                // saved back right after, so the table matches what is about to be published.
                while (localIt.hasNext()) {
                    LocalPhotoEntity localEntity = localIt.next();
                    localEntity.status = 2;
                }
                localDAO.save(locals);

                UploadPhotoEntityDBImpl uploadDAO = new UploadPhotoEntityDBImpl(context, uid);
                final List<UploadPhotoEntity> uploads = uploadDAO.find();
                // All three fields are reassigned inside one main-thread task, so code on the main
                // thread sees either all the old lists or all the new ones.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        albumList = albums;
                        localPhotoEntities = locals;
                        uploadPhotoEntities = uploads;
                        // This posts a further task rather than calling listeners directly, so the
                        // callbacks run after this task has returned.
                        notificationDataChanged(context);
                    }
                });
            }
        });
    }

    /**
     * Posts one task to the main looper that calls onLocalDataChanged(1) on each listener in list
     * order. The list is read when the task runs, so a listener added or removed between posting
     * and running is counted as it is at that moment. Callers on any thread therefore get their
     * callbacks on the main thread.
     */
    private static void notificationDataChanged(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < dataChangeListeners.size(); i++) {
                    dataChangeListeners.get(i).onLocalDataChanged(1);
                }
            }
        });
    }

    public static void addDataChangeListener(Interface.OnLocalDataChangedListener listener) {
        if (!dataChangeListeners.contains(listener)) dataChangeListeners.add(listener);
    }

    public static void removeDataChangeListener(Interface.OnLocalDataChangedListener listener) {
        // Removes the first equal entry; because add never inserts a duplicate, that is the only
        // one.
        if (dataChangeListeners.contains(listener)) dataChangeListeners.remove(listener);
    }

    // 获取某个班级的所有相册
    public static List<PhotoAlbumEntity> getClassPhotoAlbumEntities(int classId) {
        // Builds a new list of albums with albumType 1 and the given classId, in albumList order;
        // no match gives an empty list, not null.
        List<PhotoAlbumEntity> classAlbumList = new ArrayList<PhotoAlbumEntity>();
        for (int i = 0; i < albumList.size(); i++) {
            PhotoAlbumEntity album = albumList.get(i);
            if (album.albumType == 1 && album.classId == classId) {
                classAlbumList.add(album);
            }
        }
        return classAlbumList;
    }

    // 获取某个相册所有的本地相片
    public static List<LocalPhotoEntity> getAlbumLocalPhotoEntities(int albumId) {
        // Returns null only when the field itself is null; otherwise returns a new, possibly empty
        // list sorted by LocalPhotoComparator, newest uploadTime first.
        if (localPhotoEntities != null) {
            List<LocalPhotoEntity> photoList = new ArrayList<LocalPhotoEntity>();
            for (LocalPhotoEntity local : localPhotoEntities) {
                if (local.albumId == albumId) {
                    photoList.add(local);
                }
            }
            Collections.sort(photoList, new LocalPhotoComparator());//按时间排序
            return photoList;
        }
        return null;
    }

    // 获取某个相册所有的上传相片
    public static List<UploadPhotoEntity> getAlbumUploatPhotoEntities(int albumId) {
        // Same album filter as the local variant but unsorted, so photos keep their order in
        // uploadPhotoEntities.
        if (uploadPhotoEntities != null) {
            List<UploadPhotoEntity> photoList = new ArrayList<UploadPhotoEntity>();
            for (UploadPhotoEntity upload : uploadPhotoEntities) {
                if (upload.albumId == albumId) {
                    photoList.add(upload);
                }
            }
            return photoList;
        }
        return null;
    }

    // 获取某个用户上传的相册(不包括班级相册)
    public static List<PhotoAlbumEntity> getUserPhotoAlbumEntities(long userId) {
        // Only albumType 0 albums whose creatorId matches; type 1 albums are left out even when
        // this user created them.
        List<PhotoAlbumEntity> userAlbumList = new ArrayList<PhotoAlbumEntity>();
        for (int i = 0; i < albumList.size(); i++) {
            PhotoAlbumEntity album = albumList.get(i);
            if (album.albumType == 0 && album.creatorId == userId) {
                userAlbumList.add(album);
            }
        }
        return userAlbumList;
    }

    // 根据本地ID获取对应的相片
    public static Album_entity_PhotoInfo getPhotoEntity(String localId) {
        // Linear scan; the first local photo whose localId equals the argument is wrapped in a new
        // Album_entity_PhotoInfo, and no match returns null.
        for (int i = 0; i < localPhotoEntities.size(); i++) {
            LocalPhotoEntity photo = localPhotoEntities.get(i);
            if (photo.localId.equals(localId)) {
                return new Album_entity_PhotoInfo(photo);
            }
        }
        return null;
    }

    // 根据相片ID获取对应的相片
    public static Album_entity_PhotoInfo getPhotoEntity(int photoId) {
        // Counterpart of the String overload: searches uploaded photos by numeric id instead of
        // local photos by localId.
        for (int i = 0; i < uploadPhotoEntities.size(); i++) {
            UploadPhotoEntity photo = uploadPhotoEntities.get(i);
            if (photo.id == photoId) {
                return new Album_entity_PhotoInfo(photo);
            }
        }
        return null;
    }


    // 查该 localOperCode 相片 是否最后一个需要上传的
    public static boolean isLastPhotoNeedUpload(String localOperCode) {
        // Counts local photos that share this localOperCode and returns true when there is at most
        // one, including none. Example: two queued photos with the same code give size 2 and
        // false; after one is removed the count is 1 and the result is true.
        int size = 0;
        for (int i = 0; i < localPhotoEntities.size(); i++) {
            LocalPhotoEntity local = localPhotoEntities.get(i);
            if (local.localOperCode.equals(localOperCode)) {
                size++;
            }
        }
        return size == 1 || size == 0;
    }

    /**
     * 删除集合中所有此班级的相册信息
     *
     * @param context
     * @param classId
     */
    public static void removePhotoAlbumEntities(Context context, int classId) {
        final long uid = BaseData.getInstance(context).uid;
        // Matches on classId only, so every album with this classId goes whatever its albumType.
        for (int i = 0; i < albumList.size(); i++) {
            if (albumList.get(i).classId == classId) {
                // 删除本地数据
                albumList.remove(i);
                // Stepping i back makes the next pass read the element that moved into slot i.
                // Example: [A, B, C] with A and B matching: removing A at i = 0 shifts B to 0, i
                // becomes -1, the loop's i++ brings it back to 0 and B is removed too.
                i--;
            }
        }
        // 更新标表
        updateAlbumEntities(context, albumList);
        // The save was only queued on SEXEC, so listeners on the main thread may run before the
        // table write has finished.
        notificationDataChanged(context);
    }

    /**
     * 删除集合中所有此用户创建的相册信息
     *
     * @param context
     * @param userId
     */
    public static void removePhotoAlbumEntities(Context context, long userId) {
        final long uid = BaseData.getInstance(context).uid;
        for (int i = 0; i < albumList.size(); i++) {
            // Matches on creatorId only, so every album this user created is dropped, whatever its
            // albumType.
            if (albumList.get(i).creatorId == userId) {
                // 删除本地数据
                albumList.remove(i);
                i--;
            }
        }
        // 更新标表
        updateAlbumEntities(context, albumList);
        notificationDataChanged(context);
    }

    /**
     * 删除此集合中所有相册的相册信息
     *
     * @param context
     * @param albumEntities
     */
    public static void removePhotoAlbumEntities(Context context, List<PhotoAlbumEntity> albumEntities) {
        // Null or empty input returns at once, with no save and no notification.
        if (albumEntities == null || albumEntities.isEmpty()) {
            return;
        }
        final long uid = BaseData.getInstance(context).uid;
        for (int i = 0; i < albumEntities.size(); i++) {
            PhotoAlbumEntity entity = albumEntities.get(i);
            // Albums are matched by id; entries of albumEntities that are not in albumList change
            // nothing.
            for (int j = 0; j < albumList.size(); j++) {
                int albumId = albumList.get(j).id;
                if (entity.id == albumId) {
                    albumList.remove(j);
                }
            }
        }
        // 更新标表
        updateAlbumEntities(context, albumList);
        notificationDataChanged(context);
    }

    /**
     * 删除此相册的相册信息
     *
     * @param context
     * @param albumEntity
     */
    public static void removePhotoAlbumEntities(Context context, PhotoAlbumEntity albumEntity) {
        final long uid = BaseData.getInstance(context).uid;
        for (int i = 0; i < albumList.size(); i++) {
            int albumId = albumList.get(i).id;
            // Matches by id against the given album, then rewrites the whole album table from the
            // remaining albumList.
            if (albumEntity.id == albumId) {
                albumList.remove(i);
            }
        }
        // 更新标表
        updateAlbumEntities(context, albumList);
        notificationDataChanged(context);


    }

    /**
     * 删除或添加此集合中相册的相册信息
     *
     * @param context
     * @param albumEntities
     */
    public static void insertOrUpdateAlbumEntities(Context context, List<PhotoAlbumEntity> albumEntities) {
        if (albumEntities == null || albumEntities.isEmpty()) {
            return;
        }
        final long uid = BaseData.getInstance(context).uid;
        // Each incoming album replaces every entry with the same id, or is appended when no entry
        // matches. Example: albumList ids [3, 5] and input ids [5, 7] give [3, 5', 7], where 5' is
        // the incoming object.
        for (int i = 0; i < albumEntities.size(); i++) {
            PhotoAlbumEntity entity = albumEntities.get(i);
            boolean isnew = true;
            for (int j = 0; j < albumList.size(); j++) {
                int albumId = albumList.get(j).id;
                if (entity.id == albumId) {
                    albumList.set(j, entity);
                    isnew = false;
                }
            }
            // 新增
            if (isnew) albumList.add(entity);
        }
        // 更新标表
        updateAlbumEntities(context, albumList);
        notificationDataChanged(context);
    }

    /**
     * 删除或添加此相册的相册信息
     *
     * @param context
     * @param albumEntity
     */
    public static void insertOrUpdateAlbumEntities(Context context, PhotoAlbumEntity albumEntity) {
        final long uid = BaseData.getInstance(context).uid;
        // Single-album form of the list overload: replace by id if present, otherwise append, then
        // save and notify.
        boolean isnew = true;
        for (int i = 0; i < albumList.size(); i++) {
            int albumId = albumList.get(i).id;
            if (albumEntity.id == albumId) {
                albumList.set(i, albumEntity);
                isnew = false;
            }
        }
        // 新增
        if (isnew) albumList.add(albumEntity);
        // 更新标表
        updateAlbumEntities(context, albumList);
        notificationDataChanged(context);
    }

    /**
     * 删除此相册的所有相片信息(包括未上传的、上传中、上传过的)
     *
     * @param context
     * @param albumId
     */
    public static void removeAllPhotoEntitiesByAlbumId(Context context, int albumId) {
        final long uid = BaseData.getInstance(context).uid;
        // Both the local and the upload list lose every photo of this album; both tables are then
        // saved and one notification covers both edits.
        for (int i = 0; i < localPhotoEntities.size(); i++) {
            if (localPhotoEntities.get(i).albumId == albumId) {
                localPhotoEntities.remove(i);
                i--;
            }
        }
        for (int j = 0; j < uploadPhotoEntities.size(); j++) {
            if (uploadPhotoEntities.get(j).albumId == albumId) {
                uploadPhotoEntities.remove(j);
                j--;
            }
        }
        // 更新标表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        insertOrUpdateUploadEntities(context, uploadPhotoEntities);
        notificationDataChanged(context);
    }

    /**
     * 删除此集合中所有的相片信息(包括未上传的、上传中)
     *
     * @param context
     * @param list
     */
    public static void removeLocalPhotoEntities_ex(Context context, List<LocalPhotoEntity> list) {
        // Null or empty input returns before any list, table or listener is touched.
        if (list == null || list.isEmpty()) {
            return;
        }
        final long uid = BaseData.getInstance(context).uid;
        for (int i = 0; i < list.size(); i++) {
            LocalPhotoEntity entity = list.get(i);
            for (int j = 0; j < localPhotoEntities.size(); j++) {
                String loclId = localPhotoEntities.get(j).localId;
                // Matching is by localId string, and every local entry with that id is removed,
                // not just the first.
                if (loclId.equals(entity.localId)) {
                    localPhotoEntities.remove(j);
                    j--;
                }
            }
        }
        // 更新标表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        notificationDataChanged(context);
    }

    //删除 localId 相同的item
    public static void removeLocalPhotoEntity(Context context, Album_entity_PhotoInfo info) {
        final long uid = BaseData.getInstance(context).uid;
        // The info is converted only so its localId can be compared; the converted entity is not
        // stored.
        LocalPhotoEntity entity = new LocalPhotoEntity(info);
        for (int j = 0; j < localPhotoEntities.size(); j++) {
            LocalPhotoEntity local = localPhotoEntities.get(j);
            if (local.localId.equals(entity.localId)) {
                localPhotoEntities.remove(j);
                j--;
            }
        }
        // 更新标表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        notificationDataChanged(context);
    }

    /**
     * 删除此集合中所有的相片信息(包括未上传的、上传中)
     *
     * @param context
     * @param localPath
     */
    public static void removeAllUploadPhotoEntitiesByLocalPath(Context context, String localPath) {
        final long uid = BaseData.getInstance(context).uid;
        for (int j = 0; j < localPhotoEntities.size(); j++) {
            String loclId = localPhotoEntities.get(j).localPath;
            // Matches on localPath rather than localId; only local photos are affected and only
            // the local table is saved.
            if (loclId.equals(localPath)) {
                localPhotoEntities.remove(j);
                j--;
            }
        }
        // 更新标表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        notificationDataChanged(context);
    }

    /**
     * 删除此集合中所有的相片信息(包括已上传)
     *
     * @param context
     * @param idList
     */
    public static void removeAllUploadPhotoEntitiesByLocalId(Context context, List<Integer> idList) {
        // Null or empty idList returns before anything is touched.
        if (idList == null || idList.isEmpty()) {
            return;
        }
        final long uid = BaseData.getInstance(context).uid;
        for (int j = 0; j < uploadPhotoEntities.size(); j++) {
            // For each uploaded photo the inner loop looks for its id in idList. On a hit the
            // photo is removed, j steps back so the element shifted into slot j is checked next,
            // and break stops the removed index being tested against the remaining ids.
            for (int i = 0; i < idList.size(); i++) {
                if (uploadPhotoEntities.get(j).id == idList.get(i).intValue()) {
                    uploadPhotoEntities.remove(j);
                    j--;
                    break;
                }
            }
        }
        // 更新标表
        insertOrUpdateUploadEntities(context, uploadPhotoEntities);
        notificationDataChanged(context);
    }

    /**
     * 删除本地路径相同的本地相片信息
     *
     * @param context
     * @param localPath
     */
    public static void removeAllUploadPhotoEntitiesByLocalId(Context context, String localPath) {
        final long uid = BaseData.getInstance(context).uid;
        // Removes local photos whose localPath equals the argument; uploaded photos are untouched
        // and only the local table is saved.
        for (int j = 0; j < localPhotoEntities.size(); j++) {
            String loclId = localPhotoEntities.get(j).localPath;
            if (loclId.equals(localPath)) {
                localPhotoEntities.remove(j);
                j--;
            }
        }
        // 更新标表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        notificationDataChanged(context);
    }

    /**
     * 删除此相册的相片信息(包括未上传的、上传中)
     *
     * @param context
     * @param albumId
     */
    public static void removeAllLocalPhotoEntitiesByAlbumId(Context context, int albumId) {
        final long uid = BaseData.getInstance(context).uid;
        // Only local photos of this album are removed; uploaded ones stay and only the local table
        // is written.
        for (int i = 0; i < localPhotoEntities.size(); i++) {
            if (localPhotoEntities.get(i).albumId == albumId) {
                localPhotoEntities.remove(i);
                i--;
            }
        }
        // 更新标表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        notificationDataChanged(context);
    }

    /**
     * 删除此相册的已上传相片信息
     *
     * @param context
     * @param albumId
     */
    public static void removeAllUploadPhotoEntitiesByAlbumId(Context context, int albumId) {
        final long uid = BaseData.getInstance(context).uid;
        // Only uploaded photos of this album are removed; local ones stay and only the upload
        // table is written.
        for (int j = 0; j < uploadPhotoEntities.size(); j++) {
            if (uploadPhotoEntities.get(j).albumId == albumId) {
                uploadPhotoEntities.remove(j);
                j--;
            }
        }
        // 更新标表
        insertOrUpdateUploadEntities(context, uploadPhotoEntities);
        notificationDataChanged(context);
    }

    /**
     * 改变某相册下的相片信息，删除原来相册的相片信息
     *
     * @param context
     * @param list
     * @param albumId
     */
    public static void updatePhotoEntitiesByAlbumId(Context context, List<Album_entity_PhotoInfo> list, int albumId) {
        final long uid = BaseData.getInstance(context).uid;
        // First every local and uploaded photo of albumId is dropped. Then each item of list is
        // upserted into the local or upload list according to isLocal. The items are not checked
        // against albumId, so each keeps whatever album it carries.
        for (int i = 0; i < localPhotoEntities.size(); i++) {
            if (localPhotoEntities.get(i).albumId == albumId) {
                localPhotoEntities.remove(i);
                i--;
            }
        }
        for (int j = 0; j < uploadPhotoEntities.size(); j++) {
            if (uploadPhotoEntities.get(j).albumId == albumId) {
                uploadPhotoEntities.remove(j);
                j--;
            }
        }
        // 更新新数据
        for (int k = 0; k < list.size(); k++) {
            Album_entity_PhotoInfo entity = list.get(k);
            boolean isnew = true;
            if (entity.isLocal) {
                LocalPhotoEntity local = new LocalPhotoEntity(entity);
                for (int s = 0; s < localPhotoEntities.size(); s++) {
                    LocalPhotoEntity localEntity = localPhotoEntities.get(s);
                    // Existing entries are compared with the entity class's equals; the first
                    // equal one is replaced, otherwise the new entity is appended.
                    if (localEntity.equals(local)) {
                        localPhotoEntities.set(s, local);
                        isnew = false;
                        break;
                    }
                }
                if (isnew) localPhotoEntities.add(local);
            } else {
                UploadPhotoEntity upload = new UploadPhotoEntity(entity);
                for (int s = 0; s < uploadPhotoEntities.size(); s++) {
                    UploadPhotoEntity uploadEntity = uploadPhotoEntities.get(s);
                    if (uploadEntity.equals(upload)) {
                        uploadPhotoEntities.set(s, upload);
                        isnew = false;
                        break;
                    }
                }
                if (isnew) uploadPhotoEntities.add(upload);
            }
        }
        // 更新数据表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        insertOrUpdateUploadEntities(context, uploadPhotoEntities);
        notificationDataChanged(context);
    }

    // 根据uid 插入或更新 传入数据作为新数据
    public static void insertOrUpdatePhotoEntities(Context context, List<Album_entity_PhotoInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final long uid = BaseData.getInstance(context).uid;
        // Each item goes to the local list when isLocal is set and to the upload list otherwise.
        // Within that list the first entry equal to the new entity is replaced, else the entity is
        // appended. Example: input [local L1, uploaded U9], where L1 equals an existing entry and
        // U9 matches nothing: the local entry is replaced and U9 is appended.
        for (int k = 0; k < list.size(); k++) {
            Album_entity_PhotoInfo photoInfo = list.get(k);
            boolean isnew = true;
            if (photoInfo.isLocal) {
                LocalPhotoEntity entity = new LocalPhotoEntity(photoInfo);
                for (int s = 0; s < localPhotoEntities.size(); s++) {
                    LocalPhotoEntity localEntity = localPhotoEntities.get(s);
                    if (localEntity.equals(entity)) {
                        localPhotoEntities.set(s, entity);
                        isnew = false;
                        break;
                    }
                }
                if (isnew) localPhotoEntities.add(entity);
            } else {
                UploadPhotoEntity entity = new UploadPhotoEntity(photoInfo);
                for (int s = 0; s < uploadPhotoEntities.size(); s++) {
                    UploadPhotoEntity uploadEntity = uploadPhotoEntities.get(s);
                    if (uploadEntity.equals(entity)) {
                        uploadPhotoEntities.set(s, entity);
                        isnew = false;
                        break;
                    }
                }
                if (isnew) uploadPhotoEntities.add(entity);
            }
        }
        // 更新数据表
        insertOrUpdateLocalEntities(context, localPhotoEntities);
        // Both tables are saved and one notification is posted, however many items the input held.
        insertOrUpdateUploadEntities(context, uploadPhotoEntities);
        notificationDataChanged(context);
    }

    // 插入或更新单个对象
    public static void insertOrUpdatePhotoEntities(Context context, Album_entity_PhotoInfo photo) {
        // Unlike the list overload, only the table behind the list that changed is saved.
        boolean isnew = true;
        if (photo.isLocal) {
            LocalPhotoEntity entity = new LocalPhotoEntity(photo);
            for (int s = 0; s < localPhotoEntities.size(); s++) {
                LocalPhotoEntity localEntity = localPhotoEntities.get(s);
                if (localEntity.equals(entity)) {
                    localPhotoEntities.set(s, entity);
                    isnew = false;
                    break;
                }
            }
            if (isnew) localPhotoEntities.add(entity);
            // 更新数据表
            insertOrUpdateLocalEntities(context, localPhotoEntities);
        } else {
            UploadPhotoEntity entity = new UploadPhotoEntity(photo);
            for (int s = 0; s < uploadPhotoEntities.size(); s++) {
                UploadPhotoEntity uploadEntity = uploadPhotoEntities.get(s);
                if (uploadEntity.equals(entity)) {
                    uploadPhotoEntities.set(s, entity);
                    isnew = false;
                    break;
                }
            }
            if (isnew) uploadPhotoEntities.add(entity);
            // 更新数据表
            insertOrUpdateUploadEntities(context, uploadPhotoEntities);
        }
        notificationDataChanged(context);
    }

    // 根据相册ID 获取相册下的所有相片
    public static ArrayList<Album_entity_PhotoInfo> getPhotoEntities(int albumId) {
        // Wraps every local photo and then every uploaded photo, drops those from other albums,
        // and sorts the rest with PhotoComparator, so uploaded photos come first and each group is
        // ordered newest first.
        ArrayList<Album_entity_PhotoInfo> list = new ArrayList<Album_entity_PhotoInfo>();
        //添加所有本地相片
        for (int i = 0; localPhotoEntities != null && i < localPhotoEntities.size(); i++) {
            list.add(new Album_entity_PhotoInfo(localPhotoEntities.get(i)));
        }
        //添加已上传过的相片信息
        for (int i = 0; i < uploadPhotoEntities.size(); i++) {
            list.add(new Album_entity_PhotoInfo(uploadPhotoEntities.get(i)));
        }
        //过滤相册id
        for (int i = 0; i < list.size(); i++) {
            Album_entity_PhotoInfo photoInfo = list.get(i);
            if (photoInfo.albumId != albumId) {
                list.remove(i);
                i--;
            }
        }
        if (!list.isEmpty()) Collections.sort(list, new PhotoComparator());
        return list;
    }


    /**
     * 插入相片信息或更新相片
     *
     * @param list
     */
    public static final void insertOrUpdateLocalEntities(Context context, List<LocalPhotoEntity> list) {
        final long uid = BaseData.getInstance(context).uid;
        // The copy is made on the calling thread, so later edits to the live list do not change
        // what the queued task saves. Only references are copied, so later changes inside an
        // entity object can still reach the save.
        final List<LocalPhotoEntity> temp = new ArrayList<>();
        for (LocalPhotoEntity entity : list) {
            temp.add(entity);// 因为要用多线程 所以用新集合
        }
        SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                LocalPhotoEntityDBImpl localDAO = new LocalPhotoEntityDBImpl(context, uid);
                localDAO.save(temp);
            }
        });
    }

    /**
     * 插入相片信息或更新相片
     *
     * @param list
     */
    public static final void insertOrUpdateUploadEntities(Context context, List<UploadPhotoEntity> list) {
        final long uid = BaseData.getInstance(context).uid;
        // Same snapshot-then-queue pattern as for local photos, writing the upload table for the
        // user resolved at call time.
        final List<UploadPhotoEntity> temp = new ArrayList<>();
        for (UploadPhotoEntity entity : list) {
            temp.add(entity);// 因为要用多线程 所以用新集合
        }
        SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                UploadPhotoEntityDBImpl uploadDAO = new UploadPhotoEntityDBImpl(context, uid);
                uploadDAO.save(temp);
            }
        });
    }


    /**
     * 插入相册或更新相册
     *
     * @param list
     */
    public static final void updateAlbumEntities(Context context, List<PhotoAlbumEntity> list) {
        final long uid = BaseData.getInstance(context).uid;
        // Same snapshot-then-queue pattern, writing the album table from the copy taken here.
        final List<PhotoAlbumEntity> temp = new ArrayList<>();
        for (PhotoAlbumEntity entity : list) {
            temp.add(entity);// 因为要用多线程 所以用新集合
        }
        SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                PhotoAlbumEntityDBImpl albumDAO = new PhotoAlbumEntityDBImpl(context, uid);
                albumDAO.save(temp);
            }
        });
    }

    /**
     * 比较类，用于排序
     */
    public static final class PhotoComparator implements Comparator<Album_entity_PhotoInfo> {
        /**
         * Non-local photos sort before local ones; within the same kind, a later uploadTime sorts
         * first and equal dates compare as 0. Example: uploaded U at 10:00, local L1 at 12:00 and
         * local L2 at 09:00 sort as U, L1, L2. Both strings are parsed with
         * StringFormatUtil.getDate on every comparison.
         */
        @Override
        public int compare(Album_entity_PhotoInfo album_entity_photoInfo, Album_entity_PhotoInfo album_entity_photoInfo2) {
            if (album_entity_photoInfo.isLocal) {//如果是本地的相片
                if (album_entity_photoInfo2.isLocal) {//和另一个相片进行比较
                    if (StringFormatUtil.getDate(album_entity_photoInfo.uploadTime).after(
                            StringFormatUtil.getDate(album_entity_photoInfo2.uploadTime))) {
                        return -1;
                    } else if (StringFormatUtil.getDate(album_entity_photoInfo.uploadTime).before(
                            StringFormatUtil.getDate(album_entity_photoInfo2.uploadTime))) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {//另一个不是本地相片 则将本地相片放在后面
                    return 1;
                }
            } else {//不是本地相片 排在前面
                if (album_entity_photoInfo2.isLocal) {//另一个为本地相片，则本地相片放在后面
                    return -1;
                } else {//和另一个相片进行比较
                    if (StringFormatUtil.getDate(album_entity_photoInfo.uploadTime).after(
                            StringFormatUtil.getDate(album_entity_photoInfo2.uploadTime))) {
                        return -1;
                    } else if (StringFormatUtil.getDate(album_entity_photoInfo.uploadTime).before(
                            StringFormatUtil.getDate(album_entity_photoInfo2.uploadTime))) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }

        }
    }

    /**
     * 比较类，用于排序
     */
    public static final class LocalPhotoComparator implements Comparator<LocalPhotoEntity> {
        /**
         * Newest first: returns -1 when the first uploadTime is after the second, 1 when it is
         * before, and 0 when the dates are equal.
         */
        @Override
        public int compare(LocalPhotoEntity localPhotoEntity, LocalPhotoEntity localPhotoEntity2) {
            if (StringFormatUtil.getDate(localPhotoEntity.uploadTime).after(StringFormatUtil.getDate(localPhotoEntity2.uploadTime))) {
                return -1;
            } else if (StringFormatUtil.getDate(localPhotoEntity.uploadTime).before(StringFormatUtil.getDate(localPhotoEntity2.uploadTime))) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
