/*
 * Replays a list of recorded position records on a Baidu map as an animation driven by a Handler
 * tick. Start filters the records into vcFootPrint and posts the runnable. The runnable is a small
 * state machine that moves playingStatus toward the latest playingCommand set by Start, Resume,
 * Suspend or Stop. While playing, a tick calls DoWorkProc, which uses ProduceRoute to cut the
 * segment between two consecutive records into evenly spaced points, then draws one sub-segment
 * per tick in solid or dashed style and may start a route search. The host behind
 * onFootPrintReplay supplies the map, the drawing and the route search, and must release the route
 * gate through SetMapRouteStatus or the loop waits out a timeout; drawProLine jumps playback to a
 * given record index by drawing the skipped segments at once.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.PosInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;

public class FootPrintReplay {
    /**
     * Commands written by Start, Resume, Suspend, Stop and drawProLine; the runnable only reads
     * them on its next tick, so a command takes effect within one DELAY_TIME rather than
     * immediately.
     */
    public static final int FOOT_PLAYING_NONE = 0;
    public static final int FOOT_PLAYING_STOP = 1;
    public static final int FOOT_PLAYING_PLAY = 2;
    public static final int FOOT_PLAYING_SUSPEND = 3;

    /**
     * The state the tick loop is actually in; it follows playingCommand one tick behind.
     */
    public static   final int PLAYING_STATUS_STOPPED = 0;
    public static   final int PLAYING_STATUS_PLAYING = 1;
    public static   final int PLAYING_STATUS_SUSPENDED = 2;

    /**
     * Host callbacks for messages, map access, line drawing, route search and progress;
     * mapActivity is dereferenced without null checks by the playback methods and by every tick.
     */
    interface onFootPrintReplay{
        void showRePlayMessage(String message);
        BaiduMap GetBaiduMap();
        MapView GetMapView();
        Overlay DrawLines(LatLng[] ptsDraw,int width,int color);
        void SetReferDistance(double distance);
        RoutePlanSearch GetRoutePlanSearch();
        void AnimateTo(LatLng ptToAnim,float zoom);
        void OnProgress_Updata(int replayCounter);
        
        void OnPlayBackStart();
        void OnPlayBackStop();
        void OnPlayBackResume();
        void OnPlayBackSuspend();
    }
    private onFootPrintReplay mapActivity=null;
    /**
     * Route-search gate read by the runnable: any value other than NORMAL keeps DoWorkProc from
     * running, and only WAIT is released automatically after routPlanTimeOut.
     */
    public  static  final  int  MAP_ROUTE_STATUS_NORMAL = 0;
    public  static  final  int  MAP_ROUTE_STATUS_WAIT = 1;
    public  static  final  int  MAP_ROUTE_STATUS_EXCEPTION = 2;
    /**
     * The single moving item that marks the current position; it is created at the first drawn
     * step and discarded by Reset and ClearMapLayItems.
     */
    private ReplayingItem replayMoveItem=null;
    private Context context=null;

    /**
     * Tick interval in milliseconds, also returned by DoWorkProc for drawing steps; setup steps
     * return 1 instead so they follow almost at once.
     */
    private int DELAY_TIME =100;//100毫秒
    private int playingStatus = PLAYING_STATUS_STOPPED;
    private int mapRouteStatus = MAP_ROUTE_STATUS_NORMAL;
    private int  playingCommand = FOOT_PLAYING_STOP;
    /**
     * Index in vcFootPrint of the end record of the segment being played; 0 makes the next
     * DoWorkProc clear the map and start at 1, and reaching vcFootPrint.size() ends playback.
     */
    private int replayCounter = 0;
    /**
     * Index into posPlayArray of the next sub-point to draw; any value at or past
     * posPlayArray.size() tells DoWorkProc to build the next segment.
     */
    private int curPlayPos=0;
    /**
     * Sub-steps per segment: with 10, ProduceRoute yields 11 points, so a segment costs one 1 ms
     * build tick, one 1 ms start tick and ten 100 ms draw ticks, about one second plus any route
     * wait.
     */
    private int  devideTimeByTest = 10;
    /**
     * Interpolated points of the current segment only; ProduceRoute overwrites it for each new
     * segment.
     */
    public List<LatLng> posPlayArray = new ArrayList<>();
    /**
     * Chosen once when a segment is built and then read by each draw step of that segment.
     */
    private boolean usingDottedLine = false;//使用虚线标识
    private long lastDoWorkTime = System.currentTimeMillis();
    /**
     * Milliseconds after which a WAIT gate is released even if the host never reports the route
     * search result.
     */
    private int routPlanTimeOut = 1000;

    /**
     * In a replay from the start, the start marker gets value 0 and the marker ending the segment
     * to record k gets k, so the map value equals the record index.
     */
    private int markerCounter = 0;
    public Map<Marker,Integer> markerMap = new HashMap<>();
    /**
     * Every line and marker added here, kept so ClearMapLayItems can take them off the map; the
     * moving item is tracked separately.
     */
    private List<Overlay> playOverlays = new ArrayList<>();


    /**
     * The filtered records being replayed, in the order given to Start.
     */
    private Vector<PosInfo> vcFootPrint = new Vector<PosInfo>();
    /**
     * When false, no track lines are drawn, but markers and the moving item still advance.
     */
    private boolean  showLines = true;
    private BitmapDescriptor icon;
    private StudentsPoint studentInfo;
    /**
     * The moving item picks this up through UpdateImage on its next step, so a change mid-replay
     * shows at the next drawn point.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public int GetCurPlayPos() {
        return this.curPlayPos;
    }
    public int GetDevideTime() {
        return this.devideTimeByTest;
    }

    /**
     * Removes everything drawn and resets marker numbering, and also reopens the route gate so a
     * pending WAIT cannot stall a redraw; replayCounter and curPlayPos are left as they are.
     */
    public  void ClearMapLayItems(){
        for (int i=0;i<playOverlays.size();i++) {
            Overlay   ly =  playOverlays.get(i);
            ly.remove();
        }

        playOverlays.clear();
        markerMap.clear();
        markerCounter = 0;

        if (replayMoveItem != null) replayMoveItem.Remove();
        replayMoveItem = null;

        mapRouteStatus = MAP_ROUTE_STATUS_NORMAL;
    }

    /**
     * Reads the last six decimal digits as two-digit fields and returns the first two times 60
     * plus the middle two, e.g. a value ending in 143005 gives 14*60+30 = 870; higher digits are
     * dropped, so only the time within one day counts.
     */
    public int GetMinitesFromNum(long ptmNum){
        return (int)( ptmNum%1000000 /10000)*60 + (int)(ptmNum%10000 /100);
    }

    public int GetStatus(){
        return  playingStatus;
    }

    public  void SetStatus(int playing_status){
        playingStatus = playing_status;
    }
	
	/**
	 * Changes only the record index; a segment already in posPlayArray still finishes before a
	 * segment for the new index is built.
	 */
	public void SetProgress(int counter)
	{
		this.replayCounter=counter;
	}

    /**
     * vcPosInfos must not be null; its records are copied by reference into vcFootPrint.
     */
    public void Start(boolean  lostOnly,List<PosInfo> vcPosInfos,StudentsPoint mStudentInfo)
    {
        // Cancels a pending tick first so a replay already running does not continue as a second
        // loop beside the new one.
        handler.removeCallbacks(runnable);
        Reset();
        this.studentInfo=mStudentInfo;
        vcFootPrint.clear();
        for (int i = 0; i< vcPosInfos.size(); ++i)
        {
            PosInfo posInfo= vcPosInfos.get(i);
            // With lostOnly set, only records whose location type contains the satellite marker
            // text are kept; otherwise all records are kept.
            if(!lostOnly || posInfo.LocationType().contains("卫星"))
            {
                vcFootPrint.add( posInfo);
            }

        }
        // The loop starts in STOPPED after Reset, so this command makes the first tick switch it
        // to PLAYING.
        playingCommand = FOOT_PLAYING_PLAY;
        handler.postDelayed(runnable,DELAY_TIME);
        mapActivity.OnPlayBackStart();
    }
    /**
     * Only sets the command; the SUSPENDED branch switches to PLAYING on its next tick. If the
     * loop has already halted in STOPPED, nothing is reposted here, so playback does not restart.
     */
    public  void Resume(){
        playingCommand = FOOT_PLAYING_PLAY;
        if(replayMoveItem!=null) replayMoveItem.Run();
        mapActivity.OnPlayBackResume();
    }
    
    /**
     * The PLAYING branch sees this on its next tick, shows the pause message and moves to
     * SUSPENDED, where it keeps polling every DELAY_TIME.
     */
    public void Suspend(){
		playingCommand = FOOT_PLAYING_SUSPEND;
		if(replayMoveItem!=null) replayMoveItem.Stop();
        mapActivity.OnPlayBackSuspend();
    }

    /**
     * On the next PLAYING tick the loop moves to STOPPED and shows the end or no-footprint
     * message; the tick after that does not repost, so the loop halts.
     */
    public  void Stop(){
		playingCommand = FOOT_PLAYING_STOP;
        if(replayMoveItem!=null) replayMoveItem.Stop();
        mapActivity.OnPlayBackStop();
    }

    public  void SetMapRouteStatus(int rout_plan_status){
        mapRouteStatus = rout_plan_status;
    }

    /**
     * Leaves vcFootPrint and drawn overlays alone; setting replayCounter to 0 makes the first
     * DoWorkProc clear the map instead.
     */
    public  void Reset(){
        playingStatus =  PLAYING_STATUS_STOPPED ;
        mapRouteStatus =  MAP_ROUTE_STATUS_NORMAL;
        curPlayPos = 0;
        replayCounter = 0;// 当前执行的进展
        posPlayArray.clear();
        if(replayMoveItem!=null) replayMoveItem.Remove();
        replayMoveItem = null;
        lastDoWorkTime = System.currentTimeMillis();
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds this object, and
     * every tick runs on that thread; the shared fields are therefore touched from one thread
     * only.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            switch (GetStatus())
            {
                // Reposts only for a PLAY command; with STOP the runnable is not posted again and
                // the loop ends here.
                case  PLAYING_STATUS_STOPPED:
                    if (playingCommand == FOOT_PLAYING_PLAY)
                    {
                        SetStatus(PLAYING_STATUS_PLAYING);
                        // A 1 ms delay lets the first PLAYING tick follow almost immediately.
                        handler.postDelayed(runnable, 1);
                    }
                    
                    break;
                case PLAYING_STATUS_PLAYING:
                    // Default wait, replaced by DoWorkProc's return value when a work step runs.
                    int waitingMilisec = DELAY_TIME;
                    // The end message depends on whether any record passed the filter: an empty
                    // list gets the no-footprint text.
                    if (playingCommand == FOOT_PLAYING_STOP)
                    {
                        SetStatus(PLAYING_STATUS_STOPPED);
                        String bunMsg = "没有足迹！";
                        if (vcFootPrint.size() > 0)
                        {
                            bunMsg = "足迹回放结束!";
                        }
                        mapActivity.showRePlayMessage(bunMsg);
                    }
                    else if (playingCommand == FOOT_PLAYING_SUSPEND)
                    {
                        if(PLAYING_STATUS_PLAYING==GetStatus())
                        {
                            mapActivity.showRePlayMessage("路径回放已经暂停！");
                        }
                        SetStatus(PLAYING_STATUS_SUSPENDED);
                    }
                    else
                    {
                        // Releases a route wait that has lasted more than routPlanTimeOut since
                        // the last work step, so a missing search result delays playback by at
                        // most about a second.
                        if (mapRouteStatus == MAP_ROUTE_STATUS_WAIT && System.currentTimeMillis() - lastDoWorkTime > routPlanTimeOut)
                        {
                            SetMapRouteStatus(MAP_ROUTE_STATUS_NORMAL);
                        }

                        if (mapRouteStatus == MAP_ROUTE_STATUS_NORMAL)
                        {
                            // lastDoWorkTime is stamped after the step, so the route timeout
                            // counts from the end of the step that issued the search.
                            waitingMilisec = DoWorkProc();
                            lastDoWorkTime = System.currentTimeMillis();
                        }
                    }
                    // Progress is reported on each PLAYING tick, including ticks spent waiting on
                    // the route gate.
                    mapActivity.OnProgress_Updata(replayCounter);
                    handler.postDelayed(runnable,waitingMilisec);

                    break;
                // Polls every DELAY_TIME until the command changes; a STOP here moves to STOPPED,
                // and the next tick then halts the loop.
                case PLAYING_STATUS_SUSPENDED:
                    if (playingCommand == FOOT_PLAYING_PLAY)
                    {
                        SetStatus(PLAYING_STATUS_PLAYING);
                    }
                    if (playingCommand == FOOT_PLAYING_STOP)
                    {
                        SetStatus(PLAYING_STATUS_STOPPED);
                    }
                    handler.postDelayed(runnable,DELAY_TIME);
                    break;
                default:
                break;
            }

        }
    };

    //额外画线功能
    private int  mDropCounter=0;

    /**
     * Set by the caller before drawProLine; drawProLine compares it with the target index to
     * choose between drawing onward and redrawing from the first record.
     */
    public void setDropCounter(int counter) {
        this.mDropCounter = counter;
    }

    /**
     * Jumps playback to record listCounter. Going forward keeps what is drawn and adds segments
     * from max(mDropCounter,1) up to listCounter-1. Otherwise it clears the map and redraws the
     * segments from record 0 up to listCounter. Either way each segment uses the same
     * dashed-or-solid rule and markers as DoWorkProc, and then the tick loop is restarted with
     * PLAY.
     */
    public void drawProLine(int listCounter) {
        this.replayCounter = listCounter;
        if (mDropCounter < listCounter){
            //无需擦除
            handler.removeCallbacks(runnable);
            // A target at or past the last record ends playback instead of drawing.
            if (replayCounter<vcFootPrint.size()){
                // Segment i joins records i-1 and i; starting at 1 keeps i-1 in range when
                // mDropCounter is 0. For mDropCounter 3 and listCounter 6, segments 3, 4 and 5 are
                // drawn.
                for (int i=Math.max(mDropCounter,1);i<replayCounter;i++){
                    LatLng[] posPlay = new LatLng[2];
                    String[] posLocationType = new String[2];
                    long[] posReportTime = new long[2];
                    double[] posSpeed = new double[2];

                    posPlay[0] = new LatLng(vcFootPrint.get(i-1).baiduLat,vcFootPrint.get(i-1).baiduLon);
                    posPlay[1] = new LatLng(vcFootPrint.get(i).baiduLat,vcFootPrint.get(i).baiduLon);

                    posLocationType[0] = vcFootPrint.get(i-1).locationType;
                    posLocationType[1] = vcFootPrint.get(i).locationType;

                    posReportTime[0] = vcFootPrint.get(i-1).reportTime;
                    posReportTime[1] = vcFootPrint.get(i).reportTime;

                    posSpeed[0] = vcFootPrint.get(i-1).speed; //  m/s
                    posSpeed[1] = vcFootPrint.get(i).speed;


                    //需要虚线判断
                    // 重要设备丢失30分钟以上时断实线画虚线。

                    ProduceRoute(posPlay, devideTimeByTest);
                    // Each segment is dashed unless both ends are satellite records, no more than
                    // 30 of GetMinitesFromNum's minutes apart and within 5000 m.
                    usingDottedLine = false;
                    // A record without the satellite marker text on either end makes the segment
                    // dashed at once.
                    if (posLocationType[0].contains("卫星") && posLocationType[1].contains("卫星"))
                    {
                        //是否断点
                        int mins = GetMinitesFromNum(posReportTime[1] )-GetMinitesFromNum(posReportTime[0]);
                        // A negative difference, such as crossing into a smaller time value, is
                        // treated like a gap of over 30 minutes.
                        if (mins < 0 || mins > 30) //时差30分钟以上
                        {
                            usingDottedLine = true;
                        }
                        //是否发生大的偏移
                        double dis =getDistance(posPlay[1] ,posPlay[0]);

                        // DistanceUtil reports metres, so this is a straight-line jump of more
                        // than 5 km.
                        if (dis > 5000) usingDottedLine = true;// m

                        // Only solid segments trigger a route search; each one closes the route
                        // gate, and only the last search of the loop decides how long the
                        // restarted replay waits.
                        if (!usingDottedLine){
                            LatLng pt1= posPlay[0];
                            LatLng pt2=posPlay[1];

                            //Car : speed > 20 m/s
                            if ( posSpeed[0] > 20 || posSpeed[1] > 20){
                                // A speed above 20 m/s at either end asks for a driving route;
                                // otherwise a walking route is requested.
                                GetSearchDrivingRout( pt1, pt2, dis);
                            }else{
                                GetSearchWalkingRout(  pt1, pt2, dis);
                            }

                            SetMapRouteStatus(MAP_ROUTE_STATUS_WAIT);
                            lastDoWorkTime = System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        usingDottedLine = true;
                    }

                    // Distance in raw degrees, used only to skip zero-length lines between
                    // identical coordinates.
                    double dist = Math.sqrt(
                            (posPlay[1].latitude - posPlay[0].latitude) * (posPlay[1].latitude - posPlay[0].latitude) +
                                    (posPlay[1].longitude - posPlay[0].longitude) * (posPlay[1].longitude - posPlay[0].longitude)
                    );
                    if (dist > 0.000001)
                    {
                        Overlay overMy ;
                        if (usingDottedLine)
                        {//虚线画法
                            overMy = mapActivity.DrawLines(posPlay, 8, 0xffffe0b2);
                        }
                        else
                        {
                            overMy = mapActivity.DrawLines(posPlay, 8, 0xffff9900);
                        }

                        if (overMy != null)
                        {
                            playOverlays.add(overMy);
                        }
                    }

                    // The moving item ends at the last segment's end point, and the map is not
                    // animated during the jump.
                    if (replayMoveItem == null)
                    {
                        replayMoveItem = new ReplayingItem(mapActivity.GetBaiduMap(), mapActivity.GetMapView(), posPlay[1], 1,icon);
                    }
                    else
                    {
                        replayMoveItem.UpdateImage(icon);
                        replayMoveItem.UpdatePos(posPlay[1]);
                    }


                    // Each segment's end point gets a marker whose extra info holds that record,
                    // so a marker can later be tied back to its PosInfo.
                    Marker marker = (Marker) mapActivity.GetBaiduMap().addOverlay(
                            new MarkerOptions().position(posPlay[1]).icon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(context.getResources(), R.drawable.locationdoteonehundredpercent)))
                                    .anchor(0.5f,0.5f).zIndex(8));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("posInfo",vcFootPrint.get(i));
                    marker.setExtraInfo(bundle);
                    playOverlays.add(marker);
                    markerMap.put(marker,markerCounter);
                    markerCounter++;
                    // Counts drawn segments, but the later assignment replaces this value.
                    curPlayPos=curPlayPos+1;
                }

                // Moving past the drawn points makes the loop treat the current segment as
                // finished and build the next one.
                curPlayPos = posPlayArray.size();

                // The restarted loop enters STOPPED or PLAYING, and if STOPPED the PLAY command
                // moves it to PLAYING; the next DoWorkProc then builds the segment ending at
                // record listCounter.
                playingCommand = FOOT_PLAYING_PLAY;
                handler.postDelayed(runnable,DELAY_TIME);
                mapActivity.OnPlayBackStart();


            }else{
                // Stop tells the host at once, and the end message shows now; the tick loop was
                // cancelled above, so the runnable does not add its own message.
                Stop();
                mapActivity.showRePlayMessage("足迹回放结束！");
            }

        }else{
            // Backward or same-index jump: the pending tick is cancelled before overlays are
            // removed, so no tick draws onto the map while it is being cleared.
            handler.removeCallbacks(runnable);
            // Marker numbering restarts at 0 here, so in this path marker value k belongs to
            // record k+1.
            ClearMapLayItems();

            // When the target is not below the record count, the map stays cleared and the tick
            // loop stays cancelled.
            if (replayCounter<vcFootPrint.size()){
                // Segment i joins records i and i+1; since replayCounter is below the record
                // count, i+1 stays in range.
                for (int i=0;i<replayCounter;i++){
                    LatLng[] posPlay = new LatLng[2];
                    String[] posLocationType = new String[2];
                    long[] posReportTime = new long[2];
                    double[] posSpeed = new double[2];

                    posPlay[0] = new LatLng(vcFootPrint.get(i).baiduLat,vcFootPrint.get(i).baiduLon);
                    posPlay[1] = new LatLng(vcFootPrint.get(i+1).baiduLat,vcFootPrint.get(i+1).baiduLon);

                    posLocationType[0] = vcFootPrint.get(i).locationType;
                    posLocationType[1] = vcFootPrint.get(i+1).locationType;

                    posReportTime[0] = vcFootPrint.get(i).reportTime;
                    posReportTime[1] = vcFootPrint.get(i+1).reportTime;

                    posSpeed[0] = vcFootPrint.get(i).speed; //  m/s
                    posSpeed[1] = vcFootPrint.get(i+1).speed;


                    //需要虚线判断
                    // 重要设备丢失30分钟以上时断实线画虚线。

                    ProduceRoute(posPlay, devideTimeByTest);
                    usingDottedLine = false;
                    if (posLocationType[0].contains("卫星") && posLocationType[1].contains("卫星"))
                    {
                        //是否断点
                        int mins = GetMinitesFromNum(posReportTime[1] )-GetMinitesFromNum(posReportTime[0]);
                        if (mins < 0 || mins > 30) //时差30分钟以上
                        {
                            usingDottedLine = true;
                        }
                        //是否发生大的偏移
                        double dis =getDistance(posPlay[1] ,posPlay[0]);

                        if (dis > 5000) usingDottedLine = true;// m

                        if (!usingDottedLine){
                            LatLng pt1= posPlay[0];
                            LatLng pt2=posPlay[1];

                            //Car : speed > 20 m/s
                            if ( posSpeed[0] > 20 || posSpeed[1] > 20){
                                GetSearchDrivingRout( pt1, pt2, dis);
                            }else{
                                GetSearchWalkingRout(  pt1, pt2, dis);
                            }

                            SetMapRouteStatus(MAP_ROUTE_STATUS_WAIT);
                            lastDoWorkTime = System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        usingDottedLine = true;
                    }

                    double dist = Math.sqrt(
                            (posPlay[1].latitude - posPlay[0].latitude) * (posPlay[1].latitude - posPlay[0].latitude) +
                                    (posPlay[1].longitude - posPlay[0].longitude) * (posPlay[1].longitude - posPlay[0].longitude)
                    );
                    if (dist > 0.000001)
                    {
                        Overlay overMy ;
                        if (usingDottedLine)
                        {//虚线画法
                            overMy =mapActivity.DrawLines(posPlay, 8, 0xffffe0b2);
                        }
                        else
                        {
                            overMy =mapActivity.DrawLines(posPlay, 8, 0xffff9900);
                        }

                        if (overMy != null)
                        {
                            playOverlays.add(overMy);
                        }
                    }

                    if (replayMoveItem == null)
                    {
                        replayMoveItem = new ReplayingItem(mapActivity.GetBaiduMap(), mapActivity.GetMapView(), posPlay[1], 1,icon);
                    }
                    else
                    {
                        replayMoveItem.UpdateImage(icon);
                        replayMoveItem.UpdatePos(posPlay[1]);
                    }


                    Marker  marker = (Marker) mapActivity.GetBaiduMap().addOverlay(
                            new MarkerOptions().position(posPlay[1]).icon(BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(context.getResources(), R.drawable.locationdoteonehundredpercent)))
                                    .anchor(0.5f,0.5f).zIndex(8));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("posInfo",vcFootPrint.get(i+1));
                    marker.setExtraInfo(bundle);
                    playOverlays.add(marker);
                    markerMap.put(marker,markerCounter);
                    markerCounter++;
                    curPlayPos=curPlayPos+1;
                }

                // Advances the sub-point index past the counted segments; whether this passes
                // posPlayArray.size() decides if the next tick builds a new segment or draws from
                // the current one.
                curPlayPos++;

                playingCommand = FOOT_PLAYING_PLAY;
                handler.postDelayed(runnable,DELAY_TIME);
                mapActivity.OnPlayBackStart();


            }
        }


    }

    /**
     * Performs one playback step and returns the delay before the next tick. It either stops,
     * clears the map, builds a segment, places the start marker or draws one sub-segment. Any
     * exception is printed and the step returns DELAY_TIME, so the loop keeps ticking.
     */
    private int DoWorkProc(){
        int waitingMs = DELAY_TIME;
        try {
            // An empty record list stops playback at once; the runnable then shows the
            // no-footprint message.
            if (vcFootPrint.size() <= 0 || curPlayPos < 0)
            {
                Stop();
                return 1;
            }
            // First step after Start or Reset: clear the map and move to segment 1. With any
            // non-empty list, (0+1)%(size+1) is 1.
            if(replayCounter == 0)
            {
                ClearMapLayItems();

                replayCounter = (replayCounter + 1) % (vcFootPrint.size() + 1);

                return 1;
            }
            // For 3 records, segments end at records 1 and 2, and the value 3 lands here to
            // finish.
            if(replayCounter >= vcFootPrint.size())
            {
                Stop();
                mapActivity.showRePlayMessage("足迹回放结束！");
                return 1;
            }

            // 当前区间已播完，生成下一段路径
            if (curPlayPos >= posPlayArray.size())
            {
                // Builds the segment from record replayCounter-1 to replayCounter and sets
                // curPlayPos to 0, so the next tick starts drawing it.
                LatLng[] posPlay = new LatLng[2];
                String[] posLocationType = new String[2];
                long[] posReportTime = new long[2];
                double[] posSpeed = new double[2];

                posPlay[0] = new LatLng(vcFootPrint.get(replayCounter-1).baiduLat,vcFootPrint.get(replayCounter-1).baiduLon);
                posPlay[1] = new LatLng(vcFootPrint.get(replayCounter).baiduLat,vcFootPrint.get(replayCounter).baiduLon);

                posLocationType[0] = vcFootPrint.get(replayCounter-1).locationType;
                posLocationType[1] = vcFootPrint.get(replayCounter).locationType;

                posReportTime[0] = vcFootPrint.get(replayCounter-1).reportTime;
                posReportTime[1] = vcFootPrint.get(replayCounter).reportTime;

                posSpeed[0] = vcFootPrint.get(replayCounter-1).speed; //  m/s
                posSpeed[1] = vcFootPrint.get(replayCounter).speed;

                // With devideTimeByTest at 10, posPlayArray now holds 11 points, both ends
                // included.
                ProduceRoute(posPlay, devideTimeByTest);
                curPlayPos = 0;
                usingDottedLine = false;
                // Same dashed-or-solid and route-search rule as in drawProLine; a solid segment
                // closes the route gate before any of it is drawn.
                if (posLocationType[0].contains("卫星") && posLocationType[1].contains("卫星"))
                {
                    //是否断点
                    int mins = GetMinitesFromNum(posReportTime[1] )-GetMinitesFromNum(posReportTime[0]);
                    if (mins < 0 || mins > 30) //时差30分钟以上
                    {
                        usingDottedLine = true;
                    }
                    //是否发生大的偏移
                    double dis =getDistance(posPlay[1] ,posPlay[0]);

                    if (dis > 5000) usingDottedLine = true;// m

                    if (!usingDottedLine){
                        LatLng pt1= posPlay[0];
                        LatLng pt2=posPlay[1];

                        //Car : speed > 20 m/s
                        if ( posSpeed[0] > 20 || posSpeed[1] > 20){
                            GetSearchDrivingRout( pt1, pt2, dis);
                        }else{
                            GetSearchWalkingRout(  pt1, pt2, dis);
                        }

                        SetMapRouteStatus(MAP_ROUTE_STATUS_WAIT);
                        lastDoWorkTime = System.currentTimeMillis();
                    }
                }
                else
                {
                    usingDottedLine = true;
                }
                // Returns 1 ms; with a route search pending, the runnable will not call back here
                // until the gate reopens.
                return 1;
            }

            // Position 0 holds no line of its own, and each later position draws the line from the
            // previous point to itself.
            switch (curPlayPos )
            {
                case 0:
                {
                    // 初始化第一个点
                    if (replayCounter == 1)//重播从头开始,以便显示第一个点
                    {
                        // Only the very first segment marks its start point, with a higher z-index
                        // than the segment-end markers; later segments start where the previous
                        // marker already is.
                        LatLng pt =posPlayArray.get(curPlayPos);
                        //添加一个停留点
                        Marker marker = (Marker) mapActivity.GetBaiduMap().addOverlay(
                                new MarkerOptions().position(pt).icon(BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeResource(context.getResources(), R.drawable.locationdoteonehundredpercent)))
                                        .anchor(0.5f,0.5f).zIndex(9));
                        playOverlays.add(marker);
                        markerMap.put(marker,markerCounter);
                        markerCounter++;

                        //让地图把这个停留点显示出来
                        LatLng  ptToZoom =posPlayArray.get(curPlayPos);
                        // Zoom 16 is applied only at the start; later steps pass -1 to AnimateTo.
                        float curZoom = 16;
                        mapActivity.AnimateTo(ptToZoom, curZoom);
                    }
                    // Advances past the start point without drawing, so the first line is drawn
                    // from points 0 to 1 on the next tick.
                    curPlayPos++;
                    return 1;
                }
                default:
                {
                    LatLng[] posPlay = new LatLng[2];
                    // curPlayPos is at least 1 here, so curPlayPos-1 is a valid index.
                    posPlay[0] = posPlayArray.get(curPlayPos - 1);
                    posPlay[1] = posPlayArray.get(curPlayPos );
                    // A dashed segment draws only odd sub-steps: with 10 sub-steps, steps 1, 3, 5,
                    // 7 and 9 are drawn and the others are left as gaps.
                    if (true == showLines && (!usingDottedLine || (usingDottedLine && curPlayPos % 2 != 0)))
                    {
                        double dist = Math.sqrt(
                                (posPlay[1].latitude - posPlay[0].latitude) * (posPlay[1].latitude - posPlay[0].latitude) +
                                        (posPlay[1].longitude - posPlay[0].longitude) * (posPlay[1].longitude - posPlay[0].longitude)
                        );
                        // Skips lines between identical points, where the degree distance is
                        // effectively zero.
                        if (dist > 0.000001)
                        {
                            Overlay myov ;

                            if (usingDottedLine)
                            {
                                //虚线画法
                                myov = mapActivity.DrawLines(posPlay, 8, 0xffffe0b2);
                            }
                            else
                            {
                                myov = mapActivity.DrawLines(posPlay, 8, 0xffff9900);
                            }

                            if (myov != null) playOverlays.add( myov);
                        }
                    }
                    //让地图把这个停留点显示出来
                    mapActivity.AnimateTo(posPlay[1], -1);
                    // The moving item follows each sub-point, even when no line is drawn for that
                    // step.
                    if (replayMoveItem == null)
                    {
                        replayMoveItem = new ReplayingItem(mapActivity.GetBaiduMap(), mapActivity.GetMapView(), posPlay[1], 1,icon);
                    }
                    else
                    {
                        replayMoveItem.UpdateImage(icon);
                        replayMoveItem.UpdatePos(posPlay[1]);
                    }

                    // On the last point of the segment (index 10 with 11 points), the end marker
                    // is added and the record index advances, so the next tick, with curPlayPos at
                    // 11, builds the following segment.
                    if (curPlayPos >= posPlayArray.size() - 1)
                    {
                        LatLng  pt =posPlayArray.get(curPlayPos);

                        //添加一个停留点

                        Marker marker;
                        if (replayCounter != vcFootPrint.size() - 1) {
                             marker = (Marker) mapActivity.GetBaiduMap().addOverlay(
                                    new MarkerOptions().position(pt).icon(BitmapDescriptorFactory.fromBitmap(
                                            BitmapFactory.decodeResource(context.getResources(), R.drawable.locationdoteonehundredpercent)))
                                            .anchor(0.5f,0.5f).zIndex(8));

                        } else {
                             marker = (Marker) mapActivity.GetBaiduMap().addOverlay(
                                    new MarkerOptions().position(pt).icon(BitmapDescriptorFactory.fromBitmap(
                                            BitmapFactory.decodeResource(context.getResources(), R.drawable.locationdoteonehundredpercent)))
                                            .anchor(0.5f,0.5f).zIndex(8));
                        }
                        Bundle bundle = new Bundle();
                        // The marker carries the record the segment ended at, so tapping logic
                        // elsewhere can read it from the bundle.
                        bundle.putSerializable("posInfo",vcFootPrint.get(replayCounter));
                        marker.setExtraInfo(bundle);
                        playOverlays.add(marker);
                        markerMap.put(marker,markerCounter);
                        markerCounter++;

                        // replayCounter is below the record count here, so the sum is at most
                        // vcFootPrint.size() and the next step either builds a segment or
                        // finishes.
                        replayCounter = (replayCounter + 1) % (vcFootPrint.size() + 1);
                    }
                    curPlayPos= curPlayPos+1;
                    // Drawing steps wait a full DELAY_TIME, which sets the visible pace of the
                    // animation.
                    waitingMs = DELAY_TIME;


                }
                break;
            }
        }catch (Exception ex){
            // Errors from the map or from indexing are printed instead of thrown, so the tick loop
            // goes on.
            ex.printStackTrace();
        }
        return waitingMs;
    }

    /**
     * Interpolates linearly in degrees between consecutive input points, adding devideTime+1
     * points per pair, both ends included. For example, latitudes 30.0 and 30.1 with devideTime 10
     * give 30.00, 30.01 … 30.10. devideTime must be positive for the step size to be finite.
     */
    private void ProduceRoute(LatLng[] posInput, int devideTime)
    {
        posPlayArray.clear();
        int inputCount = posInput.length;
        if (inputCount <= 1)
        {
            if (inputCount == 1)
                posPlayArray.add( posInput[0]);
            return;
        }

        for (int i = 0; i < inputCount - 1; i++ )
        {

            // Per-step offsets in degrees; the straight line between the two records is not a road
            // route.
            double disPerStepLat = (posInput[i + 1].latitude - posInput[i].latitude) / devideTime;
            double disPerStepLon = (posInput[i + 1].longitude - posInput[i].longitude) / devideTime;

            // The bound includes devideTime so the end point is part of the array; with more than
            // two inputs, shared middle points would appear twice.
            for (int j = 0; j <= devideTime; j++ )
            {
                LatLng pos = new LatLng(posInput[i].latitude + disPerStepLat * j, posInput[i].longitude + disPerStepLon * j);
                posPlayArray.add(pos);
            }
        }
    }

    /**
     * Starts an asynchronous driving search through the host's RoutePlanSearch; its result arrives
     * through that object's listener, not here, while the loop holds in WAIT.
     */
    private void GetSearchDrivingRout(LatLng pt1,LatLng pt2,double dis)
    {
        PlanNode stMNode = PlanNode.withLocation(pt1);
        PlanNode enMNode = PlanNode.withLocation(pt2);

       DrivingRoutePlanOption  dtOption = new DrivingRoutePlanOption();
       dtOption.from(stMNode).to(enMNode);

        mapActivity.GetRoutePlanSearch().drivingSearch(dtOption);
        // Hands the host the straight-line distance in metres along with the search.
        mapActivity.SetReferDistance(dis);
    }

    /**
     * Same as the driving search but for walking, chosen when both ends report 20 m/s or less.
     */
    private void GetSearchWalkingRout(LatLng pt1,LatLng pt2,double dis)
    {
        PlanNode stMNode = PlanNode.withLocation(pt1);
        PlanNode enMNode = PlanNode.withLocation(pt2);

        WalkingRoutePlanOption dtOption = new WalkingRoutePlanOption();
        dtOption.from(stMNode).to(enMNode);

        mapActivity.GetRoutePlanSearch().walkingSearch(dtOption);
        mapActivity.SetReferDistance(dis);
    }

    /**
     * Straight-line distance in metres between two map points.
     */
    public static   double getDistance(LatLng start, LatLng end)
    {
       return DistanceUtil.getDistance(start,end);
    }



    /**
     * context is used to decode the marker bitmap and mapActivity for every host callback, so both
     * must be non-null before playback starts.
     */
    public FootPrintReplay(Context context,onFootPrintReplay mapActivity, boolean showLines,String tag){
        this.mapActivity = mapActivity;
        this.showLines = showLines;
        this.context = context;
    }

    /**
     * Returns kilometres per hour when dis is in metres: 5000 m over 30 minutes gives 5000 / 0.5 /
     * 1000 = 10; zero or negative minutes return 0 rather than dividing by zero.
     */
    public double  GetAverageSpeed(double dis,int mins){
        if (mins <= 0) return 0;
        return dis / (mins * 1.0 / 60) / 1000;
    }
}
