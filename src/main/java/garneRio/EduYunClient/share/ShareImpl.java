/*
 * Shares a web link to QQ, QQ Zone, WeChat, WeChat Moments or Weibo through the Umeng ShareAction
 * API, and also offers in-app share targets. Callers set the content with setShare and optionally
 * a thumbnail with setBitmap, then open a bottom dialog with openShare or openAppShare. Tapping a
 * button calls the matching share method or the inherited listener, and the dialog is then
 * dismissed. Each external share first checks that its client app is installed, falls back to a
 * bundled icon when no thumbnail is set, and reports a successful share through finishCallBack.
 */
package garneRio.EduYunClient.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;

public class ShareImpl extends ShareUtil {
    /**
     * shareBitmap is the scaled thumbnail from setBitmap; defaultShareBitmap is decoded once from
     * R.drawable.icon_share in the constructor and is used whenever shareBitmap is null.
     */
    private Bitmap shareBitmap,defaultShareBitmap;
    /**
     * Thumbnails whose width or height exceeds this many pixels are rescaled in setBitmap.
     */
    private final static int BITMAP_SIZE=100;//分享缩略图Bitmap尺寸
    private SharePop sharePop;
    private ShareUtil.ShareEntity shareEntity;
    /**
     * Set only by openAppShare and passed unchanged to shareClass, shareFriend and shareGrowth.
     */
    private Object mAppParem;
    /**
     * Only a result triggers finishCallBack; start, error and cancel are ignored, so the finish
     * callback does not fire for failed or cancelled shares.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            finishCallBack();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Detects the Weibo client by scanning every installed package for the name com.sina.weibo,
     * compared in lower case; a missing PackageManager counts as not installed.
     */
    private boolean isSupportSina() {
        PackageManager pm = mActivity.getApplicationContext().getPackageManager();

        if (pm == null) {
            return false;
        }
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);

        for (PackageInfo pi : installedPackages) {
            String pkn = pi.packageName.toLowerCase(Locale.ENGLISH);

            if ("com.sina.weibo".equals(pkn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * finishListener and mFinishCallBack are inherited from ShareUtil; nothing happens when no
     * listener is set.
     */
    private void finishCallBack(){
        if(finishListener!=null) {
            finishListener.onFinish(mActivity.getApplicationContext(),mFinishCallBack);
        }
    }

    public ShareImpl(Activity activity) {
        super(activity);
        // The dialog is only constructed here; its views exist after its first show, when onCreate
        // runs.
        sharePop = new SharePop();
        defaultShareBitmap= BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),R.drawable.icon_share);
    }

    @Override
    public ShareImpl setShare(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
        // URLs that already contain "&version_dtl=" are left as they are; otherwise the url field
        // of the caller's entity is rewritten in place.
        if (shareEntity!=null && !TextUtils.isEmpty(shareEntity.url) && !shareEntity.url.contains("&version_dtl=")) {
            shareEntity.url= EduYunClientApp.addFlavorsParam(shareEntity.url);
        }
        return this;
    }

    @Override
    public ShareImpl setBitmap(Bitmap shareBitmap) {
        if (shareBitmap==null) {
            this.shareBitmap=null;
        }else {
            int w = shareBitmap.getWidth();
            int h = shareBitmap.getHeight();
            if (w > BITMAP_SIZE || h > BITMAP_SIZE) {// 设置图片缩放比
                float scale;
                int marginX = 0;
                int marginY=0;
                // The test reduces to w > h. For 400x200: scale = 100/200 = 0.5, cw = 100 - 200 =
                // -100, so marginX is 0 and the result is 200x100, with the shorter side set to
                // 100 px.
                if (w * BITMAP_SIZE > h * BITMAP_SIZE) {// 以高为基准
                    scale = (BITMAP_SIZE * 1.0f) / h;
                    float cw = BITMAP_SIZE - w * scale;
                    marginX = Math.max(0, (int) (cw * 0.5f));
                } else {//以宽为基准
                    // A square 300x300 gives scale 1/3 and ch = 0, so 100x100; a 50x200 image
                    // gives scale 2 and a 100x400 result.
                    scale = (BITMAP_SIZE * 1.0f) / w;
                    float ch= BITMAP_SIZE - h * scale;
                    marginY = Math.max(0, (int) (ch * 0.5f));
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);

                // createBitmap applies the matrix to the source rectangle, so the output size is
                // that rectangle times scale.
                this.shareBitmap = Bitmap.createBitmap(shareBitmap, marginX, marginY, w - marginX * 2, h - marginY * 2, matrix, false);
            } else {
                // Images no larger than 100 px on both sides are stored by reference without
                // copying.
                this.shareBitmap = shareBitmap;
            }
        }
        return this;
    }

    @Override
    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    @Override
    public void openShare() {
        // pop must run before showAppLayout, because applayout is looked up in onCreate, which
        // runs on the dialog's first show.
        sharePop.pop();
        sharePop.showAppLayout(false);
    }

    /**
     * 应用内部分享功能界面展示
     * @param mAppParem
     * 分享内容参数
     */
    @Override
    public void openAppShare(Object mAppParem) {
        this.mAppParem=mAppParem;
        sharePop.pop();
        sharePop.showAppLayout(true);
    }

    @Override
    public void shareQQ() {
        // The app check comes before the content check, so the not-installed message shows even
        // when setShare was never called.
        if (!Utility.isQQClientAvailable(mActivity)) {
            EduYunClientApp.getInstance(mActivity).showMessage("QQ应用未安装或版本过低");
            return;
        }
        // Without content from setShare, nothing is shared and no message is shown.
        if (shareEntity==null) {return;}
        Bitmap bitmap;
        if (shareBitmap==null) {
            bitmap=defaultShareBitmap;
        }else {
            bitmap=shareBitmap;
        }
        UMWeb web = new UMWeb(shareEntity.url);
        web.setTitle(shareEntity.title);//标题
        web.setThumb(new UMImage(mActivity, bitmap));  //缩略图
        web.setDescription(shareEntity.content);//描述
        // The other share methods repeat this build with a different platform and app check; the
        // listener's onResult is what reports completion.
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                .withMedia(web)
                .share();
    }

    @Override
    public void shareQQZone() {
        if (!Utility.isQQClientAvailable(mActivity)) {
            EduYunClientApp.getInstance(mActivity).showMessage("QQ应用未安装或版本过低");
            return;
        }
        if (shareEntity==null) {return;}
        Bitmap bitmap;
        if (shareBitmap==null) {
            bitmap=defaultShareBitmap;
        }else {
            bitmap=shareBitmap;
        }
        UMWeb web = new UMWeb(shareEntity.url);//连接地址
        web.setTitle(shareEntity.title);//标题
        web.setThumb(new UMImage(mActivity, bitmap));  //缩略图
        web.setDescription(shareEntity.content);//描述
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                .withMedia(web)
                .share();
    }

    @Override
    public void shareWechat() {
        if (!HostImpl.getHostInterface(mActivity).isWXAppInstalledAndSupported()) {
            EduYunClientApp.getInstance(mActivity).showMessage("微信应用未安装或版本过低");
            return;
        }
        if (shareEntity==null) {return;}
        Bitmap bitmap;
        if (shareBitmap==null) {
            bitmap=defaultShareBitmap;
        }else {
            bitmap=shareBitmap;
        }
        UMWeb web = new UMWeb(shareEntity.url);//连接地址
        web.setTitle(shareEntity.title);//标题
        web.setThumb(new UMImage(mActivity, bitmap));  //缩略图
        web.setDescription(shareEntity.content);//描述
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                .withMedia(web)
                .share();
    }

    @Override
    public void shareWXcircle() {
        if (!HostImpl.getHostInterface(mActivity).isWXAppInstalledAndSupported()) {
            EduYunClientApp.getInstance(mActivity).showMessage("微信应用未安装或版本过低");
            return;
        }
        if (shareEntity==null) {return;}
        Bitmap bitmap;
        if (shareBitmap==null) {
            bitmap=defaultShareBitmap;
        }else {
            bitmap=shareBitmap;
        }
        UMWeb web = new UMWeb(shareEntity.url);//连接地址
        web.setTitle(shareEntity.title);//标题
        web.setThumb(new UMImage(mActivity, bitmap));  //缩略图
        web.setDescription(shareEntity.content);//描述
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                .withMedia(web)
                .share();
    }

    @Override
    public void shareSina() {
        if (!isSupportSina()) {
            EduYunClientApp.getInstance(mActivity).showMessage("微博应用未安装或版本过低");
            return;
        }
        if (shareEntity==null) {return;}
        Bitmap bitmap;
        if (shareBitmap==null) {
            bitmap=defaultShareBitmap;
        }else {
            bitmap=shareBitmap;
        }
        UMWeb web = new UMWeb(shareEntity.url);//连接地址
        // Weibo differs from the others: the entity's content becomes the title, and the
        // description is a fixed phrase filled with the app name from R.string.app_name.
        web.setTitle(shareEntity.content);//标题
        web.setThumb(new UMImage(mActivity, bitmap));  //缩略图
        web.setDescription(String.format("我分享一个来自%s的",mActivity.getString(R.string.app_name)));//描述
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                .withMedia(web)
                .share();
    }

    /**
     * Bottom share dialog that uses the outer activity, the inherited listener and the outer share
     * methods.
     */
    private class SharePop extends AlertDialog implements View.OnClickListener {
        LinearLayout applayout;
        private View share_sina_rl;

        private SharePop() {
            super(mActivity);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.view_share_layout,null));
            applayout=(LinearLayout)findViewById(R.id.share_app_layout);
            share_sina_rl=findViewById(R.id.share_sina);
            findViewById(R.id.share_class).setOnClickListener(this);
            findViewById(R.id.share_friend).setOnClickListener(this);
            findViewById(R.id.share_growth).setOnClickListener(this);
            findViewById(R.id.share_wechat).setOnClickListener(this);
            findViewById(R.id.share_space).setOnClickListener(this);
            findViewById(R.id.share_space_1).setOnClickListener(this);
            findViewById(R.id.share_wxcircle).setOnClickListener(this);
            findViewById(R.id.share_qzone).setOnClickListener(this);
            findViewById(R.id.share_qq).setOnClickListener(this);
            findViewById(R.id.share_cancel).setOnClickListener(this);
            share_sina_rl.setOnClickListener(this);
            // Anchored to the bottom at full width with a slide animation; the transparent
            // background lets the inflated layout define the visible shape.
            Window window = this.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.gravity = Gravity.BOTTOM;
                attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
                attrs.windowAnimations = R.style.anim_slide_begin_bottom;
                window.setAttributes(attrs);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            setCanceledOnTouchOutside(true);
            // When EduYunClientApp.isShanxi() is true, the Weibo button and the share_space_1 view
            // are hidden.
            if (EduYunClientApp.isShanxi()) {
                share_sina_rl.setVisibility(View.GONE);
                findViewById(R.id.share_space_1).setVisibility(View.GONE);
            }
        }

        private void showAppLayout(boolean b) {
            applayout.setVisibility(b?View.VISIBLE:View.GONE);
        }

        private void hideSoftInput(Activity context) {
            // peekDecorView returns null before the window's decor exists, and the token is null
            // when the view is not attached; either case skips hiding the keyboard.
            View v = context.getWindow().peekDecorView();;
            if (null != v && null != v.getWindowToken()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                }
            }
        }

        private void pop(){
            // Nothing happens while the dialog is already visible, so repeated open calls neither
            // re-hide the keyboard nor re-show it.
            if (!isShowing()) {
                hideSoftInput(mActivity);
                show();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.share_class:
                    // In-app targets do nothing without a listener; with one, the stored mAppParem
                    // is passed and finishCallBack runs at once, while external targets wait for
                    // the Umeng result.
                    if(listener!=null) {
                        listener.shareClass(mAppParem);
                        finishCallBack();
                    }
                    break;
                case R.id.share_friend:
                    if(listener!=null) {
                        listener.shareFriend(mAppParem);
                        finishCallBack();
                    }
                    break;
                case R.id.share_growth:
                    if(listener!=null) {
                        listener.shareGrowth(mAppParem);
                        finishCallBack();
                    }
                    break;
                case R.id.share_qq:
                    shareQQ();
                    break;
                case R.id.share_qzone:
                    shareQQZone();
                    break;
                case R.id.share_sina:
                    shareSina();
                    break;
                case R.id.share_wechat:
                    shareWechat();
                    break;
                case R.id.share_wxcircle:
                    shareWXcircle();
                    break;
                default:
                    break;
            }
            // Every click dismisses the dialog, including cancel, share_space, share_space_1 and
            // targets whose app check failed.
            dismiss();
        }
    }
}
