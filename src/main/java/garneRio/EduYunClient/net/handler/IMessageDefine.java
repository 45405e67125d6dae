/*
 * Integer message codes shared by handlers, including the home advert and the module add, remove
 * and unread messages.
 */
package garneRio.EduYunClient.net.handler;

public interface IMessageDefine {

    // 公共 消息定义
    public static final int MSG_FOR_GET_HOME_ADVERT_PAGE = 983047;
    /**模块删除消息*/
    int MSG_FOR_MODULE_REMOVE = 983058;
    /**模块添加消息*/
    int MSG_FOR_MODULE_ADD = 983059;
    /**模块未读消息*/
    int MSG_FOR_MODULE_UNREAD = 983060;

}
