/*
 * Bottom-anchored dialog that lets the user pick one string from a list on a wheel and reports it
 * on confirm. The list passed to the constructor is read in two places. The inner adapter uses it
 * for the wheel's item text and count, and onClick uses it to map the wheel's current index back
 * to a string. Views are built in onCreate. show() then places the window at the bottom edge at
 * 95% of the screen width.
 */
package garneRio.EduYunClient.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.view.wheel.AbstractWheelTextAdapter;
import garneRio.EduYunClient.view.wheel.WheelView;

public class WheelBottomDiaLog extends Dialog implements View.OnClickListener{

    private TextView cancle, yes;
    private WheelView wheelView;
    private WheelBottomAdapter wheelBottomAdapter;
    private onClickYesButtonListener onClickYesButtonListener;
    /**
     * Shared with WheelBottomAdapter, which reads it on every call instead of holding its own
     * items.
     */
    private List<String> list;

    public WheelBottomDiaLog(@NonNull Context context,List<String> list) {
        super(context, R.style.dialog_parent);
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapor_dialog);
        cancle = (TextView) findViewById(R.id.bottom_dialog_cancle);
        yes = (TextView) findViewById(R.id.dialog_yes);
        wheelView = (WheelView) findViewById(R.id.dialog_wheelview);
        // Wheel styling: shadows off, the centre item in the dark text colour and the other items
        // in gray, centred, not bold, text size 50.
        wheelView.setShowShadow(false);
        wheelBottomAdapter = new WheelBottomAdapter(getContext());
        wheelBottomAdapter.setTextColorCenter(getContext().getResources().getColor(R.color.blacktext));
        wheelBottomAdapter.setTextColor(getContext().getResources().getColor(R.color.gray7));
        wheelBottomAdapter.setGravity(Gravity.CENTER);
        wheelBottomAdapter.setIfBold(false);
        wheelBottomAdapter.setTextSize(50);
        cancle.setOnClickListener(this);
        yes.setOnClickListener(this);
        // The adapter is attached last, after all its styling is set.
        wheelView.setViewAdapter(wheelBottomAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_dialog_cancle:
                dismiss();
                break;
            case R.id.dialog_yes:
                // The wheel's current index maps straight to a list position, because the adapter
                // shows list.get(index) at that index. A listener must be set and the list must be
                // non-empty before confirm is pressed, since this line checks neither.
                onClickYesButtonListener.onResult(list.get(wheelView.getCurrentItem()));
                dismiss();
                break;
        }
    }

    public void setOnClickYesButtonListener(WheelBottomDiaLog.onClickYesButtonListener listener) {
        onClickYesButtonListener = listener;
    }

    public interface onClickYesButtonListener {
        void onResult(String result);
    }

    /**
     *  WheelAdapter继承至AbstractWheelTextAdapter
     */
    class WheelBottomAdapter extends AbstractWheelTextAdapter {

        /**
         * Inner class, not static, so it reads the enclosing dialog's list directly.
         */
        protected WheelBottomAdapter(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) ;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }
    }



    @Override
    public void show() {
        // Window attributes are changed after super.show(), once the window exists. E.g. a screen
        // 1080 px wide gives a dialog 1026 px wide, with its height wrapping its content.
        super.show();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (dm.widthPixels * 0.95);
        getWindow().setAttributes(lp);
    }




}
