/*
 * Lets a user check in for work from their current map location. Once the map has loaded, the
 * location permission is checked or requested, and location then runs in a loop: each callback
 * keeps the latest non-null point and restarts location one second later. The refresh button only
 * shows the loading dialog and sets clickRefresh; the next callback then calls startLocation after
 * a second. The check-in button sends the last stored point and closes the screen when the server
 * accepts it.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.MapManager;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 上班考勤
 */

public class WorkAttendanceActivity extends BaseTitleActivity {
    /**
     * Matched in onRequestPermissionsResult to pick out this activity's location request.
     */
    private static final int REQUEST_LOCATION_CODE = 7450;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_attendance);
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_CODE) {
            // Location starts only if coarse location was granted; after a denial no point ever
            // arrives, so the check-in button keeps refusing.
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults)) {
                startLocation();
            }
        }
    }

    /**
     * The dialog is shown only if it is not already up, so the refresh path, which has already
     * called showLoad, does not show it a second time.
     */
    private void startLocation() {
        if (!isloading()) {
            showLoad();
        }
        mapManager.locationCenter();
    }

    /**
     * Set when the user is sent to the app settings screen; onResume then rechecks the permission
     * once on return and clears the flag.
     */
    private boolean goSet = false;

    @Override
    public void onResume() {
        super.onResume();
        // The MapView lifecycle calls mirror the activity's own resume, pause and destroy.
        baiduMap.onResume();
        if (goSet) {
            goSet = false;
            if (ActivityCompat.checkSelfPermission(WorkAttendanceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //有权限，开启位置更新，刷新设备位置
                startLocation();
            }
        }
    }

    @Override
    public void onPause() {
        baiduMap.onPause();
        super.onPause();

    }

    @Override
    public void onDestroy() {
        baiduMap.onDestroy();
        mapManager.reset();
        super.onDestroy();
    }

    private MapManager mapManager;
    private MapView baiduMap;
    private void init() {
        baiduMap = findViewById(R.id.work_att_map);
        // The listener gets both the location fixes and the map-loaded event, and location
        // actually starts from that event.
        mapManager = new MapManager(baiduMap);
        mapManager.SetMapListerner(new MySampleMapListerner());
        findViewById(R.id.work_att_refresh).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.work_att_btn).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("上班考勤");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.work_att_refresh:
                        // Without permission, a refresh click only requests it; the grant callback
                        // then starts location.
                        if (ActivityCompat.checkSelfPermission(WorkAttendanceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(WorkAttendanceActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_CODE);
                            break;
                        }
                        // Trace: the next callback sees clickRefresh, clears it and calls
                        // startLocation one second later; the callback after that finds the dialog
                        // still up, reports success or failure and dismisses it.
                        showLoad();
                        clickRefresh = true;
                        break;
                    case R.id.work_att_btn:
                        // Checks the last good point, which may be older than the latest fix,
                        // because a null point never overwrites it.
                        if (localLatLng == null) {
                            if (mapManager.isLocationStart()) {
                                showMessage("正在定位中，请稍候");
                            } else {
                                showMessage("没有获取到位置，请刷新后重试");
                            }
                        } else {
                            wrokAttendance();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Null until the first successful fix, and kept through later failed fixes.
     */
    private LatLng localLatLng;
    private class MySampleMapListerner extends MapManager.SampleMapListerner {
        @Override
        public void onReceiveLocation(LatLng point, BDLocation location) {
            if (point != null) {
                localLatLng = point;
            }
            if (clickRefresh) {//点击了刷新按钮
                clickRefresh = false;
                //重新获取位置
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLocation();
                    }
                }, 1000);
            } else {
                // The message and dismiss happen only while the loading dialog is up, so the
                // background loop's fixes stay silent.
                if (isloading()) {
                    if (point != null) {
                        showMessage("定位成功");
                    } else {
                        showMessage("定位失败");
                    }
                    dismissLoad();
                }
                //本次定位已经结束，启动下次定位
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //启动下次定位
                        mapManager.restartLocation();
                    }
                }, 1000);
            }
        }

        @Override
        public void onMapLoaded() {
            // Location first starts here, once the map has loaded; later it starts again after a
            // permission grant or a return from settings.
            if (ActivityCompat.checkSelfPermission(WorkAttendanceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //有权限，开启位置更新，刷新设备位置
                startLocation();
            } else {
                // When a rationale should be shown, a dialog offers the settings screen, and
                // cancelling closes the activity; otherwise the permission is requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(WorkAttendanceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    //申请权限的时候具体解释是做什么用的
                    CommonDialog.Build(WorkAttendanceActivity.this).setMessage("开启定位权限可以更快的帮您在地图中找到当前位置！")
                            .setConfirm("去设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //去设置手动开启权限
                                    goSet = true;
                                    PermissionUtils.startAppSetting(WorkAttendanceActivity.this);
                                }
                            }).setCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(WorkAttendanceActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_CODE);
                }
            }
        }
    }
    /**
     * Set by the refresh button and consumed by the next location callback.
     */
    private boolean clickRefresh = false;

    /**
     * Sends the uid and the stored coordinates; it is only called once localLatLng is non-null. A
     * transport failure shows the result content, and any reply that parses shows its reason,
     * whether the check-in succeeded or not.
     */
    private void wrokAttendance() {
        try {
            JSONObject request = new JSONObject();
            request.put("uid", BaseData.getInstance(this).uid);
            request.put("lat", localLatLng.latitude);
            request.put("lng", localLatLng.longitude);
            showLoad();
            mHostInterface.startTcp(this, 4, 20, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            long res = object.optLong("res");
                            if (res > 0) {
                                // finish runs before showMessage, so the reason appears as the
                                // screen closes; a missing or non-numeric res reads as 0 and keeps
                                // the screen open.
                                finish();
                            }
                            showMessage(object.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
