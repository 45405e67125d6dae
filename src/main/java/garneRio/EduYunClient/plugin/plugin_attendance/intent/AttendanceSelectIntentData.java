/*
 * Holds a selection for attendance queries: a date plus chosen classes, attendance groups and
 * rooms. Each of the three is exposed both as a comma-joined id string and as an id list. The copy
 * constructor builds fresh ArrayLists, so adding to or removing from a copy's lists leaves the
 * source lists untouched. The list elements themselves are shared between the copy and the source.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;

public class AttendanceSelectIntentData extends AttendanceBaseIntentData {
    public Date mDate;
    public List<t_class> classes;
    public List<AttendanceBean> attendances;
    public List<roomBean>rooms;

    public AttendanceSelectIntentData(int type){
        super(type);
    }

    public AttendanceSelectIntentData(AttendanceSelectIntentData copy){
        super(copy);
        this.mDate=copy.mDate;
        // A source list that is null or empty is not copied, so the copy's list stays null; every
        // getter below treats null and empty alike.
        if(copy.attendances!=null && copy.attendances.size()>0){
            this.attendances = new ArrayList<>(copy.attendances);
        }
        if(copy.classes!=null && copy.classes.size()>0){
            this.classes = new ArrayList<>(copy.classes);
        }
        // rooms are not copied for attendance type 1
        if(getAttendanceType()!=1 && copy.rooms!=null && copy.rooms.size()>0){
            this.rooms = new ArrayList<>(copy.rooms);
        }
    }

    /**
     * Returns an empty string when there are no attendances, never null.
     */
    public String getAttendanceIds(){
        StringBuilder result = new StringBuilder();
        if(attendances!=null && attendances.size()>0){
            for(AttendanceBean attendanceBean:attendances){
                result.append(attendanceBean.id);
                result.append(',');
            }
            // Drops the trailing comma. For example, ids 3 and 7 build "3,7," and this trims it to
            // "3,7". The size check above keeps this from running on an empty builder, where
            // deleteCharAt(-1) would throw.
            result.deleteCharAt(result.length()-1);
        }
        return result.toString();
    }

    /**
     * Returns a new list on each call; it is empty, not null, when attendances is null or empty.
     */
    public ArrayList<Integer> getAttendanceIdList(){
        ArrayList<Integer> list = new ArrayList<>();
        if(attendances!=null && attendances.size()>0){
            for(AttendanceBean attendanceBean:attendances){
                list.add(attendanceBean.id);
            }
        }
        return list;
    }

    /**
     * Same joining and trailing-comma trim as getAttendanceIds, applied to each class_id.
     */
    public String getClassIds(){
        StringBuilder result = new StringBuilder();
        if(classes!=null && classes.size()>0){
            for(t_class t_class:classes){
                result.append(t_class.class_id);
                result.append(',');
            }
            result.deleteCharAt(result.length()-1);
        }
        return result.toString();
    }

    /**
     * Fresh list of class_id values, empty when classes is null or empty.
     */
    public ArrayList<Integer> getClassIdList(){
        ArrayList<Integer> list=new ArrayList<>();
        if(classes!=null && classes.size()>0){
            for(t_class t_class:classes){
                list.add(t_class.class_id);
            }
        }
        return list;
    }

    /**
     * Same joining as getAttendanceIds over room_id values; returns an empty string when rooms is
     * null or empty.
     */
    public String getRoomIds(){
        StringBuilder result = new StringBuilder();
        if(rooms!=null && rooms.size()>0){
            for(roomBean roomBean:rooms){
                result.append(roomBean.room_id);
                result.append(',');
            }
            result.deleteCharAt(result.length()-1);
        }
        return result.toString();
    }

    /**
     * Fresh list of room_id values, empty when rooms is null or empty.
     */
    public ArrayList<Integer> getRoomIdList(){
        ArrayList<Integer> list=new ArrayList<>();
        if(rooms!=null && rooms.size()>0){
            for(roomBean roomBean:rooms){
                list.add(roomBean.room_id);
            }
        }
        return list;
    }
}
