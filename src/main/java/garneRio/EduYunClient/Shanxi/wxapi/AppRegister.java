/*
 * Re-exports the shared AppRegister unchanged under this flavour's wxapi package.
 */
package garneRio.EduYunClient.Shanxi.wxapi;

public class AppRegister extends garneRio.EduYunClient.wxapi.AppRegister {
}
