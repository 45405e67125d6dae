/*
 * Re-exports the shared WXPayEntryActivity unchanged under this flavour's wxapi package.
 */
package garneRio.EduYunClient.Shanxi.wxapi;

public class WXPayEntryActivity extends garneRio.EduYunClient.wxapi.WXPayEntryActivity {
}
