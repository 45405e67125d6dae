/*
 * A set of no-argument String getters for the URLs and URL prefixes that support code needs. The
 * application supplies an implementation through onHostNetWorkInterface, and
 * NetWorkUtilsImpl.getNetWorkInterface reaches it from any Context.
 */
package garneRio.EduYunClient.support.inf;

public interface NetWorkUtilsInterface {
    /**
     * 获取升级版本检测的url
     * @return
     */
    public String getUpdateAppVersionInfoUrl();

    /**
     * 获取支付宝接口的主机头
     * @return
     */
    public String getWebAlipayApkDownload();
    public String getWebAlipayHeader();
    public String getWebDownloadHeader();
    public String getAlipayCallbackUrlHead();

    /**
     * 获取web插件分享的聊天群组的url
     * @return
     */
    public String getWebPluginShareChatGroup();
    //获取课程分享的URL
    public String getShareShowUrl();
    // 获取一点通的url
    public String getShareOto();
    //获取班级课程的URL
    public String getShareClassCourse();
    //获取教务通知的URL
    public String getShareEduNotice();
    //获取教师信息的URL
    public String getShareTeacherPage();
}
