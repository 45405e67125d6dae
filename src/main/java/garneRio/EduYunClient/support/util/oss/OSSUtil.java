/*
 * Builds object names and directory prefixes for uploads to Alibaba OSS, and declares the upload
 * calls a subclass must supply. The single instance lives on the application object and is fetched
 * with getInstance. Generated names join a prefix, a random UUID, an optional size tag and the
 * source file's extension. Video upload runs uploadvideo, then uploadvideoframe, then upload: a
 * frame bitmap is uploaded first under a name that carries its size. Only if that succeeds is the
 * video uploaded, under the matching name.
 */
package garneRio.EduYunClient.support.util.oss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;

import java.io.File;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.VideoUtil;

public abstract class OSSUtil {
    public static OSSUtil getInstance(Context context){
        // The cast throws ClassCastException when the application object is not an
        // EduYunClientApp.
        return ((EduYunClientApp)context.getApplicationContext()).ossImpl;
    }

    protected Context mContext;
    public OSSUtil(Context context){
        // Keeps the application context, not the one passed in, so an Activity given here is not
        // referenced by this long-lived object.
        this.mContext = context.getApplicationContext();
    }
    public abstract String getOSSBucket();

    public abstract OSS getOSS();

    public abstract String getOSSImageHeader();

    public abstract String getOSSUrl(String directory,String name);

    /**
     * Returns null when pre or uri is empty. Example: pre "oss-", param "_480_640" and uri
     * "/sd/a.png" give "oss-<uuid>_480_640.png".
     */
    private static String getossfilename(String pre, String param,String uri){
        StringBuilder sb;
        if(!TextUtils.isEmpty(pre)&&!TextUtils.isEmpty(uri)){
            sb = new StringBuilder(pre);
        }else{
            return null;
        }
        sb.append(UUID.randomUUID().toString());
        if(!TextUtils.isEmpty(param))
            sb.append(param);
        // The extension comes from the last dot anywhere in uri. When there is no dot past the
        // first character, FileTypeUtil.getFileType is asked for the type, and nothing is appended
        // if it returns empty.
        int index = uri.lastIndexOf('.');
        if(index>0){
            sb.append(uri.substring(index,uri.length()));
        }else{
            String type = FileTypeUtil.getFileType(uri);
            if(!TextUtils.isEmpty(type)){
                sb.append('.').append(type);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes only the bounds (inJustDecodeBounds), so no pixels are loaded, then tags the name
     * with height then width. A picture 640 wide and 480 tall at "/x/p.jpg" becomes
     * "oss-<uuid>_480_640.jpg", or "oss-1-<uuid>_480_640.jpg" when isserver is true.
     */
    public static String getOSSPictureName(String uri,boolean isserver){
        if(TextUtils.isEmpty(uri)){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri,option);
        return getossfilename(isserver?"oss-1-":"oss-",sb.append('_').append(option.outHeight).append('_').append(option.outWidth).toString(),uri);
    }

    /**
     * Same scheme without a size tag: "oss-" + UUID + extension, and null for an empty uri.
     */
    public static String getOSSFileName(String uri){
        return getossfilename("oss-",null,uri);
    }
    private static final String DIRECTORY_EDUCATION = "";
    //聊天目录
    public static final String DIRECTORY_CHAT_DIR = "ChatResources/";
    //聊天视频目录
    public static final String DIRECTORY_VIDEO = "VideoResources/";
    public static final String DIRECTORY_VOICE = "upload_voice/";
    //相册
    public static final String DIRECTORY_ALBUM = "album/";
    //头像目录
    private static final String DIRECTORY_AVATAR = "avatar/";
    //服务器图片目录
    public static final String DIRECTORY_SERVER = "upload_server_img/";
    //成长轨迹目录
    public static final String DIRECTORY_GROWTH = "growup_img/";
    //展示台目录
    public static final String DIRECTORY_SHOW = "TalentShow/";
    //校园办公
    public static final String DIRECTORY_SCHOOL_OA = "oa/";
    //作业
    private static final String UPLOAD_HOMEWORK = "upload_homework/";
    //教师请假
    public static final String UPLOAD_TEAHCER_LEAVE_PHOTO = "teacher_leave/";
    //商品
    public static final String DIRECTORY_PRODUCT = "upload_product_img/";
    //文章
    public static final String DIRECTORY_ARTICLE = "upload_article/";
    //消息
    private static final String DIRECTORY_MESSAGE = "upload_mes_img/";
    //应用广告
    public static final String DIRECTORY_APP_AD = "upload_app_ad/";
    //咨询信息
    public static final String SOLICIT = "solicit/";
    //我的直播
    public static final String LIVE = "live/";
    //校园直播
    public static final String SCHOOL_LIVE = "schoollive/idcard/";
    //封面语
    public static final String SCHOOL_COVER = "schoollive/audio/";
    /**
     * 获得视频首帧的url
     */
    public static String getVideoFirstFrameUrl(String url) {
         // Inserts DIRECTORY_VIDEO_FRAME_SIGN before the first underscore and swaps .mp4 for .jpg,
         // which maps a name from uploadvideoframe to its frame key. Example:
         // "oss-abc_320_240.mp4" becomes "oss-abc-image_320_240.jpg". With no underscore, or one
         // at index 0, only the suffix swap applies.
         if(TextUtils.isEmpty(url)){
            return null;
        }
        int index = url.indexOf('_');
        StringBuilder sb = new StringBuilder();
        if(index>0){
            String steel = url.substring(index,url.length());
            sb.append(url.substring(0,index));
            sb.append(DIRECTORY_VIDEO_FRAME_SIGN);
            sb.append(steel);
        }else{
            sb.append(url);
        }
        // replace changes every ".mp4" in the string, not only the one at the end.
        return sb.toString().replace(OSSUtil.UPLOAD_VIDEO_SUFFIX, OSSUtil.UPLOAD_VIDEO_FRAME_SUFFIX);
    }
    /**
     * 上传视频的扩展名
     */
    public static final String UPLOAD_VIDEO_SUFFIX = ".mp4";
    /**
     * 视频上传帧名称符号
     */
    public static final String DIRECTORY_VIDEO_FRAME_SIGN = "-image";
    /**
     * 视频帧名称扩展名
     */
    public static final String UPLOAD_VIDEO_FRAME_SUFFIX = ".jpg";

    /**
     * 获得头像目录
     */
    public static String getAvatarDirectory(long uid){
        // Example: uid 42 gives "avatar/42/", since the separator is '/' on Android.
        return DIRECTORY_AVATAR + uid + File.separatorChar;
    }

    /**
     * 获得消息图片目录
     */
    public static String getMessageDirectory(int id){
        // Example: id 7 gives "upload_mes_img/7/".
        return DIRECTORY_MESSAGE + id + File.separatorChar;
    }

    /**
     * 获得作业目录，type为0时为学生目录，否则为教师目录
     */
    public static String getUploadHomework(int id, int type){
        // Any type other than 0, negatives included, takes the teacher path. Example: id 5 with
        // type 0 gives "upload_homework/5/student/".
        if(type == 0){
            return UPLOAD_HOMEWORK + id + "/student" + File.separatorChar;
        }
        return UPLOAD_HOMEWORK + id + "/teacher" + File.separatorChar;
    }


    /**
     * Callback used by upload_ex: progress passes an int together with current and total counts,
     * and result passes the key, url and a result string.
     */
    public static interface onUploadListener {
        public void progress(int progress,long current,long total);
        public void result(String key,String url,String result);
    }

    public String uploadvideoframe(String directory,String video){
        // A null frame source makes the frame come from the video itself.
        return uploadvideoframe(directory,video,null);
    }
    /**
     * 上传视频帧
     * @param directory
     * @param video
     * @param videoframesrc 帧源图片，为空时直接截取视频起始帧
     */
    public String uploadvideoframe(String directory,String video,String videoframesrc){
        // Fails before any decoding or upload when the path is empty or the file is missing.
        if(TextUtils.isEmpty(video)||!new File(video).exists()){
            return null;
        }
        // Gives a base such as "oss-<uuid>.mp4"; the extension is cut off below.
        String name = getOSSFileName(video);
        // With no frame source, VideoUtil grabs a frame from the video; otherwise the given image
        // is decoded. Either way, a null bitmap aborts.
        Bitmap bitmap = TextUtils.isEmpty(videoframesrc) ? VideoUtil.getvideoframe(video) : FileCacheForImage.decodeStream(videoframesrc,1);
        if(bitmap==null){
            return null;
        }
        int width = bitmap.getWidth(),height = bitmap.getHeight();
        StringBuilder uploadfram = new StringBuilder();
        StringBuilder videoname = new StringBuilder();
        // Strips the extension so that each of the two names can take its own suffix.
        int index = name.lastIndexOf('.');
        if(index>0){
            videoname.append(name.substring(0, index));
        }else{
            videoname.append(name);
        }
        // Frame key: base + "-image" + "_width_height" + ".jpg". Width comes before height here,
        // the opposite order of getOSSPictureName.
        uploadfram.append(videoname).append(DIRECTORY_VIDEO_FRAME_SIGN).append('_').append(width).append('_').append(height);
        uploadfram.append(UPLOAD_VIDEO_FRAME_SUFFIX);
        // Video name: base + "_width_height" + ".mp4". For base "oss-abc" and a 320x240 frame this
        // gives "oss-abc_320_240.mp4", which getVideoFirstFrameUrl maps back to
        // "oss-abc-image_320_240.jpg".
        videoname.append('_').append(width).append('_').append(height).append(UPLOAD_VIDEO_SUFFIX);
        // Only the frame is uploaded here. The returned video name is a key for the caller, and
        // the video itself is not sent.
        if(TextUtils.isEmpty(upload(directory,uploadfram.toString(), bitmap))){
            return null;
        }
        return videoname.toString();
    }

    /**
     * 获得上传视频帧格式名称。
     *
     * @param video
     * @return
     */
    public static String getuploadvideoframename(String video){
      // Delegates to getVideoFirstFrameUrl, so it returns the frame key that belongs to a video
      // name.
      return  getVideoFirstFrameUrl(video);
    }

    public String uploadvideo(String video){
       // Defaults the directory to VideoResources/.
       return uploadvideo(DIRECTORY_VIDEO,video);
    }

    public String uploadvideo(String directory,String video){
        // The frame must upload first, because its returned video name becomes the key for the
        // video upload.
        String url = uploadvideoframe(directory,video);
        if(TextUtils.isEmpty(url)){
            return null;
        }
        return upload(directory,url,video);
    }

    /**
     * uploadvideoframe treats an empty or null return from this call as a failed upload.
     */
    public abstract String upload(String directory,String key,Bitmap bitmap);

    public abstract String upload(String directory,String key,String name);

    /**
     * oss上传文件 通知方式
     * @param key
     * @param name
     * @param listener
     */
    public void upload_ex(String directory,String key, String name, onUploadListener listener){
        // Defaults isAsyncTask to true.
        upload_ex(directory, key, name, listener,true);
    }


    /**
     * oss上传文件 通知方式
     * @param key
     * @param name
     * @param listener
     * @param isAsyncTask 是否作为后台任务运行
     */
    public abstract void upload_ex(String directory,String key, String name, onUploadListener listener,boolean isAsyncTask);

}
