/*
 * Shows one major's detail as an HTML fragment in a WebView. The MajorRequest comes from the
 * "REQUEST_DATA" intent extra and also supplies the title. initData fetches the detail and, in the
 * callback, switches between the WebView and a no-data label depending on whether the h5 text is
 * empty.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class CollegeEajorDatailActivity extends BaseTitleActivity {
	private WebView webView;
	private TextView nodata;
	/**
	 * Read from the intent before setContentView; null means the extra was missing.
	 */
	private MajorRequest majorRequest;

	@Override
	public void initTitle() {
		setDefaultBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntent();
		setContentView(R.layout.activity_collegelist_major_datail);
		// On a missing request the layout stays empty and no views are looked up.
		if (majorRequest == null) {
			showMessage("intent is null");
			return;
		}
		setTitleMiddle(majorRequest.major_name);
		// Both views are found before initData, because the asynchronous callback uses them.
		webView = (WebView) findViewById(R.id.web_eajor_datail);
		nodata = (TextView) findViewById(R.id.web_eajor_nodata);
		initData();

	}

	/**
	 * With no network it returns with only a message, and neither the WebView nor the no-data
	 * label changes visibility.
	 */
	private void initData() {
		if (!Utility.isNetworkAvailable(this)) {
			showMessage("网络异常");
			return;
		}
		MajorDetailResult.getMajorDetailResult(this, majorRequest,
				new OnResultListener<MajorDetailResult>() {

					@Override
					public void onResult(MajorDetailResult result, String msg) {
						if (result != null) {
							// A null or empty h5 string counts as no data: the label is shown and
							// the WebView is hidden.
							if (TextUtils.isEmpty(result.h5)) {
								nodata.setVisibility(View.VISIBLE);
								webView.setVisibility(View.GONE);

							} else {
								nodata.setVisibility(View.GONE);
								webView.setVisibility(View.VISIBLE);
								// The HTML string is loaded with a null base URL, so it is
								// rendered as inline content with no origin.
								webView.loadDataWithBaseURL(null, result.h5, "text/html", "utf-8", null);
								WebSettings webSettings = webView.getSettings();
								webSettings.setJavaScriptEnabled(true);//支持JavaScript
								webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮

								webSettings.setBuiltInZoomControls(false); //不支持缩放

								webView.setWebChromeClient(new WebChromeClient());
							}
						}else{
							showMessage(msg);
						}

					}
				});

	}

	private void initIntent() {

		majorRequest=(MajorRequest) getIntent().getSerializableExtra("REQUEST_DATA");

	}
}
