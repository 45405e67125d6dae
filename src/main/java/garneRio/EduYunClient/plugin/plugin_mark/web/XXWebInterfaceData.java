/*
 * Turns JSON sent from a web page into navigation and screen-state instructions and carries them
 * out for an Activity hosting a WebView. getWebInterfaceData reads the "jsRedirect" object into an
 * instance, and the four-argument doWebData acts on it: it handles a back click, loads a URL or
 * runs a script, then sets orientation and full-screen mode. The instance is Serializable so a
 * copy can travel to ElephantWebActivity as the "IntentData" extra, and doWebData changes the
 * flags of the instance it is given. The JSON-only doWebData instead sends certain keys to native
 * report and paper screens.
 */
package garneRio.EduYunClient.plugin.plugin_mark.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalAnswerIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ElephantWebActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalStudentAnswerActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ReportAndAnalysisActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class XXWebInterfaceData implements Serializable {
    //全屏（隐藏状态栏和导航栏，沉浸式）
    private static final int BAR_FULL_VISIBILITY = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    //正常显示
    private static final int NORMAL_VISIBILITY = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public String url;//加载的url地址，文件在assets目录下：file:///android_asset/mark/index.html,sd卡文件：file:///storage/emulated/0/mark/index.html
    public int urlType;//linkType，1:点击链接跳转url；2:点击链接执行js方法
    public int openType;//0：当前页面打开的网页；1：新打开的网页
    /**
     * A null Boolean means the page did not specify it, and doWebData then leaves that part of the
     * UI unchanged.
     */
    public Boolean isFullScreen = null;//是否全屏显示，用于改变原生UI状态。
    public Boolean isOnclickBack = null;//是否是返回点击事件
    public Boolean isHorizontalScreen = null;//屏幕是否水平显示
    /**
     * A missing or JSON-null "url" leaves url null, and optInt turns a missing urlType or openType
     * into 0, so a bare object takes the script branch and opens a new activity mode.
     */
    public XXWebInterfaceData(JSONObject json){
        if(!json.isNull("url")) {
            url = json.optString("url");
        }
        urlType = json.optInt("urlType");
        openType = json.optInt("openType");
        if(!json.isNull("isFullScreen")) {
            isFullScreen = json.optBoolean("isFullScreen");
        }
        if(!json.isNull("isOnclickBack")) {
            isOnclickBack = json.optBoolean("isOnclickBack");
        }
        if(!json.isNull("isHorizontalScreen")) {
            isHorizontalScreen = json.optBoolean("isHorizontalScreen");
        }
    }

    /**
     * Forcing openType to 1 means that, if this copy goes back through doWebData, it loads in
     * place instead of launching yet another activity; clearing isOnclickBack keeps it off the
     * back path.
     */
    private XXWebInterfaceData(XXWebInterfaceData webInterfaceData){
        url = webInterfaceData.url;
        urlType = webInterfaceData.urlType;
        openType = 1;
        isFullScreen = webInterfaceData.isFullScreen;
        isOnclickBack = null;
        isHorizontalScreen = webInterfaceData.isHorizontalScreen;
    }

    /**
     * Returns null when "jsRedirect" is absent or not an object, which doWebData answers with
     * false.
     */
    public static XXWebInterfaceData getWebInterfaceData(JSONObject json){
        JSONObject jsonObject = json.optJSONObject("jsRedirect");
        if(jsonObject != null) {
            return new XXWebInterfaceData(jsonObject);
        }else{
            return null;
        }
    }

    /**
     * 根据数据打开相应的Activity页面，或改变页面UI
     * @param activity
     * @param webView
     * @param webInterfaceData
     */
    public static boolean doWebData(Activity activity, WebView webView, XXWebInterfaceData webInterfaceData){
        return doWebData(activity,webView,webInterfaceData,true);
    }

    /**
     * Returns false for null arguments or a back click; every other path returns true, even when
     * url is empty and nothing is loaded.
     */
    public static boolean doWebData(Activity activity, WebView webView, XXWebInterfaceData webInterfaceData, boolean changeUIStatus){
        if(activity == null || webView == null || webInterfaceData == null){
            return false;
        }
        // The back request is used up: resetting the flags means running the same instance again
        // neither finishes the activity again nor reapplies orientation or full screen; with
        // changeUIStatus false only the flags are reset.
        if(webInterfaceData.isOnclickBack != null && webInterfaceData.isOnclickBack){
            webInterfaceData.isOnclickBack = false;
            if(changeUIStatus) {
                activity.finish();
            }
            webInterfaceData.isFullScreen = null;
            webInterfaceData.isHorizontalScreen = null;
            return false;
        }
        if (webInterfaceData.urlType == 1) {//点击链接会跳转Url
            if (!TextUtils.isEmpty(webInterfaceData.url)) {
                // Any openType other than 1, including the default 0, launches a new activity and
                // returns at once, skipping the orientation and full-screen steps here; the copy
                // carries those flags along instead.
                if (webInterfaceData.openType != 1) {
                    //通过新的Activity打开链接
                    Intent intent = new Intent(activity,ElephantWebActivity.class);
                    intent.putExtra("IntentData",new XXWebInterfaceData(webInterfaceData));
                    activity.startActivity(intent);
                    return true;
                } else {
                    //在当前页面打开链接
                    webView.loadUrl(webInterfaceData.url);
                }
            }
        } else {//根据链接执行js方法
            // Reached for any urlType other than 1, such as 0 or 2; url is taken as a script body.
            if (!TextUtils.isEmpty(webInterfaceData.url)) {
                webView.loadUrl("javascript:" + webInterfaceData.url);
            }
        }
        // Reaching here with urlType 1 implies openType 1. Example: urlType 0 with openType 0 runs
        // the script but skips orientation, while full screen below is still applied.
        if(changeUIStatus && webInterfaceData.isHorizontalScreen != null && (webInterfaceData.urlType == 2 || webInterfaceData.openType == 1)) {
            if (webInterfaceData.isHorizontalScreen) {
                //设置屏幕水平显示
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                //设置屏幕垂直显示
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Unlike orientation, full screen does not depend on urlType or openType.
        if(changeUIStatus && webInterfaceData.isFullScreen != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                checkFullScreen(activity,webInterfaceData.isFullScreen);
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void checkFullScreen(Activity activity, boolean fullScreen){
        // The SDK is checked again so callers outside doWebData can use this on any version; below
        // KitKat it does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(fullScreen ? BAR_FULL_VISIBILITY : NORMAL_VISIBILITY);
        }
    }

    /**
     * 回到HomeActivity界面
     */
    public static void BackHomeActivity(Activity activity){
        // Runs the back navigation before the key is cleared; both happen on every call with no
        // check of the current key.
        ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
        BaseData.getInstance(activity).login_key_mark = "";//退出登录，清除key
    }
    /**
     * Checks the keys in a fixed order (examAnswerPicList, examSubjectPicList, studentReport); the
     * first one present and non-null wins and returns true even if its value is not an object, in
     * which case nothing opens. False means no key matched.
     */
    public static boolean doWebData(Activity activity, JSONObject json){
        if(!json.isNull("examAnswerPicList")){
            JSONObject examAnswerPicList = json.optJSONObject("examAnswerPicList");
            if(examAnswerPicList != null) {
                ActivityOriginalAnswerIntentData data = new ActivityOriginalAnswerIntentData(examAnswerPicList);
                Intent intent = new Intent(activity, OriginalStudentAnswerActivity.class);
                intent.putExtra("IntentData",data);
                activity.startActivity(intent);
            }
            return true;
        }
        if(!json.isNull("examSubjectPicList")){
            JSONObject examSubjectPicList = json.optJSONObject("examSubjectPicList");
            if(examSubjectPicList != null){
                ActivityOriginalPaperIntentData data = new ActivityOriginalPaperIntentData();
                // optInt and optLong give 0 for missing fields, so the screen opens with ids of 0
                // rather than failing.
                data.classId = examSubjectPicList.optInt("class_id");
                data.exam_subject_id = examSubjectPicList.optInt("exam_subject_id");
                data.studentId = examSubjectPicList.optLong("student_uid");
                Intent intent = new Intent(activity,OriginalPaperActivity.class);
                intent.putExtra("IntentData",data);
                activity.startActivity(intent);
            }
            return true;
        }
        if(!json.isNull("studentReport")){
            JSONObject studentReport = json.optJSONObject("studentReport");
            if(studentReport != null){
                ActivityReportAndAnalysisIntentData data = new ActivityReportAndAnalysisIntentData();
                data.classId = studentReport.optInt("class_id");
                data.exam_subject_id = studentReport.optInt("exam_subject_id");
                data.studentId = studentReport.optLong("student_uid");
                Intent intent = new Intent(activity,ReportAndAnalysisActivity.class);
                intent.putExtra("IntentData",data);
                activity.startActivity(intent);
            }
            return true;
        }
        return false;
    }
}
