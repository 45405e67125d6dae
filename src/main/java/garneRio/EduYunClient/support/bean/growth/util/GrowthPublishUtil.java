/*
 * Publishes growth posts: attached files are uploaded one at a time in list order, then the post
 * JSON is sent over TCP, and each step's state is saved through GrowthCatchUtil so that check()
 * can later resume records left in a failed state. Uploads run as AsyncTasks started from the main
 * looper, while cache reloads, send results and recovery run on
 * GrowthCatchUtil.GROWTH_CACHE_THREAD. publish_set holds the client_sign of each record with a
 * pipeline in flight, and check() skips those signs. Before the post-upload send and when handling
 * a send result, the record is re-read from the cache by client_sign, so a state 7 set meanwhile
 * is seen before acting.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class GrowthPublishUtil {
    private Context mContext;
    /**
     * Compared with RequestCount.count, which publishgrowth increments before every send, to cap
     * resends within one publish run.
     */
    public static final int SEND_COUNT_MAX = 3;
    /**
     * Shared by the main thread and the cache thread, so every access goes through the
     * synchronized helpers below.
     */
    private final Set<Integer> publish_set = new HashSet<>();

    private boolean publishing(int client_sign) {
        synchronized (publish_set) {
            return publish_set.contains(client_sign);
        }
    }

    private void addpublish(int client_sign) {
        synchronized (publish_set) {
            publish_set.add(client_sign);
        }
    }

    private void removepublish(int client_sign) {
        synchronized (publish_set) {
            publish_set.remove(client_sign);
        }
    }

    private static GrowthPublishUtil mInstance;

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static GrowthPublishUtil getInstance(Context context) {
        if (mInstance == null)
            mInstance = new GrowthPublishUtil(context);
        return mInstance;
    }

    private GrowthPublishUtil(Context c) {
        // The application context is kept so the long-lived singleton holds no Activity.
        mContext = c.getApplicationContext();
    }

    /**
     * The broadcast goes out before any network work. With pics null or empty the post is sent at
     * once in state 4; otherwise the uploads run first, starting at index 0.
     */
    public void PublishGrowth(@NonNull GrowthData_p growth_sent) {
        GrowthBroadcastAction.publishGrowth(mContext, growth_sent.growthData);
        if (growth_sent.pics != null && !growth_sent.pics.isEmpty()) {
            uploadgrowth(growth_sent);
        } else {
            publishGrowth(growth_sent);
        }
    }

    private void uploadgrowth(@NonNull GrowthData_p growth_sent) {
        uploadgrowth(growth_sent, 0);
    }

    /**
     * index is the first file still to upload: 0 for a new post, or the first file without an
     * uploadUrl when check() resumes. State 2 is persisted before the upload starts.
     */
    private void uploadgrowth(@NonNull final GrowthData_p growth_sent, final int index) {
        addpublish(growth_sent.client_sign);
        growth_sent.state = 2;
        GrowthCatchUtil.UpdateGrowth_p(mContext, growth_sent);
        // check() calls this from the cache thread, and AsyncTask.execute must be called on the UI
        // thread, so the task is posted to the main looper.
        final Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new uploadTask(growth_sent, index).execute(growth_sent.pics.get(index).localpath);
            }
        });
    }

    /**
     * Uploads the file at index in the background; onPostExecute, on the main thread, stores the
     * URL and then starts the next file or the send.
     */
    final class uploadTask extends AsyncTask<String, Long, String> {
        GrowthData_p growthData_p;
        int index;

        public uploadTask(GrowthData_p growthData_p, int index) {
            this.growthData_p = growthData_p;
            this.index = index;
        }

        @Override
        protected String doInBackground(String... params) {
            // Type 1 is uploaded as a video unchanged; anything else is first rotated and
            // compressed, and params[0] is replaced by the processed file's path before upload.
            if (growthData_p.growthData.grow_up_type == 1) {//视频
                return OSSUtil.getInstance(mContext).uploadvideo(params[0]);
            } else {
                params[0] = CompressUtil.rotatePictureFile(mContext, params[0], growthData_p.pics.get(index).compressType, growthData_p.pics.get(index).rotate);
                // The name generator is told whether compressType is 2; files go under the
                // growup_img/ prefix.
                return OSSUtil.getInstance(mContext).upload("growup_img/", OSSUtil.getOSSPictureName(params[0], growthData_p.pics.get(index).compressType == 2), params[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty URL ends the chain: the sign is released and state 3 is saved, and
            // check() later resumes at the first file lacking an uploadUrl, keeping URLs already
            // stored.
            if (TextUtils.isEmpty(result)) {//未上传成功
                removepublish(growthData_p.client_sign);
                growthData_p.state = 3;
                GrowthCatchUtil.UpdateGrowth_p(mContext, growthData_p);
            } else {
                if (growthData_p.pics != null) {
                    int size = growthData_p.pics.size();
                    if (index < size) {
                        // Each URL is persisted right away, so a later resume does not upload this
                        // file again.
                        growthData_p.pics.get(index).uploadUrl = result;
                        GrowthCatchUtil.UpdateGrowth_p(mContext, growthData_p);
                        // With three files, indices 0 and 1 each start the next upload and index 2
                        // starts the send.
                        if (index == size - 1) {//所有文件都上传了，再发布
                            // The send path re-reads the record from the cache, because its state
                            // may have changed while files were uploading.
                            publishGrowth(growthData_p, true);
                        } else {
                            new uploadTask(growthData_p, index + 1).execute(growthData_p.pics.get(index + 1).localpath);
                        }
                    }
                }
            }
        }
    }

    private void publishGrowth(@NonNull GrowthData_p growth_sent) {
        publishGrowth(growth_sent, false);
    }

    /**
     * Marks the sign as in flight, sets state 4 and sends with a new RequestCount, so resends
     * count from the start of this run.
     */
    private void publishGrowth(@NonNull GrowthData_p growth_sent, boolean needreload) {
        addpublish(growth_sent.client_sign);
        if (needreload) {//需要重新reload数据
            final int sign = growth_sent.client_sign;
            // The cache reload runs on the cache thread rather than on the main thread where
            // onPostExecute called this.
            GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    GrowthData_p growthData_p = GrowthCatchUtil.getInstance(mContext).getGrowthData_p(sign);
                    if (growthData_p == null) {
                        removepublish(sign);
                    } else if (growthData_p.state == 7) {
                        removepublish(growthData_p.client_sign);
                        GrowthCatchUtil.deleteGrowth_p(mContext, growthData_p);
                    } else {
                        growthData_p.state = 4;
                        GrowthCatchUtil.UpdateGrowth_p(mContext, growthData_p);
                        publishgrowth(new RequestUtil.RequestCount(mContext, growthData_p.client_sign), growthData_p);
                    }
                }
            });
        } else {
            growth_sent.state = 4;
            GrowthCatchUtil.UpdateGrowth_p(mContext, growth_sent);
            publishgrowth(new RequestUtil.RequestCount(mContext, growth_sent.client_sign), growth_sent);
        }
    }

    private void publishgrowth(final RequestUtil.RequestCount requestCount, final GrowthData_p sent) {
        try {
            // Incremented before each send, so when the result arrives it tells how many sends
            // this run has made.
            requestCount.count++;
            // requestCount is the extra object handed back by tcpResult.getExtend() in the result
            // handler.
            HostImpl.getHostInterface(requestCount.mContext).startTcp(18, 20, sent.getSendJson().toString(), requestCount, new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            RequestUtil.RequestCount count = (RequestUtil.RequestCount) tcpResult.getExtend();
                            // count.object is read as the client sign used to look up the cached
                            // record.
                            int clientid = (Integer) count.object;
                            GrowthData_p growthData_p = GrowthCatchUtil.getInstance(count.mContext).getGrowthData_p(clientid);
                            // If the record is no longer cached, only the in-flight mark is
                            // cleared.
                            if (growthData_p == null) {
                                removepublish(clientid);
                                return;
                            }
                            if (tcpResult.isSuccessed()) {
                                // The response content is parsed as the server id; a positive id
                                // means the post was accepted.
                                int id = Integer.valueOf(tcpResult.getContent());
                                if (id > 0) {//发送成功
                                    removepublish(growthData_p.client_sign);
                                    // State 7 was set while sending, but the post now exists on
                                    // the server, so the id is stored and deleteGrowthDetail is
                                    // called with the record.
                                    if (growthData_p.state == 7) {
                                        growthData_p.growthData.id = id;
                                        GrowthCatchUtil.UpdateGrowth_p(count.mContext, growthData_p);
                                        RequestUtil.deleteGrowthDetail(count.mContext, growthData_p);
                                        return;
                                    } else {
                                        // On success the pending local record is deleted and the
                                        // post's detail is requested from the server.
                                        growthData_p.state = 6;
                                        growthData_p.growthData.id = id;
                                        GrowthCatchUtil.deleteGrowth_p(count.mContext, growthData_p);
                                        RequestUtil.requestDetail(count.mContext, growthData_p);
                                    }
                                } else {//异常
                                    if (growthData_p.state == 7) {
                                        removepublish(growthData_p.client_sign);
                                        GrowthCatchUtil.deleteGrowth_p(count.mContext, growthData_p);
                                        return;
                                    }
                                    // An id of zero or less resends while count <= 3, but a failed
                                    // request below only while count < 3; for example at count 3
                                    // the first resends once more and the second stops.
                                    if (count.count <= SEND_COUNT_MAX)
                                        publishgrowth(count, growthData_p);
                                    else {//发送失败
                                        removepublish(growthData_p.client_sign);
                                        // State 5 leaves the record for check(), which sends it
                                        // again with a new count.
                                        growthData_p.state = 5;
                                        GrowthCatchUtil.UpdateGrowth_p(count.mContext, growthData_p);
                                    }
                                }
                            } else {//异常
                                if (growthData_p.state == 7) {
                                    removepublish(growthData_p.client_sign);
                                    GrowthCatchUtil.deleteGrowth_p(count.mContext, growthData_p);
                                    return;
                                }
                                if (count.count < SEND_COUNT_MAX)
                                    publishgrowth(count, growthData_p);
                                else {//发送失败
                                    removepublish(growthData_p.client_sign);
                                    growthData_p.state = 5;
                                    GrowthCatchUtil.UpdateGrowth_p(count.mContext, growthData_p);
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions from building the JSON or starting the request are only printed; the
            // state saved so far is left as is.
            e.printStackTrace();
        }
    }

    /**
     * Recovery pass over the cache's send list, run on the cache thread: state 3 resumes uploads
     * or sends, state 5 resends, and state 7 signs are checked with the server in one batch. Other
     * states are left alone.
     */
    public void check() {
        final GrowthCatchUtil catchUtil = GrowthCatchUtil.getInstance(mContext);
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<GrowthData_p> growthtempList = catchUtil.getSendList();
                if (growthtempList != null && !growthtempList.isEmpty()) {
                    List<Integer> deleteList = new ArrayList<>();
                    outer:
                    for (GrowthData_p g : growthtempList) {
                        // Skipped so a pipeline still running for this sign is not started twice.
                        if (publishing(g.client_sign)) continue;
                        switch (g.state) {
                            case 3:
                                if (g.pics != null && !g.pics.isEmpty()) {
                                    for (int i = 0; i < g.pics.size(); i++) {
                                        if (TextUtils.isEmpty(g.pics.get(i).uploadUrl)) {
                                            // Upload restarts at the first file without a URL;
                                            // continue outer keeps the send below from also
                                            // starting.
                                            uploadgrowth(g, i);//第i个文件上传
                                            continue outer;
                                        }
                                    }
                                }
                                publishGrowth(g);//全部上传成功，则发布
                                break;
                            case 5:
                                publishGrowth(g);
                                break;
                            case 7:
                                // Not sent; only gathered for the server query in checkSign.
                                deleteList.add(g.client_sign);
                                break;
                        }
                    }
                    if (!deleteList.isEmpty())
                        checkSign(deleteList);
                }
            }
        });
    }

    /**
     * Sends {"list":[{"client_sign":"..."}]} for state 7 records; the reply's exists value per
     * sign is treated as a server id.
     */
    private void checkSign(List<Integer> params) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray signArray = new JSONArray();
            for (int client_sign : params) {
                JSONObject dataObject = new JSONObject();
                // Each sign is sent as a string, and the reply's signs are parsed back with
                // Integer.parseInt.
                dataObject.put("client_sign", String.valueOf(client_sign));
                signArray.put(dataObject);
            }
            jsonObject.put("list", signArray);
            HostImpl.getHostInterface(mContext).startTcp(18, 17, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    // A failed request changes nothing; the records stay in state 7 for the next
                    // check().
                    if (tcpResult.isSuccessed()) {
                        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    JSONArray responseArray = jsonObject.optJSONArray("list");
                                    if (responseArray != null && responseArray.length() > 0) {
                                        for (int i = 0; i < responseArray.length(); i++) {
                                            JSONObject object = responseArray.getJSONObject(i);
                                            if (!object.isNull("client_sign")) {
                                                String client_sign = object.optString("client_sign");
                                                // Each entry has its own try, so one bad sign or
                                                // field does not stop the rest of the list.
                                                try {
                                                    int signint = Integer.parseInt(client_sign);
                                                    // optInt gives 0 when exists is absent or not a
                                                    // number; 0 leaves the local record as is.
                                                    int id = object.optInt("exists");
                                                    if (id != 0) {//删除
                                                        GrowthData_p growthData_p = GrowthCatchUtil.getInstance(mContext).getGrowthData_p(signint);
                                                        if (growthData_p != null) {
                                                            growthData_p.growthData.id = id;
                                                            // The server id is stored on the cached record
                                                            // before deleteGrowthDetail is called with it.
                                                            RequestUtil.deleteGrowthDetail(mContext, growthData_p);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
