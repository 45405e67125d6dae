package garneRio.EduYunClient.support.db.dbdata.album._interface;

import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;

/**
 * 相册模块的回调接口与共享标志
 */
public class Interface {

    /**
     * 停止上传的一次性标志：置为true后，上传任务在下一次检查时复位并停止
     */
    public static boolean isNeedLoad = false;

    /**
     * 本地相册数据库数据变化的回调
     */
    public interface OnLocalDataChangedListener {
        /**
         * @param changedType 变化类型，1 为本地相片数据已更新
         */
        void onLocalDataChanged(int changedType);
    }

    /**
     * 相片上传状态的回调
     */
    public interface onPhotoUploadingListener {
        /**
         * 上传结束
         *
         * @param photoInfo 上传的相片
         * @param success   是否成功
         * @param explain   说明（失败原因），可为null
         */
        void onResult(Album_entity_PhotoInfo photoInfo, boolean success, String explain);

        /**
         * 上传进度
         */
        void onProgress(Album_entity_PhotoInfo photoInfo, long currentSize, long totalSize);
    }
}
