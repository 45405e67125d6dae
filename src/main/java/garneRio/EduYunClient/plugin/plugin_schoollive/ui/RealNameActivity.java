/*
 * A real-name verification screen with name and ID-number fields, a camera icon, an agreement link
 * and an agreement checkbox. The checkbox listener writes its state into BOX_STATE, and the
 * authentication button reads BOX_STATE to either open AutidingActivity or show a toast. The
 * clickable views are all routed through the listener returned by getUnDoubleClickListener, which
 * dispatches on the view id.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 实名认证
 */

public class RealNameActivity extends BaseTitleActivity {
    private EditText edt_name, edt_id_unmber;
    private CheckBox ckb_readargee;
    private ImageView iv_camera;
    private TextView tv_argeement, tv_authentication;
    /**
     * 1 when the agreement box is checked and -1 when unchecked; it stays 0 until the box is first
     * toggled.
     */
    private int BOX_STATE;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("实名认证");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_authentication);
        // Must follow setContentView, because initView looks up views in that layout.
        initView();
    }

    private void initView() {
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_id_unmber = (EditText) findViewById(R.id.edt_idnumber);
        iv_camera = (ImageView) findViewById(R.id.img_camera);
        ckb_readargee = (CheckBox) findViewById(R.id.ckb_read_and_aregg);
        tv_argeement = (TextView) findViewById(R.id.argeement);
        tv_authentication = (TextView) findViewById(R.id.tv_authentication);

        // All three views share one listener, and the switch below tells them apart by id.
        iv_camera.setOnClickListener(mUnDoubleClickListener);
        tv_argeement.setOnClickListener(mUnDoubleClickListener);
        tv_authentication.setOnClickListener(mUnDoubleClickListener);
        ckb_readargee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads isChecked() rather than the callback's flag; both hold the new state.
                if (ckb_readargee.isChecked()) {
                    BOX_STATE = 1;
                } else {
                    BOX_STATE = -1;
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.argeement:
                         break;
                    case R.id.img_camera:
                        break;
                    case R.id.tv_authentication:
                        //验证资料
                        if (BOX_STATE == 1) {
                            Intent intent = new Intent(RealNameActivity.this, AutidingActivity.class);
                            RealNameActivity.this.startActivity(intent);
                        } else if (BOX_STATE == -1) {
                            Toast.makeText(RealNameActivity.this, "sorry, plase read and argee the argeement", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
    }
}
