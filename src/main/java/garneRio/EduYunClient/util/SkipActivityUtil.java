/*
 * Maps an int module id to the screen it opens: either a native Activity started by Intent, or a
 * WebViewActivity loaded with a local asset page or a remote URL built from the current user's uid
 * and identity fields. startModuleWithWeb is the general entry point: a module with a non-empty
 * request string opens as a web page, with KEYDOM_HEALTH and KEYDOM_LOCATION sent instead as an
 * RSA-encrypted form POST, and any other module falls back to the switch in startModule.
 * startModuleEntity wraps an older ModuleEntity and the current identity into a ModuleBean and
 * then takes the same path. startModuleWithHomePage handles detail jumps from home-page messages,
 * which use the negative ids. startSyncClass logs in over TCP before it opens the
 * synchronised-classroom page. All paths read login state from the BaseData singleton, and most of
 * them record module usage through NetworkRequest.recordUserModule before they navigate.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.ShanxiResourseCenterActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu.SafetyEduActviity;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.WorkAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamGradeListActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.HomeworkActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision.HomeworkCenterActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveStudentActicity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_notice.SchoolNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.ClassStatisticsListActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduMapActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.StudentTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.TeacherTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ChangeClassOnlineHomeActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ClassTableDataliyHomeActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.HomeMessage.HomePageResult;
import garneRio.EduYunClient.ui.lele.LeleActivity;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.setting.WebTestActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 页面跳转
 */
public class SkipActivityUtil {
    /**
     * Positive module ids used as case labels in startModule. The values are not contiguous: 32,
     * 38, 39, 41 to 44, 52 and 54 are not declared, and 29 is declared further down. Two constants
     * used as labels in the same switch must never share a value, or that switch will not compile.
     */
    public static final int HOME_CHAT = 1;//家校互动
    public static final int SCHOOL_NOTICE = 2;//校内通知
    public static final int SCHOOL_ATTENDANCE = 3;//校内考勤
    public static final int CLASSROOM_TEST = 4;//课堂检测
    public static final int HOME_STUDY_ONLINE = 5;//在家学习
    public static final int HOME_GROW_LINE = 6;//成长轨迹
    public static final int SECURITY_LOCATION = 7;//安全定位
    public static final int SYNCHRONOUS_CLASSROOM = 8;//同步课堂
    public static final int DAY_DAY = 9;//天天练
    public static final int MANUAL_ATTENDANCE = 10;//手工考勤
    public static final int HOMEWORK = 11;//家校互动作业
    public static final int NEAR_TUTOR = 12;//就近辅导
    public static final int DAILY_ATTENDANCE = 13;//校内考勤日统计
    public static final int SYLLABUS = 14;//课程表
    public static final int HOME_NEWS = 15;//本地新闻
    /**
     * MALL opens a local asset page in startModule. The gift and points pages also use the same
     * mall page as their right-bar target.
     */
    public static final int MALL = 16;//商城
    public static final int ALUBM = 17;//家校相册
    public static final int TEST_SCORE = 18;//考试成绩
    public static final int SCHOOLE_EVENT = 19;//校园活动
    public static final int COMPOSITION = 20;//作文库
    public static final int IDIOM = 21;//成语大全
    public static final int GLOSSARY = 22;//在线字典
    public static final int RANK_LIST = 23;//排行榜
    public static final int NETWORK_HOMEWORK = 24;//网络作业
    public static final int CENTURY_SHOW = 25;//世纪秀
    public static final int GAME = 26;//游戏吧
    public static final int LIVE = 27;//在线直播
    public static final int DICTIONARY = 28;//在线词典
    /**
     * SCHOOL_LIVE starts at 30 because 29 is already taken by IDIOMS_DICTIONARY further down.
     */
    public static final int SCHOOL_LIVE = 30;//校园直播
    public static final int MARKING_ONLINE = 31;//网络批阅
    public static final int QUALITY_EVALUATION = 33;//素质评价
    public static final int MOVIES_EDUCATION = 34;//电影课
    public static final int SAFETY_EDUCATION = 35;//在线安全课
    public static final int SWITCH_CLASS = 36;//调课
    public static final int MEETTING_ATTENDANCE = 37;//会议考勤
    /**
     * startModule matches the literal values 40, 45, 46 and 47 instead of SCHOOL_OA,
     * WORK_ATTENDANCE, CHOSE_CLASS_ONLINE and MY_CLASS_TABLE. Renumbering any of these four
     * constants therefore does not move its case, so the literal must be changed as well.
     */
    public static final int SCHOOL_OA = 40;//校园OA
    public static final int APPLY_FOR_STH = 50;//请假申请
    public static final int TEACHER_LEAVE = 51;//教师请假
    /**
     * Declared out of numeric order between 51 and 46. Only the value matters to the switch, not
     * the order of declaration.
     */
    public static final int WORK_ATTENDANCE = 45;//工作考勤
    public static final int CHOSE_CLASS_ONLINE = 46;//调代课
    public static final int MY_CLASS_TABLE = 47;//我的课表
    public static final int CLASS_TABLE_DATEIL = 48;//课时详情
    public static final int SHANXI_RESOURSE_CENTER = 49;//资源中心
    public static final int MODULE_DANGJIAN = 53;//党建服务
    public static final int ATTENDANCE_CENTER = 55;//考勤中心
    public static final int HOMEWORK_CENTER = 56;//作业中心
    public static final int LEAVES = 57;//请假
    public static final int IDIOMS_DICTIONARY = 29;//词典大全
    /**
     * startModuleWithWeb checks for KEYDOM_HEALTH and KEYDOM_LOCATION only when the module's
     * request is non-empty. If either arrives with an empty request, it reaches startModule, which
     * has no case for it, so only the usage record is sent.
     */
    public static final int KEYDOM_HEALTH = 58;//健康检测
    public static final int KEYDOM_LOCATION = 59;//安全定位
    public static final int CLASS_HOUR_STATISTICS = 60;// 课时统计
    public static final int FILM_REVIEW = 61;//政治教育
    public static final int MICRO_SCRIPT = 62;//微剧本

    //特殊详情跳转
    public static final int HOMEWORK_DETAIL = -247;//作业详情跳转
    /**
     * The negative ids keep detail and personal-centre targets apart from the positive module ids,
     * so the same int parameter can carry either kind. HOMEWORK_DETAIL, NOTIFY_DETAIL,
     * NEWS_DETAIL, EVENT_DETAIL, GRADE_DETAIL and the two attendance lists are handled in
     * startModuleWithHomePage. Most USER_ ids and MY_PULISH are handled in startModule, and
     * USER_CARE is handled in startModuleWithClass.
     */
    public static final int NOTIFY_DETAIL = -248;//通知详情跳转
    public static final int NEWS_DETAIL = -249;//新闻详情跳转
    public static final int USER_INTIMACY = -250;//我的-亲密度
    public static final int USER_DEVICE = -251;//我的-设备中心
    public static final int USER_GIFT_LAYOUT = -252;//我的-礼物
    public static final int USER_INTEGRAL_LAYOUT = -253;//我的-积分
    public static final int USER_CARE = -254;//我的-我关注的
    public static final int USER_TASK_LAYOUT = -255;//我的-今日任务
    public static final int MY_PULISH = -256;//我的-发布
    /**
     * The two attendance-list ids differ only in the AttendacneStuIntentData value they pass: 2
     * for this one and 1 for ATTENDANCE_LIST_DAY.
     */
    public static final int ATTENDANCE_LIST_HOTEL = -237;//学校-考勤（住校生）
    public static final int ATTENDANCE_LIST_DAY = -238;//学校-考勤（走读生）
    public static final int CALSS = -236;  //模块-班级
    public static final int EVENT_DETAIL = -239;//校园活动详情
    public static final int GRADE_DETAIL = -240;//成绩详情

    //模块个人中心名取值
    public static final int INTEGRAL_USER = 1001;//我的业务-积分
    public static final int GIFT_USER = 1002;//我的业务-礼物
    public static final int TASK_USER = 1003;//我的业务-任务
    public static final int TAKECAREPEOPLE_USER = 1004;//我的业务-我关注的
    public static final int RELEASED_USER = 1005;//我的业务-我发布的
    public static final int CLASS_USER = 1006;//我的业务-班级
    public static final int ALBUM_USER = 1007;//我的业务-相册
    public static final int SHOP_USER = 1008;//我的业务-商城
    public static final int DEVICE_USER = 1009;//我的业务-设备中心
    public static final int INTIMACY= 1010;//我的业务-亲密度

    /**
     * Base64 text of the public key used by startModuleKeydom. It is decoded with Base64.NO_WRAP,
     * so it must stay one unbroken line with no whitespace or line breaks added.
     */
    private static final String KEYDOM_RSA_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuZ0UVO3sJyaMbxyqcoJ6mrtm5EhslTTdQOxhIwcDr3O7XHFX2opZRkPsJKBYZKQhHHY/LqoXVouDGbx3VwrWCRvxrp5HweKZSzLLIvFOnaVZ/S1y4eGcIiipLs0qW7w0TnOhui7NA2SH++j+kk0MCKQP3/Y51fO3kw6YNL+1IBrMtxPUYDdATrwBACkMUdSmbUX3duIotl96k8LWL6BPZVY0GAS6I6ywPwlma+y2950fKdQAApS/V9Zk6OTgikEGvJ2RWNne40jHmGPT2TfgKltiWGAlesvHyh9cSKbdNQw6WFHuLxFTAdR+X7DLKltaD3WtJvVj+bo6gvoNnOptRQIDAQAB";

    /**
     * 通用的开始模块接口
     *
     * @param mActivity
     * @param moduleBean
     */
    public static void startModuleWithWeb(Activity mActivity, ModuleBean moduleBean) {
        // A null bean is ignored outright: nothing is recorded and no screen opens.
        if (moduleBean != null) {
            // A non-empty request means the module is served from a URL or asset path. The usage
            // record is sent only in this branch because the fallback, startModule, records usage
            // itself, and recording here too would count the click twice.
            if (!StringFormatUtil.isStringEmpty(moduleBean.request)) {
                NetworkRequest.recordUserModule(mActivity, moduleBean.user_type, moduleBean.module_id);
                // For these two ids the request string is not loaded directly. It is used as the
                // target of an encrypted POST built by startModuleKeydom.
                if (moduleBean.module_id == KEYDOM_HEALTH || moduleBean.module_id == KEYDOM_LOCATION) {
                    //接口 健康检测 或者 安全定位
                    startModuleKeydom(mActivity, moduleBean.request);
                } else {
                    //一般的 H5接口
                    ActivityWebIntentData intentData = new ActivityWebIntentData();
                    if (moduleBean.request.startsWith("http"))
                        intentData.url = moduleBean.request;
                    else
                        intentData.url = "file:///android_asset" + moduleBean.request;
                    // module_name must be non-null at this point, because equals is called on the
                    // title on the next line.
                    intentData.title = moduleBean.module_name;
                    // A module whose title is the timetable name opens in landscape, which matches
                    // what the SYLLABUS case in startModule does for its own page.
                    if (intentData.title.equals("课程表")) {
                        intentData.isHorizontal = true;
                    }
                    WebViewActivity.webActivity(mActivity, intentData);
                }
            } else {
                // With no request, the module is routed purely by module_id and user_type. The
                // name and request on the bean play no further part.
                startModule(mActivity, moduleBean);
            }
        }
    }


    /**
     * 安全中心 跳转
     *
     * @param mActivity
     * @param url
     */
    private static void startModuleKeydom(Activity mActivity, String url) {
        // Builds a JSON object of account fields, encrypts its bytes with
        // RSAUtils.encryptByPublicKeyForSpilt using the decoded public key, Base64-encodes the
        // result without line breaks, URL-encodes it into the keyValue form field, and POSTs it to
        // url through WebTestActivity.postWeb. URL-encoding is needed because Base64 output can
        // contain '+', '/' and '=', which form encoding would otherwise alter.
        try {
            //这里是获取登录信息
            BaseData baseData = BaseData.getInstance(mActivity);

            JSONObject info = new JSONObject();
            info.put("accountId", baseData.uid);
            // Empty strings replace empty or null nick and real names, so the nickName and name
            // keys are always present in the payload. telphone is put as-is, and org.json drops a
            // key whose value is null. idCard is always sent as an empty string.
            info.put("nickName", TextUtils.isEmpty(baseData.nick_name) ? "" : baseData.nick_name);
            info.put("name", TextUtils.isEmpty(baseData.realName) ? "" : baseData.realName);
            info.put("telphone", baseData.tel);
            info.put("idCard", "");
            //跳转方式
            info.put("offRampWay", "H5");

            //keydom 公钥
            byte[] keyDomKey = Base64.decode(KEYDOM_RSA_KEY, Base64.NO_WRAP);
            //加密
            byte[] encodedByte = RSAUtils.encryptByPublicKeyForSpilt(info.toString().getBytes(), keyDomKey);
            //转为base64
            String base = Base64.encodeToString(encodedByte, Base64.NO_WRAP);
            //拼接数据
            String param = "channelId=YOUR_CHANNEL_ID&keyValue=" + URLEncoder.encode(base, "UTF-8");
            //调用postWeb
            WebTestActivity.postWeb(mActivity, url, param);
        } catch (Exception e) {
            // Any failure in building, encrypting or encoding the payload ends here. The user
            // stays on the current screen and sees no message.
            e.printStackTrace();
        }
    }

    /**
     * 开始模块
     *
     * @param mActivity
     * @param moduleBean
     */
    private static void startModule(Activity mActivity, ModuleBean moduleBean) {
        // Only user_type and module_id are forwarded. module_name and request are not used on this
        // path.
        startModule(mActivity, moduleBean.user_type, moduleBean.module_id);
    }

    /**
     * 旧模块列表（ModuleEntity）的入口，按当前身份打开
     */
    public static void startModuleWithEntity(Activity mActivity, ModuleEntity entity) {
        // A null entity does nothing, not even a usage record.
        if (entity != null) {
            // The entity's own module_id is passed along with the entity, so its name and request
            // can be copied onto the bean.
            startModuleEntity(mActivity, entity.module_id, entity);
        }
    }

    /**
     * 按当前身份打开模块；entity 带 request 时和 startModuleWithWeb 一样打开网页，entity 为 null 时只按 module_id 打开
     */
    public static void startModuleEntity(Activity mActivity, int module_id, ModuleEntity entity) {
        // Without a current identity (for example before one is chosen), the method returns
        // quietly, and startModuleWithWeb is never reached.
        IdentityBean identity = BaseData.getInstance(mActivity).getIdentity();
        if (identity == null) {
            return;
        }
        // The entity's name replaces the one the ModuleBean constructor set only when the entity's
        // name is non-empty. Otherwise the constructor's value is kept.
        ModuleBean moduleBean = new ModuleBean(identity, module_id);
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.module_name)) {
                moduleBean.module_name = entity.module_name;
            }
            // request is copied even when it is null or empty. In that case startModuleWithWeb
            // falls through to startModule instead of opening a web page.
            moduleBean.request = entity.request;
        }
        startModuleWithWeb(mActivity, moduleBean);
    }

    /**
     * 开始模块
     *
     * @param mActivity
     * @param user_type
     * @param module_id
     */
    public static void startModule(Activity mActivity, int user_type, int module_id) {
        // Usage is recorded before the switch for every id. An id with no matching case is
        // recorded and then opens nothing.
        NetworkRequest.recordUserModule(mActivity, user_type, module_id);
        switch (module_id) {
            //学校-作业手工考勤 不需要注释
            case MANUAL_ATTENDANCE:
                Intent attendance = new Intent(mActivity, AttendanceActivity.class);
                // AttendanceActivity is reused with an int IntentData extra: 3 here, 1 for
                // DAILY_ATTENDANCE, and no extra for SCHOOL_ATTENDANCE and ATTENDANCE_CENTER.
                attendance.putExtra("IntentData", 3);
                mActivity.startActivity(attendance);
                break;
            //学校-课外辅导 不需要注释
            case NEAR_TUTOR:
                mActivity.startActivity(new Intent(mActivity, NbEduMapActivity.class));
                break;
            //学校-日常考勤 不需要注释
            case DAILY_ATTENDANCE:
                Intent dailyAttendance = new Intent(mActivity, AttendanceActivity.class);
                dailyAttendance.putExtra("IntentData", 1);
                mActivity.startActivity(dailyAttendance);
                break;

            //头顶-说 不需要注释
            case HOME_CHAT:
                mActivity.startActivity(new Intent(mActivity, HomeSchoolActivity.class));
                break;

            //头顶-校内通知 不需要注释
            case SCHOOL_NOTICE:
                mActivity.startActivity(new Intent(mActivity, SchoolNoticeActivity.class));
                break;
            //课堂检测
            case CLASSROOM_TEST:
                ActivityWebIntentData testIntent = new ActivityWebIntentData();
                // getIdentity is dereferenced without a null check here, so a current identity
                // must exist before this case runs.
                IdentityBean testIdentity = BaseData.getInstance(mActivity).getIdentity();
                // user_type 0 and 4 get the teacher page, and every other type gets the parent
                // page. For example, user_type 2 with class 7 yields
                // parentindex.html?uid=<uid>&class_id=7&type=0&user_type=2.
                if (testIdentity.user_type != 0 && testIdentity.user_type != 4) {
                    testIntent.url = "file:///android_asset/homeclasstest/parentindex.html?uid="
                            + BaseData.getInstance(mActivity).uid
                            + "&class_id=" + testIdentity.class_id
                            + "&type=0&user_type=" + testIdentity.user_type;
                } else {
                    // The teacher page takes school_id and class_id but no user_type parameter.
                    testIntent.url = "file:///android_asset/homeclasstest/teacherindex.html?uid="
                            + BaseData.getInstance(mActivity).uid
                            + "&school_id=" + testIdentity.school_id
                            + "&class_id=" + testIdentity.class_id
                            + "&type=0";
                }
                testIntent.title = "课堂检测";
                WebViewActivity.webActivity(mActivity, testIntent);
                break;
            //在家学习
            case HOME_STUDY_ONLINE:
                mActivity.startActivity(new Intent(mActivity, LeleActivity.class));
                break;
            //作业-家校互动作业 不需要注释
            case HOMEWORK:
                mActivity.startActivity(new Intent(mActivity, HomeworkActivity.class));
                break;
            //在家学习-课程表 不需要注释
            case SYLLABUS:
                ActivityWebIntentData webIntent = new ActivityWebIntentData();
                IdentityBean indentity = BaseData.getInstance(mActivity).getIdentity();
                // Same split as CLASSROOM_TEST: user_type 0 and 4 go to the else branch, and every
                // other type goes here.
                if (indentity.user_type != 0 && indentity.user_type != 4) {
                    int schoolId14 = indentity.school_id;
                    int classId14 = indentity.class_id;
                    int has_class14 = indentity.has_class;
                    String class_name14 = indentity.class_name;
                    // user_type is written as a fixed 1 in this URL whatever the identity's actual
                    // type is. All other fields come from the identity, and the app version code
                    // is appended.
                    webIntent.url = "file:///android_asset/homeschoolcommunication/schedule/scheduledetail.html?uid="
                            + BaseData.getInstance(mActivity).uid
                            + "&user_type=" + 1
                            + "&school_id=" + schoolId14
                            + "&class_id=" + classId14
                            + "&class_name=" + class_name14
                            + "&has_class=" + has_class14
                            + "&version=" + EduYunClientApp.getInstance(mActivity).getAppVersionCode()
                            + "&type=0";
                } else {
                    // For user_type 0 or 4, a class_id of 0 opens the class-selection page, which
                    // carries no class_id or class_name. Any other class_id opens the schedule
                    // detail page for that class directly.
                    if (indentity.class_id == 0) {
                        webIntent.url = "file:///android_asset/homeschoolcommunication/schedule/classselect.html?uid="
                                + BaseData.getInstance(mActivity).uid
                                + "&user_type=" + indentity.user_type
                                + "&school_id=" + indentity.school_id
                                + "&has_class=" + indentity.has_class
                                + "&version=" + EduYunClientApp.getInstance(mActivity).getAppVersionCode()
                                + "&type=0";
                    } else {
                        webIntent.url = "file:///android_asset/homeschoolcommunication/schedule/scheduledetail.html?uid="
                                + BaseData.getInstance(mActivity).uid
                                + "&user_type=" + indentity.user_type
                                + "&school_id=" + indentity.school_id
                                + "&class_id=" + indentity.class_id
                                + "&class_name=" + indentity.class_name
                                + "&has_class=" + indentity.has_class
                                + "&version=" + EduYunClientApp.getInstance(mActivity).getAppVersionCode()
                                + "&type=0";
                    }
                }
                webIntent.title = "课程表";
                // All three timetable URLs are shown in landscape, matching the title check in
                // startModuleWithWeb.
                webIntent.isHorizontal = true;
                WebViewActivity.webActivity(mActivity, webIntent);
                break;

            //头顶-考勤 不需要注释
            case SCHOOL_ATTENDANCE:
                mActivity.startActivity(new Intent(mActivity, AttendanceActivity.class));
                break;
            //头顶-校园新闻 不需要注释
            case HOME_NEWS:
                // Opens the news list through its own static helper, passing 0. MODULE_DANGJIAN
                // uses the three-argument overload of the same helper.
                EduNewsActivity.goEduNewsActivity(mActivity, 0);
                break;

            //作业-养眼时刻 不需要注释
            case CENTURY_SHOW:
                mActivity.startActivity(new Intent(mActivity, ShowActivity.class));
                break;

            //在家学习-成长轨迹 不需要注释
            case HOME_GROW_LINE:
                mActivity.startActivity(new Intent(mActivity, GrowthActivity.class));
                break;
            //在家学习-我的相册 不需要注释
            case ALUBM:
                IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                // albumType 0 together with the logged-in uid as targetUid browses the current
                // user's album. The static Utility.PAGE flag is cleared before the launch, the
                // same as in startModuleWithClass.
                intentData.albumType = 0;
                intentData.targetUid = BaseData.getInstance(mActivity).uid;
                Utility.PAGE = false;
                Intent intent = new Intent(mActivity, Album_activity_albumBrowse.class);
                intent.putExtra("IntentData", intentData);
                mActivity.startActivity(intent);
                break;
            //在家学习-天天练 不需要注释
            case DAY_DAY:
                // The token is the uid as a string, encrypted by DESUtils.encrypt and then
                // URL-encoded as UTF-8, so characters such as '+' or '/' survive in the query. If
                // encryption or encoding throws, the error is printed and nothing opens.
                try {
                    ActivityWebIntentData intentData1 = new ActivityWebIntentData();
                    final String url = "http://m.leleketang.com/sjsh/cr/go.php?token=";
                    String token = URLEncoder.encode(DESUtils.encrypt(BaseData.getInstance(mActivity).uid + ""), "UTF-8");
                    intentData1.url = url + token;
                    intentData1.title = "天天练";
                    WebViewActivity.webActivity(mActivity, intentData1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //安全定位-家校地图 不需要注释
            case SECURITY_LOCATION:
                mActivity.startActivity(new Intent(mActivity, MapActivity.class));
                break;

            //社区服务 不需要注释
            case MALL:
                ActivityWebIntentData intent4 = new ActivityWebIntentData();
                // Same mall page that the gift and points pages use as their right-bar target.
                // Here it is given the full asset prefix instead of a relative path.
                intent4.url = "file:///android_asset/mall/productlist.html?uid="
                        + BaseData.getInstance(mActivity).uid
                        + "&type=0";
                intent4.title = "商城";
                WebViewActivity.webActivity(mActivity, intent4);
                break;
            //考试成绩
            case TEST_SCORE:
                // Opens the exam list through its static go helper rather than a plain Intent.
                ExamGradeListActivity.go(mActivity);
                break;
            //校园活动
            case SCHOOLE_EVENT:
                mActivity.startActivity(new Intent(mActivity, SchoolActivitiesActivity.class));
                break;
            //学习 不需要注释
            case COMPOSITION:
                //作文库
                ActivityWebIntentData intent5 = new ActivityWebIntentData();
                // These three external pages set isLele on the intent data. DICTIONARY below does
                // not, because it loads a local asset page.
                intent5.url = "http://a.leleketang.com/zuowen/?track_id=YOUR_TRACK_ID";
                intent5.title = "作文库";
                intent5.isLele = true;
                WebViewActivity.webActivity(mActivity, intent5);
                break;
            case IDIOM:
                //成语大全
                ActivityWebIntentData intent6 = new ActivityWebIntentData();
                intent6.url = "http://a.leleketang.com/chengyu/?track_id=YOUR_TRACK_ID";
                intent6.title = "成语大全";
                intent6.isLele = true;
                WebViewActivity.webActivity(mActivity, intent6);
                break;
            case GLOSSARY:
                //字典
                ActivityWebIntentData intent7 = new ActivityWebIntentData();
                intent7.url = "http://a.leleketang.com/zidian/?track_id=YOUR_TRACK_ID";
                intent7.title = "在线字典";
                intent7.isLele = true;
                WebViewActivity.webActivity(mActivity, intent7);
                break;
            //学习 不需要注释
            case DICTIONARY:
                ActivityWebIntentData intent8 = new ActivityWebIntentData();
                intent8.title = "词典";
                // Unlike the three pages above, this dictionary page is a local asset, and it
                // receives the uid.
                intent8.url = "file:///android_asset/cidian/xinhuazidian/zidian_index.html?type=0&uid=" + BaseData.getInstance(mActivity).uid;
                WebViewActivity.webActivity(mActivity, intent8);
                break;
            case LIVE:
                mActivity.startActivity(new Intent(mActivity, CourseListActivity.class));
                break;
            case QUALITY_EVALUATION:
                mActivity.startActivity(new Intent(mActivity, QualityEvaluationHomeActivity.class));
                break;
            case MOVIES_EDUCATION:
                mActivity.startActivity(new Intent(mActivity, MoviesEduActivity.class));
                break;
            case SAFETY_EDUCATION:
                mActivity.startActivity(new Intent(mActivity, SafetyEduActviity.class));
                break;
            case SCHOOL_LIVE:
                mActivity.startActivity(new Intent(mActivity, SchoolLiveHomeActivity.class));
                break;
            case MEETTING_ATTENDANCE:
                mActivity.startActivity(new Intent(mActivity, MeetingAttendanceListActivity.class));
                break;
            case SWITCH_CLASS:
                mActivity.startActivity(new Intent(mActivity, SwitchClassHomeActivity.class));
                break;
            // Matches the literal 40, the value of SCHOOL_OA, rather than the constant.
            case 40:
                //校园OA
                mActivity.startActivity(new Intent(mActivity, SchoolOAHomeActivity.class));
                break;
            case 45:
                //工作考勤
                mActivity.startActivity(new Intent(mActivity, WorkAttendanceActivity.class));
                break;
            // Matches the literal 46, the value of CHOSE_CLASS_ONLINE.
            case 46:
                mActivity.startActivity(new Intent(mActivity, ChangeClassOnlineHomeActivity.class));
                break;
            case 47:
                // Uses the same user_type 0 and 4 teacher test as the web cases above, and also
                // needs a non-null current identity.
                IdentityBean identity = BaseData.getInstance(mActivity).getIdentity();
                //学生和教师显示不同的课程表
                if (identity.user_type != 0 && identity.user_type != 4) {
                    mActivity.startActivity(new Intent(mActivity, StudentTimeTableActivity.class));
                } else {
                    mActivity.startActivity(new Intent(mActivity, TeacherTimeTableActivity.class));
                }
                break;
            case CLASS_TABLE_DATEIL://课时详情
                mActivity.startActivity(new Intent(mActivity, ClassTableDataliyHomeActivity.class));
                break;
            case SHANXI_RESOURSE_CENTER://资源中心
                mActivity.startActivity(new Intent(mActivity, ShanxiResourseCenterActivity.class));
                break;
            case APPLY_FOR_STH://请假申请
                mActivity.startActivity(new Intent(mActivity, ApplyForSthHomeActivity.class));
                break;
            case TEACHER_LEAVE://教师请假
                mActivity.startActivity(new Intent(mActivity, TeacherLeaveListActivity.class));
                break;

            //我的-礼物跳转
            case USER_GIFT_LAYOUT:
                ActivityWebIntentData giftIntent = new ActivityWebIntentData();
                // The main page URL carries the full asset prefix, while rightUrl below is a path
                // relative to the assets root. The right-bar button, with rightOperType 1, opens
                // the mall under the title set in nextTitle.
                giftIntent.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(mActivity).uid + "&type=0";
                giftIntent.title = "我的礼物";
                RightOper operGift = new RightOper();
                operGift.rightTitle = "商城";
                operGift.nextTitle = "商城";
                operGift.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(mActivity).uid + "&type=0";
                operGift.rightOperType = 1;
                giftIntent.rights.add(operGift);
                WebViewActivity.webActivity(mActivity, giftIntent);
                break;
            //我的-积分跳转
            case USER_INTEGRAL_LAYOUT:
                ActivityWebIntentData integralIntent = new ActivityWebIntentData();
                // Built the same way as the gift page: only the page path and title differ, and
                // the mall right-bar operation is identical.
                integralIntent.url = "file:///android_asset/customer/myscore.html?uid=" + BaseData.getInstance(mActivity).uid + "&type=0";
                integralIntent.title = "我的积分";
                RightOper oper = new RightOper();
                oper.rightTitle = "商城";
                oper.nextTitle = "商城";
                oper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(mActivity).uid + "&type=0";
                oper.rightOperType = 1;
                integralIntent.rights.add(oper);
                WebViewActivity.webActivity(mActivity, integralIntent);
                break;
            //我的-今日任务跳转
            case USER_TASK_LAYOUT:
                ActivityWebIntentData taskIntent = new ActivityWebIntentData();
                // Plain asset page with no right-bar operation.
                taskIntent.url = "file:///android_asset/customer/mytask.html?uid=" + BaseData.getInstance(mActivity).uid + "&type=0";
                taskIntent.title = "今日任务";
                WebViewActivity.webActivity(mActivity, taskIntent);
                break;
            //我的-我发布的跳转
            case MY_PULISH:
                ActivityWebIntentData publishIntent = new ActivityWebIntentData();
                publishIntent.url = "file:///android_asset/customer/mypublished.html?uid=" + BaseData.getInstance(mActivity).uid + "&type=0";
                publishIntent.title = "我发布的";
                WebViewActivity.webActivity(mActivity, publishIntent);
                break;
            //我的-竞赛跳转
            case SkipActivityUtil.RANK_LIST:
                // Reuses the parent test page with defaulttab=4 for every user type, including 0
                // and 4, which CLASSROOM_TEST sends to the teacher page instead. The current
                // identity must be non-null.
                IdentityBean identityBean = BaseData.getInstance(mActivity).getIdentity();
                ActivityWebIntentData rankIntent = new ActivityWebIntentData();
                rankIntent.url = "file:///android_asset/homeclasstest/parentindex.html?class_id=" + identityBean.class_id
                        + "&uid=" + BaseData.getInstance(mActivity).uid
                        + "&user_type=" + identityBean.user_type
                        + "&defaulttab=4&type=0";
                rankIntent.title = "排行榜";
                WebViewActivity.webActivity(mActivity, rankIntent);
                break;
            //我的-亲密度
            case USER_INTIMACY:
                ActivityWebIntentData intimacyaIntent = new ActivityWebIntentData();
                // Same pattern as the other personal-centre pages: asset path, uid and type=0,
                // with no right-bar operation.
                intimacyaIntent.url = "file:///android_asset/customer/mycloseness.html?uid=" + BaseData.getInstance(mActivity).uid + "&type=0";
                intimacyaIntent.title = "亲密度";
                WebViewActivity.webActivity(mActivity, intimacyaIntent);
                break;
            //我的-设备中心
            case USER_DEVICE:
                // USER_DEVICE and CALSS below open native list screens without extras.
                mActivity.startActivity(new Intent(mActivity, DeviceListActivity.class));
                break;

            //模块-班级
            case CALSS:
                mActivity.startActivity(new Intent(mActivity, ClassListActivity.class));
                break;

            // From here the cases open native screens without extras, except for the two
            // FilmReviewListActivity cases.
            case MARKING_ONLINE:     //网络批阅
                mActivity.startActivity(new Intent(mActivity, MarkWorkHomeActivity.class));
                break;
            case MICRO_SCRIPT:      //微剧本
                // MICRO_SCRIPT and FILM_REVIEW share FilmReviewListActivity and differ only in the
                // IntentData extra: 2 for MICRO_SCRIPT and 1 for FILM_REVIEW.
                mActivity.startActivity(new Intent(mActivity, FilmReviewListActivity.class).putExtra("IntentData", 2));
                break;
            case FILM_REVIEW:        //政事教育
                mActivity.startActivity(new Intent(mActivity, FilmReviewListActivity.class).putExtra("IntentData", 1));
                break;
            case MODULE_DANGJIAN:  //党建服务
                // Passes 53, the value of MODULE_DANGJIAN, along with 0 to the three-argument
                // overload. The plain news case uses the two-argument one.
                EduNewsActivity.goEduNewsActivity(mActivity, 53, 0);
                break;
            case LEAVES:  //请假
                mActivity.startActivity(new Intent(mActivity,LeaveStudentActicity.class));
                break;
            case CLASS_HOUR_STATISTICS: // 课时统计
                mActivity.startActivity(new Intent(mActivity,ClassStatisticsListActivity.class));
                break;
            case HOMEWORK_CENTER:     //作业中心
                mActivity.startActivity(new Intent(mActivity,HomeworkCenterActivity.class));
                break;
            case ATTENDANCE_CENTER:          //考勤中心
                // Opens the same screen, without extras, as SCHOOL_ATTENDANCE.
                mActivity.startActivity(new Intent(mActivity,AttendanceActivity.class));
                break;
        }
    }

    /**
     * 开始带班级的模块
     *
     * @param mActivity
     * @param identity
     * @param module_id
     */
    public static void startModuleWithClass(Activity mActivity, IdentityBean identity, int module_id, Class<?> nextClass) {
        // The caller chooses the destination Activity class, and only two ids are handled. ALUBM
        // records usage and USER_CARE does not, while any other id does nothing at all.
        switch (module_id) {
            //相册（老师模板无班级 不需要注释)
            case ALUBM:
                // Uses the recordUserModule overload that takes the whole identity instead of
                // user_type.
                NetworkRequest.recordUserModule(mActivity, identity, module_id);
                IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                intentData.albumType = 0;
                intentData.targetUid = BaseData.getInstance(mActivity).uid;
                Utility.PAGE = false;
                // Same album extras as the ALUBM case in startModule, but the Activity started is
                // the class the caller supplied.
                Intent intent = new Intent(mActivity, nextClass);
                intent.putExtra("IntentData", intentData);
                mActivity.startActivity(intent);
                break;
            //我的-我关注的
            case USER_CARE:
                mActivity.startActivity(new Intent(mActivity, nextClass));
                break;
        }
    }

    /**
     * 启动module
     *
     * @param mActivity
     * @param module_id
     * @param result
     */
    public static void startModuleWithHomePage(Activity mActivity, int module_id, HomePageResult result) {
        // Passes the current identity as is. If it is null, the recordUserModule call and the
        // identity-based cases receive null.
        startModuleWithHomePage(mActivity, BaseData.getInstance(mActivity).getIdentity(), module_id, result);
    }

    public static void startModuleWithHomePage(Activity mActivity, IdentityBean identity, int module_id, HomePageResult result) {
        // Usage is recorded before the switch, so an unmatched id is still recorded and opens
        // nothing.
        NetworkRequest.recordUserModule(mActivity, identity, module_id);
        switch (module_id) {
            //头顶-同步课堂  模块没有班级，需要注释，（需要(int module_id,HomePageResult result)）这个methond-startModuleWithHomePage
            case SYNCHRONOUS_CLASSROOM:
                // This id needs the server login in startSyncClass before any page can open, so it
                // does not navigate directly.
                startSyncClass(mActivity, identity);
                break;

            //作业的跳转
            case HOMEWORK_DETAIL:
                //作业跳转时传入类型
                String type = String.valueOf(result.mes_status);
                //获取参数
                String idReceive = String.valueOf(result.mes_get_id);
                // The homework detail gets status, receive id and send id as strings, and the id
                // of the selected identity.
                String idSend = String.valueOf(result.mes_send_id);
                HomeworkActivity.goHomeworkDetail(mActivity, identity, type, idReceive, idSend);
                break;
            //通知跳转
            case NOTIFY_DETAIL:
                // result.original_id is the notice id. is_send equal to 1 maps to "send", and
                // every other value, such as 0 or 2, maps to "get".
                Intent noticeIntent = new Intent(mActivity, EduNoticeDetailActivity.class);
                //消息ID
                noticeIntent.putExtra("IntentData", result.original_id);
                //1:为我发送，其他为我接收;
                noticeIntent.putExtra("message_type_name", result.is_send == 1 ? "send" : "get");
                mActivity.startActivity(noticeIntent);
                break;
            //新闻的跳转
            case NEWS_DETAIL:
                //获取新闻ID
                int newsId = result.mes_send_id;
                // For news, mes_send_id is used as the article id. For example, 305 yields
                // detail.html?uid=<uid>&article_id=305&type=0.
                ActivityWebIntentData newsData = new ActivityWebIntentData();
                newsData.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(mActivity).uid
                        + "&article_id=" + newsId
                        + "&type=0";
                newsData.title = "资讯详情";
                WebViewActivity.webActivity(mActivity, newsData);
                break;
            //校园活动
            case EVENT_DETAIL:
                //获取活动id
                long originalId = result.original_id;
                //1:为我发送，其他为我接收;
                String sendInType = result.is_send == 1 ? "send" : "get";
                // The event id and the send/get flag travel together in one
                // SchoolActivitiesDetailsIntent under the IntentData key.
                Intent eventIntent = new Intent(mActivity, SchoolActivitiesDetailsActivity.class);
                SchoolActivitiesDetailsIntent schoolActivitiesDetailsIntent = new SchoolActivitiesDetailsIntent();
                schoolActivitiesDetailsIntent.id = originalId;
                schoolActivitiesDetailsIntent.message_type_name = sendInType;
                eventIntent.putExtra("IntentData", schoolActivitiesDetailsIntent);
                mActivity.startActivity(eventIntent);
                break;
            //考试里面的成绩跳转
            case GRADE_DETAIL:
                //获取考试id
                long examId = result.original_id;
                //获取孩子的id
                long childId = result.uid_child;
                //当前班级的id
                int classId = identity.class_id;
                //用户类型
                int userType = identity.user_type;
                //家长的话，需要加上push=1来区分
                String parentExtra = userType == 0 ? "" : "&push=1";
                // Example: user_type 2, class 5, child 88 and exam 12 yield
                // studentanalyze.html?uid=<uid>&user_type=2&push=1&class_id=5&uid_child=88&exam_id=12&sel_class_id=5&type=0.
                // class_id and sel_class_id both come from identity.class_id.
                ActivityWebIntentData webData = new ActivityWebIntentData();
                webData.url = "file:///android_asset/homeschoolcommunication/exam/studentanalyze.html?uid="
                        + BaseData.getInstance(mActivity).uid
                        + "&user_type=" + userType
                        + parentExtra
                        + "&class_id=" + classId
                        + "&uid_child=" + childId
                        + "&exam_id=" + examId
                        + "&sel_class_id=" + identity.class_id
                        + "&type=" + 0;
                webData.title = "成绩详情";
                WebViewActivity.webActivity(mActivity,webData);
                break;
            //学校-考勤（走读生）
            case ATTENDANCE_LIST_DAY:
                Intent liveDayIntent = new Intent(mActivity, AttendanceStudentActivity.class);
                // Both attendance lists open AttendanceStudentActivity, with 1 for day students
                // and 2 for boarders.
                liveDayIntent.putExtra("IntentData", new AttendacneStuIntentData(1));
                mActivity.startActivity(liveDayIntent);
                break;
            //学校-考勤（住校生）
            case ATTENDANCE_LIST_HOTEL:
                Intent liveIntent = new Intent(mActivity, AttendanceStudentActivity.class);
                liveIntent.putExtra("IntentData", new AttendacneStuIntentData(2));
                mActivity.startActivity(liveIntent);
                break;
        }
    }

    /**
     * 开始同步课堂
     *
     * @param mActivity
     */
    private static void startSyncClass(Activity mActivity, IdentityBean idBean) {
        // The login body is the identity's uid, user_type, school_id and class_id. If a put fails,
        // the request is still sent with whichever fields were added before the failure.
        JSONObject data = new JSONObject();
        try {
            data.put("uid", idBean.uid);
            data.put("user_type", idBean.user_type);
            data.put("school_id", idBean.school_id);
            data.put("class_id", idBean.class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The TCP reply is handled only in the callback, so this method returns before any page
        // opens. mActivity is captured, and the callback uses it to open the page.
        TcpClient client = new TcpClient(mActivity, NetworkUtils.WEB_SYNC_CLASS_LOGIN, data.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A failed transport result shows its content directly as the message.
                if (result.isSuccessed()) {
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        // Only res equal to 1 counts as success. A missing res defaults to 0,
                        // which falls to the else branch and shows reason, or an empty message if
                        // reason is absent too.
                        int res = json.optInt("res", 0);
                        if (res == 1) {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            // A success reply without a request URL is reported as a login
                            // failure, and nothing opens.
                            if (StringFormatUtil.isStringEmpty(json.optString("request"))) {
                                EduYunClientApp.getInstance(mActivity).showMessage("登录失败");
                            } else {
                                intentData.url = json.optString("request");
                                intentData.title = "同步课堂";
                                WebViewActivity.webActivity(mActivity, intentData);
                            }
                        } else {
                            HostImpl.getHostInterface(context).showMessage(json.optString("reason"));
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only printed. The user gets no
                        // message.
                        e.printStackTrace();
                    }
                } else {
                    HostImpl.getHostInterface(context).showMessage(result.getContent());
                }
            }
        });
        // The request is set up above, and start() is what this method calls to launch it. The
        // outcome is reported only through onResult.
        client.start();

    }
}
