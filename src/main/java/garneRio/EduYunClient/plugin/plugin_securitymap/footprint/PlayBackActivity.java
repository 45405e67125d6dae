/*
 * Replays a recorded track of position points on a Baidu map. The activity reads a point list, a
 * drawLines flag and a StudentsPoint from its intent. It then hands itself to FootPrintReplay as
 * the callback that owns the map: the replay moves a marker through the points, asks back for
 * camera moves and polylines, and reports progress and play state. The seek bar indexes the same
 * list, so the bar position, the time labels and the address text all refer to one point. The play
 * button and the pause and resume hooks drive the replay through its three status values.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.PosInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.BaiduMapUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.view.PopSeekBar;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Implements the replay callback interface, so FootPrintReplay reaches the map, the map view and
 * route search only through the getters below.
 */
public class PlayBackActivity extends BaseTitleActivity implements BaiduMap.OnMarkerClickListener, SeekBar.OnSeekBarChangeListener, FootPrintReplay.onFootPrintReplay {
    private StudentsPoint studentsPoint;
    private FootPrintReplay footPrintReplay;
    private BaiduMap mBaiduMap;
    private MapView play_mapview;
    private PopSeekBar progress;
    private TextView address;
    private TextView progress_time;
    /**
     * True from the user's touch start to touch end on the seek bar; OnProgress_Updata checks it
     * before moving the bar.
     */
    private boolean isTrackingTouch = false;
    /**
     * Own copy of the intent's points; seek bar positions, replay counters and the record screen
     * all index into this one list.
     */
    private ArrayList<PosInfo> footPrintPoints = new ArrayList<>();
    private View security_footprint;
    private RoutePlanSearch mRoutSearch;
    private double referDistance = 0;
    private boolean isOnlyGps = false;

    @Override
    public BaiduMap GetBaiduMap() {
        return mBaiduMap;
    }

    @Override
    public MapView GetMapView() {
        return play_mapview;
    }

    @Override
    public RoutePlanSearch GetRoutePlanSearch() {
        return mRoutSearch;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, which reads drawLines, the avatar of studentsPoint and the point
        // count for the seek bar maximum.
        getIntentData();
        setContentView(R.layout.activity_play_back);
        init();
        // Starts the replay, so it needs the map, the seek bar and the FootPrintReplay that init
        // creates.
        inflateMarker();
    }

    @Override
    public void onDestroy() {
        // Releases the map view before the base activity is torn down.
        play_mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("足迹");
        setDefaultBack();
        ImageView start_time = new ImageView(this);
        start_time.setImageDrawable(getResources().getDrawable(R.drawable.yellowpositioningicon));//定位
        start_time.setDuplicateParentStateEnabled(true);
        setTitleRight(start_time);
    }

    @Override
    public void onClickRight() {
        // Opens the record list with the same points plus the terminal type and IMEI, so it lists
        // the track being replayed.
        Intent intent_setting = new Intent(PlayBackActivity.this, FootprintRecord.class);
        Bundle set_bundle = new Bundle();
        set_bundle.putSerializable("points", footPrintPoints);
        set_bundle.putInt("type", studentsPoint.getTerminalType());
        set_bundle.putString("imei", studentsPoint.getImei());
        intent_setting.putExtras(set_bundle);
        startActivity(intent_setting);

    }

    /**
     * Whether the replay draws track lines; read from the intent with true as the default and
     * passed to FootPrintReplay in init.
     */
    private boolean drawLines;

    protected void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        drawLines = bundle.getBoolean("drawLines", true);
        // Cleared first so the list holds only this intent's points; a missing foot_print extra
        // leaves it empty.
        footPrintPoints.clear();
        ArrayList<PosInfo> points = (ArrayList<PosInfo>) bundle.getSerializable("foot_print");
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                this.footPrintPoints.add(points.get(i));
            }
        }
        studentsPoint = (StudentsPoint) bundle.getParcelable("garneRio.EduYunClient.map.StudentsPoint");
    }

    private void init() {
        play_mapview = (MapView) this.findViewById(R.id.play_mapview);
        this.mBaiduMap = play_mapview.getMap();

        ImageView btn = (ImageView) this.findViewById(R.id.security_footprint_playback);
        security_footprint = this.findViewById(R.id.security_footprint);

        btn.setOnClickListener(mUnDoubleClickListener);
        // The activity is passed twice, once as context and once as the onFootPrintReplay
        // callback.
        footPrintReplay = new FootPrintReplay(this, this, drawLines, studentsPoint.getAvatar());
        mBaiduMap.setOnMarkerClickListener(this);
        // Initial zoom change only; inflateMarker then animates to level 16 at the first point
        // when there is one.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomBy(7);
        mBaiduMap.setMapStatus(msu);
        play_mapview.showZoomControls(false);
        progress = (PopSeekBar) this.findViewById(R.id.playback_progress);
        // The maximum is the last list index, so each bar position is a valid point index; with 10
        // points the bar runs from 0 to 9.
        progress.setMax(footPrintPoints.size() - 1);
        progress.setOnSeekBarChangeListener(this);
        address = (TextView) this.findViewById(R.id.map_payback_address);
        progress_time = (TextView) this.findViewById(R.id.playback_progress_time);
    }

    private void inflateMarker() {
        if (this.footPrintPoints.size() > 0) {
            PosInfo posinfo = this.footPrintPoints.get(0);
            BaiduMapUtil.setMapCenter(posinfo.GetGeoPoint(), mBaiduMap);
            AnimateTo(posinfo.GetGeoPoint(), 16);
        }
        // The marker view is rendered into a bitmap descriptor, starting with the default head, so
        // the replay has an icon before Start runs.
        final View marker = LayoutInflater.from(this).inflate(R.layout.view_map_marker, null);
        final CircleImageView imgView = (CircleImageView) marker.findViewById(R.id.map_marker_avatar);
        imgView.setImageResource(R.drawable.defaulthead);
        footPrintReplay.setIcon(BitmapDescriptorFactory.fromView(marker));
        footPrintReplay.Start(isOnlyGps, footPrintPoints, studentsPoint);
        // When the avatar arrives or fails, the same view is rendered again and passed to setIcon,
        // which swaps the running marker's image; onStarted only resets the image view and leaves
        // the icon unchanged.
        FileCacheForImage.DownloadImage(studentsPoint.getAvatar(), imgView, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onStarted(View v, String url) {
                if (v instanceof ImageView) {
                    ImageView imgView = (ImageView) v;
                    imgView.setImageResource(R.drawable.defaulthead);
                }
            }

            @Override
            public void onFailed(View v, String error) {
                if (v instanceof ImageView) {
                    ImageView imgView = (ImageView) v;
                    imgView.setImageResource(R.drawable.defaulthead);
                }
                footPrintReplay.setIcon(BitmapDescriptorFactory.fromView(marker));
            }

            @Override
            public void onCompleted(View v, Bitmap bitmap, String url, String path) {
                if (v instanceof ImageView) {
                    ImageView imgView = (ImageView) v;
                    imgView.setImageBitmap(bitmap);
                }
                footPrintReplay.setIcon(BitmapDescriptorFactory.fromView(marker));
            }
        });
        // Reads point 0 only when the list has points, as the block above does.
        if (this.footPrintPoints.size() > 0) {
            progress.setSeekBarText(footPrintPoints.get(0).GetTime());
            progress_time.setText(footPrintPoints.get(0).GetTime());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 2: suspended
        if (footPrintReplay.GetStatus() == 2)
            footPrintReplay.Resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 1: playing
        if (footPrintReplay.GetStatus() == 1)
            footPrintReplay.Suspend();
    }

    @Override
    public void AnimateTo(LatLng point, float zoom) {
        if (point == null)
            return;
        // Builds a new LatLng from the coordinates, so the caller's object is not the one handed
        // to the map.
        point = new LatLng(point.latitude, point.longitude);
        MapStatusUpdate status;
        // A zoom above 0 moves and zooms; 0 or less only pans and keeps the current level.
        if (zoom > 0)
            status = MapStatusUpdateFactory.newLatLngZoom(point, zoom);
        else
            status = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus(status);
    }

    @Override
    public Overlay DrawLines(LatLng[] points, int lineWidth, int color) {
        // Copies the array into a list for PolylineOptions.points; the returned Overlay goes back
        // to the replay that asked for the line.
        List<LatLng> listPoints = new ArrayList<LatLng>();
        for (int i = 0; i < points.length; i++) {
            listPoints.add(points[i]);
        }
        OverlayOptions mOverlayOptions = new PolylineOptions().width(lineWidth).color(color).points(listPoints);
        return mBaiduMap.addOverlay(mOverlayOptions);
    }

    @Override
    public void showRePlayMessage(String message) {
        showMessage(message);
    }

    @Override
    public void SetReferDistance(double referDistance) {
        this.referDistance = referDistance;//参考距离
    }

    /**
     * The button shows the next action: the pause image while running, and the play image after a
     * suspend or stop.
     */
    @Override
    public void OnPlayBackStart() {
        ((ImageView) this.findViewById(R.id.security_footprint_playback)).setImageResource(R.drawable.pause);
    }

    @Override
    public void OnPlayBackSuspend() {
        ((ImageView) this.findViewById(R.id.security_footprint_playback)).setImageResource(R.drawable.play);
    }

    @Override
    public void OnProgress_Updata(int counter) {
        // While the user drags the seek bar, replay ticks do not move it, so the thumb is not
        // pulled from under the finger. Counter 0 (an empty list) has no point to show.
        if (!isTrackingTouch && counter > 0) {
            // The counter is one ahead of the list index: counter 3 sets the bar to 2 and shows
            // the third point's address. When the value changes, setProgress also fires
            // onProgressChanged, which updates the time labels.
            progress.setProgress(counter - 1);
            if (footPrintPoints.get(counter - 1) != null) {
                address.setText(footPrintPoints.get(counter - 1).address);
            } else {
                address.setText("未知区域");
            }
        }
    }

    @Override
    public void OnPlayBackResume() {
        ((ImageView) this.findViewById(R.id.security_footprint_playback)).setImageResource(R.drawable.pause);
    }

    @Override
    public void OnPlayBackStop() {
        ((ImageView) this.findViewById(R.id.security_footprint_playback)).setImageResource(R.drawable.play);
    }

    @Override
    public boolean onMarkerClick(final Marker arg0) {
        // Returning false leaves the click unconsumed, so the map's default handling still runs.
        return false;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // A stopped replay starts over from the first point and has its time labels reset,
                // a playing one is suspended and a suspended one is resumed.
                switch (v.getId()) {
                    case R.id.security_footprint_playback:
                        // 0: stopped, 1: playing, 2: suspended
                        if (footPrintReplay.GetStatus() == 0) {
                            footPrintReplay.Start(isOnlyGps, footPrintPoints, studentsPoint);
                            if (footPrintPoints.size() > 0) {
                                progress.setSeekBarText(footPrintPoints.get(0).GetTime());
                                progress_time.setText(footPrintPoints.get(0).GetTime());
                            }
                        } else if (footPrintReplay.GetStatus() == 1) {
                            footPrintReplay.Suspend();
                        } else if (footPrintReplay.GetStatus() == 2) {
                            footPrintReplay.Resume();
                        }
                }
            }
        };
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress calls from OnProgress_Updata alike, indexing the
        // list directly by bar position.
        this.progress.setSeekBarText(footPrintPoints.get(progress).GetTime());
        this.progress_time.setText(footPrintPoints.get(progress).GetTime());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = true;
        // Tells the replay the position where the drag began.
        footPrintReplay.setDropCounter(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = false;
        // Releasing the bar on a stopped replay starts it again first, so drawProLine acts on a
        // running replay.
        if (footPrintReplay.GetStatus() == 0) {
            footPrintReplay.Start(isOnlyGps, footPrintPoints, studentsPoint);
            if (footPrintPoints.size() > 0) {
                this.progress.setSeekBarText(footPrintPoints.get(0).GetTime());
                this.progress_time.setText(footPrintPoints.get(0).GetTime());
            }
        }
        // drawProLine receives the released bar position, which is also a list index.
        footPrintReplay.drawProLine(seekBar.getProgress());
    }
}
