/*
 * Compares pairs of lists of certification, grade, phase and subject records for equality. Every
 * method treats two null lists as equal and a single null list as different, then requires equal
 * sizes. Four of the five compare elements pair by pair at the same index on selected fields, so
 * the same items in another order count as different. The phase check instead looks each element
 * up anywhere in the other list.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;

public class LiveListUtil {

    /**
     * 比较两个数据源是否相等
     */
    public static boolean isEspEquals(List<EducationSpResult> list1,List<EducationSpResult> list2){
        // The null test comes first: null matches only null, so two null lists give true before
        // the size test could dereference them.
        if(list1 == null)
            return list2==null;
        else if(list2==null)
            return false;
        if(list1.size()!=list2.size())
            return false;
        for(int i = 0;i<list1.size();i++){
            EducationSpResult esp1= list1.get(i);
            EducationSpResult esp2= list2.get(i);
            if(!esp1.begin.equals(esp2.begin))
                return false;
            if(!esp1.end.equals(esp2.end))
                return false;
            if(!esp1.desc.equals(esp2.desc))
                return false;
        }
        return true;
    }

    /**
     * At each index, desc and pic must match by equals; [A,B] against [B,A] gives false.
     */
    public static boolean isRewEquals(List<RewardResult> list1,List<RewardResult> list2){
        if(list1 == null)
            return list2==null;
        else if(list2==null)
            return false;
        if(list1.size()!=list2.size())
            return false;
        for(int i = 0;i<list1.size();i++){
            RewardResult r1= list1.get(i);
            RewardResult r2= list2.get(i);
             if(!r1.desc.equals(r2.desc))
                return false;
            if(!r1.pic.equals(r2.pic))
                return false;
        }
        return true;
    }

    /**
     * At each index, grade_id and phase_id are compared with != and name with equals.
     */
    public static boolean isGradeEquals(List<GradeEntity> list1,List<GradeEntity> list2){
        if(list1 == null)
            return list2==null;
        else if(list2==null)
            return false;
        if(list1.size()!=list2.size())
            return false;
        for(int i = 0;i<list1.size();i++){
            GradeEntity r1= list1.get(i);
            GradeEntity r2= list2.get(i);
            if(r1.grade_id!=r2.grade_id)
                return false;
            if(r1.phase_id!=r2.phase_id)
                return false;
            if(!r1.name.equals(r2.name))
                return false;
        }
        return true;
    }

    /**
     * Unlike the others, position is ignored: each element of list1 must be found somewhere in
     * list2 by List.contains, which uses the elements' equals method, so [A,B] against [B,A] gives
     * true.
     */
    public static boolean isPhaseEquals(List<PhaseEntity> list1,List<PhaseEntity> list2){
        if(list1 == null)
            return list2==null;
        else if(list2==null)
            return false;
        if(list1.size()!=list2.size())
            return false;
        for(int i = 0;i<list1.size();i++){
            if(!list2.contains(list1.get(i)))
                return false;
        }
        return true;
    }

    /**
     * At each index, name and phase_ids must match by equals and subject_id by !=.
     */
    public static boolean isSubjectEquals(List<SubjectEntity> list1,List<SubjectEntity> list2){
        if(list1 == null)
            return list2==null;
        else if(list2==null)
            return false;
        if(list1.size()!=list2.size())
            return false;
        for(int i = 0;i<list1.size();i++){
            SubjectEntity r1= list1.get(i);
            SubjectEntity r2= list2.get(i);

            if(!r1.name.equals(r2.name))
                return false;
            if(!r1.phase_ids.equals(r2.phase_ids))
                return false;
            if(r1.subject_id!=r2.subject_id)
                return false;
        }
        return true;
    }

}
