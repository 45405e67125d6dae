/*
 * Shows one movie. On create it reads the VideoDateiledIntentData extra, sends a play record
 * without waiting for a reply, then loads the details, sets up the player once and fills the text
 * views. Playback begins only when the player reports its first start after the details have
 * loaded. A like toggles through a request whose reply carries the new count. For contest entries
 * of the education movies a vote button opens VideoVoteActivity, and its OK result reloads the
 * details. The player is paused in onPause and its timer is cancelled in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.AmazingCountResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.MoviesType;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 视频详情：plays one movie (30/4 records the play, 30/3 gives the details) with its credits,
 * likes (30/8), sharing from the player's top bar, and for contest entries the vote page.
 */
public class VideoDateiledActivity extends BaseActivity {
    /**
     * This is the request code of the vote screen; onActivityResult matches it before refreshing.
     */
    private static final int REQUEST_CODE_VOTE = 100;

    private CommonVideoView video_view;
    private TextView tv_title;
    private TextView tv_producer;
    private TextView tv_watch;
    private TextView tv_good;
    private TextView tv_vote;
    private TextView tv_description;
    private TextView tv_credits;
    private VideoDateiledIntentData intentData;
    /**
     * This stays null until the first details reply arrives; the play callback and likeUpdate
     * check it before use.
     */
    private MoviesInfoResult moviesInfoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same "IntentData" key and object are passed on to VideoVoteActivity.
        intentData = (VideoDateiledIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            showMessage("数据为空");
            finish();
            return;
        }
        setContentView(R.layout.activity_video_dateiled);
        initView();
        // The play is recorded first, so the details fetched next already count it.
        recordWatch();
        getMoviesInfo(true);
    }

    private void initView() {
        video_view = findViewById(R.id.video_view);
        tv_title = findViewById(R.id.tv_title);
        tv_producer = findViewById(R.id.tv_producer);
        tv_watch = findViewById(R.id.tv_watch);
        tv_good = findViewById(R.id.tv_good);
        tv_vote = findViewById(R.id.tv_vote);
        tv_description = findViewById(R.id.tv_description);
        tv_credits = findViewById(R.id.tv_credits);
        tv_good.setOnClickListener(mUnDoubleClickListener);
        tv_vote.setOnClickListener(mUnDoubleClickListener);
        // The vote button stays hidden until setVideoData knows whether the movie is a contest
        // entry.
        tv_vote.setVisibility(View.GONE);
        video_view.setPauseListener(new CommonVideoView.PauseListener() {
            @Override
            public void pause(View imageView) {
            }

            @Override
            public void started(View imageView, boolean isPlayed) {
                // The first tap on the big play image leaves starting the video to this screen.
                if (!isPlayed && moviesInfoResult != null) {
                    video_view.start(moviesInfoResult.url);
                }
            }
        });
        // The title from the intent shows at once and is replaced when the details arrive.
        if (!TextUtils.isEmpty(intentData.title)) {
            tv_title.setText(intentData.title);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks are routed by view id; only tv_good and tv_vote are given this listener
                // in initView.
                switch (v.getId()) {
                    case R.id.tv_good:
                        likeUpdate();
                        break;
                    case R.id.tv_vote:
                        Intent intent = new Intent(VideoDateiledActivity.this, VideoVoteActivity.class);
                        intent.putExtra("IntentData", intentData);
                        // The vote screen is started for a result, so that a vote made there can
                        // refresh the counts here.
                        startActivityForResult(intent, REQUEST_CODE_VOTE);
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Votes change the count shown here, so the details are fetched again.
        if (requestCode == REQUEST_CODE_VOTE && resultCode == RESULT_OK) {
            getMoviesInfo(false);
        }
    }

    @Override
    protected void onPause() {
        // Only a playing video is paused; a stopped or unprepared player is left as it is.
        if (video_view != null && video_view.isPlaying()) {
            video_view.videoViewPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (video_view != null) {
            // A null check is needed because onDestroy also runs when onCreate finished early
            // without views.
            video_view.setTimerCancel();
        }
        super.onDestroy();
    }

    private void recordWatch() {
        try {
            JSONObject object = new JSONObject();
            object.put("show_id", intentData.show_id);
            // A null listener means the reply is not handled, so a failed record shows nothing to
            // the user.
            mHostInterface.startTcp(30, 4, object.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * first: the player is set up only on the first load, so a refresh does not stop the video.
     */
    private void getMoviesInfo(final boolean first) {
        // Every reply path calls dismissLoad, including the error path, so the loading view never
        // stays up.
        showLoad();
        MoviesInfoResult.getMoviesInfo(this, intentData.show_id, BaseData.getInstance(this).uid, new MoviesInfoResult.OngetMoviesInfoListener() {
            @Override
            public void result(MoviesInfoResult result, String error) {
                dismissLoad();
                // On an error the earlier details stay on screen. On the first load the player is
                // then never set up, and the play callback does nothing because moviesInfoResult
                // is still null.
                if (result == null) {
                    showMessage(error);
                    return;
                }
                moviesInfoResult = result;
                // The lists showing this movie take over the new play count.
                EduUtils.recordLiveViewCount(result.show_id, result.watch_times);
                if (first) {
                    initPlayer();
                }
                setVideoData();
            }
        });
    }

    private void initPlayer() {
        // Gives the player's top bar the share data and makes its back button close this screen;
        // the player keeps its normal height above the details.
        video_view.setVideoDateiled(moviesInfoResult, this);
        video_view.setNormalScreen();
        video_view.setTitle(moviesInfoResult.show_title);
        // setUrl shows the first frame, named like the video with a .png extension.
        if (!TextUtils.isEmpty(moviesInfoResult.url) && moviesInfoResult.url.lastIndexOf('.') > 0) {
            video_view.setUrl(moviesInfoResult.url, 0);
        }
    }

    private boolean isMegagame() {
        // A movie counts as a contest entry only when both the function and the movie type match.
        return intentData.func_id == FuncType.MOVIES_EDU && intentData.movies_type == MoviesType.MEGAGAME;
    }

    private void setVideoData() {
        MoviesInfoResult info = moviesInfoResult;
        if (isMegagame()) {
            // Example: show_no 12 and title "X" show as "【12】 X".
            tv_title.setText(String.format(Locale.getDefault(), "【%d】 %s", info.show_no, info.show_title));
            tv_vote.setVisibility(View.VISIBLE);
            tv_vote.setText(String.format(Locale.getDefault(), "%d次投票", info.vote_count));
        } else {
            tv_title.setText(info.show_title);
            tv_vote.setVisibility(View.GONE);
        }
        tv_producer.setText(info.publish_dept);
        tv_watch.setText(String.format(Locale.getDefault(), "%d次播放", info.watch_times));
        tv_good.setText(String.valueOf(info.amazingcount));
        // A nonzero is_amazing marks the like button as selected.
        tv_good.setSelected(info.is_amazing != 0);
        tv_description.setText(info.movies_description);
        StringBuilder credits = new StringBuilder();
        appendCredit(credits, "导演", info.director);
        appendCredit(credits, "编剧", info.scriptwriter);
        appendCredit(credits, "摄影", info.photography);
        appendCredit(credits, "剪辑", info.cutter);
        appendCredit(credits, "演职员", info.actors);
        appendCredit(credits, "辅导老师", info.teacher_name);
        appendCredit(credits, "年级", info.grade_name);
        appendCredit(credits, "奖项", info.prize);
        tv_credits.setText(credits.toString());
        // When every credit field is empty or "null" the credits view is hidden instead of left
        // blank.
        tv_credits.setVisibility(credits.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private static void appendCredit(StringBuilder builder, String label, String value) {
        // The literal text "null" counts as empty as well, so it never shows as a credit.
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append('\n');
        }
        // Example: director "A" and actors "B", with every other field empty, give "导演：A" and
        // "演职员：B" on two lines.
        builder.append(label).append("：").append(value);
    }

    private void likeUpdate() {
        // Taps on the like button before the details arrive are ignored.
        if (moviesInfoResult == null) return;
        showLoad();
        AmazingCountResult.getAmazingCount(this, intentData.show_id, new AmazingCountResult.OngetAmazingCountListener() {
            @Override
            public void result(AmazingCountResult result, String reason) {
                dismissLoad();
                if (result == null) {
                    showMessage(reason);
                    return;
                }
                showMessage(result.reason);
                // Each request toggles the like; the count always comes from the reply.
                moviesInfoResult.is_amazing = moviesInfoResult.is_amazing == 0 ? 1 : 0;
                // The new count is stored in the details too, so a later setVideoData after a
                // refresh starts from it.
                moviesInfoResult.amazingcount = result.amazingcount;
                tv_good.setText(String.valueOf(result.amazingcount));
                tv_good.setSelected(moviesInfoResult.is_amazing != 0);
            }
        });
    }
}
