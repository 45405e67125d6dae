/*
 * Handles one incoming bridge message, replying through the given callback.
 */
package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
