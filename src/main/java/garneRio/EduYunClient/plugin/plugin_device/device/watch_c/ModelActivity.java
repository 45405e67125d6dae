/*
 * Screen for choosing a watch's ring mode with two checkboxes, bell and vibration, stored in
 * model.model as 0 for neither, 1 for bell, 2 for vibration and 3 for both. The mode comes from
 * the "model" extra or, when that is absent, is fetched from the server by imei. Pressing the
 * right title button turns the boxes back into a number and sends it over TCP with the imei as
 * "pattern". On a reply of 1 the activity finishes and returns the model to the caller under
 * "model".
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.data.ModelData_watch_C;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ModelActivity extends BaseTitleActivity {
    /**
     * Views are looked up in init(), which must run before initData() or the first server callback
     * touches them.
     */
    CheckBox check_bell, check_vibra;
    ModelData_watch_C model;
    DeviceData deviceData;
    /**
     * Holds the mode last read from the server, and is used to skip a save when nothing changed;
     * it stays 0 when the mode came from the intent.
     */
    int initModel = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model);
        init();
        // A device is required because both the fetch and the save send its imei.
        deviceData = getIntent().getParcelableExtra("device");
        if (null == deviceData) {
            showMessage("设备数据空");
            finish();
            return;
        }
        model = getIntent().getParcelableExtra("model");
        if (null == model) {
            // An empty model stands in until the fetch returns, so initData() below can run at
            // once.
            model = new ModelData_watch_C();
            getModel_watch_c();
        }
        initData();
    }

    private void init() {
        check_bell = findViewById(R.id.check_bell);
        check_vibra = findViewById(R.id.check_vibra);
    }

    private void initData() {
        // Values outside 0 to 3 leave both checkboxes as they are.
        switch (model.model) {
            case 0:
                check_bell.setChecked(false);
                check_vibra.setChecked(false);
                break;
            case 1:
                check_bell.setChecked(true);
                check_vibra.setChecked(false);
                break;
            case 2:
                check_bell.setChecked(false);
                check_vibra.setChecked(true);
                break;
            case 3:
                check_bell.setChecked(true);
                check_vibra.setChecked(true);
                break;
        }
    }

    /**
     * Inverse of initData(): bell adds 1 and vibration adds 2.
     */
    private int getCheckResult() {
        if (check_bell.isChecked()) {
            if (check_vibra.isChecked()) {
                return 3;
            } else {
                return 1;
            }
        } else {
            if (check_vibra.isChecked()) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    private void getModel_watch_c() {
        showLoad();
        ModelData_watch_C.getModel(this, deviceData.imei, new ModelData_watch_C.ModelListener() {
            @Override
            public void result(ModelData_watch_C model, String resString) {
                dismissLoad();
                if (null == model) {
                    showMessage(resString);
                } else {
                    // Only the mode number is copied into the existing model, so the object later
                    // returned in the result keeps its identity.
                    ModelActivity.this.model.model = model.model;
                    initModel = model.model;
                    initData();
                }
            }
        });
    }

    public void save() {
        try {
            final JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            object.put("pattern", model.model);
            showLoad();
            mHostInterface.startTcp(this, 7, 63, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The reply content is read as a bare integer, and only 1 counts as saved.
                        int res = Integer.parseInt(result.getContent());
                        if (res == 1) {
                            showMessage("保存成功");
                            Intent intent = new Intent();
                            intent.putExtra("model", model);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showMessage("保存失败");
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
    public void initTitle() {
        setTitleMiddle("响铃模式");
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // The boxes are read into the model before any check, so save() sends the current choice.
        model.model = getCheckResult();
        // An unchanged nonzero mode finishes without a request; a mode of 0, or any mode when
        // initModel stayed 0, is always sent.
        if (initModel == model.model && model.model != 0) {
            showMessage("保存成功");
            finish();
            return;
        }
        save();
    }
}
