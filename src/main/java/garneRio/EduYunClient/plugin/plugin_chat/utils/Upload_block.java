/*
 * Uploads one local file to the OSS bucket from OSSUtil under the key directory+file, with an
 * octet-stream content type and a Base64 MD5 of the file. putObject is called directly, and the
 * outcome is reported only through the return value: the given file name on success, or null for
 * an empty local path or any client or service exception.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.IOException;

import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class Upload_block {

    /**
     * 上传文件，成功返回文件名，失败返回null
     * @param context
     * @param directory 上传目录，不能为空
     * @param file 文件名
     * @param localfile 本地文件路径
     * @return
     */
    public static String upload(Context context, String directory, String file, String localfile){
        if (TextUtils.isEmpty(directory)) {
            // An empty directory is thrown as an Error instead of being reported through the null
            // return.
            throw new Error("Directory can not null");
        }
        if (TextUtils.isEmpty(localfile))
            return null;
        // The parts are joined with no separator, so directory must end with its own slash:
        // "chat/" + "a.jpg" gives "chat/a.jpg".
        String objectKey = directory+file;
        // 构造上传请求。
        OSSUtil ossUtil = OSSUtil.getInstance(context);
        PutObjectRequest put = new PutObjectRequest(ossUtil.getOSSBucket(), objectKey, localfile);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType("application/octet-stream");
        try {
            // If the file cannot be read here, the upload still goes ahead without the MD5 in its
            // metadata.
            objectMetadata.setContentMD5(BinaryUtil.calculateBase64Md5(localfile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(objectMetadata);
       try {
            ossUtil.getOSS().putObject(put);
            return file;
        } catch (ClientException e) {
            // 本地异常如网络异常等。
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常。
            e.printStackTrace();
        }
        return null;
    }
}
