/*
 * Shows a row of shortcut tiles that open web pages from a link set fetched for the current user.
 * The constructor inflates the layout, wires every tile to onClick and starts the fetch. The fetch
 * callback keeps the result and makes the view visible when all_link_status is 1, and setUrl can
 * replace the links directly. A click logs a usage code for the tile through NetworkRequest and
 * then opens the matching link in ShanxiResourseCenterActivity. The view's Context is cast to
 * Activity, so it must be created with one.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.ShanxiResourseCenterActivity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.ui.home.HomeMessage.HomeTagUntils;
import garneRio.EduYunClient.util.SkipActivityUtil;

/**
 * Class Introduction : 点击标签获取对应的网络连接，然后跳转到网页
 */
public class HomeTagView extends LinearLayout implements View.OnClickListener {

    private View synchro;
    private View clever_homework;
    private View articles;
    private View wrong_note;
    private View poems;
    private View public_class;
    private View data_center;
    private Context context;
    /**
     * Link set from the fetch or from setUrl; null until one of them supplies it.
     */
    private HomeTagUntils homeTagUntils;

    public HomeTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_home_shanxi_tag, this);
        //初始化
        data_center = findViewById(R.id.data_center);
        synchro = findViewById(R.id.synchro);
        clever_homework = findViewById(R.id.clever_homework);
        articles = findViewById(R.id.articles);
        wrong_note = findViewById(R.id.wrong_note);
        poems = findViewById(R.id.poems);
        public_class = findViewById(R.id.public_class);
        //添加监听
        data_center.setOnClickListener(this);
        synchro.setOnClickListener(this);
        clever_homework.setOnClickListener(this);
        articles.setOnClickListener(this);
        wrong_note.setOnClickListener(this);
        poems.setOnClickListener(this);
        public_class.setOnClickListener(this);
        getUrl();
    }


    private void getUrl() {
        BaseData data = BaseData.getInstance(context);
        IdentityBean mIdentityBean = data.getIdentity();
        HomeTagUntils.getUrl(context, mIdentityBean, new OnResultListener<HomeTagUntils>() {
            @Override
            public void onResult(HomeTagUntils untils, String msg) {

                // A null result leaves the stored links as they were, and the view is made visible
                // only when the status is 1.
                if (untils != null) {
                    homeTagUntils = untils;
                    if (homeTagUntils.all_link_status == 1) {
                        setVisibility(VISIBLE);
                    }
                }
            }
        });
    }


    public void setUrl(HomeTagUntils untils) {
        homeTagUntils = untils;
    }

    @Override
    public void onClick(View v) {
        BaseData data = BaseData.getInstance(context);
        IdentityBean identityBean = data.getIdentity();
        // The data-center tile opens module 49 without needing the links; it then reaches the
        // switch, which has no case for it, so nothing more happens.
        if (v.getId() == R.id.data_center) {
            SkipActivityUtil.startModule((Activity) context,identityBean.user_type, 49);
        }
        else if (homeTagUntils == null) {
            Toast.makeText(context, "null", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.synchro:
                // Each case records its own module code before opening the link, e.g. 1019 for
                // synchro.
                NetworkRequest.recordUserModule(context, identityBean, 1019);
                goWeb(homeTagUntils.sync_course_link);
                break;
            case R.id.clever_homework:
                NetworkRequest.recordUserModule(context, identityBean, 1022);
                goWeb(homeTagUntils.homework_link);
                break;
            case R.id.articles:
                NetworkRequest.recordUserModule(context, identityBean, 1020);
                goWeb(homeTagUntils.article_link);
                break;
            case R.id.wrong_note:
                NetworkRequest.recordUserModule(context, identityBean, 1023);
                goWeb(homeTagUntils.wrong_book_link);
                break;
            case R.id.poems:
                NetworkRequest.recordUserModule(context, identityBean, 1021);
                goWeb(homeTagUntils.poetry_link);
                break;
            case R.id.public_class:
                NetworkRequest.recordUserModule(context, identityBean, 1024);
                goWeb(homeTagUntils.live_course_link);
                break;
        }
    }


    //启动网页
    private void goWeb(String url) {
        // A null or empty link shows a toast instead of opening a page.
        if (!TextUtils.isEmpty(url)){
            ShanxiResourseCenterActivity.shanxiResourseCenter((Activity) context, url);
        }else {
            Log.d(url,"HomeTagsUrl");
            Toast.makeText(context, "\u6682\u65f6\u8fd8\u6ca1\u6709\u5185\u5bb9\u54e6~", Toast.LENGTH_SHORT).show();
        }
    }
}
