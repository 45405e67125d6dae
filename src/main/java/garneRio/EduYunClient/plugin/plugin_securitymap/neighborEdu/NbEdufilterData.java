/*
 * Holds one shared set of filter values for the nearby-education search, reached through a lazily
 * created singleton. Its fields are package-private, so only code in this package can read or
 * change them.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import java.util.Map;

public class NbEdufilterData {

    private static NbEdufilterData instance;

    private NbEdufilterData() {
    }

    public static NbEdufilterData getInstance() {
        // The instance is created on the first call and reused afterwards. No locking is done.
        if(instance == null) {
            instance = new NbEdufilterData();
        }
        return instance;
    }

    //周边地图：当前中心点半径
    int radius;

    //周边教育每页数量
    int page_size;
    //周边教育,搜索分类--0：学校，1：补习 2：全部
    int filter_type;

    //周边教育类型(多个请逗号分开）--0：初中，1：高中，2：幼儿园，搜索教育公司枚举--0：教育服务，1：文化艺术，2：舞蹈，3：美术，4：音乐，5：语言培训，6：编程班，7：体育，8：幼小衔接，9：托管，10：其他
    String types;

    //周边教育实时查询pattern_name匹配
    String context;

    //周边教育,机构分类认证
    int validation_info;

    int year;

    int grade;

    int teaching_mode;

    int gender;

    int subject;

    int rank;

    //周边教育,机构老师数量 0:10人以下，1：10-99，2：100-999，3：1000+
    int teacher_count;

    //周边教育,上次请求最后一个id
    int last_id;


    Map<Integer,String> seletedMap;
}
