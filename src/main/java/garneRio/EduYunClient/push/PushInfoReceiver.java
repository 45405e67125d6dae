/*
 * Handles two app broadcasts by showing a task dialog over the current top activity. TaskComplete
 * falls through into the GoTask case, so both share the same dialog and differ only in their
 * button labels. Confirming opens the local mytask page for the current uid. If the top activity
 * is already a WebViewActivity it loads the page in place; otherwise it starts a new one.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 推送广播接收器
 */
public class PushInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action are ignored here, because a switch on a null String would
        // throw.
        if (TextUtils.isEmpty(action)) return;

        switch (action) {
            // There is no break, so execution continues into the GoTask block.
            case "garneRio.EduYunClient.Action.TaskComplete":
                //家长任务完成后

            case "garneRio.EduYunClient.Action.GoTask": {
                final Activity topActivity = HostImpl.getHostInterface(context).getTopActivity();
                // With no top activity the broadcast is dropped, and no dialog or navigation
                // follows.
                if (topActivity != null) {
                    CommonDialog.Build(topActivity)
                            .setTitle("任务提示")
                            .setMessage(intent.getStringExtra("content"))
                            .setConfirm(action.equals("garneRio.EduYunClient.Action.GoTask") ? "做任务"
                                            : "更多任务",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The uid is read when the button is tapped, not when
                                            // the broadcast arrived. For example, uid 42 gives
                                            // mytask.html?uid=42&type=0.
                                            long uid = BaseData.getInstance(topActivity).uid;
                                            if (topActivity instanceof WebViewActivity) {
                                                ((WebViewActivity) topActivity).loadingMyWebView("file:///android_asset/customer/mytask.html?uid="
                                                        + uid + "&type=0");
                                            } else {
                                                ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                                                webIntentData.url = "file:///android_asset/customer/mytask.html?uid="
                                                        + uid + "&type=0";
                                                webIntentData.title = "今日任务";
                                                WebViewActivity.webActivityTask(topActivity, webIntentData);
                                            }
                                        }
                                    }).setCancel(action.equals("garneRio.EduYunClient.Action.GoTask") ? "取消"
                            : "知道了", null).showconfirm();
                }
                break;
            }
        }
    }
}
