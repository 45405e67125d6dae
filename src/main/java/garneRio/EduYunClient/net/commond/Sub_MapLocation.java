/*
 * Holds eleven consecutive int codes, 1 through 11, for position, geofence, roll-call location,
 * step-count and tutor-lookup queries, each inlined into referencing code at compile time.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 地图定位返回字段
 */
public class Sub_MapLocation  {

    public final static int SUB_GET_STUDENT_CURRENT_POS = 1; //获取学生当前位置
    public final static int SUB_GET_STUDENT_DOOTMARK = 2;//    获取普通点标记
    public final static int SUB_MAP_GET_CENSUS_POS_INFO = 3;//获取点名点详情
    public final static int SUB_MAP_GET_STUDENT_POS_DETAIL = 4;// 获取学生位置详情 基本信息和历史轨迹记录  
    public final static int SUB_MAP_SEARCH_STUDENT_IMEI_BY_NAME = 5;//按照学生姓名模糊搜索学生  
    public final static int SUB_GETCURRENT_POS_BY_IMEI = 6;//    根据imei获取当前电子围栏list
    public final static int SUB_TEACHER_GET_STUDENT_CENSUS_POS_INFO = 7;//老师查询班级全员点名位置
    public final static int SUB_GET_CHILD_INFO_BY_UID = 8;//    根据userid查询已绑定终端list
    public final static int SUB_GET_TERMINAL_STEP_COUNT_BY_IMEI = 9;//    获取运动数据
    /**
     * The last two codes, 10 and 11, concern tutor listings rather than student position, although
     * they share this class.
     */
    public final static int SUB_HOME_TUTOR_NEAR_BY_LIST = 10;//获取家教列表  
    public final static int SUB_GET_USER_HOME_TUTOR = 11;//    获取家教详情 （单个）
  
}
