/*
 * Serializable record of web-page version state stored as html.dat. The copy constructor lets
 * callers hand a snapshot to the background writer while the live instance keeps changing.
 */
package garneRio.EduYunClient.webView.util;

import java.io.Serializable;

public class HtmlDat implements Serializable
{
    private static final long serialVersionUID = 1234567890l;
    public String download_url;//新版本资源文件下载地址
    public long newWebVersion;//新版本号
    public long currWebVersion;//当前已经使用的版本号。也就是说当currWebVersion=newWebVersion,不需要更新，或者没有可用版本
    public long unzipWebVersion;//html.zip解压到mContext.getDir("webview", 0).getAbsolutePath()的版本号

    public HtmlDat()
    {

    }

    public HtmlDat(HtmlDat htmlDat)
    {
        this.download_url = htmlDat.download_url;
        this.newWebVersion = htmlDat.newWebVersion;
        this.currWebVersion = htmlDat.currWebVersion;
        this.unzipWebVersion = htmlDat.unzipWebVersion;
    }

}
