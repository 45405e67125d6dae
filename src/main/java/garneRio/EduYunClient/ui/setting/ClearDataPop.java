/*
 * Bottom dialog with clear and cancel options that reports only the clear choice to its
 * onClearData callback.
 */
package garneRio.EduYunClient.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.common.CommonBottomDialog;

/**
 * 清除存储的数据
 */

public class ClearDataPop extends CommonBottomDialog implements View.OnClickListener {

    /**
     * May be null, in which case choosing clear only closes the dialog.
     */
    onClearData onclear;
    public ClearDataPop(Activity activity, onClearData onclear) {
        super(activity);
        this.onclear=onclear;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_cleardata_operator);
        findViewById(R.id.operator_clear).setOnClickListener(this);
        findViewById(R.id.operator_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before dispatching, so both buttons close the dialog; only operator_clear goes
        // on to call clear.
        dismiss();
        switch (v.getId()) {
            case R.id.operator_clear:
                if(onclear!=null){
                    onclear.clear();
                }
                break;
        }
    }

    public interface onClearData{
        void clear();
    }

}
