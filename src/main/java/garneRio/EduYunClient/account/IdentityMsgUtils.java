package garneRio.EduYunClient.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * 各身份的未读消息数（家校 21/37 获取老师/家长未读消息提示）
 */
public class IdentityMsgUtils {

    public interface onIdentityUnreadMsgCountListener {
        /**
         * @param identityUnreadMsg 身份对应的未读消息数，只包含有未读消息的身份
         */
        void onIdentityUnreadMsgCount(Map<IdentityBean, Integer> identityUnreadMsg);
    }

    public interface onModuleUnreadMsgCountListener {
        /**
         * @param result 当前身份各模块的未读消息数，请求失败时为 null
         */
        void onModuleUnreadMsgCount(MsgCountResult result);
    }

    public interface onClearModuleUnreadMsgListener {
        void onClearModuleUnreadMsg(boolean success, String error);
    }

    /**
     * 一个身份下各模块的未读消息数
     */
    public static class MsgCountResult {
        public int homework;//作业
        public int exam;//考试
        public int active;//活动
        public int todayleave;//今日请假
        public int notice;//通知

        public MsgCountResult() {
        }

        public MsgCountResult(JSONObject json) {
            homework = json.optInt("homework");
            exam = json.optInt("exam");
            active = json.optInt("active");
            todayleave = json.optInt("todayleave");
            notice = json.optInt("notice");
        }

        public int total() {
            return homework + exam + active + todayleave + notice;
        }
    }

    /**
     * 获取当前用户各身份的未读消息数，结果在 listener 中返回（请求失败时不回调）
     *
     * @param identityType 未读消息的类型（1、2、3）
     */
    public static void getIdentityUnreadMsgCount(final Context context, int identityType, final onIdentityUnreadMsgCountListener listener) {
        final BaseData baseData = BaseData.getInstance(context);
        try {
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("type", identityType);
            new TcpClient(context, 21, 37, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    if (!result.isSuccessed() || TextUtils.isEmpty(result.getContent()) || listener == null) {
                        return;
                    }
                    Map<IdentityBean, Integer> counts = new HashMap<>();
                    try {
                        JSONArray array = new JSONArray(result.getContent());
                        List<IdentityBean> identities = baseData.getIdentityList();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            IdentityBean key = new IdentityBean(item);
                            int count = new MsgCountResult(item).total();
                            int index = identities.indexOf(key);
                            if (index >= 0 && count > 0) {
                                counts.put(identities.get(index), count);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    listener.onIdentityUnreadMsgCount(counts);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前身份各模块的未读消息数（21/37）
     */
    public static void getModuleUnreadMsgCount(final Context context, int type, final onModuleUnreadMsgCountListener listener) {
        final BaseData baseData = BaseData.getInstance(context);
        try {
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("type", type);
            new TcpClient(context, 21, 37, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    MsgCountResult count = null;
                    if (result.isSuccessed() && !TextUtils.isEmpty(result.getContent())) {
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            IdentityBean current = baseData.getIdentity();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                if (new IdentityBean(item).equals(current)) {
                                    count = new MsgCountResult(item);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onModuleUnreadMsgCount(count);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空当前身份某模块的未读消息（21/36）
     */
    public static void clearModuleUnreadMsg(final Context context, int type, final onClearModuleUnreadMsgListener listener) {
        final BaseData baseData = BaseData.getInstance(context);
        try {
            JSONObject json = new JSONObject();
            json.put("uid", baseData.uid);
            json.put("type", type);
            IdentityBean current = baseData.getIdentity();
            if (current != null) {
                json.put("school_id", current.school_id);
                json.put("class_id", current.class_id);
                json.put("user_type", current.user_type);
            }
            new TcpClient(context, 21, 36, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult result) {
                    listener.onClearModuleUnreadMsg(result.isSuccessed(), result.getContent());
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
