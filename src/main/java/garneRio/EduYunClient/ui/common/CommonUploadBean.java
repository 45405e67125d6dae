/*
 * Describes one local file for upload to an OSS directory.
 */
package garneRio.EduYunClient.ui.common;

public interface CommonUploadBean {

    String getLocalFilePath();

    // 获取图片文件上传OSS目录
    String getOSSDirDirectory();
    // 是否是图片
    boolean isPicture();
}
