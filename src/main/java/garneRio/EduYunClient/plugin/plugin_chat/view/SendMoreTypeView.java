/*
 * Shows a non-scrolling three-column grid of extra send actions under a chat input, and turns a
 * tap into an activity launch or a server request. The owning ChatActivity must call init before
 * any tap: init stores the activity, parses the chat target id into uid and builds the button
 * list. resetButtons can rebuild that list later for group, service-account or call-disabled
 * cases. Each cell passes its label to onClickButton, which picks pictures, takes a photo, records
 * a short video, starts a video or voice call, or opens the mall page. Calls need the peer's call
 * account id, which is fetched over TCP once and then cached per uid in map.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.CameraUtil;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 按钮区域
 */
public class SendMoreTypeView extends RecyclerView {

    /**
     * Each label is used three ways: as the text shown in the cell, as the key into buttonResIds,
     * and as the case value in onClickButton, so renaming one changes all three.
     */
    private static final String BTN_PIC = "图片";
    private static final String BTN_CAMERA = "拍照";
    private static final String BTN_DASAHNG = "打赏";

    private static final String BTN_VIDEO = "小视频";
    private static final String BTN_CALL_VIDEO = "视频通话";
    private static final String BTN_CALL_AUDIO = "语音聊天";

    /**
     * Numeric id of the chat peer, parsed from ChatActivity.getTargetID() in init; it is the cache
     * key in map and is sent as the receiver in calls and in the mall page.
     */
    private long uid;

    /**
     * Icon per button label; onBindViewHolder clears the icon for any label that is missing here.
     */
    private final Map<String, Integer> buttonResIds = new HashMap<>();

    /**
     * showButtons is the list the adapter reads from; tempList is rebuilt by resetButtons and
     * passed with showButtons to RecyclerUtil.updateRecycler.
     */
    private final List<String> showButtons = new ArrayList<>();
    private final List<String> tempList = new ArrayList<>();
    private ButtonAdapter mAdapter;

    /**
     * Null until init runs, and every click path uses it, so a tap before init would throw.
     */
    private ChatActivity mParentActivity;
    private boolean mIsGroup;
    private boolean mIsServer;//是否是服务号聊天

    public SendMoreTypeView(Context context) {
        super(context);
        initParam(context);
    }

    public SendMoreTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam(context);
    }

    public SendMoreTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParam(context);
    }

    private void initParam(Context context) {
        buttonResIds.put(BTN_PIC, R.drawable.selector_chat_gallary);
        buttonResIds.put(BTN_CAMERA, R.drawable.selector_chat_take_photo);
        buttonResIds.put(BTN_VIDEO, R.drawable.selector_chat_take_video);
        buttonResIds.put(BTN_CALL_VIDEO, R.drawable.video);
        buttonResIds.put(BTN_CALL_AUDIO, R.drawable.selector_chat_audio);
        buttonResIds.put(BTN_DASAHNG, R.drawable.selector_chat_shopping);

        // Three columns with vertical scrolling turned off, so every row must fit in the view's
        // own height; six buttons take two full rows.
        GridLayoutManager manager = new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // The bottom padding keeps a margin under the last row of buttons.
        this.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin));
        this.setLayoutManager(manager);
        this.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ButtonAdapter();
        this.setAdapter(mAdapter);
    }

    /**
     * The flags must be stored before resetButtons runs, because resetButtons reads them to decide
     * which buttons to include.
     */
    public void init(ChatActivity parent, boolean mIsGroup,boolean mIsServer) {
        mParentActivity = parent;
        this.mIsGroup = mIsGroup;
        this.mIsServer = mIsServer;
        getUid(mParentActivity.getTargetID());
        resetButtons(false);
    }

    /**
     * Example: a one-to-one, non-service chat with calls enabled gives picture, camera, short
     * video, video call, voice chat and reward, which is six buttons. A group chat gives only
     * picture, camera and short video, and a service-account group chat gives just picture and
     * camera.
     */
    public void resetButtons(boolean isCallDisabled) {
        tempList.clear();
        tempList.add(BTN_PIC);
        tempList.add(BTN_CAMERA);
        if (!mIsServer) {
            tempList.add(BTN_VIDEO);
        }
        // Calls and the reward button only make sense for one peer, so group chats never get them;
        // isCallDisabled removes only the two call buttons and keeps the reward button.
        if (!mIsGroup) {
            if (!isCallDisabled) {
                tempList.add(BTN_CALL_VIDEO);
                tempList.add(BTN_CALL_AUDIO);
            }
            tempList.add(BTN_DASAHNG);
        }
        RecyclerUtil.updateRecycler(mAdapter,showButtons,tempList);
    }

    private void getUid(String sUid) {
        // Long.parseLong throws NumberFormatException if the target id is not a decimal number,
        // and that exception escapes from init.
        this.uid = Long.parseLong(sUid);
    }

    public void setTypeViewVisible(boolean visible) {
        if (visible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the label into a small type code first and then dispatches on that code; a label
     * matching no case leaves the code at -1, so the tap does nothing.
     */
    private void onClickButton(final String buttonName) {
        int type = -1;
        switch (buttonName) {
            case BTN_PIC:
                type = 0;
                break;
            case BTN_CAMERA:
                type = 1;
                break;
            case BTN_VIDEO:
                type = 2;
                break;
            case BTN_CALL_VIDEO:
                type = 3;
                break;
            case BTN_CALL_AUDIO:
                type = 4;
                break;
            case BTN_DASAHNG:
                type = 5;
                break;
        }
        switch (type) {
            case 0:
                //图片选择
                Intent intent = new Intent(mParentActivity,PictureSelectActivity.class);
                // Caps the picker at nine images; the result comes back to ChatActivity under
                // INPUT_PICTURE_SELECT_REQUEST_CODE.
                intent.putExtra("maxCount", 9);
                mParentActivity.startActivityForResult(intent, ChatActivity.INPUT_PICTURE_SELECT_REQUEST_CODE);
                break;
            case 1:
                if (Utility.getCameraNum() == 0) {
                    //无摄像头
                    mParentActivity.showMessage("当前设备不支持该功能!");
                } else {
                    // Without the permission, only the request is made and no photo is taken;
                    // ChatActivity receives the outcome under REQUEST_TAKE_PHOTO_PERMISSION.
                    if (ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mParentActivity, new String[]{Manifest.permission.CAMERA}, ChatActivity.REQUEST_TAKE_PHOTO_PERMISSION);
                    } else {
                        CameraUtil.takePhoto(mParentActivity, ChatActivity.PHOTO_PICKED_WITH_CAMERA);
                    }
                }
                break;
            case 2:
                if (Utility.getCameraNum() == 0) {
                    //无摄像头
                    mParentActivity.showMessage("当前设备不支持该功能!");
                } else {
                    Intent recordIntent = new Intent(mParentActivity,MediaRecorderActivity.class);
                    mParentActivity.startActivityForResult(recordIntent, ChatActivity.SELECT_VIDEO_RESULT);
                }
                break;
            case 3:
                if (Utility.getCameraNum() == 0) {
                    //无摄像头
                    mParentActivity.showMessage("当前设备不支持该功能!");
                } else {
                    // mChatType must be set before the account lookup, because goAVChatActivity
                    // reads it, possibly later from the TCP callback. Video calls use 2 and voice
                    // calls use 1.
                    mChatType = 2;
                    String accId = map.get(uid);
                    if (TextUtils.isEmpty(accId)) {//该网易账号尚未获取
                        getHeAccid();
                    } else {
                        //此时已获取网易账号
                        goAVChatActivity(accId);
                    }
                }
                break;
            case 4:
                // Voice calls skip the camera-count check that video calls make.
                mChatType = 1;
                // An id is reused only when the cache holds a non-empty value for this uid;
                // otherwise the id is fetched again.
                String accId = map.get(uid);
                if (TextUtils.isEmpty(accId)) {//该网易账号尚未获取
                    getHeAccid();
                } else {
                    //此时已获取网易账号
                    goAVChatActivity(accId);
                }
                break;
            case 5:
                sendFriendGift();
                break;
        }

    }

    /**
     * The call is started as outgoing (KEY_IN_CALLING false), with the call type taken from
     * mChatType at the moment this runs.
     */
    private void goAVChatActivity(String accId) {
        Intent intent = new Intent(mParentActivity,AVChatActivity.class);
        intent.putExtra("KEY_CALL_TYPE", mChatType);
        intent.putExtra("KEY_ACC_ID", accId);
        intent.putExtra("KEY_UID", uid);
        intent.putExtra("KEY_IN_CALLING", false);
        mParentActivity.startActivity(intent);
    }

    /**
     * Cache from uid to call account id; it belongs to this view instance, so it is lost when the
     * view is recreated.
     */
    private final LongSparseArray<String> map = new LongSparseArray<>();
    private int mChatType = -1;

    /**
     * 获取对方的网易云账号
     */
    private void getHeAccid() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            // The request carries only the peer uid; on success the reply content is parsed as
            // JSON and its accid field is read.
            HostImpl.getHostInterface(mParentActivity).startTcp(mParentActivity,25, 1, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On success the id is cached and the call starts at once. On failure the
                    // server's content text is shown as the message, and a JSON parse error is
                    // only logged, so no call starts.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object=new JSONObject(result.getContent());
                            String accId = object.optString("accid");
                            map.put(uid, accId);
                            goAVChatActivity(accId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mParentActivity.showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver name falls back in order: remark, then real name, then nickname, then the uid
     * itself. For example, if there is no relation and the uid is 1024, receive_names becomes
     * "1024".
     */
    private void sendFriendGift() {
        RelationData friend = mParentActivity.getRelation();
        String name = null;
        if (friend != null) {
            name = friend.remark;
        }
        // The friend null check is repeated here because remark may be empty even when friend
        // exists.
        if (TextUtils.isEmpty(name) && friend != null) {
            name = friend.getPersonData().real_name;
            if (TextUtils.isEmpty(name)) {
                name = friend.getPersonData().nick_name;
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(uid);
        }
        ActivityWebIntentData mWebViewData = new ActivityWebIntentData();
        // Opens a bundled asset page with the sender's uid, the receiver's uid and name, and
        // type=0 in the query string; the name is appended as it is, without URL encoding.
        mWebViewData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(mParentActivity).uid + "&receive_uids=" + uid + "&receive_names=" + name + "&type=0";
        mWebViewData.title = "商城";
        // Adds a "my orders" action to the title bar that opens the order list page for the
        // current user.
        RightOper rightOper = new RightOper();
        rightOper.rightTitle = "我的订单";
        rightOper.nextTitle = "我的订单";
        rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(mParentActivity).uid + "&type=0";
        rightOper.rightOperType = 1;
        mWebViewData.rights.add(rightOper);
        WebViewActivity.webActivity(mParentActivity, mWebViewData);
    }

    /**
     * Reads showButtons directly, so the grid only changes when that list is changed and the
     * adapter is notified.
     */
    private class ButtonAdapter extends RecyclerView.Adapter<ButtonHolder> {

        @NonNull
        @Override
        public ButtonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ButtonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_more_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ButtonHolder holder, int position) {
            final String name = showButtons.get(position);
            holder.buttonName = name;
            // A recycled holder may still show the previous icon, so a label with no mapping
            // clears the image instead of leaving the old one.
            Integer res = buttonResIds.get(name);
            if (res != null) {
                holder.image.setImageResource(res);
            } else {
                holder.image.setImageDrawable(null);
            }
            holder.text.setText(name);
        }

        @Override
        public int getItemCount() {
            return showButtons.size();
        }
    }

    private class ButtonHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView text;
        /**
         * Set on every bind, so the click listener, which is attached once in the constructor,
         * always acts on the label currently shown in this cell.
         */
        private String buttonName;

        private ButtonHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.type_icon);
            text = itemView.findViewById(R.id.type_name);
            // Only the icon layout reacts to taps, and it goes through UnDoubleClickListener.
            itemView.findViewById(R.id.type_icon_layout).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Guards against a tap on a cell that has not been bound yet, when buttonName
                    // is still null.
                    if (!TextUtils.isEmpty(buttonName)) {
                        onClickButton(buttonName);
                    }
                }
            });
        }
    }
}
