/*
 * Sends a string over the bridge, optionally with a callback for the reply.
 */
package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

public interface WebViewJavascriptBridge {

    void send(String data);

    void send(String data, CallBackFunction responseCallback);
}
