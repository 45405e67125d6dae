/*
 * Shows a page's right-hand operations from ActivityWebIntentData as a bottom dialog and acts on
 * the one tapped. Labels come from each RightOper's rightTitle in list order, so a tap index
 * addresses the same RightOper. Disabled operations do nothing. Type 1 opens a bundled asset page
 * in a new web activity, and other types run rightUrl as script in the current WebView.
 */
package garneRio.EduYunClient.webView.popwindow;

import android.webkit.WebView;

import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ContactSchoolRightOperPanel implements OperateDialog.OnOperateListener
{
    private WebViewActivity activity;
    private WebView webView;
    private ActivityWebIntentData mData;
    private OperateDialog mDialog;

    public ContactSchoolRightOperPanel(WebViewActivity activity, ActivityWebIntentData mData,
            WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.mData = mData;
        int size = mData.rights.size();
        String[] nextTitle = new String[size];
        for (int i = 0; i < size; i++)
            nextTitle[i] = mData.rights.get(i).rightTitle;
        mDialog = new CommonBottomOperateDialog(activity, nextTitle);
        mDialog.setOnClickListener(this);
    }

    /**
     * No null check is needed here: the constructor always builds the dialog, even for an empty
     * rights list.
     */
    public void show() {
        mDialog.show(activity);
    }

    @Override
    public void OnClick(int id) {
        // Guards against ids outside the rights list.
        if (id < 0 || id >= mData.rights.size())
            return;
        RightOper rightOper = mData.rights.get(id);
        if (rightOper.disable) //不可点击时无效果
            return;
        if (rightOper.rightOperType == 1) {
            ActivityWebIntentData nextData = new ActivityWebIntentData();
            nextData.url = "file:///android_asset" + rightOper.rightUrl;
            nextData.title = rightOper.nextTitle;
            activity.goNewWebActivity(nextData, true);
        } else {
            webView.loadUrl("javascript:" + rightOper.rightUrl);
        }
    }
}
