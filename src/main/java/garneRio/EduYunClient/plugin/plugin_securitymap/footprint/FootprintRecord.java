/*
 * Shows a footprint history screen: a list of positions passed in by the launching Intent, plus
 * today's and total step counts fetched from the server. onCreate reads the extras first, then
 * builds the views, then sends the request. This order matters because the views depend on the
 * extras and the reply writes into the views.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.PosInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class FootprintRecord extends BaseTitleActivity {

    private ArrayList<PosInfo> footPrintPoints = new ArrayList<>();
    private String imei = "";
    private TextView tv_footprint_record_today, tv_footprint_record_total;
    private int imeiType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentData();

        setContentView(R.layout.activity_footprint_record);
        init();
        requestFootstepsRecord();
    }

    @SuppressWarnings({"unchecked"})
    protected void getIntentData() {
        // Needs extras on the Intent. A missing "points" gives a null list, which the adapter
        // shows as empty, and a missing "type" defaults to 0, which hides the step panel.
        Bundle bundle = getIntent().getExtras();
        footPrintPoints = (ArrayList<PosInfo>) bundle.getSerializable("points");
        imei = bundle.getString("imei");
        imeiType = bundle.getInt("type",0);
    }

    private void init() {
        ListView mlistView = (ListView) findViewById(R.id.listView_footprint_record);

        tv_footprint_record_today = (TextView) findViewById(R.id.tv_footprint_record_today);
        tv_footprint_record_total = (TextView) findViewById(R.id.tv_footprint_record_total);

        LinearLayout ll_footprint = (LinearLayout) findViewById(R.id.footprint_record_footsteps_panel);
        ImageView img = (ImageView) findViewById(R.id.footprint_record_title_bg);
        // 步数面板只对类型 3 的设备显示
        if (imeiType != 3){
            ll_footprint.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        }else {
            ll_footprint.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
        }
        mlistView.setAdapter(new FootprintAdapter(this, footPrintPoints));
    }

    @Override
    public void initTitle() {
        setTitleMiddle("足迹");
        setDefaultBack();
    }

    private void requestFootstepsRecord() {
        try {
            JSONObject object = new JSONObject();
            object.put("imei", imei);

            // Sends the device imei as a JSON body over TCP; the listener receives the reply and
            // writes to the step views set up in init.
            mHostInterface.startTcp(this, 15, 9, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject content = new JSONObject(result.getContent());
                            // optInt yields 0 when a key is missing or not numeric, so the counts
                            // show 0 instead of failing.
                            tv_footprint_record_today.setText(String.valueOf(content.optInt("today_step")));
                            tv_footprint_record_total.setText(String.valueOf(content.optInt("total_step")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure, the reply content is shown to the user as the message text.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
