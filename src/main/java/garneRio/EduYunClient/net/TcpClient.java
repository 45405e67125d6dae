/*
 * Sends one JSON request to the server as an HTTP POST on its own thread and passes the parsed
 * outcome to an onTcpListener. run picks the server page from the main command through ASPXs, or
 * uses the given URL when the main command is 0. combinPacket builds the request body, and
 * httpPost compresses and encrypts it, then decrypts and decompresses the reply. If no server
 * address is known yet, run asks IPUtil for one, and result starts a copy of this client bound to
 * the address it gets back. A login token is kept in a private file, added to every packet, and
 * deleted when the server forces a logout.
 */
package garneRio.EduYunClient.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.helper.AESHelper;
import garneRio.EduYunClient.net.helper.ZipHelper;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.validate.ValidatecodeActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Implements the IPUtil address callback so that a client created without a known server address
 * can carry on in result once an address is reported.
 */
public class TcpClient extends Thread implements IPUtil.onGetIPListener {
    /**
     * Generic failure text for the user; outside debug mode almost every failure path reports this
     * text instead of a detailed one.
     */
    public static final String MESSAGE_PROMPT = "您当前的网络不稳定，请检查网络或稍候再试!";
    private Context mContext;
    /**
     * Held weakly so that a pending request does not keep an Activity alive; when it is set,
     * callbacks run on that Activity's UI thread, and the result is dropped if the Activity has
     * already been collected.
     */
    private WeakReference<Activity> mActivity;
    private onTcpListener listener;

    private int mainCommond;//主命令
    private int subCommond;//子命令
    protected String content;//包体内容
    /**
     * Value from the caller, copied unchanged into every TcpResult this client produces.
     */
    private Object extend;//扩展内容
    /**
     * Page path used only when mainCommond is 0; the URL constructor leaves both command fields at
     * their default of 0, so this path is what it sends to.
     */
    private String mUrl;
    /**
     * Copied from IPUtil at construction; an empty ip makes run look up an address instead of
     * sending the request.
     */
    private String ip;
    private int port;
    /**
     * Selects detailed messages in debug mode and MESSAGE_PROMPT otherwise.
     */
    private boolean isDebug = false;
    /**
     * Identity read at construction; its uid and school_id go into every packet, and its uid is
     * also used for the address lookup.
     */
    private IdentityBean mIdentity;

    /**
     * Maps a main command to its server page, for example 7 to FunctionConfig.aspx; a non-zero
     * main command missing from this table makes run fail without sending anything.
     */
    private static final SparseArray<String> ASPXs = new SparseArray<>();

    static {
        ASPXs.put(3, "FunctionLogin.aspx");
        ASPXs.put(4, "FunctionAttendance.aspx");
        ASPXs.put(5, "FunctionHomework.aspx");
        ASPXs.put(6, "FunctionExam.aspx");
        ASPXs.put(7, "FunctionConfig.aspx");
        ASPXs.put(8, "FunctionSyllabus.aspx");
        ASPXs.put(9, "FunctionActivity.aspx");
        ASPXs.put(10, "FunctionNotice.aspx");
        ASPXs.put(11, "FunctionPhone.aspx");
        ASPXs.put(12, "FunctionMessage.aspx");
        ASPXs.put(15, "FunctionMap.aspx");                       //地图.aspx,
        ASPXs.put(16, "FunctionAskLeave.aspx");                  //请假.aspx,
        ASPXs.put(17, "FunctionAppAbout.aspx");                  //关于.aspx,
        ASPXs.put(18, "FunctionGrowUp.aspx");                    //成长.aspx,
        ASPXs.put(19, "FunctionVoice.aspx");                     //语音.aspx,
        ASPXs.put(20, "FunctionClassChat.aspx");                 //班群聊天.aspx,
        ASPXs.put(21, "FunctionHomeSchool.aspx");                //亲子
        ASPXs.put(22, "FunctionContacts.aspx");                  //通信录.aspx,
        ASPXs.put(23, "FunctionAlbum.aspx");                     //班级相册.aspx,
        ASPXs.put(24, "FunctionShow.aspx");                      //才艺展示.aspx,
        ASPXs.put(25, "FunctionNetEase.aspx");                   //资源库.aspx,
        ASPXs.put(26, "FunctionPayAbout.aspx");                  //费用.aspx,
        ASPXs.put(27, "FunctionSchoolLive.aspx");                //学校直播.aspx,
        ASPXs.put(28, "FunctionTerminal.aspx");                  //电视.aspx,
        ASPXs.put(29, "FunctionAppraise.aspx");                  //评价.aspx,
        ASPXs.put(30, "FunctionMovies.aspx");                    //学校动态

    }

    /**
     * Sets no listener, no Activity and no extend value, so the outcome of run is never delivered
     * to anyone.
     */
    public TcpClient(Context c, int maincommond, int subcommond, String content) {
        mContext = c.getApplicationContext();
        this.mainCommond = maincommond;
        this.subCommond = subcommond;
        this.content = content;
        ip = IPUtil.mIP;
        port = IPUtil.mPort;
        isDebug = EduYunClientApp.getInstance(c).isDebug();
        mIdentity = BaseData.getInstance(c).getIdentity();
    }

    public TcpClient(Context c, int maincommond, int subcommond, String content, onTcpListener listener) {
        this(c, maincommond, subcommond, content, null, listener);
    }

    /**
     * Only the application context is kept strongly; the Activity, if c is one, is held weakly so
     * that the result can be delivered on its UI thread.
     */
    public TcpClient(Context c, int maincommond, int subcommond, String content, Object extend, onTcpListener listener) {
        mContext = c.getApplicationContext();
        if (c instanceof Activity) {
            mActivity = new WeakReference<Activity>((Activity) c);
        }
        this.mainCommond = maincommond;
        this.subCommond = subcommond;
        this.content = content;
        this.extend = extend;
        this.listener = listener;
        ip = IPUtil.mIP;
        port = IPUtil.mPort;
        isDebug = EduYunClientApp.getInstance(c).isDebug();
        mIdentity = BaseData.getInstance(c).getIdentity();
    }

    /**
     * Addresses the request by URL instead of by command: both commands stay 0, so run sends to
     * url and the TcpResult reports commands 0 and 0.
     */
    public TcpClient(Context context, String url, String content, onTcpListener listener) {
        mContext = context.getApplicationContext();
        if (context instanceof Activity) {
            mActivity = new WeakReference<Activity>((Activity) context);
        }
        this.content = content;
        this.listener = listener;
        ip = IPUtil.mIP;
        port = IPUtil.mPort;
        mUrl = url;
        isDebug = EduYunClientApp.getInstance(context).isDebug();
        mIdentity = BaseData.getInstance(context).getIdentity();
    }

    /**
     * Copies the request but targets the given address; it shares the listener, the Activity
     * reference, the payload and the identity with the source client.
     */
    private TcpClient(TcpClient client, String ip, int port) {
        this.mContext = client.mContext;
        this.mActivity = client.mActivity;
        this.listener = client.listener;
        this.mainCommond = client.mainCommond;
        this.subCommond = client.subCommond;
        this.content = client.content;
        this.extend = client.extend;
        this.ip = ip;
        this.port = port;
        this.mUrl = client.mUrl;
        isDebug = client.isDebug;
        this.mIdentity = client.mIdentity;
    }

    public int getMainCommond() {
        return mainCommond;
    }

    public int getSubCommond() {
        return subCommond;
    }

    /**
     * Reads the whole token file into a string using the default charset, and returns null when
     * the file is absent or reading throws. Because it is static synchronized, like saveToken and
     * clearToken, reads and writes done through these methods never interleave.
     */
    private static synchronized String getToken(Context context) {
        try {
            File file = new File(getTokenFile(context));
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                byte[] buf = new byte[512];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buf)) > 0) {
                    bos.write(buf, 0, len);
                }
                bos.close();
                inputStream.close();
                return bos.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty or null token is ignored, which leaves any stored token in place. Otherwise the old
     * file is deleted, or its directory and the file are created, and then the token bytes are
     * written.
     */
    public static synchronized void saveToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            File file = new File(getTokenFile(context));
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(file);
            output.write(token.getBytes());
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on a forced logout so that later packets are sent without a token.
     */
    private static synchronized void clearToken(Context context) {
        try {
            File file = new File(getTokenFile(context));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getTokenFile(Context context) {
        return context.getFilesDir().getPath() + File.separator + "tokenbat";
    }

    /**
     * Checks only that the file exists, not that it holds a token.
     */
    public static boolean hasToken(Context context) {
        try {
            File file = new File(getTokenFile(context));
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*组拼包*/
    private String combinPacket() {
        return combinPacket(mContext, mainCommond, subCommond, content, mIdentity);


    }

    /**
     * Builds the request JSON. It holds the command pair, os fixed at 0, is_pad 1 only on TV, the
     * content parsed into an object under context, the stored token if there is one, the uid and
     * school_id, the device id, the version code, and then the fields that putJsonFlavors adds.
     * For example, commands 7 and 78 with content {"uid":5} give
     * {"command":7,"command2":78,"os":0,"context":{"uid":5},...}. Content that is not JSON object
     * text, or a null identity, throws, and the method then returns an empty string, which makes
     * httpPost return null.
     */
    public static String combinPacket(Context context, int maincommond, int subcommond, String content, IdentityBean identity) {
        try {
            JSONObject json = new JSONObject();
            json.put("command", maincommond);
            json.put("command2", subcommond);
            json.put("os", 0);
            if (EduYunClientApp.isTV()) {
                json.put("is_pad", 1);
            }
            // For empty content the packet has no context key at all.
            if (!TextUtils.isEmpty(content)) {
                json.put("context", new JSONObject(content));
            }
            String token = getToken(context);
            if (!TextUtils.isEmpty(token)) {
                json.put("token", token);
            }
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("client_sign", getDeviceId(context));
            json.put("version", getAppVersionCode(context));

            EduYunClientApp.putJsonFlavors(json);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId();
            }
        }
        return "";
    }

    private static String getAppVersionCode(Context context) {
        return String.valueOf(EduYunClientApp.getInstance(context).getAppVersionCode());
    }

    /**
     * 检测网络连接状态
     */
    public static boolean isNetConnected(Context context) {
        // True only when an active network exists and reports itself connected; any exception
        // counts as offline.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes one of three paths: with no known address it starts a lookup and hands over to result;
     * when offline it waits and reports failure; otherwise it posts the packet, parses the reply
     * and notifies the listener.
     */
    @Override
    public void run() {
        if (TextUtils.isEmpty(ip)) {
            // This client sends nothing itself; result later starts a new client with the address
            // it receives.
            IPUtil.getIP(this, getAppVersionCode(mContext), mIdentity.uid);
        } else {
            if (isNetConnected(mContext)) {
                String aspx;
                // Main command 0 marks a client built with a URL.
                if (mainCommond != 0) {
                    aspx = ASPXs.get(mainCommond, null);
                } else {
                    aspx = mUrl;
                }
                if (TextUtils.isEmpty(aspx)) {
                    connectfail(isDebug ? "主命令无对应aspx" : MESSAGE_PROMPT);
                } else {
                    String str = ip + ":" + port + "/" + aspx;
                    String url = str.regionMatches(true, 0, "http://", 0, 7) ? str : "http://" + str;
                    String context = combinPacket();
                    String response = httpPost(url, context);
                    // An empty reply covers network errors, a non-200 status and decoding failures
                    // alike; the stored server address is cleared before the failure is reported.
                    if (TextUtils.isEmpty(response)) {//无网络可能与ip错误
                        IPUtil.clearIP();
                        connectfail(MESSAGE_PROMPT);
                    } else {
                        //响应数据
                        boolean successed = false;
                        String showmessage;
                        try {
                            // A missing command or command2 throws before successed is set, so the
                            // request ends in the parse-error branch as a failure.
                            JSONObject jObject = new JSONObject(response);
                            int mcommond = jObject.getInt("command");
                            int scommond = jObject.getInt("command2");
                            // Success here means only that the reply has a context key; its text
                            // becomes the message, or null when the value is JSON null.
                            if (jObject.has("context")) {
                                showmessage = jObject.isNull("context") ? null : jObject.getString("context");
                                successed = true;
                            } else {
                                successed = false;
                                showmessage = null;
                            }
                            // Commands 1 and 5 form a shared error reply; context.enum_erro
                            // selects how it is handled, and a missing field reads as 0, which
                            // lands in the final failure branch.
                            if (mcommond == 1 && scommond == 5) { //通用返回
                                JSONObject ctxtObject = jObject.optJSONObject("context");
                                int enum_erro = ctxtObject != null ? ctxtObject.optInt("enum_erro") : 0;
                                // Code 1 removes the token, clears the login status and calls
                                // RepeatLogon; the listener is not notified for this request.
                                if (enum_erro == 1) {
                                    clearToken(mContext);
                                    EduYunClientApp.getInstance(mContext).setLoginStatus(false);//登出
                                    ActivityListUtil.RepeatLogon(mContext);
                                    return;
                                } else if (enum_erro == 5) {
                                    IPUtil.clearIP();
                                    successed = false;
                                    showmessage = isDebug ? "服务器繁忙，请稍候再试!" : MESSAGE_PROMPT;
                                } else if (enum_erro == 6) {
                                    Activity activity = HostImpl.getHostInterface(mContext).getTopActivity();
                                    if (activity != null) {
                                        Intent intent = new Intent(activity, ValidatecodeActivity.class);
                                        activity.startActivity(intent);
                                    }
                                    if (ValidatecodeActivity.currentTcp == null) {
                                        // The copy uses the current IPUtil address, not this
                                        // client's address.
                                        ValidatecodeActivity.currentTcp = new TcpClient(this, IPUtil.mIP, IPUtil.mPort);
                                        return;
                                    }
                                    successed = false;
                                    showmessage = "请验证验证码！";
                                } else {
                                    successed = false;
                                    // In debug mode the server's message field is shown, or
                                    // MESSAGE_PROMPT when context is not an object.
                                    showmessage = isDebug ? (ctxtObject == null ? MESSAGE_PROMPT : ctxtObject.optString("message")) : MESSAGE_PROMPT;
                                }
                            }
                        } catch (Exception e) {
                            showmessage = isDebug ? "服务器数据解析出错" : MESSAGE_PROMPT;
                        }
                        // Uses the same delivery rule as connectfail: on the UI thread through the
                        // Activity when one was given, nothing if that Activity is gone, and
                        // directly on this worker thread when no Activity was given.
                        if (mContext != null && listener != null) {
                            if (mActivity == null) {
                                listener.onResult(mContext, new TcpResult(mainCommond, subCommond, successed, showmessage, extend));
                            } else {
                                Activity activity = mActivity.get();
                                if (activity != null) {
                                    // Copied into final locals so that the Runnable can capture
                                    // them.
                                    final boolean finalSuccessed = successed;
                                    final String finalShowmessage = showmessage;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onResult(mContext, new TcpResult(mainCommond, subCommond, finalSuccessed, finalShowmessage, extend));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } else {
                // When offline, waits up to 300 ms on waitObject before reporting the failure.
                synchronized (waitObject) {
                    try {
                        waitObject.wait(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                connectfail(isDebug ? "网络异常" : MESSAGE_PROMPT);
            }
        }

    }

    /**
     * Private lock used only for the offline delay in run.
     */
    private final Object waitObject = new Object();

    /**
     * 网络请求
     *
     * @param urlPath 路径
     * @param data    传入数据
     */
    static String httpPost(String urlPath, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                byte[] encrypt = ZipHelper.compressForGzip(data);// 将原字符串压缩
                data = AESHelper.encrypt(encrypt);// 将压缩的进行加密
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                URL url = new URL(urlPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 20 seconds; a timeout throws and the method
                // returns null.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();
                //上传加密数据
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(data);
                out.flush();
                out.close();

                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                    ByteArrayOutputStream sbuff = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    byte[] bytes = new byte[8192];
                    int len;
                    while ((len = in.read(bytes, 0, bytes.length)) > 0) {
                        sbuff.write(bytes, 0, len);
                    }
                    in.close();
                    // The reply body is Base64 text, so it is decoded before decryption.
                    byte[] bs = Base64.decode(sbuff.toByteArray(), Base64.DEFAULT);
                    sbuff.close();
                    bs = AESHelper.decrypt(bs);// 加密数据解密
                    if (bs == null || bs.length == 0) {
                        return null;
                    }

                    return ZipHelper.decompressForGzip(bs); // 数据解压
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Called by IPUtil. An empty ip fails with the lookup message; otherwise a new client bound to
     * that address is started, and this client ends.
     */
    @Override
    public void result(String ip, int port) {
        if (TextUtils.isEmpty(ip)) {//请求ip出错
            connectfail(isDebug ? "无法连接服务器" : MESSAGE_PROMPT);
        } else {
            new TcpClient(this, ip, port).start();
        }
    }

    /**
     * Reports a failure with the given message. When an Activity was given, the call is posted to
     * its UI thread, and nothing happens if that Activity is gone. Without an Activity, the
     * listener runs on the calling thread.
     */
    private void connectfail(final String message) {
        if (mContext != null && listener != null) {
            if (mActivity == null) {
                listener.onResult(mContext, new TcpResult(mainCommond, subCommond, false, message, extend));
            } else {
                Activity activity = mActivity.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(mContext, new TcpResult(mainCommond, subCommond, false, message, extend));
                        }
                    });
                }
            }
        }
    }
}
