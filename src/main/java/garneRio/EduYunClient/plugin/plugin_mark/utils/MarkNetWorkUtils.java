/*
 * Holds the marking module's server addresses, the endpoint and page names appended to them, and
 * static helpers that send marking requests. Each helper enqueues an asynchronous call on the
 * app's internet service with a leading 0, the signed-in uid and login_key_mark from BaseData, and
 * reports through its own one-method listener. All helpers except setCurrentMarkRecord show a
 * loading indicator first and dismiss it on every exit. Failures show a message and reach the
 * listener as false or null data, with -1 or the server's error_code; setMarkIssueAnswer uses 0
 * instead of -1. isNetworkAvailable checks connectivity separately.
 */
package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_mark.data.BaseResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassReportListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalAnswerResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalPicResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.TeacherClassListResponse;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MarkNetWorkUtils {
    /**
     * Not final: the static block assigns it twice, first the environment default and then the
     * result of NetworkUtils.server. SERVER_HOST and SERVER_WEB_HOST are built from it once at
     * class load, so a later assignment to this field changes neither of them.
     */
    public static String SERVER_BASE;
    public final static String SERVER_HOST;
    public final static String SERVER_WEB_HOST;
    public static final int OUT_LINE_ERROR_CODE = 10001;

    //static initializer
    static {
        // isTest is read once, when the class is first initialized; a later change does not move
        // any of these addresses.
        if (EduYunClientApp.isTest()){
            SERVER_BASE = "http://203.0.113.10:10002/";//测试环境
        }else {
            SERVER_BASE = "https://mark-h5.example/";//线上
        }
        //服务器设置（系统属性 eduyun.server）覆盖协议和主机，接口与网页都随之改变
        SERVER_BASE = NetworkUtils.server(SERVER_BASE);
        // Both paths are appended directly, so the base must end with a slash, as both defaults
        // do: a base of B/ gives B/api/MobileServer/ for the API and B/exam/ for pages.
        SERVER_HOST = SERVER_BASE + "api/MobileServer/";
        SERVER_WEB_HOST = SERVER_BASE + "exam/";
    }
    /*登录*/
    public static final String LOGIN_IN = "UserLoginUnPwd";//登录
    public static final String EDIT_PWD_BY_UID = "UserPwdUpdate";//更改密码

    /*****************************************************************老师******************************************************************/
    public static final String GET_TEACHER_CLASS_LIST = "TeacherClassList";//教师所管理的班级列表
    public static final String CLASS_USER_SELECT = "ClassUserSel";//查询班级学生数

    /*班级报告*/
    public static final String WEB_CLASS_REPORT_DETAIL = "exam_report.html?";//班级总报告

    public static final String CLASS_REPORT_LIST = "ExamReportList";//班级报告列表
    public static final String WEB_CLASS_REPORT = "exam_score_class_report.html?";//ExamScoreClassReport 班级报告-成绩分析
    public static final String WEB_PROBLEM_ANALYSIS = "exam_answer_class_report.html?";//题目分析
    public static final String WEB_STUDENT_EXAM_REPORT = "exam_score_student_report.html?";//学生成绩报告
    public static final String WEB_STUDENT_QUESTION = "exam_answer_student_report.html?";//学生作答分析

    //************************************************************************阅卷****************************************************************//
    public static final String GET_MARK_LIST = "ExamDistributionPager";//获取阅卷大题列表
    public static final String GET_MARK_DETAIL = "ExamDistributionDetail";//获取阅卷答题信息
    public static final String SETTING_SMALL_SCORE = "ExamPagerDistributionSmallNumSet";//设置小题分
    public static final String GET_ISSUES = "EnumPagerProblemTypeList";//题目类型列表 EnumPagerProblemTypeList
    public static final String GET_MARK_DETAIL_STUDENT_LIST = "ExamQuestionStudentNumListAndQuestionDetail";//获取单个小题学生得分列表
    public static final String MARK_RECORD_ADD = "MarkRecordAdd";//阅卷记录 MarkRecordAdd
    public static final String RESET_MARK_DATA = "ResetData";//重置阅卷记录

    public static final String COMMIT_EXAM_SCORE = "ExamStudentAnswerScore";//提交分数
    public static final String GET_ORIGINAL_PIC_LIST = "ExamSubjectPicList";//获取原图题目
    public static final String GET_ORIGINAL_ANSWER_LIST = "ExamAnswerPicList";//获取原图答案
    public static final String MARK_ISSUE_ANSWER = "ExamPagerProblemAdd";//记录特殊答案
    public static final String MARK_GOOD_ANSWER = "ExamAnswerGoodMark";//标定优秀答案

    /**
     * 标定答案
     *
     * @param uid
     * @param appUserId
     * @param isGood
     */
    public static void setMarkGoodAnswer(final BaseActivity baseActivity, long uid, int appUserId, int isGood, final MarkGoodAnswerListener markGoodAnswerListener) {
        // The loader is shown before the try, so each of the three exits below dismisses it and
        // calls the listener: a response, a failure, or a thrown exception.
        baseActivity.showLoad();
        try {
            // Arguments in order: 0, the signed-in uid, the uid parameter, appUserId, isGood and
            // login_key_mark; the call is queued and its callback runs later.
            EduYunClientApp.getInstance(baseActivity).getInternetService().markGoodAnswer(0, BaseData.getInstance(baseActivity).uid, uid, appUserId, isGood, BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    baseActivity.dismissLoad();
                    // Retrofit leaves body null for a non-2xx HTTP status, so such replies end
                    // here with code -1 instead of reaching the error_code check.
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        // isGood is echoed back unchanged on every path; for example, a request
                        // with isGood 1 that the server rejects with code 5 gives (false, 1, 5).
                        markGoodAnswerListener.onMarkGoodResult(false, isGood,-1);
                        return;
                    }
                    // A nonzero error_code is a rejection by the server: its reason text is shown
                    // and the code is passed on, so the listener can tell it apart from the local
                    // -1 cases.
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        markGoodAnswerListener.onMarkGoodResult(false, isGood,response.body().error_code);
                        return;
                    }
                    // error_code is 0 here because the nonzero case returned above.
                    markGoodAnswerListener.onMarkGoodResult(true, isGood,response.body().error_code);
                }


                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // onFailure covers network errors and replies that could not be converted into
                    // a BaseResponse; there is no server code, hence -1.
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("设置失败");
                    markGoodAnswerListener.onMarkGoodResult(false, isGood,-1);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            markGoodAnswerListener.onMarkGoodResult(false, isGood,-1);
        }
    }

    /**
     * Implemented by callers of setMarkGoodAnswer; errorCode is -1 for a missing body, a transport
     * failure or a local exception, and the server's code otherwise.
     */
    public interface MarkGoodAnswerListener {
        /**
         * 设置结果，附带提交的 is_good 和错误码
         */
        void onMarkGoodResult(boolean result, int is_good,int errorCode);
    }

    /**
     * 提交题目类型
     *
     * @param uid
     * @param appUserId
     * @param pagerProblemId
     */
    public static void setMarkIssueAnswer(final BaseActivity baseActivity, long uid, int appUserId, int pagerProblemId, final MarkIssueAnswerListener issueAnswerListener) {
        // Same flow as setMarkGoodAnswer, but the listener receives 0 as errorCode on success and
        // also on a missing body, a failure or an exception. Only result tells those apart, and a
        // nonzero code comes only from the server.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().markIssueAnswer(0,
                    BaseData.getInstance(baseActivity).uid, uid, appUserId, pagerProblemId,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    baseActivity.dismissLoad();
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        issueAnswerListener.onIssueGoodResult(false, 0);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        issueAnswerListener.onIssueGoodResult(false, response.body().error_code);
                        return;
                    }
                    issueAnswerListener.onIssueGoodResult(true, 0);
                }


                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("设置失败");
                    issueAnswerListener.onIssueGoodResult(false, 0);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            issueAnswerListener.onIssueGoodResult(false, 0);
        }
    }

    /**
     * errorCode is nonzero only when the server returned a nonzero error_code.
     */
    public interface MarkIssueAnswerListener {
        void onIssueGoodResult(boolean result, int errorCode);
    }


    /**
     * 记录当前老师批阅的类型
     *
     * @param uid
     * @param type 批阅类型
     */
    public static void setCurrentMarkRecord(final BaseActivity baseActivity, long uid, int appUserId, int type, final SetMarkRecordListener markRecordListener) {
        // There is no showLoad or dismissLoad here, unlike the other helpers; failures still show
        // a message and reach the listener with -1 or the server's code.
        try {
            // Sends 0, the signed-in uid, the uid parameter, appUserId, the type being recorded,
            // and then login_key_mark.
            EduYunClientApp.getInstance(baseActivity).getInternetService().markRecordAdd(0,
                    BaseData.getInstance(baseActivity).uid, uid, appUserId, type,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // With no loader to dismiss, each branch only shows a message and notifies the
                    // listener.
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        markRecordListener.onMarkRecordSetting(false,-1);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        markRecordListener.onMarkRecordSetting(false,response.body().error_code);
                        return;
                    }
                    markRecordListener.onMarkRecordSetting(true,response.body().error_code);
                }


                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    baseActivity.showMessage("设置失败");
                    markRecordListener.onMarkRecordSetting(false,-1);
                }
            });
        } catch (Exception e) {
            baseActivity.showMessage("网络异常");
            markRecordListener.onMarkRecordSetting(false,-1);
        }
    }

    /**
     * result is true only when the server's error_code is 0; errorCode is -1 for a missing body, a
     * failure or an exception.
     */
    public interface SetMarkRecordListener {
        /**
         * 设置结果
         */
        void onMarkRecordSetting(boolean result,int errorCode);
    }
    /**
     * Called by setSmallQuestion with the smallNum string that was sent, so a caller can match a
     * reply to its request.
     */
    public interface SetSmallQuestionListener {
        /**
         * 设置结果
         */
        void onSmallQuestionSettingResult(boolean result,String smallScore,int errorCode);
    }
    /**
     * Called by commitMarkScore; the argument order differs from SetSmallQuestionListener, with
     * errorCode second and the echoed smallScore third.
     */
    public interface CommitMarkScoreListener {
        /**
         * 提交结果
         *
         * @param result
         */
        void onScoreCommitResult(boolean result,int errorCode,String smallQuestion);
    }

    /**
     * 设置小题分
     * @param smallNum
     * @param appUserId
     * @param listener
     */
    public static void setSmallQuestion(final BaseActivity baseActivity, final String smallNum, int appUserId, final SetSmallQuestionListener listener) {
        // smallNum is final because the anonymous callback captures it; every outcome passes it
        // back unchanged along with the result and code.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().setSmallScore(0,
                    BaseData.getInstance(baseActivity).uid, smallNum, appUserId,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    baseActivity.dismissLoad();
                    // As in the other helpers, a null body, for example from a non-2xx status,
                    // becomes -1 before error_code is ever read.
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        listener.onSmallQuestionSettingResult(false,smallNum,-1);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        listener.onSmallQuestionSettingResult(false,smallNum,response.body().error_code);
                        return;
                    }
                    // The smallNum returned here is the string that was sent, not a value taken
                    // from the response.
                    listener.onSmallQuestionSettingResult(true,smallNum,response.body().error_code);
                }


                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("设置失败");
                    listener.onSmallQuestionSettingResult(false,smallNum,-1);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            listener.onSmallQuestionSettingResult(false,smallNum,-1);
        }
    }


    /**
     * 提交最后分数
     * @param baseActivity
     * @param answerId
     * @param appUserId
     * @param score
     * @param smallScore
     * @param teacherRemark
     * @param listener
     */
    public static void commitMarkScore(final BaseActivity baseActivity, long answerId, int appUserId, float score, final String smallScore,String teacherRemark, final CommitMarkScoreListener listener) {
        // Sends answerId, appUserId, score, smallScore and teacherRemark after the signed-in uid;
        // smallScore is final because the callback captures it and returns it to the listener on
        // every path.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().commitExamScore(0,
                    BaseData.getInstance(baseActivity).uid, answerId, appUserId, score,smallScore,teacherRemark,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    baseActivity.dismissLoad();
                    // dismissLoad runs first on every path, so the loader is gone before the
                    // listener is called.
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        listener.onScoreCommitResult(false,-1,smallScore);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        listener.onScoreCommitResult(false,response.body().error_code,smallScore);
                        return;
                    }
                    // Success carries error_code 0 and the smallScore that was submitted.
                    listener.onScoreCommitResult(true,response.body().error_code,smallScore);
                }


                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("提交失败");
                    listener.onScoreCommitResult(false,-1,smallScore);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            listener.onScoreCommitResult(false,-1,smallScore);
        }
    }

    /**
     * classListData is null on every failure; on success it is the response's result field.
     */
    public interface GetTeacherClassListListener {
        void onGetClassListResult(TeacherClassListResponse.ClassListData classListData, int errorCode);
    }

    /**
     * 获取老师所管理的年级、班级、科目列表
     * @param baseActivity
     * @param getTeacherClassListListener
     */
    public static void getClassList(final BaseActivity baseActivity, final GetTeacherClassListListener getTeacherClassListListener) {
        // Also sends school_id from BaseData's identity; if getIdentity() returned null, the
        // exception would be caught below and reported as -1 with the network-error message.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().getTeacherClassList(0,
                    BaseData.getInstance(baseActivity).uid,
                    BaseData.getInstance(baseActivity).getIdentity().school_id,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<TeacherClassListResponse>() {
                @Override
                public void onResponse(Call<TeacherClassListResponse> call, Response<TeacherClassListResponse> response) {
                    baseActivity.dismissLoad();
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        getTeacherClassListListener.onGetClassListResult(null, -1);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        getTeacherClassListListener.onGetClassListResult(null, response.body().error_code);
                        return;
                    }
                    getTeacherClassListListener.onGetClassListResult(response.body().result, response.body().error_code);
                }


                @Override
                public void onFailure(Call<TeacherClassListResponse> call, Throwable t) {
                    // Transport failures show a fixed fetch-failed text, because there is no
                    // server reason to display.
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("获取失败");
                    getTeacherClassListListener.onGetClassListResult(null, -1);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            getTeacherClassListListener.onGetClassListResult(null, -1);
        }
    }

    /**
     * onReportList gets a null result with -1 or the server's code on failure, and the response's
     * result with 0 on success.
     */
    public interface ReportListListener {
        void onReportList(ClassReportListResponse.ReportListData result, int errorCode);
    }

    /**
     * 获取班级报告列表
     * @param baseActivity
     * @param classId
     * @param subjectId
     * @param lastExamSubjectId 上一页最后一条的 exam_subject_id，0 为第一页
     * @param pageSize
     * @param reportListListener
     */
    public static void getClassReportList(final BaseActivity baseActivity, int classId, int subjectId, int lastExamSubjectId, int pageSize, final ReportListListener reportListListener) {
        // classId, subjectId, lastExamSubjectId and pageSize are forwarded unchanged after the
        // signed-in uid.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().getClassReportList(0,
                    BaseData.getInstance(baseActivity).uid, classId, subjectId, lastExamSubjectId, pageSize,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<ClassReportListResponse>() {
                @Override
                public void onResponse(Call<ClassReportListResponse> call, Response<ClassReportListResponse> response) {
                    baseActivity.dismissLoad();
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        // Failures pass null data, so a caller that appends pages must check
                        // result before reading it.
                        reportListListener.onReportList(null, -1);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        reportListListener.onReportList(null, response.body().error_code);
                        return;
                    }
                    reportListListener.onReportList(response.body().result, response.body().error_code);
                }


                @Override
                public void onFailure(Call<ClassReportListResponse> call, Throwable t) {
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("获取失败");
                    reportListListener.onReportList(null, -1);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            reportListListener.onReportList(null, -1);
        }
    }

    /**
     * Called by getIssueTypeList; issueTypeData is null on every failure.
     */
    public interface GetIssueTypeListListener {
        void onGetClassListResult(GetIssueResponse.IssueTypeData issueTypeData,int errorCode);
    }

    /**
     * 获取问题类型列表
     * @param baseActivity
     * @param getIssueTypeListListener
     */
    public static void getIssueTypeList(final BaseActivity baseActivity, final GetIssueTypeListListener getIssueTypeListListener) {
        // Needs only the signed-in uid and login_key_mark; the returned issue types reach the
        // listener through onGetClassListResult.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().getIssues(0,
                    BaseData.getInstance(baseActivity).uid,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<GetIssueResponse>() {
                @Override
                public void onResponse(Call<GetIssueResponse> call, Response<GetIssueResponse> response) {
                    baseActivity.dismissLoad();
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        getIssueTypeListListener.onGetClassListResult(null,-1);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        getIssueTypeListListener.onGetClassListResult(null,response.body().error_code);
                        return;
                    }
                    // Only the result part of the body is handed on; error_code is 0 at this
                    // point.
                    GetIssueResponse.IssueTypeData issueTypeData = response.body().result;
                    getIssueTypeListListener.onGetClassListResult(issueTypeData,response.body().error_code);
                }


                @Override
                public void onFailure(Call<GetIssueResponse> call, Throwable t) {
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("获取失败");
                    getIssueTypeListListener.onGetClassListResult(null,-1);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            getIssueTypeListListener.onGetClassListResult(null,-1);
        }
    }


    /**
     * result is true only when error_code was 0; on failure originalPicData is null and errorCode
     * is -1 or the server's code.
     */
    public interface GetOriginalPicListener {
        void onOriginalPic(boolean result,OriginalPicResponse.OriginalPicData originalPicData,int errorCode);
    }

    /**
     * 获取题目原图列表
     * @param baseActivity
     * @param aExamId
     * @param originalPicListener
     */
    public static void getOriginalPicList(final BaseActivity baseActivity, long aExamId,int appUserId, final GetOriginalPicListener originalPicListener) {
        // Sends aExamId and appUserId after the signed-in uid, with the same loader and failure
        // handling as the other helpers.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().getOriginalPicList(0,
                    BaseData.getInstance(baseActivity).uid,
                    aExamId,appUserId,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<OriginalPicResponse>() {
                @Override
                public void onResponse(Call<OriginalPicResponse> call, Response<OriginalPicResponse> response) {
                    baseActivity.dismissLoad();
                    // A null body reports false, null and -1 without reading error_code.
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        originalPicListener.onOriginalPic(false,null,-1);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        originalPicListener.onOriginalPic(false, null,response.body().error_code);
                        return;
                    }
                    // true, together with the result object and error_code 0.
                    originalPicListener.onOriginalPic(true,response.body().result,response.body().error_code);
                }


                @Override
                public void onFailure(Call<OriginalPicResponse> call, Throwable t) {
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("设置失败");
                    originalPicListener.onOriginalPic(false,null,-1);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            originalPicListener.onOriginalPic(false,null,-1);
        }
    }


    /**
     * result is true only when error_code was 0; on failure originalAnswerData is null.
     */
    public interface GetOriginalAnswerListener {
        void onOriginalAnswer(boolean result,OriginalAnswerResponse.OriginalAnswerData originalAnswerData,int errorCode);
    }

    /**
     * 获取答案原图列表
     * @param baseActivity
     * @param aExamId
     * @param originalAnswerListener
     */
    public static void getOriginalAnswerList(final BaseActivity baseActivity, long aExamId,int appUserId,float score,int pageNo, final GetOriginalAnswerListener originalAnswerListener) {
        // score and pageNo are forwarded unchanged after aExamId and appUserId; the listener
        // receives false and null data on every failure.
        baseActivity.showLoad();
        try {
            EduYunClientApp.getInstance(baseActivity).getInternetService().getOriginalAnswerList(0,
                    BaseData.getInstance(baseActivity).uid, aExamId,appUserId,score,pageNo,
                    BaseData.getInstance(baseActivity).login_key_mark).enqueue(new Callback<OriginalAnswerResponse>() {
                @Override
                public void onResponse(Call<OriginalAnswerResponse> call, Response<OriginalAnswerResponse> response) {
                    baseActivity.dismissLoad();
                    // Same three-step check as the other helpers: a null body first, then a
                    // nonzero error_code, then success.
                    if (response.body() == null) {
                        baseActivity.showMessage("服务器异常，请稍后再试");
                        originalAnswerListener.onOriginalAnswer(false,null,-1);
                        return;
                    }
                    if (response.body().error_code != 0) {
                        baseActivity.showMessage(response.body().reason);
                        originalAnswerListener.onOriginalAnswer(false,null,response.body().error_code);
                        return;
                    }
                    originalAnswerListener.onOriginalAnswer(true,response.body().result,response.body().error_code);
                }


                @Override
                public void onFailure(Call<OriginalAnswerResponse> call, Throwable t) {
                    baseActivity.dismissLoad();
                    baseActivity.showMessage("设置失败");
                    originalAnswerListener.onOriginalAnswer(false,null,-1);
                }
            });
        } catch (Exception e) {
            baseActivity.dismissLoad();
            baseActivity.showMessage("网络异常");
            originalAnswerListener.onOriginalAnswer(false,null,-1);
        }
    }

    /**
     * 判断网络情况
     *
     * @param activity
     * @return false 表示没有网络 true 表示有网络
     */
    public static boolean isNetworkAvailable(Activity activity) {
        // Uses the application context for the system-service lookup, so the lookup is not tied to
        // this activity.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            // Returns true at the first entry whose state is CONNECTED; a null or empty array, or
            // no connected entry, gives false. For example, Wi-Fi disconnected and mobile
            // connected returns true.
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络是否已经连接
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
