/*
 * Re-exports the shared WXEntryActivity unchanged under this flavour's wxapi package.
 */
package garneRio.EduYunClient.Shanxi.wxapi;

public class WXEntryActivity extends garneRio.EduYunClient.wxapi.WXEntryActivity {
}
