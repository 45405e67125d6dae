/*
 * Bottom-anchored dialog that shows a non-cyclic wheel of strings and reports the chosen one.
 * selectValue copies the given values, stores the listener and shows the dialog, then attaches a
 * text adapter that reads the copied list. The confirm button passes the current wheel item to the
 * listener. Any registered button dismisses the dialog, and onDismiss drops the listener.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseDialog;
import garneRio.EduYunClient.view.wheel.AbstractWheelTextAdapter;
import garneRio.EduYunClient.view.wheel.WheelView;

public class OAFormWheelSelectDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private WheelView wheelView;
    private final List<String> valueList = new ArrayList<>();
    /**
     * Read once in doSetContentView and applied by each new WheelSelectAdapter.
     */
    private int black, grey, textsize, textheight;

    public interface onOAFormWheelSelectListener{
        void onOAFormWheelSelect(String value);
    }

    private onOAFormWheelSelectListener mListener;

    public OAFormWheelSelectDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void doSetContentView() {
        setContentView(R.layout.view_school_oa_wheel_dialog);
        findViewById(R.id.school_oa_wheel_dialog_cancle).setOnClickListener(this);
        findViewById(R.id.school_oa_wheel_dialog_yes).setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.school_oa_wheel_dialog_wheelview);
        wheelView.setShowShadow(false);
        wheelView.setCyclic(false);
        Resources resources = getContext().getResources();
        black = resources.getColor(R.color.common_text_black_color);
        grey = resources.getColor(R.color.common_text_grey_color);
        textsize = resources.getDimensionPixelSize(R.dimen.title_textsize);
        textheight = resources.getDimensionPixelSize(R.dimen.common_dp_40);
        // Only the two buttons close the dialog; taps outside it do nothing.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected boolean updateAttributes(WindowManager.LayoutParams lp) {
        super.updateAttributes(lp);
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return true;
    }

    @Override
    public void onClick(View v) {
        // The cancel button skips the switch and just dismisses, so the listener is not called.
        switch (v.getId()) {
            case R.id.school_oa_wheel_dialog_yes:
                if (mListener != null) {
                    int index = wheelView.getCurrentItem();
                    // An out-of-range index is ignored, so no value is reported and the dialog
                    // still dismisses.
                    if (index < 0 || index >= valueList.size()) {
                    } else {
                        mListener.onOAFormWheelSelect(valueList.get(index));
                    }
                }
                break;
        }
        dismiss();
    }

    public void selectValue(List<String> values, onOAFormWheelSelectListener listener) {
        // A null or empty list returns without showing. The previous values and listener stay as
        // they were.
        if (values == null || values.size() == 0)
            return;
        mListener = listener;
        valueList.clear();
        valueList.addAll(values);
        super.show();
        // Each call sets a new adapter over the refreshed list, so the wheel shows the latest
        // values.
        wheelView.setViewAdapter(new WheelSelectAdapter(getContext()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mListener = null;
    }

    /**
     * Styled so the centred item is black and the others grey, in the title text size with rows
     * 40dp high.
     */
    private class WheelSelectAdapter extends AbstractWheelTextAdapter {

        private WheelSelectAdapter(Context context) {
            super(context);
            setTextColorCenter(black);
            setTextColor(grey);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            setIfBold(false);
            setTextSize(textsize);
            setHeight(textheight);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Reads from valueList, which selectValue refills before attaching this adapter.
            return valueList.get(index);
        }

        @Override
        public int getItemsCount() {
            return valueList.size();
        }
    }
}
