/*
 * One title tab built by PaperAnalysisFragment from page messages; urlType decides how refreshPage
 * uses url.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class ResetTitle {
    public String title;
    public boolean disabled;
    public int titleType;
    public String url;
    public int urlType;//0代表不需要刷新，1代表网页直接加载该url，2代表js load方式
}
