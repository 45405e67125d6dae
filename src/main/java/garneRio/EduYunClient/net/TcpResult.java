/*
 * Immutable result handed to onTcpListener: the request's command pair, whether the reply carried
 * a context, the context text or a failure message, and the caller's extend object passed back
 * unchanged.
 */
package garneRio.EduYunClient.net;

public class TcpResult {
    private int maincommond;//主命令
    private int subcommond;//子命令
    private boolean successed;//是否成功
    private String content;//返回内容或失败原因
    private Object extend;//扩展内容

    public TcpResult(int maincommond, int subcommond, boolean successed, String content, Object extend) {
        this.maincommond = maincommond;
        this.subcommond = subcommond;
        this.successed = successed;
        this.content = content;
        this.extend = extend;
    }

    public int getMaincommond() {
        return maincommond;
    }

    public int getSubcommond() {
        return subcommond;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public String getContent() {
        return content;
    }

    public Object getExtend() {
        return extend;
    }
}
