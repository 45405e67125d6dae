/*
 * Receives a string reply passed back across the bridge.
 */
package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

public interface CallBackFunction {

    void onCallBack(String data);

}
