/*
 * Hosts a bridged web page inside a title-bar activity and connects dozens of named JavaScript
 * bridge handlers to native screens, pickers, sharing, payment and a small local store. onCreate
 * reads the ActivityWebIntentData extra, builds the handler table, registers two broadcast
 * receivers and loads intentData.url only after HtmlCopyUtil reports success. A page opens further
 * pages through goNewWebActivity with request code 65281. The child's result, handled in
 * onActivityResult, can rewrite intentData.url or set needUpdate, so reloadWebView or onResume
 * reloads the page. Title-bar state lives in intentData and is redrawn through mHandler on the
 * main looper; answers go back to the page as javascript: URLs or CallBackFunction calls.
 */
package garneRio.EduYunClient.webView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.ActivityAnimationBean;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.popwindow.PictureShowPanel;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowPublishActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.growth.GrowthShareData;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityStudentIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.dialog.SelectDateTime.OnComfirm;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.PhotoUtil;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.alipay.PayResult;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.UserSwitchIdentityActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityMallSelectClassIntentData;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebSet.WebAlertSetEntity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeHandler;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebViewClient;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.CallBackFunction;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.DefaultHandler;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;
import garneRio.EduYunClient.webView.mall.MallSelectClasslActivity;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolCommonOperPanel;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolRightOperPanel;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolUploadPicturesPopWindow;
import garneRio.EduYunClient.webView.popwindow.SelectCameraPanel;
import garneRio.EduYunClient.webView.util.HtmlCopyUtil;

public class WebViewActivity extends BaseTitleActivity {

    /**
     * Patterns used by selectDatetime both to parse the page's seldate and to format the picked
     * value; the time-only, date-only and combined modes each use one of them.
     */
    private static final String DATE_FORMATE_STR = "yyyy-MM-dd";
    private static final String TIME_FORMATE_STR = "HH:mm";
    private static final String DATE_TIME_FORMATE_STR = "yyyy-MM-dd HH:mm";
    /**
     * Request code for the scanner started by startScanCode, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN_QODE = 31;
    /**
     * The what value that payV2's worker thread puts on its message, so aliPayHandler can
     * recognise a payment result.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Opens a page with no custom transition by passing a null animation bean.
     */
    public static void webActivity(Activity activity, ActivityWebIntentData data) {
        webActivity(activity, data, null);
    }

    /**
     * Starts a page from an activity and passes the bean along, so the new instance's finish can
     * play the matching close animation. overridePendingTransition is called right after
     * startActivity because that is when the open transition is applied.
     */
    public static void webActivity(Activity activity, ActivityWebIntentData data, ActivityAnimationBean bean) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("IntentData", data);
        if (bean != null) {
            intent.putExtra("intent_data_anim", bean);
        }
        activity.startActivity(intent);
        if (bean != null) {
            activity.overridePendingTransition(bean.mOpenEnterAnim, bean.mOpenExitAnim);
        }
    }

    /**
     * Variant for callers that are not an activity: Android requires FLAG_ACTIVITY_NEW_TASK to
     * start an activity from such a context. No animation bean is passed and no result comes back.
     */
    public static void webActivityTask(Context context, ActivityWebIntentData data) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("IntentData", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a child page. With reUrl the child is started for result under 65281, so its
     * jsredirect close data can change this page's URL or force a reload in onActivityResult.
     * Without it, the child is started and nothing comes back.
     */
    public void goNewWebActivity(ActivityWebIntentData data, boolean reUrl) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IntentData", data);
        if (reUrl)
            startActivityForResult(intent, 65281);
        else
            startActivity(intent);
    }

    /**
     * Binds every bridge name the pages can call to a native action. It must run before the first
     * load, because a page may call these handlers as soon as it runs. Most handlers catch their
     * own parse errors, so a malformed payload usually does nothing unless a catch branch says
     * otherwise.
     */
    private void registerHandler() {
        // Messages whose name has no registered handler go to DefaultHandler.
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.registerHandler("scanQRCode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                startScanCode();
            }
        });
        mWebView.registerHandler("jsredirect", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    if (jsObj.optBoolean("close", false)) {
                        // A result is set only when there is a URL or a shutAll request. A bare
                        // close finishes with no result, so the opener sees a cancelled result and
                        // only runs reloadWebView.
                        if (!StringFormatUtil.isStringEmpty(jsObj.optString("url")) || jsObj.optBoolean("shutAll")) {
                            Intent intent = new Intent();
                            intent.putExtra("shutAll", jsObj.optBoolean("shutAll"));
                            intent.putExtra("title", jsObj.optString("title"));
                            // urlType 3 keeps the URL as given, 2 hands it up as script for the
                            // opener to run, and any other value prefixes the asset root. When no
                            // URL is given, 0xffff tells the opener only to reload its current
                            // page.
                            if (jsObj.optInt("urlType") == 3) {
                                if (!StringFormatUtil.isStringEmpty(jsObj.optString("url")))
                                    intent.putExtra("new_url", jsObj.optString("url"));
                                else
                                    intent.putExtra("urlType", 0xffff);
                            } else if (jsObj.optInt("urlType") == 2) {
                                intent.putExtra("urlType", 2);
                                intent.putExtra("new_url", jsObj.optString("url"));
                            } else {
                                if (!StringFormatUtil.isStringEmpty(jsObj.optString("url")))
                                    intent.putExtra("new_url", "file:///android_asset" + jsObj.optString("url"));
                                else
                                    intent.putExtra("urlType", 0xffff);
                            }
                            WebViewActivity.this.setResult(RESULT_OK, intent);
                        }
                        // Finishing after setResult delivers the intent to the opener's
                        // onActivityResult.
                        finish();
                    } else {
                        // Open path: the child's intent data is built from the same keys the page
                        // sends to resetTitle.
                        ActivityWebIntentData webData = new ActivityWebIntentData();
                        webData.title = jsObj.optString("title");
                        webData.needShut = jsObj.optBoolean("isShut");
                        webData.hide_title = jsObj.optBoolean("hideTitle");
                        webData.isHorizontal = jsObj.optBoolean("isHorizontal", false);
                        // URLs of any type other than 3 are relative to the bundled assets. A
                        // choiceclass.html target goes to the identity switch screen instead of
                        // opening a web page.
                        if (jsObj.optInt("urlType") != 3) {
                            webData.url = "file:///android_asset" + jsObj.optString("url");
                            if (webData.url.contains("choiceclass.html?")) {
                                startActivity(new Intent(WebViewActivity.this, UserSwitchIdentityActivity.class));
                                return;
                            }
                        } else {
                            webData.url = jsObj.optString("url");
                        }
                        // Each child entry becomes a right-hand title action. urlType defaults to
                        // 2, which makes onClickRight run the action's url as script, and
                        // nextTitle copies the title for any page the action opens.
                        JSONArray children = jsObj.optJSONArray("children");
                        for (int i = 0; children != null && i < children.length(); i++) {
                            RightOper oper = new RightOper();
                            JSONObject jsChild = children.getJSONObject(i);
                            oper.rightOperType = jsChild.optInt("urlType", 2);
                            oper.rightTitle = jsChild.optString("title");
                            oper.nextTitle = oper.rightTitle;
                            oper.rightUrl = jsChild.optString("url");
                            oper.titleType = jsChild.optInt("titleType");
                            oper.disable = jsChild.optBoolean("disabled");
                            webData.rights.add(oper);
                        }
                        // Started for result so that the child's close instructions come back
                        // here.
                        goNewWebActivity(webData, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // selectImgForJS shows the camera/album panel. The target is copied into uploadUrl and
        // uploadTargetType only when the user picks a source, so onActivityResult always sees the
        // latest choice. Target type 0 uses the school_id value as the upload target; any other
        // type uses the folder value.
        mWebView.registerHandler("selectImgForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    final int resultCount = jsObj.optInt("resultCount");
                    final int targetType = jsObj.optInt("targetType", 0);
                    final String uploadUrl = targetType == 0 ? jsObj.optString("school_id") : jsObj.optString("folder");
                    OnClickListener itemsOnClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cameramenu_pick_photo:
                                    // A resultCount of 0 turns album picking off, and the panel
                                    // stays open.
                                    if (resultCount == 0) {
                                        break;
                                    }
                                    WebViewActivity.this.uploadUrl = uploadUrl;
                                    uploadTargetType = targetType;
                                    Intent intent_pic = new Intent(WebViewActivity.this, PictureSelectActivity.class);
                                    intent_pic.putExtra("maxCount", resultCount);
                                    startActivityForResult(intent_pic, INPUT_PICTURE_SELECT_REQUEST_CODE);
                                    operPanelForPhoto.dismiss();
                                    break;
                                case R.id.cameramenu_take_photo:
                                    // A device that reports no camera gets a message, and the
                                    // panel stays open.
                                    if (Utility.getCameraNum() <= 0) {
                                        showMessage("当前设备不支持该功能!");
                                        break;
                                    }
                                    // Taking a photo needs mounted external storage; the capture
                                    // result comes back under 65521.
                                    String sdStatus = Environment.getExternalStorageState();
                                    try {
                                        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                                            WebViewActivity.this.uploadUrl = uploadUrl;
                                            uploadTargetType = targetType;
                                            Intent intent = PhotoUtil.getTakePhotoIntent(WebViewActivity.this);
                                            if (intent == null)
                                                return;
                                            startActivityForResult(intent, 65521);
                                        } else {
                                            showMessage("请确认已经插入SD卡");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    operPanelForPhoto.dismiss();
                                    break;
                                case R.id.rlayout_dismiss:
                                    operPanelForPhoto.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // A new panel is built for every request; its listener keeps this request's
                    // count, type and target.
                    operPanelForPhoto = new SelectCameraPanel(WebViewActivity.this, itemsOnClick);
                    operPanelForPhoto.showAtLocation(getTitleBar(),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // addHeaderMaskView hides the title text, tints the bar and blocks the hardware back key
        // until removeHeaderMaskView runs.
        mWebView.registerHandler("addHeaderMaskView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    final JSONObject json = new JSONObject(data);
                    mBackPressedEnable = false;
                    getTitleBar().setTitleShow(false);
                    // color_a is an opacity from 0 to 1, scaled to a byte and placed in the top 8
                    // bits over the RGB value. Example: color_a 0.5 gives (int)127.5 = 127, so
                    // color 0xFF0000 becomes 0x7FFF0000.
                    int alpha = (int) (json.optDouble("color_a") * 255) & 0xff;
                    setTitleBarBackground((alpha << 24) + json.optInt("color"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Reverses addHeaderMaskView: the title is shown again, the background is restored and the
        // back key works again.
        mWebView.registerHandler("removeHeaderMaskView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                getTitleBar().setTitleShow(true);
                getTitleBar().resetBackgroundColor();
                mBackPressedEnable = true;
            }
        });
        // startShare opens the general share sheet. The ShareUtil is built on first use and reused
        // for later shares.
        mWebView.registerHandler("startShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String shareUrl = json.optString("shareUrl");
                    String shareTitle = json.optString("shareTitle");
                    String shareContent = json.optString("shareContent");
                    if (shareUtil == null) {
                        shareUtil = ShareUtil.build(WebViewActivity.this);
                    }
                    ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                    shareEntity.url = shareUrl;
                    shareEntity.title = shareTitle;
                    shareEntity.content = shareContent;
                    shareUtil.setShare(shareEntity);
                    shareUtil.openShare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shareInformation opens the in-app share choices. Keys that are absent or JSON null leave
        // the entity field unset instead of storing the string 'null'. The listener is created and
        // installed once; later calls only replace the entity and reopen the choices with the new
        // payload.
        mWebView.registerHandler("shareInformation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                final JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (Exception e) {
                    return;
                }
                if (shareUtil == null) {
                    shareUtil = ShareUtil.build(WebViewActivity.this);
                }
                ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                if (!json.isNull("shareUrl"))
                    shareEntity.url = json.optString("shareUrl");
                if (!json.isNull("shareTitle"))
                    shareEntity.title = json.optString("shareTitle");
                if (!json.isNull("shareContent"))
                    shareEntity.content = json.optString("shareContent");
                shareUtil.setShare(shareEntity);
                if (appShareListener == null) {
                    // Each callback expects a JSON string and returns early for anything else or
                    // anything unparsable. The friend and class targets receive the same
                    // ConsultingShareInfo, and the growth target gets a publish screen.
                    appShareListener = new ShareUtil.onAppShareListener() {
                        @Override
                        public void shareFriend(Object obj) {
                            if (obj instanceof String) {
                                JSONObject data = null;
                                try {
                                    data = new JSONObject((String) obj);
                                } catch (Exception e) {
                                    return;
                                }
                                String title = data.optString("title");
                                String content = data.optString("body");
                                String img_url = data.optString("imageurl");
                                int share_id = data.optInt("id");
                                boolean isWebShare = data.optBoolean("webShare");
                                ConsultingShareInfo share_info = new ConsultingShareInfo();
                                share_info.isWebShare = isWebShare;
                                share_info.share_id = share_id + "";
                                share_info.share_img = img_url;
                                share_info.share_title = title;
                                share_info.share_content = content;
                                Intent intent = new Intent(WebViewActivity.this, ContactsFriendActivity.class);
                                intent.putExtra("share_info_data", share_info);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void shareClass(Object obj) {
                            if (obj instanceof String) {
                                JSONObject data = null;
                                try {
                                    data = new JSONObject((String) obj);
                                } catch (Exception e) {
                                    return;
                                }
                                String title = data.optString("title");
                                String content = data.optString("body");
                                String img_url = data.optString("imageurl");
                                int share_id = data.optInt("id");
                                boolean isWebShare = data.optBoolean("webShare");
                                ConsultingShareInfo share_info = new ConsultingShareInfo();
                                share_info.isWebShare = isWebShare;
                                share_info.share_id = share_id + "";
                                share_info.share_img = img_url;
                                share_info.share_title = title;
                                share_info.share_content = content;
                                Intent intent = new Intent(WebViewActivity.this, ContactsClassActivity.class);
                                intent.putExtra("share_info_data", share_info);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void shareGrowth(Object obj) {
                            if (obj instanceof String) {
                                JSONObject data = null;
                                try {
                                    data = new JSONObject((String) obj);
                                } catch (Exception e) {
                                    return;
                                }
                                String title = data.optString("title");
                                String content = data.optString("body");
                                String img_url = data.optString("imageurl");
                                int share_id = data.optInt("id");
                                boolean isWebShare = data.optBoolean("webShare");
                                // webShare selects biz type 2 for the growth publish data;
                                // otherwise it is 3.
                                int bizType = isWebShare ? 2 : 3;
                                GrowthShareData shareData = new GrowthShareData(bizType);
                                shareData.title = title;
                                shareData.id = share_id;
                                shareData.pic_url = img_url;
                                shareData.body = content;
                                GrowthpublishActivity.publish(WebViewActivity.this, shareData);
                            }
                        }
                    };
                    shareUtil.setAppShareListener(appShareListener);
                }
                // The raw payload string is passed through, so the share choices can hand it back
                // to the callbacks above.
                shareUtil.openAppShare(data);
            }
        });
        // selectContactsForJS opens the contact picker with the page's current uids preselected,
        // as strings: {param:[{uid:5}]} preselects "5". A parse failure still opens the picker,
        // with nothing selected. The result is read under GET_CONTACT_REQUEST_CODE.
        mWebView.registerHandler("selectContactsForJS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ArrayList<String> selectedUid = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray param = json.getJSONArray("param");
                    for (int i = 0; param != null && i < param.length(); i++) {
                        JSONObject object = param.getJSONObject(i);
                        selectedUid.add("" + object.optLong("uid"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ActivityClassContactIntentData intentData = new ActivityClassContactIntentData();
                intentData.class_id = 0;
                intentData.selectedId = selectedUid;
                intentData.forMall = true;
                Intent intent = new Intent(WebViewActivity.this, ContactsActivity.class);
                intent.putExtra("IntentData", intentData);
                startActivityForResult(intent, GET_CONTACT_REQUEST_CODE);
            }
        });
        // selectClassForJS passes the page's current class ids as the preselection, and only
        // classid is filled in each entity. A parse error leaves the list empty but still opens
        // the picker.
        mWebView.registerHandler("selectClassForJS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ActivityMallSelectClassIntentData intentData = new ActivityMallSelectClassIntentData();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray param = json.getJSONArray("param");
                    for (int i = 0; param != null && i < param.length(); i++) {
                        JSONObject object = param.getJSONObject(i);
                        MallClassEntity entity = new MallClassEntity();
                        entity.classID = object.optInt("classid");
                        intentData.hasSelected.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MallSelectClasslActivity.go(WebViewActivity.this, intentData);
            }
        });
        // takePhotoForJS starts the camera with the page's uploadUrl. uploadTargetType keeps
        // whatever value selectImgForJS set last. The photo is handled under 65521.
        mWebView.registerHandler("takePhotoForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (Utility.getCameraNum() <= 0) {
                    showMessage("当前设备不支持该功能!");
                    return;
                }
                try {
                    JSONObject jobj = new JSONObject(data);
                    uploadUrl = jobj.optString("uploadUrl");
                    Intent intent = PhotoUtil.getTakePhotoIntent(WebViewActivity.this);
                    if (intent == null)//调用系统相机失败时会是null
                        return;
                    startActivityForResult(intent, 65521);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // showPicsDetail shows the page's images either in an editable panel or in the full-screen
        // viewer.
        mWebView.registerHandler("showPicsDetail", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    JSONArray jarray = obj.getJSONArray("url");
                    ArrayList<String> urls = new ArrayList<>();
                    // Empty strings are dropped before the index check, so the index counts only
                    // non-empty URLs.
                    for (int i = 0; jarray != null && i < jarray.length(); i++) {
                        if (!StringFormatUtil.isStringEmpty(jarray.getString(i)))
                            urls.add(jarray.getString(i));
                    }
                    // The index must fall in 0..size-1. With three usable URLs, an index of 3 or
                    // -1 returns without showing anything.
                    if (urls.size() == 0 || urls.size() <= obj.optInt("index") || obj.optInt("index") < 0)
                        return;
                    if (obj.optBoolean("isEditable")) {
                        showPicturesEditPanel(urls, obj.optInt("index"));
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, ImageDetailActivity.class);
                        intent.putStringArrayListExtra(EXTRA_IMAGE_URL_LIST, urls);
                        intent.putExtra(EXTRA_IMAGE_INDEX, obj.optInt("index"));
                        intent.putExtra(EXTRA_POSITION_VISIBLE, true);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // setScoreReminder stores one reminder flag per module (module defaults to 0, flag to 1)
        // by rewriting the whole serialized entity. If the file is missing it is first created
        // empty. getScoreReminder then finds the file, fails to deserialize it and starts from a
        // default entity.
        mWebView.registerHandler("setScoreReminder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String filePath = LocalCacheUtil.getLocalPath(WebViewActivity.this) + "/WebAlert.dat";
                File file = new File(filePath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                WebAlertSetEntity webAlertSetEntity = getScoreReminder();
                try {
                    JSONObject jsObj = new JSONObject(data);
                    webAlertSetEntity.webAlert.put(jsObj.optInt("module", 0), jsObj.optInt("is_remind", 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The complete entity, including the other modules' flags, overwrites the file.
                try {
                    FileOutputStream fos;
                    fos = new FileOutputStream(file);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(webAlertSetEntity);
                    oos.close();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // getScoreReminder answers {is_remind: n}, using 1 for a module that has never been set.
        // Bad JSON produces no answer at all.
        mWebView.registerHandler("getScoreReminder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    JSONObject returnObj = new JSONObject();
                    int module = jsObj.optInt("module");
                    WebAlertSetEntity entity = getScoreReminder();
                    if (entity.webAlert.containsKey(module)) {
                        returnObj.put("is_remind", entity.webAlert.get(module));
                        function.onCallBack(returnObj.toString());
                    } else {
                        returnObj.put("is_remind", 1);
                        function.onCallBack(returnObj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.registerHandler("setUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });
        // getUserInfo answers with the current identity's school, class and user type plus the
        // signed-in uid.
        mWebView.registerHandler("getUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                BaseData baseData = BaseData.getInstance(WebViewActivity.this);
                IdentityBean identity = baseData.getIdentity();
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("school_id", identity.school_id);
                    jobj.put("class_id", identity.class_id);
                    jobj.put("user_type", identity.user_type);
                    jobj.put("uid", baseData.uid);
                    function.onCallBack(jobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // goCreateClass and goEnterClass set needUpdate, so the page reloads in onResume when the
        // user comes back.
        mWebView.registerHandler("goCreateClass", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Utility.PAGE_TYPE is cleared before the create screen opens, the same step
                // onClickRight takes for its create option.
                Utility.PAGE_TYPE = false;
                Intent intent1 = new Intent(WebViewActivity.this,
                        ClassCreateActivity.class);
                startActivity(intent1);
                setNeedUpdate(true);
            }
        });
        mWebView.registerHandler("goEnterClass", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(WebViewActivity.this,
                        ClassUserEnterSearchActivity.class);
                intent.putExtra("pageIdentity", 1);
                startActivity(intent);
                setNeedUpdate(true);
            }
        });
        // resetTitle edits the current intentData in place, then asks mHandler to redraw the title
        // bar. A null or absent title keeps the old text and redraws everything except the title.
        // hideTitle and isHorizontal are always overwritten and default to false.
        mWebView.registerHandler("resetTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    if (!jsObj.isNull("title"))
                        intentData.title = jsObj.optString("title");
                    intentData.hide_title = jsObj.optBoolean("hideTitle");
                    intentData.isHorizontal = jsObj.optBoolean("isHorizontal", false);
                    JSONArray children = jsObj.optJSONArray("children");
                    List<RightOper> arrRights = null;
                    if (children != null) {
                        arrRights = new ArrayList<>();
                        for (int i = 0; children != null && i < children.length(); i++) {
                            RightOper oper = new RightOper();
                            JSONObject jsChild = children.getJSONObject(i);
                            oper.rightOperType = jsChild.optInt("urlType", 2);
                            oper.rightTitle = jsChild.optString("title");
                            oper.nextTitle = oper.rightTitle;
                            oper.rightUrl = jsChild.optString("url");
                            oper.titleType = jsChild.optInt("titleType");
                            oper.disable = jsChild.optBoolean("disabled");
                            arrRights.add(oper);
                        }
                    }
                    // A non-empty children list replaces the right actions. An empty or absent
                    // list keeps them, unless clearRightOpers is true.
                    if (arrRights != null && arrRights.size() != 0) {
                        intentData.rights.clear();
                        intentData.rights.addAll(arrRights);
                    }
                    if (jsObj.optBoolean("clearRightOpers"))
                        intentData.rights.clear();
                    // Posting through mHandler, which runs on the main looper, keeps view changes
                    // on the UI thread whatever thread delivered the bridge call.
                    if (!jsObj.isNull("title")) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = UPDATE_TITLE;
                        msg.sendToTarget();
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = UPDATE_TITLE_BUT_NOT_HEADER;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // showMenuForJS shows a panel built from the page's item array and gives it mWebView. An
        // empty array shows nothing.
        mWebView.registerHandler("showMenuForJS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray children = json.getJSONArray("jsonArray");
                    if (children != null && children.length() > 0) {
                        ContactSchoolCommonOperPanel operPanel = new ContactSchoolCommonOperPanel(WebViewActivity.this, children, mWebView);
                        operPanel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // talkToFriendForJS opens a one-to-one chat with uid_to; a missing key gives 0.
        mWebView.registerHandler("talkToFriendForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                    intentData.uid_target = json.optLong("uid_to");
                    Intent intent = new Intent(WebViewActivity.this, ChatActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // talkForJS opens the class group chat with groupType fixed at 0.
        mWebView.registerHandler("talkForJS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                    intentData.classID = json.optInt("class_id");
                    intentData.identityType = json.optInt("user_type");
                    intentData.className = json.optString("class_name");
                    intentData.groupType = 0;
                    Intent intent = new Intent(WebViewActivity.this, ChatActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // sendMesForJS opens a message to tel with the context text. Missing keys or bad JSON
        // leave them null, and the compose screen still opens.
        mWebView.registerHandler("sendMesForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String tel = null;
                String nessage = null;
                try {
                    JSONObject jsObj = new JSONObject(data);
                    if (!jsObj.isNull("tel"))
                        tel = jsObj.getString("tel");
                    if (!jsObj.isNull("context"))
                        nessage = jsObj.getString("context");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TelUtils.startSendto(WebViewActivity.this, tel, nessage);
            }
        });
        // telForJS passes tel to TelUtils.startDial, or an empty string when the key is absent.
        mWebView.registerHandler("telForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    String tel = jsObj.optString("tel");
                    TelUtils.startDial(WebViewActivity.this, tel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // goStudentDetail opens the student profile for the given uid and class; missing keys give
        // 0 or an empty name.
        mWebView.registerHandler("goStudentDetail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    ActivityStudentIntentData intentData = new ActivityStudentIntentData();
                    intentData.child_name = jsObj.optString("student_name");
                    intentData.child_uid = jsObj.optLong("uid");
                    intentData.classID = jsObj.optInt("class_id");
                    Intent intent = new Intent(WebViewActivity.this,
                            StudentDataDetailActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // clearPicturesUseless drops upload results the page no longer uses. An entry is removed
        // only when its result equals a listed image and it was uploaded to the current uploadUrl.
        // An empty payload returns at once.
        mWebView.registerHandler("clearPicturesUseless", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data))
                    return;
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray paths = json.getJSONArray("imgs");
                    for (int i = 0; i < paths.length(); i++) {
                        for (int j = 0; j < picsUploadResults.size(); j++) {
                            PicturesUploadResult uploadResult = picsUploadResults.get(j);
                            if (uploadResult.result.equals(paths.getString(i)) && uploadResult.targetUrl.equals(uploadUrl)) {
                                // Stepping j back after a removal keeps the loop on the element
                                // that slid into slot j; otherwise a matching neighbour would be
                                // skipped.
                                picsUploadResults.remove(j);
                                j--;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // selectDatetime shows a picker chosen by type (0 time, 1 date, 2 date and time), preset
        // from seldate. It then calls the page's setDate(id, value) with the result formatted in
        // the same pattern. Any other type shows nothing.
        mWebView.registerHandler("selectDatetime", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsObj = new JSONObject(data);
                    final int type = jsObj.optInt("type");
                    final String seldate = jsObj.optString("seldate");

                    final String id = jsObj.optString("id");

                    // The picker UI is built on the UI thread whatever thread the bridge call
                    // arrives on.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            switch (type) {
                                case 0:
                                    // The picker is created once and reused for every type.
                                    if (selectTimePop == null)
                                        selectTimePop = HostImpl.getHostInterface(WebViewActivity.this).getSelectDateTime(WebViewActivity.this);
                                    Date dt = null;
                                    // An empty or unparsable seldate leaves the preset null.
                                    if (!TextUtils.isEmpty(seldate)) {
                                        try {
                                            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMATE_STR, Locale.getDefault());
                                            dt = sdf.parse(seldate);
                                        } catch (Exception e) {

                                        }
                                    }
                                    selectTimePop.SelectOnlyTime(getTitleBar(), dt, new OnComfirm() {

                                        @Override
                                        public void comfirm(Date date) {
                                            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMATE_STR, Locale.getDefault());
                                            // JSONObject.quote turns id into a quoted, escaped
                                            // script string, so quotes inside id cannot break the
                                            // call. Example: picking 09:05 for id start runs
                                            // setDate("start",'09:05').
                                            mWebView.loadUrl("javascript: setDate("
                                                    + JSONObject.quote(id) + ",'"
                                                    + sdf.format(date) + "')");
                                        }

                                    });
                                    break;
                                case 1:
                                    if (selectTimePop == null)
                                        selectTimePop = HostImpl.getHostInterface(WebViewActivity.this).getSelectDateTime(WebViewActivity.this);
                                    Date dt_data = null;
                                    if (!TextUtils.isEmpty(seldate)) {
                                        try {
                                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                                            dt_data = sdf.parse(seldate);
                                        } catch (Exception e) {
                                        }
                                    }
                                    selectTimePop.SelectData(getTitleBar(), dt_data, new OnComfirm() {

                                        @Override
                                        public void comfirm(Date date) {
                                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                                            mWebView.loadUrl("javascript: setDate("
                                                    + JSONObject.quote(id) + ",'"
                                                    + sdf.format(date) + "')");
                                        }
                                    });
                                    break;
                                case 2:
                                    if (selectTimePop == null)
                                        selectTimePop = HostImpl.getHostInterface(WebViewActivity.this).getSelectDateTime(WebViewActivity.this);
                                    Date dt_date_time = null;
                                    if (!TextUtils.isEmpty(seldate)) {
                                        try {
                                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMATE_STR, Locale.getDefault());
                                            dt_date_time = sdf.parse(seldate);
                                        } catch (Exception e) {
                                        }
                                    }
                                    selectTimePop.SelectDataTime(getTitleBar(), dt_date_time, new OnComfirm() {

                                        @Override
                                        public void comfirm(Date date) {
                                            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMATE_STR, Locale.getDefault());
                                            mWebView.loadUrl("javascript: setDate("
                                                    + JSONObject.quote(id) + ",'"
                                                    + sdf.format(date) + "')");
                                        }
                                    });
                                    break;
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // goHisCenter opens the user centre only for a positive uid; a missing or zero uid is
        // ignored.
        mWebView.registerHandler("goHisCenter", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    long uid = obj.optLong("uid");
                    if (uid > 0)
                        HostImpl.getHostInterface(WebViewActivity.this).goUserCenterActivity(WebViewActivity.this, uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // setOrderNum records the order number in orderNum; nothing is sent back to the page.
        mWebView.registerHandler("setOrderNum", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    orderNum = obj.optString("orderNumber");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // goGrowthDetail keeps the id in growth_id, so onResume can ask mypublished.html to
        // refresh that entry on return.
        mWebView.registerHandler("goGrowthDetail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    Intent intent = new Intent(WebViewActivity.this, GrowthDetailActivity.class);
                    growth_id = obj.optInt("id");
                    intent.putExtra("id", growth_id);
                    intent.putExtra("sender_id", BaseData.getInstance(WebViewActivity.this).uid);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // goTask maps a task id to a native screen or a bundled page; an id without a case does
        // nothing.
        mWebView.registerHandler("goTask", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    ActivityWebIntentData webData;
                    switch (obj.optInt("id")) {
                        case 3://资料
                            Intent intent = new Intent(WebViewActivity.this, NewUserDataActivity.class);
                            startActivity(intent);
                            break;
                        // Ids 4 to 7 share one page, as do 9 and 10, and 11 and 12.
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            webData = new ActivityWebIntentData();
                            webData.url = "file:///android_asset/homeschoolcommunication/index.html?uid=" + BaseData.getInstance(WebViewActivity.this).uid + "&type=0";
                            webData.title = "家校沟通";
                            goNewWebActivity(webData, false);
                            break;
                        case 8://发动态
                            Intent intent2 = new Intent(WebViewActivity.this, GrowthpublishActivity.class);
                            startActivity(intent2);
                            break;
                        case 9:
                        case 10:
                            Intent intent3 = new Intent(WebViewActivity.this, GrowthActivity.class);
                            startActivity(intent3);
                            break;
                        case 11:
                        case 12:
                            // The mall page opens with the same order-list right action that
                            // initTitle adds for productlist.html when the page supplies no
                            // actions.
                            webData = new ActivityWebIntentData();
                            webData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(WebViewActivity.this).uid + "&type=0";
                            webData.title = "商城";
                            RightOper oper = new RightOper();
                            oper.rightTitle = "我的订单";
                            oper.nextTitle = "我的订单";
                            oper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(WebViewActivity.this).uid + "&type=0";
                            oper.rightOperType = 1;
                            webData.rights.add(oper);
                            goNewWebActivity(webData, false);
                            break;
                        case 13://教育资讯
                            EduNewsActivity.goEduNewsActivity(WebViewActivity.this, 0);
                            break;
                        case 15:
                            Intent intent4 = new Intent(WebViewActivity.this, ClassListActivity.class);
                            startActivity(intent4);
                            break;
                        case 16:
                            startActivity(new Intent(WebViewActivity.this, InviteActivity.class));
                            break;
                        case 19:
                            Intent intent6 = new Intent(WebViewActivity.this, ShowPublishActivity.class);
                            startActivity(intent6);
                            break;
                        case 20:
                            Intent intent7 = new Intent(WebViewActivity.this, ShowActivity.class);
                            startActivity(intent7);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // startWeiXinPay needs all seven keys. getString throws on any missing key, and then no
        // payment starts. out_trade_no is kept in weixin_tran_no so PayReceiver can report it
        // back.
        mWebView.registerHandler("startWeiXinPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    final String sign = obj.getString("sign");
                    final String body = obj.getString("body");
                    final String total_fee = obj.getString("total_fee");
                    final String notify_url = obj.getString("notify_url");
                    final String out_trade_no = obj.getString("out_trade_no");
                    final String nonce_str = obj.getString("nonce_str");
                    final String prepay_id = obj.getString("prepay_id");
                    weixin_tran_no = out_trade_no;
                    CommonUtilsManager.doPay(WebViewActivity.this, total_fee, notify_url, body, out_trade_no, nonce_str, prepay_id, sign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // startAlipay passes payParameter to payV2. The result reaches the page later, through
        // aliPayHandler.
        mWebView.registerHandler("startAlipay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String param = obj.getString("payParameter");
                    payV2(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // registerClickBack stores a URL fragment. While intentData.url contains it, the back
        // action calls the page's onClickBack instead of closing.
        mWebView.registerHandler("registerClickBack", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                clickBackUrl = data;
            }
        });
        // goUserEduAlbum opens album type 2 for the given user and name.
        mWebView.registerHandler("goUserEduAlbum", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    IntentData_album_albumBrowseActivity idd = new IntentData_album_albumBrowseActivity();
                    idd.albumType = 2;
                    idd.targetUid = json.optLong("uid");
                    idd.targetName = json.optString("name");
                    Intent intent = new Intent(WebViewActivity.this, Album_activity_albumBrowse.class);
                    intent.putExtra("IntentData", idd);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // goResetAddress opens the address editor preset with the page's location. If the payload
        // cannot be parsed, the editor still opens with empty data. The edited address returns
        // under 65522.
        mWebView.registerHandler("goResetAddress", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    IntentData_Edu_NbEduAddressEditActivity intentData = new IntentData_Edu_NbEduAddressEditActivity();
                    intentData.lat = json.optDouble("latitude");
                    intentData.lng = json.optDouble("longitude");
                    intentData.address = json.optString("address");
                    Intent intent = new Intent(WebViewActivity.this, NbEduAddressEditActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivityForResult(intent, 65522);
                } catch (Exception e) {
                    IntentData_Edu_NbEduAddressEditActivity intentData = new IntentData_Edu_NbEduAddressEditActivity();
                    Intent intent = new Intent(WebViewActivity.this, NbEduAddressEditActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivityForResult(intent, 65522);
                }


            }
        });
        // Navigation handler: passes the raw payload on and shows a message when
        // CommonUtilsManager reports it could not open the map app.
        mWebView.registerHandler("startBaiduNavigation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!CommonUtilsManager.openBaiduMapNavi(WebViewActivity.this, data))
                    showMessage("您尚未安装百度地图app或app版本过低");
            }
        });
        mWebView.registerHandler("goToMyGrowUp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    Intent intent = new Intent(WebViewActivity.this, GrowthPublishedBySomebodyActivity.class);
                    intent.putExtra("uid", obj.optLong("uid"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // printScreen takes a snapshot of mWebView through ScreenlUtil.
        mWebView.registerHandler("printScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ScreenlUtil.getSnapshot(WebViewActivity.this, mWebView);
            }
        });
        // goBindPhone opens the host's reset-phone screen for the signed-in uid.
        mWebView.registerHandler("goBindPhone", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                HostImpl.getHostInterface(WebViewActivity.this).goResetphoneActivity(WebViewActivity.this, BaseData.getInstance(WebViewActivity.this).uid);
            }
        });
        // isNetConnected answers the string "false" when NetUtils reports state 0, and "true" for
        // any other state.
        mWebView.registerHandler("isNetConnected", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                int type = NetUtils.getNetworkState(WebViewActivity.this);
                if (type == 0) {
                    function.onCallBack("false");
                } else {
                    function.onCallBack("true");
                }
            }
        });
        mWebView.registerHandler("getNetStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                int type = NetUtils.getNetworkState(WebViewActivity.this);
            }
        });
        // getStatusBarHeight answers the height as a decimal string, or "0" below KitKat.
        mWebView.registerHandler("getStatusBarHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                int height = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    height = ScreenlUtil.getStatusBarHeight(WebViewActivity.this);
                function.onCallBack(String.valueOf(height));
            }
        });
    }

    /**
     * 读取本地保存的提醒设置，文件不存在时创建默认设置
     */
    public WebAlertSetEntity getScoreReminder() {
        String filePath = LocalCacheUtil.getLocalPath(this) + "/WebAlert.dat";
        File file = new File(filePath);
        // A missing file is created holding a fresh default entity, and a separate default is
        // returned without reading the file back.
        if (!file.exists()) {
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(new WebAlertSetEntity());
                oos.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new WebAlertSetEntity();
        }
        // Starting from a default means that a read or cast failure, including an empty file,
        // still returns a usable entity.
        WebAlertSetEntity entity = new WebAlertSetEntity();
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            entity = (WebAlertSetEntity) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Set by the error callbacks and cleared by clickReload. While it is true, progress updates
     * leave the error layout alone and the back action just closes the page.
     */
    private boolean mWebError = false;


    /**
     * A mutable copy of the launch data. resetTitle, child results and case 65286 rewrite its url,
     * title and rights, and every refresh path loads intentData.url.
     */
    public ActivityWebIntentData intentData;
    /**
     * 成长发布的
     */
    public static final String ACTION_PUBLISH_RESULT_GROWTH = "action:publish_result_growth";
    /**
     * Broadcast action and extra key for a growth publish result. The receiver in onCreate reloads
     * mytask.html when the extra is non-empty.
     */
    public static final String ACTION_PUBLISH_RESULT_GROWTH_DATA = "growth";
    public static final String EXTRA_IMAGE_INDEX = "extra_image_index";
    public static final String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    public static final String EXTRA_POSITION_VISIBLE = "extra_position_visible";
    /**
     * Request code for the contact picker started by selectContactsForJS.
     */
    public static final int GET_CONTACT_REQUEST_CODE = 1;
    /**
     * Upload outcome codes; mHandler's switch handles the same two values.
     */
    public static final int MSG_FOR_PICTURE_UPLOAD_SUCCESS = 0x000f0002;
    public static final int MSG_FOR_PICTURE_UPLOAD_FAILED = 0x000f0003;
    // 输入图片的选择
    public static final int INPUT_PICTURE_SELECT_REQUEST_CODE = 34;
    /**
     * Extra keys for the PhotoBean list and business type that the picture picker returns, read in
     * onActivityResult.
     */
    public static final String INPUT_PICTURE_SELECT_EXTRA = "input_picture_select_extra";
    public static final String INPUT_PICTURE_TYPE_EXTRA = "input_picture_type_extra";

    public static final long LOCAL_WEB_VERSION = 20181214110100000l;
    public BridgeWebView mWebView;
    private ProgressBar mProgressBar;
    private BroadcastReceiver broadcastReceiver;
    private PayReceiver payReceiver;
    private SelectCameraPanel operPanelForPhoto;
    /**
     * True while a page is loading or freshly created. onResume skips its reload while it is set,
     * and reloadWebView sets it so the onResume that follows does not load the page twice.
     */
    public boolean isStarting = true;
    /**
     * Upload target shared by the picture bridge handlers, onActivityResult and
     * clearPicturesUseless.
     */
    private String uploadUrl;
    /**
     * Picker created on first use and then reused by selectDatetime.
     */
    SelectDateTime selectTimePop;

    // 返回键是否可用
    private boolean mBackPressedEnable = true;

    // 標題欄創建右側操作選擇面板
    private ContactSchoolRightOperPanel operPanel;

    /**
     * what codes for mHandler: redraw the whole title bar, or redraw it without changing the title
     * text.
     */
    private final int UPDATE_TITLE = 1;
    private final int UPDATE_TITLE_BUT_NOT_HEADER = 2;

    private final int UPDATE_SIGN = 0xFFFF;

    /**
     * Forces the next onResume or reloadWebView to reload intentData.url. It is set after leaving
     * for screens that change data and on identity changes.
     */
    private boolean needUpdate = false;
    /**
     * Launch transition, kept so finish can play the matching close animation.
     */
    private ActivityAnimationBean mAnimBean;

    /**
     * One uploaded picture. result is both what the page receives in showImage and what
     * clearPicturesUseless matches; targetUrl records the uploadUrl it was sent to.
     */
    public static class PicturesUploadResult {
        public String originalPath;
        public String result;
        public String targetUrl;
    }

    /**
     * Static, so every instance shares it. Each onCreate clears it, so opening a new page drops
     * the upload results of the pages underneath.
     */
    public static List<PicturesUploadResult> picsUploadResults = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launch data is read before anything else; the receivers, title code and loading all use
        // it and assume it is present.
        intentData = (ActivityWebIntentData) getIntent().getSerializableExtra(
                "IntentData");
        mAnimBean = (ActivityAnimationBean) getIntent().getSerializableExtra("intent_data_anim");
        boolean needReCheck = getIntent().getBooleanExtra("checkversion", true);
        setContentView(R.layout.activity_webview);
        AndroidBug5497Workaround.assistActivity(this);
        // mHandler must exist before registerHandler runs, because its handlers post to it.
        getmHandler();
        picsUploadResults.clear();
        mProgressBar = (ProgressBar) findViewById(R.id.base_base_web_view_progress);
        mWebView = (BridgeWebView) findViewById(R.id.base_webview);

        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Caching is off, so each load fetches the page again. Mixed http/https content is allowed
        // in compatibility mode on versions above Lollipop.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Download links are handed to whatever app handles ACTION_VIEW for the URL instead of
        // being downloaded here.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app answers ACTION_VIEW for this URL, so the download is dropped.
                }
            }
        });

        registerHandler();

        // MyWebViewClient extends the bridge client, so bridge messaging and load-error handling
        // share one client.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView, WebViewActivity.this));
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onReceivedHttpError exists only from Android 6.0, so on older versions a title
                // containing 404 or 500 counts as a failed load.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下可以这样处理
                    if (title.contains("404") || title.contains("500")) {
                        mWebError = true;
                        webViewLoadError();
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 clears isStarting, so a later onResume may reload.
                isStarting = newProgress < 100;
                if (mWebError)
                    return;
                // The web view becomes visible above 40 and the bar hides at 100. While mWebError
                // is set, the return above keeps this code from changing either view.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else if (newProgress > 40) {
                    if (mWebView.getVisibility() != View.VISIBLE) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);//设置进度值
                } else {
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
            }
        });

        //网络中断加载失败
        mReloadView = findViewById(R.id.webview_no_network_layout);
        findViewById(R.id.webview_no_network_reload_btn).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                clickReload();
            }
        });

        // The growth-publish broadcast reloads the page only when the page is mytask.html and the
        // result extra is non-empty.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PUBLISH_RESULT_GROWTH);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_PUBLISH_RESULT_GROWTH.equals(action)) {
                    String result = intent.getStringExtra(ACTION_PUBLISH_RESULT_GROWTH_DATA);
                    String pageName = intentData.url;
                    if (intentData.url.lastIndexOf("/") > 0) {
                        pageName = intentData.url.substring(intentData.url.lastIndexOf("/") + 1);
                        if (pageName.indexOf("?") > 0) {
                            pageName = pageName.substring(0, pageName.indexOf("?"));
                        }
                    }
                    if (!TextUtils.isEmpty(result) && pageName.equals("mytask.html"))
                        mWebView.loadUrl(intentData.url);
                }
            }
        };
        // From Android 13 a runtime receiver must declare whether it is exported; this one accepts
        // only broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

        // payReceiver listens for the payment broadcast; PayReceiver ignores it unless this
        // instance is on top.
        payReceiver = new PayReceiver();
        IntentFilter filter_pay = new IntentFilter();
        filter_pay.addAction("garneRio.EduYunClient.WXPay");
        registerReceiver(payReceiver, filter_pay);
        // Landscape is requested here and again on every title redraw while isHorizontal is set.
        if (intentData.isHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The page loads only after HtmlCopyUtil reports its files ready. A failed copy closes the
        // activity instead of showing an empty view.
        showLoad();
        HtmlCopyUtil.getInstance(this).copyHtml(this, intentData, needReCheck, new HtmlCopyUtil.onCopyHtmlListener() {
            @Override
            public void onCopyHtml(boolean result) {
                if (result) {
                    dismissLoad();
                    mWebView.loadUrl(intentData.url);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // The close transition from the launch bean has to be applied right after super.finish to
        // take effect.
        super.finish();
        if (mAnimBean != null)
            overridePendingTransition(mAnimBean.mCloseEnterAnim, mAnimBean.mCloseExitAnim);
    }

    private View mReloadView;

    /**
     * Replaces the web view and progress bar with the reload layout.
     */
    private void webViewLoadError() {
        mWebView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mReloadView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the error and sets needUpdate, so reloadWebView takes its reload branch.
     */
    private void clickReload() {
        mWebError = false;
        mProgressBar.setVisibility(View.VISIBLE);
        mReloadView.setVisibility(View.GONE);
        setNeedUpdate(true);
        reloadWebView();
    }

    @Override
    public void onIdentityChange(IdentityBean identity) {
        // The page reloads on the next onResume so it reflects the new identity.
        needUpdate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // The first resume after creation, or any resume while a load is running, returns without
        // reloading. The flag is cleared so the next resume may reload.
        if (isStarting) {//页面加载中或刚创建时跳过刷新
            isStarting = false;
            return;
        }
        String pageName = intentData.url;
        if (intentData.url.lastIndexOf("/") > 0) {
            pageName = intentData.url.substring(intentData.url.lastIndexOf("/") + 1);
            if (pageName.indexOf("?") > 0) {
                pageName = pageName.substring(0, pageName.indexOf("?"));
            }
        }
        // These pages always reload when the activity comes back to the front; other pages reload
        // only when needUpdate is set.
        if (needUpdate || pageName.equals("board_list.html") || pageName.equals("mytask.html")
                || pageName.equals("taskdetail.html") || pageName.equals("index.html")
                || pageName.equals("attendanceindex.html") || pageName.equals("myscore.html")
                || pageName.equals("classmsg.html") || pageName.equals("trainingcenterdetail.html")) {
            needUpdate = false;
            mWebView.loadUrl(intentData.url);
        }
        // After returning from a growth detail opened by goGrowthDetail, mypublished.html
        // refreshes that one entry. growth_id is then reset so the refresh runs once.
        if (intentData.url.contains("mypublished.html") && growth_id != 0) {
            mWebView.loadUrl("javascript:groupRefresh('" + growth_id + "')");
            growth_id = 0;
        }
    }


    @Override
    public void onPause() {
        // The web view is paused before the activity itself.
        mWebView.onPause();
        super.onPause();
    }


    /**
     * Reloads only when needUpdate is set or the page is myscore or classmsg. isStarting is set
     * first, so the onResume that follows an activity result skips a second load.
     */
    protected void reloadWebView() {
        if ((needUpdate || intentData.url.contains("customer/myscore.html") || intentData.url.contains("classmsg.html"))) {
            isStarting = true;//标识刷新页面，重新加载
            mWebView.loadUrl(intentData.url);
        }
    }


    @Override
    public void onDestroy() {
        // Both receivers registered in onCreate are unregistered here.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
        if (mWebView != null) {
            // The web view is detached from its parent before destroy, so the view tree does not
            // keep a destroyed view.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }

            mWebView.removeAllViews();
            mWebView.destroy();
        }
        needUpdate = false;
        super.onDestroy();
    }

    private void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    public void onClickLeft() {
        // The title bar's back button uses the same logic as the hardware key but ignores
        // mBackPressedEnable.
        operBack();
    }

    @Override
    public void onClickMiddle() {
        if (mWebView != null) {
            // Tapping the title asks the page to scroll to the top.
            mWebView.loadUrl("javascript:scrollTotop()");
        }
    }

    /**
     * 处理返回按钮
     */
    private void operBack() {
        // An error page cannot run its own back script, so the activity just closes.
        if (mWebError) {
            finish();
            return;
        }

        // For these pages, and for a fragment set through registerClickBack, back calls the page's
        // onClickBack and the activity stays open; the page then decides what happens.
        if ((!TextUtils.isEmpty(clickBackUrl) && intentData.url.contains(clickBackUrl))
                || intentData.url.contains("publishclassnews.html")
                || intentData.url.contains("updatepwd.html") || intentData.url.contains("forgetpwd.html")
                || intentData.url.contains("bankcardadd.html") || intentData.url.contains("idealmoneywithdrawals.html")
                || intentData.url.contains("giftdetail.html") || intentData.url.contains("bankcard.html")
                || intentData.url.contains("idealmoneywithdrawalsfinish.html") || intentData.url.contains("paysuccess.html")
                || intentData.url.contains("mastuattendancelogadd.html") || intentData.url.contains("manualattendancereport.html")
                || intentData.url.contains("examlist.html") || intentData.url.contains("resultstatistics.html")
                || intentData.url.contains("scoreset.html") || intentData.url.contains("orderdetail.html")
                || intentData.url.contains("homeworklist.html") || intentData.url.contains("noticelist.html")
                || intentData.url.contains("activelist.html") || intentData.url.contains("examresultadd.html")
                || intentData.url.contains("contactor.html") || intentData.url.contains("messagedetail.html")) {
            mWebView.loadUrl("javascript:onClickBack()");
        } else if (intentData.url.contains("messageadd.html")) {
            // messageadd.html is told to delete its images, and the activity closes without
            // waiting for the script to finish.
            mWebView.loadUrl("javascript:deleteImages()"); //通知页面删除图片
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Disabled while a header mask is shown; the title bar's back button still reaches
        // operBack.
        if (!mBackPressedEnable)
            return;
        operBack();
    }

    @Override
    public void initTitle() {
        if (intentData.hide_title) {
            setTitleVisibility(View.GONE);
            return;
        }
        setTitleVisibility(View.VISIBLE);
        setTitleMiddle(intentData.title);
        if (!intentData.hide_left) {
            setDefaultBack();
        }
        //商城右侧查看我的订单入口
        if (intentData.rights.size() == 0 && intentData.url.contains("productlist.html")) {
            RightOper oper = new RightOper();
            oper.rightTitle = "我的订单";
            oper.nextTitle = "我的订单";
            oper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(this).uid + "&type=0";
            oper.rightOperType = 1;
            intentData.rights.add(oper);
        }

        // The home-school communication index always gets the menu icon; onClickRight opens the
        // create/join dialog for it.
        if (intentData.url.contains("homeschoolcommunication/index.html")) {
            ImageView iv_c = new ImageView(this);
            iv_c.setImageResource(R.drawable.top_bar);
            iv_c.setDuplicateParentStateEnabled(true);
            setTitleRight(iv_c);
        } else if (intentData.rights.size() == 1) {
            switch (intentData.rights.get(0).titleType) {
                case 1:
                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                        int imgid = getResources().getIdentifier(
                                intentData.rights.get(0).rightTitle,
                                "drawable", getPackageName());
                        setTitleRightImage(imgid);
                        if (intentData.rights.get(0).disable) {
                            setRightEnabled(false);
                        } else {
                            setRightEnabled(true);
                        }
                        return;
                    }
                case 2:
                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                        setTitleRightByUrl(intentData.rights.get(0).rightTitle);
                        if (intentData.rights.get(0).disable) {
                            setRightEnabled(false);
                        } else {
                            setRightEnabled(true);
                        }
                        return;
                    }
                case 3:
                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                        setTitleRightByLocalResource(intentData.rights.get(0).rightTitle);
                        if (intentData.rights.get(0).disable) {
                            setRightEnabled(false);
                        } else {
                            setRightEnabled(true);
                        }
                        return;
                    }
                default:
                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                        setTitleRight(intentData.rights.get(0).rightTitle);
                        if (intentData.rights.get(0).disable) {
                            setRightEnabled(false);
                        } else {
                            setRightEnabled(true);
                        }
                    } else {
                        setTitleRight((View) null);
                    }
                    break;
            }
        } else if (intentData.rights.size() > 1) {
            ImageView iv_m = new ImageView(this);
            iv_m.setImageResource(R.drawable.top_bar);
            iv_m.setDuplicateParentStateEnabled(true);
            setTitleRight(iv_m);
        } else {
            // With no actions, the student-score page gets a share icon, and onClickRight shares
            // intentData's share fields.
            if (getResources().getString(R.string.student_score).equals(intentData.title)) {
                setTitleRightImage(R.drawable.share_gray);
            }
        }
    }

    /**
     * Target type recorded by selectImgForJS and passed to the upload popup.
     */
    private int uploadTargetType = 0;

    @Override
    public void onClickRight() {
        // The checks come in the same order as in initTitle, so each tap matches the icon that was
        // shown.
        if (intentData.url.contains("homeschoolcommunication/index.html")) {
            if (classOperatorPanel == null) {
                // The dialog is built once. Its first item is hidden whenever
                // EduYunClientApp.isShanxi() is true, checked again on every show.
                classOperatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"创建班级", "加入班级", "加入学校"});
                classOperatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int position) {
                        switch (position) {
                            case 0:
                                Utility.PAGE_TYPE = false;
                                Intent intent1 = new Intent(WebViewActivity.this, ClassCreateActivity.class);
                                startActivity(intent1);
                                setNeedUpdate(true);
                                break;
                            case 1:
                                Intent intent2 = new Intent(WebViewActivity.this, ClassUserEnterSearchActivity.class);
                                intent2.putExtra("pageIdentity", 1);
                                startActivity(intent2);
                                setNeedUpdate(true);
                                break;
                            case 2:
                                Intent intent4 = new Intent(WebViewActivity.this, ClassEnterSchoolActivity.class);
                                intent4.putExtra("IntentData", new ActivityClassEnterSchoolIntentData());
                                startActivity(intent4);
                                setNeedUpdate(true);
                                break;
                        }
                    }
                });
            }
            classOperatorPanel.show(this);
            classOperatorPanel.setVisibility(0, EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
        } else if (intentData.rights.size() == 1) {
            // A disabled action ignores taps even though its icon is shown.
            if (intentData.rights.get(0).disable) {
                return;
            }
            // Type 2 runs rightUrl as script in the page; type 1 opens it as an asset page for
            // result, titled with nextTitle. Any other type does nothing.
            if (intentData.rights.get(0).rightOperType == 2) {
                mWebView.loadUrl("javascript:" + intentData.rights.get(0).rightUrl);
            } else if (intentData.rights.get(0).rightOperType == 1) {
                ActivityWebIntentData webData = new ActivityWebIntentData();
                webData.url = "file:///android_asset" + intentData.rights.get(0).rightUrl;
                webData.title = intentData.rights.get(0).nextTitle;
                goNewWebActivity(webData, true);
            }
        } else if (intentData.rights.size() > 1) {
            // The panel is built on first tap. mHandler drops it on each title redraw, so it is
            // rebuilt from the current actions.
            if (operPanel == null) {
                CreateOperatorPanel();
            }
            operPanel.show();
        } else if (intentData.title.equals(getResources().getString(R.string.student_score))) {
            // The share entity is filled once from the launch data; later taps reopen the same
            // share.
            if (uMmanager == null) {
                uMmanager = mHostInterface.getShareUtil(this);
                ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                shareEntity.url = intentData.share_url;
                shareEntity.title = intentData.share_title;
                shareEntity.content = intentData.share_content;
                uMmanager.setShare(shareEntity);
            }
            uMmanager.openShare();
        }
    }

    /**
     * uMmanager serves the student-score share; shareUtil and appShareListener serve the bridge
     * share handlers, and each is built on first use.
     */
    ShareUtil uMmanager;
    private ShareUtil shareUtil;
    private ShareUtil.onAppShareListener appShareListener;

    /*
     * 标题栏创建右侧操作选择面板
     */
    private void CreateOperatorPanel() {
        operPanel = new ContactSchoolRightOperPanel(this, intentData,
                mWebView);
    }

    /*
     * 扫描二维码的方法。
     */
    private void startScanCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("IntentData", 6);
        // Launched for result under REQUEST_CODE_SCAN_QODE.
        startActivityForResult(intent, REQUEST_CODE_SCAN_QODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results enter the switch, but reloadWebView runs after every result, so a
        // needUpdate flag set earlier still causes a reload.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN_QODE:
                    if (data != null) {
                        TextUtils.isEmpty(data.getStringExtra("IntentData"));
                    }
                    break;
                case GET_CONTACT_REQUEST_CODE:
                    try {
                        // Builds the receiver list that is passed to the page's setReceiveUser.
                        JSONArray receiver = new JSONArray();
                        // When Utility.CHECK is set, the receiver already named in this page's URL
                        // is added first and the flag is cleared. Example:
                        // "...receive_uids=12&receive_names=abc&type=0" yields
                        // {uid:"12",name:"abc"}. If the three markers are missing or out of order,
                        // substring throws and nothing is sent.
                        if (Utility.CHECK) {
                            int receive_uids_s = intentData.url.indexOf("receive_uids=");
                            int receive_names_s = intentData.url.indexOf("&receive_names=");
                            int type_s = intentData.url.indexOf("&type=");
                            String uids = intentData.url.substring(receive_uids_s, receive_names_s).trim();
                            String names = intentData.url.substring(receive_names_s, type_s).trim();
                            String u = uids.replace("receive_uids=", "");
                            String n = names.replace("&receive_names=", "");
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("uid", u);
                            jsObj.put("name", n);
                            receiver.put(jsObj);
                            Utility.CHECK = false;
                        }
                        ContactsSelectedFile contactsFile = (ContactsSelectedFile) data
                                .getSerializableExtra("result");
                        // The same person reached through several entries collapses to one entry
                        // per uid, and the first name seen wins.
                        Iterator<Entry<String, PersonData>> iter = contactsFile.selectedData.entrySet().iterator();
                        List<Long> arrId = new ArrayList<>();
                        while (iter.hasNext()) {
                            Entry<String, PersonData> entry = iter.next();
                            PersonData val = entry.getValue();
                            if (arrId.contains(val.uid))
                                continue;
                            arrId.add(val.uid);
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("uid", val.uid);
                            jsObj.put("name", val.getShowName());
                            receiver.put(jsObj);
                        }
                        mWebView.loadUrl("javascript:setReceiveUser("
                                + receiver.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Result of a child opened by goNewWebActivity with reUrl, built by the child's
                // jsredirect close path.
                case 65281:// 重新加载页面
                    // shutAll: a page opened with needShut passes the same result up and closes,
                    // so a chain of pages closes together. Otherwise the page reloads its own URL,
                    // taking the new title if one is given.
                    if (data.getBooleanExtra("shutAll", false)) {
                        if (intentData.needShut) {
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            isStarting = true;//标识刷新页面，重新加载
                            String newTitle = data.getStringExtra("title");
                            if (!StringFormatUtil.isStringEmpty(newTitle))
                                setTitleMiddle(newTitle);
                            mWebView.loadUrl(intentData.url);
                        }
                        return;
                    }
                    // A missing urlType reads as 1: a non-empty new_url replaces this page's URL,
                    // and needUpdate makes reloadWebView below load it. Type 2 runs new_url as
                    // script without reloading; 0xffff only reloads.
                    if (data.getIntExtra("urlType", 1) == 1) {
                        String newTitle = data.getStringExtra("title");
                        if (!StringFormatUtil.isStringEmpty(newTitle))
                            setTitleMiddle(newTitle);
                        if (!StringFormatUtil.isStringEmpty(data
                                .getStringExtra("new_url"))) {
                            intentData.url = data.getStringExtra("new_url");
                            setNeedUpdate(true);
                        }
                    } else if (data.getIntExtra("urlType", 1) == 2) {
                        setNeedUpdate(false);
                        if (!StringFormatUtil.isStringEmpty(data
                                .getStringExtra("new_url")))
                            mWebView.loadUrl("javascript:" + data.getStringExtra("new_url"));
                    } else {
                        if (data.getIntExtra("urlType", 1) == 0xffff) {
                            setNeedUpdate(true);
                        }
                    }
                    break;
                // Request 65286 replaces the URL outright and reloads.
                case 65286:
                    intentData.url = data.getStringExtra("new_url");
                    setNeedUpdate(true);
                    break;
                // Album picks: a returned bizType of 0 maps to target type 1, 1 maps to 2, and
                // anything else to 0. The paths go to the upload popup together with the upload
                // target chosen in selectImgForJS.
                case INPUT_PICTURE_SELECT_REQUEST_CODE: {
                    List<PhotoBean> paths = data.getParcelableArrayListExtra(INPUT_PICTURE_SELECT_EXTRA);
                    int bizType = data.getIntExtra(INPUT_PICTURE_TYPE_EXTRA, 0);
                    int targetType = 0;
                    switch (bizType) {
                        case 0:
                            targetType = 1;
                            break;
                        case 1:
                            targetType = 2;
                            break;
                    }
                    List<String> realPaths = new ArrayList<>();
                    for (PhotoBean bean : paths) {
                        realPaths.add(bean.getPath());
                    }
                    ContactSchoolUploadPicturesPopWindow menuWindow = new ContactSchoolUploadPicturesPopWindow(this, realPaths, mHandler,
                            uploadUrl, targetType, uploadTargetType);
                    menuWindow.showAtLocation(getTitleBar(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                // The selected classes go to the page's setClass as [{classid, classname}]; an
                // empty selection sends nothing.
                case 65288:
                    JSONArray jsArray = new JSONArray();
                    ActivityMallSelectClassIntentData idd = (ActivityMallSelectClassIntentData) data.getSerializableExtra("IntentData");
                    for (int i = 0; idd != null && i < idd.hasSelected.size(); i++) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("classid", idd.hasSelected.get(i).classID);
                            object.put("classname", idd.hasSelected.get(i).className);
                            jsArray.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsArray.length() != 0) {
                        mWebView.loadUrl("javascript:setClass(" + jsArray.toString() + ")");
                    }
                    break;
                // The edited location goes to resetAddress; missing coordinates default to 0.
                case 65522:
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("latitude", data.getDoubleExtra("latitude", 0));
                        jsonObject.put("longitude", data.getDoubleExtra("longitude", 0));
                        jsonObject.put("address", data.getStringExtra("address"));
                        mWebView.loadUrl("javascript:resetAddress(" + jsonObject.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The camera writes to PhotoUtil.ImageCache. If that is not an image, an error is
                // shown and the method returns early, skipping the reload.
                case 65521:
                    if (PictureCompress.isImage(PhotoUtil.ImageCache)) {
                        List<String> paths = new ArrayList<>();
                        paths.add(PhotoUtil.ImageCache);
                        ContactSchoolUploadPicturesPopWindow menuWindow = new ContactSchoolUploadPicturesPopWindow(this, paths, mHandler,
                                uploadUrl, 0, uploadTargetType);
                        menuWindow.showAtLocation(getTitleBar(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        showMessage("照片拍摄有误，请重新拍照！");
                        return;
                    }
                    break;
            }
        }
        reloadWebView();
    }

    Handler mHandler;
    private OperateDialog classOperatorPanel;

    /**
     * Creates and stores the main-looper handler that applies title updates and upload outcomes,
     * and also returns it. Because dispatchMessage is overridden, every message is handled here
     * directly, and a Runnable posted to this handler would not run.
     */
    public Handler getmHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    // Full redraw: the same icon rules as initTitle plus the title text. operPanel
                    // is dropped so the next multi-action tap rebuilds it from the new rights.
                    case UPDATE_TITLE:// 刷新标题
                        if (intentData.hide_title) {
                            setTitleVisibility(View.GONE);
                            return;
                        }
                        setTitleVisibility(View.VISIBLE);
                        if (intentData.isHorizontal) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        setTitleMiddle(intentData.title);
                        operPanel = null;
                        if (intentData.url.contains("homeschoolcommunication/index.html")) {
                            ImageView iv_c = new ImageView(WebViewActivity.this);
                            iv_c.setImageResource(R.drawable.top_bar);
                            iv_c.setDuplicateParentStateEnabled(true);
                            setTitleRight(iv_c);
                        } else if (intentData.rights.size() == 0) {
                            setTitleRight((View) null);
                        } else if (intentData.rights.size() == 1) {
                            switch (intentData.rights.get(0).titleType) {
                                case 1:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        int imgid = getResources().getIdentifier(
                                                intentData.rights.get(0).rightTitle,
                                                "drawable", getPackageName());
                                        setTitleRightImage(imgid);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        } else {
                                            setRightEnabled(true);
                                        }
                                        return;
                                    }
                                case 2:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        setTitleRightByUrl(intentData.rights.get(0).rightTitle);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        } else {
                                            setRightEnabled(true);
                                        }
                                        return;
                                    }
                                case 3:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        setTitleRightByLocalResource(intentData.rights.get(0).rightTitle);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        } else {
                                            setRightEnabled(true);
                                        }
                                        return;
                                    }
                                default:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        setTitleRight(intentData.rights.get(0).rightTitle);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        }
                                    } else {
                                        setTitleRight((View) null);
                                    }
                                    break;
                            }
                        } else {
                            ImageView iv_m = new ImageView(WebViewActivity.this);
                            iv_m.setImageResource(R.drawable.top_bar);
                            iv_m.setDuplicateParentStateEnabled(true);
                            setTitleRight(iv_m);
                        }
                        break;
                    // Same as UPDATE_TITLE, except the title text stays as it is.
                    case UPDATE_TITLE_BUT_NOT_HEADER:// 刷新标题栏，不改标题文字
                        if (intentData.hide_title) {
                            setTitleVisibility(View.GONE);
                            return;
                        }
                        setTitleVisibility(View.VISIBLE);
                        if (intentData.isHorizontal) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        operPanel = null;
                        if (intentData.url.contains("homeschoolcommunication/index.html")) {
                            ImageView iv_c = new ImageView(WebViewActivity.this);
                            iv_c.setImageResource(R.drawable.top_bar);
                            iv_c.setDuplicateParentStateEnabled(true);
                            setTitleRight(iv_c);
                        } else if (intentData.rights.size() == 0) {
                            setTitleRight((View) null);
                        } else if (intentData.rights.size() == 1) {
                            switch (intentData.rights.get(0).titleType) {
                                case 1:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        int imgid = getResources().getIdentifier(
                                                intentData.rights.get(0).rightTitle,
                                                "drawable", getPackageName());
                                        setTitleRightImage(imgid);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        } else {
                                            setRightEnabled(true);
                                        }
                                        return;
                                    }
                                case 2:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        setTitleRightByUrl(intentData.rights.get(0).rightTitle);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        } else {
                                            setRightEnabled(true);
                                        }
                                        return;
                                    }
                                case 3:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        setTitleRightByLocalResource(intentData.rights.get(0).rightTitle);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        } else {
                                            setRightEnabled(true);
                                        }
                                        return;
                                    }
                                default:
                                    if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                        setTitleRight(intentData.rights.get(0).rightTitle);
                                        if (intentData.rights.get(0).disable) {
                                            setRightEnabled(false);
                                        } else {
                                            setRightEnabled(true);
                                        }
                                    } else {
                                        setTitleRight((View) null);
                                    }
                                    break;
                            }
                        } else {
                            ImageView iv_m = new ImageView(WebViewActivity.this);
                            iv_m.setImageResource(R.drawable.top_bar);
                            iv_m.setDuplicateParentStateEnabled(true);
                            setTitleRight(iv_m);
                        }
                        break;
                    case 0x000f0002:// 图片上传返回
                        PicturesUploadResult uploadResult = (PicturesUploadResult) msg.obj;
                        // A successful upload is remembered for clearPicturesUseless. The array
                        // [{name: result}] is serialized and then quoted again, so showImage
                        // receives it as a string that the page must parse.
                        picsUploadResults.add(uploadResult);
                        JSONArray imgs = new JSONArray();
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("name", uploadResult.result);
                            imgs.put(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (imgs.length() == 0) {
                            return;
                        }
                        mWebView.loadUrl("javascript: showImage(" + JSONObject.quote(imgs.toString()) + ")");
                        break;
                    case 0x000f0003:
                        // An upload failure only shows a message; the page is not told.
                        showMessage("图片上传失败！");
                        break;
                }
            }
        };
        return mHandler;
    }

    private PictureShowPanel pictureShowPanel;

    /**
     * The panel is created once. Deleting a picture reports its index to the page's
     * delImagesCallback.
     */
    public void showPicturesEditPanel(List<String> pictures, int selectedIndex) {
        if (pictureShowPanel == null) {
            pictureShowPanel = new PictureShowPanel(WebViewActivity.this,
                    new PictureShowPanel.onDataChangeListener() {

                        @Override
                        public void dataChange(int index, String picPath) {
                            mWebView.loadUrl("javascript:delImagesCallback('" + index + "')");
                        }
                    }, false);
        }

        pictureShowPanel.show(this, pictures, selectedIndex);
    }

    /**
     * Shows a right-hand image downloaded from url. The view is placed at once and sized when the
     * download completes; a failed download leaves it empty.
     */
    public void setTitleRightByUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;
        final ImageView right = new ImageView(this);
        right.setDuplicateParentStateEnabled(true);
        setTitleRight(right);
        FileCacheForImage.DownloadImage(url, right,
                new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onCompleted(View view, Bitmap image, String url,
                                            String cacheFilePath) {
                        right.setImageBitmap(image);
                        ViewGroup.LayoutParams lp = right.getLayoutParams();
                        lp.height = getTitleHeight();
                        // The width keeps the image's aspect ratio at the title bar's height: a
                        // 100×50 image in a 48px bar becomes 96px wide.
                        lp.width = (int) (lp.height / ((float) image.getHeight()) * ((float) image
                                .getWidth()));
                        right.setLayoutParams(lp);
                        right.setScaleType(ScaleType.FIT_END);
                    }

                    @Override
                    public void onFailed(View view, String url) {

                    }

                    @Override
                    public void onStarted(View view, String url) {

                    }
                });
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    /**
     * An empty name clears the right slot; a missing asset leaves an empty image view in place.
     */
    public void setTitleRightByLocalResource(String imgName) {
        if (TextUtils.isEmpty(imgName)) {
            setTitleRight((View) null);
            return;
        }
        final ImageView right = new ImageView(this);
        right.setDuplicateParentStateEnabled(true);
        setTitleRight(right);
        Bitmap bitmap = getImageFromAssetsFile(imgName);
        if (bitmap == null)
            return;
        right.setImageBitmap(bitmap);
        ViewGroup.LayoutParams lp = right.getLayoutParams();
        lp.height = getTitleHeight();
        lp.width = (int) (lp.height / ((float) bitmap.getHeight()) * ((float) bitmap.getWidth()));
        right.setLayoutParams(lp);
        right.setScaleType(ScaleType.FIT_END);
    }

    public void loadingMyWebView(String url) {
        // intentData.url is not changed, so a later reload goes back to the page in intentData.
        mWebView.loadUrl(url);
    }

    /**
     * Created while the activity is constructed on the main thread, so pay results are handled
     * there. It forwards memo, result and resultStatus to the page's GetAliPayResult.
     */
    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("memo", payResult.getMemo());
                        object.put("result", payResult.getResult());
                        object.put("resultStatus", payResult.getResultStatus());
                        mWebView.loadUrl("javascript: GetAliPayResult(" + object.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 支付宝支付业务
     */
    public void payV2(final String data) {
        // PayTask.payV2 blocks until the payment flow finishes, so it runs on its own thread and
        // hands the result map back through aliPayHandler.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WebViewActivity.this);
                Map<String, String> result = alipay.payV2(data, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * orderNum comes from setOrderNum. weixin_tran_no comes from startWeiXinPay and is reported by
     * PayReceiver.
     */
    public String orderNum;
    public String weixin_tran_no;
    /**
     * Broadcast time of the last handled pay broadcast, used to drop repeats.
     */
    private long lastPayInfoTime = 0;
    /**
     * Fragment set by registerClickBack; empty means no back handling registered by the page.
     */
    private String clickBackUrl = "";
    /**
     * Id of the growth entry last opened from the page; 0 means none is pending.
     */
    private int growth_id = 0;

    /**
     * Reports a payment broadcast to the page once per broadcast time, and only from the instance
     * on top.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every open web page receives the broadcast, but only the last activity in the host's
            // list acts. A null or empty list lets every instance act.
            List<Activity> activityList = HostImpl.getHostInterface(WebViewActivity.this).getActivities();
            if (activityList != null && activityList.size() > 0) {
                Activity currentActivity = activityList.get(activityList.size() - 1);
                if (currentActivity != WebViewActivity.this) {
                    return;
                }
            }
            String strAction = intent.getAction();
            if ("garneRio.EduYunClient.WXPay".equals(strAction)) {
                long time = intent.getLongExtra("broadcastTime", 0);
                // A broadcastTime not greater than the last one is ignored: two broadcasts stamped
                // 1000 produce one callback, and a missing time (0) is never reported.
                if (time <= lastPayInfoTime) {
                    return;
                }
                lastPayInfoTime = time;
                showMessage("订单号：" + weixin_tran_no);
                // The stored number is quoted as a script string; a null becomes "null" through
                // String.valueOf.
                mWebView.loadUrl("javascript: GetWeiXinPayResult(" + JSONObject.quote(String.valueOf(weixin_tran_no)) + ")");
            }
        }
    }

    // 网页加载出错时的处理
    private class MyWebViewClient extends BridgeWebViewClient {

        MyWebViewClient(BridgeWebView webView, Context mContext) {
            super(webView, mContext);
        }

        /**
         * Only main-frame 404 and 500 responses switch to the error layout; failed images or
         * scripts leave the page showing.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (request.isForMainFrame()) {
                int statusCode = errorResponse.getStatusCode();
                if (404 == statusCode || 500 == statusCode) {
                    mWebError = true;
                    webViewLoadError();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // On Android 6.0 and later, host lookup, connection and timeout failures of the main
            // frame show the reload layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上则用这个
                if (request.isForMainFrame()) {
                    int code = error.getErrorCode();//错误码能以此为依据作处理
                    if (code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT) {
                        mWebError = true;
                        webViewLoadError();
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This older overload acts only below 6.0, so one failure never triggers both paths.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下可以这样处理
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    mWebError = true;
                    webViewLoadError();
                }
            }
        }

    }
}
