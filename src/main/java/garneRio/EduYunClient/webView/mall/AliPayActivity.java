/*
 * Shows a payment page in a web view loaded from the URL in the intent data and, when the user
 * backs out, hands the caller an order detail page URL. go starts it for a result, and onCreate
 * reads the intent data before loading because the URL comes from it. onBackPressed takes the
 * order number from nextTitle or else parses it from the orderno parameter of rightUrl, then sets
 * RESULT_OK with that URL.
 */
package garneRio.EduYunClient.webView.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityAliPayIntentData;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;

public class AliPayActivity extends BaseActivity {
    public ActivityAliPayIntentData intentData;
    private WebView webView;
    public static void go(Activity activity, EduYunIntentData intent_back) {
        Intent intent = new Intent(activity, AliPayActivity.class);
        intent.putExtra("IntentData",intent_back);
        // The caller gets the outcome in onActivityResult under this request code.
        activity.startActivityForResult(intent,65286);
    }

    public void setResultEx(int returnCode, Intent data){
        setResult(returnCode,data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_webview);
        webView=(BridgeWebView) findViewById(R.id.base_webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The no-cache mode makes each launch load the payment page from the network rather than
        // from the web view cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(intentData.url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void getIntentData() {
        Intent i = getIntent();
        intentData=(ActivityAliPayIntentData) i.getSerializableExtra("IntentData");
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        if(StringFormatUtil.isStringEmpty(intentData.nextTitle)){
            // Example: rightUrl "pay?orderno=123&sign=x" becomes "123&sign=x" after the cut, then
            // end is 3 and the order number is "123"; a missing key, or one found at index 0,
            // leaves with no result set.
            int index = intentData.rightUrl.indexOf("orderno=");
            if(index<=0){
                super.onBackPressed();
                return;
            }
            intentData.rightUrl = intentData.rightUrl.substring(index+new String("orderno=").length());
            int end = intentData.rightUrl.indexOf("&");
            // The order number runs up to the next "&", or to the end of the URL when there is
            // none; an empty number ends with no result.
            if(end<0) end = intentData.rightUrl.length();
            if(end<=0){
                super.onBackPressed();
                return;
            }
            intentData.rightUrl = intentData.rightUrl.substring(0,end);
        }else{
            // A non-empty nextTitle is used as the order number as is, with no parsing.
            intentData.rightUrl = intentData.nextTitle;
        }
        // The current uid and the order number are joined by a caret, so uid 7 and order 123 give
        // orderdetail.html?uid=7^123&type=0.
        i.putExtra("new_url", "file:///android_asset/mall/orderdetail.html?uid="+ BaseData.getInstance(this).uid +"^"+intentData.rightUrl+"&type=0");
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }
}
