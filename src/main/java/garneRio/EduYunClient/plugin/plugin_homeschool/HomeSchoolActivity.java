package garneRio.EduYunClient.plugin.plugin_homeschool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveStudentActicity;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.LivelyActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.view.IdentityMsgBannerView;

public class HomeSchoolActivity extends BaseTitleActivity implements IdentityMsgBannerView.onIdentityMsgBannerViewListener {
    private IdentityBean mIdentityBean;
    private TextView msgHomework, msgExam, msgActivity, msgLeave, msgNotice;
    private View layoutLively;
    private RelativeLayout mHome_school_notice;
    private OperateDialog rightDialog;
    private IdentityMsgBannerView msgBannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_home_school);
        initLayout();
        updateLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        msgBannerView.updateMsg();
    }

    private void updateLayout() {
        String name = mIdentityBean.getShowName();
        setTitleMiddle(TextUtils.isEmpty(name) ? "家校沟通" : name);
        msgBannerView.updateClassName();
        boolean ishow_lively = !EduYunClientApp.isShanxi() && mIdentityBean.user_type == 0;
        layoutLively.setVisibility(ishow_lively ? View.VISIBLE : View.GONE);
        mHome_school_notice.setVisibility(mIdentityBean.isShanxi() ? View.VISIBLE : View.GONE);
    }


    private void initLayout() {
        msgBannerView = findViewById(R.id.homeschool_banner_view);
        msgBannerView.setParam(1, this, this);
        mHome_school_notice = (RelativeLayout) findViewById(R.id.home_school_notice);
        mHome_school_notice.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_homework).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_exam).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_activity).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.home_school_leave).setOnClickListener(mUnDoubleClickListener);
        layoutLively = findViewById(R.id.home_school_lively);
        layoutLively.setOnClickListener(mUnDoubleClickListener);
        msgHomework = (TextView) findViewById(R.id.home_school_homework_msg_flag);
        msgExam = (TextView) findViewById(R.id.home_school_exam_msg_flag);
        msgActivity = (TextView) findViewById(R.id.home_school_activity_msg_flag);
        msgLeave = (TextView) findViewById(R.id.home_school_leave_msg_flag);
        msgNotice = (TextView) findViewById(R.id.home_school_notice_msg_flag);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    @Override
    public void onClickRight() {
        if (rightDialog == null) {
            rightDialog = mHostInterface.getBottomOperateDialog(this, new String[]{"加入学校", "加入班级", "创建班级"});
            rightDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int item) {
                    switch (item) {
                        case 0: {
                            //加入学校
                            Intent intent = new Intent(HomeSchoolActivity.this, ClassEnterSchoolActivity.class);
                            intent.putExtra("IntentData", new ActivityClassEnterSchoolIntentData());
                            startActivity(intent);
                            break;
                        }
                        case 1: {
                            //加入班级
                            Intent intent = new Intent(HomeSchoolActivity.this, ClassUserEnterSearchActivity.class);
                            intent.putExtra("pageIdentity", 1);
                            startActivity(intent);
                            break;
                        }
                        case 2: {
                            //创建班级
                            Utility.PAGE_TYPE = false;
                            Intent intent = new Intent(HomeSchoolActivity.this, ClassCreateActivity.class);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            });
        }
        rightDialog.show(this);
        //山西版不显示创建班级
        rightDialog.setVisibility(2, EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.home_school_notice: {
                        SkipActivityUtil.startModule(HomeSchoolActivity.this, mIdentityBean.user_type, 2);
                        break;
                    }
                    case R.id.home_school_homework: {
                        SkipActivityUtil.startModule(HomeSchoolActivity.this, mIdentityBean.user_type, 11);
                        break;
                    }
                    case R.id.home_school_exam: {
                        jumpExam();
                        break;
                    }
                    case R.id.home_school_activity: {
                        SkipActivityUtil.startModule(HomeSchoolActivity.this, mIdentityBean.user_type, 19);
                        break;
                    }
                    case R.id.home_school_leave: {
                        jumpLeave();
                        break;
                    }
                    case R.id.home_school_lively: {
                        NetworkRequest.recordUserModule(HomeSchoolActivity.this, mIdentityBean, 1002);
                        Intent intent = new Intent(HomeSchoolActivity.this, LivelyActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            }
        };
    }

    //考试中心
    private void jumpExam() {
        switch (mIdentityBean.user_type) {
            case 0:
            case 1:
            case 2:
                SkipActivityUtil.startModule(HomeSchoolActivity.this, mIdentityBean.user_type, 18);
                break;
            default:
                pointOut(IDENTITY_NO_POWER);
                break;
        }
    }

    //出席中心
    private void jumpLeave() {
        switch (mIdentityBean.user_type) {
            case 0:
            case 1:
            case 2:
                NetworkRequest.recordUserModule(this, mIdentityBean, 1001);
                startActivity(new Intent(this, LeaveStudentActicity.class));
                break;
            default:
                pointOut(IDENTITY_NO_POWER);
                break;
        }
    }

    private void pointOut(String str) {
        showMessage(str);
    }

    @Override
    public void onIdentityChange(IdentityBean identityBean) {
        super.onIdentityChange(identityBean);
        mIdentityBean = identityBean;
        updateLayout();
    }

    @Override
    public void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result) {
        if (result.homework > 0) {
            msgHomework.setVisibility(View.VISIBLE);
            msgHomework.setText(String.valueOf(result.homework));
        } else {
            msgHomework.setVisibility(View.INVISIBLE);
        }
        if (result.exam > 0) {
            msgExam.setVisibility(View.VISIBLE);
            msgExam.setText(String.valueOf(result.exam));
        } else {
            msgExam.setVisibility(View.INVISIBLE);
        }
        if (result.active > 0) {
            msgActivity.setVisibility(View.VISIBLE);
            msgActivity.setText(String.valueOf(result.active));
        } else {
            msgActivity.setVisibility(View.INVISIBLE);
        }
        if (result.todayleave > 0) {
            msgLeave.setVisibility(View.VISIBLE);
            msgLeave.setText(String.valueOf(result.todayleave));
        } else {
            msgLeave.setVisibility(View.INVISIBLE);
        }
        if (result.notice > 0) {
            msgNotice.setVisibility(View.VISIBLE);
            msgNotice.setText(String.valueOf(result.notice));
        } else {
            msgNotice.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onIdentityMsgBannerViewUnreadClear() {
        msgHomework.setVisibility(View.INVISIBLE);
        msgExam.setVisibility(View.INVISIBLE);
        msgActivity.setVisibility(View.INVISIBLE);
        msgLeave.setVisibility(View.INVISIBLE);
        msgNotice.setVisibility(View.INVISIBLE);
    }
}
