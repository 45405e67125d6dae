/*
 * Replays recorded live-room messages in a RecyclerView in step with video playback. Messages
 * arrive either from a TCP request in getSeekMsg or from the host via upData and scheduleMessages;
 * scheduleMessages posts each message to a main-looper Handler, delayed by its video time minus
 * the current offset, so it appears at that moment. Once a batch's last message is shown, or an
 * empty batch's END timer fires, the GetMoreRecordMsg listener is asked for the next 10-second
 * window. msgList is shared by the adapter and every update path; a seek drops pending messages
 * before refetching, and onDestroy clears the Handler.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.LiveMsgAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.RecyclerUtil;

public class MsgFragment extends Fragment {
    /**
     * Handler code for an empty batch's timer; code 0 carries one message to show.
     */
    private static final int END = 1;
    private RecyclerView recyclerView;
    private LiveMsgAdapter adapter;
    /**
     * Compared with seconds times 1000, so it holds milliseconds.
     */
    private long totalTime; //直播的总时长
    private GetMoreRecordMsg listener;

    public void setOnGetMoreRecordMsg(GetMoreRecordMsg listener) {
        this.listener = listener;
    }

    /**
     * Handed to the adapter in initView, so adding here and notifying the adapter is how rows
     * appear.
     */
    private final List<LiveRecordMsgEntity> msgList = new ArrayList<>();

    public void clearModel() {
        if (adapter != null) {
            RecyclerUtil.updateRecycler(adapter, msgList, null);
        }
    }

    public interface GetMoreRecordMsg {
        void getMore(long start_time, long end_time);
    }

    private void notifyRefresh(int pos) {
        // Skips negative positions, such as -1 from an empty list, and calls made before the view
        // exists.
        if (recyclerView != null && pos > -1) {
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setSeekTime(long seek, int liveId) {
        handSeekMsg(seek, liveId);
    }

    private void handSeekMsg(long seek, int liveId) {
        // Both message codes are removed so nothing scheduled for the old playback position still
        // fires after the seek.
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
        // Seek is in milliseconds and is sent as seconds, fetching everything from 0 up to it; for
        // example, a seek of 95000 fetches 0 to 95.
        getSeekMsg(0,seek/1000,liveId);
    }

    public void getSeekMsg(long start_time, long end_time,int liveId) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_time", start_time);
            jsonObject.put("live_id", liveId);
            jsonObject.put("end_time", end_time);
            HostImpl.getHostInterface(activity).startTcp(activity, 25, 22, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        return;
                    }
                    try {
                        JSONObject content = new JSONObject(result.getContent());
                        // Each element of the reply's list array becomes one LiveRecordMsgEntity,
                        // kept in reply order.
                        JSONArray list = content.optJSONArray("list");
                        List<LiveRecordMsgEntity> data = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            data.add(new LiveRecordMsgEntity(obj));
                        }

                        // Before the view exists there is no adapter, so the fetched messages are
                        // dropped, though the listener is still asked for more.
                        if (adapter != null) {
                            RecyclerUtil.updateRecycler(adapter, msgList, data);
                            notifyRefresh(msgList.size() - 1);
                        }

                        if(listener!=null){
                            // Asks for the window that follows the fetched history, for example 95
                            // to 105 after fetching up to 95.
                            listener.getMore(end_time,end_time+10);
                        }
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
            });
        } catch (JSONException j) {
            j.printStackTrace();
        }

    }

    public void upData() {
        if (adapter != null) {
            // Rebinds every existing row without changing msgList; does nothing while the list is
            // empty.
            int count = adapter.getItemCount();
            if (count > 0) {
                adapter.notifyItemRangeChanged(0, count);
            }
        }
    }


    public void upData(List<LiveRecordMsgEntity> msg) {
        if (adapter != null) {
            RecyclerUtil.updateRecycler(adapter, msgList, msg);
            notifyRefresh(adapter.getItemCount() - 1);
        }
    }

    /**
     * Schedules each message to appear at its video time relative to offset;
     * the last one carries time so that the next batch is requested.
     * With no messages, an END message is scheduled at time instead.
     *
     * @param msg
     * @param time
     * @param offset
     */

    public void scheduleMessages(List<LiveRecordMsgEntity> msg, long time, long offset) {
        if (msg == null || msg.isEmpty()) {
            Message message = Message.obtain();
            message.what = END;
            message.obj = time;
            // Delays are in seconds converted to milliseconds; with time 105 and offset 95, END
            // fires after 10000 ms.
            messageHandler.sendMessageDelayed(message, (time - offset) * 1000);
            return;
        }
        for (int i = 0; i < msg.size(); i++) {
            LiveRecordMsgEntity liveEntity = msg.get(i);
            long msgTime = liveEntity.videotime;
            // With videotime 100 and offset 95 the message appears after 5000 ms; a negative delay
            // posts it at once.
            long delay = msgTime - offset;
            Message message = Message.obtain();
            message.obj = liveEntity;
            message.what = 0;
            if (i == msg.size() - 1) {
                message.arg1 = 1;
                // The batch end time travels as an int number of seconds in arg2.
                message.arg2 = (int) time;
            }
            messageHandler.sendMessageDelayed(message, delay * 1000);
        }
    }

    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Messages that fire before the adapter exists are discarded.
                    if (msg.obj instanceof LiveRecordMsgEntity && adapter != null) {
                        int oldSize = adapter.getItemCount();
                        LiveRecordMsgEntity liveEntity = (LiveRecordMsgEntity) msg.obj;
                        msgList.add(liveEntity);
                        adapter.notifyItemInserted(oldSize);

                        if (msg.arg1 == 1) {
                            long end_time = msg.arg2;
                            if (listener != null) {
                                // For example, arg2 105 leads to getMore(105, 115).
                                listener.getMore(end_time, end_time + 10);
                            }
                        }
                        notifyRefresh(oldSize);
                    }
                    break;
                case END:
                    long time = (long) msg.obj;
                    // Requests stop once time reaches the total; with totalTime 600000 ms and time
                    // 600, no request is made.
                    if (listener != null && totalTime > (time*1000)) {
                        listener.getMore(time, time + 10);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops every pending message so none touches the views after the fragment is gone.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.msg_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new LiveMsgAdapter(view.getContext(), msgList);
        recyclerView.setAdapter(adapter);
    }
}
