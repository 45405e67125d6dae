/*
 * Codes for the kinds of error an MDM server message can report, numbered 1 to 5: no permission,
 * other error, time error, client error and command error.
 */
package garneRio.EduYunClient.net.commond;

/**
 * mdm服务器拓展类
 *
 */
public class Sub_extend {
    public final static int MDM_SERVER_MSG_Token = 1;//无权限
    public final static int MDM_SERVER_MSG_Error = 2;//其它错误
    public final static int MDM_SERVER_MSG_DateTime = 3;//时间错误，此时Message是服务器当前时间，格式为2018-06-04 20:11:30
    public final static int MDM_SERVER_MSG_ClientError = 4;//客户端错误
    public final static int MDM_SERVER_MSG_command_error = 5;//命令错误


}
