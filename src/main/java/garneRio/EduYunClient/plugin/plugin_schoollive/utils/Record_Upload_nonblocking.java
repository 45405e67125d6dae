/*
 * Runs a video upload in stages and reports to a RecordUploadListener on the main thread. A
 * background thread first calls uploadvideoframe, which returns the name used for both the video
 * and its frame. Back on the main thread, upload_ex sends the video file, and its transfer
 * progress is scaled into the range 1 to 99. When that returns a path, sendTcpMsg asks the server
 * over TCP to create the record, and only a positive res gives 100 and success. Failures pass
 * through onUploadFail and progress through postProgress, and both post to the main looper so the
 * listener can touch views.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class Record_Upload_nonblocking {

    /**
     * If uploadListener is null, the method returns at once and nothing is uploaded.
     */
    public static void uploadvideo(final Context context, final String filePath,final String coverPath, final String name, final String topic_ids, final RecordUploadListener uploadListener) {
        if(uploadListener == null) return;
        // Only the application context is passed on to the OSS and TCP calls below.
        final Context finalcontext = context.getApplicationContext();
        postProgress(uploadListener,0);//发起上传，初始化进度为零
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocking call runs off the main thread; an empty returned name means it
                // failed and ends the chain below.
                final String videoname = OSSUtil.getInstance(finalcontext).uploadvideoframe("schoollive/audio/", filePath,coverPath);
                // A value of 1 marks the first stage as done, before the video transfer starts
                // reporting.
                postProgress(uploadListener,1);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(videoname)) {
                            onUploadFail(uploadListener,"视频上传失败");
                            return;
                        }
                        //开始上传
                        OSSUtil.getInstance(finalcontext).upload_ex("schoollive/audio/", videoname, filePath, new OSSUtil.onUploadListener() {
                            @Override
                            public void result(String file_path, String file_name, String uri) {
                                if (TextUtils.isEmpty(file_path)) {
                                    onUploadFail(uploadListener,"视频上传失败");
                                    return;
                                }
                                //通知服务器创建录制
                                sendTcpMsg(finalcontext,file_path, OSSUtil.getuploadvideoframename(videoname), name , topic_ids,uploadListener);
                            }
                            @Override
                            public void progress(int index, long current, long total) {
                                // Maps the bytes sent into 1 to 99, keeping 100 for the server's
                                // confirmation. For example, with a total of 1000, current 0 gives
                                // 1, 500 gives 50 and 1000 gives 99.
                                int progress = (int) ((current / (float) total) * 98) + 1;
                                postProgress(uploadListener,progress);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * fileName is the path returned by the storage upload, not the local file path.
     */
    private static void sendTcpMsg(final Context context,final String fileName, String cover, String name, String topic_ids, final RecordUploadListener uploadListener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("file_name", fileName);
            jsonObject.put("cover", cover);
            jsonObject.put("name", name);
            // A null or empty topic_ids is sent as an empty string.
            jsonObject.put("topic_ids", TextUtils.isEmpty(topic_ids) ? "" : topic_ids);
            // The values 27 and CREATE_RECORD select the server command; every outcome below is
            // posted to the main looper before the listener is called.
            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.CREATE_RECORD, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context fromContext, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // res must be greater than zero; a res of zero, a negative res or a
                            // missing res (optInt then gives 0) all count as failure.
                            if (jsonObject.optInt("res") > 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress is set to 100 just before success is reported,
                                        // so the bar reads full as the screen closes.
                                        uploadListener.onRecordUploadProgress(100);
                                        uploadListener.onRecordUploadResult(true,"上传成功");
                                    }
                                });
                            } else {
                                // A missing or JSON-null reason falls back to a generic message.
                                if (jsonObject.isNull("reason")) {
                                    onUploadFail(uploadListener,"上传失败");
                                } else  {
                                    onUploadFail(uploadListener,jsonObject.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed is shown to the user as its raw
                            // content with a prefix.
                            onUploadFail(uploadListener,"json == " + result.getContent());
                        }
                    } else {
                        onUploadFail(uploadListener,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports failure without changing progress; the activity hides its overlay on any result.
     */
    private static void onUploadFail(final RecordUploadListener uploadListener, final String reason){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onRecordUploadResult(false,reason);
            }
        });
    }


    private static void postProgress(final RecordUploadListener uploadListener, final int progress){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onRecordUploadProgress(progress);
            }
        });
    }

    /**
     * This class invokes both methods only on the main thread, and sends exactly one result per
     * upload that gets a reply.
     */
    public interface RecordUploadListener{
        void onRecordUploadResult(boolean success, String result);
        void onRecordUploadProgress(int progress);
    }
}
