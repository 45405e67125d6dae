/*
 * Routes a share-link URI to the matching screen in the app. The loading screen is always started
 * first. Routing then goes on only if the home screen is already in the stack, the URI has a query
 * and a user is logged in. start_type 4 asks the server over TCP, on a new thread, for a web page
 * description and opens it in the web view. Types 1 and 5 look up a class or group through the
 * QR-code request. The other types open activities straight from query parameters. The helper
 * parsers turn a missing or non-numeric value into 0. Most branches treat that 0 as opening
 * nothing, or fall back to a home or list screen.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.GraphicDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu.SafetyEduActviity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class StartFromShareUtil {
    public static final String START_APP_FROM_SHARE_EXTRA = "start_app_from_share_extra";


    /**
     * The loading screen starts in a new or reset task before any check, so a link that fails the
     * later checks still brings the app to the front.
     */
    public static void goActivityFromShare(Activity activity, Uri uri) {
        //跳转到启动页
        Intent loadingIntent = new Intent(activity, LoadingActivity.class);
        loadingIntent.setAction(Intent.ACTION_MAIN);
        loadingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(loadingIntent);
        //首页必须在栈中
        if (!ActivityListUtil.isActivityExists(activity, HomeFragmentActivity.class)) return;
        if (!uri.toString().contains("?")) return;
        // A uid of 0 means no user is logged in, so routing stops.
        if (BaseData.getInstance(activity).uid == 0) return;
        // A missing or unparsable start_type reads as 0, which matches no case in skipToActivity,
        // so nothing more opens.
        int start_type = getIntUriParameter(uri, "start_type");
        // start_type 4 must be resolved by the server before anything can open, so it is handled
        // apart from the local switch.
        if (start_type == 4) {
            //跳转到app内置网页
            getJumpInfoFromWeb(activity, uri.toString());
        } else {
            skipToActivity(start_type, uri, activity);
        }
    }

    /**
     * Picks the target screen from start_type and the query parameters. A branch whose required id
     * is missing either returns without opening anything or opens a fallback home or list screen.
     */
    public static void skipToActivity(int start_type, Uri uri, Activity activity) {
        switch (start_type) {
            case 1: {
                int class_id = getIntUriParameter(uri, "class_id");
                // A class_id of 0 means the parameter was absent or unparsable.
                if (class_id == 0) {
                    return;
                }
                //跳转班级二维码页面
                Select(activity, class_id);
            }
            break;
            case 2: {
                long uid = getLongUriParameter(uri, "uid");
                //如果进入分享页面 的uid就是我的uid就return
                if (uid == 0 || uid == BaseData.getInstance(activity).uid) {
                    return;
                }
                //跳转个人主页
                Intent userIntent = new Intent(activity, HecenterActivity.class);
                userIntent.putExtra("uid", uid);
                activity.startActivity(userIntent);
            }
            break;
            case 3:
                //跳转到生长档案首页
                activity.startActivity(new Intent(activity, GrowthActivity.class));
                break;
            case 5: {
                // Case 5 uses the same QR lookup as case 1, but takes the id from the "id"
                // parameter.
                int plugin_id = getIntUriParameter(uri, "id");
                if (plugin_id == 0) {
                    return;
                }
                //跳转插件二维码页面
                Select(activity, plugin_id);
            }
            break;
            case 6:
                activity.startActivity(new Intent(activity, ShowActivity.class));
                break;
            case 7: {
                int type = getIntUriParameter(uri, "type");
                // A missing or unparsable type stops here; a type other than 1, 2 or 3 falls
                // through the inner switch and opens nothing.
                if (type == 0) {
                    return;
                }
                switch (type) {
                    case 1: {
                        // These parameters are parsed directly, not through the helpers. Absent
                        // therefore means -1 here rather than 0, and a value of 0 passes the
                        // check.
                        int teacher_id = TextUtils.isEmpty(uri.getQueryParameter("teacher_id")) ? -1 : Integer.parseInt(uri.getQueryParameter("teacher_id"));
                        long teacher_uid = TextUtils.isEmpty(uri.getQueryParameter("uid")) ? -1 : Long.parseLong(uri.getQueryParameter("uid"));
                        int OTO_cource_id = TextUtils.isEmpty(uri.getQueryParameter("OTO_cource_id")) ? -1 : Integer.parseInt(uri.getQueryParameter("OTO_cource_id"));
                        if (teacher_id == -1 || teacher_uid == -1 || OTO_cource_id == -1) {
                            return;
                        }
                        Intent intent = new Intent(activity, TeacherDetailAcitivty.class);
                        intent.putExtra("teacher_id", teacher_id);
                        intent.putExtra("teacher_uid", teacher_uid);
                        intent.putExtra("oto_course_id", OTO_cource_id);
                        // Case 1 sends type 2 together with the course id; case 3 sends type 1
                        // without a course id.
                        intent.putExtra("type", 2);
                        activity.startActivity(intent);
                    }
                    break;
                    case 2: {
                        int course_id = TextUtils.isEmpty(uri.getQueryParameter("course_id")) ? -1 : Integer.parseInt(uri.getQueryParameter("course_id"));
                        if (course_id == -1) {
                            return;
                        }
                        Intent intent = new Intent(activity, CourseDetailActivity.class);
                        intent.putExtra("course_id", course_id);
                        activity.startActivity(intent);
                    }
                    break;
                    case 3: {
                        int teacher_id = TextUtils.isEmpty(uri.getQueryParameter("teacher_id")) ? -1 : Integer.parseInt(uri.getQueryParameter("teacher_id"));
                        long teacher_uid = TextUtils.isEmpty(uri.getQueryParameter("uid")) ? -1 : Long.parseLong(uri.getQueryParameter("uid"));
                        if (teacher_id == -1 || teacher_uid == -1) {
                            return;
                        }
                        Intent intent = new Intent(activity, TeacherDetailAcitivty.class);
                        intent.putExtra("teacher_id", teacher_id);
                        intent.putExtra("teacher_uid", teacher_uid);
                        intent.putExtra("type", 1);
                        activity.startActivity(intent);
                    }
                    break;
                }
            }
            break;
            case 8: {
                String live_type = uri.getQueryParameter("live_type");
                // Every missing piece in this branch falls back to the school live home screen
                // rather than doing nothing.
                if (TextUtils.isEmpty(live_type)) {
                    activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));
                    return;
                }
                String liveIdString = uri.getQueryParameter("live_id");
                int live_id = 0;
                if (!TextUtils.isEmpty(liveIdString))
                    live_id = Integer.parseInt(liveIdString);
                if (live_id == 0) {
                    activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));
                    return;
                }
                // A live_type of 0 opens the live audience screen and 1 opens playback; any other
                // value opens nothing.
                int type = Integer.parseInt(live_type);
                switch (type) {
                    case 0: {
                        //直播
                        String uid = uri.getQueryParameter("anchor_uid");
                        if (StringFormatUtil.isStringEmpty(uid)) {
                            activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));
                            return;
                        }
                        // If the anchor opens their own shared stream, they go to the home screen
                        // instead of joining as audience.
                        if (Long.valueOf(uid) == BaseData.getInstance(activity).uid) {
                            activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));
                            return;
                        }
                        LivingAudienceActivity.goLivingAudience(activity, live_id);
                    }
                    break;
                    case 1:
                        //回播
                        SchoolLivePlayBackActivity.palyBack(activity, live_id);
                        break;
                }
            }
            break;
            case 9:
            // Both start types share this branch. start_type only chooses the fallback list screen
            // used when show_id or content_type is missing.
            case 10: {
                int show_id = getIntUriParameter(uri, "show_id");
                int movie_type = getIntUriParameter(uri, "movie_type");
                int func_id = getIntUriParameter(uri, "func_id");
                int content_type = getIntUriParameter(uri, "content_type");
                if (show_id == 0 || content_type == 0) {
                    if (start_type == 9) {
                        activity.startActivity(new Intent(activity, MoviesEduActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, SafetyEduActviity.class));
                    }
                    return;
                }
                Intent intent;
                // A content_type of 1 opens the video detail page; any other non-zero value opens
                // the graphic detail page.
                if (content_type == 1) {
                    intent = new Intent(activity, VideoDateiledActivity.class);
                } else {
                    intent = new Intent(activity, GraphicDateiledActivity.class);
                }
                // movie_type and func_id are passed on even when they are 0 because they were
                // absent.
                VideoDateiledIntentData data = new VideoDateiledIntentData();
                data.func_id = func_id;
                data.movies_type = movie_type;
                data.show_id = show_id;
                intent.putExtra("IntentData", data);
                activity.startActivity(intent);
            }
            break;
        }
    }

    private static int getIntUriParameter(Uri uri, String parameterName) {
        return getIntUriParameter(uri, parameterName, 0);
    }

    /**
     * The value is parsed as a long and then narrowed with an int cast.
     */
    private static int getIntUriParameter(Uri uri, String parameterName, int defaultValue) {
        return (int) getLongUriParameter(uri, parameterName, defaultValue);
    }

    private static long getLongUriParameter(Uri uri, String parameterName) {
        return getLongUriParameter(uri, parameterName, 0L);
    }

    /**
     * Returns defaultValue for a null URI, an empty name, an empty value or text that
     * Long.parseLong rejects. For example, "12" gives 12 and "abc" gives the default.
     */
    private static long getLongUriParameter(Uri uri, String parameterName, long defaultValue) {
        if (uri != null && !TextUtils.isEmpty(parameterName)) {
            String parameter = uri.getQueryParameter(parameterName);
            if (!TextUtils.isEmpty(parameter)) {
                try {
                    return Long.parseLong(parameter);
                } catch (Exception e) {
                    return defaultValue;
                }
            }
        }

        return defaultValue;
    }

    /**
     * 如果是网页，那么这里需要打开
     */
    private static void getJumpInfoFromWeb(final Activity activity, final String uri) {
        // The server request runs on a new thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getWebUriString(activity, uri);
            }
        }).start();
    }

    private static void getWebUriString(final Activity activity, String uri) {
        int paramIndex = uri.indexOf("?");
        String param = "";
        if (paramIndex > 0) {
            param += uri.substring(paramIndex + 1);
        }
        IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();
        JSONObject requestJsonObject;
        try {
            requestJsonObject = new JSONObject();
            // The request carries the user's identity, the app version and the raw query. The
            // object then goes through putJsonFlavors before it is sent.
            requestJsonObject.put("id", 0);
            requestJsonObject.put("user_type", identityBean.user_type);
            requestJsonObject.put("uid", BaseData.getInstance(activity).uid);
            requestJsonObject.put("school_id", identityBean.school_id);
            requestJsonObject.put("class_id", identityBean.class_id);
            requestJsonObject.put("app_version", EduYunClientApp.getInstance(activity).getAppVersionCode());
            requestJsonObject.put("param", param);
            EduYunClientApp.putJsonFlavors(requestJsonObject);

            new TcpClient(activity, NetworkUtils.WEB_SHARE_INFO, requestJsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject responseJsonObject = new JSONObject(result.getContent());
                            // Only status 1 goes on; any other status, or a missing data object,
                            // ends without a message.
                            if (responseJsonObject.optInt("status") != 1) {
                                return;
                            }
                            JSONObject dataObject = responseJsonObject.optJSONObject("data");
                            if (dataObject == null) return;
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            if (dataObject.optInt("urlType") != 3) {
                                intentData.url = "file:///android_asset" + dataObject.optString("url");
                            } else {
                                intentData.url = dataObject.optString("url");
                            }
                            intentData.title = dataObject.optString("title");
                            intentData.hide_title = dataObject.optBoolean("hideTitle");
                            JSONArray rightsArray = dataObject.optJSONArray("children");
                            // Each entry in children becomes one right-side action in the web
                            // view. A missing urlType defaults to 2, and a null array adds none.
                            for (int i = 0; rightsArray != null && i < rightsArray.length(); i++) {
                                RightOper rightOper = new RightOper();
                                JSONObject childJSON = rightsArray.getJSONObject(i);
                                rightOper.rightOperType = childJSON.optInt("urlType", 2);
                                rightOper.rightTitle = childJSON.optString("title");
                                rightOper.rightUrl = childJSON.optString("url");
                                rightOper.titleType = childJSON.optInt("titleType");
                                rightOper.disable = childJSON.optBoolean("disabled");
                                intentData.rights.add(rightOper);
                            }
                            WebViewActivity.webActivity(activity, intentData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request, the result content is shown as the message.
                        HostImpl.getHostInterface(context).showMessage(result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the class or group by id through the QR-code scan request. It then opens either the
     * direct settings page or the join page, and finishes the calling activity.
     */
    private static void Select(final Activity activity, int id) {
        NetworkRequest.scanChatroomQrcode(activity, id, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean scanChatroomQrcodeBean, String errorMsg, boolean isNetworkNormal) {
                if (scanChatroomQrcodeBean == null) {
                    // When the network works, a null result means the id was not found, so a fixed
                    // not-found message replaces the error. Otherwise the network error text is
                    // shown.
                    if (isNetworkNormal) {
                        errorMsg = "该班级或群组不存在或已解散！";
                    }
                    HostImpl.getHostInterface(activity).showMessage(errorMsg);
                    return;
                }
                ActivityClassUserEnterSearchResultIntentData intentData = new ActivityClassUserEnterSearchResultIntentData();
                intentData.classID = scanChatroomQrcodeBean.baseClass.class_id;
                intentData.className = scanChatroomQrcodeBean.baseClass.getClassName();
                intentData.aboutClass = scanChatroomQrcodeBean.baseClass.news;
                intentData.ownerTel = scanChatroomQrcodeBean.baseClass.creator_tel;
                intentData.ownerName = scanChatroomQrcodeBean.baseClass.creator_name;
                intentData.schoolName = DBCacheImpl.getSchoolName(scanChatroomQrcodeBean.baseClass.class_id);
                intentData.flag = scanChatroomQrcodeBean.flag;
                intentData.validate_type = scanChatroomQrcodeBean.validate_type;
                intentData.is_invite = false;
                intentData.is_from_admin = false;
                intentData.classAddr = scanChatroomQrcodeBean.baseClass.class_addr;
                intentData.member_count = scanChatroomQrcodeBean.baseClass.chatroom_user_count;
                intentData.topic = scanChatroomQrcodeBean.baseClass.topic;

                // A class_type of 0 gives pageIdentify 1 and a class_type of 2 gives 2; other
                // types keep the field's default.
                if (scanChatroomQrcodeBean.baseClass.class_type == 0) {
                    intentData.pageIdentify = 1;
                } else if (scanChatroomQrcodeBean.baseClass.class_type == 2) {
                    intentData.pageIdentify = 2;
                }

                Intent intent;
                // flag 1 allows direct entry, so only classId and pageIdentify are sent to the
                // settings page. Otherwise the full intent data object goes to the search-result
                // page.
                if (scanChatroomQrcodeBean.flag == 1) {
                    //允许直接加群跳转到群详情
                    intent = new Intent(activity, ClassSettingNoticeActivity.class);
                } else {
                    intent = new Intent(activity, ClassUserEnterSearchResultActivity.class);
                }
                if (scanChatroomQrcodeBean.flag == 1) {
                    intent.putExtra("classId", intentData.classID);
                    intent.putExtra("pageIdentify", intentData.pageIdentify);
                } else {
                    intent.putExtra("IntentData", intentData);
                }
                activity.startActivity(intent);
                // The calling activity is finished after the new screen starts, so it does not
                // stay behind it in the stack.
                activity.finish();
            }
        });
    }
}
