/*
 * Lets the user report another user, whose id comes from the "uid" extra, for one of six reasons.
 * A tap on a reason row shows only that row's check image and records the reason number. The "提交 "
 * title button refuses to send until a reason is picked. It then sends command 3/38 with the
 * reported user's id, the reporter's id and the reason. The shared listener acts only on replies
 * to that command pair. Content 1 shows a notice dialog that closes the screen, and any other
 * value shows a failure message.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class HereportfriendActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView yellowBox;
    private ImageView decptionBox;
    private ImageView insultBox;
    private ImageView bannerBox;
    private ImageView politcsBox;
    private ImageView tortBox;
    private long uid;
    /**
     * 0 means no reason has been chosen. Values 1 to 6 follow the rows in onClick: yellow 1,
     * decption 2, insult 3, banner 4, politcs 5, tort 6. The number is sent to the server as it
     * stands.
     */
    private int reason = 0;
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if(result==null)return;
            // Replies carrying any other command pair are ignored, and the loading state stays
            // shown for them.
            if(result.getMaincommond()== 3 && result.getSubcommond() == 38)
            {
                dismissLoad();
                //3.结果返回
                if(result.isSuccessed()){
                    //3.1 成功
                    int success = Integer.valueOf(result.getContent());
                    // Only 1 counts as success. The content must be an integer string for
                    // Integer.valueOf to parse.
                    if(success ==1){
                        CommonDialog.Build(HereportfriendActivity.this).setTitle("举报提示").setMessage("举报信息已提交，我们将对该账号真实情况进行核查，请耐心等待").setClose("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).showclose();
                    }else {
                        //3.2 失败
                        showMessage("举报失败");
                    }
                }else{
                    //3.3 请求未成功
                    showMessage(result.getContent());
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_report_friend);
        Intent it  = getIntent();
        // If the extra is missing, the reported id defaults to 0.
        uid = it.getLongExtra("uid",0);
        init();
    }
    private void init(){
        yellowBox = findViewById(R.id.check_box_1);
        decptionBox = findViewById(R.id.check_box_2);
        insultBox = findViewById(R.id.check_box_3);
        bannerBox = findViewById(R.id.check_box_4);
        politcsBox = findViewById(R.id.check_box_5);
        tortBox = findViewById(R.id.check_box_6);

        // Clicks go to the whole row views, while the check images found above only show which
        // reason is selected.
        findViewById(R.id.he_report_yellow).setOnClickListener(this);
        findViewById(R.id.he_report_decption).setOnClickListener(this);
        findViewById(R.id.he_report_insult).setOnClickListener(this);
        findViewById(R.id.he_report_banner).setOnClickListener(this);
        findViewById(R.id.he_report_politcs).setOnClickListener(this);
        findViewById(R.id.he_report_tort).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.he_report_yellow:            //黄色内容
                // Tapping the reason that is already selected changes nothing, so a choice can be
                // swapped but never cleared. For example, tapping insult after yellow hides
                // yellowBox, shows insultBox and sets reason to 3.
                if(reason!=1){
                    yellowBox.setVisibility(View.VISIBLE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 1;
                }
                break;
            case R.id.he_report_decption:           //欺骗信息
                if(reason!=2){
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.VISIBLE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 2;
                }
                break;
            case R.id.he_report_insult:             //人身攻击
                if(reason!=3){
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.VISIBLE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 3;
                }
                break;
            case R.id.he_report_banner:
                if(reason!=4){
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.VISIBLE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 4;
                }
                break;
            case R.id.he_report_politcs:          //政治敏感信息
                if(reason!=5){
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.VISIBLE);
                    tortBox.setVisibility(View.GONE);
                    reason = 5;
                }
                break;
            case R.id.he_report_tort:            //侵权
                if(reason!=6){
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.VISIBLE);
                    reason = 6;
                }
                break;
        }
    }

    /**
     * The long parameter shadows the int field and takes its value widened at the call. Catching
     * Exception covers the JSONException that put can throw.
     */
    private void reportuserInfo(long reason)
    {
        try {
            JSONObject object = new JSONObject();

            object.put("uid",uid);       //被举报人
            object.put("uid_from",BaseData.getInstance(this).uid);   //举报人
            object.put("reason",reason);
            showLoad();
            new TcpClient(this, 3, 38, object.toString(),tcpListener).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClickRight() {
        // Nothing is sent while reason is still 0.
        if(reason ==0){
            showMessage("请选择举报原因");
            return;
        }else{
             reportuserInfo(reason);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("举报");
        setDefaultBack();
        setTitleRight("提交 ");
    }
}
