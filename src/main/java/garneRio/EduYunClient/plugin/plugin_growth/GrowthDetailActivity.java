/*
 * Shows one growth post in full: author, text, pictures, video or shared link card, location,
 * mentions, likes, gifts, and a list of comments under a header view. The post comes either as a
 * parcel in the intent or by id through RequestUtil. After that, the global publish-result
 * receiver and the local update/delete receivers copy new data into the same growthData object and
 * redraw the views. Both adapters and every view setter read that one shared growthData, so it has
 * to be replaced in place by copy rather than reassigned once the lists are bound. Like, comment,
 * delete and gift requests report back through onResult, which only hides the loading state and
 * shows any error; the views are refreshed only from onCreate, the receivers and local calls. Long
 * presses highlight the post text or a comment through selectCommentId, and the highlight is
 * cleared again when a popup is dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentDel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthNameClickableSpan;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthImageView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.RequestUtil;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClipboardUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.image.ImageViewMult;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements OnDismissListener so both copy/delete popups clear the highlight when they close. It
 * implements onRequestListener so every RequestUtil call that passes this activity reports to
 * onResult.
 */
public class GrowthDetailActivity extends BaseTitleActivity implements PopupWindow.OnDismissListener ,onRequestListener{
    /**
     * updateSelected treats 0 as no selection, this value as the post text being selected, and any
     * other value as the id of the selected comment.
     */
    private static final int COMMENT_ID_FOR_CONTENT_ID = -1;//正文内容对应的选中id
    private GrowthCommentPanel growthCommentPanel;
    private GrowthCommentDel growthCommentDel;
    private ListView detailListview;
    private CommentAdapter commentAdapter;
    private AmazeAdapter amazeAdapter;
    /**
     * Shared by both adapters and every view setter. It stays null when the activity was opened by
     * id and no data has arrived yet, so each reader checks for null first.
     */
    private GrowthData growthData;
    private ImageView avatar;
    private TextView nameText, dateText, contentText, addrText, aboutuid, deleteText;
    private GrowthImageView nImageView;
    private GrowthVideo growthVideo;
    private LinearLayout shareLayout;
    private NoScrollGridView zanGridView;
    private ImageView zanImage, zanCountImage, shareImage;
    private LinearLayout zanLayout;
    private View line;
    private LinearLayout zancommentLayout;
    private LinearLayout giftLayout;
    private TextView giftText, giftMyself, shareText, zanText, commentText, bottomgiftText;
    /**
     * Computed once in init from the screen width. Used as the cell size of the like grid, the
     * height of the like icon, and the size of each comment avatar.
     */
    private int amazeAvaSize;
    private ScaleAnimation zanAnimation;
    /**
     * Holds 0, COMMENT_ID_FOR_CONTENT_ID or a comment id. CommentAdapter.getView compares it
     * against each row to pick the background colour.
     */
    private int selectCommentId = 0;
    private int content_select_bg;
    private int comment_normal_bg;
    private int comment_select_bg;
    /**
     * True while the like animation plays. Like-update broadcasts skip their redraw during that
     * time, because onAnimationEnd calls updateAmaze anyway.
     */
    private boolean bAnimation = false;
    /**
     * Read from the intent in onCreate. finish uses it to decide whether to apply the custom exit
     * transition.
     */
    private boolean needRetroflexion = false;
    /**
     * Set when the gift mall is opened for someone else's post, so that the next onResume requests
     * the detail once more and then clears the flag.
     */
    private boolean bUpdate = false;
    private ImageView shareButton;
    /**
     * First picture or video frame, cached for sharing. It stays null until one can be taken, so
     * onClickRight tries again on each tap.
     */
    private Bitmap shareBitmap;
    /**
     * Built lazily on the first share tap. The share entity is filled only at that moment and
     * reused afterwards.
     */
    private ShareUtil uMmanager;

    /**
     * Registration order matters here. Receivers and panels come first, then init builds every
     * view, and only after that is the intent read, so setData never touches unbound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_detail);
        // Pan mode moves the window so the focused comment input stays visible instead of resizing
        // the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action:publish_result_growth");
        // From API 33 the flag argument exists. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within the app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("action:action_delete_growth_success");
        localFilter.addAction("action:update_growth");
        // Delete and update events arrive through the in-process LocalBroadcastManager, not the
        // system broadcast path used above.
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, localFilter);
        // Sending a comment shows the loading state; RequestUtil reports back to onResult, which
        // hides it again.
        growthCommentPanel = new GrowthCommentPanel(this, new GrowthCommentPanel.OnSendListener() {
            @Override
            public void send(String text, GrowthData growthData, CommentData commentData) {
                showLoad();
                RequestUtil.sendcomment(GrowthDetailActivity.this, growthData, commentData, text, GrowthDetailActivity.this);
            }

            @Override
            public void emoji(RelativeLayout layout, EditText editText) {
                if (layout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
        });
        // Deleting a comment from the panel follows the same path as sending: show loading, send
        // the request, and let onResult hide the loading state.
        growthCommentDel = new GrowthCommentDel(this, new GrowthCommentDel.OnDelListener() {
            @Override
            public void del(GrowthData growthData, CommentData commentData) {
                showLoad();
                RequestUtil.deletecomment(GrowthDetailActivity.this, growthData, commentData, GrowthDetailActivity.this);
            }
        });
        //动画
        zanAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f);
        // The icon grows from 1.0 to 1.5 times its size about its own centre over 200 ms.
        // fillBefore keeps the starting scale applied before the animation begins.
        zanAnimation.setDuration(200);
        zanAnimation.setFillBefore(true);
        // The start and end callbacks keep bAnimation in step with the animation. The end callback
        // redraws the likes, so the new count and grid appear only after the icon stops scaling.
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bAnimation = false;
                updateAmaze();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Must run before setData can be reached below, because setData writes into the header
        // views that init looks up.
        init();
        Intent intent = getIntent();
        needRetroflexion = intent.getBooleanExtra("needRetroflexion", false);
        growthData = intent.getParcelableExtra("growth");
        // Without a parcel the post id must come as an int extra. An id of 0 means none was
        // passed, so a message is shown and the activity closes; otherwise the detail is requested
        // with the loading state shown.
        if (growthData == null) {
            int growthId = intent.getIntExtra("id", 0);
            if (growthId == 0) {
                showMessage("未传入参数");
                finish();
            } else {
                showLoad();
                RequestUtil.requestDetail(this, growthId, this);
            }
        } else {
            // The share button is offered only for a positive id. onClickRight applies the same
            // check before sharing.
            if (growthData.id > 0) {
                setShareButton();
            }
            setData();
        }
    }

    /**
     * Creates the title-bar share image once and reuses it. The receivers call this again on every
     * full redraw.
     */
    private void setShareButton() {
        if (shareButton == null) {
            shareButton = new ImageView(this);
            shareButton.setImageResource(R.drawable.web_share_button);
        }
        setTitleRight(shareButton);
    }

    /**
     * Handles the global publish result. The growth extra is JSON parsed into GrowthData_p; only
     * state 6 with client_sign equal to the current post id updates this screen, copying into the
     * existing growthData before the full redraw.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action:publish_result_growth".equals(action)) {
                String json = intent.getStringExtra("growth");
                if (!TextUtils.isEmpty(json)) {
                    GrowthData_p growthData_p = null;
                    // A parse failure leaves growthData_p null, and the null check below then
                    // ignores the broadcast.
                    try {
                        growthData_p = new GrowthData_p(new JSONObject(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (growthData_p != null && growthData_p.state == 6) {
                        if (GrowthDetailActivity.this.growthData != null && growthData_p.client_sign == GrowthDetailActivity.this.growthData.id) {
                            GrowthDetailActivity.this.growthData.copy(growthData_p.growthData);
                            setShareButton();
                            setData();
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles in-app delete and update events for the post.
     */
    private BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action:action_delete_growth_success")) {
                int growthid = intent.getIntExtra("growth_id", 0);
                // Closes the screen only when the deleted id matches the shown post; deletions of
                // other posts are ignored.
                if (GrowthDetailActivity.this.growthData != null && growthid == GrowthDetailActivity.this.growthData.id) {
                    finish();
                }
            } else if (action.equals("action:update_growth")) {
                // A missing growthData is created first so the copy has a target, which covers the
                // case where the activity was opened by id only. updateFlag 0 means a full redraw;
                // otherwise it is a bit mask where bit 1 refreshes likes and bit 2 refreshes
                // comments, so 3 refreshes both.
                GrowthData dbGrowthData = intent.getParcelableExtra("growth");
                int updateFlag = intent.getIntExtra("type", 0);
                if (GrowthDetailActivity.this.growthData == null)
                    GrowthDetailActivity.this.growthData = new GrowthData();
                GrowthDetailActivity.this.growthData.copy(dbGrowthData);
                if (updateFlag == 0) {
                    setShareButton();
                    setData();
                } else {
                    //1 点赞更新，2 评论更新
                    if ((updateFlag & 1) > 0) {
                        // While the like animation runs, the redraw is left to onAnimationEnd, so
                        // the count doesn't jump before the icon finishes scaling.
                        if (!bAnimation)
                            updateAmaze();
                    }
                    if ((updateFlag & 2) > 0) {
                        // The comment count changes the visibility of the like/comment section and
                        // the bottom comment counter, so both are updated after the list.
                        commentAdapter.notifyDataSetChanged();
                        CheckZanCommentLayout();
                        CommentCount();
                    }
                }
            }
        }
    };

    /**
     * Unregisters both receivers, each from the same manager it was registered with.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Fires for both text popups, because each one is given this activity as its dismiss listener.
     */
    @Override
    public void onDismiss() {
        resetSelected();
    }

    /**
     * Reused buffer for getLocationOnScreen. checkPosForMenu fills it twice, once for the list and
     * once for the row, and reads it between the two calls.
     */
    final int[] mLocation = new int[2];

    /**
     * Tapping your own comment offers deletion; tapping anyone else's comment opens the reply
     * panel aimed at that comment.
     */
    private void click(CommentData commentData) {
        if (commentData.comment_uid == BaseData.getInstance(GrowthDetailActivity.this).uid) {
            growthCommentDel.show(GrowthDetailActivity.this, growthData, commentData);
        } else {
            growthCommentPanel.show(growthData, commentData);
        }
    }

    /**
     * Row tap listener that carries the comment bound at the moment the row was drawn.
     */
    private class CClick extends UnDoubleClickListener {
        CommentData commentData;

        CClick(CommentData commentData) {
            this.commentData = commentData;
        }

        @Override
        public void onUnDoubleClick(View v) {
            click(commentData);
        }
    }

    /**
     * Covers the whole comment text so that taps on the text reach click. Because updateDrawState
     * is empty, the span adds no link colour or underline.
     */
    private class ContentSpan extends ClickableSpan {
        CommentData commentData;

        ContentSpan(CommentData commentData) {
            this.commentData = commentData;
        }

        @Override
        public void onClick(@NonNull View widget) {
            click(commentData);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
        }
    }

    /**
     * Long-press handler for a comment row. It highlights the comment, scrolls the list if the row
     * sits too close to the top, and then shows the popup menu.
     */
    private class Clong implements View.OnLongClickListener {
        View parent;
        int position;

        Clong(View parent, int position) {
            this.parent = parent;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            CommentData commentData = commentAdapter.getItem(position);
            updateSelected(commentData.id);
            // When the list was scrolled, the popup is posted so that it is placed after the new
            // layout pass rather than at the row's old position.
            if (checkPosForMenu(parent, position)) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        showpop();
                    }
                });
            } else {
                showpop();
            }
            // Returning true consumes the long press, so the tap handler does not also run.
            return true;
        }

        void showpop() {
            CommentData commentData = commentAdapter.getItem(position);
            long uid = BaseData.getInstance(GrowthDetailActivity.this).uid;
            // The author of the post or of the comment gets the two-item menu with copy and
            // delete; everyone else gets copy only.
            if (growthData.uid_send == uid || commentData.comment_uid == uid) {
                showTextPopTwo(parent, commentData);
            } else {
                showTextPopOne(parent, commentData);
            }
        }
    }

    /**
     * Returns false when the row's top is at least one popup height below the list's top, which
     * the code treats as enough room. Otherwise it scrolls the row down and returns true. Example:
     * with a popup height of 120 and the row 40 px below the list top, new_top is its top plus 80,
     * which moves the row to 120.
     */
    private boolean checkPosForMenu(View parent, int position) {
        detailListview.getLocationOnScreen(mLocation);
        int listTop = mLocation[1];
        parent.getLocationOnScreen(mLocation);
        int offside = mLocation[1] - listTop;
        int windowHeight = TextPopupWindow.getWindowHeight(this);
        if (offside >= windowHeight)
            return false;
        // The child index adds 1 for the header view, which sits before the comments in the list.
        // A row that is not laid out yields null and no scroll is done.
        View targetView = detailListview.getChildAt(position + 1 - detailListview.getFirstVisiblePosition());
        if (targetView == null)
            return false;
        int parentPos = detailListview.getPositionForView(targetView);
        int new_top = targetView.getTop() + windowHeight - offside;
        detailListview.setSelectionFromTop(parentPos, new_top);
        return true;
    }

    /**
     * Both popups are created on first use and then reused; the object passed to show is what
     * their click callback receives.
     */
    TextPopupWindow growthTextPopOne, growthTextPopTwo;

    /**
     * Single-item copy menu. It accepts either the post text as a String or a CommentData, whose
     * comment text is copied.
     */
    private void showTextPopOne(View parent, final Object object) {
        if (growthTextPopOne == null) {
            growthTextPopOne = new TextPopupWindow(this, new String[]{"复制"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int index, Object object) {
                    if (index == 0) {
                        if (object != null) {
                            if (object instanceof String) {
                                String t = (String) object;
                                ClipboardUtil.clip(GrowthDetailActivity.this, t);
                                showMessage("已复制文本至剪贴板");
                            } else if (object instanceof CommentData) {
                                String t = ((CommentData) object).comment;
                                ClipboardUtil.clip(GrowthDetailActivity.this, t);
                                showMessage("已复制文本至剪贴板");
                            }
                        }
                    }
                }
            });
            growthTextPopOne.setOnDismissListener(this);
        }
        growthTextPopOne.show(parent, object);
    }

    /**
     * Two-item menu with copy at index 0 and delete at index 1. Both actions apply only to a
     * CommentData; delete reports back through onResult.
     */
    private void showTextPopTwo(View parent, final Object object) {
        if (growthTextPopTwo == null) {
            growthTextPopTwo = new TextPopupWindow(this, new String[]{"复制", "删除"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int index, Object object) {
                    if (object != null) {
                        if (index == 0) {
                            if (object instanceof CommentData) {
                                String text = ((CommentData) object).comment;
                                ClipboardUtil.clip(GrowthDetailActivity.this, text);
                                showMessage("已复制文本至剪贴板");
                            }
                        } else if (index == 1) {
                            if (object instanceof CommentData) {
                                showLoad();
                                RequestUtil.deletecomment(GrowthDetailActivity.this, growthData, (CommentData) object, GrowthDetailActivity.this);
                            }
                        }
                    }
                }
            });
            growthTextPopTwo.setOnDismissListener(this);
        }
        growthTextPopTwo.show(parent, object);
    }

    /**
     * Resumes video playback. When bUpdate was set by the gift mall, the detail is requested once
     * with a null listener, so no loading state is shown and onResult is not called.
     */
    @Override
    public void onResume() {
        super.onResume();
        growthVideo.resume();
        if (bUpdate) {
            bUpdate = false;
            if (growthData != null && growthData.id > 0)
                RequestUtil.requestDetail(this, growthData.id, null);
        }
    }

    /**
     * Pauses the video before the base class pause, mirroring onResume.
     */
    @Override
    public void onPause() {
        growthVideo.pause();
        super.onPause();
    }

    /**
     * The transition override follows super.finish, so the custom animation applies to this
     * closing screen.
     */
    @Override
    public void finish() {
        super.finish();
        if (needRetroflexion) {
            overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
        }
    }

    /**
     * Builds the whole screen. The header layout holds the post, the footer is a 10 dp spacer, and
     * the comments are the list rows. Header and footer are added before setAdapter, which older
     * ListView versions require.
     */
    private void init() {
        Resources resources = getResources();
        content_select_bg = resources.getColor(R.color.growth_content_text_selected_bg);
        comment_normal_bg = resources.getColor(R.color.growth_item_background);
        comment_select_bg = resources.getColor(R.color.growth_comment_selected_bg);
        ResourcesUtil ru = ResourcesUtil.getInstance(this);
        int picshowpadding = ru.get_dimen_dp_int(3);
        detailListview = findViewById(R.id.detail_listview);
        View head = LayoutInflater.from(this).inflate(R.layout.view_growth_detail_head, detailListview, false);
        detailListview.addHeaderView(head);
        View footview = new View(this);
        footview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.common_dp_10)));
        detailListview.addFooterView(footview);
        commentAdapter = new CommentAdapter();
        detailListview.setAdapter(commentAdapter);
        avatar = head.findViewById(R.id.growth_item_avatar);
        avatar.setOnClickListener(mUnDoubleClickListener);
        nameText = head.findViewById(R.id.growth_item_sender_name);
        dateText = head.findViewById(R.id.growth_item_send_time);
        contentText = head.findViewById(R.id.growth_item_content);
        // Adds the topic display filter to the post text view.
        MTextUtil.addInputFilter(contentText, new DefaultTopicShowInputFilter(contentText));
        // A long press on the post text highlights it, jumps to the top of the list and posts the
        // copy-only popup. Nothing happens until the data has arrived.
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (growthData != null) {
                    GrowthDetailActivity.this.updateSelected(COMMENT_ID_FOR_CONTENT_ID);
                    GrowthDetailActivity.this.detailListview.setSelection(0);
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            showTextPopOne(v, growthData.context);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        //图片9宫格
        int screenWidth = ScreenlUtil.getScreenWidth(this);
        // Three picture columns share the screen width minus 130 dp. For example, 1080 px minus
        // 390 px gives 690, so each image is 230 px wide.
        int imageWidth = (screenWidth - resources.getDimensionPixelSize(R.dimen.common_dp_130)) / 3;
        nImageView = (GrowthImageView) head.findViewById(R.id.growth_item_pics);
        nImageView.setImageSize(imageWidth, picshowpadding);
        nImageView.setDefaultDrawable(ru.getDefaultImgDrawable());
        nImageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
            @Override
            public void onClick(ImageViewMult view, int position, String url) {
                if (growthData != null) {
                    // Opens the picture viewer on the full-size URL list at the tapped index.
                    mHostInterface.imageDetail(GrowthDetailActivity.this, growthData.pic_url_s, position, true);
                }
            }
        });
        addrText = (TextView) head.findViewById(R.id.growth_item_addr);
        aboutuid = (TextView) head.findViewById(R.id.growth_item_about_uid);
        deleteText = (TextView) head.findViewById(R.id.growth_item_delete);
        deleteText.setOnClickListener(mUnDoubleClickListener);
        //点赞和评论
        zancommentLayout = head.findViewById(R.id.zan_comment_layout);
        zanLayout = head.findViewById(R.id.zan_layout);
        zanGridView = (NoScrollGridView) head.findViewById(R.id.growth_item_zan_avatars);
        // Seven avatar cells share the screen width minus 80 dp and six gaps of picshowpadding.
        // For example, 1080 − 240 − 6·9 = 786, and 786 / 7 gives 112 px.
        amazeAvaSize = (screenWidth - resources.getDimensionPixelSize(R.dimen.common_dp_80) - picshowpadding * 6) / 7;
        zanGridView.setHorizontalSpacing(picshowpadding + amazeAvaSize);
        zanGridView.setVerticalSpacing(picshowpadding);
        amazeAdapter = new AmazeAdapter(amazeAvaSize);
        zanGridView.setAdapter(amazeAdapter);
        line = head.findViewById(R.id.growth_zan_line);
        zanImage = (ImageView) head.findViewById(R.id.zan_iamge);
        // The like icon is made as tall as one avatar cell so it lines up with the first row of
        // the grid. The existing params object is changed before layout, so no setLayoutParams
        // call is needed.
        ViewGroup.LayoutParams para = zanImage.getLayoutParams();
        para.height = amazeAvaSize;
        //礼物
        giftLayout = head.findViewById(R.id.growth_item_gift_count_layout);
        giftText = head.findViewById(R.id.growth_item_gift_count);
        giftMyself = head.findViewById(R.id.growth_item_gift_myself);
        //分享
        shareLayout = head.findViewById(R.id.growth_item_share_layout);
        shareText = head.findViewById(R.id.growth_item_share_text);
        shareImage = head.findViewById(R.id.growth_item_share_image);
        shareLayout.setOnClickListener(mUnDoubleClickListener);
        //视频
        growthVideo = (GrowthVideo) head.findViewById(R.id.growth_item_video);
        growthVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (growthData == null)
                    return;
                // Video taps open the preview screen, and only after data has loaded.
                VideoPreviewActivity.play(GrowthDetailActivity.this, growthData);
            }
        });
        //底部点赞，评论和礼物
        findViewById(R.id.growth_item_like_panel).setOnClickListener(mUnDoubleClickListener);
        // The like, comment and gift panels sit in the activity layout below the list, not in the
        // header, so they are looked up on the activity.
        findViewById(R.id.growth_item_comment_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_item_comment_gift).setOnClickListener(mUnDoubleClickListener);
        zanCountImage = findViewById(R.id.growth_item_likes_image);
        zanText = findViewById(R.id.growth_item_likes_count);
        commentText = findViewById(R.id.growth_item_comment_count);
        bottomgiftText = findViewById(R.id.growth_item_bottom_gift_count);
    }

    /**
     * Grid of liker avatars, capped at MAX_SHOW_NUM cells. When there are more likers than that,
     * the last cell becomes a "more" button.
     */
    private class AmazeAdapter extends BaseAdapter {
        static final int MAX_SHOW_NUM = 35;
        private int size;
        private Drawable defaulthead;

        AmazeAdapter(int s) {
            this.size = s;
            defaulthead = ResourcesUtil.getInstance(GrowthDetailActivity.this).getDefaultHeadDrawable();
        }

        @Override
        public int getCount() {
            // The count never exceeds 35, so any extra likers are reached only through the "more"
            // cell.
            if (growthData != null && growthData.amazingDatas != null)
                return Math.min(growthData.amazingDatas.size(), MAX_SHOW_NUM);
            return 0;
        }

        /**
         * Example: exactly 35 likers fill all 35 cells with avatars. With 36 likers the count is
         * still 35, showAll is false, and cell index 34 becomes "more", leaving 34 avatars.
         */
        boolean showAll() {
            return getCount() < MAX_SHOW_NUM || growthData.amazingDatas.size() == MAX_SHOW_NUM;//不超过上限或者刚好达到上限时全部展示，不需要更多按钮
        }

        @Override
        public AmazingData getItem(int i) {
            return growthData.amazingDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AmazeAdapter.ViewHolder holder = null;
            // Inflated cells are given a fixed square size; recycled cells reuse their holder from
            // the tag.
            if (view == null) {
                holder = new AmazeAdapter.ViewHolder();
                view = LayoutInflater.from(GrowthDetailActivity.this).inflate(R.layout.view_growth_detail_amaze_avatar, viewGroup, false);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                holder.image = (ImageView) view.findViewById(R.id.item_image);
                holder.more = view.findViewById(R.id.item_more);
                // Opens the full like list, passing every liker. The cast requires amazingDatas to
                // be held as an ArrayList.
                holder.more.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Intent intent = new Intent(GrowthDetailActivity.this, GrowthLikeListActivity.class);
                        intent.putParcelableArrayListExtra("amaze", (ArrayList<AmazingData>) growthData.amazingDatas);
                        startActivity(intent);
                    }
                });
                view.setTag(holder);
            } else {
                holder = (AmazeAdapter.ViewHolder) view.getTag();
            }
            if (!showAll() && getCount() - 1 == i) {
                holder.more.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            } else {
                holder.more.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                final AmazingData amazingData = getItem(i);
                if (TextUtils.isEmpty(amazingData.img_thumbnail)) {
                    holder.image.setTag(null);
                    holder.image.setImageDrawable(defaulthead);
                } else {
                    // The view tag remembers which URL the image shows, so a recycled cell already
                    // showing this URL is not downloaded again. A null tag after the default
                    // avatar forces the next download.
                    String tag = (String) holder.image.getTag();
                    if (TextUtils.isEmpty(tag) || !tag.equals(amazingData.img_thumbnail)) {
                        holder.image.setTag(amazingData.img_thumbnail);
                        FileCacheForImage.DownloadImage(amazingData.img_thumbnail, holder.image, new FileCacheForImage.SimpleDownCaCheListener(defaulthead));
                    }
                }
                // Tapping a liker avatar opens that user's profile.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHostInterface.goUserCenterActivity(GrowthDetailActivity.this, amazingData.uid);
                    }
                });
            }
            return view;
        }

        final class ViewHolder {
            ImageView image;
            TextView more;
        }
    }

    /**
     * One row per comment, read directly from growthData.commentDatas, with an empty list while
     * data is null.
     */
    private class CommentAdapter extends BaseAdapter {
        Drawable avatardrawable;

        CommentAdapter() {
            avatardrawable = ResourcesUtil.getInstance(GrowthDetailActivity.this).getDefaultHeadDrawable();
        }

        @Override
        public int getCount() {
            if (growthData == null)
                return 0;
            if (growthData.commentDatas == null)
                return 0;
            return growthData.commentDatas.size();
        }

        @Override
        public CommentData getItem(int i) {
            return growthData.commentDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // convertView is either a new inflation or the recycled view, and it is the value
            // returned at the end.
            View convertView = null;
            CommentAdapter.ViewHolder holder = null;
            if (view == null) {
                holder = new CommentAdapter.ViewHolder();
                convertView = LayoutInflater.from(GrowthDetailActivity.this).inflate(R.layout.view_growth_detail_comment_item, viewGroup, false);
                holder.mainlayout = convertView.findViewById(R.id.item_comment_layout);
                holder.avatar = convertView.findViewById(R.id.item_avatar);
                holder.avatar.setLayoutParams(new LinearLayout.LayoutParams(amazeAvaSize, amazeAvaSize));
                holder.name = convertView.findViewById(R.id.item_name);
                holder.name.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Long uid = (Long) v.getTag();
                        if (uid != null) {
                            HostImpl.getHostInterface(GrowthDetailActivity.this).goUserCenterActivity(GrowthDetailActivity.this, uid);
                        }
                    }
                });
                holder.name.setMovementMethod(LinkMovementMethod.getInstance());
                holder.time = convertView.findViewById(R.id.item_time);
                holder.content = convertView.findViewById(R.id.item_content);
                // LinkMovementMethod lets the reply-name span and ContentSpan receive taps inside
                // the text.
                holder.content.setMovementMethod(LinkMovementMethod.getInstance());
                holder.content.setTag(convertView);
                holder.icon = convertView.findViewById(R.id.item_comment_iamge);
                ViewGroup.LayoutParams para = holder.icon.getLayoutParams();
                para.height = amazeAvaSize;
                holder.divider = convertView.findViewById(R.id.item_divider);
                convertView.setTag(holder);
            } else {
                holder = (CommentAdapter.ViewHolder) view.getTag();
                convertView = view;
            }
            // Only the first row shows the comment icon, and the last row hides its divider.
            // Visibility is set only when it differs from the current value.
            if (i == 0) {
                if (holder.icon.getVisibility() != View.VISIBLE)
                    holder.icon.setVisibility(View.VISIBLE);
            } else {
                if (holder.icon.getVisibility() != View.GONE)
                    holder.icon.setVisibility(View.GONE);
            }
            if (i == getCount() - 1) {
                if (holder.divider.getVisibility() != View.GONE)
                    holder.divider.setVisibility(View.GONE);
            } else {
                if (holder.divider.getVisibility() != View.VISIBLE)
                    holder.divider.setVisibility(View.VISIBLE);
            }
            final CommentData commentData = getItem(i);
            // Highlights the row whose id equals selectCommentId. Every other row is reset to the
            // normal colour, which clears highlights left on recycled views.
            if (commentData.id == GrowthDetailActivity.this.selectCommentId) {
                holder.mainlayout.setBackgroundColor(comment_select_bg);
            } else {
                holder.mainlayout.setBackgroundColor(comment_normal_bg);
            }
            // Avatar loading uses the same URL-in-tag check as the like grid to skip repeat
            // downloads.
            if (TextUtils.isEmpty(commentData.img_thumbnail)) {
                holder.avatar.setTag(null);
                holder.avatar.setImageDrawable(avatardrawable);
            } else {
                String tag = (String) holder.avatar.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(commentData.img_thumbnail)) {
                    holder.avatar.setTag(commentData.img_thumbnail);
                    FileCacheForImage.DownloadImage(commentData.img_thumbnail, holder.avatar, new FileCacheForImage.SimpleDownCaCheListener(avatardrawable));
                }
            }
            holder.avatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mHostInterface.goUserCenterActivity(GrowthDetailActivity.this, commentData.comment_uid);
                }
            });
            // An empty nickname hides the name. Otherwise the commenter uid is stored in the tag,
            // which the name click handler reads.
            if (TextUtils.isEmpty(commentData.nick_name)) {
                holder.name.setVisibility(View.GONE);
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setTag(commentData.comment_uid);
                holder.name.setText(commentData.nick_name);
            }
            holder.time.setText(DateUtil.getCommentDate(commentData.comment_time));
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // A reply starts with the two-character prefix, so the clickable name spans offsets 2
            // to 2 plus the name length. For example, the name "Ann" covers 2 to 5. The full-width
            // colon follows even when the name is empty.
            if (commentData.uid2 != 0) {
                ssb.append("回复");
                if (!TextUtils.isEmpty(commentData.nick_name2)) {
                    ssb.append(commentData.nick_name2);//被回复人的名字可点击
                    ssb.setSpan(new GrowthNameClickableSpan(GrowthDetailActivity.this, commentData.uid2), 2, 2 + commentData.nick_name2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.append('：');
            }
            // Emoticon codes in the comment are turned into images sized for the content view.
            CharSequence csq = CommonUtilsManager.getExpressionString(getApplicationContext(), commentData.comment, holder.content);
            if (!TextUtils.isEmpty(csq))
                ssb.append(csq);
            // ContentSpan is applied over the whole built text, including any reply prefix, so
            // tapping the text acts like tapping the row.
            ssb.setSpan(new ContentSpan(commentData), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(ssb);
            holder.mainlayout.setOnClickListener(new CClick(commentData));
            //长按，应可以让内容和布局都响应
            final Clong clong = new Clong(holder.mainlayout, i);
            holder.content.setOnLongClickListener(clong);//文字部分长按
            holder.mainlayout.setOnLongClickListener(clong);//背景部分长按
            return convertView;
        }

        final class ViewHolder {
            LinearLayout mainlayout;
            ImageView avatar;
            TextView name;
            TextView time;
            TextView content;
            ImageView icon;
            View divider;
        }
    }

    @Override
    public void initTitle() {
        // The title is "details" with the default back action.
        setTitleMiddle("详情");
        setDefaultBack();
    }

    /**
     * Shares only a post with a positive id. The link is built from the current user's uid and the
     * post id, and the title is the current user's nickname.
     */
    @Override
    public void onClickRight() {
        if (growthData != null && growthData.id > 0) {
            if (uMmanager == null) {
                uMmanager = ShareUtil.build(GrowthDetailActivity.this);
                ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                BaseData data = BaseData.getInstance(GrowthDetailActivity.this);
                entity.url = NetworkUtils.getShareGrowthUrl(data.uid, growthData.id);
                entity.title = data.nick_name;
                entity.content = "分享了" + growthData.nick_name + "的成长足迹";
                uMmanager.setShare(entity);
            }
            // The bitmap is looked for only while none is cached; once found, it is attached and
            // kept for later shares.
            if (shareBitmap == null) {
                createShareBitmap();
                if (shareBitmap != null) {
                    uMmanager.setBitmap(shareBitmap);
                }
            }
            uMmanager.openShare();
        }
    }

    /**
     * Type 1 is a video, so its first frame is used; any other type uses the first picture.
     * shareBitmap stays null when neither view has a bitmap.
     */
    private void createShareBitmap() {
        Bitmap bitmap;
        if (growthData.grow_up_type == 1)//视频
            bitmap = growthVideo.getFirstFrame();
        else
            bitmap = nImageView.getFirstBitmap();
        if (bitmap != null)
            shareBitmap = bitmap;
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same handler as the title bar's left button.
        onClickLeft();
    }


    /**
     * Redraws the like grid, then the section visibility, then the like counter.
     */
    private void updateAmaze() {
        amazeAdapter.notifyDataSetChanged();
        CheckZanCommentLayout();
        ZanCount();
    }

    /**
     * With both likes and comments, the section, the like area and the separator line are all
     * shown. With neither, the whole section is hidden. With only one of them, the section is
     * shown without the line and the like area appears only if there are likes.
     */
    private void CheckZanCommentLayout() {
        if (amazeAdapter.getCount() > 0 && commentAdapter.getCount() > 0) {
            zancommentLayout.setVisibility(View.VISIBLE);
            zanLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else if (amazeAdapter.getCount() == 0 && commentAdapter.getCount() == 0) {
            zancommentLayout.setVisibility(View.GONE);
        } else {
            zancommentLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            if (amazeAdapter.getCount() > 0)
                zanLayout.setVisibility(View.VISIBLE);
            else
                zanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Full redraw of the header, both lists and all counters from growthData. It does nothing
     * while growthData is null.
     */
    private void setData() {
        if (growthData == null)
            return;
        BaseData data = BaseData.getInstance(GrowthDetailActivity.this);
        long uid = data.uid;
        String headUrl;
        // For your own post, the avatar is taken from the local account data rather than from the
        // post.
        if (growthData.uid_send == uid)//如果是自己的头像
            headUrl = data.img_thumbnail;
        else
            headUrl = growthData.img_thumbnail;
        FileCacheForImage.DisplayImage(headUrl, avatar, FileCacheForImage.Options.getDefaultHeadOptions(this));
        nameText.setText(growthData.nick_name);
        //设置内容
        String content;
        // Types 0 to 4 read the text from context; any other type falls back to
        // old_version_context.
        switch (growthData.grow_up_type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                content = growthData.context;
                break;
            default:
                content = growthData.old_version_context;
                break;
        }
        if (TextUtils.isEmpty(content)) {
            if (contentText.getVisibility() != View.GONE)
                contentText.setVisibility(View.GONE);
        } else {
            if (contentText.getVisibility() != View.VISIBLE)
                contentText.setVisibility(View.VISIBLE);
            CharSequence csq = CommonUtilsManager.getExpressionString(getApplicationContext(), content, contentText);
            contentText.setText(csq);
        }
        //设置照片
        switch (growthData.grow_up_type) {
            case 0:
                //有图片 没视频
                if (growthVideo.getVisibility() != View.GONE)
                    growthVideo.setVisibility(View.GONE);
                if (growthData.pic_thumbnail_s == null || growthData.pic_thumbnail_s.isEmpty()) {
                    if (nImageView.getVisibility() != View.GONE)
                        nImageView.setVisibility(View.GONE);
                } else {
                    if (nImageView.getVisibility() != View.VISIBLE)
                        nImageView.setVisibility(View.VISIBLE);
                    nImageView.setGrowthData(growthData);
                }
                if (shareLayout.getVisibility() != View.GONE)
                    shareLayout.setVisibility(View.GONE);
                break;
            case 1:
                //显示视频，隐藏图片3x3和网页分享
                if (shareLayout.getVisibility() != View.GONE)
                    shareLayout.setVisibility(View.GONE);
                if (nImageView.getVisibility() != View.GONE)
                    nImageView.setVisibility(View.GONE);
                if (growthVideo.getVisibility() != View.VISIBLE)
                    growthVideo.setVisibility(View.VISIBLE);
                growthVideo.setGrowthData(growthData);
                break;
            case 2:
            case 3:
            case 4:
                if (growthVideo.getVisibility() != View.GONE)
                    growthVideo.setVisibility(View.GONE);
                if (nImageView.getVisibility() != View.GONE)
                    nImageView.setVisibility(View.GONE);
                if (shareLayout.getVisibility() != View.VISIBLE)
                    shareLayout.setVisibility(View.VISIBLE);
                // The link card image uses the same URL-in-tag check; an empty URL shows the
                // default picture and clears the tag.
                if (TextUtils.isEmpty(growthData.web_share_pic_url)) {
                    shareImage.setTag(null);
                    shareImage.setImageDrawable(ResourcesUtil.getInstance(this).getDefaultImgDrawable());
                } else {
                    String tag = (String) shareImage.getTag();
                    if (TextUtils.isEmpty(tag) || !tag.equals(growthData.web_share_pic_url)) {
                        shareImage.setTag(growthData.web_share_pic_url);
                        FileCacheForImage.DisplayImage(growthData.web_share_pic_url, shareImage, FileCacheForImage.Options.getDefaultPictureListener(this));
                    }
                }
                shareText.setText(growthData.web_share_title);
                break;
            default:
                if (growthVideo.getVisibility() != View.GONE)
                    growthVideo.setVisibility(View.GONE);

                if (nImageView.getVisibility() != View.GONE)
                    nImageView.setVisibility(View.GONE);
                if (shareLayout.getVisibility() != View.GONE)
                    shareLayout.setVisibility(View.GONE);
                break;
        }
        //设置地址
        if (TextUtils.isEmpty(growthData.addr)) {
            addrText.setVisibility(View.GONE);
        } else {
            addrText.setVisibility(View.VISIBLE);
            addrText.setText(growthData.addr);
        }
        //设置@
        aboutuid.setVisibility(View.GONE);
        // When the current user wrote the post, the mentioned ids are turned into names on the
        // database thread. When the post only mentions the current user, "mentioned me" is shown.
        // In every other case the line stays hidden.
        if (growthData.about_me_ids != null && growthData.about_me_ids.size() > 0) {
            if (growthData.uid_send == uid) {
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        final StringBuilder builder = new StringBuilder();
                        // The id list is not empty here, so the loop always leaves a trailing
                        // comma for the next line to remove.
                        for (Long about_uid : growthData.about_me_ids)
                            builder.append(about_uid).append(',');
                        builder.deleteCharAt(builder.length() - 1);//删除最后一个逗号
                        BaseData baseData = BaseData.getInstance(GrowthDetailActivity.this);
                        long uid = baseData.uid;
                        RelationDBImpl relationImpl = new RelationDBImpl(GrowthDetailActivity.this, uid);
                        //查找备注名
                        LongSparseArray<String> remarksArray = relationImpl.getRemarksArray(builder);
                        builder.delete(0, builder.length());//删除所有字符
                        //找出剩下的id，再从联系人中查找
                        for (Long about_uid : growthData.about_me_ids) {
                            long key = about_uid;
                            String remarkName = remarksArray.get(key, null);//查找备注名
                            if (remarkName == null) {
                                builder.append(about_uid).append(',');
                            }
                        }
                        LongSparseArray<String> nicknamesArray = null;
                        if (builder.length() > 0) {//如果字符串不为空，说明有未备注的提到了我
                            builder.deleteCharAt(builder.length() - 1);//删除最后一个逗号
                            PersonDBImpl personImpl = new PersonDBImpl(GrowthDetailActivity.this);
                            nicknamesArray = personImpl.getNicknamesArray(builder);//查找昵称
                            builder.delete(0, builder.length());//删除所有字符
                        }
                        // Each id is labelled by its remark, then by its nickname, and otherwise
                        // by the raw number, joined with full-width commas. For example, ids 5 and
                        // 7, with remark "Mom" for 5 and nickname "Tom" for 7, give "mentioned:
                        // Mom，Tom".
                        builder.append("提到了：");
                        for (Long about_uid : growthData.about_me_ids) {
                            long key = about_uid;
                            String remarkName = remarksArray.get(key, null);//查找备注名
                            if (!TextUtils.isEmpty(remarkName)) {
                                builder.append(remarkName).append('，');
                                continue;
                            }
                            if (nicknamesArray != null) {
                                String nickname = nicknamesArray.get(key, null);
                                if (!TextUtils.isEmpty(nickname)) {
                                    builder.append(nickname).append('，');
                                    continue;
                                }
                            }
                            builder.append(about_uid).append('，');
                        }
                        // At least one label was appended, so there is a trailing full-width comma
                        // to drop.
                        builder.deleteCharAt(builder.length() - 1);//删除最后一个逗号
                        // The text is applied on the UI thread. The builder is not touched again
                        // after this point, so the runnable can safely read it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aboutuid.setVisibility(View.VISIBLE);
                                aboutuid.setText(builder);
                            }
                        });
                    }
                });
            } else if (growthData.about_me_ids.contains(uid)) {
                aboutuid.setVisibility(View.VISIBLE);
                aboutuid.setText("提到了我");
            }
        }
        //设置时间
        dateText.setText(DateUtil.getDetailDate(growthData.create_time));
        //删除
        if (BaseData.getInstance(this).uid == growthData.uid_send)
            deleteText.setVisibility(View.VISIBLE);
        else
            deleteText.setVisibility(View.GONE);
        //计算点赞评论
        amazeAdapter.notifyDataSetChanged();
        // The lists are notified before CheckZanCommentLayout, which reads both adapter counts.
        commentAdapter.notifyDataSetChanged();
        CheckZanCommentLayout();
        ZanCount();
        CommentCount();
        //设置礼物
        if (growthData.giftCount != 0 && growthData.uid_send != uid) {//不是自己的成长 有礼物
            giftLayout.setVisibility(View.VISIBLE);
            if (growthData.gift_status != 0)
                giftMyself.setVisibility(View.VISIBLE);
            else
                giftMyself.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.GONE);
        }
        // Called on every redraw, because the post owner's gift count goes in the bottom bar while
        // for others it goes in the header row.
        GiftCount();
    }

    /**
     * Shows the like prefix followed by the number of likers, for example 0 when the list is null
     * or empty. The icon shows whether the current user has liked the post.
     */
    private void ZanCount() {
        if (growthData == null)
            return;
        if (growthData.amazingDatas == null || growthData.amazingDatas.size() == 0) {
            zanText.setText("赞0");
        } else {
            zanText.setText(new StringBuilder("赞").append(growthData.amazingDatas.size()));
        }
        if (growthData.is_amaze) {
            zanCountImage.setImageResource(R.drawable.zandown);
        } else {
            zanCountImage.setImageResource(R.drawable.dianzan);
        }
    }

    /**
     * Uses the adapter count, so it agrees with the number of rows shown.
     */
    private void CommentCount() {
        if (growthData == null)
            return;
        commentText.setText(new StringBuilder("评论").append(commentAdapter.getCount()));
    }

    private void GiftCount() {
        if (growthData == null)
            return;
        if (growthData.uid_send == BaseData.getInstance(this).uid)//自己的成长，设置底部的打赏数量
            bottomgiftText.setText(new StringBuilder("打赏").append(growthData.giftCount));
        else//不是自己的，那就是收到打赏
            giftText.setText(new StringBuilder("收到打赏(").append(growthData.giftCount).append("个)"));
    }

    /**
     * Dispatches by view id for the header taps and bottom-bar taps; each case checks growthData
     * itself.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                    switch (v.getId()) {
                        case R.id.growth_item_avatar:
                            //跳转到该人发表的页面
                            if (growthData != null)
                                GrowthPublishedBySomebodyActivity.go(GrowthDetailActivity.this, growthData.uid_send);
                            break;
                        case R.id.growth_item_delete:
                            if (growthData == null)
                                return;
                            // Deletion is allowed only for the author, even if the delete view was
                            // reached some other way.
                            if (BaseData.getInstance(GrowthDetailActivity.this).uid != growthData.uid_send) {
                                return;
                            }
                            CommonDialog.Build(GrowthDetailActivity.this).setMessage("确定要删除该条成长足迹吗？").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLoad();
                                    RequestUtil.deleteGrowthDetail(GrowthDetailActivity.this, growthData.id, GrowthDetailActivity.this);
                                }
                            }).showconfirm();
                            break;
                        case R.id.growth_item_like_panel:
                            // A tap during the animation only stops it. Otherwise the like is
                            // toggled based on is_amaze, and the animation plays only if
                            // RequestUtil reports that the request was started.
                            if (bAnimation) {                             //取消动画
                                zanCountImage.clearAnimation();
                            } else {
                                if (growthData == null)
                                    return;
                                boolean requestsucc;
                                if (growthData.is_amaze) {
                                    requestsucc = RequestUtil.requestCancelAmazing(GrowthDetailActivity.this, growthData, GrowthDetailActivity.this);
                                } else {
                                    requestsucc = RequestUtil.requestAmazing(GrowthDetailActivity.this, growthData, GrowthDetailActivity.this);
                                }
                                if (requestsucc) {//发起请求成功后才播放
                                    zanCountImage.startAnimation(zanAnimation);
                                }
                            }
                            break;
                        case R.id.growth_item_comment_panel:
                            // Commenting needs a positive post id.
                            if (growthData == null || growthData.id <= 0)
                                return;
                            growthCommentPanel.show(growthData);
                            break;
                        case R.id.growth_item_comment_gift:
                            if (growthData == null)
                                return;
                            // On your own post this opens the local "my gifts" page with a mall
                            // button. On someone else's post it opens the mall with the receiver's
                            // uid and name, and sets bUpdate so the detail is reloaded on return.
                            if (growthData.uid_send == BaseData.getInstance(GrowthDetailActivity.this).uid) {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid + "&from_type=1&original_id=" + growthData.id + "&type=0";
                                intentData.title = "我的礼物";
                                RightOper rightOper;
                                rightOper = new RightOper();
                                rightOper.rightTitle = "商城";
                                rightOper.nextTitle = "商城";
                                rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid + "&defaultsel=0&type=0";
                                rightOper.rightOperType = 1;
                                intentData.rights.add(rightOper);
                                WebViewActivity.webActivity(GrowthDetailActivity.this, intentData);
                            } else {
                                bUpdate = true;
                                ActivityWebIntentData data = new ActivityWebIntentData();
                                data.url = "file:///android_asset/mall/" + "productlist.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid + "&from_type=1&original_id=" + growthData.id + "&receive_uids=" + growthData.uid_send + "&receive_names=" + growthData.real_name + "&type=0";
                                data.title = "商城";
                                RightOper rightOper = new RightOper();
                                rightOper.rightTitle = "我的订单";
                                rightOper.nextTitle = "我的订单";
                                rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid + "&type=0";
                                rightOper.rightOperType = 1;
                                data.rights.add(rightOper);
                                WebViewActivity.webActivity(GrowthDetailActivity.this, data);
                            }
                            break;
                        // A type 2 card launches the web share flow and type 3 opens the news
                        // detail page; other types do nothing on tap.
                        case R.id.growth_item_share_layout:
                            if(growthData!=null) {
                                switch (growthData.grow_up_type) {
                                    case 2:
                                        mHostInterface.launchWebShare(GrowthDetailActivity.this, GrowthDetailActivity.this, growthData.web_share_id);
                                        break;
                                    case 3:
                                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                                        intentData.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(GrowthDetailActivity.this).uid + "&article_id=" + growthData.web_share_id + "&type=0";
                                        intentData.title = "资讯详情";
                                        WebViewActivity.webActivity(GrowthDetailActivity.this, intentData);
                                        break;
                                }
                            }
                    }
            }
        };
    }

    /**
     * Called when either popup closes, to clear any text or comment highlight.
     */
    private void resetSelected() {
        updateSelected(0);
    }

    /**
     * Only the views that change are redrawn. For example, 0 to −1 colours the post text only, −1
     * to 0 clears it, and any change to or from a comment id redraws the list so getView recolours
     * the rows.
     */
    private void updateSelected(int newSelectId) {
        if (growthData == null)
            return;
        if (selectCommentId == newSelectId) {
            return;
        }
        int oldId = selectCommentId;
        selectCommentId = newSelectId;
        if (oldId == 0) {
            if (newSelectId == COMMENT_ID_FOR_CONTENT_ID)
                contentText.setBackgroundColor(content_select_bg);
            else
                commentAdapter.notifyDataSetChanged();
        } else if (oldId == COMMENT_ID_FOR_CONTENT_ID) {
            contentText.setBackgroundColor(Color.TRANSPARENT);
            if (newSelectId > 0)
                commentAdapter.notifyDataSetChanged();
        } else {
            if (newSelectId == COMMENT_ID_FOR_CONTENT_ID) {
                contentText.setBackgroundColor(content_select_bg);
            }
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called for every request that passes this activity. It always hides the loading state and
     * shows msg only on failure.
     */
    @Override
    public void onResult(boolean success, String msg) {
        dismissLoad();
        if (!success) {
            showMessage(msg);
        }
    }
}
