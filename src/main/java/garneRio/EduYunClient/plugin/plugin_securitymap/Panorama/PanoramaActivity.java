/*
 * Shows a Baidu panorama for a coordinate received through the launching intent, with a cancel
 * button that closes the screen. onCreate reads the intent payload, makes sure the shared
 * BMapManager exists, inflates the layout and then points the PanoramaView at the coordinate. The
 * view then reports progress and errors back through the PanoramaViewListener callbacks
 * implemented here.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.Panorama;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.ActivityPanoramaIntentData;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSDKManager;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.LogUtil;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class PanoramaActivity extends BaseTitleActivity implements PanoramaViewListener{

	private PanoramaView mPanoView;
	private MapSDKManager SDKManager=null;
	private Button map_btn_cancel;
	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View v) {
				// Only the cancel button is handled, and clicking it ends the activity.
				switch (v.getId()) 
				{
				case R.id.panorma_cancel:
					finish();
					break;
				}
			}
		};
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setPanorama below, which reads intentData.
        getIntentData();
        SDKManager=MapSDKManager.getInstance(this);
        //初始化baidu地图引擎
		if(SDKManager.mBMapManager==null){
			// Created once and kept in the singleton, so later visits reuse it; this happens
			// before setContentView inflates the PanoramaView.
			SDKManager.mBMapManager=new BMapManager(getApplicationContext());
			SDKManager.mBMapManager.init(new MapSDKManager.MyGeneralListener());
		}							
        setContentView(R.layout.activity_panorma);
        mPanoView = (PanoramaView)findViewById(R.id.panorama_view);
        map_btn_cancel= (Button)findViewById(R.id.panorma_cancel);
        map_btn_cancel.setOnClickListener(mUnDoubleClickListener);
        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        mPanoView.setPanoramaViewListener(this);
        mPanoView.setShowTopoLink(true);
        // Longitude is passed first, then latitude.
        mPanoView.setPanorama(intentData.lon, intentData.lat);
        
    }
	
	private ActivityPanoramaIntentData intentData;
	
	public void getIntentData(){
		Intent intent=super.getIntent();
		// Read from the "IntentData" extra. The launcher must supply it, because onCreate uses
		// intentData without a null check.
		intentData=(ActivityPanoramaIntentData) intent.getSerializableExtra("IntentData");
	}

	@Override
    public void onDestroy() {
        // Releases the panorama view before the base activity's teardown.
        mPanoView.destroy();
        super.onDestroy();
        
    }

	@Override
	public void initTitle() {
		setTitleMiddle("全景地图");
		setDefaultBack();
	}

	@Override
	public void onLoadPanoramaBegin() {
		LogUtil.e(LogUtil.LogAuthor.AUTHOR, "onLoadPanoramBegin");
	}

	@Override
	public void onLoadPanoramaEnd(String arg0) {
		LogUtil.e(LogUtil.LogAuthor.AUTHOR, "onLoadPanoramaEnd");
	}

	/**
	 * Reveals the no-panorama message and leaves the panorama view in place.
	 */
	@Override
	public void onLoadPanoramaError(String error) {
		((TextView)findViewById(R.id.no_panorama_text)).setVisibility(View.VISIBLE);
	}


	/**
	 * Marker clicks, description loads and messages are ignored.
	 */
	@Override
	public void onCustomMarkerClick(String arg0) {
		
	}

	@Override
	public void onDescriptionLoadEnd(String arg0) {
		
	}

	@Override
	public void onMessage(String arg0, int arg1) {
		
	}
}
