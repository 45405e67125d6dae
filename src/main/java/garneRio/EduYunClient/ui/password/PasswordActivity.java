/*
 * Runs a two-step password reset over TcpClient: the user requests a verification code, submits
 * it, and then sets a new password. Each step sends command 3 with subcommand 5, 6 or 7, and
 * tcpListener routes each reply by subcommand to its handler. A successful code check replaces uid
 * with the server's value, and the password request then sends that uid. A Handler message ticks
 * the code button's countdown once a second, and one shared TextWatcher enables the next and
 * finish buttons as the fields fill.
 */
package garneRio.EduYunClient.ui.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;

public class PasswordActivity extends BaseTitleActivity {
	/**
	 * Set to 1 when no uid extra was passed (0), otherwise 2. It is sent as type with every
	 * request.
	 */
	int type;
    /**
     * Starts from the uid extra and is overwritten by the uid returned from a successful code
     * check.
     */
    long uid;
    /**
     * Seconds left on the code button countdown. Setting it to 0 makes the next tick re-enable the
     * button.
     */
    int timeSec;
    Handler mHandler;
	Button codeButton, nextButton, finishButton;
	EditText phoneEdit, codeEdit, firstPwd, secondPwd;
	LinearLayout phoneLayout, passwordLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		// Creates mHandler before any request, so the countdown always has a handler to post to.
		getmHandler();
        bData = BaseData.getInstance(this);
        uid = getIntent().getLongExtra("uid",0);
        // The extra key is isLogonUI and defaults to true, so callers that omit it get the
        // editable login-screen mode.
        isLoginUi = getIntent().getBooleanExtra("isLogonUI",true);
		if (0 == uid)
			type = 1;
		else {
			type = 2;
		}
		// init reads bData and isLoginUi, so it has to run after both are set above.
		init();
	}
	
	private void init(){
		phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
		phoneEdit = (EditText) findViewById(R.id.tel_edit);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		firstPwd = (EditText) findViewById(R.id.first_password);
		secondPwd = (EditText) findViewById(R.id.second_password);
		codeButton = (Button) findViewById(R.id.code_button);
		nextButton = (Button) findViewById(R.id.next);
		finishButton = (Button) findViewById(R.id.finish);
		codeButton.setOnClickListener(mUnDoubleClickListener);
		nextButton.setOnClickListener(mUnDoubleClickListener);
		finishButton.setOnClickListener(mUnDoubleClickListener);
		codeEdit.addTextChangedListener(watcher);
		nextButton.setEnabled(false);
		setTitleMiddle("验证");
        phoneEdit.setHint("请输入守护号或手机号");
        //设置手机号码
        if (!isLoginUi && !TextUtils.isEmpty(bData.tel)){//不显示登陆界面的情况下
            // Outside the login screen the field is read-only and prefilled. Type-2 users and a
            // tel of "0" show the uid; other users see a masked number.
            phoneEdit.setFocusable(false);
            phoneEdit.setEnabled(false);
            if (bData.id_userType == 2) {
                phoneEdit.setText("" + bData.uid);
            } else if (!bData.tel.equals("0")) {//显示以前绑定的手机号码 带*号
                // Masks the characters at positions 3 to 6, for example 13812345678 becomes
                // 138****5678.
                String maskPhone = bData.tel.replace(bData.tel.substring(3, 7), "****");
                phoneEdit.setText(maskPhone);
            } else {
                phoneEdit.setText("" + bData.uid);
            }
        }
	}
//    获取验证码
	private void requestGetVerificationCode(){
		try {
			JSONObject json = new JSONObject();
            json.put("uid",uid);
            // Outside the login screen, tel comes from bData.uid for type-2 users, or from
            // phoneString, which getVerificationCode sets just before this call. On the login
            // screen tel is read from the field.
            if (!isLoginUi){
                if (bData.id_userType == 2){
                    json.put("tel",bData.uid);
                }else {
                    json.put("tel",phoneString);
                }
            }else {
                json.put("tel", phoneEdit.getText().toString());
            }
			json.put("type", type);
			new TcpClient(this, 3, 5, json.toString(), tcpListener).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
//    验证验证码
	private void requestCheckVerificationCode(){
		try {
			JSONObject json = new JSONObject();
            json.put("uid",uid);
            // Same tel choice as the get-code request. Here phoneString is set by
            // checkVerificationCode before this runs.
            if (!isLoginUi){
                if (bData.id_userType == 2){
                    json.put("tel",bData.uid);
                }else {
                    json.put("tel",phoneString);
                }
            }else {
		        json.put("tel", phoneEdit.getText().toString());
            }
			json.put("validate_code", codeString);
			json.put("type", type);
			// The loading indicator shown here is dismissed in
			// onNetworkResponseCheckVerificationCode.
			showLoad();
			new TcpClient(this, 3, 6, json.toString(), tcpListener).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 设置密码
	private void requestEditPassword(String s) {
		if (TextUtils.isEmpty(s))
			return;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
            json.put("type", type);
            // Only the MD5Encrypt result of the password is sent, together with the uid that the
            // code check returned.
            json.put("pwd_new", EduYunClientApp.MD5Encrypt(s));
			showLoad();
			new TcpClient(this, 3, 7, json.toString(), tcpListener).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Handler getmHandler() {
		// Message 1111 is the countdown tick. Each tick calls onLocalTimer, which reposts the
		// message while time remains.
		return mHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (msg.what == 1111) {
					onLocalTimer();
				}
			};
		};
	}

    private void startTimer(){
		codeButton.setEnabled(false);
        // The countdown length comes from a resource integer. The button stays disabled until
        // onLocalTimer counts down to zero.
        timeSec = getResources().getInteger(R.integer.verificationcode_length1);
        codeButton.setTextColor(getResources().getColor(R.color.common_text_black_color));
        codeButton.setText(timeSec + "s");
		mHandler.sendEmptyMessageDelayed(1111, 1000);
    }
    
    private void onLocalTimer(){
		// At zero the button is re-enabled and no further tick is posted, which ends the loop.
		if(timeSec <= 0){
			codeButton.setEnabled(true);
			codeButton.setText("重新获取");
			codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
		}else{
			timeSec--;
			codeButton.setText(timeSec + "s");
			mHandler.sendEmptyMessageDelayed(1111, 1000);
		}
    }
    
//    监听网络返回结果
	onTcpListener tcpListener = new onTcpListener() {
		public void onResult(Context context, TcpResult result) {
			// Subcommands 5, 6 and 7 match the three requests this screen sends. Any other reply
			// is ignored.
			int command = result.getSubcommond();
			switch(command){
			case 5:
				onNetworkResponseGetVerification(result);
				break;
			case 6:
				onNetworkResponseCheckVerificationCode(result);
				break;
			case 7:
				onNetworkResponseEditPassword(result);
				break;
			}
		}
	};

    private void onNetworkResponseEditPassword(TcpResult result){
        dismissLoad();
        if(result.isSuccessed()){
            try {
//				0密码过于简单，1修改成功，-1修改失败，-2用户不存在
                JSONObject json = new JSONObject(result.getContent());
                // A missing res reads as 0 and is treated the same as a password that is too
                // simple.
                int res = json.optInt("res");
                switch (res) {
                    case 0:
//					密码过于简单
                        showMessage("密码过于简单");
                        // Clearing both fields makes the watcher disable finish until the user
                        // types again.
                        firstPwd.setText("");
                        secondPwd.setText("");
                        break;
                    case 1:
//					修改成功
                        showMessage("修改成功");
                        goLoginActivity();
                        break;
                    case -1:
//					修改失败
                        showMessage("修改失败");
                        finish();
                        break;
                    case -2:
//					用户不存在
                        showMessage("用户不存在");
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            showMessage(result.getContent());
        }
    }

//    验证验证码
    private void onNetworkResponseCheckVerificationCode(TcpResult result) {
		dismissLoad();
		if (result.isSuccessed()) {
			try {
				JSONObject json = new JSONObject(result.getContent());
				// A missing res defaults to 3, which falls into the wrong-code branch.
				int res = json.optInt("res", 3);
				if (res == 0) {
//					验证码通过
                    uid = json.optLong("uid", 0);
					phoneLayout.setVisibility(View.GONE);
					// The watcher moves from the code field to the two password fields, and finish
					// starts disabled until both fields are filled.
					codeEdit.removeTextChangedListener(watcher);
					passwordLayout.setVisibility(View.VISIBLE);
					firstPwd.addTextChangedListener(watcher);
					secondPwd.addTextChangedListener(watcher);
					finishButton.setEnabled(false);
					setTitleMiddle("设置密码");
				} else if(res < 0){
					// Negative res values show the server's own message text.
					showMessage(json.optString("message"));
                }else {
				    showMessage("验证码错误");
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showMessage(result.getContent());
		}
	}
	
//    获取验证码
	private void onNetworkResponseGetVerification(TcpResult result) {
		if (result.isSuccessed()) {
			try {
				JSONObject json = new JSONObject(result.getContent());
				// A missing res defaults to -3, which lands in the default branch.
				int res = json.optInt("res",-3);
				// Every reply except res 0 starts the countdown, including failures. The -4 dialog
				// and the default branch then cut it short.
				if(res != 0)
				    startTimer();

				switch (res) {
					case -4:
						shownoEditPwdDialog();
						break;
					case -1:
//					提示操作频繁
						showMessage("您的操作过于频繁，请稍候再试！");
						break;
					case 0:
					if (!isLoginUi){
						if (bData.id_userType == 2){
							showMessage("该守护号不存在");
						}else {
							showMessage("该手机号不存在");
						}
					}else {
						showMessage("该守护号或手机号不存在");
					}
						break;
					case 1:
						// On the login screen the number is locked once a code has been sent, so
						// the later code check uses the same number.
						if (isLoginUi)
							phoneEdit.setEnabled(false);//发送验证码的情况下手机号码不能修改
						showMessage("验证码发送成功");
						break;
					default:
						// Zeroing timeSec makes the tick that startTimer already posted restore
						// the button after one second.
						timeSec = 0;
                        showMessage("验证码发送失败");
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
            // No countdown is started on this path. Zeroing only ends a countdown left over from
            // an earlier request.
            timeSec = 0;
			showMessage(result.getContent());
		}
	}

	//    未绑定手机号和家长时弹出提示框
	private void shownoEditPwdDialog(){
		codeButton.setEnabled(true);
		codeButton.setText("获取验证码");
		codeButton.setTextColor(getResources().getColor(R.color.app_common_color));
		// Removing pending 1111 messages stops the countdown that onNetworkResponseGetVerification
		// has just started.
		mHandler.removeMessages(1111);
		CommonDialogImpl.Build(this).setMessage("您的守护号还未绑定手机号而且没有绑定家长，暂不能进行验证哟~")
				.setCancel("返回",new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				}).setConfirm("去绑定手机", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming opens ResetphoneActivity without finishing this screen. The cancel
				// handler is empty.
				startActivity(new Intent(PasswordActivity.this,ResetphoneActivity.class));
			}
		}).showconfirm();
	}
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// One watcher serves the code field and both password fields, so every edit
			// re-evaluates both buttons from the current text. Trimming means whitespace-only
			// input counts as empty.
			String code = codeEdit.getText().toString().trim();
			String first = firstPwd.getText().toString().trim();
			String second = secondPwd.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				nextButton.setBackgroundResource(R.drawable.selector_common_button_3);
				nextButton.setEnabled(false);
			}else{
				nextButton.setBackgroundResource(R.drawable.selector_common_button_2);
				nextButton.setEnabled(true);
			}
			if(TextUtils.isEmpty(first) || TextUtils.isEmpty(second)){
				finishButton.setBackgroundResource(R.drawable.selector_common_button_3);
				finishButton.setEnabled(false);
			}else{
				finishButton.setBackgroundResource(R.drawable.selector_common_button_2);
				finishButton.setEnabled(true);
			}
		}
	};
	
	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {

			@Override
			public void onUnDoubleClick(View v) {
				int id = v.getId();
				switch(id) {
				case R.id.code_button:
					getVerificationCode();
					break;
				case R.id.next:
					checkVerificationCode();//验证验证码
					break;
				case R.id.finish:
					editPassword();//修改密码
					break;
				}
			}
		};
	}
	
	/**
	 * Checks run in order and stop at the first failure. Only the second entry's length is tested
	 * against the minimum, but the equality check after it means both entries must pass.
	 */
	private void editPassword(){
		String first = firstPwd.getText().toString().trim();
		String second = secondPwd.getText().toString().trim();
        if (TextUtils.isEmpty(first)) {
            showMessage("请填写密码！");
            return;
        }else if(TextUtils.isEmpty(second)){
			showMessage("请填写确认密码！");
			return;
		}else if ( second.length() < getResources().getInteger(R.integer.password_length_min)) {
            showMessage("输入长度为6~16位的密码！");
			return;
        } else if(!first.equals(second)){
            showMessage("两次密码不一致！");
			return;
        }else if(StringFormatUtil.isEasyPwd(second)){
			showMessage("密码过于简单，请重新设置");
			return;
		}
		// Sends the second entry, which at this point equals the first.
		requestEditPassword(second);
	}
	
	/**
	 * bData holds the logged-in user's data. phoneString and codeString are filled by the click
	 * handlers and read by the request builders.
	 */
	BaseData bData;
	String  phoneString, codeString;
	/**
	 * True when the user types the number. False means the number comes from the stored account
	 * data.
	 */
	boolean isLoginUi;
	private void checkVerificationCode(){
		// Outside the login screen the number is taken from bData instead of the field.
		if (!isLoginUi) {
			if (bData.id_userType == 2) {
				phoneString = "" + bData.uid;
			} else {
				phoneString = bData.tel;
			}
		}else{
			phoneString = phoneEdit.getText().toString();
		}
        if (TextUtils.isEmpty(phoneString)) {
        	if (bData.id_userType == 2) {
                showMessage("请输入守护号或手机号");
            } else {
                showMessage("请输入手机号");
            }
            return;
        } else if (isLoginUi || bData.id_userType == 2){
        }else if (!StringFormatUtil.isMobileNumber(phoneString)) {
            showMessage("请输入正确的手机号");
            return;
        }
		codeString = codeEdit.getText().toString();
		// The code must have exactly as many characters as the verificationcode_length resource
		// specifies.
		if (TextUtils.isEmpty(codeString)
				|| codeString.length() != getResources().getInteger(R.integer.verificationcode_length)) {
			showMessage("请输入4位验证码");
			return;
		}
        requestCheckVerificationCode();
	}

    /**
     * Only emptiness is checked here. The res in the server's reply decides whether the number
     * exists.
     */
    private void getVerificationCode(){
        if (!isLoginUi) {
            if (bData.id_userType == 2) {
                phoneString = "" + bData.uid;
            } else {
                phoneString = bData.tel;
            }
        }else{
            phoneString = phoneEdit.getText().toString();
        }
        if (TextUtils.isEmpty(phoneString)) {
            if (!isLoginUi) {
                if (bData.id_userType == 2) {
                    showMessage("请输入守护号或手机号");
                } else {
                    showMessage("请输入手机号");
                }
            }else{
                showMessage("请输入守护号或手机号");
            }
            return;
        }
        requestGetVerificationCode();
    }
	
	@Override
	public void initTitle() {
		// Resets the title to the verification step and installs the default back action.
		setTitleMiddle("验证");
		setDefaultBack();
	}
}
