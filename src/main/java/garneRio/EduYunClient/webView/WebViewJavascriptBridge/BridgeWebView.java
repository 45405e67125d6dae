/*
 * Outgoing messages take the path send/callHandler to doSend, which moves to the main thread, to
 * queueMessage, which holds them in startupMessages until onPageLoaded, to dispatchMessage, which
 * runs them in the page. Incoming queues arrive through flushMessageQueue or handlerReturnData and
 * end in handleMessages. There a message with a responseId completes a callback stored in
 * responseCallbacks, and any other message goes to a handler with a reply function that is sent
 * back through queueMessage. Handlers and pending callbacks live in the two maps, which both
 * directions share.
 */
package garneRio.EduYunClient.webView.WebViewJavascriptBridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a JS bridge. After each page loads, BRIDGE_JS gives the page
 * window.WebViewJavascriptBridge (init, send, registerHandler, callHandler) and fires the
 * "WebViewJavascriptBridgeReady" event. The page queues its messages and navigates a hidden iframe
 * to yy://__QUEUE_MESSAGE__/; BridgeWebViewClient catches that and this view fetches the queue
 * (the result of _fetchQueue(), or a yy://return/_fetchQueue/&lt;encoded JSON&gt; navigation),
 * runs the handler registered under each message's handlerName (the default handler when it has
 * none) and answers through the message's callbackId. Messages to the page go through
 * _handleMessageFromNative; those sent before the first page has loaded wait until then.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    /**
     * Prefix of the navigations the page's bridge uses to reach native code; handlerReturnData
     * strips RETURN_DATA from them.
     */
    static final String SCHEME = "yy://";
    static final String RETURN_DATA = SCHEME + "return/";
    /**
     * The only function name handlerReturnData accepts after RETURN_DATA.
     */
    private static final String FETCH_QUEUE = "_fetchQueue";
    private static final String JS_FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";
    /**
     * The %s takes a JSON-quoted string literal, which the page's handler then parses with
     * JSON.parse.
     */
    private static final String JS_HANDLE_MESSAGE = "WebViewJavascriptBridge._handleMessageFromNative(%s);";

    /**
     * The script returns early when window.WebViewJavascriptBridge already exists, so injecting it
     * again on the same page is harmless. In the page, native messages that are not responses and
     * name no registered handler wait until init is called, while the others are dispatched at
     * once on a timer. Calling init twice throws.
     */
    static final String BRIDGE_JS = "(function() {\n"
            + "    if (window.WebViewJavascriptBridge) {\n"
            + "        return;\n"
            + "    }\n"
            + "    var messagingIframe;\n"
            + "    var sendMessageQueue = [];\n"
            + "    var receiveMessageQueue = [];\n"
            + "    var messageHandlers = {};\n"
            + "    var responseCallbacks = {};\n"
            + "    var uniqueId = 1;\n"
            + "    var QUEUE_HAS_MESSAGE = 'yy://__QUEUE_MESSAGE__/';\n"
            + "    function init(messageHandler) {\n"
            + "        if (bridge._messageHandler) {\n"
            + "            throw new Error('WebViewJavascriptBridge.init called twice');\n"
            + "        }\n"
            + "        bridge._messageHandler = messageHandler;\n"
            + "        var queued = receiveMessageQueue;\n"
            + "        receiveMessageQueue = null;\n"
            + "        for (var i = 0; i < queued.length; i++) {\n"
            + "            dispatchMessageFromNative(queued[i]);\n"
            + "        }\n"
            + "    }\n"
            + "    function send(data, responseCallback) {\n"
            + "        doSend({data: data}, responseCallback);\n"
            + "    }\n"
            + "    function registerHandler(handlerName, handler) {\n"
            + "        messageHandlers[handlerName] = handler;\n"
            + "    }\n"
            + "    function callHandler(handlerName, data, responseCallback) {\n"
            + "        doSend({handlerName: handlerName, data: data}, responseCallback);\n"
            + "    }\n"
            + "    function doSend(message, responseCallback) {\n"
            + "        if (responseCallback) {\n"
            + "            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();\n"
            + "            responseCallbacks[callbackId] = responseCallback;\n"
            + "            message.callbackId = callbackId;\n"
            + "        }\n"
            + "        sendMessageQueue.push(message);\n"
            + "        messagingIframe.src = QUEUE_HAS_MESSAGE;\n"
            + "    }\n"
            + "    function fetchQueue() {\n"
            + "        var messageQueueString = JSON.stringify(sendMessageQueue);\n"
            + "        sendMessageQueue = [];\n"
            + "        return messageQueueString;\n"
            + "    }\n"
            + "    function dispatchMessageFromNative(message) {\n"
            + "        setTimeout(function() {\n"
            + "            var responseCallback;\n"
            + "            if (message.responseId) {\n"
            + "                responseCallback = responseCallbacks[message.responseId];\n"
            + "                if (!responseCallback) {\n"
            + "                    return;\n"
            + "                }\n"
            + "                delete responseCallbacks[message.responseId];\n"
            + "                responseCallback(message.responseData);\n"
            + "                return;\n"
            + "            }\n"
            + "            if (message.callbackId) {\n"
            + "                var callbackResponseId = message.callbackId;\n"
            + "                responseCallback = function(responseData) {\n"
            + "                    doSend({responseId: callbackResponseId, responseData: responseData});\n"
            + "                };\n"
            + "            }\n"
            + "            var handler = message.handlerName ? messageHandlers[message.handlerName] : bridge._messageHandler;\n"
            + "            if (handler) {\n"
            + "                handler(message.data, responseCallback);\n"
            + "            }\n"
            + "        });\n"
            + "    }\n"
            + "    function handleMessageFromNative(messageJSON) {\n"
            + "        var message = JSON.parse(messageJSON);\n"
            + "        var waitForInit = receiveMessageQueue && !message.responseId\n"
            + "                && !(message.handlerName && messageHandlers[message.handlerName]);\n"
            + "        if (waitForInit) {\n"
            + "            receiveMessageQueue.push(message);\n"
            + "        } else {\n"
            + "            dispatchMessageFromNative(message);\n"
            + "        }\n"
            + "    }\n"
            + "    var bridge = window.WebViewJavascriptBridge = {\n"
            + "        init: init,\n"
            + "        send: send,\n"
            + "        registerHandler: registerHandler,\n"
            + "        callHandler: callHandler,\n"
            + "        _fetchQueue: fetchQueue,\n"
            + "        _handleMessageFromNative: handleMessageFromNative\n"
            + "    };\n"
            + "    messagingIframe = document.createElement('iframe');\n"
            + "    messagingIframe.style.display = 'none';\n"
            + "    document.documentElement.appendChild(messagingIframe);\n"
            + "    var readyEvent = document.createEvent('Events');\n"
            + "    readyEvent.initEvent('WebViewJavascriptBridgeReady');\n"
            + "    readyEvent.bridge = bridge;\n"
            + "    document.dispatchEvent(readyEvent);\n"
            + "})();";

    /**
     * Handlers the page calls by name, one per name.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Callbacks waiting for the page's reply, keyed by callbackId; removing an entry when it is
     * answered lets each fire at most once.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /**
     * When null, messages without a handlerName are dropped with no reply.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();
    /** Messages sent before the first page finished loading; null afterwards. */
    private List<Message> startupMessages = new ArrayList<>();
    /**
     * Counter that keeps callback ids distinct within the same millisecond.
     */
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The bridge depends on evaluateJavascript, which needs JavaScript on.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this, getContext()));
    }

    /**
     * The page calls it with WebViewJavascriptBridge.callHandler(handlerName, data, callback).
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored and leaves any existing one in place; a repeated name replaces
        // the old handler.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Handles the page's messages that name no handler (WebViewJavascriptBridge.send).
     */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Calls the handler the page registered under handlerName; callback (may be null) gets its reply.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        doSend(handlerName, data, callback);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(final String handlerName, final String data, final CallBackFunction callback) {
        // Calls made off the main thread are reposted to it, so the maps and the startup list are
        // only touched from one thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    doSend(handlerName, data, callback);
                }
            });
            return;
        }
        Message m = new Message();
        m.setHandlerName(handlerName);
        m.setData(data);
        if (callback != null) {
            // Ids pair the counter with the time; the page echoes the id back as responseId.
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, callback);
            m.setCallbackId(callbackId);
        }
        queueMessage(m);
    }

    private void queueMessage(Message m) {
        // Before the first load the page has no bridge to receive the message, so it waits;
        // afterwards it goes out at once.
        if (startupMessages != null) {
            startupMessages.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    private void dispatchMessage(Message m) {
        // JSONObject.quote turns the message's JSON text into a JS string literal, so quotes and
        // newlines in data stay inside the argument.
        evaluateJavascript(String.format(JS_HANDLE_MESSAGE, JSONObject.quote(m.toJson())), null);
    }

    /**
     * Called by BridgeWebViewClient when a page has loaded: gives it the bridge, then sends what waited.
     */
    void onPageLoaded() {
        // Injected on every load, since a new page has no bridge object of its own.
        evaluateJavascript(BRIDGE_JS, null);
        if (startupMessages != null) {
            List<Message> messages = startupMessages;
            // Cleared before dispatching, so every later message skips the buffer; messages sent
            // before a later page loads are not held again.
            startupMessages = null;
            for (Message m : messages) {
                dispatchMessage(m);
            }
        }
    }

    /**
     * The page signalled yy://__QUEUE_MESSAGE__/: fetch and handle its queue.
     */
    void flushMessageQueue() {
        // The callback gets the script's result as JSON text, so a returned string arrives quoted
        // and jsStringResult unwraps it.
        evaluateJavascript(JS_FETCH_QUEUE, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // A bridge script that answers by navigation returns nothing here.
                String queue = jsStringResult(value);
                if (queue != null) {
                    handleMessages(queue);
                }
            }
        });
    }

    /**
     * yy://return/_fetchQueue/&lt;URL-encoded JSON array&gt;: the page's queue sent by navigation.
     */
    void handlerReturnData(String url) {
        String rest = url.substring(RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String functionName = slash < 0 ? rest : rest.substring(0, slash);
        // Any other function name, or no slash after it, is ignored.
        if (!FETCH_QUEUE.equals(functionName) || slash < 0) {
            return;
        }
        try {
            handleMessages(URLDecoder.decode(rest.substring(slash + 1), "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void handleMessages(String queue) {
        for (Message m : Message.toArrayList(queue)) {
            String responseId = m.getResponseId();
            // A responseId means the page is answering an earlier native call.
            if (!TextUtils.isEmpty(responseId)) {
                // Removed as it is used, so a second reply with the same id finds nothing and is
                // dropped.
                CallBackFunction function = responseCallbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(m.getResponseData());
                }
                continue;
            }
            // Otherwise the message is a request from the page, and its callbackId is kept for the
            // reply.
            final String callbackId = m.getCallbackId();
            CallBackFunction responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    // The page asked for no reply when it gave no callbackId.
                    if (TextUtils.isEmpty(callbackId)) {
                        return;
                    }
                    Message response = new Message();
                    response.setResponseId(callbackId);
                    response.setResponseData(data);
                    // Replies go through queueMessage like any other native message, so they too
                    // wait while startupMessages is still open.
                    queueMessage(response);
                }
            };
            BridgeHandler handler;
            // A named handler that was never registered gives null, and the message is dropped
            // with no reply.
            if (!TextUtils.isEmpty(m.getHandlerName())) {
                handler = messageHandlers.get(m.getHandlerName());
            } else {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(m.getData(), responseFunction);
            }
        }
    }

    /** The string a script returned to evaluateJavascript, or null when it returned no string. */
    private static String jsStringResult(String value) {
        if (value == null) {
            return null;
        }
        try {
            // A result of "[]" including its quotes gives [], the text null gives JSONObject.NULL
            // and hence null, and malformed text gives null.
            Object result = new JSONTokener(value).nextValue();
            return result instanceof String ? (String) result : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
