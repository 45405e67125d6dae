/*
 * Builds JSON request bodies, sends them over the app's TCP channel through a new TcpClient or
 * HostImpl.getHostInterface(context).startTcp, and passes replies back to callers through
 * onTcpListener. Methods that report results post them to the main looper, so caller listeners run
 * on the UI thread. scanChatroomQrcode parses its reply on DBUtils.DB_THREAD, writes class, circle
 * or group rows, then refreshes DBCache.classArray. connectChatServer first fetches the chat
 * server address, then connectServer opens an XMPP connection on a new thread, registers it with
 * ChatUtils, updates the shared CHAT_HOST and signals the given Handler.
 */
package garneRio.EduYunClient.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

public class NetworkRequest {

    //个人信息
    public static void requestUserData(final Context context, long uid, final onRequestListener listener) {
        // A null listener returns before any request is built, so the profile is neither fetched
        // nor saved.
        if(listener == null)
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            // The TcpClient gets the application context and command pair 3/2 with a body such as
            // {"uid":1001}; its callback thread is not assumed, which is why the result is
            // re-posted below.
            new TcpClient(context.getApplicationContext(), 3, 2, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult tcpResult) {
                    // Posting to the main looper makes both the BaseData save and the listener
                    // call run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(tcpResult.isSuccessed()){
                                // The raw reply content is saved before the listener is told, so a
                                // listener reading BaseData sees the new profile; the reason
                                // passed on success is null.
                                BaseData.getInstance(context).SaveData(tcpResult.getContent());
                                listener.onResult(true, null);
                            }else{
                                // On failure the reply content itself is passed as the reason
                                // text.
                                listener.onResult(false, tcpResult.getContent());
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // Failures while building the JSON or starting the client are only printed, and the
            // listener is never called.
            e.printStackTrace();
        }
    }


    //记录用户使用的模块
    public static void recordUserModule(Context context, IdentityBean identityBean, int module_id)
    {
        // Takes user_type from the bean; a null identityBean throws NullPointerException here,
        // outside the try block of the overload.
        recordUserModule(context, identityBean.user_type, module_id);
    }

    public static void recordUserModule(Context context, int user_type, int module_id)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(context).uid);
            object.put("module_id", module_id);
            object.put("user_type", user_type);
            // Passing a null listener means no reply is handled; the body holds the current
            // BaseData uid, module_id and user_type.
            HostImpl.getHostInterface(context).startTcp(7, 116, object.toString(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //二维码返回的bean
    public static class ScanChatroomQrcodeBean{
        /**
         * Built from the reply JSON, stored through BaseClassDBImpl and put into
         * DBCache.classArray; its class_id is always the scanned id, not the parsed one.
         */
        public BaseClass        baseClass;
        public int service_type;
        public int is_solid_school;
        public int is_validated;
        public int validate_type;
        /**
         * A value of 0 makes scanChatroomQrcode delete the local class, circle or group row; any
         * other value updates that row's user_identity.
         */
        public int flag;
        public int is_full;
        public int user_identity;
    }

    /**
     * Always invoked on the main thread through result(); success may arrive with a null bean and
     * empty content, failure arrives with a null bean and the reason in content.
     */
    public interface onScanChatroomQrcodeListener{
        public void result(ScanChatroomQrcodeBean scanChatroomQrcodeBean, String content, boolean success);
    }

    //扫描群二维码，本地需返回当前群是否存在，以及群具体信息
    public static void scanChatroomQrcode(final Context context, final int classid, boolean is_invited, final onScanChatroomQrcodeListener listener)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id",classid);
            object.put("uid", BaseData.getInstance(context).uid);
            // The boolean goes to the server as 1 or 0.
            object.put("is_invited",is_invited ? 1:0);
            // Sent through the host interface with command pair 20/5.
            HostImpl.getHostInterface(context).startTcp(20, 5, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    if(result.isSuccessed()){
                        // An empty, "null" or "{}" body still counts as success but carries no
                        // bean, so callers must handle success with a null bean.
                        if (TextUtils.isEmpty(result.getContent()) || result.getContent().equals("null") || result.getContent().equals("{}")) {
                            result(listener,null,"",true);
                        }else{
                            // Parsing and all database writes run on DBUtils.DB_THREAD rather than
                            // on the thread that delivered the reply.
                            DBUtils.DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final ScanChatroomQrcodeBean scanChatroomQrcodeBean = new ScanChatroomQrcodeBean();
                                        JSONObject object = new JSONObject(result.getContent());
                                        // Chooses the table in the switch below: 0 class, 1
                                        // circle, 2 group; a missing key yields 0 through optInt,
                                        // and other values skip the switch entirely.
                                        int class_type = object.optInt("class_type");
                                        scanChatroomQrcodeBean.baseClass = new BaseClass(object);
                                        // Forces the requested id so the database row and the
                                        // cache key match the scanned code whatever the reply
                                        // contained.
                                        scanChatroomQrcodeBean.baseClass.class_id = classid;
                                        // isNull is true for both a missing key and JSON null, so
                                        // in either case the value set by the BaseClass
                                        // constructor is kept.
                                        if (!object.isNull("tel")) {
                                            scanChatroomQrcodeBean.baseClass.creator_tel = object.optString("tel");
                                        }
                                        if (!object.isNull("addr")) {
                                            scanChatroomQrcodeBean.baseClass.class_addr = object.optString("addr");
                                        }
                                        scanChatroomQrcodeBean.baseClass.chatroom_user_count = object.optInt("member_count");
                                        // replace stores the whole row with the fields set up to
                                        // this point.
                                        new BaseClassDBImpl(context).replace(scanChatroomQrcodeBean.baseClass);
                                        scanChatroomQrcodeBean.is_validated = object.optInt("is_validated");
                                        scanChatroomQrcodeBean.service_type = object.optInt("service_type");
                                        scanChatroomQrcodeBean.is_solid_school = object.optInt("is_solid_school");
                                        scanChatroomQrcodeBean.validate_type = object.optInt("validate_type");
                                        // optInt returns 0 for a missing key, so a reply without
                                        // flag takes the delete branch below.
                                        scanChatroomQrcodeBean.flag = object.optInt("flag");
                                        scanChatroomQrcodeBean.is_full = object.optInt("is_full");
                                        scanChatroomQrcodeBean.user_identity = object.optInt("user_identity");
                                        scanChatroomQrcodeBean.baseClass.creator = object.optLong("create_uid");
                                        //flag=0时执行删除群操作，否则更新用户身份
                                        switch (class_type) {
                                            case 0://班级
                                                ClassData classData = new ClassData();
                                                classData.class_id = classid;
                                                ClassDataDBImpl classDataDB = new ClassDataDBImpl(context, BaseData.getInstance(context).uid);
                                                // Example: flag 1 with user_identity 2 updates only
                                                // the user_identity column of the row with this
                                                // class_id to 2; flag 0 removes the row instead.
                                                if (scanChatroomQrcodeBean.flag == 0) {
                                                    classDataDB.delete(classData);
                                                } else {
                                                    classData.user_identity = scanChatroomQrcodeBean.user_identity;
                                                    classDataDB.update(classData, new String[]{"user_identity"});
                                                }
                                                break;
                                            case 1://圈子
                                                CircleData circleData = new CircleData();
                                                circleData.class_id = classid;
                                                CircleDataDBImpl circleDataDB = new CircleDataDBImpl(context, BaseData.getInstance(context).uid);
                                                if (scanChatroomQrcodeBean.flag == 0) {
                                                    circleDataDB.delete(circleData);
                                                } else {
                                                    circleData.user_identity = scanChatroomQrcodeBean.user_identity;
                                                    circleDataDB.update(circleData, new String[]{"user_identity"});
                                                }
                                                break;
                                            case 2://群组
                                                GroupData groupData = new GroupData();
                                                groupData.class_id = classid;
                                                GroupDataDBImpl groupDataDB = new GroupDataDBImpl(context, BaseData.getInstance(context).uid);
                                                if (scanChatroomQrcodeBean.flag == 0) {
                                                    groupDataDB.delete(groupData);
                                                } else {
                                                    //群组只更新用户身份
                                                    groupData.user_identity = scanChatroomQrcodeBean.user_identity;
                                                    groupDataDB.update(groupData, new String[]{"user_identity"});
                                                }
                                                break;
                                        }
                                        //只更新被禁言状态 ，其他已在replace中全部设置
                                        new BaseClassDBImpl(context).update(scanChatroomQrcodeBean.baseClass, new String[]{"is_gag"});
                                        // DBCache.classArray is only touched on the main looper,
                                        // where it is created on first use and keyed by class_id.
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (DBCache.classArray == null) {
                                                    DBCache.classArray = new SparseArray<BaseClass>();
                                                }
                                                DBCache.classArray.put(scanChatroomQrcodeBean.baseClass.class_id, scanChatroomQrcodeBean.baseClass);
                                            }
                                        });
                                        // Posted to the main looper after the cache update, so the
                                        // listener runs after the cache entry is in place.
                                        result(listener,scanChatroomQrcodeBean,null,true);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        // Any exception while parsing or writing the database ends
                                        // in failure with a fixed parse-error message, and the
                                        // cache post may not have happened.
                                        result(listener,null,"数据解析出错",false);
                                    }
                                }
                            });
                        }
                    }else{
                        // A failed request passes the server content through as the reason.
                        result(listener,null, result.getContent(),false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors while building the request are caught here; they report failure
            // with a fixed message.
            result(listener,null,"json异常",false);
        }
    }

    /**
     * Ignores a null listener and always posts the callback to the main looper, even when already
     * on it.
     */
    private static void result(final onScanChatroomQrcodeListener listener, final ScanChatroomQrcodeBean scan, final String reason, final boolean isSuccess){
        if(listener != null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(scan,reason,isSuccess);
                }
            });
        }
    }

    /**
     * Default chat host, replaced by the server-supplied IP after a successful login in
     * connectServer and then passed to ChatUtils.
     */
    public static String CHAT_HOST = "chat.service.example";
    /**
     * Sent as msg.what together with LOGON_CHAT_SERVER_SUCCESS as arg1 once the XMPP login has
     * completed.
     */
    public final static int MSG_FOR_LOGON_NET = 0xF0004;
    public static final int LOGON_CHAT_SERVER_SUCCESS = 6;
    //先获取聊天服务器的IP和端口
    public static void connectChatServer(final Context context, final Handler handler)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends an empty JSON body with command pair 20/21 to ask for the chat server's
            // address.
            HostImpl.getHostInterface(context).startTcp(20, 21, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context1, TcpResult result) {
                    // The reply is used only when it succeeded and echoes commands 20/21;
                    // otherwise nothing happens and the handler is never notified.
                    if (result.isSuccessed() && result.getMaincommond() == 20 && result.getSubcommond() == 21) {//没出错
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // optString returns "" for a missing key, which connectServer rejects
                            // before starting its thread.
                            connectServer(context1,object.optString("ip"), object.optString("port"), handler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //连接聊天服务器
    private static void connectServer(final Context context, final String chatIp, final String chatPort, final Handler handler)
    {
        // Only the IP is checked; an empty IP returns without starting a thread or notifying the
        // handler.
        if(TextUtils.isEmpty(chatIp)){
            return;
        }
        try{
            // Connection work runs on a new thread; a non-numeric port makes Integer.valueOf throw
            // NumberFormatException inside that thread, not in the try below.
            new Thread(new Runnable() {
                public void run() {
                    // connection
                    ConnectionConfiguration connConfig = new ConnectionConfiguration(chatIp,
                            Integer.valueOf(chatPort), chatIp);
                    connConfig.setReconnectionAllowed(true);
                    connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                    connConfig.setDebuggerEnabled(false);
                    XMPPConnection connection = new XMPPTCPConnection(connConfig);
                    DeliveryReceiptManager dkm = DeliveryReceiptManager.getInstanceFor(connection);
                    dkm.enableAutoReceipts();//自动发送消息回执
                    try {
                        // An XMPPException ends the thread with nothing logged, while
                        // SmackException and IOException are printed and execution continues into
                        // the login step.
                        connection.connect();
                    } catch (XMPPException e) {
                        return;
                    } catch (SmackException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Logs in as the current uid in decimal form, for example 1001 becomes
                        // "1001", with an empty resource.
                        connection.login(BaseData.getInstance(context).uid + "", "CHAT_PASSWORD_PLACEHOLDER", "");
                        // The connection is registered with ChatUtils before the host, listeners
                        // and success message, so code reacting to the message can use it.
                        ChatUtils.setXMPPConnection(connection);
                        CHAT_HOST = chatIp;
                        ChatUtils.setXMPPHost(CHAT_HOST);
                        // Announces an available presence so the server treats this user as
                        // online.
                        Presence pre = new Presence(Presence.Type.available);
                        connection.sendPacket(pre);
                        // 监听从服务器过来的消息广播
                        ReceiveMessageUtil.getInstance().initChatListener(context, handler);

                        // The message is sent from the worker thread and handled on the handler's
                        // own thread.
                        Message msg = new Message();
                        msg.what = MSG_FOR_LOGON_NET;
                        msg.arg1 = LOGON_CHAT_SERVER_SUCCESS;
                        handler.sendMessage(msg);

                    } catch (XMPPException e) {
                        // A failed login is only printed, so the handler never receives the
                        // success message.
                        e.printStackTrace();
                    } catch (SaslException e) {
                        e.printStackTrace();
                    } catch (SmackException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception e){
            // Covers only creating and starting the thread; exceptions inside run are not caught
            // here.
            e.printStackTrace();
        }
    }

    //改变消息状态为已读
    //修改服务器数据库的未读消息标记
    public static void ChangeMSGStatus(Context context, long toid, long fromid)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("uid_get", toid);
            object.put("uid_send",fromid);
            // Command pair 22/11 with uid_get as the receiver and uid_send as the sender; the
            // empty listener discards the reply.
            HostImpl.getHostInterface(context).startTcp(22, 11, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送手机型号，系统版本号，App版本号，上传给对应的管理平台
    public static void sendPhoneVersionRecord(Context context)
    {
        // phone_info combines Build.PRODUCT and Build.MODEL with a space, and os is always sent as
        // 0.
        JSONObject object = new JSONObject();
        try {
            object.put("uid",BaseData.getInstance(context).uid);
            object.put("phone_info",android.os.Build.PRODUCT + " " + android.os.Build.MODEL);
            object.put("os_version", android.os.Build.VERSION.RELEASE);
            object.put("app_version",EduYunClientApp.getInstance(context).getAppVersionCode());
            object.put("client_sign", TcpClient.getDeviceId(context));
            object.put("os",0);
            // Uses the passed context rather than the application context, and the four-argument
            // TcpClient has no listener, so the reply to command pair 3/44 is not handled.
            TcpClient client = new TcpClient(context,3,44,object.toString());
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
