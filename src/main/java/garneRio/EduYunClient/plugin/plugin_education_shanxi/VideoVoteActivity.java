/*
 * Lists the vote items of one movie as always-expanded groups, each with its options as children,
 * and sends a vote when VoteAdapter calls goVote. A successful vote marks the option in the loaded
 * entry, sets RESULT_OK for the detail screen and broadcasts locally so that list pages reload. A
 * failed or unreadable reply reloads the items from the server. The same list object is handed to
 * VoteAdapter and refilled in place on every load.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.VoteAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesVoteEnumResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Voting on one contest movie: its vote items (30/7) each with options; voting for an option
 * sends 30/6. "IntentData" is the VideoDateiledIntentData of the movie.
 */
public class VideoVoteActivity extends BaseTitleActivity {
    /**
     * Heard by the movie list pages, which reload so their vote counts follow.
     */
    private static final String ACTION_UPDATE_LIST = "action:fragment_update_list";

    private ExpandableListView vote_list;
    private TextView no_info;
    private VideoDateiledIntentData intentData;
    /**
     * This list is shared with VoteAdapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private final List<MoviesVoteEnumResult.MoviesVoteEnum> list = new ArrayList<>();
    private VoteAdapter adapter;

    @Override
    public void initTitle() {
        setTitleMiddle("投票");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData = (VideoDateiledIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            showMessage("数据为空");
            finish();
            return;
        }
        setContentView(R.layout.activity_video_vote);
        vote_list = findViewById(R.id.vote_list);
        no_info = findViewById(R.id.no_info);
        // Groups are always open and are not collapsed by a tap on their title.
        vote_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so the group stays as it is.
                return true;
            }
        });
        adapter = new VoteAdapter(this, list);
        vote_list.setAdapter(adapter);
        getVoteData();
    }

    private void getVoteData() {
        showLoad();
        MoviesVoteEnumResult.setVoteData(this, intentData.show_id, BaseData.getInstance(this).uid, new MoviesVoteEnumResult.onVoteDataListener() {
            @Override
            public void result(MoviesVoteEnumResult data, String error) {
                dismissLoad();
                if (data == null) {
                    showMessage(error);
                    return;
                }
                list.clear();
                // A reply without vote items leaves the list empty, which shows the no_info view.
                if (data.vote_list != null) {
                    list.addAll(data.vote_list);
                }
                adapter.notifyDataSetChanged();
                // Groups are expanded after the adapter is notified, because expandGroup needs the
                // new groups to exist.
                for (int i = 0; i < list.size(); i++) {
                    vote_list.expandGroup(i);
                }
                no_info.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Called by VoteAdapter when the vote button of an option is pressed; the adapter has already
     * shown it as voted when the network is up.
     */
    public void goVote(int groupPosition, int childPosition) {
        // Offline, no request is sent and the list is left as it is.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络连接失败");
            return;
        }
        // The positions index into the list as last loaded, the same list the adapter shows.
        final MoviesVoteEnumResult.MoviesVoteEnum vote = list.get(groupPosition);
        final MoviesVoteEnumResult.MoviesVoteDtl dtl = vote.vote_dtl_list.get(childPosition);
        try {
            JSONObject object = new JSONObject();
            object.put("show_id", intentData.show_id);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("value_index", dtl.value_index);
            object.put("vote_to_type", dtl.vote_to_type);
            // The loading view appears only once the request body is built, so a JSONException
            // below leaves no loading view showing.
            showLoad();
            mHostInterface.startTcp(this, 30, 6, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        // The row was already shown as voted; the server's state is shown again.
                        getVoteData();
                        return;
                    }
                    try {
                        JSONObject reply = new JSONObject(result.getContent());
                        String reason = reply.optString("reason");
                        // Only a positive res counts as a vote; a reply with no res reads as 0 and
                        // is handled as a refusal.
                        if (reply.optInt("res") > 0) {
                            // Kept in the entry, so the row stays voted when it is bound again.
                            dtl.is_vote = 1;
                            dtl.vote_count++;
                            // RESULT_OK makes VideoDateiledActivity fetch the details again when
                            // this screen returns.
                            setResult(RESULT_OK);
                            LocalBroadcastManager.getInstance(VideoVoteActivity.this)
                                    .sendBroadcast(new Intent(ACTION_UPDATE_LIST));
                            showMessage(reason);
                        } else {
                            showMessage(reason);
                            // The reload replaces the rows the adapter had already shown as voted
                            // with the server's state.
                            getVoteData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable reply is treated like a refusal, and the items are
                        // reloaded.
                        getVoteData();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
