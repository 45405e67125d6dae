/*
 * Intent data for choosing daily attendance types: list holds the entries offered, select_list and
 * select_content_list hold the picks, and ATT_LIST and GROUP_LIST are the two declared option_type
 * values.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.support.util.EduYunIntentData;

public class SelectAttMoveDailyIntentData extends EduYunIntentData{
    public static int ATT_LIST = 1;
    public static int GROUP_LIST = 2;
    public List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> list = new ArrayList<>();
    public List<String> select_list = new ArrayList<>();
    public List<String> select_content_list = new ArrayList<>();//选中的列表
    public int option_type;
}
