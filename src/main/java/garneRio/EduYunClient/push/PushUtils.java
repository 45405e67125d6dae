/*
 * Turns a received push message into navigation. goPushDetailActivity reads the message type and
 * ids from a PushInfoEntity, and each type does one of three things: it starts a native screen
 * with the entity or a built payload, it opens a bundled HTML page in the web view with the ids as
 * query parameters, or it returns to the home screen. Type 49 instead asks PushWebUrlEntity for an
 * address and opens it only when that callback fires. Any exception raised while routing is caught
 * and printed, so the user stays on the current screen. isAppRunning reports whether the host
 * holds any activity.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.OnLineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveExamainActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Static helpers only; the class keeps no state between calls.
 */
public class PushUtils {

    /**
     * Routes from the given activity by info.msgType. Types without a case (16, 32 to 36, 38, 42,
     * 43, 47, 50, 51, 55, anything above 56 and any negative value) reach default and open
     * nothing.
     */
    public  static  void goPushDetailActivity(Activity activity, PushInfoEntity info) {
        // A null info, or a null originalID in case 17, throws inside this block; the exception is
        // printed and swallowed instead of reaching the caller.
        try {
            // The fields are copied once into locals and concatenated into query strings below, so
            // a null originalID shows up in a URL as the text "null".
            int pushType = info.msgType;
            int school_id = info.schoolID;
            long uid = info.uid;
            long uid_child = info.uid_child;
            int user_type = info.identityType;
            String either_id = info.originalID;
            int class_id = info.classID;
    		/*-------	推送目标跳转的activity		----------*/
            switch (pushType) {
                case 0:
                    // Starts the online coach screen; because setFlags runs last,
                    // FLAG_ACTIVITY_NEW_TASK is the only flag left on this intent.
                    Intent chatIntent = new Intent(activity, OnLineCoachActivity.class);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(chatIntent);
                    break;
                case 1:
                    // Goes back to HomeFragmentActivity and selects its page 2. Case 5 and the
                    // unmatched branch of case 30 take the same path.
                    ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
                    HomeFragmentActivity.setHomePage(activity, 2);
                    break;
                case 2:// 			通告
                    // The notice screen receives the whole entity under "intent_data_push", as do
                    // cases 8, 18, 26, 27, 54 and 56.
                    Intent intent5 = new Intent(activity, EduNoticeDetailActivity.class);
                    intent5.putExtra("intent_data_push", info);
                    activity.startActivity(intent5);
                    break;
                case 3:// 			作业
                    Intent intent4 = new Intent(activity, HomeworkDetailActivity.class);
                    // Homework uses the key "IntentData" for the entity, not "intent_data_push".
                    intent4.putExtra("IntentData", info);
                    activity.startActivity(intent4);
                    break;
                case 4:// 			成绩
                    ActivityWebIntentData webData1 = new ActivityWebIntentData();
                    // Example: either_id "12", user_type 1, uid 5, uid_child 6 and class_id 7 give
                    // "studentanalyze.html?exam_id=12&user_type=1&uid=5&uid_child=6&class_id=7&push=1&type=0".
                    webData1.url = "file:///android_asset/homeschoolcommunication/exam/studentanalyze.html?exam_id=" + either_id + "&user_type=" + user_type + "&uid=" + uid + "&uid_child=" + uid_child + "&class_id=" + class_id + "&push=1&type=0";
                    webData1.title = "成绩详情";
                    // Cases 4, 6, 21, 24, 29, 31, 37 and 39 open through webActivityTask, while 46
                    // and 49 use webActivity.
                    WebViewActivity.webActivityTask(activity, webData1);
                    break;
                case 5:
                    ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
                    HomeFragmentActivity.setHomePage(activity, 2);
                    break;
                case 6:// 			考勤
                    ActivityWebIntentData webData2 = new ActivityWebIntentData();
                    // The log date is today's date from StringFormatUtil, taken when the push is
                    // tapped. class_id is sent twice, as class_id and as child_class_id.
                    webData2.url = "file:///android_asset/homeschoolcommunication/attendance/studentattendancelog.html?uid=" + uid + "&user_type=" + user_type + "&school_id=" + school_id + "&class_id=" + class_id +
                            "&att_type=0&att_date=" + StringFormatUtil.getDateString(new Date()) + "&child_class_id=" + class_id + "&uid_child=" + uid_child + "&push=1&type=0";
                    webData2.title = "考勤列表";
                    WebViewActivity.webActivityTask(activity, webData2);
                    break;
                case 7:
                    // Cases 7, 10, 11, 22, 23 and 25 build the same single chat with uid_target
                    // fixed at 10000L. Only 23 and 25 add FLAG_ACTIVITY_NEW_TASK.
                    ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                    intentData.uid_target = 10000L;
                    Intent chatIntent1 = new Intent(activity, ChatActivity.class);
                    chatIntent1.putExtra("IntentData", intentData);
                    activity.startActivity(chatIntent1);
                    break;
                case 8:// 			校园活动
                    Intent intent6 = new Intent(activity, SchoolActivitiesDetailsActivity.class);
                    intent6.putExtra("intent_data_push", info);
                    activity.startActivity(intent6);
                    break;
                case 9:
                    // Cases 9 and 15 both open the map in a new task without extras.
                    activity.startActivity(new Intent(activity, MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 10:
                    ActivityChatIntentDataForSingle intentData4 = new ActivityChatIntentDataForSingle();
                    intentData4.uid_target = 10000L;
                    Intent chatIntent4 = new Intent(activity, ChatActivity.class);
                    chatIntent4.putExtra("IntentData", intentData4);
                    activity.startActivity(chatIntent4);
                    break;
                case 11:
                    ActivityChatIntentDataForSingle g_intentData = new ActivityChatIntentDataForSingle();
                    g_intentData.uid_target = 10000L;
                    Intent g_chatIntent = new Intent(activity, ChatActivity.class);
                    g_chatIntent.putExtra("IntentData", g_intentData);
                    activity.startActivity(g_chatIntent);
                    break;
                case 12:// 			请假
                    // Cases 12 and 13 set only leave_id, from originalID_i, under the key
                    // "student_data". Cases 44 and 52 send the same object under "teacher_data".
                    // The cast selects the Parcelable overload of putExtra.
                    Intent intent2 = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle lLeaveQueryTitle = new LeaveQueryTitle();
                    lLeaveQueryTitle.leave_id = info.originalID_i;
                    intent2.putExtra("student_data", (Parcelable) lLeaveQueryTitle);
                    activity.startActivity(intent2);
                    break;
                case 13:// 			请假
                    Intent intent3 = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle leaveQueryTitle = new LeaveQueryTitle();
                    leaveQueryTitle.leave_id = info.originalID_i;
                    intent3.putExtra("student_data", (Parcelable) leaveQueryTitle);
                    activity.startActivity(intent3);
                    break;
                case 14:// 			成长
                    // Cases 14 and 20 both open the growth screen in a new task.
                    activity.startActivity(new Intent(activity, GrowthActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 15:
                    activity.startActivity(new Intent(activity, MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 17:
                    ActivityWatchChatIntentData watchIntentData = new ActivityWatchChatIntentData();
                    // The watch chat target is "t_" plus the lower-cased originalID in the default
                    // locale, e.g. "AB12" becomes "t_ab12".
                    watchIntentData.uid_target = "t_" + either_id.toLowerCase(Locale.getDefault());
                    Intent watchChatIntent = new Intent(activity, ChatActivity.class);
                    watchChatIntent.putExtra("IntentData", watchIntentData);
                    activity.startActivity(watchChatIntent);
                    break;
                case 18:
                    // An originalID_l of 0 selects the per-student manual attendance screen; any
                    // other value selects the statistics screen. Both receive the whole entity.
                    if (info.originalID_l == 0) {
                        Intent intent18 = new Intent(activity, AttendanceManualStudentActivity.class);
                        intent18.putExtra("intent_data_push", info);
                        activity.startActivity(intent18);
                    } else {
                        Intent intent18 = new Intent(activity, AttendanceManualStatisticsActivity.class);
                        intent18.putExtra("intent_data_push", info);
                        activity.startActivity(intent18);
                    }
                    break;
                case 19:
                    // Works like case 0: after setFlags, only FLAG_ACTIVITY_NEW_TASK remains on
                    // the intent.
                    Intent validateIntent = new Intent(activity, ValidateCoreActivity.class);
                    validateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    validateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    validateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(validateIntent);
                    break;
                case 20:// 			成长
                    activity.startActivity(new Intent(activity, GrowthActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 21:// 			商城订单
                    ActivityWebIntentData webData4 = new ActivityWebIntentData();
                    // The uid here comes from BaseData.getInstance, not from the push, and
                    // originalID is passed as order_number. Cases 24, 29, 31 and 37 take uid the
                    // same way.
                    webData4.url = "file:///android_asset/mall/orderdetail.html?uid=" + BaseData.getInstance(activity).uid + "&order_number=" + either_id + "&push=1&type=0";
                    webData4.title = "订单详情";
                    WebViewActivity.webActivityTask(activity, webData4);
                    break;
                case 22:
                    ActivityChatIntentDataForSingle lostIntentData = new ActivityChatIntentDataForSingle();
                    lostIntentData.uid_target = 10000L;
                    Intent lostChatIntent = new Intent(activity, ChatActivity.class);
                    lostChatIntent.putExtra("IntentData", lostIntentData);
                    activity.startActivity(lostChatIntent);
                    break;
                case 23:
                    ActivityChatIntentDataForSingle lostIntentData2 = new ActivityChatIntentDataForSingle();
                    lostIntentData2.uid_target = 10000L;
                    Intent lostChatIntent2 = new Intent(activity, ChatActivity.class);
                    lostChatIntent2.putExtra("IntentData", lostIntentData2);
                    lostChatIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(lostChatIntent2);
                    break;
                case 24:             // 			班级服务
                    ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                    // This page expects the parameter spelled "classid", without the underscore
                    // used by the other pages.
                    webIntentData.url = "file:///android_asset/customer/classservice.html?uid=" + BaseData.getInstance(activity).uid + "&classid=" + class_id + "&type=0";
                    webIntentData.title = "班级服务";
                    WebViewActivity.webActivityTask(activity, webIntentData);
                    break;
                case 25:
                    ActivityChatIntentDataForSingle intentData25 = new ActivityChatIntentDataForSingle();
                    intentData25.uid_target = 10000L;
                    Intent chatIntent25 = new Intent(activity, ChatActivity.class);
                    chatIntent25.putExtra("IntentData", intentData25);
                    chatIntent25.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(chatIntent25);
                    break;
                case 26:             // 			学生考勤
                    // Cases 26 and 27 open the same student attendance screen with the whole
                    // entity.
                    Intent intent27 = new Intent(activity, AttendanceStudentActivity.class);
                    intent27.putExtra("intent_data_push", info);
                    activity.startActivity(intent27);
                    break;
                case 27:             // 			学生考勤
                    Intent intent28 = new Intent(activity, AttendanceStudentActivity.class);
                    intent28.putExtra("intent_data_push", info);
                    activity.startActivity(intent28);
                    break;
                case 28:
                    ActivityChatIntentDataForSingle intentData29 = new ActivityChatIntentDataForSingle();
                    // Unlike the other single chats, the target comes from the push's
                    // originalID_l.
                    intentData29.uid_target = info.originalID_l;
                    Intent chatIntent29 = new Intent(activity, ChatActivity.class);
                    chatIntent29.putExtra("IntentData", intentData29);
                    activity.startActivity(chatIntent29);
                    break;
                case 29:             // 			礼物
                    ActivityWebIntentData intentData30 = new ActivityWebIntentData();
                    intentData30.url = "file:///android_asset/customer/giftdetail.html?id=" + either_id + "&uid=" + BaseData.getInstance(activity).uid + "&push=1&type=0";
                    intentData30.title = "礼物详情";
                    WebViewActivity.webActivityTask(activity, intentData30);
                    break;
                case 30:             // 			群组聊天
                    // Identity is resolved in a fixed order: class user cache, then class student
                    // cache, then circle cache, with 3 as the fallback. Example: with no class
                    // user entry but a student entry whose user_identity is 2, identityType
                    // becomes 2.
                    ActivityChatIntentDataForGroup intentData31 = new ActivityChatIntentDataForGroup();
                    intentData31.classID = class_id;
                    ClassData classData = DBCacheImpl.getClassUserData(class_id);
                    if (classData != null) {
                        intentData31.identityType = classData.user_identity;
                    } else {
                        intentData31.identityType = -1;
                    }
                    if (intentData31.identityType == -1 && DBCacheImpl.getClassStudentData(class_id) != null)
                        intentData31.identityType = DBCacheImpl.getClassStudentData(class_id).user_identity;
                    if (intentData31.identityType == -1 && DBCacheImpl.getCircleUserData(class_id) != null)
                        intentData31.identityType = DBCacheImpl.getCircleUserData(class_id).user_identity;
                    if (intentData31.identityType == -1)
                        intentData31.identityType = 3;
                    // The group type follows which cache holds the id: class gives 0, circle 1,
                    // group 2. When none match, the home page is shown and no chat screen is
                    // started.
                    if (classData != null) {
                        intentData31.groupType = 0;
                    } else if (DBCacheImpl.getCircleUserData(class_id) != null) {
                        intentData31.groupType = 1;
                    } else if (DBCacheImpl.getGroupUserData(class_id) != null) {
                        intentData31.groupType = 2;
                    } else {
                        ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
                        HomeFragmentActivity.setHomePage(activity, 2);
                        // This break leaves the switch, so no chat intent is built when none of
                        // the three caches knows the id.
                        break;
                    }
                    // Reached only after groupType has been set by one of the three branches
                    // above.
                    Intent g_chatIntent31 = new Intent(activity, ChatActivity.class);
                    g_chatIntent31.putExtra("IntentData", intentData31);
                    activity.startActivity(g_chatIntent31);
                    break;
                case 31:
                // Cases 31 and 37 share the news detail page, with originalID passed as
                // article_id.
                case 37:		// 			资讯
                    ActivityWebIntentData webData31 = new ActivityWebIntentData();
                    webData31.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(activity).uid + "&article_id=" + either_id + "&type=0";
                    webData31.title = "资讯详情";
                    WebViewActivity.webActivityTask(activity, webData31);
                    break;
                case 39:// 			巩固练习
                    ActivityWebIntentData webData39 = new ActivityWebIntentData();
                    // The practice report receives both the child and the viewer ids along with
                    // originalID as consolidation_id.
                    webData39.url = "file:///android_asset/homeclasstest/parentstudenttestingreport.html?uid_child=" + uid_child + "&consolidation_id=" + either_id + "&uid=" + uid + "&class_id=" + class_id + "&user_type=" + user_type + "&type=0";
                    webData39.title = "巩固练习";
                    WebViewActivity.webActivityTask(activity, webData39);
                    break;
                case 40:
                    // An originalID_l of 0 opens the show list; any other value opens that show's
                    // detail, passed as the long extra "show_id".
                    if (info.originalID_l == 0) {
                        Intent intent40 = new Intent(activity, ShowActivity.class);
                        intent40.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent40);
                    } else {
                        Intent intent40 = new Intent(activity, ShowDetailActivity.class);
                        intent40.putExtra("show_id", info.originalID_l);
                        intent40.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent40);
                    }
                    break;
                case 41:// 			音/视频 通话
                    // Only brings back an AV chat screen that already exists; if none exists,
                    // nothing is opened.
                    if (ActivityListUtil.isActivityExists(activity, AVChatActivity.class))
                        ActivityListUtil.BackActivity(activity, AVChatActivity.class);
                    break;
                case 44:
                    Intent intent85 = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle leaveQueryTitle85 = new LeaveQueryTitle();
                    leaveQueryTitle85.leave_id = info.originalID_i;
                    intent85.putExtra("teacher_data", (Parcelable) leaveQueryTitle85);
                    activity.startActivity(intent85);
                    break;
                case 45:
                    // The marking home screen is started without extras.
                    activity.startActivity(new Intent(activity, MarkWorkHomeActivity.class));
                    break;
                case 46:// 			考试分析
                    ActivityWebIntentData webData46 = new ActivityWebIntentData();
                    // This page loads from MarkNetWorkUtils.SERVER_WEB_HOST instead of a bundled
                    // asset, and no title is set.
                    webData46.url = MarkNetWorkUtils.SERVER_WEB_HOST + "analysis.html?exam_id=" + either_id + "&uid_child=" + uid_child + "&type=0";
                    WebViewActivity.webActivity(activity, webData46);
                    break;
                case 48:// 			模块跳转
                    // The module id comes from originalID_i and is passed to SkipActivityUtil
                    // together with the push's identityType.
                    int module_id = info.originalID_i;
                    SkipActivityUtil.startModule(activity, info.identityType, module_id);
                    break;
                case 49:// 			推送网址
                    // The request is asynchronous: the break below runs before the callback, and
                    // navigation happens only when the listener fires.
                    PushWebUrlEntity.getPushWebUrl(activity, info.originalID_i, new OnNetRequestListener<String>() {
                        @Override
                        public void onRequest(String url, String errorMessage) {
                            // A non-empty error message is shown through the app instance;
                            // otherwise the returned url is opened in the web view.
                            if (!TextUtils.isEmpty(errorMessage)) {
                                EduYunClientApp.getInstance(activity).showMessage(errorMessage);
                            } else {
                                ActivityWebIntentData webData = new ActivityWebIntentData();
                                webData.url = url;
                                WebViewActivity.webActivity(activity, webData);
                            }
                        }
                    });
                    break;
                case 52:
                    Intent intent54 = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle leaveQueryTitle54 = new LeaveQueryTitle();
                    leaveQueryTitle54.leave_id = info.originalID_i;
                    intent54.putExtra("teacher_data", (Parcelable) leaveQueryTitle54);
                    activity.startActivity(intent54);
                    break;
                case 53:
                    // The apply detail screen receives select_type 1 and the record id from
                    // originalID_i, under "IntentData".
                    Intent intent53 = new Intent(activity, ApplyDetailActivity.class);
                    IntentBean intentBean53 = new IntentBean();
                    intentBean53.select_type = 1;
                    intentBean53.id = info.originalID_i;
                    intent53.putExtra("IntentData", intentBean53);
                    activity.startActivity(intent53);
                    break;
                case 54:// 			老师请假
                    // The teacher leave detail screen receives the whole entity under
                    // "intent_data_push".
                    Intent intent54_ = new Intent(activity, TeacherLeaveDetailActivity.class);
                    intent54_.putExtra("intent_data_push", info);
                    activity.startActivity(intent54_);
                    break;
                case 56:// 		OA
                    // The OA detail screen receives the whole entity under "intent_data_push".
                    Intent intent56 = new Intent(activity, SchoolOADatailyActivity.class);
                    intent56.putExtra("intent_data_push", info);
                    activity.startActivity(intent56);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Failures are only printed; nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * True only when the host returns a non-null, non-empty activity list: null gives false, an
     * empty list gives false, and two activities give true.
     */
    public static boolean isAppRunning(Context context) {
        List<Activity> activities = HostImpl.getHostInterface(context).getActivities();
        return activities == null ? false : activities.size() == 0 ? false : true;
    }
}
