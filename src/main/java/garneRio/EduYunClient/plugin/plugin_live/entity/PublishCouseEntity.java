/*
 * Holds the inputs of a course being published, including teacher, phase, subject, grades, prices
 * and lessons. It builds a comma-joined string of the chosen grade ids and has a copy constructor
 * that carries the shared settings over to a related entry.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;

/**
 * 发布课程实体类
 */

public class PublishCouseEntity implements Serializable {
    public String course_name;// 课程名称
    public int teacher_id;// 老师的ID
    public String course_des;// 课程描述
    public double price;// 课程原价
    public int disstatus;// 是否打折
    public double disprice;// 折后价格
    public String goal;// 学习目标
    public int grade_id;
    public int phase_id;
    public int subject_id;
    public String phase_name;
    public String subject_name;
    public List<GradeEntity> gradeEntities;
    public int courseType;
    public List<CourseSummary> courseHours;

    /**
     * Example: grades with ids 3 and 7 give "3,7". Each id gets a trailing comma, and the last one
     * is deleted. That delete only runs when at least one grade exists, so a null or empty list
     * yields "".
     */
    public String getGradeIds() {
        StringBuilder builder = new StringBuilder();
        if (gradeEntities != null && gradeEntities.size() > 0) {
            for (GradeEntity gradeEntity : gradeEntities) {
                builder.append(gradeEntity.grade_id);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public PublishCouseEntity() {
    }

    /**
     * Copies only the ids, phase and subject names and courseType, so the course name,
     * description, prices, goal and courseHours start empty. The grade list is new but holds the
     * same GradeEntity objects.
     */
    public PublishCouseEntity(PublishCouseEntity parent) {
        teacher_id = parent.teacher_id;
        grade_id = parent.grade_id;
        phase_id = parent.phase_id;
        subject_id = parent.subject_id;
        phase_name = parent.phase_name;
        subject_name = parent.subject_name;
        courseType = parent.courseType;
        if (parent.gradeEntities != null) {
            gradeEntities = new ArrayList<>();
            gradeEntities.addAll(parent.gradeEntities);
        }
    }

    public class CourseSummary implements Serializable {
        public String order;
        public int lesson_type;
        public String lesson_title;
        public String begintime;
        public String endtime;
    }
}
