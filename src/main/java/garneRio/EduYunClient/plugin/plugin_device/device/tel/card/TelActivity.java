/*
 * Shows a device's phone-list settings as four counters read as "used/capacity" (family /4, white
 * /10, exigent /4, care /1), plus a banner that reports whether the device has picked up its
 * settings. onCreate requires the "device" extra, wires the views and asks the server for the
 * current counts over TCP command 7/49. While the screen is resumed and the banner has not been
 * closed, a Timer polls command 7/33 every two seconds. A false sync flag shows completion, stops
 * polling and hides the banner after 1.5 s. Each row opens an editor for a result; a returned
 * count updates its counter and clears clickClose, so the following onResume restarts polling.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TelActivity extends BaseTitleActivity {
    /**
     * Intent extra key under which the editor screens return how many numbers they saved;
     * onActivityResult reads it with a default of 0.
     */
    public static final String DATA_NUM = "number";
    /**关心模式**/
    private static final int TEL_CARE = 2;
    /**紧急模式**/
    private static final int TEL_EXIGENT = 3;
    /**亲情号码**/
    private static final int TEL_FAMILY = 4;
    /**白名单**/
    private static final int TEL_WHITE = 5;
    RelativeLayout careButton,exigentButton,familyButton,whiteButton;
    TextView familyNumber,whiteNumber,exigentNumber,careNumber;
    RelativeLayout synchronousLayout;
    /**
     * One Timer lives from onCreate to onDestroy, while the task is replaced on every start,
     * because a cancelled TimerTask cannot be scheduled again.
     */
    Timer synchronousTimer;
    TimerTask synchronousTask;
    TextView synchronousText;
    /**
     * Becomes true when the user closes the banner or a sync finishes. While true, onResume does
     * not poll and synchronousShow does nothing. It is reset to false only when an editor returns
     * RESULT_OK.
     */
    boolean clickClose = false;
    DeviceData deviceData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set);
        // Both a missing extra and a valid one come from the caller's Intent; without it the
        // screen closes before any view or timer is set up.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        getPhoneCount();
        // Placeholder counters that stay visible until getPhoneCount's callback writes the
        // server's counts.
        familyNumber.setText("0/4");
        whiteNumber.setText("0/10");
        exigentNumber.setText("0/4");
        careNumber.setText("0/1");
        // Must exist before onResume calls startTime, which schedules on it.
        synchronousTimer = new Timer();
    }

     /**
      * Cancels any running poll before scheduling a fresh one, with zero delay and a 2000 ms
      * period, so the first check is immediate and two tasks never run side by side.
      */
     private void startTime(){
         if (synchronousTask != null)
             synchronousTask.cancel();
         synchronousTask = new TimerTask() {
             public void run() {
                 synchronousState();
             }
         };
         synchronousTimer.schedule(synchronousTask,0,2 * 1000);
     }

      /**
       * Sends the device imei to command 7/33. On success it passes isExistsNoupdateSetting to
       * synchronousShow; optBoolean yields false when the key is absent, which counts as finished.
       * Failed or unparsable replies are ignored, and the next tick simply asks again.
       */
      private void synchronousState(){
         try {
             JSONObject object = new JSONObject();
             object.put("imei", deviceData.imei);
             mHostInterface.startTcp(this, 7, 33, object.toString(), new onTcpListener() {
                 @Override
                 public void onResult(Context context, TcpResult result) {
                     if (result.isSuccessed()) {
                         try {
                             JSONObject object = new JSONObject(result.getContent());
                             boolean success = object.optBoolean("isExistsNoupdateSetting");
                             synchronousShow(success);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 }
             });
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
     /**
      * Once clickClose is set this does nothing. Otherwise it shows the banner: true keeps the
      * "syncing" text, while false cancels polling, shows "complete" and schedules the hide.
      */
     private void synchronousShow(boolean success){
         if (!clickClose){
             synchronousLayout.setVisibility(View.VISIBLE);
             if (!success){
                 if (synchronousTask != null)
                synchronousTask.cancel();
                synchronousText.setText("-同步完成-");
                 synchronousLayout.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         // Setting the flag here, rather than at completion, keeps the "complete"
                         // text visible for the 1.5 s delay and then stops later resumes from
                         // polling again.
                         clickClose = true;
                         if (synchronousLayout.getVisibility() != View.GONE)
                        synchronousLayout.setVisibility(View.GONE);
                     }
                 },1500);
             }else {
                 synchronousText.setText("-设备同步中-");
             }

         }
     }

     @Override
     public void onResume() {
         super.onResume();
         // Polling restarts only while the banner is still live, for example on first show or
         // after an editor saved changes.
         if (!clickClose)
         startTime();
     }

     @Override
     public void onPause() {
         // Stops polling while the screen is not visible; the Timer itself is kept for the next
         // onResume.
         synchronousTask.cancel();
         super.onPause();
     }

     @Override
     public void onDestroy() {
         // The timer is null when onCreate returned early for missing device data.
         if (synchronousTimer != null)
         synchronousTimer.cancel();
         super.onDestroy();
     }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor, or one that returns no Intent, leaves every counter unchanged.
        if (resultCode == RESULT_OK && data != null) {
            int number = data.getIntExtra(DATA_NUM, 0);
            // The request code chosen when the editor was opened decides which counter shows the
            // returned number, for example TEL_WHITE with 3 gives "3/10".
            switch (requestCode) {
                case TEL_FAMILY:
                    familyNumber.setText(number + "/4");
                    // Re-arming the banner lets the onResume that follows this callback start
                    // polling again, so the user sees the device take up the new list.
                    clickClose = false;
                    break;
                case TEL_WHITE:
                    whiteNumber.setText(number + "/10");
                    clickClose = false;
                    break;
                case TEL_EXIGENT:
                    exigentNumber.setText(number + "/4");
                    clickClose = false;
                    break;
                case TEL_CARE:
                    careNumber.setText(number + "/1");
                    clickClose = false;
                    break;
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("电话号码");
        setDefaultBack();
    }

    /**
     * The four rows and the banner's close control all share the base class's
     * mUnDoubleClickListener, which routes each click by view id.
     */
    private void init() {
        familyButton = (RelativeLayout) findViewById(R.id.phone_set_family_button);
        familyButton.setOnClickListener(mUnDoubleClickListener);
        whiteButton = (RelativeLayout) findViewById(R.id.phone_set_white_button);
        whiteButton.setOnClickListener(mUnDoubleClickListener);
        exigentButton = (RelativeLayout) findViewById(R.id.phone_set_exigent_button);
        exigentButton.setOnClickListener(mUnDoubleClickListener);
        careButton = (RelativeLayout) findViewById(R.id.phone_set_care_button);
        careButton.setOnClickListener(mUnDoubleClickListener);
        familyNumber = (TextView) findViewById(R.id.phone_set_family_number);
        whiteNumber = (TextView) findViewById(R.id.phone_set_white_number);
        exigentNumber = (TextView) findViewById(R.id.phone_set_exigent_number);
        careNumber = (TextView) findViewById(R.id.phone_set_care_number);
        synchronousLayout = (RelativeLayout) findViewById(R.id.synchronous_layout);
        synchronousText = (TextView) findViewById(R.id.synchronous_text);
        findViewById(R.id.synchronous_close).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Shows the loader and sends the imei to command 7/49. On success, the family_count,
     * white_count, exigent_count and monitor_count fields fill the four counters, with optInt
     * giving 0 for a missing key; for example white_count 7 gives "7/10". On failure the reply
     * content is shown as a message.
     */
    private void getPhoneCount() {
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 49, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            familyNumber.setText(object.optInt("family_count") + "/4");
                            whiteNumber.setText(object.optInt("white_count") + "/10");
                            exigentNumber.setText(object.optInt("exigent_count") + "/4");
                            careNumber.setText(object.optInt("monitor_count") + "/1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Every editor receives the same DeviceData under "device", because each one closes itself
        // when that extra is missing.
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.phone_set_family_button:
                        startActivityForResult(new Intent(TelActivity.this, FamilyTelActivity.class).putExtra("device", deviceData), TEL_FAMILY);
                        break;
                    case R.id.phone_set_white_button:
                        startActivityForResult(new Intent(TelActivity.this, WhiteTelActivity.class).putExtra("device", deviceData), TEL_WHITE);
                        break;
                    case R.id.phone_set_exigent_button:
                        startActivityForResult(new Intent(TelActivity.this, ExigentTelActivity.class).putExtra("device", deviceData), TEL_EXIGENT);
                        break;
                    case R.id.phone_set_care_button:
                        startActivityForResult(new Intent(TelActivity.this, CareTelActivity.class).putExtra("device", deviceData), TEL_CARE);
                        break;
                    case R.id.synchronous_close:
                        // Closing hides the banner and stops polling for the rest of this screen's
                        // life, unless an editor later returns a saved count.
                        clickClose = true;
                        synchronousLayout.setVisibility(View.GONE);
                        if (synchronousTask != null)
                        synchronousTask.cancel();
                        break;
                }
            }
        };
    }

}
