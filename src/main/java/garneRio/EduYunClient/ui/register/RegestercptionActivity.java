/*
 * Collects a real name, contact, organisation and message from four text fields and sends them
 * with TcpClient as a JSON object under command 3, subcommand 35. A tap on the info_complete view
 * reaches getregestcode through the listener from getUnDoubleClickListener. That method validates
 * the fields and then calls sendRegester. sendRegester shows the loading indicator, and
 * tcpListener dismisses it when the subcommand-35 reply arrives.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 商务合作留言提交界面
 *
 */
public class RegestercptionActivity extends BaseTitleActivity {
	private EditText nameEdit;
	private EditText contactEdit;
	private EditText companyEdit;
	private EditText msgEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperation_register);
		init();
	}

	private void init() {
		nameEdit = (EditText)findViewById(R.id.register_truename);
		contactEdit = (EditText) findViewById(R.id.please_enter_contact);
		companyEdit = (EditText) findViewById(R.id.please_enter_company);
		msgEdit = (EditText) findViewById(R.id.please_msg);
		findViewById(R.id.info_complete).setOnClickListener(mUnDoubleClickListener);
	}

	/**
	 * Checks fields in the order name, contact, company, message and stops at the first one that
	 * is empty after trimming, showing that field's message. A request is sent only when all four
	 * fields have text.
	 */
	private void getregestcode() {
		String realname = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(realname)){
			showMessage("真实姓名不能为空");
			return;
		}
		String contactway = contactEdit.getText().toString().trim();
		if (TextUtils.isEmpty(contactway)){
			showMessage("联系方式不能为空");
			return;
		}
		String company = companyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(company)){
			showMessage("单位名称不能为空");
			return;
		}
		String message = msgEdit.getText().toString().trim();
		if (TextUtils.isEmpty(message)){
			showMessage("留言不能为空");
			return;
		}
		sendRegester(realname, contactway, company, message);
	}
	
	private void sendRegester(String realname, String contactway, String company, String message) {
		try {
 			JSONObject jsonObject = new JSONObject();
			jsonObject.put("real_name", realname);
			jsonObject.put("link", contactway);
			// The company name is sent under the key "addr".
			jsonObject.put("addr", company);
			jsonObject.put("message", message);
			// The indicator is shown before the request starts and is only dismissed in
			// tcpListener.
			showLoad();
			new TcpClient(this, 3, 35, jsonObject.toString(), tcpListener).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.info_complete:
					getregestcode();
					break;
				}
			}
		};
	}


	@Override
	public void initTitle(){
		setTitleMiddle("商务合作");
		setDefaultBack();
	}
	
	onTcpListener tcpListener = new onTcpListener(){

		@Override
		public void onResult(Context context, TcpResult tcpResult) {
			// Replies with any other subcommand are ignored and leave the loading indicator
			// showing.
			if (tcpResult.getSubcommond() == 35) {

				dismissLoad();
				if (tcpResult.isSuccessed()) {
					// The content is parsed as an integer. 0 means accepted and closes the screen;
					// any other number shows the failure message.
					int result = Integer.valueOf(tcpResult.getContent());
					if (result == 0) {
						showMessage("提交成功");
						finish();
					}
					else
						showMessage("提交失败");
				} else
					showMessage(tcpResult.getContent());
			}
		}
	};
}
