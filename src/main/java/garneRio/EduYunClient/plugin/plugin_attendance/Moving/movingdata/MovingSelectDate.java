/*
 * Holds a user's filter choices and turns each selection list into id forms. The choices are a
 * date, two lists of AttMoveGetEnum selections and one list of AttMoveGetType selections. For each
 * list, one method joins the ids with commas into a string and another collects them into an
 * ArrayList of Integer; a null or empty list yields an empty string or an empty list. The copy
 * constructor puts each non-empty list into a fresh ArrayList, so adding to or removing from the
 * copy's lists does not touch the source.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovingSelectDate implements Serializable {
    public List<AttMoveGetEnum> moving_class;       //系
    public List<AttMoveGetType> moving_time;       //时间类型
    public List<AttMoveGetEnum> moving_teacher;         //团队
    public Date mDate;      //选择的日期
    public String mSelectUserGroup;     //选择的意图
    public String mSelectTime;      //选择的时间
    public MovingSelectDate(){
    }
    public MovingSelectDate(int type){


    }
    /**
     * Lists that are null or empty in the source stay null here rather than becoming empty lists;
     * the getters below treat both cases alike.
     */
    public MovingSelectDate(MovingSelectDate movingSelectDate){
        this.mDate = movingSelectDate.mDate;
        if (movingSelectDate.moving_class != null && movingSelectDate.moving_class.size() >0){
            this.moving_class = new ArrayList<>(movingSelectDate.moving_class);
        }
        if (movingSelectDate.moving_time != null && movingSelectDate.moving_time.size() >0){
            this.moving_time = new ArrayList<>(movingSelectDate.moving_time);
        }
        if (movingSelectDate.moving_teacher != null && movingSelectDate.moving_teacher.size() >0){
            this.moving_teacher = new ArrayList<>(movingSelectDate.moving_teacher);
        }
    }

    /**
     * Example: ids 3, 7 and 9 give "3,7,9". The loop appends a comma after each id, and
     * deleteCharAt then drops the final one.
     */
    public String getAttMoveGetEnumId(){
        StringBuilder builder = new StringBuilder();
        if (moving_class != null && moving_class.size() >0){
            for ( AttMoveGetEnum amge :  moving_class){
                builder.append(amge.id);
                builder.append(',');
            }
            // Only reached once at least one id has been appended, so the builder is never empty
            // here.
            builder.deleteCharAt(builder.length()-1);
        }
        return builder.toString();
    }
    /**
     * Same comma joining as getAttMoveGetEnumId, but over moving_teacher.
     */
    public String getAttMoveGetEnumIdTeacher(){
        StringBuilder builder = new StringBuilder();
        if (moving_teacher != null && moving_teacher.size() >0){
            for ( AttMoveGetEnum amge :  moving_teacher){
                builder.append(amge.id);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length()-1);
        }
        return builder.toString();
    }
    /**
     * Returns a new list on each call, empty when moving_class is null or empty, so callers never
     * get null.
     */
    public ArrayList<Integer> getAttMoveGetEnumIdList(){
        ArrayList<Integer> list = new ArrayList<>();

        if (moving_class != null && moving_class.size() >0){
            for ( AttMoveGetEnum amge :  moving_class){
                list.add(amge.id);
            }
        }
        return list;
    }

    /**
     * Joins moving_time ids the same way; a single id 5 gives "5" with no comma.
     */
    public String getAttMoveGetTypeId(){
        StringBuilder builder = new StringBuilder();
        if (moving_time != null && moving_time.size() >0){
            for ( AttMoveGetType amge :  moving_time){
                builder.append(amge.id);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length()-1);
        }
        return builder.toString();
    }
    public ArrayList<Integer> getAttMoveGetTypeIdList(){
        ArrayList<Integer> list = new ArrayList<>();

        if (moving_time != null && moving_time.size() >0){
            for ( AttMoveGetType amge :  moving_time){
                list.add(amge.id);
            }
        }
        return list;
    }
    public ArrayList<Integer> getAttMoveGetEnumIdListTeacher(){
        ArrayList<Integer> list = new ArrayList<>();

        if (moving_teacher != null && moving_teacher.size() >0){
            for ( AttMoveGetEnum amge :  moving_teacher){
                list.add(amge.id);
            }
        }
        return list;
    }

}
