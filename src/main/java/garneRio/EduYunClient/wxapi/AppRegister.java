/*
 * Registers the app with the WeChat open SDK when the broadcast it listens for arrives, creating
 * an API handle from the configured app id and registering that same id.
 */
package garneRio.EduYunClient.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import garneRio.EduYunClient.AppKeyConfig;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, AppKeyConfig.WECHAT_ID, true);
		iwxapi.registerApp(AppKeyConfig.WECHAT_ID);
	}

}
