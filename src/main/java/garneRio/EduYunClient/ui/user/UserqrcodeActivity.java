/*
 * Shows a QR code for a user's personal string plus the nickname and signature passed in through
 * ActivityUserqrcodeIntentData, and shares it with ShareImpl from the title's right button. The QR
 * bitmap is built at once. If the data has an avatar URL, the avatar is downloaded, kept in
 * headBitmap for sharing, and the QR is built again. onClickRight sets up the share on the first
 * tap, and later taps swap in the avatar only if it arrived after that. UMShareAPI receives
 * activity results and is released on destroy.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import garneRio.EduYunClient.IntentData.ActivityUserqrcodeIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.share.ShareImpl;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 用户的二维码页面
 */

public class UserqrcodeActivity extends BaseTitleActivity {
    private ActivityUserqrcodeIntentData intentData;
    private ImageView image;
    private TextView nickName;
    private TextView autograph;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before init(), since setData() reads intentData.
        getIntentData();
        setContentView(R.layout.activity_user_qr_code);
        init();
        // The same string is both the QR content and the shared link.
        shareUrl= QR_StrUtil.getPersionQrStr(this,intentData.u_id);
        this.getResources().getDimensionPixelOffset(R.dimen.qrcode_size);
        final Bitmap qrcode= CommonUtilsManager.getQRCodeBitmap(shareUrl,null);
        if (qrcode!=null)image.setImageBitmap(qrcode);
        if (!TextUtils.isEmpty(intentData.img)) {
            // Runs only when an avatar URL is present; on failure the first QR bitmap stays shown
            // and headBitmap stays null.
            FileCacheForImage.DownloadImage(intentData.img, image, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View v, String url) {

                }

                @Override
                public void onCompleted(View v, Bitmap bitmap, String cacheUrl, String sourceurl) {
                    // Kept for onClickRight, which may already have shared with the default head
                    // and will swap this in on the next tap.
                    headBitmap = bitmap;
                    Bitmap newQrcode= CommonUtilsManager.getQRCodeBitmap(shareUrl,null);
                    if (newQrcode!=null){
                        image.setImageBitmap(newQrcode);
                        // the previously shown code is no longer displayed
                        qrcode.recycle();
                    }
                }

                @Override
                public void onFailed(View v, String message) {
                }
            });
        }
    }
    /**
     * The extra key "IntentData" has to match the one getIntentData() reads.
     */
    public static void go(Context c, ActivityUserqrcodeIntentData intentData){
        Intent intent=new Intent(c,UserqrcodeActivity.class);
        intent.putExtra("IntentData",intentData);
        c.startActivity(intent);
    }
    protected void getIntentData(){
        intentData=(ActivityUserqrcodeIntentData) getIntent().getSerializableExtra("IntentData");
    }
    private void init(){
        image=(ImageView)findViewById(R.id.user_qr_code);
        nickName=(TextView)findViewById(R.id.user_nick_name);
        autograph=(TextView)findViewById(R.id.user_singna_true);
        setData();
    }
    private void setData(){
        nickName.setText(intentData.nick_name);
        autograph.setText(intentData.remark);
    }
    @Override
    public void initTitle() {
        // Shows 我的二维码 when the shown u_id equals the logged-in uid, otherwise TA的二维码.
        if (intentData.u_id==BaseData.getInstance(this).uid)
            setTitleMiddle("我的二维码");
        else
            setTitleMiddle("TA的二维码");
        setDefaultBack();
        setTitleRightImage(R.drawable.web_share_button);
    }

    @Override
    protected void onDestroy() {
        // Releases the share SDK's hold on this activity before the base teardown.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so that share flows returning through this activity
        // are completed.
        UMShareAPI.get( UserqrcodeActivity.this ).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * Built on the first share tap and reused afterwards, so its entity is set only once.
     */
    ShareImpl uMmanager;
    String shareUrl;
    /**
     * True once the share holds its final image: either there is no avatar URL, or the downloaded
     * avatar has been set.
     */
    boolean setBitmap=false;
    Bitmap headBitmap;
    @Override
    public void onClickRight() {
        if (uMmanager==null) {
            uMmanager = new ShareImpl(this);
            ShareUtil.ShareEntity uMentity = new ShareUtil.ShareEntity();
            uMentity.url = shareUrl;
            uMentity.title = "分享了个人名片";
            uMentity.content = intentData.nick_name + "  守护号:" + intentData.u_id;
            uMmanager.setShare(uMentity);
            Bitmap bitmap=null;
            // Example: with an avatar URL whose download has not finished, bitmap stays null, the
            // default head is used and setBitmap stays false; with no URL the default head is
            // final and setBitmap becomes true.
            if (TextUtils.isEmpty(intentData.img)){
                setBitmap=true;
            }else if (headBitmap!=null){
                bitmap=headBitmap;
                setBitmap=true;
            }
            if (bitmap==null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.growth_default_head);
            }
            uMmanager.setBitmap(bitmap);
        }
        // After a first tap that used the default head, a later tap once the download has finished
        // replaces it with the avatar, and this happens only once.
        if(!setBitmap&&headBitmap!=null) {
            setBitmap=true;
            uMmanager.setBitmap(headBitmap);
        }
        uMmanager.openShare();
    }
}
