/*
 * Lists the messages sent through the batch-send assistant, newest first, and lets the user open
 * one, tick several for deletion, or start a new batch. onCreate loads the cached message list for
 * a fixed conversation id before it builds the RecyclerView, whose adapter reads mMessageList on
 * each call. Each row's checkbox writes into mSelectedMap, keyed by message id, and the title's
 * right button deletes every message in that map from the database and from the list. Tapping a
 * row hands its recipients, text and batch id to BatchSendingChatDetailActivity; the send button
 * clears the shared contact selection and then opens the contact picker.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityBatchChatIntentDetailData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DateFormatUtils;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BatchSendingChatActivity extends BaseTitleActivity {
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();

    /**
     * One row. It keeps the bound message so a click can pass it on, and it takes its tick from
     * mSelectedMap rather than from itself, because holders are reused for other rows while
     * scrolling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private CheckBox mCheckBox;
        private TextView mCountText;
        private TextView mGetterNamesText;
        private TextView mContentText;
        private ChatMsgInfo mChatMsgInfo;

        private TextView mTimeView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mCountText = (TextView) itemView.findViewById(R.id.count);
            mGetterNamesText = (TextView) itemView.findViewById(R.id.getter_name);
            mContentText = (TextView) itemView.findViewById(R.id.content);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.check_batch_message);
            mTimeView = (TextView) itemView.findViewById(R.id.send_time);
        }

        public void setContent(final ChatMsgInfo message) {
            mChatMsgInfo = message;
            mContentText.setText(message.content.trim());
            // senderName holds the recipients joined by the <123456789> separator, and each
            // entry's display name is the part before &&&<><>. For
            // "Ann&&&<><>x<123456789>Bob&&&<><>y" the row shows 2 contacts and "Ann、Bob".
            String[] data = message.senderName.split("<123456789>");
            mCountText.setText(data.length + "位联系人");
            String getters = "";
            for (int i = 0; i < data.length; i++) {
                getters += ((i == 0) ? (data[i].split("&&&<><>"))[0] : ("、" + (data[i].split("&&&<><>"))[0]));
            }
            mGetterNamesText.setText(getters);
            // Restores the tick from mSelectedMap, because this holder may last have shown a
            // different message.
            mCheckBox.setChecked(mSelectedMap.containsKey(message.messageId));
            // A new listener is set on every bind so that it captures the message now shown.
            // Ticking adds the message to mSelectedMap and unticking removes it; the delete button
            // later reads that map.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckBox.isChecked()) {
                        mSelectedMap.put(message.messageId, message);
                    } else {
                        mSelectedMap.remove(message.messageId);
                    }
                }
            });
            setTime();
        }

        private void setTime() {
            // Skipped when the row layout has no send_time view, because findViewById then returns
            // null.
            if (mTimeView != null) {
                mTimeView.setVisibility(View.VISIBLE);
                String date = DateFormatUtils.getRelativeTime(BatchSendingChatActivity.this, mChatMsgInfo.sendTimeLong);
                mTimeView.setText(date);
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the raw senderName as getterIds and groupMsgId as msgId; the detail screen
            // uses that id to load the batch's saved contacts.
            final ActivityBatchChatIntentDetailData activityBatchSend = new ActivityBatchChatIntentDetailData();
            activityBatchSend.getterIds = mChatMsgInfo.senderName;
            activityBatchSend.content = mChatMsgInfo.content;
            activityBatchSend.msgId = mChatMsgInfo.groupMsgId;
            BatchSendingChatDetailActivity.go(BatchSendingChatActivity.this, activityBatchSend);
        }

        @Override
        public boolean onLongClick(final View v) {
            return false;
        }
    }

    private RecyclerView.Adapter<ViewHolder> mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    //recycleView信息展示
    private RecyclerView mChatRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Messages ticked for deletion, keyed by messageId, so a message is held once however often
     * its row is rebound.
     */
    private Map<Long, ChatMsgInfo> mSelectedMap = new HashMap<>();

    public static void go(Activity activity, EduYunIntentData activityBatchChatIntentData) {
        final Intent intent = new Intent(activity, BatchSendingChatActivity.class);
        intent.putExtra("IntentData", activityBatchChatIntentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData runs before initView so that the list is in place before the adapter is
        // attached.
        getIntentData();
        setContentView(R.layout.activity_batch_chat);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared contact selection each time this screen comes to the foreground, so no
        // selection from other screens is still held while it shows.
        ContactsSelectedUtils.clear();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("群发助手");
        setDefaultBack();
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.chat_delate);
        setTitleRight(imageView);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // With nothing ticked, only a notice is shown and the dialog is skipped.
        if (mSelectedMap.size() == 0) {
            showMessage("未选择消息");
            return;
        }
        CommonDialog.Build(this)
                .setTitle("提示")
                .setMessage("是否删除信息？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each selected message is deleted from the current user's chat database
                        // and removed from mMessageList. The map values are the same objects the
                        // adapter took from mMessageList when it bound the rows.
                        for (Map.Entry<Long, ChatMsgInfo> entry : mSelectedMap.entrySet()) {
                            final ChatMsgInfo chatMsgInfo = entry.getValue();
                            final ChatDBImpl chatDB = new ChatDBImpl(BatchSendingChatActivity.this, BaseData.getInstance(BatchSendingChatActivity.this).uid);
                            chatDB.deleteInfo(chatMsgInfo);
                            mMessageList.remove(chatMsgInfo);
                        }
                        // One full refresh after the loop, then the selection is emptied so the
                        // deleted messages are no longer offered for deletion.
                        mAdapter.notifyDataSetChanged();
                        mSelectedMap.clear();
                    }
                })
                .showconfirm();
    }

    protected void getIntentData() {
        //群发消息使用固定的会话ID
        if (ChatUtils.getMessageGroupListForUser(this, "10000001") == null) {
            ChatUtils.setMessageListForUser("10000001", mMessageList);
        } else {
            mMessageList = ChatUtils.getMessageGroupListForUser(this, "10000001");
            Collections.sort(mMessageList, new Comparator<ChatMsgInfo>() {
                @Override
                public int compare(ChatMsgInfo chatMsgInfo, ChatMsgInfo t1) {
                    return t1.sendTime.compareTo(chatMsgInfo.sendTime);
                }
            });
        }
    }

    private void initView() {
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        mChatRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_20));
        mAdapter = new RecyclerView.Adapter<ViewHolder>() {

            @Override
            public int getItemViewType(int position) {
                // Single row type, so every row uses the row_sent_batch_message layout.
                return super.getItemViewType(position);
            }

            @Override
            public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                final View email = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_batch_message, parent, false);
                ViewHolder holder = new ViewHolder(email);
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                holder.setContent(mMessageList.get(position));
            }

            @Override
            public int getItemCount() {
                return mMessageList.size();
            }
        };
        mChatRecyclerView.setAdapter(mAdapter);
        findViewById(R.id.message_batch_send).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Empties the shared selection before ContactsActivity opens, so the new batch
                // begins from an empty shared selection.
                ContactsSelectedUtils.clear();
                startActivity(new Intent(BatchSendingChatActivity.this, ContactsActivity.class));
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.darker_gray);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads nothing; it only stops the spinner after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    private void initData() {
    }
}
