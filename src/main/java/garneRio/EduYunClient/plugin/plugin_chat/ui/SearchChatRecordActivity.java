/*
 * Lets the user filter one conversation's history by text and jump back to a chosen message. go
 * starts it for a result with an EduYunIntentData; onCreate reads the target id and chat type from
 * it, loads the whole history once into mAllessageList, and each edit of the search box refilters
 * into mMessageList, which the inner adapter renders directly. Tapping a result finishes the
 * activity with that message's index in the full history under "show_record_extra", returned to
 * the caller under ChatActivity.SHOW_RECORD_REQUEST_CODE.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SearchChatRecordActivity extends BaseTitleActivity {
    private TextView mNoResulText;
    private EditText mSearchEt;
    private String mTargetId;
    private ChatTypeUtils.ChatType mChatType;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private MessageCoreAdapter mAdapter;
    /**
     * Backing list of the adapter; it is changed in place, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();
    /**
     * Full history loaded once; positions in this list are what a tap returns to the caller.
     */
    private List<ChatMsgInfo> mAllessageList = new ArrayList<>();

    public static void go(Activity activity,EduYunIntentData intentData){
        Intent intent = new Intent(activity,SearchChatRecordActivity.class);
        intent.putExtra("IntentData",intentData);
        activity.startActivityForResult(intent,ChatActivity.SHOW_RECORD_REQUEST_CODE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initAllMessages, which needs mTargetId and mChatType.
        getIntentData();
        setContentView(R.layout.activity_search_chat_record);
        mSearchEt = (EditText)findViewById(R.id.text_search_chat_record);
        mSearchEt.addTextChangedListener(mEditTextWatcher);
        mNoResulText = (TextView) findViewById(R.id.search_result_null_text);
        mMessageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setHasFixedSize(true);
        mAdapter =new MessageCoreAdapter();
        mMessageRecyclerView.setAdapter(mAdapter);
        initAllMessages();
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        EduYunIntentData data = (EduYunIntentData) intent.getSerializableExtra("IntentData");
        // Any other intent data type leaves mTargetId and mChatType unset.
        if (data instanceof ActivitySearchChatRecordIntentData) {
            ActivitySearchChatRecordIntentData mIntentData = (ActivitySearchChatRecordIntentData) data;
            mTargetId = mIntentData.uid_target;
            mChatType = mIntentData.chat_type;
        }
    }

    private void initAllMessages() {
        // SINGLE reads the one-to-one history; GROUP, CLASS and FAMILY share the group query; any
        // other type keeps the empty list, so every search finds nothing.
        switch (mChatType){
            case SINGLE:
                mAllessageList = ChatUtils.getMessageListForUser(this, mTargetId);
                break;
            case GROUP:
            case CLASS:
            case FAMILY:
                mAllessageList = ChatUtils.getMessageGroupListForUser(this, mTargetId);
                break;

        }
    }

    private void getSearchMessage(String value) {
        mMessageList.clear();
        for(ChatMsgInfo msg : mAllessageList){
            // Only messageType 0 entries are searched, and the match is a case-sensitive substring
            // test, so "Hi" matches "Hi there" but not "hi there".
            if(msg.messageType ==0 && msg.content.contains(value)){
                mMessageList.add(msg);
            }
        }
        // The no-result text appears only for a non-empty query with no matches.
        if (mMessageList.size() == 0 && !TextUtils.isEmpty(value)) {
            mNoResulText.setVisibility(View.VISIBLE);
        } else {
            mNoResulText.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void hideInput(){
        // A focused view is required because its window token is what the keyboard is hidden from.
        if (((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).isActive() &&
                getCurrentFocus() != null){
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.chat_setting_search));
        setDefaultBack();
    }

    TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the box empties the results without scanning; otherwise contains("") would
            // match every text message.
            if (s.length() == 0) {
                mMessageList.clear();
                mAdapter.notifyDataSetChanged();
                mNoResulText.setVisibility(View.GONE);
            }else {
                  getSearchMessage(s.toString());
            }

        }
    };

    private class MessageCoreAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout view = null;
            view =(RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_chat_record, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder keeps the message itself so a tap can find it again in the full history.
            holder.setContent(mMessageList.get(position));
        }

        @Override
        public int getItemCount() {
            return mMessageList.size();
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView mRecordText;
        private ChatMsgInfo mChatMsgInfo;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mRecordText = (TextView) itemView.findViewById(R.id.search_record_text);

        }
        public void setContent(ChatMsgInfo info){
            mRecordText.setText(info.content);
            mChatMsgInfo = info;
        }
        @Override
        public void onClick(View v) {
            // return the position of the clicked message in the full history
            for(int i = 0; i<mAllessageList.size(); i++){
                // Messages are matched by messageId, and the position i in mAllessageList is
                // returned; for example, a match at index 7 sends back 7.
                if(mChatMsgInfo.messageId == mAllessageList.get(i).messageId){
                    Intent intent = null;
                    // The keyboard is hidden before finishing so it does not stay open over the
                    // calling screen.
                    hideInput();
                    intent = new Intent();
                    intent.putExtra("show_record_extra",i);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        }
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
