/*
 * Wraps three exchanges with the server over HostImpl's TCP channel, plus the XMPP chat login.
 * scanChatroomQrcode sends a class id, the user id and an invite flag. It parses the reply into a
 * ScanChatroomQrcodeBean on DBThread.SEXEC, writes the class and the user's membership row to the
 * local database, caches the class in DBCache.classArray and reports to the listener on the main
 * thread. connectChatServer first asks the server for the chat address, then connectServer logs in
 * over XMPP on a new thread and signals the caller's Handler only on success. ChangeMSGStatus
 * sends a status change and ignores the reply.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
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

/**
 * 网络请求管理类
 */
public class NetworkRequest{
    /**
     * Receives the outcome of scanChatroomQrcode, always on the main thread through result(). A
     * success may carry a null scan with an empty reason when the reply had nothing to parse; a
     * failure carries a null scan and a text reason.
     */
    public interface onScanChatroomQrcodeListener {
        void result(ScanChatroomQrcodeBean scan, String reason, boolean isSuccess);
    }

    /**
     * 扫描聊天室二维码返回的数据
     */
    public static class ScanChatroomQrcodeBean{
        public BaseClass baseClass;
        public int is_validated;//是否需要审核，1为要，0为不要
        public int service_type;//班级类型 0 无服务 1 亲清模板 2 服务模板
        public int is_solid_school;
        public int validate_type;//入班类型
        public int flag;//0 未入班；1 已入班
        public int is_full;//是否班级人满了
        public int user_identity;
    }

    /**
     * Overwritten with the chat server IP after each successful XMPP login in connectServer, so
     * its value depends on whether a login has happened yet.
     */
    public static String CHAT_HOST="chat.company.example";
    public static String CHAT_IP="192.168.2.220";
    /**
     * Sent as arg1 together with what = MSG_FOR_LOGON_NET; the Handler given to connectChatServer
     * receives this pair only after login, presence and the chat listener are all set up.
     */
    public static final int LOGON_CHAT_SERVER_SUCCESS=6;
    public static final int MSG_FOR_LOGON_NET = 983044;//登录服务器

    /**
     * 根据班级ID获取班级信息（班级二维码扫描查看群信息）
     * @param is_invited 是否是通过邀请链接（1 是 0 否）
     */
    public static void scanChatroomQrcode(final Context context, final int classid, final boolean is_invited, final onScanChatroomQrcodeListener listener){
        try {
            JSONObject object=new JSONObject();
            object.put("class_id",classid);
            object.put("uid", BaseData.getInstance(context).uid);
            object.put("is_invited",is_invited?1:0);
            // The request goes out with command pair 20/5 and a body such as
            // {"class_id":123,"uid":...,"is_invited":1}, with the boolean is_invited sent as 1 or
            // 0.
            HostImpl.getHostInterface(context).startTcp(20, 5, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {
                    if (result.isSuccessed()){
                        // A successful reply whose content is empty, the literal "null" or "{}"
                        // has nothing to parse, so the listener gets success with a null bean and
                        // an empty reason rather than a parse failure.
                        if (TextUtils.isEmpty(result.getContent())||result.getContent().equals("null")||result.getContent().equals("{}")){
                            result(listener,null,"",true);
                        }else {
                            // Parsing and the several database writes below run on DBThread.SEXEC
                            // instead of inside the TCP callback; any exception there is caught
                            // below and reported as a parse failure.
                            DBThread.SEXEC.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final ScanChatroomQrcodeBean scanBean=new ScanChatroomQrcodeBean();

                                        JSONObject jsonObject=new JSONObject(result.getContent());
                                        int class_type=jsonObject.optInt("class_type");
                                        scanBean.baseClass=new BaseClass(jsonObject);
                                        // The class id is forced to the requested classid, so the
                                        // row replaced below is keyed by what was scanned,
                                        // whatever id BaseClass read from the JSON.
                                        scanBean.baseClass.class_id=classid;
                                        // tel and addr are copied only when present and non-null,
                                        // so a reply without them keeps what BaseClass built
                                        // instead of optString's empty string.
                                        if (!jsonObject.isNull("tel"))
                                            scanBean.baseClass.creator_tel=jsonObject.optString("tel");
                                        if (!jsonObject.isNull("addr"))
                                            scanBean.baseClass.class_addr=jsonObject.optString("addr");
                                        scanBean.baseClass.chatroom_user_count=jsonObject.optInt("member_count");
                                        BaseClassDBImpl baseClassDB=new BaseClassDBImpl(context);
                                        // Adds or overwrites the local class row with the class as
                                        // built so far.
                                        baseClassDB.replace(scanBean.baseClass);
                                        scanBean.is_validated=jsonObject.optInt("is_validated");
                                        scanBean.service_type=jsonObject.optInt("service_type");
                                        scanBean.is_solid_school=jsonObject.optInt("is_solid_school");
                                        scanBean.validate_type=jsonObject.optInt("validate_type");
                                        scanBean.flag=jsonObject.optInt("flag");
                                        scanBean.is_full=jsonObject.optInt("is_full");
                                        scanBean.user_identity=jsonObject.optInt("user_identity");
                                        scanBean.baseClass.creator=jsonObject.optLong("create_uid");
                                        // class_type picks which per-user membership table to
                                        // touch: 0 class, 1 circle, 2 group; any other value skips
                                        // membership changes, though the class row is still
                                        // written. A flag of 0 deletes the row for this class id;
                                        // otherwise only the user_identity column is updated, e.g.
                                        // flag 1 with user_identity 2 leaves every other stored
                                        // column of that row unchanged.
                                        switch (class_type){
                                            case 0:
                                                ClassData classData=new ClassData();
                                                classData.class_id=classid;
                                                ClassDataDBImpl classDB=new ClassDataDBImpl(context, BaseData.getInstance(context).uid);
                                                if (scanBean.flag==0){
                                                    classDB.delete(classData);
                                                }else {
                                                    classData.user_identity=scanBean.user_identity;
                                                    classDB.update(classData,new String[]{"user_identity"});
                                                }
                                                break;
                                            case 1:
                                                CircleData circleData=new CircleData();
                                                circleData.class_id=classid;
                                                CircleDataDBImpl circleDataDB=new CircleDataDBImpl(context, BaseData.getInstance(context).uid);
                                                if (scanBean.flag==0){
                                                    circleDataDB.delete(circleData);
                                                }else {
                                                    circleData.user_identity=scanBean.user_identity;
                                                    circleDataDB.update(circleData,new String[]{"user_identity"});
                                                }
                                                break;
                                            case 2:
                                                GroupData groupData=new GroupData();
                                                groupData.class_id=classid;
                                                GroupDataDBImpl groupDB=new GroupDataDBImpl(context, BaseData.getInstance(context).uid);
                                                if (scanBean.flag==0){
                                                    groupDB.delete(groupData);
                                                }else {
                                                    groupData.user_identity=scanBean.user_identity;
                                                    groupDB.update(groupData,new String[]{"user_identity"});
                                                }
                                                break;
                                        }
                                        // Writes only the is_gag column of the class row.
                                        new BaseClassDBImpl(context).update(scanBean.baseClass,new String[]{"is_gag"});
                                        // The cache write is posted to the main looper, and
                                        // result() then posts the listener call to the same
                                        // looper. By the time the listener runs,
                                        // DBCache.classArray therefore already holds this class;
                                        // the array is created lazily on first use.
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (DBCache.classArray==null)
                                                    DBCache.classArray=new SparseArray<>();
                                                DBCache.classArray.put(scanBean.baseClass.class_id,scanBean.baseClass);
                                            }
                                        });
                                        result(listener,scanBean,null,true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        result(listener,null,"数据解析出错",false);
                                    }
                                }
                            });
                        }
                    }else {
                        // On a failed request, the reply content is passed as the failure reason.
                        result(listener,null,result.getContent(),false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            result(listener,null,"json异常",false);
        }
    }

    /**
     * Does nothing when listener is null; otherwise it posts the call to the main looper, so calls
     * from the executor thread or from the TCP callback all reach the listener on the UI thread.
     */
    private static void result(final onScanChatroomQrcodeListener listener, final ScanChatroomQrcodeBean scan, final String reason, final boolean isSuccess){
        if (listener!=null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(scan,reason,isSuccess);
                }
            });
        }
    }

    /**
     * 连接聊天服务器
     */
    public static void connectChatServer(final Context context, final Handler handler) {
        try {
            final JSONObject object = new JSONObject();
            // Asks for the chat server address with command pair 20/21 and an empty JSON body.
            HostImpl.getHostInterface(context).startTcp(20
                    , 21
                    , object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context chatContext, final TcpResult result) {
                    // The reply is used only if it succeeded and carries the same 20/21 pair; any
                    // other outcome, or a reply whose JSON cannot be parsed, ends here with no
                    // message to handler.
                    if (result.isSuccessed() && result.getMaincommond() == 20
                            && result.getSubcommond() == 21) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // ip and port are read as strings; optString gives "" for a missing
                            // key, which is passed on unchanged.
                            String chatIp = object.optString("ip");
                            String chatPort = object.optString("port");
                            connectServer(chatContext, chatIp, chatPort, handler);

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

    private static void connectServer(final Context context, final String chatIp, final String chatPort, final Handler handler){
        try {
            // Connecting and logging in run on a fresh thread for each call, because Smack's
            // connect and login block on the network.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The IP serves both as host and as XMPP service name; the port string is
                    // parsed to an int here, on the new thread.
                    ConnectionConfiguration config = new ConnectionConfiguration(chatIp, Integer.valueOf(chatPort), chatIp);
                    config.setReconnectionAllowed(true);
                    config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                    config.setDebuggerEnabled(false);
                    XMPPConnection connection = new XMPPTCPConnection(config);
                    // Automatic delivery receipts are enabled on the connection before it
                    // connects.
                    DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
                    try {
                        connection.connect();
                    } catch (XMPPException e) {
                        // An XMPPException during connect ends the thread without logging or
                        // notifying handler.
                        return;
                    } catch (SmackException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The user's uid, turned into a string, is the XMPP user name, with an
                        // empty resource.
                        connection.login(BaseData.getInstance(context).uid + "", "CHAT_PASSWORD_PLACEHOLDER", "");
                        // The connection and host are published to ChatUtils only after login
                        // returns, followed by the available presence and the chat listener. The
                        // success message sent last therefore tells handler that the connection is
                        // stored and the listener registered.
                        ChatUtils.setXMPPConnection(connection);
                        CHAT_HOST=chatIp;
                        ChatUtils.setXMPPHost(CHAT_HOST);
                        connection.sendPacket(new Presence(Presence.Type.available));
                        ReceiveMessageUtil.getInstance().initChatListener(context,handler);
                        Message message = new Message();
                        message.what = MSG_FOR_LOGON_NET;
                        message.arg1 = LOGON_CHAT_SERVER_SUCCESS;
                        handler.sendMessage(message);//登录服务器
                    } catch (XMPPException e) {
                        Log.e("chatDemo", e.toString());
                    } catch (SaslException e) {
                        e.printStackTrace();
                    } catch (SmackException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************发送Tcp更改消息状态 开始*********************************************/

    public static void ChangeMSGStatus(final Context context, long uidGet, long uidSend) {
        // Sends uid_get and uid_send with command pair 22/11; the listener ignores the reply, and
        // any exception is only printed.
        try {
            final JSONObject object = new JSONObject();
            object.put("uid_get",uidGet);
            object.put("uid_send",uidSend);
            HostImpl.getHostInterface(context).startTcp(22, 11, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, final TcpResult result) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************发送Tcp更改消息状态 结束*********************************************/
}
