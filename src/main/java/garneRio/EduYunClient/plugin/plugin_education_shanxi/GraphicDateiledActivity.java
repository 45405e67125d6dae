/*
 * Shows one graphic-and-text article: onCreate reads the show id from the launching intent,
 * reports a view through mHostInterface, then fetches the article and fills the title, producer,
 * date, read count, like count and HTML body. intentData is read by the view report, the fetch and
 * the like request, so it must be set first. moviesInfoResult stays null until the fetch succeeds,
 * and sharing and liking do nothing until then. A like tap toggles the local is_amazing flag and
 * shows the count the server returns.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.AmazingCountResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GraphicDateiledActivity extends BaseTitleActivity {
    private TextView tv_title;
    private TextView tv_producer;
    private TextView tv_time;
    private TextView tv_read;
    private TextView tv_good;
    private WebView webview_content;
    private VideoDateiledIntentData intentData;
    private MoviesInfoResult moviesInfoResult;
    /**
     * Built on the first share tap and kept for later taps.
     */
    private ShareUtil uMmanager;//分享


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRightImage(R.drawable.web_share_button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getWatchTimes and initGetData, which both read intentData.show_id.
        getIntentData();
        getWatchTimes();
        setContentView(R.layout.activity_graphic_dateiled);
        // Views must be bound before initGetData, whose callback writes to them through
        // setGraphicData.
        initView();
        initGetData();
    }

    @Override
    public void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy so its native
        // resources are released with the page.
        if (webview_content != null) {
            webview_content.removeAllViews();
            webview_content.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClickRight() {
        // Before the article has loaded there is nothing to share, so the tap is ignored.
        if (moviesInfoResult == null) return;
        // The share entity is filled only once, so every later tap shares the values from the
        // first tap.
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = moviesInfoResult.share_url;
            shareEntity.content = moviesInfoResult.share_content;
            shareEntity.title = moviesInfoResult.share_title;
            uMmanager.setShare(shareEntity);
        }
        uMmanager.openShare();
    }

    @SuppressLint({"ClickableViewAccessibility", "JavascriptInterface"})
    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_producer = findViewById(R.id.tv_producer);
        tv_time = findViewById(R.id.tv_time);
        tv_read = findViewById(R.id.tv_read);
        tv_good = findViewById(R.id.tv_good);
        tv_good.setOnClickListener(mUnDoubleClickListener);
        webview_content = findViewById(R.id.webview_content);
        webview_content.setScrollContainer(false);
        WebSettings settings = webview_content.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);//支持缩放
        settings.setLoadsImagesAutomatically(true); // 加载图片
        settings.setJavaScriptEnabled(true);//支持js
        webview_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true only for ACTION_MOVE consumes drags so the WebView never scrolls
                // itself; taps and other actions still reach it.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;//拦截滑动事件，仅仅展示图文
            }
        });
    }

    private void setGraphicData() {
        if (moviesInfoResult == null) return;
        tv_title.setText(moviesInfoResult.show_title);
        // Dots separate a four-digit year from a two-digit month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String time = format.format(moviesInfoResult.date);
        tv_time.setText(time);
        // A watch_times of 12 shows as "阅读 12".
        tv_read.setText(String.format(Locale.getDefault(), "阅读 %d", moviesInfoResult.watch_times));
        tv_producer.setText(moviesInfoResult.publish_dept);
        tv_good.setText(String.valueOf(moviesInfoResult.amazingcount));
        // With a null base URL, relative links and images in the HTML have no page address to
        // resolve against.
        webview_content.loadDataWithBaseURL(null, moviesInfoResult.content, "text/html", "UTF-8", null);

        // Any nonzero is_amazing counts as liked, so the button starts in its selected state.
        tv_good.setSelected(moviesInfoResult.is_amazing != 0);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.tv_good) {
                    likeUpdate();
                }
            }
        };
    }

    private void getIntentData() {
        // If the extra is absent or has another type, intentData is null or the cast throws, and
        // the later show_id reads fail.
        intentData = (VideoDateiledIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void initGetData() {
        showLoad();
        MoviesInfoResult.getMoviesInfo(this, intentData.show_id, BaseData.getInstance(this).uid, new MoviesInfoResult.OngetMoviesInfoListener() {
            @Override
            public void result(MoviesInfoResult OngetMoviesInfoListenerInfoResult, String reason) {
                dismissLoad();
                // A null result means the fetch failed; reason holds the message to show, and the
                // page keeps its empty views.
                if (OngetMoviesInfoListenerInfoResult == null) {
                    showMessage(reason);
                    return;
                }
                moviesInfoResult = OngetMoviesInfoListenerInfoResult;
                setGraphicData();
            }
        });
    }

    private void likeUpdate() {
        if (moviesInfoResult == null) return;
        showLoad();
        // Only the show id goes to the server, so the liked/unliked choice below depends on the
        // local is_amazing flag matching the server.
        AmazingCountResult.getAmazingCount(this, intentData.show_id, new AmazingCountResult.OngetAmazingCountListener() {
            @Override
            public void result(AmazingCountResult result, String reason) {
                dismissLoad();
                // On failure the flag and button stay as they were.
                if (result == null) {
                    showMessage(reason);
                    return;
                }
                // Both branches show the server's message and count; they differ only in which way
                // the flag and selected state flip, e.g. 0 becomes 1 and selected.
                if (moviesInfoResult.is_amazing == 0) {//判断点赞标记
                    showMessage(result.reason);
                    tv_good.setText(String.valueOf(result.amazingcount));
                    moviesInfoResult.is_amazing = 1;
                    tv_good.setSelected(true);
                } else {
                    showMessage(result.reason);
                    tv_good.setText(String.valueOf(result.amazingcount));
                    moviesInfoResult.is_amazing = 0;
                    tv_good.setSelected(false);
                }
            }
        });
    }

    private void getWatchTimes() {
        try {
            JSONObject object = new JSONObject();
            // The payload is a JSON object holding only show_id; a JSONException is printed and
            // the report is skipped.
            object.put("show_id", intentData.show_id);
            mHostInterface.startTcp(30, 4, object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
