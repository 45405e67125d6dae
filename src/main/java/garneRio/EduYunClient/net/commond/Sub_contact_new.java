/*
 * Collects the int codes for contact-book, class and school group, group membership, bulk
 * messaging and message-setting operations. Values begin at 2, with 1 unassigned, and are not
 * declared in numeric order, so the source layout is no guide to the numbers.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_contact_new {
    public final static int GET_FRIENS_CHANGE_DETAIL = 2;//获得班级通讯录
    public final static int CONTACTS_GET_SCHOOL_GROUP_LIST = 3;//获得学校群组列表
    public final static int CONTACTS_GET_CLASS_DETAIL = 4;//获得班级详细信息
    public final static int CONTACTS_GET_SCHOOL_GROUP_DETAIL = 5;//获得群组详细信息
    public final static int GET_CLASSES = 6;//获取老师和家长的顶级（幼儿园顶级是学校，小学一班二班这种下方是一个学校一个班级）
    public final static int GET_CIRCLES = 7;//获取群组回调方法
    public final static int GET_GROUP_SMS = 8;//获取群组信息，可以做一个临时的list
    public final static int MASS_SEND_MSG = 9;//群发消息(以学校为单位群发)，这里的群发应该是给老师的（家长无法群发,无关顶级班级的权限）;
    public final static int UNREAD_MSG_REMIND = 10;//未读消息提醒
    public final static int CHAGE_MSG_STATUS = 11;//改变信息状态已读未读
    public final static int SET_TEL_PUBLISHED = 12;//设置电话展示
    public final static int GET_CLASS_CLOSENESS = 13;//获取亲密度排序关系的成员
    public final static int GET_CLASS_CLOSENESS_BY_TEACHER_ID = 14;//获取指定老师班级成员关于别人亲密度排序关系的成员
    public final static int SET_STRANGER_RECEIVE = 15;//是否接受陌生人消息
    public final static int GET_CLASS_SMS_SETTING = 16;//获取pc端班级推送开关
    public final static int GET_SCHOOL_SMS_SETTING = 17;//获取pc端学校推送开关
    public final static int FRIEND_MASS_SEND_MSG = 18;//给指定人员或者班级群发消息


    /**
     * Declared 22 then 21, the reverse of numeric order; 19 and 20 have no constant in this class.
     */
    public final static int CONTACTS_GET_CLASS_DETAILS = 22;//获得班级详细信息（家长权限无关）
    public final static int CONTACTS_GET_SCHOOL_GROUP_DETAILS = 21;//获得学校详细信息,家长权限可以无关
    /**
     * Codes 23 and 24 are unassigned. This block runs 26, 25, 34, then 27 to 31, so 34 is declared
     * before 27 while 32 and 33 have no constant.
     */
    public final static int CREATE_GROUP =26;//创建群组
    public final static int GET_GROUPS = 25;// 获取群组列表
    public final static int CONTACTS_GET_GROUP_DETAILS = 34;//获取群组详细信息
    public final static int GET_GROUP_MEMBERS = 27;// 获取群组成员信息列表
    public final static int INVITED_JOIN_GROUP = 28;//发起入群邀请
    public final static int ANSWER_INVITED_JOIN_GROUP = 29;//回复邀请入群请求
    public final static int APPLY_JOIN_GROUP = 30;//入群申请
    public final static int ANSWER_APPLY_JOIN_GROUP = 31;//回复入群申请

    /**
     * At 37, this is the highest code here; 35 and 36 are unassigned.
     */
    public final static int GET_STUDENT_CLASS_TEACHERS = 37;//获取家长端外加群功能移除班级


}
