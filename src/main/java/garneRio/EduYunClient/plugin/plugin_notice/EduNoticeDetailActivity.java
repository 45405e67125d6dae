/*
 * Shows one notice in detail. GetData reads the notice id and identity from the launching intent,
 * either from a push entity or from plain extras. getDetail sends them in a TCP request, and the
 * reply's res code either fills the page (text, attachment list, pictures) or shows a dialog that
 * may close the screen. The header actions depend on whether the current account sent the notice
 * and on its status. Attachment clicks open a cached file or start a download, whose progress and
 * result come back through the download listener registered in onCreate and removed in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeDetailBean;
import garneRio.EduYunClient.plugin.plugin_notice.entity.Attachment;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.EduProgressBar;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 *  功能，通知详情。从推送进入时mPush不为空。
 */
public class EduNoticeDetailActivity extends BaseTitleActivity implements FileCacheUtil.onDownloadListener {
    /**
     * Request code used when the publish screen is opened to edit this notice.
     */
    public static final int GO_REVISE = 0x111;
    /**
     * Bottom panel for published notices. It is built on the first right-hand click and reused on
     * later clicks.
     */
    private OperateDialog eduNoticeOperatorPanel;
    /**
     * Comes from the stored account or from the push. Its user and class fields go into the detail
     * request, and class_id and school_id go to the statistics screen.
     */
    private IdentityBean mIdentity;
    private long noticeId;
    private TextView edu_notice_messageDetail_title;
    private TextView edu_notice_messageDetail_infoTv;
    private TextView edu_notice_messageDetail_content;
    private ImageView edu_notice_messageDetail_Image1;
    private ImageView edu_notice_messageDetail_Image2;
    private GridView edu_notice_messageDetail_ImageGv;
    private RelativeLayout edu_notice_messageDetail_relativeLayout;
    private TextView edu_notice_messageDetail_progress;
    private EduProgressBar edu_notice_messageDetali_progressBar;
    /**
     * Starts as an empty array so initPic and NoticePicAdapter can always read it. Each reply with
     * res 0 replaces it.
     */
    private String[] imgUrl = {};
    /**
     * Placeholder image shown while pictures load, or when a picture url is empty.
     */
    private Drawable defaultHead;
    /**
     * Built on the first share with the share fields of detailBean at that moment, then reused by
     * later shares.
     */
    private ShareUtil uMmanager;
    /**
     * Replaced by every parsed reply before res is checked, so the buy dialogs read url and gobuy
     * from the reply that raised them.
     */
    private EduNoticeDetailBean detailBean;

    private RecyclerView rcy_attachment;
    private AttachmentAdapter mAttachmentAdapter;
    /**
     * Attachment count at the last initData, 0 before the first one. It gives the old list size
     * when the list is refreshed.
     */
    private int shownAttachmentCount;

    /**
     * Url of the most recently started attachment download. The progress and result callbacks
     * ignore every other url.
     */
    String att_Url = "";
    /**
     * Non-null only when the screen was opened from a push.
     */
    private PushInfoEntity mPush;
    /**
     * Sent to the server with the request; it is "get" when the screen comes from a push.
     */
    private String message_type_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_detail);
        // GetData must run first because getDetail reads noticeId, mIdentity and
        // message_type_name. initView must also precede getDetail, since the reply fills views and
        // the adapter set up there.
        GetData();
        initView();
        // Paired with dismissLoad, which runs at the start of every reply callback.
        showLoad();
        getDetail();
        // Registers for download callbacks; onDestroy removes this registration.
        FileCacheUtil.addDownloadListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the notice whenever the screen comes back into view, for example after the
        // publish or statistics screen closes. No loading indicator is shown for this reload.
        getDetail();
    }

    /**
     * Builds the request JSON from the intent values and identity and sends it through the host's
     * TCP call. All handling of the reply happens in the onResult callback.
     */
    private void getDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", noticeId);
            jsonObject.put("user_type", mIdentity.user_type);
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("uid_child", mIdentity.uid_child);
            jsonObject.put("class_id", mIdentity.class_id);
            jsonObject.put("message_type_name", message_type_name);
            mHostInterface.startTcp(this, 21, 0x08, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult data) {
                    dismissLoad();
                    // On a transport failure the reply content is shown as a message and the
                    // screen stays open.
                    if (data.isSuccessed()) {
                        try {
                            JSONObject jobD = new JSONObject(data.getContent());
                            // optInt returns 0 when "res" is missing, so a reply without it is
                            // handled as a normal result.
                            int res = jobD.optInt("res");
                            detailBean = new EduNoticeDetailBean(jobD);
                            switch (res) {
                                //0为正常接收数据
                                case 0:
                                    // imgUrl is cleared when mes_pic is empty, so an empty reply
                                    // on a refresh shows no pictures.
                                    if (!TextUtils.isEmpty(detailBean.mes_pic)) {
                                        // For example, "a.jpg,b.jpg" gives two urls and a grid.
                                        // "a.jpg," gives one url, because split drops trailing
                                        // empty strings, and shows as a single image. ",a.jpg"
                                        // gives ["", "a.jpg"], a grid with a placeholder in the
                                        // first cell.
                                        imgUrl = detailBean.mes_pic.split(",");
                                    } else {
                                        imgUrl = new String[0];
                                    }
                                    initData();
                                    break;
                                //积分不足
                                case 2:
                                    // For res 2 the confirm button opens the reply's url in a web
                                    // page and leaves this screen open.
                                    CommonDialog.Build(EduNoticeDetailActivity.this)
                                            .setMessage("您的积分不足，无法查阅！")
                                            .setConfirm("前去购买", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ActivityWebIntentData intentData = new ActivityWebIntentData();
                                                    intentData.url = detailBean.url;
                                                    WebViewActivity.webActivity(EduNoticeDetailActivity.this, intentData);
                                                }
                                            })
                                            .showconfirm();
                                    break;
                                //未购买服务
                                case 3:
                                    // For res 3 both buttons close this screen. Confirm first
                                    // opens the reply's gobuy page.
                                    CommonDialog.Build(EduNoticeDetailActivity.this)
                                            .setMessage("没有购买班级服务，无法查看！")
                                            .setConfirm("去购买", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ActivityWebIntentData intentData = new ActivityWebIntentData();
                                                    intentData.url = detailBean.gobuy;
                                                    intentData.title = "班级服务";
                                                    WebViewActivity.webActivity(EduNoticeDetailActivity.this, intentData);
                                                    finish();
                                                }
                                            })
                                            .setCancel(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            })
                                            .showconfirm();
                                    break;
                                //已删除
                                case 4:
                                    // For res 4, and for any other code in default, the screen
                                    // closes when the dialog is dismissed.
                                    CommonDialog.Build(EduNoticeDetailActivity.this)
                                            .setMessage("该通知已被删除！")
                                            .setDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    finish();
                                                }
                                            })
                                            .showclose();
                                    break;

                                //其它错误
                                default:
                                    CommonDialog.Build(EduNoticeDetailActivity.this)
                                            .setMessage("获取失败！")
                                            .setDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    finish();
                                                }
                                            })
                                            .showclose();
                                    break;
                            }
                        } catch (JSONException e) {
                            // A parse failure only prints the trace. Loading has already been
                            // dismissed and the page keeps its previous content.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(data.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request fails, nothing is sent and no reply callback runs.
            e.printStackTrace();
        }
    }

    /**
     * 获取从上级界面传入的参数: Id
     */
    private void GetData() {
        // A push extra takes priority over the plain extras.
        Intent intent = getIntent();
        mPush = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
        if (mPush == null) {
            // Falls back to id 0 when the extra is missing.
            noticeId = intent.getLongExtra("IntentData", 0);
            message_type_name = intent.getStringExtra("message_type_name");
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {//从通知进来，消息类型肯定是接收到的
            noticeId = mPush.originalID_l;
            message_type_name = "get";
            // Identity is built from the push rather than read from the stored account.
            mIdentity = new IdentityBean(mPush);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        defaultHead = getResources().getDrawable(R.drawable.defaultimg);
        edu_notice_messageDetail_title = (TextView) this.findViewById(R.id.edu_notice_messageDetail_title);
        edu_notice_messageDetail_infoTv = (TextView) this.findViewById(R.id.edu_notice_messageDetail_infoTv);
        edu_notice_messageDetail_content = (TextView) this.findViewById(R.id.edu_notice_messageDetail_content);
        // Lets the user select and copy the notice text.
        edu_notice_messageDetail_content.setTextIsSelectable(true);
        edu_notice_messageDetail_ImageGv = (GridView) this.findViewById(R.id.edu_notice_messageDetail_ImageGv);
        edu_notice_messageDetail_Image1 = (ImageView) this.findViewById(R.id.edu_notice_messageDetail_Image1);
        edu_notice_messageDetail_Image2 = (ImageView) this.findViewById(R.id.edu_notice_messageDetail_Image2);
        edu_notice_messageDetail_relativeLayout = (RelativeLayout) this.findViewById(R.id.dateli_relativelayout);
        edu_notice_messageDetail_progress = (TextView) findViewById(R.id.data_size);
        edu_notice_messageDetali_progressBar = (EduProgressBar) this.findViewById(R.id.progress_dateli);


        // Starts the page at its top and gives the ScrollView itself focus.
        ScrollView svView = findViewById(R.id.sv_View);
        svView.scrollTo(0, 0);
        svView.setFocusable(true);
        svView.setFocusableInTouchMode(true);
        svView.requestFocus();

        rcy_attachment = findViewById(R.id.rcy_attachment);
        // The list's own size does not depend on its content.
        rcy_attachment.setHasFixedSize(true);
        rcy_attachment.setLayoutManager(new LinearLayoutManager(this));
        rcy_attachment.setItemAnimator(new MDefaultItemAnimator());
        // The adapter has no list of its own; it reads detailBean.at_list each time. initData
        // tells it when that list changes.
        mAttachmentAdapter = new AttachmentAdapter();
        rcy_attachment.setAdapter(mAttachmentAdapter);

        // These ids match the cases handled in getUnDoubleClickListener.
        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_tongji).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_fenxiang).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_modification).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Runs only after a reply with res 0. The header controls are set before the null check, and
     * the attachments and pictures are updated after the text.
     */
    private void initData() {
        setTitleRightView();
        if (detailBean == null) {
            return;
        }
        edu_notice_messageDetail_title.setText(detailBean.title);
        // The info line is the publisher, two spaces, then the formatted get_date.
        edu_notice_messageDetail_infoTv.setText(String.format("%s  %s", detailBean.publisher, StringFormatUtil.getDateTimeString(detailBean.get_date)));
        if (TextUtils.isEmpty(detailBean.context)) {
            edu_notice_messageDetail_content.setVisibility(View.GONE);
        } else {
            edu_notice_messageDetail_content.setVisibility(View.VISIBLE);
            edu_notice_messageDetail_content.setText(detailBean.context);
        }

        // The count is read through the adapter, so it already reflects the new detailBean. For
        // zero attachments the header and the list are both hidden.
        int count = mAttachmentAdapter.getItemCount();
        if (count > 0) {
            findViewById(R.id.edu_notice_Detail_att).setVisibility(View.VISIBLE);
            rcy_attachment.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edu_notice_Detail_att).setVisibility(View.GONE);
            rcy_attachment.setVisibility(View.GONE);
        }
        // The size shown before this refresh is kept in shownAttachmentCount, so the helper gets
        // the old and new sizes of the list.
        RecyclerUtil.notifyItemChanged(mAttachmentAdapter, shownAttachmentCount, count);
        // Saved after notifying, so the next refresh passes this size as the old one. For example,
        // a first load goes from 0 to 3, and a refresh with two attachments goes from 3 to 2.
        shownAttachmentCount = count;

        // Pictures are laid out last, from the imgUrl set just before initData.
        initPic();
    }

    @Override
    public void initTitle() {
        // Hides the base title bar; this page uses its own exit, statistics, share and modify
        // controls.
        setTitleVisibility(View.GONE);
    }

    /**
     * Chooses the header controls. Notices sent by someone else get share, or nothing when
     * isShanxi is true. Own notices get modify text for status 0, the more layout for status 1,
     * and nothing for other statuses.
     */
    private void setTitleRightView() {
        if (detailBean == null) {
            return;
        }
        // Compares with the stored account uid, even when mIdentity was built from a push.
        if (detailBean.uid_send != BaseData.getInstance(this).uid) {//非自已发送的
            if (EduYunClientApp.isShanxi()) {
                removeRight();//陕西版非自已发送的不能转发
            } else {
                setShareIcon();
            }
        } else if (detailBean.status == 0) {//未发布
            setModification_Text();
        } else if (detailBean.status == 1) {//已发布
            setMoreIcon();
        } else {//其它状态不显示
            removeRight();
        }
    }

    /**
     * Share only: the more layout is shown with its statistics icon hidden.
     */
    private void setShareIcon() {
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tongji).setVisibility(View.GONE);
        findViewById(R.id.iv_fenxiang).setVisibility(View.VISIBLE);
    }

    /**
     * Unpublished own notice: only the modify text is shown.
     */
    private void setModification_Text() {
        findViewById(R.id.layout_more).setVisibility(View.GONE);
        findViewById(R.id.tv_modification).setVisibility(View.VISIBLE);
    }

    /**
     * Published own notice: shows the more layout and hides the modify text.
     */
    private void setMoreIcon() {
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_modification).setVisibility(View.GONE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One listener dispatches by view id for the four controls wired in initView.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.iv_tongji:
                        // The statistics screen gets the notice id plus the class and school from
                        // mIdentity.
                        Intent mIntent = new Intent(EduNoticeDetailActivity.this, EduNoticeStatisticsActivity.class);
                        mIntent.putExtra("sendId", detailBean.id);
                        mIntent.putExtra("classId", mIdentity.class_id);
                        mIntent.putExtra("schoolId", mIdentity.school_id);
                        startActivity(mIntent);
                        break;
                    case R.id.iv_fenxiang:
                        shareNotice();
                        break;
                    case R.id.tv_modification://修改通知
                        Intent mIntentRevise = new Intent(EduNoticeDetailActivity.this, EduNoticePublishActivity.class);
                        // The publish screen gets the whole detail bean, and the push entity too
                        // when the screen came from one.
                        mIntentRevise.putExtra("IntentData", detailBean);
                        if (mPush != null) {
                            mIntentRevise.putExtra("intent_data_push", mPush);
                        }
                        // What comes back from the publish screen is handled in onActivityResult.
                        startActivityForResult(mIntentRevise, GO_REVISE);
                        break;
                }
            }
        };
    }


    @Override
    public void onClickRight() {
        if (detailBean == null) {
            return;
        }
        if (detailBean.uid_send != BaseData.getInstance(this).uid) {//非自已发送的
            shareNotice();
        } else if (detailBean.status == 0) {//未发布
            Intent mIntentRevise = new Intent(EduNoticeDetailActivity.this, EduNoticePublishActivity.class);
            mIntentRevise.putExtra("IntentData", detailBean);
            if (mPush != null) {
                mIntentRevise.putExtra("intent_data_push", mPush);
            }
            startActivityForResult(mIntentRevise, GO_REVISE);
        } else if (detailBean.status == 1) {//已发布
            if (eduNoticeOperatorPanel == null) {
                // Index 0 of the panel is statistics and index 1 is share, matching the switch
                // below.
                eduNoticeOperatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"查看统计", "分享"});
                eduNoticeOperatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int operate) {
                        switch (operate) {
                            case 0://查看统计
                                Intent mIntent = new Intent(EduNoticeDetailActivity.this, EduNoticeStatisticsActivity.class);
                                mIntent.putExtra("sendId", detailBean.id);
                                mIntent.putExtra("classId", mIdentity.class_id);
                                mIntent.putExtra("schoolId", mIdentity.school_id);
                                startActivity(mIntent);
                                break;
                            case 1://分享

                                shareNotice();
                                break;
                        }
                    }
                });
            }
            eduNoticeOperatorPanel.show(EduNoticeDetailActivity.this);
            // Set after every show, so the share item (index 1) is hidden whenever isShanxi is
            // true.
            eduNoticeOperatorPanel.setVisibility(1, EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
        }
    }

    private void shareNotice() {
        if (detailBean == null) {
            return;
        }
        // The share content is set only when the share helper is first built.
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(EduNoticeDetailActivity.this);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = detailBean.share_url;
            shareEntity.title = detailBean.share_title;
            shareEntity.content = detailBean.share_content;
            uMmanager.setShare(shareEntity);
        }
        uMmanager.openShare();
    }

    /**
     * Side length in pixels of each square grid cell, computed in initPic before the grid adapter
     * is set.
     */
    private int picSize;

    /**
     * 此方法是设置图片显示：只有一张图时单独显示，否则用网格显示；
     */
    private void initPic() {
        // Exactly one url shows a single full image. Zero urls or two or more use the grid, which
        // is empty when there are no urls.
        if (imgUrl.length == 1) {
            edu_notice_messageDetail_Image1.setVisibility(View.VISIBLE);
            // onStarted puts up the placeholder, so on failure the placeholder stays.
            FileCacheForImage.DownloadImage(imgUrl[0], edu_notice_messageDetail_Image1, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {
                    edu_notice_messageDetail_Image1.setImageDrawable(defaultHead);
                }

                @Override
                public void onCompleted(View view, Bitmap bmp, String url, String path) {
                    edu_notice_messageDetail_Image1.setImageBitmap(bmp);
                }

                @Override
                public void onFailed(View view, String url) {

                }
            });
            edu_notice_messageDetail_Image2.setVisibility(View.GONE);
            edu_notice_messageDetail_ImageGv.setVisibility(View.GONE);
        } else {
            edu_notice_messageDetail_Image1.setVisibility(View.GONE);
            edu_notice_messageDetail_Image2.setVisibility(View.GONE);
            ResourcesUtil mResourcesUtil = ResourcesUtil.getInstance(this);
            // For example, with a screen 1080 px wide and a dimen result of 180, each cell is
            // (1080 - 180) / 3 = 300 px.
            picSize = (ScreenlUtil.getScreenWidth(this) - mResourcesUtil.get_dimen_dp_int(60)) / 3;//减60是间距的和，除以3是得出3个gridview的宽
            // A new adapter is set on each call, so the grid re-reads the current imgUrl.
            NoticePicAdapter adapter = new NoticePicAdapter();
            edu_notice_messageDetail_ImageGv.setVisibility(View.VISIBLE);
            edu_notice_messageDetail_ImageGv.setAdapter(adapter);
            edu_notice_messageDetail_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The image viewer gets the full url list and starts at the tapped position.
                    mHostInterface.imageDetail(EduNoticeDetailActivity.this, Arrays.asList(imgUrl), pos, true);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0x111) {
            setResult(0x114);
            finish();
        }
    }


    /**
     * Keeps the attachment it was last bound to, so a click on a recycled row acts on the
     * attachment it currently shows.
     */
    public class AttahmentViewHolder extends RecyclerView.ViewHolder {

        TextView tv_attachment_name;

        Attachment mAttachment;

        AttahmentViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_attachment_name = itemView.findViewById(R.id.tv_attachment_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attachment is null until the first bind, and a click before then does
                    // nothing.
                    if (mAttachment != null) {
                        clickAttachment(mAttachment);
                    }
                }
            });
        }

        public void setContent(Attachment attachment) {
            this.mAttachment = attachment;
            tv_attachment_name.setText(mAttachment.name);
        }
    }

    private class AttachmentAdapter extends RecyclerView.Adapter<AttahmentViewHolder> {

        @Override
        public int getItemCount() {
            // Counts zero when there is no bean yet or the reply has no attachment list.
            return detailBean == null || detailBean.at_list == null ? 0 : detailBean.at_list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AttahmentViewHolder vh, int position) {
            // The position is in range because getItemCount reads the same list.
            vh.setContent(detailBean.at_list.get(position));

        }

        @NonNull
        @Override
        public AttahmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_schoolnotice_details_attachment, parent, false);
            return new AttahmentViewHolder(v);
        }
    }

    /**
     * ---------------------------------附件相关
     */
    private void clickAttachment(Attachment attachment) {
        // A cached file opens at once. Otherwise the progress overlay is reset to 0 and a download
        // starts, which reports back through progress and result.
        if (FileCacheUtil.FileHasDownload(this, attachment.url)) {
            openFile(FileCacheUtil.getDownloadFilePath(this, attachment.url), FileTypeUtil.getFileDotSuffix(attachment.url));
        } else {
            edu_notice_messageDetail_relativeLayout.setVisibility(View.VISIBLE);//进度条显示
            // Set before the download starts, so its callbacks match this url.
            att_Url = attachment.url;
            edu_notice_messageDetali_progressBar.setProgress(0);//初始化
            edu_notice_messageDetail_progress.setText(0 + "%");
            FileCacheUtil.DownloadFile(this, att_Url);
        }
    }

    private void openFile(String path, String suffix) {
        // An empty path is skipped without a message. The message appears only when no app opens
        // the file.
        if (!TextUtils.isEmpty(path) && !FileTypeUtil.openFile(this, path, suffix)) {
            showMessage("找不到打开此文件的应用！");
        }
    }

    @Override
    public void result(String url, String filePath) {
        // Callbacks for other downloads are ignored. An empty filePath means the download failed.
        if (url.equals(att_Url)) {
            edu_notice_messageDetail_relativeLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(filePath)) {
                showMessage("下载失败");
            } else {
                showMessage("下载成功");
                // The suffix comes from the attachment url, not from the saved path.
                openFile(filePath, FileTypeUtil.getFileDotSuffix(att_Url));
            }
        }
    }

    @Override
    public void progress(String url, float fraction, long current, long total) {
        if (url.equals(att_Url)) {
            // The bar runs from 0 to 360 over the whole download. For example, a fraction of 0.25
            // shows "25%" and a progress of 90.
            edu_notice_messageDetail_progress.setText(String.format("%s%%", String.valueOf((int) (fraction * 100))));
            edu_notice_messageDetali_progressBar.setProgress((int) (fraction * 360));
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the base class teardown, so no download callback reaches
        // a destroyed screen.
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    private class NoticePicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per url in imgUrl.
            return imgUrl == null ? 0 : imgUrl.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView;
            if (view == null) {
                imageView = new ImageView(EduNoticeDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // New cells are square with side picSize; recycled views keep the size they were
                // created with.
                imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                view = imageView;
            } else {
                imageView = (ImageView) view;
            }
            String url = imgUrl[i];
            // The view's tag holds the url it last loaded. An empty url clears the tag and shows
            // the placeholder.
            if (TextUtils.isEmpty(url)) {
                imageView.setTag(null);
                imageView.setImageDrawable(defaultHead);
            } else if (!url.equals(imageView.getTag())) {//url不同才刷新
                imageView.setTag(url);
                FileCacheForImage.DownloadImage(url, imageView, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
            }
            return view;
        }
    }
}
