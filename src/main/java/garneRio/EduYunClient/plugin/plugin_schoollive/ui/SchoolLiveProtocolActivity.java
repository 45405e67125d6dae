/*
 * Shows one of two HTML agreement texts, chosen by the int extra "protocol" that the two static
 * launchers set to 1 or 2; any other value shows an error and closes the screen. A cached copy is
 * read from a private app file on a shared single-thread executor while the newest text is
 * requested over TCP. Either source may fill the text view first, but once the request succeeds a
 * late cache read is ignored, and the fresh text is written back to the same file. Two flags track
 * whether fresh data came and whether anything is shown, which decides whether a failed request
 * closes the page.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SchoolLiveProtocolActivity extends BaseTitleActivity {
    /**
     * Static, so every instance shares one worker thread; the file reads and writes queued on it
     * run one at a time in submit order, so a save never overlaps a cache read.
     */
    private final static ExecutorService PROTOCOL_SEXEC = Executors.newSingleThreadExecutor();
    //协议分类
    private final static int ZHIBOFUWUXIEYI = 1;
    private final static int WENMINGGONGYUE = 2;
    /**
     * Each key is used both as the cache file name and as the JSON field read from the server
     * reply.
     */
    private final static String ZHIBOFUWUXIEYI_KEY = "SchoolliveProtocol";
    private final static String WENMINGGONGYUE_KEY = "SchoolliveConvention";

    private TextView mText;

    /**
     * Stays 0 until onCreate reads the launch extra; every later step switches on it.
     */
    private int mProtocolType = 0;

    /**
     * Set once a TCP request succeeds; from then on a cache read that finishes late is dropped so
     * it cannot overwrite the fresh text.
     */
    private boolean bupdate = false;//是否是最新数据
    /**
     * Set when the cached text is displayed; a failed request then leaves the page open with that
     * text instead of closing it.
     */
    private boolean bshow = false;//是否显示数据

    /**
     * 直播服务协议
     *
     * @param activity
     */
    public static void liveProtocol(Activity activity) {
        Intent intent = new Intent(activity, SchoolLiveProtocolActivity.class);
        intent.putExtra("protocol", ZHIBOFUWUXIEYI);
        activity.startActivity(intent);
    }

    /**
     * 文明公约
     *
     * @param activity
     */
    public static void wenmingProtocol(Activity activity) {
        Intent intent = new Intent(activity, SchoolLiveProtocolActivity.class);
        intent.putExtra("protocol", WENMINGGONGYUE);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_live_protocol);
        // A missing extra yields the default, which matches neither type, so the default branch
        // shows "type error" and finishes before any view or request is set up.
        mProtocolType = getIntent().getIntExtra("protocol", 4095);
        switch (mProtocolType) {
            case ZHIBOFUWUXIEYI:
                setTitleMiddle("世纪守护直播服务协议");
                break;
            case WENMINGGONGYUE:
                setTitleMiddle("世纪守护文明公约");
                break;
            default:
                showMessage("type error");
                finish();
                return;
        }

        initView();
        // The indicator is dismissed by whichever answers first: a non-empty cache read or any TCP
        // reply, success or not.
        showLoad();
        // The cache read is queued before the request, but both then run at the same time; the
        // bupdate check on the UI thread decides which text stays.
        loadProtocol();
        getProtocol();
    }

    /**
     * 从本地加载协议内容
     */
    private void loadProtocol() {
        String fkey = "";
        switch (mProtocolType) {
            case ZHIBOFUWUXIEYI:
                fkey = ZHIBOFUWUXIEYI_KEY;
                break;
            case WENMINGGONGYUE:
                fkey = WENMINGGONGYUE_KEY;
                break;
            default:
                return;
        }
        // Copied to an effectively final local so the anonymous Runnable may capture it.
        String finalFkey = fkey;
        PROTOCOL_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                String content = getProtocol(finalFkey);
                // An empty result means no file yet or a read error, so nothing is posted and the
                // screen waits for the network.
                if (!TextUtils.isEmpty(content))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the network reply may have
                            // landed while the file was being read.
                            if (!bupdate) {
                                dismissLoad();
                                bshow = true;
                                mText.setText(Html.fromHtml(content));
                            }
                        }
                    });
            }
        });
    }

    /**
     * 获取最新协议内容
     */
    private void getProtocol() {
        try {
            JSONObject send = new JSONObject();
            // The type number is sent as a string, e.g. type 2 becomes {"ids":"2"}.
            send.put("ids", String.valueOf(mProtocolType));
            mHostInterface.startTcp(this, 7, 105, send.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Called before the outcome check so the indicator goes away in every case.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        bupdate = true;
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            String fkey = "";
                            switch (mProtocolType) {
                                case ZHIBOFUWUXIEYI:
                                    fkey = ZHIBOFUWUXIEYI_KEY;
                                    break;
                                case WENMINGGONGYUE:
                                    fkey = WENMINGGONGYUE_KEY;
                                    break;
                                default:
                                    return;
                            }
                            // optString gives an empty string when the field is missing, so the
                            // view is cleared and saveProtocol then skips writing.
                            String protocol = json.optString(fkey);
                            mText.setText(Html.fromHtml(protocol));

                            String finalFkey = fkey;
                            // Saved off the UI thread on the same executor, after any cache read
                            // already queued there.
                            PROTOCOL_SEXEC.execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveProtocol(protocol, finalFkey);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!bshow) {
                        showMessage(result.getContent());
                        finish();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存协议内容到文件
     *
     * @param content
     * @param fkey
     */
    private void saveProtocol(String content, String fkey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(fkey)) return;
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            writer = new BufferedWriter(new OutputStreamWriter(openFileOutput(fkey, Context.MODE_PRIVATE)));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取协议内容
     *
     * @param fkey
     * @return
     */
    private String getProtocol(String fkey) {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new InputStreamReader(openFileInput(fkey)));
            // Lines are joined with no separator, so line breaks in the stored text are not kept.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return content.toString();
    }

    private void initView() {
        mText = findViewById(R.id.protocol_text_view);
        // Lets the TextView scroll its own long content.
        mText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }
}
