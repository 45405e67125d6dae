/*
 * Shows the detail screen for one film-review article. It reads the article passed in the
 * launching intent and fetches its details from the server. It then fills in the author, titles,
 * HTML body, picture, rank, vote count and a vote button, and offers sharing to WeChat. The latest
 * fetched details are kept in resultData, and the share dialog will not open until that field is
 * set. A successful vote, or a share the server confirms, triggers getDetailData(false), which
 * refreshes rank, votes and the vote button without redrawing the author and article fields.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewShareCallbackResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielreviewArticleDetailsResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielreviewVoteResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.PlusOneAnimUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.TopLLAnimUtils;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class FilmReviewDetailActivity extends BaseTitleActivity {
    private ScrollView sv_all;
    private LinearLayout ll_all;
    private TextView tv_plus, tv_num, tv_title1, tv_id, tv_title, tv_school, tv_nodata, tv_no, tv_class, tv_teacher, tv_name;
    private WebView tv_context;
    private ImageView iv_status, iv_type, iv_pic;
    private CircleImageView iv_head;
    private TranslateAnimation hiddenAmin;
    /**
     * Placeholder drawables, loaded once in initView so every fallback reuses the same instances.
     */
    private Drawable drawableHead;
    private Drawable drawablePic;
    private FielReviewListResult.FielReviewArticle mArticle;
    /**
     * Created lazily by initShareManager on the first dialog open. Later opens reuse the url,
     * title and content taken from resultData at that moment.
     */
    private ShareUtil uMmanager;
    /**
     * Set when the author head image finishes downloading, then attached to the share manager the
     * next time the share dialog opens.
     */
    private Bitmap shareBitmap = null;
    /**
     * Stays null until the first successful fetch, and showBottomDialog returns early while it is
     * null.
     */
    private FielreviewArticleDetailsResult resultData;
    /**
     * Prepended to the article HTML so its paragraphs render in grey #555555.
     */
    public static final String CSS_STYLE = "<style>"
            + "* p {color:#555555;}"
            + "</style>";
    @Override
    public void initTitle() {
        setTitleMiddle("他的作品");
        setDefaultBack();
        setTitleRightImage(R.drawable.fenxiang_sx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_review_detail);
        // Order matters: getDetailData needs mArticle.id from the intent and the views bound in
        // initView.
        getIntentData();
        initView();
        getDetailData(true);
    }
private void initView(){
    tv_plus = findViewById(R.id.tv_plus);
    tv_name = findViewById(R.id.tv_name);
    tv_id = findViewById(R.id.tv_id);
    tv_num = findViewById(R.id.tv_num);
    tv_no = findViewById(R.id.tv_no);
    tv_teacher = findViewById(R.id.tv_teacher);
    tv_school = findViewById(R.id.tv_school);
    tv_class = findViewById(R.id.tv_class);
    tv_title = findViewById(R.id.tv_title);
    tv_title1 = findViewById(R.id.tv_title1);
    tv_context = findViewById(R.id.tv_context);
    iv_status = findViewById(R.id.iv_status);
    iv_type = findViewById(R.id.iv_type);
    iv_pic = findViewById(R.id.iv_pic);
    ll_all = findViewById(R.id.ll_all);
    iv_head = findViewById(R.id.iv_head);
    sv_all = findViewById(R.id.sv_all);
    tv_nodata = findViewById(R.id.tv_nodata);

    // Moves the view from its own position upward by its full height (toY is -1 relative to
    // itself) over 500 ms.
    hiddenAmin = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f);
    hiddenAmin.setDuration(500);
    Resources res = getResources();
    drawableHead = res.getDrawable(R.drawable.defaulthead);
    drawablePic = res.getDrawable(R.drawable.zhanweifu_neiye);
}

    @Override
    public void onClickRight() {
        super.onClickRight();
        showBottomDialog();
    }

    private void showBottomDialog() {
        // Without fetched details there is no share url, title or content, so tapping share before
        // the first successful load does nothing.
        if(resultData==null)
            return;
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_weixin_share, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Docks the dialog at the bottom at full width with content height. The changed attributes
        // take effect only once written back with setAttributes.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
        // Builds the share manager on the first open and attaches the head bitmap if it arrived
        // since then. This runs before any share button can be tapped.
        initShareManager();
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.share_wxcircle).setOnClickListener(new View.OnClickListener() {//朋友圈
            @Override
            public void onClick(View v) {
                uMmanager.shareWXcircle();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {//微信
            @Override
            public void onClick(View v) {
                uMmanager.shareWechat();
                dialog.dismiss();
            }
        });
    }

    private void initShareManager() {
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = resultData.share_url;
            entity.content = resultData.share_content;
            entity.title = resultData.share_title;
            uMmanager.setShare(entity);
            // When a share finishes, the share is reported to the server through shareResult.
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object obj) {
                    shareResult();
                }
            });
        }
        // The head image can finish downloading after the manager was built, so each dialog open
        // checks for it and attaches it once.
        if (shareBitmap != null && uMmanager.getShareBitmap() == null){
            uMmanager.setBitmap(shareBitmap);
        }
    }
    private void getIntentData() {
        // The caller must pass the article under the key "IntentData". Its id is used by every
        // request, so it must be non-null.
        mArticle = (FielReviewListResult.FielReviewArticle) getIntent().getSerializableExtra("IntentData");
    }
    /**
     * With isFirst true, the loading indicator is shown and the author and article fields are
     * filled. With false, the refresh is silent and only rank, vote count and vote button change
     * on success.
     */
    private void getDetailData(boolean isFirst) {
        if (isFirst)
            showLoad();
        // When offline, a message is shown, the indicator is dismissed if this call showed it, and
        // no request is sent.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络连接失败");
            if (isFirst)
            dismissLoad();
            return;
        }
        FielreviewArticleDetailsResult.getFielreviewArticleDetailsResult(this, mArticle.id, new OnResultListener<FielreviewArticleDetailsResult>() {
            @Override
            public void onResult(FielreviewArticleDetailsResult result, String msg) {
                    // The indicator is dismissed before the result is checked, so it closes on
                    // both success and failure.
                    if (isFirst)
                    dismissLoad();
                if (result != null) {
                    resultData = result;
                    if (isFirst) {
                        tv_nodata.setVisibility(View.GONE);
                        sv_all.setVisibility(View.VISIBLE);
                        ll_all.setVisibility(View.VISIBLE);
                        String head = resultData.author_img;
                        // The tag holds the URL currently shown. An empty URL resets it to the
                        // default head, and a URL equal to the tag is not downloaded again.
                        if (TextUtils.isEmpty(head)) {
                            iv_head.setTag(null);
                            iv_head.setImageDrawable(drawableHead);
                        } else if (!head.equals(iv_head.getTag())) {
                            iv_head.setTag(head);
                            FileCacheForImage.DownloadImage(head, iv_head, new FileCacheForImage.SimpleDownCaCheListener(drawableHead) {
                                @Override
                                public void onCompleted(View view, Bitmap bitmap, String ImageName, String path) {
                                    super.onCompleted(view, bitmap, ImageName, path);
                                    // The downloaded head bitmap becomes the share thumbnail.
                                    shareBitmap = bitmap;

                                }
                            });
                        }
                        tv_name.setText(resultData.author_name);
                        tv_id.setText("编号:" + resultData.article_num);
                        tv_teacher.setText(resultData.tutor);
                        tv_school.setText(resultData.school_name);
                        tv_class.setText(resultData.grade_class);
                        tv_title.setText(resultData.article_title);

                        // A show_article_subtitle of 0 hides the subtitle, and any other value
                        // shows it. The text is set either way.
                        if(resultData.show_article_subtitle==0)
                            tv_title1.setVisibility(View.GONE);
                        else
                            tv_title1.setVisibility(View.VISIBLE);

                        tv_title1.setText(resultData.article_subtitle);
                        // The article body is loaded as utf-8 text/html with no base URL, so it is
                        // prefixed with CSS_STYLE for its styling.
                        tv_context.loadDataWithBaseURL(null, CSS_STYLE + resultData.article_details, "text/html", "utf-8", null);

                        FileCacheForImage.setImageUrl(iv_pic,resultData.article_img,drawablePic);

                        // Only recommend_type 1 and 2 set a badge image. Any other value leaves
                        // iv_type as the layout defines it.
                        if (resultData.recommend_type == 1) {
                            iv_type.setImageDrawable(getResources().getDrawable(R.drawable.xiantuixuan_xiao));
                        } else if (resultData.recommend_type == 2) {
                            iv_type.setImageDrawable(getResources().getDrawable(R.drawable.shituixuan_xiao));
                        }
                    }
                    // Rank and vote count are outside the isFirst block, so every successful
                    // fetch, including a refresh after a vote or share, updates them.
                    tv_no.setText("排名:"+resultData.rank_no);
                    tv_num.setText(resultData.vote_num+"票");

                    // vote_status 0 shows an image with no click action. Status 1 makes a tap
                    // vote, and status 2 makes a tap open the share dialog. Any other value leaves
                    // the previous image and listener in place.
                    switch (resultData.vote_status) {
                        case 0:
                            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.mingtianzailai));
                            // Clears any listener left by an earlier fetch where the status was 1
                            // or 2.
                            iv_status.setOnClickListener(null);
                            break;
                        case 1:
                            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.toupiao));
                            iv_status.setOnClickListener(new UnDoubleClickListener() {
                                @Override
                                public void onUnDoubleClick(View v) {
                                    voteResult();
                                }
                            });
                            break;
                        case 2:
                            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.zaitouyipiao));
                            iv_status.setOnClickListener(new UnDoubleClickListener() {
                                @Override
                                public void onUnDoubleClick(View v) {
                                    showBottomDialog();
                                }
                            });
                            break;
                    }

                } else {
                    // A null result, even from a silent refresh, hides the content, shows the
                    // no-data view and displays the server message.
                    tv_nodata.setVisibility(View.VISIBLE);
                    sv_all.setVisibility(View.GONE);
                    ll_all.setVisibility(View.GONE);
                    showMessage(msg);
                }
            }
        });
    }

    /**
     * Sends a vote for mArticle.id after a network check.
     */
    private void voteResult() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络连接失败");
            return;
        }
        FielreviewVoteResult.getFielreviewVoteResult(this, (long) mArticle.id, new OnResultListener<FielreviewVoteResult>() {
            @Override
            public void onResult(FielreviewVoteResult result, String msg) {
                if (result != null) {
                    // A positive res means the vote was accepted. The tv_plus label is shown and
                    // animated via TopLLAnimUtils with STATE_HIDDEN and 2000, then a silent
                    // refresh pulls the new rank and count. Otherwise the server's reason is
                    // shown.
                    if (result.res > 0) {
                        tv_plus.setVisibility(View.VISIBLE);
                        TopLLAnimUtils.showAndHiddenAnimation(tv_plus, PlusOneAnimUtils.AnimationState.STATE_HIDDEN,2000);
                        getDetailData(false);
                    } else {
                        showMessage(result.reason);
                    }
                } else {
                    showMessage(msg);
                }
            }
        });
    }
    /**
     * Reports a finished share for mArticle.id. Only a positive res triggers a silent refresh, and
     * a failure shows nothing to the user.
     */
    private void shareResult() {
        FielReviewShareCallbackResult.getFielReviewShareCallbackResult(this, (long) mArticle.id, new OnResultListener<FielReviewShareCallbackResult>() {
            @Override
            public void onResult(FielReviewShareCallbackResult result, String msg) {
                if (result != null && result.res > 0) {
                    getDetailData(false);
                }
            }
        });
    }
}
