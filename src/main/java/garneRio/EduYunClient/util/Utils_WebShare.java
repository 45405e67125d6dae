/*
 * Fetches the page description for a shared web item by id over the TCP client and opens it in
 * WebViewActivity. launchWebShare shows a loading indicator under a fixed tag. startWebShare then
 * sends a JSON request with the user's identity and app version. The listener parses the reply
 * into an ActivityWebIntentData with its right-side operations. Success and failure both post to
 * the main looper and act only while the loading under that tag is still showing, so a loading
 * that was dismissed or replaced in the meantime cancels both the navigation and any error
 * message.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class Utils_WebShare {
    /**
     * Tag passed to showLoad and checked with isloading; it ties the asynchronous callbacks to
     * this particular loading request.
     */
    private static final int LOADING_FOR_START_WEB_SHARE = 268435201;

    /**
     * 通过ID,获取web分享的信息
     * @param activity
     * @param load
     * @param id
     */
    public static void launchWebShare(Activity activity, Loading.LoadUtil load, int id){
        // Without an activity or loader the call returns silently and no request is sent.
        if (null == activity || null == load) {
            return;
        }
        load.showLoad(LOADING_FOR_START_WEB_SHARE);
        getJumpInfoFromWeb(activity,load,id);
    }

    private static void getJumpInfoFromWeb(Activity activity,Loading.LoadUtil load,int id){
        startWebShare(activity,id,load);
    }
    private static void startWebShare(final Activity activity,final int id,final Loading.LoadUtil load){
        BaseData baseData = BaseData.getInstance(activity);
        IdentityBean identity = baseData.getIdentity();
        try {
            JSONObject jo = new JSONObject();
            jo.put("id",id);
            jo.put("user_type", identity.user_type);
            jo.put("uid", baseData.uid);
            jo.put("school_id", identity.school_id);
            jo.put("class_id", identity.class_id);
            jo.put("app_version",EduYunClientApp.getInstance(activity).getAppVersionCode());
            EduYunClientApp.putJsonFlavors(jo);
            TcpClient tcpClient = new TcpClient(
                    activity, NetworkUtils.WEB_SHARE_INFO, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context,TcpResult result) {
                    // On a transport failure the result content is passed as the reason, so it is
                    // shown to the user only if it is non-empty.
                    if (!result.isSuccessed()) {
                        doFailed(context,load,result.getContent());
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(result.getContent());
                        int status = jo.optInt("status");
                        // optInt reads a missing status as 0, so that case fails like any value
                        // other than 1, and no message is shown.
                        if (status != 1) {
                            doFailed(context,load, null);
                            return;
                        }
                        JSONObject jdata = jo.optJSONObject("data");
                        if (null != jdata) {
                            final ActivityWebIntentData data = new ActivityWebIntentData();
                            int urlType = jdata.optInt("urlType");
                            if(urlType != 3){//不是直接用网络路径，加上本地路径
                                data.url = "file:///android_asset"+jdata.optString("url");
                            }else {//直接用网络路径
                                data.url = jdata.optString("url");
                            }
                            data.title = jdata.optString("title");
                            // The key is read as spelled here; if it is absent, the title stays
                            // visible.
                            data.hide_title = jdata.optBoolean("hideTilte");
                            JSONArray children = jdata.optJSONArray("children");
                            // Because the null check is part of the loop condition, a missing
                            // children array simply yields no right operations.
                            for(int i = 0; null != children && i < children.length(); i++){
                                RightOper oper = new RightOper();
                                // getJSONObject throws when an element is not an object, and the
                                // catch below turns that into a silent failure.
                                JSONObject child = children.getJSONObject(i);
                                // A child's urlType defaults to 2 when absent, while titleType
                                // defaults to 0 and disabled to false.
                                oper.rightOperType = child.optInt("urlType",2);
                                oper.rightTitle = child.optString("title");
                                oper.rightUrl =  child.optString("url");
                                oper.titleType = child.optInt("titleType");
                                oper.disable = child.optBoolean("disabled");
                                data.rights.add(oper);
                            }
                            // The listener may run off the main thread, so dismissing the loader
                            // and starting the activity are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the user already dismissed the loading, or another
                                    // loading replaced it, the result is dropped and no page
                                    // opens.
                                    if(load.isloading(LOADING_FOR_START_WEB_SHARE)){
                                        load.dismissLoad();
                                        WebViewActivity.webActivity(activity,data);
                                    }
                                }
                            });
                        }else{
                            doFailed(context,load, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        doFailed(context,load, null);
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the request takes the same main-thread path and shows no
            // message.
            doFailed(activity.getApplicationContext(),load, null);
        }
    }

    /**
     * The loader is dismissed only if it is still showing under this tag, and the reason is shown
     * only when non-empty, so the null passed for protocol errors just closes the loading.
     */
    private static void doFailed(final Context context,final Loading.LoadUtil load, final String reason){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(load.isloading(LOADING_FOR_START_WEB_SHARE)){
                    load.dismissLoad();
                    if(!TextUtils.isEmpty(reason)) {
                        HostImpl.getHostInterface(context).showMessage(reason);
                    }
                }
            }
        });
    }
}
