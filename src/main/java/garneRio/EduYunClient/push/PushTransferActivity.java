/*
 * A hand-off activity that takes a PushInfoEntity from the IntentData extra, forwards it once and
 * finishes within onCreate. If HomeFragmentActivity exists, the entity goes straight to the detail
 * screen. Otherwise it is passed to LoadingActivity so the app starts normally first.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 中转活动，用来传递消息详情
 */

public class PushTransferActivity extends Activity {
    /**
     * Static, so all launches in the process share it. It holds the creation time of the last
     * entity forwarded.
     */
    public static long lastMessageID = 0;//最后一条消息id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //中间过程，直接finish
        PushInfoEntity intentData=null;
        Long messageID = 0L;
        try {
            intentData = (PushInfoEntity) getIntent().getSerializableExtra("IntentData");
            if(intentData!=null){
                messageID = intentData.getNotificationLocalID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Two launches carrying the same entity forward only the first. A missing extra gives 0,
        // which is stored but forwards nothing.
        if (messageID != lastMessageID) {//防止重复消息，不执行
            lastMessageID = messageID;
            if(intentData!=null) {
                if (ActivityListUtil.isActivityExists(PushTransferActivity.this, HomeFragmentActivity.class)) {//直接跳转处理过程
                    PushUtils.goPushDetailActivity(PushTransferActivity.this, intentData);
                } else {//消息跳转至中间活动
                    Intent intent = new Intent(PushTransferActivity.this, LoadingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IntentData", intentData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
        // Finishes in every case, including duplicates and missing data.
        finish();
    }
}
