/*
 * Shows which recipients of a batch-sent message have viewed it and which have not, and lets the
 * sender send a reminder. go() starts the screen with the message id in the intent. onCreate reads
 * that id and asks the server for per-recipient status with command pair 22/8. The reply is split
 * into a seen list and an unseen list, which initView renders as a summary line and two contact
 * views that can expand and collapse. One shared click listener handles the remind button (command
 * pair 22/10) and the expand and collapse toggles.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityBatchChatIntentDetailData;
import garneRio.EduYunClient.plugin.plugin_chat.view.CloudTextView;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//发送状态详情
public class BatchSendingStateDetailActivity extends BaseTitleActivity {

    /**
     * Contact views for the seen list (bound with flag 1) and the unseen list (flag 0), matching
     * the type values used by setShowMoreVIsible.
     */
    private CloudTextView mSawText, mNoSawText;

    //需要显示“显示更多”按钮的textview
    private TextView mSawMoreText, mNoSawMoreText;
    //已查看和未查看的显示文字
    private TextView mTipText;
    //已查看列表
    private ArrayList<PersonData> mSawLists = new ArrayList<>();
    //未查看列表
    private ArrayList<PersonData> mNoSawLists = new ArrayList<>();
    /**
     * Collapse buttons for the unseen and seen lists. They are looked up lazily in initView, which
     * also attaches the click listener on that first lookup.
     */
    private TextView mNoSawUpText, mSawUpText;

    /**
     * Sent as mes_send_id in both the status request and the remind request.
     */
    private long mMsgId;

    /**
     * The data must really be an ActivityBatchChatIntentDetailData, because getIntentData casts
     * the "IntentData" extra to that type.
     */
    public static final void go(final Activity ac, EduYunIntentData data) {
        Intent intent = new Intent(ac, BatchSendingStateDetailActivity.class);
        intent.putExtra("IntentData", data);
        ac.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initData because the status request needs mMsgId.
        getIntentData();
        setContentView(R.layout.activity_batch_send_state_detail);
        initData();
        // initView uses both "show more" views, so they must be found before any status reply is
        // rendered.
        mSawMoreText = (TextView) findViewById(R.id.saw_display_more);
        mNoSawMoreText = (TextView) findViewById(R.id.display_more);

        findViewById(R.id.btn_remind).setOnClickListener(mUnDoubleClickListener);
        mSawMoreText.setOnClickListener(mUnDoubleClickListener);
        mNoSawMoreText.setOnClickListener(mUnDoubleClickListener);
    }

    protected void getIntentData() {
        ActivityBatchChatIntentDetailData activityBatchChatIntentDetailData = (ActivityBatchChatIntentDetailData) getIntent().getSerializableExtra("IntentData");
        mMsgId = activityBatchChatIntentDetailData.msgId;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("发送详情");
        setDefaultBack();
    }

    /**
     * Rebuilds the summary and both contact views from the current lists. With 3 seen and 5
     * unseen, the tip reads total 8, 3 seen, 5 unseen. A "show more" button appears only when its
     * list has more than 20 entries, for example 25 but not 20.
     */
    private void initView() {
        if (mTipText == null) {
            mTipText = (TextView) findViewById(R.id.tip_send_conut);
        }
        mTipText.setText("总计发送" + (mSawLists.size() + mNoSawLists.size()) + "人，" + mSawLists.size() +
                "人已查看，" + mNoSawLists.size() + "人未查看");

        if (mSawText == null) {
            mSawText = (CloudTextView) findViewById(R.id.contacts_batch_have_see);
        }
        // The seen list is bound with flag 1 and the unseen list with flag 0, the same split
        // setShowMoreVIsible uses.
        if (mSawLists != null) {
            mSawMoreText.setVisibility(mSawLists.size() > 20 ? View.VISIBLE : View.GONE);
            mSawText.setContacts(mSawLists, this, 1);
        }
        if (mNoSawText == null) {
            mNoSawText = (CloudTextView) findViewById(R.id.contacts_batch_no_see);
        }

        if (mNoSawLists != null) {
            mNoSawMoreText.setVisibility(mNoSawLists.size() > 20 ? View.VISIBLE : View.GONE);
            mNoSawText.setContacts(mNoSawLists, this, 0);
        }
        if (mNoSawUpText == null) {
            mNoSawUpText = (TextView) findViewById(R.id.display_up);
            mNoSawUpText.setOnClickListener(mUnDoubleClickListener);
        }
        if (mSawUpText == null) {
            mSawUpText = (TextView) findViewById(R.id.saw_display_up);
            mSawUpText.setOnClickListener(mUnDoubleClickListener);
        }

    }

    private void initData() {
        requestGetMsgState();
    }

    /**
     * Sends {"mes_send_id": mMsgId} as command 22/8 and handles the reply on the UI thread.
     */
    private void requestGetMsgState() {
        try {
            JSONObject object = new JSONObject();
            object.put("mes_send_id", mMsgId);
            HostImpl.getHostInterface(getApplicationContext()).startTcp(22, 8, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply is handled only when it is null or carries the
                                    // matching 22/8 pair; replies to other commands are ignored.
                                    if (result == null || (result.getMaincommond() == 22 && result.getSubcommond() == 8)) {
                                        if (result == null) {
                                            showMessage("当前网络不稳定，请稍后重试");
                                            return;
                                        }
                                        if (!result.isSuccessed()) {
                                            showMessage(result.getContent());
                                            return;
                                        }
                                        if (result.isSuccessed()) {
                                            //已查看和未查看列表
                                            try {
                                                // The reply content is a JSON array of recipients,
                                                // each with uid_get, real_name and status.
                                                JSONArray sevenList = new JSONArray(result.getContent());
                                                for (int i = 0; i < sevenList.length(); i++) {
                                                    JSONObject student = sevenList.getJSONObject(i);
                                                    PersonData personData = new PersonData();
                                                    personData.uid = student.getLong("uid_get");
                                                    personData.real_name = student.getString("real_name");
                                                    int status = student.getInt("status");// status Integer 0未看
                                                    // Status 0 means not yet viewed; any other value
                                                    // counts as viewed.
                                                    if (status == 0) {
                                                        mNoSawLists.add(personData);
                                                    } else {
                                                        mSawLists.add(personData);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // This runs even after a JSONException, so entries parsed
                                        // before the bad element are still shown.
                                        initView();
                                    }
                                }
                            });

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送提醒
     */
    private void remind() {
        try {
            JSONObject object = new JSONObject();
            object.put("mes_send_id", mMsgId);
            object.put("uid", 0);
            HostImpl.getHostInterface(getApplicationContext()).startTcp(22, 10, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (result == null || (result.getMaincommond() == 22 && result.getSubcommond() == 10)) {
                                if (result == null) {
                                    return;
                                } else if (result.isSuccessed()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result.getContent());
                                        long res = jsonObject.optLong("res");
                                        showMessage(res != 0 ? "已成功发送提醒" : "发送提醒失败，请重试");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMessage("发送提醒失败，请重试");
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Builds the listener for the remind button and the expand and collapse toggles.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_remind:
                        remind();
                        break;
                    case R.id.saw_display_more:
                        // The collapse button appears only when the list is longer than the
                        // 20-entry threshold; showMore is called either way.
                        if (mSawLists.size() > 20) {
                            mSawUpText.setVisibility(View.VISIBLE);
                        }
                        mSawText.showMore();
                        break;
                    case R.id.display_more:
                        if (mNoSawLists.size() > 20) {
                            mNoSawUpText.setVisibility(View.VISIBLE);
                        }
                        mNoSawText.showMore();
                        break;
                    case R.id.display_up:
                        mNoSawUpText.setVisibility(View.GONE);
                        // Collapsing clears the view's spans and shows the unseen list's "show
                        // more" button again (type 0).
                        mNoSawText.clearSpans();
                        setShowMoreVIsible(0, true);
                        break;
                    case R.id.saw_display_up:
                        mSawUpText.setVisibility(View.GONE);
                        mSawText.clearSpans();
                        // Same as above for the seen list (type 1).
                        setShowMoreVIsible(1, true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Type 0 targets the unseen list's "show more" button; any other value targets the seen
     * list's.
     */
    public void setShowMoreVIsible(int type, boolean show) {
        if (type == 0) {
            mNoSawMoreText.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            mSawMoreText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
