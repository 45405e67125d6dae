/*
 * Carries one class search result to the screen that shows it. Alongside the class details, it
 * records how the result was reached and the invitation details needed when joining.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 班级搜索结果的班级信息
 */

public class ActivityClassUserEnterSearchResultIntentData extends EduYunIntentData {

    private static final long serialVersionUID = -4357733258539836030L;
    public int classID;

    /**
     ////////该参数用来区分是否通过二维码或者链接等其他方式进入搜索结果搜索结果中//////////
     *  1，正常情况进入
     *  2，通过班级链接或者二维码进入
     */
    public int flag;
    public int pageIdentify;
    public String className;
    public String topic;
    /**
     * Any value other than 1 means full, so a field left unset at 0 also reads as full.
     */
    public int is_ful;  //班级是否已满,1不满、其他已满
    public int class_type;
    public String aboutClass;
    public String ownerName;
    public String classAddr;
    public String schoolName; //班级所属幼儿园
    public int member_count; //班级成员数
    public int is_validated; //是否加入过班级
    public String ownerTel;

    /**
     * Only 2 and 3 are described, so the default 0 matches neither case.
     */
    public int validate_type; // 2,无需验证、3需要验证
    public boolean is_invite;//是否是邀请进入班级
    public boolean is_from_admin;//是否来自老师(班主任or校长)
    public long uid_from; //邀请人
    public int invite_id;
}
