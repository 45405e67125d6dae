/*
 * Shows a dialog with one cyclic wheel over a list of items, starting at a given index, and hands
 * the highlighted item and a type code to a registered callback when the confirm button is
 * pressed. onCreate sets the content view and window layout, wires both buttons, then runs
 * setWheelViewItem. That method loads colors and sizes, derives the type code from the first list
 * element in initType, and builds the adapter in initWheelView. The field object tracks the
 * wheel's position through a change listener. Confirm only calls back and dismisses once
 * setOnCallBackListener has supplied a listener; cancel just dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.WheelOneOptionAdapter;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class WheelViewDialog<T> extends AlertDialog implements View.OnClickListener {
    private List<T> list;
    private String title;
    private TextView tv_title;
    private WheelView wheel_view;
    private CallBackObjectTypeListener listener;
    private Button c_button, o_button;

    /**
     * Text size, colors and row height are read from resources in setWheelViewItem and passed to
     * the adapter in initWheelView.
     */
    int textSize;
    int textColor;
    int textCenterColor;
    int height;
    /**
     * Holds the item the wheel currently points at. It is seeded with list.get(index) and then
     * replaced on every wheel change, and onClick reads it on confirm.
     */
    private T object;
    /**
     * The code passed to both the adapter and the callback: 1 to 4 by element class, or 0 when the
     * list is empty or the first element matches none of the checked classes.
     */
    private int type;
    private int index;

    /**
     * The index must lie within 0..size-1 of objects, since onCreate reads list.get(index)
     * directly. For example, a three-item list accepts only 0, 1 or 2.
     */
    public WheelViewDialog(@NonNull Context context, List<T> objects, String title, int index) {
        super(context, R.style.dialog_default_style);
        this.list = objects;
        this.title = title;
        this.index = index;
    }

    public WheelViewDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_one);

        // Makes the window span the full width with its height wrapping the layout. The
        // transparent background lets only the layout's own background show, and the activity
        // behind is dimmed.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.load_anim;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        wheel_view = (WheelView) findViewById(R.id.wheel_view);
        c_button = (Button) findViewById(R.id.cancel_button);
        o_button = (Button) findViewById(R.id.comfirm_button);
        c_button.setOnClickListener(this);
        o_button.setOnClickListener(this);
        // This must run after the findViewById calls, because initWheelView works on wheel_view.
        setWheelViewItem();

    }

    private void setWheelViewItem() {
        textColor = getContext().getResources().getColor(R.color.common_text_black_color);
        textCenterColor = getContext().getResources().getColor(R.color.app_common_color);
        // getDimensionPixelOffset truncates to whole pixels, while getDimensionPixelSize for the
        // height rounds and never yields zero for a non-zero dimension.
        textSize = getContext().getResources().getDimensionPixelOffset(R.dimen.common_dp_22);
        height = getContext().getResources().getDimensionPixelSize(R.dimen.common_dp_40);
        // initType has to run before initWheelView, because the adapter is constructed with the
        // computed type.
        initType();
        initWheelView();
    }

    private void initWheelView() {
        WheelOneOptionAdapter<T> provinceAdapter = new WheelOneOptionAdapter<T>(getContext(), list,type);
        provinceAdapter.setTextColor(textColor);
        provinceAdapter.setTextSize(textSize);
        provinceAdapter.setTextColorCenter(textCenterColor);
        provinceAdapter.setHeight(height);
        wheel_view.setViewAdapter(provinceAdapter);
        wheel_view.setCyclic(true);//是不是可以循环滚动
        wheel_view.setCenterDrawable(getContext().getResources().getDrawable(R.drawable.wheel_val));
        // The initial position is set before the changing listener is attached, so object is
        // assigned by hand on the next line rather than through onChanged.
        wheel_view.setCurrentItem(index);
        object = list.get(index);
        wheel_view.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the wheel's new item index, and it selects the same position in
                // list.
                object = list.get(newValue);
            }
        });
    }


    public void setOnCallBackListener(CallBackObjectTypeListener listener) {
        this.listener = listener;
    }

    //1:学段。2:年级。3：学科。4:字符串
    private void initType() {
        // Only the first element is inspected, so a mixed list takes the first element's code for
        // all items. An empty list leaves type at 0.
        if (ListUtil.isEmpty(list)) {
            return;
        }
        T obj = list.get(0);
        if (obj instanceof PhaseEntity) {
            type = 1;
        } else if (obj instanceof GradeEntity) {
            type = 2;
        } else if (obj instanceof SubjectEntity) {
            type = 3;
        }else if(obj instanceof String){
            type = 4;
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog without invoking the callback.
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.comfirm_button:
                if (listener != null) {
                    // Falls back to the first element when object is null, for example when the
                    // element at the starting index is itself null.
                    if (object == null && !ListUtil.isEmpty(list)) {
                        listener.callBack(list.get(0), type);
                    } else {
                        listener.callBack(object, type);
                    }
                    // The dismiss sits inside the listener check, so without a listener a confirm
                    // press leaves the dialog open.
                    dismiss();
                }
                break;
        }
    }
}
