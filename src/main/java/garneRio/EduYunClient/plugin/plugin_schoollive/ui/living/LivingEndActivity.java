/*
 * Shows the summary after a live broadcast ends: the current user's avatar and nickname plus the
 * duration, viewer count, score and likes carried by the EndLiveEntity passed through go(). The
 * share buttons build one ShareUtil on first use, configured with a share link for this live, and
 * report each completed share back to the server with its share type. Both the back-home button
 * and the system Back key go through onBackPressed to SchoolLiveHomeActivity. Without an entity
 * the statistics stay unfilled and every share button does nothing.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 直播结束界面
 */
public class LivingEndActivity extends BaseActivity {
    /**
     * Summary passed in by go(); null if the activity is started without it.
     */
    private EndLiveEntity mEntity;

    /**
     * Entry point; the entity travels as a serializable extra under "IntentData", the key onCreate
     * reads.
     */
    public static void go(Context context,EndLiveEntity mEntity){
        Intent intent = new Intent(context,LivingEndActivity.class);
        intent.putExtra("IntentData",mEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_living_end);
        mEntity = (EndLiveEntity) getIntent().getSerializableExtra("IntentData");
        initView();
        // initView runs first so the avatar, name and buttons appear even without an entity;
        // initData dereferences mEntity and so is skipped when it is null.
        if(mEntity == null) return;
        initData();
    }
    private void initData() {
        // Values are inserted through format resources, so their placement and wording come from
        // the string definitions.
        tv_time.setText(getResources().getString(R.string.live_time_span,mEntity.time_span));
        tv_people_number.setText(getResources().getString(R.string.integer_str,mEntity.view_count));
        tv_integration_number.setText(getResources().getString(R.string.integer_str,mEntity.score));
        tv_praise_number.setText(getResources().getString(R.string.integer_str,mEntity.amazing));
    }
    private CircleImageView iv_header;
    private TextView tv_name,tv_time,tv_people_number,tv_integration_number,tv_praise_number;
    private void initView() {
        iv_header = findViewById(R.id.iv_header);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_people_number = findViewById(R.id.tv_people_number);
        BaseData user = BaseData.getInstance(this);
        // The avatar comes from the logged-in user's BaseData, not from the entity, with the
        // default head drawable as placeholder.
        FileCacheForImage.DisplayImage(user.img_thumbnail,iv_header,new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
        tv_name.setText(user.nick_name);
        tv_integration_number = findViewById(R.id.tv_integration_number);
        tv_praise_number = findViewById(R.id.tv_praise_number);
        btn_back_home = findViewById(R.id.btn_back_home);
        btn_back_home.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_qq).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_wechat).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_wxcircle).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_qzone).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_sina).setOnClickListener(mUnDoubleClickListener);
    }
    private Button btn_back_home;
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.btn_back_home://返回直播首页
                        // Delegates to onBackPressed so the button and the Back key share one
                        // navigation path.
                        onBackPressed();
                        break;
                    case R.id.share_qq:
                        // Sharing needs mEntity for the live id and link, so each share case
                        // returns early when it is null, before checkShareUtil dereferences it.
                        if(mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareQQ();
                        break;
                    case R.id.share_qzone:
                        if(mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareQQZone();
                        break;
                    case R.id.share_sina:
                        if(mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareSina();
                        break;
                    case R.id.share_wechat:
                        if(mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareWechat();
                        break;
                    case R.id.share_wxcircle:
                        if(mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareWXcircle();
                        break;
                }
            }
        };
    }
    private ShareUtil mShareUtil;
    /**
     * Builds the ShareUtil only once; the cover bitmap check below runs on every call, so a cover
     * that reaches the cache after the first share can still be attached on a later one.
     */
    private void checkShareUtil(){
        if(mShareUtil == null){
            mShareUtil = ShareUtil.build(this);
            mShareUtil.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object obj) {
                    // Only Integer results are treated as a share type and reported to the server;
                    // other objects are ignored.
                    if(obj instanceof Integer){
                        int shareType = (int) obj;//分享完成后回调服务器
                        SchoolLiveNetUtils.shareLiveCallback(LivingEndActivity.this,shareType);
                    }
                }
            });


            mShareUtil.setFinishCallBack(mEntity.live_id);
            ShareUtil.ShareEntity share = new ShareUtil.ShareEntity();
            // The link is built from the current user's uid and the live id; title and content
            // both use the same string resource.
            share.url = NetworkUtils.getShareSchoolLiveUrl(BaseData.getInstance(this).uid,mEntity.live_id);
            share.title = getResources().getString(R.string.school_living_share);
            share.content = getString(R.string.school_living_share);
            mShareUtil.setShare(share);
        }
        if(mShareUtil.getShareBitmap() == null){
            // Uses the live cover only if the image cache already holds it; when it does not, no
            // bitmap is set on this call.
            Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(mEntity.cover);
            if(bitmap != null)
                mShareUtil.setBitmap(bitmap);//使用封面
        }
    }

    @Override
    public void onBackPressed() {
        BackActivity(SchoolLiveHomeActivity.class);//回退至直播首页
    }

}
