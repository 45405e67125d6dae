/*
 * Shows the user's real-name details for live-streaming certification and lets them cancel it. On
 * creation the views are bound, then the stored application is fetched asynchronously and its
 * name, ID number and ID photo are filled in. The button opens a confirmation dialog, and only
 * confirming sends the cancel request over TCP. If the server reports success, the cached
 * personal-center result is updated and the screen closes; otherwise a reason is shown.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyApplyEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ConcernAnchorActivity extends BaseTitleActivity {

    /**
     * Filled only from the application callback, so they stay empty until it answers.
     */
    private TextView concern_name, concern_idcard;
    private ImageView iv_idcard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern_anchor);
        initView();
        // Must run after initView, because the callback writes into the views bound there.
        getMyApplyInfo();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("实名认证");
        setDefaultBack();
    }

    private void initView() {
        concern_name = (TextView) findViewById(R.id.concern_name);
        concern_idcard = (TextView) findViewById(R.id.concern_idcard);
        iv_idcard = (ImageView) findViewById(R.id.iv_idcard);
        findViewById(R.id.btn_anchor).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_anchor:
                        // Cancelling the dialog does nothing; only the confirm button calls
                        // UnregisterAnchor.
                        CommonDialog.Build(ConcernAnchorActivity.this)
                                .setTitle(false).setMessage("注销后您将不能发布直播或录播,确定注销直播认证吗？")
                                .setConfirm("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UnregisterAnchor();
                                    }
                                }).showconfirm();
                        break;
                }
            }
        };
    }

    private void getMyApplyInfo() {
        showLoad();
        MyApplyEntity.getMyApply(this, new MyApplyEntity.onMyApplyListener() {
            @Override
            public void onMyApply(MyApplyEntity entity, String error) {
                dismissLoad();
                if (entity != null) {
                    concern_name.setText(entity.real_name);
                    concern_idcard.setText(entity.idcard);
                    // A null or empty photo URL shows the default image without starting any
                    // download.
                    if (TextUtils.isEmpty(entity.idcard_photo))
                        iv_idcard.setImageResource(R.drawable.defaultimg);
                    else {
                        // The photo URL is stored on the view as its tag before the download
                        // starts.
                        iv_idcard.setTag(entity.idcard_photo);
                        // The same default drawable is passed for both listener arguments, so
                        // either case shows the default image.
                        Drawable defaultDrawable = getResources().getDrawable(R.drawable.defaultimg);
                        FileCacheForImage.DownloadImage(entity.idcard_photo, iv_idcard,
                                new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                    }
                } else {
                    // With no entity, the error text from the lookup is shown and the fields stay
                    // blank.
                    showMessage(error);
                }
            }
        });
    }

    /**
     * 注销直播认证
     */
    private void UnregisterAnchor() {
        // The request body is an empty JSON object, serialised as "{}".
        JSONObject object = new JSONObject();
        mHostInterface.startTcp(this, 27, Sub_SchoolLive.CANCEL_ANCHOR,
                object.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject object = new JSONObject(result.getContent());
                                // A missing "res" defaults to 0, so only an explicit 1 counts as
                                // success.
                                int res = object.optInt("res", 0);
                                if (res == 1) {
                                    PersonalCenterResult centerResult = mHostInterface.getSchoolLivePersonal();
                                    if (centerResult != null) {
                                        // Sets apply_status to 2 on the shared cached object so
                                        // later readers of it see the change without refetching;
                                        // if nothing is cached, this step is skipped.
                                        centerResult.apply_status = 2;
                                    }
                                    showMessage("注销成功");
                                    // The screen closes only on success; every failure path leaves
                                    // it open.
                                    finish();
                                }else {
                                    // isNull is true for a missing key or a JSON null, and both
                                    // show the generic failure text.
                                    if (object.isNull("reason"))
                                        showMessage("注销失败");
                                    else
                                        showMessage(object.optString("reason"));
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged, so the user gets
                                // no message.
                                e.printStackTrace();
                            }
                        } else {
                            // If the TCP call itself fails, its content is shown directly as the
                            // message.
                            showMessage(result.getContent());
                        }
                    }
                }
                );
    }

}
