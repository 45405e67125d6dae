/*
 * Loads locally stored reward, education, teacher-auth, grade and subject records into static
 * lists that other code reads through the getters. Each query method stores a database handle,
 * resets its list to an empty ArrayList, and then runs a select-all on DBUtils.DB_THREAD that
 * replaces the list when it finishes. The matching getter returns whatever list is current, so a
 * caller must run the query first and sees the empty list until the background read completes.
 * Reward, education and auth databases are opened per teacher ID; grade and subject databases are
 * not.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.live.certification.AuthDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

public class LocalDBUtils {

    private static GradeDBImpl gradeDB;
    private static SubjectDBImpl subjectDB;
    private static RewardDBImpl rewardDB;
    private static AuthDBImpl authDB;
    private static EducationDBImpl educationDB;
    private static List<GradeEntity> gradeEntities;
    private static List<SubjectEntity> subjectEntities;
    private static List<RewardResult> rewardResults;
    private static List<TeacherDetailEntity> authEntitys;
    private static List<EducationSpResult> spResults;


    public static void queryRewards(Context context,long teacherID){
        rewardDB = RewardDBImpl.getInstance(context,teacherID);
        // The list is reset before the async read, so while loading the getters return an empty
        // list rather than the previous result.
        rewardResults = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the static rewardDB field when it runs, so it queries
                // whichever handle the latest queryRewards call stored.
                rewardResults = rewardDB.rawQuery("select *from RewardResult ",null);
            }
        });
    }
   /**
    * Falls back to a new empty list when nothing was loaded or the query stored null, so callers
    * need no null check.
    */
   public static List<RewardResult> getRewardEntities(){
        if(rewardResults==null)
            rewardResults = new ArrayList<>();
        return rewardResults;
   }

    /**
     * Same reset-then-load pattern for the given teacher's education records.
     */
    public static void queryEdus(Context context,long teacherID){
        educationDB = EducationDBImpl.getInstance(context,teacherID);
        spResults = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                spResults = educationDB.rawQuery("select *from EducationSpResult ",null);
            }
        });
    }

    public static List<EducationSpResult> getEduEntities(){
        if(spResults==null)
            spResults = new ArrayList<>();
        return spResults;
    }

    /**
     * Same pattern as queryRewards, keyed by teacher ID, reading TeacherDetailEntity rows.
     */
    public static void queryAuths(Context context,long teacherID){
        authDB = AuthDBImpl.getInstance(context,teacherID);
        authEntitys = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                authEntitys = authDB.rawQuery("select *from TeacherDetailEntity ",null);
            }
        });
    }

    public static List<TeacherDetailEntity> getAuthEntities(){
        if(authEntitys==null)
            authEntitys = new ArrayList<>();
        return authEntitys;
    }

    /**
     * Grade data is not per teacher, so getInstance takes only the context.
     */
    public static void queryGrades(Context context){
        gradeDB = GradeDBImpl.getInstance(context);
        gradeEntities = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                gradeEntities = gradeDB.rawQuery("select *from GradeEntity ",null);
            }
        });
    }
    public static List<GradeEntity> getGradeEntities(){
        if(gradeEntities==null)
            gradeEntities = new ArrayList<>();
        return gradeEntities;
    }

    public static void querySubjects(Context context){
        subjectDB = SubjectDBImpl.getInstance(context);
        subjectEntities = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                subjectEntities = subjectDB.rawQuery("select *from SubjectEntity ",null);
            }
        });
    }

    public static List<SubjectEntity> getSubjectEntities(){
        if(subjectEntities==null)
            subjectEntities = new ArrayList<>();
        return subjectEntities;
    }

}
