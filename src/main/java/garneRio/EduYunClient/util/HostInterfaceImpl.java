/*
 * Gathers app-wide services behind one object: topic lists with change listeners, a weak handle on
 * the foreground activity, the activity registry and shared helpers held by the application,
 * factories for common views and dialogs, network and decode tasks, and navigation to user, image
 * and picture screens. Most methods delegate to the application instance given to the constructor,
 * or start a screen with intent extras. State lives in the topic lists, the top-activity reference
 * and the cached personal-center result. Topic readers see data only after resetTopicBeans and
 * hear later resets through addTopicChangeListener.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.emoji.EmojiLayout;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.share.ShareImpl;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.onDecodeDrawableListener;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.onTopicBeanChangeListener;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.common.CommonRefreshViewHeader;
import garneRio.EduYunClient.ui.common.PicturePanelImpl;
import garneRio.EduYunClient.ui.common.SelectDateTimeImpl;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.ui.picture.PictureActivity;
import garneRio.EduYunClient.ui.user.HeaddfriendActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.ui.user.HereportfriendActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;
import garneRio.EduYunClient.ui.user.UserCenterActivity;
import garneRio.EduYunClient.util.video.CompressListener;
import garneRio.EduYunClient.util.video.CompressorUtils;

public class HostInterfaceImpl {

    /**
     * Used as the Context for every view built here and as the holder of the shared helpers and
     * the activity list.
     */
    private EduYunClientApp mContext;

    /**
     * Weak so tracking the foreground activity does not keep a finished one alive; get may return
     * null once it is collected.
     */
    private WeakReference<Activity> mTopActivity;

    /**
     * Stays null until the first non-null value is set.
     */
    private PersonalCenterResult mSchoolLivePersonal;

    public HostInterfaceImpl(EduYunClientApp mContext) {
        this.mContext = mContext;
    }

    /**
     * Refilled in place by resetTopicBeans; the getter returns this same list, so callers see
     * later resets without fetching again.
     */
    private final List<TopicBean> mTopicBeans = new ArrayList<>();
    /**
     * Holds the topics whose canPublish is true, in their original order.
     */
    private final List<TopicBean> mPublishTopicBeans = new ArrayList<>();
    private final ArrayList<onTopicBeanChangeListener> mTopicChangeListeners = new ArrayList<>();

    public void addTopicChangeListener(onTopicBeanChangeListener l) {
        // Null and already registered listeners are ignored, so each listener is notified once per
        // reset.
        if (l != null && !mTopicChangeListeners.contains(l)) {
            mTopicChangeListeners.add(l);
        }
    }

    public void removeTopicChangeListener(onTopicBeanChangeListener l) {
        if (l != null) {
            mTopicChangeListeners.remove(l);
        }
    }

    public void resetTopicBeans(List<TopicBean> beans) {
        // Both lists are cleared first, so a null or empty argument leaves them empty and still
        // notifies listeners.
        mTopicBeans.clear();
        mPublishTopicBeans.clear();
        if (beans != null && beans.size() > 0) {
            mTopicBeans.addAll(beans);
            for (TopicBean b : beans) {
                if (b.canPublish()) {
                    mPublishTopicBeans.add(b);
                }
            }
        }
        // Iterates over a copy so a listener may add or remove itself inside onTopicBeanChange
        // without a ConcurrentModificationException.
        for (onTopicBeanChangeListener l : (ArrayList<onTopicBeanChangeListener>) mTopicChangeListeners.clone()) {
            l.onTopicBeanChange();
        }
    }

    public List<TopicBean> getTopicBeans() {
        return mTopicBeans;
    }

    public List<TopicBean> getPublishTopicBeans() {
        return mPublishTopicBeans;
    }

    public void setTopActivity(Activity a) {
        // A null argument keeps the previous top activity rather than clearing it.
        if (a != null) {
            mTopActivity = new WeakReference<>(a);
        }
    }

    public boolean isTopActivity(Activity a) {
        // Compares by identity; false when nothing was set or the referenced activity has been
        // collected.
        if (a != null && mTopActivity != null && a == mTopActivity.get()) {
            return true;
        }
        return false;
    }

    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }

    public OSSUtil getOSSUtil() {
        return mContext.ossImpl;
    }

    public ResourcesUtil getResourcesUtil() {
        return mContext.resourcesUtil;
    }

    public String MD5(String md5) {
        return EduYunClientApp.GetMD5(md5);
    }

    public String MD5Encrypt(String md5) {
        return EduYunClientApp.MD5Encrypt(md5);
    }

    public void activityCreate(Activity a) {
        // activityCreate and activityDestroy keep the application's list in step; getActivities
        // returns that list itself, not a copy.
        mContext.mAppActivities.add(a);
    }

    public void activityDestroy(Activity a) {
        mContext.mAppActivities.remove(a);
    }

    public List<Activity> getActivities() {
        return mContext.mAppActivities;
    }

    public View getDefauleBackView() {
        ImageView image = new ImageView(mContext);
        image.setImageResource(R.drawable.backgray);
        // The image takes its drawable state from its parent, so pressed or focused state of the
        // container shows on it.
        image.setDuplicateParentStateEnabled(true);
        return image;
    }

    public View getRefreshViewHeader() {
        return new CommonRefreshViewHeader(mContext);
    }

    public View getRefreshViewFooter() {
        return new HomeRefreshViewFooter(mContext);
    }

    public int getRefreshPinnedTime() {
        return 0;
    }

    public View getFootGifview() {
        GifImageView gifImage = new GifImageView(mContext);
        gifImage.setImageResource(R.drawable.bottomloading);
        return gifImage;
    }

    public OperateDialog getBottomOperateDialog(Activity activity, CharSequence[] contents) {
        // No title, with a cancel entry.
        return getBottomOperateDialog(activity, null, contents, true);
    }

    public OperateDialog getBottomOperateDialog(Activity activity, CharSequence title, CharSequence[] contents, boolean needCancel) {
        return new CommonBottomOperateDialog(activity, title, contents, needCancel);
    }

    public void startTcp(int resultid, int ID, String ActionUrl, onTcpListener listener) {
        // Overloads without an Activity build the TcpClient on the application context, and the
        // forms without obj pass null. Every call starts a new client.
        startTcp(resultid, ID, ActionUrl, null, listener);
    }

    public void startTcp(int resultid, int ID, String ActionUrl, Object obj, onTcpListener listener) {
        new TcpClient(mContext, resultid, ID, ActionUrl, obj, listener).start();
    }

    public void startTcp(Activity activity, int resultid, int ID, String ActionUrl, onTcpListener listener) {
        startTcp(activity, resultid, ID, ActionUrl, null, listener);
    }

    public void startTcp(Activity activity, int resultid, int ID, String ActionUrl, Object obj, onTcpListener listener) {
        // Same as above but the client is built on the given activity.
        new TcpClient(activity, resultid, ID, ActionUrl, obj, listener).start();
    }

    public void getPersonInfo(long mUid, onPersonListener listener) {
        FriendImpl.getPersonInfo(mContext, listener, mUid);
    }

    public CommonDialog getCommonDialog(Activity activity) {
        return new CommonDialogImpl(activity);
    }

    public SelectDateTime getSelectDateTime(Activity activity) {
        return new SelectDateTimeImpl(activity);
    }

    public void decodeDrawables(ImageView image, int sign, String path, onDecodeDrawableListener listener, int expect_size) {
        new DecodeDrawablesUtil(image, sign, path, listener, expect_size).start();
    }

    public void goUserCenterActivity(Activity activity, long uid) {
        // A uid equal to the one stored in BaseData opens UserCenterActivity with no extras; any
        // other uid opens HecenterActivity carrying the uid under the key uid.
        if (BaseData.getInstance(activity).uid == uid) {
            activity.startActivity(new Intent(activity, UserCenterActivity.class));
        } else {
            Intent intent = new Intent(activity, HecenterActivity.class);
            intent.putExtra("uid", uid);
            activity.startActivity(intent);
        }
    }

    public void goResetphoneActivity(Activity activity, long uid) {
        activity.startActivity(new Intent(activity, ResetphoneActivity.class));
    }

    public void goApplyFriendActivity(Activity activity, long uid) {
        Intent intent = new Intent();
        // The target id goes under the key heuid, unlike the uid key used by the center and report
        // screens.
        intent.putExtra("heuid", uid);
        intent.setClass(activity, HeaddfriendActivity.class);
        activity.startActivity(intent);
    }

    public void goReportActivity(Activity activity, long uid) {
        Intent intent = new Intent(activity, HereportfriendActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    public ShareUtil getShareUtil(Activity activity) {
        return new ShareImpl(activity);
    }

    public void imageDetail(Activity activity, String imgurl, boolean show_position) {
        // A null or empty URL opens nothing; otherwise it becomes a one-item list shown at index
        // zero.
        if (TextUtils.isEmpty(imgurl)) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(imgurl);
        imageDetail(activity, list, 0, show_position);
    }

    public void imageDetail(Activity activity, List<String> imgurls, int curren_index, boolean show_position) {
        // Nothing opens for a null or empty list; curren_index is passed through without range
        // checking.
        if (imgurls == null || imgurls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, ImageDetailActivity.class);
        ArrayList<String> list;
        // An ArrayList goes into the intent as is and other lists are copied, because
        // putStringArrayListExtra needs an ArrayList.
        if (imgurls instanceof ArrayList) {
            list = (ArrayList<String>) imgurls;
        } else {
            list = new ArrayList<>(imgurls);
        }
        intent.putStringArrayListExtra("extra_image_url_list", list);
        intent.putExtra("extra_image_index", curren_index);
        intent.putExtra("extra_position_visible", show_position);
        activity.startActivity(intent);
    }

    public void showPicture(Activity activity, String path, String url) {
        PictureActivity.showPicture(activity, path, url);
    }

    public void launchWebShare(Activity activity, Loading.LoadUtil loadUtil, int appId) {
        Utils_WebShare.launchWebShare(activity, loadUtil, appId);
    }

    public void showMessage(String message) {
        mContext.showMessage(message);
    }

    public int getAppVersionCode() {
        return mContext.getAppVersionCode();
    }

    public String getAppVersionName() {
        return mContext.getAppVersionName();
    }

    public PicturePanel getPicturePanel(Activity activity, List<ImageBean> datas, Map<UUID, Integer> progressMap) {
        return new PicturePanelImpl(activity, datas, progressMap);
    }

    public HttpProxyCacheServer getHttpProxyCacheServer() {
        return mContext.mHttpServer;
    }

    public boolean isWXAppInstalledAndSupported() {
        // A new API object is created and registered with the configured app id on every call.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);
        api.registerApp(AppKeyConfig.WECHAT_ID);
        // True only when the app is installed and its supported API level is at least the SDK's
        // own Build.SDK_INT.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SDK_INT;
    }

    /**
     * Runs the compressor and reports through handler messages: on success msg.obj holds the
     * output path, on failure the reason string. The context must be an Activity, because it is
     * cast to one.
     */
    public void compressVideo(String imagePath, String currentOutputVideoPath, final Context context, final Handler handler) {
        CompressorUtils compressorUtils = new CompressorUtils(imagePath, currentOutputVideoPath, (Activity) context);
        compressorUtils.execCommand(new CompressListener() {
            @Override
            public void onExecSuccess(final String message) {
                Message msg = handler.obtainMessage();
                // Receivers tell success from failure by the what value alone.
                msg.what = 303317920;
                // Sends the caller's output path, not the message string from the compressor.
                msg.obj = currentOutputVideoPath;
                handler.sendMessage(msg);
            }

            @Override
            public void onExecFail(final String reason) {
                Message msg = handler.obtainMessage();
                // The failure what value differs from the success one by one.
                msg.what = 303317921;
                msg.obj = reason;
                handler.sendMessage(msg);
            }

            @Override
            public void onExecProgress(final String message) {

            }
        });
    }


    public PersonalCenterResult getSchoolLivePersonal() {
        return mSchoolLivePersonal;
    }

    public void setSchoolLivePersonal(PersonalCenterResult personal) {
        // Null is ignored, so once set the cached result cannot be cleared through this method.
        if (personal != null) {
            mSchoolLivePersonal = personal;
        }
    }

    public View getEmojiLayout(EditText editText) {
        return getEmojiLayout(editText, false);
    }

    public View getEmojiLayout(EditText editText, boolean displaySelectGroupListItemView) {
        // Built on the application context, not on the caller's activity.
        EmojiLayout emojiLayout = new EmojiLayout(mContext, displaySelectGroupListItemView);
        emojiLayout.setTargetEdit(editText);
        return emojiLayout;
    }

}
