/*
 * Hub screen of the school live feature: it shows the user's live summary and sends taps to the
 * follows, videos, fans, task record, permission and earnings screens. The summary includes the
 * room id, the fan, follow and video counts, and the application status. The activity keeps no
 * copy of it: PersonalCenterResult.getPersonalCenter makes the request, and on success
 * updateCenter reads the result back through mHostInterface.getSchoolLivePersonal. onCreate
 * fetches once. onResume redraws from whatever summary is held and fetches again unless a request
 * is still pending, which bupdate tracks.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.plugin.plugin_schoollive.intentdata.MyEarningsIntentData;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 一级界面：  直播.
 */
public class MyLiveActivity extends BaseTitleActivity {
    private TextView tv_status_tip;
    private TextView tv_my_fans_num;
    private TextView tv_my_attention_num;
    private TextView tv_my_video_num;
    private TextView tv_live_auth_type;
    /**
     * Set when each request starts and cleared in its callback, whether the request succeeds or
     * fails.
     */
    private boolean bupdate = false;//请求进行中，避免onResume重复请求


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylive);
        initView();
        // onResume also runs after onCreate, but bupdate is already true by then, so a fresh
        // launch sends only one request.
        getPersonalCenter();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("校园直播");
        setDefaultBack();
    }

    /**
     * <p>Description:回到界面重新刷新数据 </p> <p></p><p></p>
     */
    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the held summary first, so values appear at once on return even while a new
        // request is pending.
        updateCenter();
        if (!bupdate)
            getPersonalCenter();
    }

    private void initView() {
        tv_status_tip = (TextView) findViewById(R.id.tv_status_tip);
        tv_my_fans_num = (TextView) findViewById(R.id.tv_my_fans_num);
        tv_my_attention_num = (TextView) findViewById(R.id.tv_my_attention_num);
        tv_my_video_num = (TextView) findViewById(R.id.tv_my_video_num);
        tv_live_auth_type = (TextView) findViewById(R.id.tv_live_auth_type);

        findViewById(R.id.my_fans).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.my_attention).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.my_video).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.mission_recorder).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.my_earnings).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.live_auth).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * <p>Description: 获得个人信息</p> <p></p><p></p>
     */
    private void getPersonalCenter() {
        // Must be set before the request is sent, so that the onResume that follows onCreate skips
        // its own fetch.
        bupdate = true;
        PersonalCenterResult.getPersonalCenter(this, new onRequestListener() {
            @Override
            public void onResult(boolean isSuccess, String jsonData) {
                // Cleared before the result is handled, so a later onResume can retry after a
                // failure.
                bupdate = false;
                if (isSuccess) {
                    updateCenter();
                } else {
                    //网络失败，如果没有数据则显示 ，如果有数据则不显示
                    if (mHostInterface.getSchoolLivePersonal() == null)
                        showMessage(jsonData);
                }
            }
        });
    }

    /**
     * <p>Description: 更新个人信息</p> <p></p><p></p>
     */
    private void updateCenter() {
        PersonalCenterResult mPersonalCenter = mHostInterface.getSchoolLivePersonal();
        // With no summary, every field is cleared and the room id line is hidden.
        if (mPersonalCenter == null) {
            tv_status_tip.setVisibility(View.GONE);
            tv_my_fans_num.setText(null);
            tv_my_attention_num.setText(null);
            tv_my_video_num.setText(null);
            tv_live_auth_type.setText(null);
            return;
        }
        //申请状态，1 通过 2 注销 3不余此申请 4 注册未通过 0 审核中
        if (mPersonalCenter.apply_status == 1) {
            // The room id line appears only for status 1, the approved state.
            tv_status_tip.setVisibility(View.VISIBLE);
            tv_status_tip.setText("房间ID：" + mPersonalCenter.anchor_room_id);
        } else {
            tv_status_tip.setVisibility(View.GONE);
        }

        tv_my_fans_num.setText(String.valueOf(mPersonalCenter.fans_count));
        tv_my_attention_num.setText(String.valueOf(mPersonalCenter.concern_count));
        // The video count is taken from audio_count.
        tv_my_video_num.setText(String.valueOf(mPersonalCenter.audio_count));

        //申请状态，1 通过 2 注销 3不余此申请 4 注册未通过 0 审核中
        switch (mPersonalCenter.apply_status) {
            // Status 3 and any unknown status both leave the label empty.
            case 1:
                tv_live_auth_type.setText("审核通过");
                break;
            case 2:
                tv_live_auth_type.setText("已注销");
                break;
            case 3:
                tv_live_auth_type.setText("");
                break;
            case 4:
                tv_live_auth_type.setText("未通过");
                break;
            case 0:
                tv_live_auth_type.setText("审核中");
                break;
            default:
                tv_live_auth_type.setText("");
                break;
        }

    }


    /**
     * 注意：防重复点击 事件处理方式
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    //我关注的主播
                    case R.id.my_attention:
                        Intent intent = new Intent(MyLiveActivity.this, MyConcernActivity.class);
                        startActivity(intent);
                        break;
                    //我的视频
                    case R.id.my_video:
                        // intent is declared in the my_attention case and reused here, which Java
                        // allows because all cases share one block scope.
                        intent = new Intent(MyLiveActivity.this, MyVideoActivity.class);
                        startActivity(intent);
                        break;
                    //我的粉丝
                    case R.id.my_fans:
                        intent = new Intent(MyLiveActivity.this, MyFansActivity.class);
                        startActivity(intent);
                        break;
                   //任务的记录
                    case  R.id.mission_recorder:
                        intent = new Intent(MyLiveActivity.this, MissionRecorderActivity.class);
                        startActivity(intent);
                        break;
                    //直播权限
                    case R.id.live_auth:
                        // The summary is read again on each tap; if none has been loaded yet, the
                        // tap does nothing.
                        PersonalCenterResult mPersonalCenter = mHostInterface.getSchoolLivePersonal();
                        if (mPersonalCenter == null) {
                            return;
                        }

                        switch (mPersonalCenter.apply_status) {
                            case 1://申请通过，直播权限页改成：以关注主播
                                intent = new Intent(MyLiveActivity.this, ConcernAnchorActivity.class);
                                startActivity(intent);
                                break;
                            case 0://审核中
                                intent = new Intent(MyLiveActivity.this, AutidingActivity.class);
                                startActivity(intent);
                                break;
                            // Statuses 2, 3, 4 and any unknown value open the application screen,
                            // with the summary's protocol field passed as the "protocol" extra.
                            default:
                                intent = new Intent(MyLiveActivity.this, ApplyForLiveAvtivity.class);
                                intent.putExtra("protocol",mPersonalCenter.protocol);
                                startActivity(intent);
                                break;
                        }
                        break;
                    //我的收益
                    case R.id.my_earnings:
                        mPersonalCenter = mHostInterface.getSchoolLivePersonal();
                        // As for the permission entry, a tap does nothing until a summary exists.
                        if (mPersonalCenter == null) {
                            return;
                        }
                        // Only the gain and the mall path are passed on. MyEarningsActivity throws
                        // an Error if this extra is missing or of another type.
                        MyEarningsIntentData intentData = new MyEarningsIntentData();
                        intentData.my_gain = mPersonalCenter.my_gain;
                        intentData.mall_web = mPersonalCenter.mall_web;
                        intent = new Intent(MyLiveActivity.this, MyEarningsActivity.class);
                        intent.putExtra("IntentData",intentData);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }


}
