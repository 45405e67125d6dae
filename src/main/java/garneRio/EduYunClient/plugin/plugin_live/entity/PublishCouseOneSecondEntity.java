/*
 * Adds one time slot's name, times, durations and price to the publish-course data, copying the
 * shared settings from a parent through the copy constructor.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.util.Date;

public class PublishCouseOneSecondEntity extends PublishCouseEntity{

    public String courseName; // 	课程名称

    public Date beginTime;//课程开始时间

    public Date endTime; // 课程结束时间

    public int restTime;

    public int classTime;// 	课程时长

    public double coursePrise; //课程时间对应的课程价格

    public PublishCouseOneSecondEntity(PublishCouseEntity parent){
        super(parent);
    }

}
