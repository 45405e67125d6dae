/*
 * Routes JSON messages posted by page scripts to registered listeners. postMessage parses the
 * string and picks a category by key: jsRedirect first, then loginInvalid, otherwise the raw JSON.
 * It then posts the dispatch to the main looper. Each dispatcher walks the listener list from the
 * newest entry backwards, stops offering the message once a listener returns true, and drops any
 * null entries it passes.
 */
package garneRio.EduYunClient.plugin.plugin_mark.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;

public class XXWebInterfaceGroup {
    /**
     * Order matters: the end of the list is the newest registration and is offered messages first.
     */
    private final List<XXWebInterfaceListener> interfaceListeners = new ArrayList<>();

    public static XXWebInterfaceGroup getInstance(Context context){
        // Requires the application object to be an EduYunClientApp; otherwise the cast throws
        // ClassCastException.
        return ((EduYunClientApp) context.getApplicationContext()).getWebInterfaceGroup();
    }
    public void addWebInterfaceData(XXWebInterfaceListener interfaceListener){
        if(interfaceListener != null){
            // Removing before adding keeps one entry per listener and moves a re-registered
            // listener to the end, so it is offered messages first.
            interfaceListeners.remove(interfaceListener);
            interfaceListeners.add(interfaceListener);
        }
    }
    public void removeWebInterfaceData(XXWebInterfaceListener interfaceListener){
        if(interfaceListener != null){
            interfaceListeners.remove(interfaceListener);
        }
    }
    /**
     * Called from page JavaScript on a WebView background thread, so each branch below posts its
     * work to the main looper.
     */
    @JavascriptInterface
    public void postMessage(String msg){
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json != null){
            // isNull is true for an absent key or JSON null, so
            // {"jsRedirect":null,"loginInvalid":1} takes the login branch; a non-null jsRedirect
            // wins over loginInvalid.
            if(!json.isNull("jsRedirect")) {
                final JSONObject jsonObject = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        XXWebInterfaceData webInterfaceData = XXWebInterfaceData.getWebInterfaceData(jsonObject);
                        // A null result means the JSON could not become interface data, and no
                        // listener is called.
                        if (webInterfaceData != null) {
                            postInterfaceData(webInterfaceData);
                        }
                    }
                });
            }else if(!json.isNull("loginInvalid")){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        postLoginInvalid();
                    }
                });
            }else{
                final JSONObject jsonObject = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        postJSONMsg(jsonObject);
                    }
                });
            }
        }
    }

    private void postInterfaceData(XXWebInterfaceData webInterfaceData){
        int size = interfaceListeners.size();
        if(size > 0){
            boolean userInterfaceData = false;
            // Starting the iterator at size walks from the newest listener to the oldest.
            ListIterator<XXWebInterfaceListener> iterator = interfaceListeners.listIterator(size);
            while(iterator.hasPrevious()){
                final XXWebInterfaceListener interfaceListener = iterator.previous();
                if(interfaceListener == null){
                    iterator.remove();
                }else if(!userInterfaceData){
                    // Once a listener returns true, the flag stays true and older listeners are
                    // skipped.
                    userInterfaceData = interfaceListener.onPostMessage(webInterfaceData);
                }
            }
        }
    }

    private void postJSONMsg(JSONObject msg){
        int size = interfaceListeners.size();
        if(size > 0){
            boolean userData = false;
            // Same newest-first, stop-on-true walk as postInterfaceData, handing over the whole
            // JSON object.
            ListIterator<XXWebInterfaceListener> iterator = interfaceListeners.listIterator(size);
            while(iterator.hasPrevious()){
                final XXWebInterfaceListener interfaceListener = iterator.previous();
                if(interfaceListener == null){
                    iterator.remove();
                }else if(!userData){
                    userData = interfaceListener.onPostMessage(msg);
                }
            }
        }
    }

    private void postLoginInvalid(){
        int size = interfaceListeners.size();
        if(size > 0){
            boolean userData = false;
            // Same walk again, calling onLoginInvalid with no payload.
            ListIterator<XXWebInterfaceListener> iterator = interfaceListeners.listIterator(size);
            while(iterator.hasPrevious()){
                final XXWebInterfaceListener interfaceListener = iterator.previous();
                if(interfaceListener == null){
                    iterator.remove();
                }else if(!userData){
                    userData = interfaceListener.onLoginInvalid();
                }
            }
        }
    }
}
