/*
 * Holds permission name strings in a nested permission class: two Android system permission names
 * and four custom permissions under the garneRio.EduYunClient.Shanxi namespace.
 */
package garneRio.EduYunClient;

/**
 * 定制权限声明
 */
public final class Manifest {
    /**
     * Mirrors the shape of a generated Manifest.permission class, so code refers to these names as
     * Manifest.permission constants.
     */
    public static final class permission {
        /**
         * 设备电源管理
         */
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
        /**
         * SD 卡写入权限
         */
        public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";

        public static final String RECEIVE_MSG = "garneRio.EduYunClient.Shanxi.permission.RECEIVE_MSG";

        public static final String INCOMING_CALL = "garneRio.EduYunClient.Shanxi.permission.INCOMING_CALL";

        public static final String C2D_MESSAGE = "garneRio.EduYunClient.Shanxi.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "garneRio.EduYunClient.Shanxi.permission.MIPUSH_RECEIVE";

    }
}
