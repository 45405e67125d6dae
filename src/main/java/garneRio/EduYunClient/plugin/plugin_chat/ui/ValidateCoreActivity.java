/*
 * Shows the signed-in user's pending friend, class, family and group requests, invitations and
 * notices, and lets the user accept, reject or clear them over the host's TCP channel. On create
 * and on every restart, the activity fetches the whole list for the user's uid, parses each JSON
 * entry into an ApplyMessageInfo and swaps the result into mMessageList. The adapter renders that
 * list and picks a button row or a notice row per item. Each ViewHolder keeps the item it is bound
 * to and a per-holder busy flag. Its agree and disagree taps send a reply request that matches the
 * item's mess_type, then fold the server result back into the row's status views.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.data.ApplyMessageInfo;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * Screen behind the "消息验证" title. mMessageList is the single data source that the adapter reads
 * and that both server callbacks replace.
 */
public class ValidateCoreActivity extends BaseTitleActivity {
    private final static int ADD_FRIEND_APPLY = 1;//加为好友
    /**
     * These codes are compared against ApplyMessageInfo.mess_type. Only ADD_PERSON_NOTICE and
     * ADD_CLASS_NOTICE become notice rows (view type 1). All other codes, including ones not
     * listed here, use the regular row.
     */
    private final static int ADD_CLASS_APPLY = 2;
    private final static int ADD_CLASS_INVITE = 3;
    private final static int ADD_PERSON_NOTICE = 4;
    private final static int ADD_CLASS_NOTICE = 5;
    private final static int ADD_GROUP_APPLY = 6;
    private final static int ADD_GROUP_INVITE = 7;

    /**
     * Every adapter method indexes this list directly, so it must only be replaced through
     * RecyclerUtil.updateRecycler, which also receives the adapter and the empty-state view.
     */
    private final List<ApplyMessageInfo> mMessageList = new ArrayList<>();
    private ValidateCoreAdapter mAdapter;
    /**
     * Handed to RecyclerUtil.updateRecycler with each list change, so that helper can toggle it
     * when the list is empty.
     */
    private View mNoneConversationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_core);
        initView();
        // The loader shown here is dismissed inside the requestAllApply callback, on success and
        // on failure alike.
        showLoad();
        requestAllApply();

        // Marks the chat entry keyed by the string "1000" as read. clearAllMessage deletes local
        // rows under the same key.
        MessageUtil.updateSingleMsgRead(getApplicationContext(), String.valueOf(1000));
    }

    private void initView() {
        mNoneConversationButton = findViewById(R.id.action_new_conversation);
        RecyclerView recyclerView = findViewById(R.id.validate_core_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ValidateCoreAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Fetches the list again whenever the activity returns from the stopped state. Statuses
        // changed on another screen, such as a join finished from the search-result page, then
        // show up here. No loader is shown for this refresh.
        requestAllApply();
    }

    private void requestAllApply() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends only the user's uid. The content of a successful reply is expected to be a JSON
        // array with one object per request.
        mHostInterface.startTcp(this, 20, 14, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Dismissed before the result is checked, so the loader started in onCreate always
                // closes, even on a failed request.
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        List<ApplyMessageInfo> applys = new ArrayList<>();

                        // If the content is not a JSON array, or any element fails to parse, the
                        // exception skips updateRecycler. The previous list then stays on screen
                        // and the error is only logged.
                        JSONArray data = new JSONArray(result.getContent());
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            ApplyMessageInfo info = new ApplyMessageInfo(object);
                            applys.add(info);
                        }
                        // The fully parsed list replaces the old contents in one call. A partial
                        // parse therefore never reaches the adapter.
                        RecyclerUtil.updateRecycler(mAdapter, mMessageList, applys, mNoneConversationButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a failed request, the server's content text is shown to the user as-is.
                    showMessage(result.getContent());
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("消息验证");
        setDefaultBack();
        // The right-hand title action "清空" (clear) leads to onClickRight, which asks for
        // confirmation before anything is deleted.
        setTitleRight("清空");
    }

    @Override
    public void onClickRight() {
        showDeleteDialog();
    }

    private void showDeleteDialog() {
        // Only the confirm button triggers clearAllMessage. Dismissing the dialog leaves the list
        // and the server untouched.
        CommonDialog.Build(this).setMessage("确认清空验证消息？").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllMessage();
            }
        }).showconfirm();
    }

    private void clearAllMessage() {
        showLoad();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server is expected to answer with the bare number 1 when the clear succeeds.
        mHostInterface.startTcp(this, 20, 42, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    // Starts at -1 so that an unparseable reply counts as failure. For example,
                    // content "ok" throws in Integer.valueOf, res stays -1 and the toast reads
                    // "清空验证消息失败".
                    int res = -1;
                    try {
                        res = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (res == 1) {
                        // Passing null as the new list empties mMessageList through the same
                        // helper used for loading, so the empty-state view is handled there as
                        // well.
                        RecyclerUtil.updateRecycler(mAdapter, mMessageList, null, mNoneConversationButton);
                        // Deletes the local chat rows for key "1000" and the user's uid on
                        // DBUtils.DB_THREAD, keeping database work off the UI thread. It runs
                        // after the server has already confirmed the clear.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                ChatDBImpl chatDB = new ChatDBImpl(ValidateCoreActivity.this, BaseData.getInstance(ValidateCoreActivity.this).uid);
                                chatDB.deleteInfo(String.valueOf(1000), "" + BaseData.getInstance(ValidateCoreActivity.this).uid);
                            }
                        });
                        // Also drops the in-memory conversation entry for the same key, so the
                        // chat list no longer shows it.
                        ChatUtils.deleteMessageListForUser(String.valueOf(1000));
                    }
                    // Shown for both outcomes of a successful request. It reads "成功" (success)
                    // only when res is exactly 1.
                    showMessage("清空验证消息" + (res == 1 ? "成功" : "失败"));
                } else {
                    showMessage(result.getContent());
                }
            }
        });
    }

    private class ValidateCoreAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            ApplyMessageInfo info = mMessageList.get(position);
            if (info.mess_type == ADD_CLASS_NOTICE || info.mess_type == ADD_PERSON_NOTICE) {
                return 1;
            }
            return 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.item_validate_core : R.layout.item_validate_core_notice, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ApplyMessageInfo info = mMessageList.get(position);
            // The divider is shown on every row except the last. With 3 items, positions 0 and 1
            // show it and position 2 hides it.
            holder.setContent(info, position != getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            return mMessageList.size();
        }
    }

    /**
     * Holders are recycled, so mMessageInfo, isOperating and isAgree belong to the holder, not to
     * a particular request. setContent must run before any click handler reads mMessageInfo.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final GroupAvatar mAvatarView;
        final TextView mTitleView, mContentView;
        private ApplyMessageInfo mMessageInfo;

        /**
         * One span instance per holder. Every setContent that builds a "prefix:name" line reuses
         * it to colour the part after the colon.
         */
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(0xFFFF9900);

        private TextView mValidateView, mAgreeView, mDisagreeView, mStatusView;
        /**
         * Set on the first agree or disagree tap and cleared in each reply callback. Further taps
         * on this holder are ignored while a request is in flight.
         */
        private boolean isOperating;
        /**
         * Remembered from the tapped button, because the reply callbacks read it later to choose
         * between "已同意" (agreed) and "已拒绝" (rejected) and to decide on follow-up actions.
         */
        private boolean isAgree;
        private View divider;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mAvatarView = view.findViewById(R.id.avatar);
            mTitleView = view.findViewById(R.id.title);
            mContentView = view.findViewById(R.id.content);
            mValidateView = view.findViewById(R.id.validate);
            divider = view.findViewById(R.id.item_divider);
            mAgreeView = view.findViewById(R.id.view_chatlist_agree);
            mDisagreeView = view.findViewById(R.id.view_chatlist_disagree);
            mStatusView = view.findViewById(R.id.view_chatlist_status);

            // findViewById returns null when the inflated layout has no such view. These checks
            // skip wiring the buttons for any row layout that lacks them.
            if (mAgreeView != null) {
                mAgreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOperating) return;

                        isOperating = true;
                        isAgree = true;
                        showLoad();
                        // Agreeing on an invite to a class with a non-zero class_id, or on any
                        // group invite, does not answer the invite directly. It loads the class
                        // details and opens ClassUserEnterSearchResultActivity instead. Friend,
                        // class and group applications, and invites whose class_id is 0, are
                        // answered right away.
                        if (mMessageInfo.mess_type == ADD_FRIEND_APPLY) {//加为好友
                            replyAddFriend();
                        } else if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                            // An invite with class_id 0 is labelled as a family invite in
                            // setContent and is answered through replyCircleInvite.
                            if (mMessageInfo.class_id == 0) {
                                replyCircleInvite();
                            } else {
                                requestGetClassInfo();
                            }
                        } else if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                            replyAddClass();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_APPLY) {
                            replyAddGroup();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {//邀请加入群组
                            requestGetClassInfo();
                        }

                    }
                });
            }
            if (mDisagreeView != null) {
                mDisagreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike agreeing, disagreeing always replies to the server directly. The
                        // rejection toast is shown before the request is sent, so it appears even
                        // if the request later fails.
                        if (isOperating) return;
                        isOperating = true;
                        showLoad();
                        isAgree = false;
                        if (mMessageInfo.mess_type == ADD_FRIEND_APPLY) {
                            showMessage("您已拒绝添加对方为好友");
                            replyAddFriend();
                        } else if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                            if (mMessageInfo.class_id == 0) {
                                showMessage("您已拒绝加入家庭邀请");
                                replyCircleInvite();
                            } else {
                                showMessage("您已拒绝加入班级邀请");
                                replyClassInvite();
                            }
                        } else if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                            showMessage("您已拒绝对方加入班级申请");
                            replyAddClass();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_APPLY) {
                            replyAddGroup();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {//邀请加入群组
                            replyGroupInvite();
                        }
                    }
                });
            }

            // Default images are installed once per holder. setAvatar changes the group default
            // later only for notice rows.
            mAvatarView.setUserDefaultDrawable(getResources().getDrawable(R.drawable.growth_default_head));
            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded));
            mAvatarView.setGroupBackDrawable(new ColorDrawable(0xffdddedf));




        }

        /**
         * Binds an item to the holder. It stores the item for the click handlers, then fills the
         * avatar, title, content, validation line and status. The validation line is filled for
         * every layout, while the title, content and buttons are filled only when the agree view
         * exists.
         */
        public void setContent(ApplyMessageInfo info, boolean showDivider) {
            this.mMessageInfo = info;

            divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);

            setAvatar(mMessageInfo);

            if (mAgreeView != null) {
                switch (mMessageInfo.mess_type) {
                    case ADD_FRIEND_APPLY: {
                        mAgreeView.setText(getResources().getString(R.string.agree));
                        // Falls back to the numeric sender id when from_name is empty. For
                        // example, from=42 with an empty name shows the title "42".
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? String.valueOf(mMessageInfo.from) : mMessageInfo.from_name);
                        mContentView.setText("请求添加您为好友");
                    }
                    break;
                    case ADD_CLASS_APPLY: {
                        mAgreeView.setText(getResources().getString(R.string.agree));
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? String.valueOf(mMessageInfo.from) : mMessageInfo.from_name);
                        String text = "请求加入班级:" + (TextUtils.isEmpty(mMessageInfo.class_name) ? mMessageInfo.class_id : mMessageInfo.class_name);
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        // Colours only the text after the first ":". For "请求加入班级:Math" the colon
                        // sits at index 6, so the span covers indexes 7 to the end ("Math"). A
                        // class name that itself contains ":" does not shift this, because the
                        // prefix colon comes first.
                        builder.setSpan(yellowSpan, text.indexOf(":") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(builder);
                    }
                    break;
                    case ADD_CLASS_INVITE: {
                        mAgreeView.setText("去加入");
                        String text;
                        // class_id 0 marks the invite as a family ("家庭") invite. Any other id is
                        // worded as a class ("班级") invite. The same rule picks the reply path in
                        // the click handlers.
                        if (mMessageInfo.class_id == 0) {
                            text = "邀请你进入家庭:" + (TextUtils.isEmpty(mMessageInfo.class_name) ? "" + mMessageInfo.class_id : mMessageInfo.class_name);
                        } else {
                            text = "邀请你进入班级:" + (TextUtils.isEmpty(mMessageInfo.class_name) ? "" + mMessageInfo.class_id : mMessageInfo.class_name);
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        builder.setSpan(yellowSpan, text.indexOf(":") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(builder);
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? "" + mMessageInfo.from : mMessageInfo.from_name);
                    }
                    break;
                    case ADD_GROUP_APPLY: {
                        mAgreeView.setText(getResources().getString(R.string.agree));
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? "" + mMessageInfo.from : mMessageInfo.from_name);
                        String text = "请求加入群组:" + (TextUtils.isEmpty(mMessageInfo.class_name) ? mMessageInfo.class_id : mMessageInfo.class_name);
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        builder.setSpan(yellowSpan, text.indexOf(":") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(builder);
                    }
                    break;
                    case ADD_GROUP_INVITE: {
                        mAgreeView.setText("去加入");
                        String text = "邀请你进入群组:" + (TextUtils.isEmpty(mMessageInfo.class_name) ? "" + mMessageInfo.class_id : mMessageInfo.class_name);
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        builder.setSpan(yellowSpan, text.indexOf(":") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mContentView.setText(builder);
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? "" + mMessageInfo.from : mMessageInfo.from_name);
                    }
                    break;
                    // Clears both texts so a recycled row does not keep the previous item's title
                    // or content for a type this switch does not cover.
                    default: {
                        mContentView.setText(null);
                        mTitleView.setText(null);
                    }
                    break;
                }
            }

            // With no message text, only class applications can still show this line, and then
            // only to name the student.
            if (TextUtils.isEmpty(mMessageInfo.message)) {
                if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                    // The student line appears only when child_ids is non-empty, not "0", and not
                    // equal to the sender's id. For example, from=42 with child_ids "42" hides it,
                    // while child_ids "57" shows "学生:" plus childs_name.
                    if (!TextUtils.isEmpty(mMessageInfo.child_ids) && !mMessageInfo.child_ids.equals("0") && !mMessageInfo.child_ids.equals("" + mMessageInfo.from)) {
                        mValidateView.setVisibility(View.VISIBLE);
                        mValidateView.setText("学生:" + mMessageInfo.childs_name);
                    } else {
                        mValidateView.setVisibility(View.GONE);
                    }
                } else {
                    mValidateView.setVisibility(View.GONE);
                }
            } else {
                mValidateView.setVisibility(View.VISIBLE);
                // The literals 4 and 5 are ADD_PERSON_NOTICE and ADD_CLASS_NOTICE. Notices show
                // their message bare, while other types get the "验证信息:" prefix.
                if (mMessageInfo.mess_type == 4 || mMessageInfo.mess_type == 5) {
                    mValidateView.setText(mMessageInfo.message);
                } else {
                    mValidateView.setText("验证信息:" + mMessageInfo.message);
                }
            }

            // Status 0 means the request is still open, so both buttons are shown. Any non-zero
            // status hides them and shows a label instead.
            if (mAgreeView != null) {
                if (mMessageInfo.status != 0) {
                    mAgreeView.setVisibility(View.GONE);
                    mDisagreeView.setVisibility(View.GONE);
                    mStatusView.setVisibility(View.VISIBLE);
                    String text;
                    // Only 2 ("已拒绝", rejected), 3 ("已删除", deleted) and 6 ("其他管理员已操作", handled by
                    // another admin) have their own labels. Any other non-zero value, such as 1 or
                    // 4, is shown as "已同意" (agreed).
                    if (mMessageInfo.status == 2) {
                        text = "已拒绝";
                    } else if (mMessageInfo.status == 3) {
                        text = "已删除";
                    } else if (mMessageInfo.status == 6) {
                        text = "其他管理员已操作";
                    } else text = "已同意";
                    mStatusView.setText(text);
                } else {
                    mAgreeView.setVisibility(View.VISIBLE);
                    mDisagreeView.setVisibility(View.VISIBLE);
                    mStatusView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Answers a family invite (class_id 0). Unlike the other replies, the server content is
         * parsed as a JSON object. Its "res" field reports success and its "circle_id" field feeds
         * the chat screen.
         */
        private void replyCircleInvite() {
            JSONObject jsonObject = new JSONObject();
            try {
                // The id is sent as a long. The friend, class and group replies below do the same
                // with their apply_id or invite_id.
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);

            } catch (JSONException e) {
                isOperating = false;
                dismissLoad();
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 33, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader and the busy flag are reset before the result is examined, so
                    // every server reply frees the buttons for another tap.
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // optInt yields 0 when "res" is absent. That falls into the else
                            // branch and shows the retry message.
                            int res = object.optInt("res");
                            if (res == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                // The group chat opens only on agreement and only if
                                // ChatUtils.getXMPPConnection returns a connection. Otherwise the
                                // row just updates and the toast is shown.
                                if (ChatUtils.getXMPPConnection(ValidateCoreActivity.this, new Handler()) != null && isAgree) {
                                    ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
                                    // circle_id comes from the server reply, not from
                                    // mMessageInfo, because the family invite row itself carries
                                    // class_id 0.
                                    data.classID = object.optInt("circle_id");
                                    data.groupType = 1;
                                    data.identityType = 3;
                                    ChatActivity.go(ValidateCoreActivity.this, data);
                                }
                                if (isAgree) showMessage("您已经加入该家庭");
                            } else {
                                showMessage("网络异常，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else showMessage(result.getContent());
                }
            });
        }

        /**
         * Only reached by rejecting a group invite, since agreeing routes through
         * requestGetClassInfo. The success toast below can therefore fire only if this method is
         * called with isAgree set.
         */
        private void replyGroupInvite() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("invite_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
                jsonObject.put("class_id", mMessageInfo.class_id);

            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            // The reply content is parsed as a bare integer. Only 1 updates the row, and any other
            // number shows the retry message.
            mHostInterface.startTcp(ValidateCoreActivity.this, 22, 29, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            int res = Integer.valueOf(result.getContent());
                            if (res == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                if (isAgree) showMessage("您已经加入该群组");
                            } else {
                                showMessage("网络异常，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else showMessage(result.getContent());
                }
            });
        }

        /**
         * Answers a friend application. A reply of 1 or 2 both mark the row handled, but only 1 on
         * agreement updates the local friend cache and opens a chat.
         */
        private void replyAddFriend() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 15, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            int res = Integer.valueOf(result.getContent());
                            if (res == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                if (isAgree) {
                                    // Records the sender as a friend before opening the single
                                    // chat, so the chat screen can find the friend when it starts.
                                    DBCacheImpl.addFriend(getApplicationContext(), mMessageInfo.from);
                                    ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                                    data.uid_target = mMessageInfo.from;
                                    ChatActivity.go(ValidateCoreActivity.this, data);
                                }

                                if (isAgree) showMessage("您已经添加对方为好友");
                            } else if (res == 2) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                            } else {
                                showMessage("网络异常，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else showMessage(result.getContent());
                }
            });
        }

        /**
         * Only reached by rejecting a class invite with a non-zero class_id. It sends invite_id
         * rather than apply_id, together with class_id.
         */
        private void replyClassInvite() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("invite_id", (long) mMessageInfo.id);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("class_id", mMessageInfo.class_id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);

            } catch (JSONException e) {
                dismissLoad();
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 18, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            int res = Integer.valueOf(result.getContent());
                            if (res == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                if (isAgree) showMessage("成功");
                            } else {
                                showMessage("网络异常，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else showMessage(result.getContent());
                }
            });
        }

        /**
         * Answers a class join application from another user. The reply protocol is the same as
         * for group applications, with a different request code.
         */
        private void replyAddClass() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 11, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            int res = Integer.valueOf(result.getContent());
                            if (res == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                if (isAgree) showMessage("您已同意对方加入班级");
                            } else {
                                showMessage("网络异常，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else showMessage(result.getContent());
                }
            });
        }

        /**
         * Answers a request to join a group. A reply of 1 updates the row, and the toast appears
         * only on agreement.
         */
        private void replyAddGroup() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("apply_id", (long) mMessageInfo.id);
                jsonObject.put("confirm_type", isAgree ? 1 : 2);
                jsonObject.put("uid_from", mMessageInfo.from);
                jsonObject.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 22, 31, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            int res = Integer.valueOf(result.getContent());
                            if (res == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? "已同意" : "已拒绝");
                                if (isAgree) showMessage("您已同意对方加入群组");
                            } else {
                                showMessage("网络异常，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else showMessage(result.getContent());
                }
            });
        }

        /**
         * Loads the class or group behind mMessageInfo.class_id. On success it opens
         * ClassUserEnterSearchResultActivity with the invite context, so the user can finish
         * joining there. It also clears the loader and busy flag it shares with the button
         * handlers.
         */
        private void requestGetClassInfo() {
            NetworkRequest.scanChatroomQrcode(ValidateCoreActivity.this, mMessageInfo.class_id, true, new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String message, boolean isNet) {
                    dismissLoad();
                    isOperating = false;
                    // With no bean and no message, the text depends on the type. Class invites and
                    // group invites each get a "no longer exists" message, while notice rows get
                    // no message at all.
                    if (bean == null) {
                        if (TextUtils.isEmpty(message)) {
                            if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                                showMessage("该班级不存在或已解散");
                            } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {
                                showMessage("该群组不存在或已解散");
                            }
                        } else {
                            showMessage(message);
                        }
                    } else {
                        // The intent data combines ids from the invite row (class, invite, sender)
                        // with details from the server bean. The school name is looked up from the
                        // local cache by the bean's class id.
                        ActivityClassUserEnterSearchResultIntentData data = new ActivityClassUserEnterSearchResultIntentData();
                        data.classID = mMessageInfo.class_id;
                        data.invite_id = mMessageInfo.id;
                        data.uid_from = mMessageInfo.from;
                        data.className = bean.baseClass.getClassName();
                        data.aboutClass = bean.baseClass.news;
                        data.ownerTel = bean.baseClass.creator_tel;
                        data.classAddr = bean.baseClass.class_addr;
                        data.member_count = bean.baseClass.chatroom_user_count;
                        data.ownerName = bean.baseClass.creator_name;
                        data.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                        data.flag = bean.flag;
                        data.validate_type = bean.validate_type;
                        // Only a tap on a class notice row sends is_invite=false. The button paths
                        // for class and group invites send true.
                        if (mMessageInfo.mess_type != ADD_CLASS_NOTICE) {
                            data.is_invite = true;
                        } else {
                            data.is_invite = false;
                        }
                        // Only the exact value 1 counts as coming from an admin.
                        data.is_from_admin = mMessageInfo.is_from_admin != 1 ? false : true;
                        data.topic = bean.baseClass.topic;
                        // pageIdentify is set for class_type 0 (1) and class_type 2 (2). Any other
                        // class_type leaves the field as the data object had it.
                        if (bean.baseClass.class_type == 0) {
                            data.pageIdentify = 1;
                        } else if (bean.baseClass.class_type == 2) {
                            data.pageIdentify = 2;
                        }
                        Intent intent = new Intent(ValidateCoreActivity.this, ClassUserEnterSearchResultActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Class notices can show a single user picture or a group mosaic, chosen by head_type.
         * Every other type shows the sender's picture from info.img.
         */
        private void setAvatar(ApplyMessageInfo info) {
            if (info.mess_type == ADD_CLASS_NOTICE) {//通知
                // head_type 3 uses img_thumbnail as a single picture. Every other value falls
                // through to the group path and uses the imgs list.
                if (mMessageInfo.head_type == 3) {
                    mAvatarView.setUserUrl(info.img_thumbnail);
                } else {
                    // Only head_type 0, 1 and 2 change the default. Other values keep the group
                    // default last set on this recycled holder.
                    switch (mMessageInfo.head_type) {
                        case 0: {
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded));
                        }
                        break;
                        case 1: {
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.familyrounded_new));
                        }
                        break;
                        case 2:
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.icon_group));
                            break;
                    }
                    // The background is reset on each group bind, so every mosaic row uses the
                    // same grey backing.
                    mAvatarView.setGroupBackDrawable(new ColorDrawable(0xffdddedf));
                    mAvatarView.setGroupUrls(info.imgs);
                }
            } else {
                mAvatarView.setUserUrl(info.img);
            }
        }

        // 通知项打开班级信息，其他项跳转至个人页面
        @Override
        public void onClick(View v) {
            // A class notice with class_id 0 does nothing when tapped. Person notices
            // (ADD_PERSON_NOTICE) take the else branch like requests do and open the sender's user
            // page.
            if (mMessageInfo.mess_type == ADD_CLASS_NOTICE) {//通知
                if (mMessageInfo.class_id != 0) {
                    requestGetClassInfo();
                }
            } else {
                mHostInterface.goUserCenterActivity(ValidateCoreActivity.this, mMessageInfo.from);
            }
        }
    }
}
