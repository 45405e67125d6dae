/*
 * Two codes: 1 saves a voice message to the server, and 2 looks up a terminal IMEI.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_Voice {

    public final static int SEND_VOICE = 1;//保存到服务器
    public final static int GET_IMEI_BY_ORIGINAL_ID = 2;///根据isa传的original_id 查询终端imei
}
