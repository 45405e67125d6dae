/*
 * Declares a Retrofit interface for the marking module's HTTP calls. Each method sends a
 * form-encoded POST to a path relative to the Retrofit instance's base URL and returns an
 * unexecuted Call that the caller must execute or enqueue once. The server's JSON is converted
 * into the named response type. Every request carries an os field. Every method except login also
 * sends uid and login_key, so these calls need values from a prior session. Field names are sent
 * exactly as written in each annotation, independent of the Java parameter names.
 */
package garneRio.EduYunClient.plugin.plugin_mark;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import garneRio.EduYunClient.plugin.plugin_mark.data.BaseResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassReportListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassUserListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperDetailResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalAnswerResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalPicResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.TeacherClassListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.UserResponse;

public interface MarkworkService {


    /**
     * The parameter phonenumber goes out under the field name user_account. school_id is a String
     * here, while other calls take numeric ids. This is the one call with no uid or login_key.
     */
    @FormUrlEncoded
    @POST("UserLoginUnPwd")
    Call<UserResponse> login(@Field("os") int os,
                             @Field("school_id") String school_id,
                             @Field("user_account") String phonenumber,
                             @Field("pwd") String pwd,
                             @Field("app_version") int app_version);

    /**
     * Sends the new password in the pwd field for the user given by uid, authenticated with
     * login_key.
     */
    @FormUrlEncoded
    @POST("UserPwdUpdate")
    Call<BaseResponse> editPwdByUid(@Field("os") int os,
                                    @Field("uid") long uid,
                                    @Field("pwd") String pwd,
                                    @Field("login_key") String login_key);

    /**
     * Requests one page of marking papers using page_index and page_size. The int parameter
     * schoolid is sent as school_id.
     */
    @FormUrlEncoded
    @POST("ExamDistributionPager")
    Call<MarkPaperListResponse> getMarkPaperList(@Field("os") int os,
                                                 @Field("uid") long uid,
                                                 @Field("page_index") int page_index,
                                                 @Field("school_id") int schoolid,
                                                 @Field("page_size") int page_size,
                                                 @Field("login_key") String login_key);

    /**
     * Here school_id is typed long, unlike the int used in getMarkPaperList, and the numeric value
     * is written as its decimal string.
     */
    @FormUrlEncoded
    @POST("TeacherClassList")
    Call<TeacherClassListResponse> getTeacherClassList(@Field("os") int os,
                                                       @Field("uid") long uid,
                                                       @Field("school_id") long schoolid,
                                                       @Field("login_key") String login_key);

    /**
     * Picture lists are scoped by both class_id and exam_subject_id.
     */
    @FormUrlEncoded
    @POST("ExamSubjectPicList")
    Call<OriginalPicResponse> getOriginalPicList(@Field("os") int os,
                                                 @Field("uid") long uid,
                                                 @Field("class_id") long class_id,
                                                 @Field("exam_subject_id") int exam_subject_id,
                                                 @Field("login_key") String login_key);

    /**
     * Fetches the detail of one exam subject's paper distribution, keyed only by exam_subject_id.
     */
    @FormUrlEncoded
    @POST("ExamDistributionDetail")
    Call<MarkPaperDetailResponse> getMarkPaperDetail(@Field("os") int os,
                                                     @Field("uid") long uid,
                                                     @Field("exam_subject_id") int exam_subject_id,
                                                     @Field("login_key") String login_key);

    /**
     * small_num_str is passed through as an opaque string, and its format is defined by the
     * server. A null String field is omitted from the form body by Retrofit.
     */
    @FormUrlEncoded
    @POST("ExamPagerDistributionSmallNumSet")
    Call<BaseResponse> setSmallScore(@Field("os") int os,
                                     @Field("uid") long uid,
                                     @Field("small_num_str") String small_num_str,
                                     @Field("exam_pager_pic_id") int exam_pager_pic_id,
                                     @Field("login_key") String login_key);

    /**
     * question_no is a float, and the form value is its Java string form: question 3 is sent as
     * "3.0" and question 2.5 as "2.5". score_level further narrows the answer list.
     */
    @FormUrlEncoded
    @POST("ExamAnswerPicList")
    Call<OriginalAnswerResponse> getOriginalAnswerList(@Field("os") int os,
                                                       @Field("uid") long uid,
                                                       @Field("class_id") long class_id,
                                                       @Field("exam_subject_id") int exam_subject_id,
                                                       @Field("question_no") float question_no,
                                                       @Field("score_level") int score_level,
                                                       @Field("login_key") String login_key);

    /**
     * Pages through reports by cursor rather than by index: last_exam_subject_id marks where the
     * previous page ended, and page_size caps the count.
     */
    @FormUrlEncoded
    @POST("ExamReportList")
    Call<ClassReportListResponse> getClassReportList(@Field("os") int os,
                                                     @Field("uid") long uid,
                                                     @Field("class_id") int class_id,
                                                     @Field("subject_id") int subject_id,
                                                     @Field("last_exam_subject_id") int last_exam_subject_id,
                                                     @Field("page_size") int page_size,
                                                     @Field("login_key") String login_key);

    /**
     * isgood is an int flag marking a student's answer picture, identified by student_uid and
     * exam_pager_pic_id.
     */
    @FormUrlEncoded
    @POST("ExamAnswerGoodMark")
    Call<BaseResponse> markGoodAnswer(@Field("os") int os,
                                      @Field("uid") long uid,
                                      @Field("student_uid") long student_uid,
                                      @Field("exam_pager_pic_id") int exam_pager_pic_id,
                                      @Field("isgood") int isgood,
                                      @Field("login_key") String login_key);

    /**
     * Submits the total score as a float, together with the per-part smallscore string and
     * mark_pic_addr. Either string, if null, is left out of the request.
     */
    @FormUrlEncoded
    @POST("ExamStudentAnswerScore")
    Call<BaseResponse> commitExamScore(@Field("os") int os,
                                       @Field("uid") long uid,
                                       @Field("student_uid") long student_uid,
                                       @Field("exam_pager_pic_id") int exam_pager_pic_id,
                                       @Field("score") float score,
                                       @Field("smallscore") String smallscore,
                                       @Field("mark_pic_addr") String mark_pic_addr,
                                       @Field("login_key") String login_key);

    /**
     * This call uses the field name exam_page_pic_id, whereas the other calls send
     * exam_pager_pic_id. Names go out verbatim, so each must match what its endpoint expects.
     */
    @FormUrlEncoded
    @POST("ExamQuestionStudentNumListAndQuestionDetail")
    Call<MarkPaperStudentListResponse> getMarkDetailStudentList(@Field("os") int os,
                                                                @Field("uid") long uid,
                                                                @Field("exam_subject_id") int exam_subject_id,
                                                                @Field("exam_page_pic_id") int exam_page_pic_id,
                                                                @Field("login_key") String login_key);

    /**
     * The problem type is sent under the field name probem_enum_id, exactly as spelled, for the
     * answer picture identified by student and exam_pager_pic_id.
     */
    @FormUrlEncoded
    @POST("ExamPagerProblemAdd")
    Call<BaseResponse> markIssueAnswer(@Field("os") int os,
                                       @Field("uid") long uid,
                                       @Field("student_uid") long student_uid,
                                       @Field("exam_pager_pic_id") int exam_pager_pic_id,
                                       @Field("probem_enum_id") int probem_enum_id,
                                       @Field("login_key") String login_key);

    /**
     * Resets data for one class and exam subject pair; the response is only a BaseResponse.
     */
    @FormUrlEncoded
    @POST("ResetData")
    Call<BaseResponse> resetMarkData(@Field("os") int os,
                                     @Field("uid") long uid,
                                     @Field("class_id") long class_id,
                                     @Field("exam_subject_id") int exam_subject_id,
                                     @Field("login_key") String login_key);

    /**
     * Needs only the common os, uid and login_key fields, with no further parameters.
     */
    @FormUrlEncoded
    @POST("EnumPagerProblemTypeList")
    Call<GetIssueResponse> getIssues(@Field("os") int os,
                                     @Field("uid") long uid,
                                     @Field("login_key") String login_key);

    /**
     * class_id is an int here, while getOriginalPicList and resetMarkData send it as a long.
     */
    @FormUrlEncoded
    @POST("ClassUserSel")
    Call<ClassUserListResponse> getClassUserList(@Field("os") int os,
                                     @Field("uid") long uid,
                                     @Field("class_id") int class_id,
                                     @Field("login_key") String login_key);

    /**
     * Records a marking action for one student's picture, identified by student_uid,
     * exam_pager_pic_id and exam_subject_id.
     */
    @FormUrlEncoded
    @POST("MarkRecordAdd")
    Call<BaseResponse> markRecordAdd(@Field("os") int os,
                                                 @Field("uid") long uid,
                                                 @Field("student_uid") long student_uid,
                                                 @Field("exam_pager_pic_id") int exam_pager_pic_id,
                                                 @Field("exam_subject_id") int exam_subject_id,
                                                 @Field("login_key") String login_key);

}
