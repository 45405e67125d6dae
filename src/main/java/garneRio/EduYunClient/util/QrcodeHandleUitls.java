/*
 * Takes the text decoded from a scanned QR code, decides whether it names a class, group, school,
 * person or device, and opens the matching screen. handleDecode stores the calling Activity in the
 * activity field and then dispatches on the task code. The search and device helpers and their
 * asynchronous callbacks read that field to show messages, start screens and finish. Class and
 * group ids share one chatroom lookup, schools and persons use separate TCP requests, and devices
 * use a device-info lookup. Each success path also calls ActivityListUtil.finishActivity for
 * ContactsMoreActivity and finishes the scanning activity.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.support.util.QR_StrUtil;

public class QrcodeHandleUitls {

    private static final String TAG = "QrcodeHandleUitls";
    /**
     * Task codes for handleDecode. COMMON accepts any kind in a fixed order. Each other code
     * accepts one kind and finishes the activity on a mismatch, except DEVICE, which passes the
     * text straight to the device lookup.
     */
    private static final int TASK_SCAN_COMMON = 0;//二维码种类可能有多种
    private static final int TASK_SCAN_CLASS = 1;//二维码只能为班级
    private static final int TASK_SCAN_SCHOOL = 2;//二维码只能为学校
    private static final int TASK_SCAN_PERSON = 3;//二维码只能为人员
    private static final int TASK_SCAN_DEVICE = 4;//二维码只能为设备
    private static final int TASK_SCAN_GROUP = 5;//二维码只能为群组

    /**
     * Replaced on each handleDecode call and read later by network callbacks, so a second call on
     * the same instance changes the activity that any pending callback uses.
     */
    private Activity activity;

    private static void showMessage(Context context, String text) {
        HostImpl.getHostInterface(context).showMessage(text);
    }

    /**
     * 对扫描结果分类
     */
    public void handleDecode(String text, int task, Activity ctx) {
        // Stored first so the helpers below and their asynchronous callbacks work against this
        // activity.
        this.activity = ctx;
        // Null or empty text shows a failure message and, unlike the mismatch branches below,
        // leaves the activity open.
        if (TextUtils.isEmpty(text)) {
            showMessage(ctx, "扫描失败");
            return;
        }
        switch (task) {
            case TASK_SCAN_CLASS:
                // isClass only holds when QR_StrUtil.isClass also holds, so getClassid always
                // takes its decodeClassQrStr branch here.
                if (isClass(text)) {
                    searchClass(getClassid(text));
                } else {
                    showMessage(activity, "扫描的是非班级二维码");
                    ctx.finish();
                }
                break;
            case TASK_SCAN_SCHOOL:
                if (isSchool(text)) {
                    // The long from decodeQrStrNumber is narrowed to int, which keeps only its low
                    // 32 bits.
                    searchSchool((int) QR_StrUtil.decodeQrStrNumber(text, "school_id="));
                } else {
                    showMessage(activity, "扫描的是非学校二维码");
                    ctx.finish();
                }
                break;
            case TASK_SCAN_PERSON:
                if (isPerson(text)) {
                    searchPerson(getUid(text));
                } else {
                    showMessage(activity, "扫描的是非用户二维码");
                    ctx.finish();
                }
                break;
            case TASK_SCAN_DEVICE:
                handleDeviceInfo(text);
                break;
            case TASK_SCAN_GROUP:
                if (isGroup(text)) {
                    // Group ids go through searchClass, since the same chatroom lookup serves both
                    // kinds.
                    searchClass(getGroupid(text));
                } else {
                    showMessage(activity, "扫描的是非群组二维码");
                    ctx.finish();
                }
                break;
            case TASK_SCAN_COMMON:
            // Any unknown task code also lands here. Checks run in the order class, group, school,
            // person. Text that matches none goes to the device lookup, which shows the
            // unrecognised dialog if that lookup fails too.
            default:
                if (isClass(text)) {
                    searchClass(getClassid(text));
                } else if (isGroup(text)) {
                    searchClass(getGroupid(text));
                } else if (isSchool(text)) {
                    searchSchool((int) QR_StrUtil.decodeQrStrNumber(text, "school_id="));
                } else if (isPerson(text)) {
                    searchPerson(getUid(text));
                } else {
                    handleDeviceInfo(text);
                }
        }
    }

    /**
     * Looks up the device named by the scanned text. Only an unbound device (isbind == 0) opens
     * DeviceInfoActivity, with the DeviceInfo passed as the "info" extra.
     */
    private void handleDeviceInfo(String text) {
        DeviceInfo.getDeviceInfo(activity, text, new DeviceInfo.onDeviceInfoListener() {
            @Override
            public void result(DeviceInfo info, String failText) {
                // Unrecognised text is shown raw in a dialog. Neither this branch nor the
                // already-bound branch finishes the activity.
                if (info == null) {
                    //无法识别二维码
                    CommonDialog.Build(activity).setTitle("无法识别").setMessage(text).showclose();
                } else if (info.isbind != 0) {//已被绑定
                    showMessage(activity, "该设备已被绑定");
                } else {
                    Intent intent = new Intent(activity, DeviceInfoActivity.class);
                    intent.putExtra("info", info);
                    activity.startActivity(intent);
                    ActivityListUtil.finishActivity(activity, ContactsMoreActivity.class);
                    activity.finish();
                }
            }
        });
    }

    private boolean isClass(String text) {
        return QR_StrUtil.isClass(text) && QR_StrUtil.isMatching(text, "class_");
    }

    private boolean isGroup(String text) {
        return QR_StrUtil.isGroup(text) && QR_StrUtil.isMatching(text, "group_");
    }

    /**
     * Text that QR_StrUtil.isClass rejects falls back to getNumber, and the result is narrowed
     * from long to int.
     */
    private int getClassid(String text) {
        if (QR_StrUtil.isClass(text)) {
            return QR_StrUtil.decodeClassQrStr(text);
        } else {
            return (int) QR_StrUtil.getNumber(text);
        }
    }

    private int getGroupid(String text) {
        if (QR_StrUtil.isGroup(text)) {
            return QR_StrUtil.decodeGroupQrStr(text);
        } else {
            return (int) QR_StrUtil.getNumber(text);
        }
    }

    private boolean isSchool(String text) {
        // Only the "school_" match is tested here; the id itself is read later from the
        // "school_id=" part of the text.
        return QR_StrUtil.isMatching(text, "school_");
    }

    private boolean isPerson(String text) {
        // Unlike isClass and isGroup, either test alone is enough here. So getUid falls back to
        // getNumber for text that matches "person_" but fails isPersion.
        return QR_StrUtil.isPersion(text) || QR_StrUtil.isMatching(text, "person_");
    }

    private long getUid(String text) {
        if (QR_StrUtil.isPersion(text)) {
            return QR_StrUtil.decodePersionQrStr(text);
        } else {
            return QR_StrUtil.getNumber(text);
        }
    }

    /**
     * Asks the server for the chatroom with this class or group id. A missing chatroom shows a
     * message without finishing the activity. A found one opens either its settings screen or the
     * join page.
     */
    private void searchClass(int classid) {
        NetworkRequest.scanChatroomQrcode(activity, classid,false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String result, boolean isNotExist) {
                if (bean == null) {
                    //聊天室不存在，或已被解散
                    result = isNotExist ? "该班级或群组不存在或已解散！" : result;
                    HostImpl.getHostInterface(activity).showMessage(result);
                } else {
                    ActivityClassUserEnterSearchResultIntentData intentData = new ActivityClassUserEnterSearchResultIntentData();
                    intentData.classID = bean.baseClass.class_id;
                    intentData.className = bean.baseClass.getClassName();
                    intentData.aboutClass = bean.baseClass.news;
                    intentData.ownerTel = bean.baseClass.creator_tel;
                    intentData.ownerName = bean.baseClass.creator_name;
                    // The school name comes from the local database cache by class id, not from
                    // the server reply.
                    intentData.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                    intentData.flag = bean.flag;
                    intentData.validate_type = bean.validate_type;
                    intentData.is_invite = false;
                    intentData.is_from_admin = false;
                    intentData.classAddr = bean.baseClass.class_addr;
                    intentData.member_count = bean.baseClass.chatroom_user_count;
                    intentData.topic = bean.baseClass.topic;

                    // Only class types 0 and 2 set pageIdentify, to 1 and 2 respectively. Any
                    // other type leaves the field as the new intent data object had it.
                    if (bean.baseClass.class_type == 0) {
                        intentData.pageIdentify = 1;
                    } else if (bean.baseClass.class_type == 2) {
                        intentData.pageIdentify = 2;
                    }

                    //flag=1 打开班群设置详情
                    //其他 打开加入搜索结果页
                    Intent intent;
                    // When flag == 1, the settings screen opens with only classId and
                    // pageIdentify. Any other flag opens the join-search screen with the whole
                    // intent data under "IntentData".
                    if (bean.flag == 1)
                        intent = new Intent(activity, ClassSettingNoticeActivity.class);
                    else
                        intent = new Intent(activity, ClassUserEnterSearchResultActivity.class);
                    if (bean.flag == 1) {
                        intent.putExtra("classId", intentData.classID);
                        intent.putExtra("pageIdentify", intentData.pageIdentify);
                    } else
                        intent.putExtra("IntentData", intentData);
                    activity.startActivity(intent);
                    ActivityListUtil.finishActivity(activity, ContactsMoreActivity.class);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Sends a TCP request with the school id and an empty name, and parses the reply as a JSON
     * array of matching schools.
     */
    private void searchSchool(int schoolid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("school_id", schoolid);
            obj.put("name", "");
            TcpClient client = new TcpClient(activity, 20, 26, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        String rs = result.getContent();
                        try {
                            JSONArray arr = new JSONArray(rs);
                            // An empty array, a failed request and an unparsable reply all finish
                            // the activity. The first two also show the no-school message.
                            if (arr.length() == 0) {
                                showMessage(activity, "无对应学校");
                                activity.finish();
                            } else {
                                // The loop starts a result screen and finishes the activity once
                                // per entry, so an array of n schools starts n screens.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject o = arr.getJSONObject(i);
                                    int id = o.optInt("id");
                                    String addr = o.optString("address");
                                    String name = o.optString("name");
                                    JSONArray arr2 = o.optJSONArray("list");
                                    ArrayList<String> schoolOwnerBeans = new ArrayList<>();
                                    // An entry lacking a "list" array leaves the owner list
                                    // empty.
                                    for (int j = 0; arr2 != null && j < arr2.length(); j++) {
                                        JSONObject obj2 = arr2.getJSONObject(j);
                                        // Each owner becomes one display string of user name and
                                        // phone joined by a space. optString gives "" for a
                                        // missing key, so user_name "A" with no tel gives "A ".
                                        String oStr = obj2.optString("user_name") + " " + obj2.optString("tel");
                                        schoolOwnerBeans.add(oStr);
                                    }
                                    ActivityClassSchoolEnterSearchResultIntentData intentData = new ActivityClassSchoolEnterSearchResultIntentData();
                                    intentData.classID = 0;
                                    intentData.schoolID = id;
                                    intentData.schoolName = name;
                                    intentData.schoolAddr = addr;
                                    intentData.schoolOwnerBeans = schoolOwnerBeans;

                                    Intent intent = new Intent(activity, ClassEnterSchoolSearchResultActivity.class);
                                    intent.putExtra("IntentData", intentData);
                                    activity.startActivity(intent);
                                    ActivityListUtil.finishActivity(activity, ContactsMoreActivity.class);
                                    activity.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.finish();
                        }
                    } else {
                        showMessage(activity, "无对应学校");
                        activity.finish();
                    }
                }
            });
            // The request only starts if the JSON payload was built. A JSONException from put
            // skips start and leaves the activity open.
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current user's uid as f_uid and the scanned uid as t_uid. The res field of the
     * reply decides whether the user centre opens.
     */
    private void searchPerson(final long uid) {
        //需先判断该人是否存在
        try {
            JSONObject obj = new JSONObject();
            obj.put("f_uid", BaseData.getInstance(activity).uid);
            obj.put("t_uid", uid);
            TcpClient client = new TcpClient(activity, 3, 40, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            int res = object.optInt("res");
                            // Only res == 1 counts as found. A missing res reads as 0 through
                            // optInt and shows the no-user message.
                            if (res == 1) {
                                HostImpl.getHostInterface(activity).goUserCenterActivity(activity, uid);
                                ActivityListUtil.finishActivity(activity, ContactsMoreActivity.class);
                                activity.finish();
                            } else {
                                showMessage(activity, "无此用户");
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            // An unparsable reply is only logged, so the activity stays open,
                            // unlike in searchSchool.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request, the reply content itself is shown as the message.
                        showMessage(activity, content);
                        activity.finish();
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
