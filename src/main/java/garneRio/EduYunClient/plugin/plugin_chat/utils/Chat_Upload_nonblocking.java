/*
 * Uploads a chat video to OSS without blocking, then sends an XMPP message that carries the
 * uploaded URL and a first-frame preview URL, and saves the outcome in the chat database.
 * uploadvideo starts a new thread that first uploads a video frame to get a key. It then calls
 * upload, whose OSS completion callback moves to the main thread to send the message. Progress and
 * the final result go to a static listener list and are always delivered on the main thread. The
 * stored message status becomes 2 when sent and 3 on any failure.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mitator.chatdemo.MyExtensionElement;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.xmpp.XmppUtils;

public class Chat_Upload_nonblocking {
    /**
     * Shared by every upload. It is created when the first listener is added and set back to null
     * when the last one is removed, so every reader checks for null.
     */
    private static ArrayList<ChatUploadListener> uploadListeners;

    /**
     * 上传
     *
     * @param directory  文件上传的目录（文件将上传在这个目录里面）
     * @param objectKey  文件名
     * @param messageInfo msg
     * @param isOccasion  临时会话标志
     */
    public static void upload(final Context context, final String directory, final String objectKey,final ChatMsgInfo messageInfo, final boolean isOccasion) {
        // The application context is used only to find the main looper for the success callback;
        // the caller's context is used everywhere else.
        final Context mContext = context.getApplicationContext();
        // An empty directory is treated as a programming error and throws an Error, so listeners
        // are never told about it.
        if (TextUtils.isEmpty(directory)) {
            throw new Error("Directory can not null");
        }
        // With no local file there is nothing to send, so the message is marked failed in the
        // database and listeners get a false result.
        if (TextUtils.isEmpty(messageInfo.file_local)) {//无文件可上传
            setMsgFail(context,messageInfo);
            handlerMsgResult(messageInfo, false);
            return;
        }
        // The key is the directory and objectKey joined with nothing between them, so the
        // directory must end in "/"; "VideoResources/" plus "abc" gives "VideoResources/abc".
        String fileName = directory +objectKey;
        OSSUtil ossUtil = OSSUtil.getInstance(context);
        PutObjectRequest put = new PutObjectRequest(ossUtil.getOSSBucket(), fileName, messageInfo.file_local);

        // 设置上传过程回调
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        // The Base64 MD5 lets the server check the uploaded body; if reading the file for it
        // fails, the upload goes ahead without it.
        try {
            metadata.setContentMD5(BinaryUtil.calculateBase64Md5(messageInfo.file_local));
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);
        // Progress can arrive off the main thread; handlerMsgProgress reposts each update to the
        // main looper before listeners see it.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                handlerMsgProgress(messageInfo, currentSize, totalSize);
            }
        });

        ossUtil.getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Sending is moved to the main thread; sendVideoMsg then does the database write
                // and the result broadcast.
                new Handler(mContext.getMainLooper()).post(new Runnable() {//切换到主线程
                    @Override
                    public void run() {
                        sendVideoMsg(context,messageInfo, objectKey, isOccasion);
                    }
                });

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // On failure the database update runs on the callback's own thread, and only the
                // listener broadcast is posted to the main thread.
                setMsgFail(context,messageInfo);
                handlerMsgResult(messageInfo, false);
            }
        });

    }
    /**
     * The frame upload blocks on this new thread. An empty key means it failed, so the message is
     * marked failed. Otherwise the returned key becomes the object key for the video upload under
     * the same directory.
     */
    static void uploadvideo(final Context context, final ChatMsgInfo messageInfo, final boolean isOccasion){
        new Thread(new Runnable() {
            @Override
            public void run() {
                OSSUtil ossUtil = OSSUtil.getInstance(context);
                String uuid = ossUtil.uploadvideoframe("VideoResources/", messageInfo.file_local);
                if (TextUtils.isEmpty(uuid)){
                    setMsgFail(context,messageInfo);
                    handlerMsgResult(messageInfo, false);
                    return;
                }
                upload(context,"VideoResources/",uuid,messageInfo,isOccasion);
            }
        }).start();
    }

    /**
     * Null and duplicate listeners (by equals) are ignored, so a listener added twice still gets
     * each event once.
     */
    public static void addUploadListener(ChatUploadListener listener) {
        if (listener == null)
            return;
        if (uploadListeners == null)
            uploadListeners = new ArrayList<>();

        if (!uploadListeners.contains(listener))
            uploadListeners.add(listener);
    }

    /**
     * A null listener removes nothing but still runs the empty check, which drops the list once no
     * listeners remain.
     */
    public static void removeUploadListener(ChatUploadListener listener) {
        if (uploadListeners == null)
            return;
        if (listener != null)
            uploadListeners.remove(listener);
        if (uploadListeners.size() == 0)
            uploadListeners = null;
    }


    private static void handlerMsgResult(final ChatMsgInfo info, final boolean result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {//切换到主线程
            @Override
            public void run() {
                // The list is read when the post runs, not when it was queued, so listeners added
                // in between also get the result.
                if (uploadListeners == null || uploadListeners.size() == 0)
                    return;
                // Looping over a clone lets a listener add or remove listeners during its callback
                // without a ConcurrentModificationException.
                for (ChatUploadListener listener : (ArrayList<ChatUploadListener>) uploadListeners.clone()) {
                    listener.result(info, result);
                }
            }
        });
    }

    private static void handlerMsgProgress(final ChatMsgInfo info, final long current, final long total) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uploadListeners == null || uploadListeners.size() == 0)
                    return;
                for (ChatUploadListener listener : (ArrayList<ChatUploadListener>) uploadListeners.clone()) {
                    listener.progress(info, current, total);
                }
            }
        });
    }

    private static void setMsgFail(Context context,ChatMsgInfo info) {
        // Status 3 is the failed state used by every failure path in this class; only the status
        // column is written.
        info.status = 3;
        ChatDBImpl impl = new ChatDBImpl(context, BaseData.getInstance(context).uid);
        impl.update(info, new String[]{"status"});
    }

    /**
     * Runs on the main thread. The URL is built from "VideoResources/" and the object key. With no
     * group name, the message is a one-to-one chat to senderName at the XMPP host, so "1001"
     * becomes "1001@host". Otherwise it is a groupchat sent to groupName at the conference
     * subdomain.
     */
    private static void sendVideoMsg(Context context,ChatMsgInfo messageInfo, String objectKey, boolean isOccasion) {

        XMPPConnection xmppConnection = ChatUtils.getXMPPConnection(context, new Handler());
        OSSUtil ossUtil = OSSUtil.getInstance(context);
        String url = ossUtil.getOSSUrl("VideoResources/", objectKey);

        Message msg;
        if (TextUtils.isEmpty(messageInfo.groupName)) {
            msg = new Message(messageInfo.senderName + "@" + ChatUtils.getXMPPHost(), org.jivesoftware.smack.packet.Message.Type.chat);
            if (isOccasion) {
                msg.addExtension(new MyExtensionElement("tempchat", "1"));
                msg.addExtension(XmppUtils.createUserExtensionElement(context));
                // senderName must be numeric here, because it is parsed with Long.parseLong, which
                // throws on anything else.
                if (StrangerChatUtil.isNoForbidUser(Long.parseLong(messageInfo.senderName)))
                    msg.addExtension(new MyExtensionElement("identity","teacher"));
            }
        } else {
            msg = new Message(messageInfo.groupName + "@conference." + ChatUtils.getXMPPHost(), org.jivesoftware.smack.packet.Message.Type.groupchat);
        }
        // Type code 4 plus the attachment URL and first-frame preview URL are sent as custom
        // extensions alongside the body.
        msg.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(4)));
        msg.addExtension(new MyExtensionElement("cg_cmd_attachment_content", url));
        msg.addExtension(new MyExtensionElement("cg_cmd_attachment_preview",OSSUtil.getVideoFirstFrameUrl(url)));

        msg.setFrom(xmppConnection.getUser());
        // The body keeps the local content; only after a successful send is the stored content
        // replaced by the uploaded URL.
        msg.setBody(messageInfo.content);
        try {
            xmppConnection.sendPacket(msg);
            // After a successful send, status, content and preview are saved together before
            // listeners are told the upload succeeded.
            messageInfo.status = 2;
            messageInfo.content = url;
            messageInfo.preview = OSSUtil.getVideoFirstFrameUrl(url);
            ChatDBImpl impl = new ChatDBImpl(context, BaseData.getInstance( context).uid);
            impl.update(messageInfo, new String[]{"status", "content", "preview"});
            handlerMsgResult(messageInfo, true);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            // Only NotConnectedException is caught; it marks the message failed and reports false.
            messageInfo.status = 3;
            ChatDBImpl impl = new ChatDBImpl(context, BaseData.getInstance( context).uid);
            impl.update(messageInfo, new String[]{"status"});
            handlerMsgResult(messageInfo, false);
        }
    }

    public interface ChatUploadListener {
        void progress(ChatMsgInfo info, long current, long total);

        void result(ChatMsgInfo info, boolean result);
    }
}
