/*
 * Lazily created singleton that keeps a context for starting the Baidu map SDK and shares one
 * BMapManager across callers. The first Activity passed to getInstance is the one kept; later
 * calls return the same instance and ignore their argument.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.app.Activity;
import android.content.Context;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;

import garneRio.EduYunClient.plugin.plugin_securitymap.utils.LogUtil;

public class MapSDKManager {
	private static MapSDKManager instance=null;
	Context context=null;
	private MapSDKManager(Activity context) {
		super();
		this.context = context;
	}
	
	public static MapSDKManager getInstance(Activity context){
		if(instance==null){
			instance=new MapSDKManager(context);
		}
		return instance;
	}
	
	 // 常用事件监听
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetPermissionState(int iError) {
        	// Zero means the authorization key was accepted; any other code is logged with the
        	// error message.
        	if (iError != 0) {
        		LogUtil.e(LogUtil.LogAuthor.AUTHOR, "请在AndoridManifest.xml中输入正确的授权Key,并检查您的网络连接是否正常！error: "+iError);
            } else {
            	LogUtil.e(LogUtil.LogAuthor.AUTHOR, "key认证成功");
            }
        }
    }
    /**
     * Stays null until a caller such as PanoramaActivity creates and initializes it; later callers
     * see the existing manager and reuse it.
     */
    public BMapManager mBMapManager = null;
	public void initSDK() {
		// Uses the application context. Any exception is printed and swallowed, so the caller is
		// not told if initialization failed.
		try {
			SDKInitializer.initialize(context.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
