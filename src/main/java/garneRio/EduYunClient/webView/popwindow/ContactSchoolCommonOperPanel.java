/*
 * Builds a bottom operation dialog from a JSON array and runs the chosen entry's script in the
 * WebView. The constructor splits the entries. One flagged is_title supplies the dialog heading.
 * Every other entry adds its title as a button label and its method as a script, both in the same
 * order. A tap index then picks the matching script from urls.
 */
package garneRio.EduYunClient.webView.popwindow;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class ContactSchoolCommonOperPanel implements OperateDialog.OnOperateListener
{

    /**
     * Holds each non-title entry's method string at the same index as its button label, so a tap
     * index maps straight to its script.
     */
    private final List<String> urls = new ArrayList<>();

    private Activity activity;
    private OperateDialog mDialog;
    private WebView webView;

    public ContactSchoolCommonOperPanel(Activity activity, JSONArray mData, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        int size = mData.length();
        List<String> tempStr = new ArrayList<>();
        String title = null;
        for (int i = 0; i < size; i++) {
            JSONObject data = mData.optJSONObject(i);
            if (data != null) {
                // If several entries are flagged as titles, the last one wins; array items that
                // are not JSON objects are skipped.
                if (data.optBoolean("is_title", false))
                    title = data.optString("title");
                else {
                    urls.add(data.optString("method"));
                    tempStr.add(data.optString("title"));
                }
            }
        }
        // With no selectable entries mDialog stays null, so show() does nothing.
        if (tempStr.size() == 0)
            return;
        String[] nextTitle = new String[tempStr.size()];
        mDialog = new CommonBottomOperateDialog(activity, title, tempStr.toArray(nextTitle), true);
        mDialog.setOnClickListener(this);
    }

    public void show() {
        if (mDialog != null)
            mDialog.show(activity);
    }

    @Override
    public void OnClick(int id) {
        // Out-of-range ids are ignored; the script runs by loading it as a javascript: URL.
        if (id >= 0 && id < urls.size())
            webView.loadUrl("javascript:" + urls.get(id));
    }
}
