/*
 * Shows the growth feed: first the cached first page plus pending local posts, then the server's
 * first page in their place, with later pages added as the user scrolls. growthDatas is the one
 * list the adapter shows; send_list and client_signs track pending local posts, which are merged
 * in only while no topic is chosen. Every list request carries a serial so that only the latest
 * response is applied, and mDestroyed makes late callbacks return without touching views.
 * Broadcasts from the publish, delete and update flows change the list in place, and menus and
 * popups call back here for like, comment, gift, copy and delete.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthMessage;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentDel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthItemMenu;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthListHeadView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthBroadcastAction;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.bean.growth.util.RequestUtil;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.onTopicBeanChangeListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ClipboardUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 成长圈（家校圈成长动态列表）：按筛选范围和话题分页拉取(18/29)，合并本地待发布的成长，
 * 列表项中点赞、评论、打赏、删除；顶部显示未读消息提示(18/25)，点击拉取未读列表(18/26)进入消息页。
 */
public class GrowthActivity extends BaseTitleActivity implements AbsListView.OnScrollListener,
        onRequestListener, GrowthItemMenu.OnMenuListener, GrowthListHeadView.onGrowthListHeadViewListener,
        PopupWindow.OnDismissListener, onTopicBeanChangeListener {

    /**
     * Request code for the filter screen; an OK result clears and reloads the list.
     */
    private static final int CODE_FILTER = 1;

    /** 未读消息列表，供 GrowthMessageActivity 读取 */
    private static List<GrowthMessage> growthMessages;

    /**
     * The list is static so the message screen can read it without an Intent; a successful fetch
     * sets it and onDestroy clears it.
     */
    public static List<GrowthMessage> getGrowthMessages() {
        return growthMessages;
    }

    public GrowthAdapter growthAdapter;
    public GrowthItemMenu growthItemMenu;
    public GrowthCommentPanel growthCommentPanel;
    public GrowthCommentDel growthCommentDel;
    /** 列表项中的视频控件，随界面暂停/恢复 */
    public final List<WeakReference<GrowthVideo>> videoViews = new ArrayList<>();
    /** 已展开全文的成长id */
    public final Set<Integer> ContentOpenGrowthIds = new HashSet<>();

    /**
     * The list the adapter shows; it is changed only on the main thread, and notifyDataSetChanged
     * follows each change.
     */
    private final List<GrowthData> growthDatas = new ArrayList<>();
    /** 已加入列表的待发布成长的 client_sign，防止重复加入 */
    private final HashSet<Integer> client_signs = new HashSet<>();
    /**
     * Pending posts, taken from the cache or from the latest first-page response; removeSend drops
     * an entry when it is published or deleted.
     */
    private List<GrowthData_p> send_list;

    private XRefreshView refreshView;
    private ListView listView;
    private GrowthListHeadView mHead;
    private TextView publishText;
    private View loadView;
    private View loadComplete;
    private LinearLayout messageLayout;
    private ImageView messageImage;
    private TextView messageText;

    /** 当前选中的话题，0 为全部 */
    private int mTopicId = 0;
    /** 列表请求序号，话题或筛选变化后丢弃旧请求的结果 */
    private int mRequestSerial = 0;
    /**
     * True while a list request is outstanding; it blocks topic clicks and stops onScroll from
     * starting another page.
     */
    private boolean isGetData = false;
    /**
     * Set when scrolling starts the next page; if that load fails, one retry follows two seconds
     * later.
     */
    private boolean autoGet = false;
    private boolean mDestroyed = false;
    /** 去商城打赏的成长id，返回时刷新该条 */
    private int giftGrowthId = 0;

    private TextPopupWindow growthTextPopOne, growthTextPopTwo;
    /** 长按高亮的文本，菜单关闭时恢复 */
    private View mSelectedView;
    /**
     * A buffer reused for screen coordinates by ensureRoomAbove.
     */
    private final int[] mLocation = new int[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth);
        // Pan mode lets the keyboard for the comment panel shift the window instead of resizing
        // the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        IntentFilter filter = new IntentFilter();
        filter.addAction(GrowthBroadcastAction.ACTION_PUBLISH_RESULT_GROWTH);
        // From Android 13 a runtime receiver must declare whether it is exported; this one is not,
        // so broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
        // Delete, update and publish events arrive in-process through LocalBroadcastManager;
        // onDestroy unregisters both receivers.
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(GrowthBroadcastAction.ACTION_DELETE_GROWTH);
        localFilter.addAction(GrowthBroadcastAction.ACTION_UPDATE_GROWTH);
        localFilter.addAction(GrowthBroadcastAction.ACTION_PUBLISH_GROWTH);
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, localFilter);

        growthItemMenu = new GrowthItemMenu(this, this);
        growthCommentPanel = new GrowthCommentPanel(this, new GrowthCommentPanel.OnSendListener() {
            @Override
            public void send(String text, GrowthData growthData, CommentData commentData) {
                showLoad();
                RequestUtil.sendcomment(GrowthActivity.this, growthData, commentData, text, GrowthActivity.this);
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
        growthCommentDel = new GrowthCommentDel(this, new GrowthCommentDel.OnDelListener() {
            @Override
            public void del(GrowthData growthData, CommentData commentData) {
                showLoad();
                RequestUtil.deletecomment(GrowthActivity.this, growthData, commentData, GrowthActivity.this);
            }
        });

        initView();
        setPerson();
        // Removed again in onDestroy.
        mHostInterface.addTopicChangeListener(this);
        mHead.resetTopicList(mHostInterface.getTopicBeans());

        // 先显示缓存的第一页和待发布的成长，再联网拉取最新
        final GrowthCatchUtil catchUtil = GrowthCatchUtil.getInstance(this);
        // The cache is read off the main thread, and the results are applied on it.
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<GrowthData> catchList = catchUtil.getCatchList();
                final List<GrowthData_p> sendList = catchUtil.getSendList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) return;
                        // The cached pending list is used only if a server response has not
                        // already set send_list.
                        if (send_list == null) {
                            send_list = sendList;
                        }
                        // The cached page fills the list only if the server's first page has not
                        // arrived yet, and only in the all-topics view.
                        if (growthDatas.isEmpty() && catchList != null && mTopicId == 0) {
                            growthDatas.addAll(catchList);
                        }
                        if (mTopicId == 0) {
                            // Pending posts are merged even when the server page came first;
                            // client_signs stops one post from being added twice.
                            GrowthCatchUtil.mixLocalData(growthDatas, send_list, false, client_signs);
                        }
                        growthAdapter.notifyDataSetChanged();
                        updatePublishText();
                    }
                });
            }
        });
        // The network request starts at once, alongside the cache read.
        requestGrowthList(true);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("成长足迹");
        setDefaultBack();
    }

    private void initView() {
        refreshView = (XRefreshView) findViewById(R.id.growth_refresh);
        refreshView.setOnAbsListViewScrollListener(this);
        // Pulling down reloads the first page and the unread count together.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestGrowthList(true);
                requestNoReadCount();
            }
        });
        listView = (ListView) findViewById(R.id.growth_listview);

        LayoutInflater inflater = LayoutInflater.from(this);
        View head = inflater.inflate(R.layout.item_growth_top, listView, false);
        View foot = inflater.inflate(R.layout.view_growth_foot_layout, listView, false);
        listView.addHeaderView(head);
        listView.addFooterView(foot);

        LinearLayout myselfLayout = (LinearLayout) head.findViewById(R.id.item_growth_top_myself_layout);
        myselfLayout.setVisibility(View.VISIBLE);
        publishText = (TextView) head.findViewById(R.id.item_growth_top_myself_publish_text);
        head.findViewById(R.id.item_growth_top_myself_publish_image).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                GrowthpublishActivity.publish(GrowthActivity.this);
            }
        });

        mHead = (GrowthListHeadView) head.findViewById(R.id.item_growth_head);
        mHead.setOnGrowthListHeadViewListener(this);
        mHead.setViewShowModule(true, true);

        // 未读消息提示
        messageLayout = (LinearLayout) head.findViewById(R.id.growth_message_layout);
        messageImage = (ImageView) head.findViewById(R.id.growth_message_image);
        messageText = (TextView) head.findViewById(R.id.growth_message_text);
        messageLayout.setVisibility(View.GONE);
        mHead.setSpace(false);
        messageLayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                requestNoReadList();
            }
        });

        // The footer's loading view comes from the host; it stays hidden until showLoadmore
        // decides more pages exist.
        RelativeLayout loadingLayout = (RelativeLayout) foot.findViewById(R.id.growth_loading_layout);
        loadComplete = foot.findViewById(R.id.growth_loading_complete);
        loadView = mHostInterface.getFootGifview();
        loadingLayout.addView(loadView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadView.setVisibility(View.GONE);

        growthAdapter = new GrowthAdapter(this, growthDatas);
        listView.setAdapter(growthAdapter);
    }

    private void setPerson() {
        BaseData baseData = BaseData.getInstance(this);
        String name = baseData.nick_name;
        // Falls back to the uid as the display name when there is no nickname.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(baseData.uid);
        }
        mHead.setUserName(name);
        mHead.setAuthText(baseData.remark);
        mHead.setHeadUrl(baseData.img_thumbnail);
    }

    /**
     * @param refresh true 拉取第一页，false 从最后一条继续拉取下一页
     */
    private void requestGrowthList(final boolean refresh) {
        // A refresh asks from 0; a next page continues from the id FilterDataUtil gives for the
        // current list.
        final int lastid = refresh ? 0 : FilterDataUtil.getGrowthDatasLastId(growthDatas);
        // Any later request makes this response stale. Example: the topic changes while page 2 is
        // loading, so serial 3 no longer equals mRequestSerial 4 and that page is dropped.
        final int serial = ++mRequestSerial;
        isGetData = true;
        GrowthRequest.requestGrowth(this, mTopicId, lastid, new GrowthRequest.onRequestGrowthListener() {
            @Override
            public void onRequestGrowth(List<GrowthData> growthList, List<GrowthData_p> localList, int lastid, String reason) {
                if (mDestroyed || serial != mRequestSerial) {
                    return;
                }
                onGrowthList(growthList, localList, lastid, reason);
            }
        });
    }

    private void onGrowthList(List<GrowthData> growthList, List<GrowthData_p> localList, int lastid, String reason) {
        isGetData = false;
        refreshView.stopRefresh();
        // A null list means the request failed; the reason, if any, is shown.
        if (growthList == null) {
            if (!TextUtils.isEmpty(reason)) {
                showMessage(reason);
            }
            // 自动加载失败时2秒后重试
            if (autoGet) {
                autoGet = false;
                // The retry runs only if no other request started in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed && !isGetData) {
                            requestGrowthList(false);
                        }
                    }
                }, 2000);
            } else if (growthDatas.isEmpty()) {
                showLoadmore(true);
            }
            return;
        }
        autoGet = false;
        // A response for lastid 0 is a first page and replaces everything, including the record of
        // merged pending posts.
        if (lastid == 0) {
            growthDatas.clear();
            client_signs.clear();
            growthDatas.addAll(growthList);
            if (mTopicId == 0) {
                send_list = localList;
                GrowthCatchUtil.mixLocalData(growthDatas, send_list, false, client_signs);
            }
        } else {
            // Later pages are appended, skipping ids already present, for example when new posts
            // shift a page boundary.
            for (GrowthData growthData : growthList) {
                if (indexOf(growthData.id) < 0) {
                    growthDatas.add(growthData);
                }
            }
        }
        growthAdapter.notifyDataSetChanged();
        // A page shorter than GROWTH_PAGE_SIZE ends paging: the footer shows complete, and
        // onScroll only loads while loadView is visible.
        showLoadmore(growthList.size() < GrowthCatchUtil.GROWTH_PAGE_SIZE);
    }

    private int indexOf(int growthId) {
        for (int i = 0; i < growthDatas.size(); i++) {
            if (growthDatas.get(i).id == growthId) {
                return i;
            }
        }
        return -1;
    }

    private void showLoadmore(boolean isComplete) {
        // The spinner shows only when the adapter has rows and more pages are expected; otherwise
        // the complete marker shows.
        if (growthAdapter.getCount() > 0 && !isComplete) {
            loadView.setVisibility(View.VISIBLE);
            loadComplete.setVisibility(View.GONE);
        } else {
            loadView.setVisibility(View.GONE);
            loadComplete.setVisibility(View.VISIBLE);
        }
        updatePublishText();
    }

    private void updatePublishText() {
        // The publish hint in the header shows only while the list is empty.
        publishText.setVisibility(growthDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 未读消息数量和最新一条的头像（18/25）
     */
    private void requestNoReadCount() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            mHostInterface.startTcp(18, 25, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A failed request leaves the banner as it was.
                    if (!result.isSuccessed()) {
                        return;
                    }
                    int count = 0;
                    String img = null;
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        count = json.optInt("no_read_count");
                        if (!json.isNull("img")) {
                            img = json.optString("img");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final int finalCount = count;
                    final String finalImg = img;
                    // The result is applied through runOnUiThread so that views change on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoRead(finalCount, finalImg);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNoRead(int count, String img) {
        if (mDestroyed) return;
        // Example: a count of 3 shows "3条新消息" and adds spacing in the header; 0 or less hides the
        // banner and removes the spacing.
        if (count > 0) {
            messageLayout.setVisibility(View.VISIBLE);
            mHead.setSpace(true);
            messageText.setText(count + "条新消息");
            FileCacheForImage.DisplayImage(img, messageImage,
                    new FileCacheForImage.Options(getResources().getDrawable(R.drawable.growth_default_head)));
        } else {
            messageLayout.setVisibility(View.GONE);
            mHead.setSpace(false);
        }
    }

    /**
     * 拉取未读消息列表（18/26）后进入消息页
     */
    private void requestNoReadList() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(18, 26, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    // The list is parsed in the callback; null items are skipped, and a parse
                    // error leaves whatever was read so far.
                    final List<GrowthMessage> messages = new ArrayList<>();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.optJSONObject(i);
                                    if (item != null) {
                                        messages.add(new GrowthMessage(item));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog is dismissed before the destroyed check, so it is
                            // closed in every case.
                            dismissLoad();
                            if (mDestroyed) return;
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                                return;
                            }
                            // Handed to GrowthMessageActivity through the static field.
                            growthMessages = messages;
                            // 进入消息页后全部标记为已读
                            showNoRead(0, null);
                            startActivity(new Intent(GrowthActivity.this, GrowthMessageActivity.class));
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void goDetail(GrowthData growthData) {
        if (growthData == null) return;
        Intent intent = new Intent(this, GrowthDetailActivity.class);
        intent.putExtra("growth", growthData);
        startActivity(intent);
    }

    /**
     * 长按正文前调用：正文上方放不下菜单时先滚动列表
     */
    public void checkContentForMenu(int position) {
        View row = getRowView(position);
        if (row != null) {
            ensureRoomAbove(row, position);
        }
    }

    /**
     * 长按评论前调用：评论上方放不下菜单时先滚动列表
     */
    public void checkCommentForMenu(TextView textView, int position) {
        ensureRoomAbove(textView, position);
    }

    private View getRowView(int position) {
        // Turns an adapter position into a child index. Example: position 5, one header and first
        // visible position 3 give child 3; a row off screen gives null.
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        return listView.getChildAt(index);
    }

    /**
     * target 距列表顶部不足菜单高度时，把该行向下移动差值
     */
    private void ensureRoomAbove(View target, int position) {
        listView.getLocationOnScreen(mLocation);
        int listTop = mLocation[1];
        target.getLocationOnScreen(mLocation);
        // Both points are in screen coordinates, so offside is the target's distance below the top
        // of the list.
        int offside = mLocation[1] - listTop;
        int windowHeight = TextPopupWindow.getWindowHeight(this);
        if (offside >= windowHeight) return;
        View row = getRowView(position);
        if (row == null) return;
        // Example: list top 200, target 260 and menu height 150 give offside 60, so the row is
        // moved down by 90 px from its current top.
        listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), row.getTop() + windowHeight - offside);
    }

    /**
     * 复制菜单：object 为正文(String)或评论(RequestUtil.CommentObject)
     */
    public void showTextPopOne(View parent, Object object) {
        // Created once on first use and then reused; its dismiss clears the highlight in
        // onDismiss.
        if (growthTextPopOne == null) {
            growthTextPopOne = new TextPopupWindow(this, new String[]{"复制"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int index, Object object) {
                    if (index == 0) {
                        copyText(object);
                    }
                }
            });
            growthTextPopOne.setOnDismissListener(this);
        }
        // Remembered so onDismiss can clear its highlight background.
        mSelectedView = parent;
        growthTextPopOne.show(parent, object);
    }

    /**
     * 复制/删除菜单：object 为评论(RequestUtil.CommentObject)，成长发布者或评论者可删除
     */
    public void showTextPopTwo(View parent, Object object) {
        if (growthTextPopTwo == null) {
            growthTextPopTwo = new TextPopupWindow(this, new String[]{"复制", "删除"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int index, Object object) {
                    if (index == 0) {
                        copyText(object);
                    } else if (index == 1 && object instanceof RequestUtil.CommentObject) {
                        RequestUtil.CommentObject commentObject = (RequestUtil.CommentObject) object;
                        showLoad();
                        RequestUtil.deletecomment(GrowthActivity.this, commentObject.growthData, commentObject.comment, GrowthActivity.this);
                    }
                }
            });
            growthTextPopTwo.setOnDismissListener(this);
        }
        mSelectedView = parent;
        growthTextPopTwo.show(parent, object);
    }

    private void copyText(Object object) {
        String text = null;
        // A String is copied as it is, and a comment copies its text; a null comment or any other
        // object copies nothing and shows no message.
        if (object instanceof String) {
            text = (String) object;
        } else if (object instanceof RequestUtil.CommentObject) {
            CommentData comment = ((RequestUtil.CommentObject) object).comment;
            text = comment == null ? null : comment.comment;
        }
        if (text != null) {
            ClipboardUtil.clip(this, text);
            showMessage("已复制文本至剪贴板");
        }
    }

    @Override
    public void onDismiss() {
        if (mSelectedView != null) {
            // Clears the long-press highlight and forgets the view, so a second dismiss does
            // nothing.
            mSelectedView.setBackgroundColor(Color.TRANSPARENT);
            mSelectedView = null;
        }
    }

    // ------------------------------------------------------------ item menu

    @Override
    public void zan(GrowthData growthData) {
        if (growthData == null) return;
        // Likes or unlikes depending on the post's current is_amaze; the outcome arrives in
        // onResult.
        if (growthData.is_amaze) {
            RequestUtil.requestCancelAmazing(this, growthData, this);
        } else {
            RequestUtil.requestAmazing(this, growthData, this);
        }
    }

    @Override
    public void comment(GrowthData growthData) {
        // Non-positive ids, which include pending local posts, are ignored.
        if (growthData == null || growthData.id <= 0) return;
        growthCommentPanel.show(growthData);
    }

    @Override
    public void gift(GrowthData growthData) {
        if (growthData == null || growthData.id <= 0) return;
        long uid = BaseData.getInstance(this).uid;
        // Remembered so onResume can refresh this post after returning from the mall.
        giftGrowthId = growthData.id;
        ActivityWebIntentData data = new ActivityWebIntentData();
        // The mall page gets the uid, the post id and the receiver's uid and name as query
        // parameters.
        data.url = "file:///android_asset/mall/productlist.html?uid=" + uid + "&from_type=1&original_id=" + growthData.id
                + "&receive_uids=" + growthData.uid_send + "&receive_names=" + growthData.real_name + "&type=0";
        data.title = "商城";
        RightOper rightOper = new RightOper();
        rightOper.rightTitle = "我的订单";
        rightOper.nextTitle = "我的订单";
        rightOper.rightUrl = "/mall/orderlist.html?uid=" + uid + "&type=0";
        rightOper.rightOperType = 1;
        data.rights.add(rightOper);
        WebViewActivity.webActivity(this, data);
    }

    /**
     * 点赞、评论、删除等请求的结果
     */
    @Override
    public void onResult(boolean success, String msg) {
        dismissLoad();
        // Failures show the server's message if there is one; successes show nothing here.
        if (!success && !TextUtils.isEmpty(msg)) {
            showMessage(msg);
        }
    }

    // ------------------------------------------------------------ head

    @Override
    public void onClickGrowthListHeadViewHead() {
        GrowthPublishedBySomebodyActivity.go(this, BaseData.getInstance(this).uid);
    }

    @Override
    public void onClickGrowthListHeadViewFilter() {
        Intent intent = new Intent(this, GrowthFilterActivity.class);
        intent.putExtra(GrowthFilterActivity.RANGE_ID_KEY, 1);
        startActivityForResult(intent, CODE_FILTER);
    }

    @Override
    public boolean canClickGrowthListHeadViewTopic() {
        // Topic switching is blocked while a list request is outstanding.
        return !isGetData;
    }

    @Override
    public void onClickGrowthListHeadViewTopic(@Nullable TopicBean topicBean) {
        // Null means all topics (0); picking the current topic again does nothing.
        int topicId = topicBean == null ? 0 : (int) topicBean.getTopicId();
        if (topicId == mTopicId) return;
        mTopicId = topicId;
        reload();
    }

    @Override
    public void onTopicBeanChange() {
        if (!mDestroyed) {
            mHead.resetTopicList(mHostInterface.getTopicBeans());
        }
    }

    /**
     * 筛选条件或话题变化后清空列表重新拉取
     */
    private void reload() {
        // Clearing first shows an empty list with the complete footer until the new first page
        // arrives.
        growthDatas.clear();
        client_signs.clear();
        growthAdapter.notifyDataSetChanged();
        showLoadmore(true);
        requestGrowthList(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_FILTER && resultCode == Activity.RESULT_OK) {
            reload();
        }
    }

    // ------------------------------------------------------------ list scroll

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 底部加载视图可见且滚到最后一项时自动拉取下一页
        if (loadView != null && loadView.getVisibility() == View.VISIBLE && !isGetData && totalItemCount > 2) {
            // Header and footer count as items. Example: 1 header, 10 posts and 1 footer give 12;
            // first 5 with 7 visible reaches 12 ≥ 11, so the next page loads.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && !growthDatas.isEmpty()) {
                // Marks this as an automatic load so that a failure schedules one retry.
                autoGet = true;
                requestGrowthList(false);
            }
        }
    }

    // ------------------------------------------------------------ broadcasts

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!GrowthBroadcastAction.ACTION_PUBLISH_RESULT_GROWTH.equals(intent.getAction())) {
                return;
            }
            String content = intent.getStringExtra(GrowthBroadcastAction.ACTION_PUBLISH_RESULT_GROWTH_DATA);
            if (TextUtils.isEmpty(content)) return;
            GrowthData_p growthData_p = null;
            try {
                growthData_p = new GrowthData_p(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 发布成功(state 6)：用服务器数据替换本地待发布的那条
            if (growthData_p != null && growthData_p.state == 6 && growthData_p.growthData != null) {
                // Pending items in the list use their client_sign as their id, so the same value
                // finds both the send_list entry and the row, which is then overwritten in place
                // with the server copy.
                removeSend(growthData_p.client_sign);
                int index = indexOf(growthData_p.client_sign);
                if (index >= 0) {
                    growthDatas.get(index).copy(growthData_p.growthData);
                    growthAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private final BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case GrowthBroadcastAction.ACTION_DELETE_GROWTH: {
                    int id = intent.getIntExtra(GrowthBroadcastAction.ID_DELETE_GROWTH, 0);
                    // A negative id is a pending local post, so it also leaves send_list and
                    // client_signs before its row is removed.
                    if (id < 0) {
                        removeSend(id);
                        client_signs.remove(id);
                    }
                    int index = indexOf(id);
                    if (index >= 0) {
                        growthDatas.remove(index);
                        growthAdapter.notifyDataSetChanged();
                        updatePublishText();
                    }
                    break;
                }
                case GrowthBroadcastAction.ACTION_UPDATE_GROWTH: {
                    GrowthData update = intent.getParcelableExtra(GrowthBroadcastAction.DATA_UPDATE_GROWTH);
                    if (update == null) break;
                    int index = indexOf(update.id);
                    if (index >= 0) {
                        growthDatas.get(index).copy(update);
                        growthAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case GrowthBroadcastAction.ACTION_PUBLISH_GROWTH: {
                    // 新发布的成长（待发送）显示在最上面；按话题查看时不加入
                    GrowthData growthData = intent.getParcelableExtra(GrowthBroadcastAction.DATA_PUBLISH_GROWTH);
                    if (growthData == null || mTopicId != 0) break;
                    if (indexOf(growthData.id) < 0) {
                        // The id is recorded as a client_sign so that a later merge of pending
                        // posts does not add it again.
                        client_signs.add(growthData.id);
                        growthDatas.add(0, growthData);
                        growthAdapter.notifyDataSetChanged();
                        updatePublishText();
                        // Scrolls to the top so the new post is visible.
                        listView.setSelection(0);
                    }
                    break;
                }
            }
        }
    };

    private void removeSend(int client_sign) {
        if (send_list != null) {
            for (GrowthData_p data_p : send_list) {
                if (data_p.client_sign == client_sign) {
                    // Only the first match is removed, and the loop stops right away, since going
                    // on after a removal would break the iteration.
                    send_list.remove(data_p);
                    break;
                }
            }
        }
    }

    // ------------------------------------------------------------ lifecycle

    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < videoViews.size(); i++) {
            GrowthVideo growthVideo = videoViews.get(i).get();
            if (growthVideo == null) {
                // i-- keeps the index right after a dead reference is removed; only visible videos
                // resume.
                videoViews.remove(i--);
            } else if (growthVideo.getVisibility() == View.VISIBLE) {
                growthVideo.resume();
            }
        }
        // The unread count is refreshed on every return to this screen, including from the message
        // page.
        requestNoReadCount();
        // 打赏返回后刷新该条成长，结果通过更新广播回到列表
        if (giftGrowthId > 0) {
            RequestUtil.requestDetail(this, giftGrowthId, null);
            giftGrowthId = 0;
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < videoViews.size(); i++) {
            GrowthVideo growthVideo = videoViews.get(i).get();
            if (growthVideo == null) {
                videoViews.remove(i--);
            } else {
                // Every live video pauses, visible or not.
                growthVideo.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Set first so that callbacks arriving during or after teardown return early.
        mDestroyed = true;
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        mHostInterface.removeTopicChangeListener(this);
        if (growthItemMenu != null && growthItemMenu.isShowing()) growthItemMenu.dismiss();
        if (growthTextPopOne != null && growthTextPopOne.isShowing()) growthTextPopOne.dismiss();
        if (growthTextPopTwo != null && growthTextPopTwo.isShowing()) growthTextPopTwo.dismiss();
        // The static message list is cleared so it does not outlive this screen.
        growthMessages = null;
        // 发布页还在时它仍要用筛选数据
        if (!ActivityListUtil.isActivityExists(this, GrowthpublishActivity.class)) {
            GrowthDBImpl.cleanData();
        }
        super.onDestroy();
    }
}
