/*
 * Uploads an avatar image on a background thread through OSSUtil, then registers the returned URL
 * with the server by a TcpClient request with commands 7 and 78. The listener gets the full and
 * thumbnail URLs from the server reply, or two nulls when a step fails. Every delivery goes
 * through result, which posts the callback to the main looper.
 */
package garneRio.EduYunClient.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class Upload_head {

    /**
     * Returns at once; an empty path reports nulls without starting a thread.
     */
    public static void upload(final Context context, final long uid, final String uploadFilePath, final Upload_head.onUploadListener listener) {
        final Context mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(uploadFilePath)) {
            result(null, null, listener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The object is named by getOSSPictureName under the user's avatar directory; an
                // empty returned URL counts as failure.
                String avatarUrl = OSSUtil.getInstance(mContext).upload(OSSUtil.getAvatarDirectory(uid), OSSUtil.getOSSPictureName(uploadFilePath, false)
                        , uploadFilePath);
                if (TextUtils.isEmpty(avatarUrl)) {
                    result(null, null, listener);
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("uid", uid);
                        json.put("url", avatarUrl);
                        // An application context gives TcpClient no Activity, so this listener
                        // runs on the client's worker thread; result then moves the callback to
                        // the main thread.
                        new TcpClient(mContext.getApplicationContext(), 7, 78, json.toString(), new onTcpListener() {
                            @Override
                            public void onResult(Context c, TcpResult result) {
                                if (result.isSuccessed()) {
                                    String avatar_url =null,avatar_small_url=null;
                                    try {
                                        JSONObject json = new JSONObject(result.getContent());
                                        int res = json.optInt("res");
                                        // Only res 1 counts as success. A JSON null for img or
                                        // thumbnail_img is passed on as null rather than as the
                                        // text "null" that optString would return.
                                        if (res == 1) {
                                            avatar_url = json.isNull("img") ? null : json.optString("img");
                                            avatar_small_url = json.isNull("thumbnail_img") ? null : json.optString("thumbnail_img");
                                            result(avatar_url, avatar_small_url, listener);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                result(null, null, listener);
                            }
                        }).start();
                    } catch (Exception e) {
                        result(null, null, listener);
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing without a listener; otherwise it posts the two URLs to the main looper.
     */
    private static void result(final String url, final String thumb_url, final Upload_head.onUploadListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(url, thumb_url);
                }
            });
        }
    }

    public interface onUploadListener {
        void result(String url,String thumb_url);
    }
}
