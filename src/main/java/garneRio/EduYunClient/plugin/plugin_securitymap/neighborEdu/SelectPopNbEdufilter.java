/*
 * Shows a bottom-anchored popup with a single non-cyclic wheel of strings, titled by the caller,
 * and preselects the entry equal to the current value. Confirm passes the chosen index and string
 * to the listener and closes the popup. Cancel, or a touch above the wheel area, only closes it.
 * Each call to `selectorPopOption` builds a new PopupWindow and rebinds the view fields, so the
 * fields refer to the most recent popup.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.view.wheel.AbstractWheelTextAdapter;
import garneRio.EduYunClient.view.wheel.WheelView;

/**
 * 邻里教育过滤条件、弹出选项滚动框
 */
public class SelectPopNbEdufilter {
    /**
     * These view fields are rebound on every `selectorPopOption` call; the listeners capture
     * `wv_option` through the instance, so opening another popup before the first closes redirects
     * the first one's confirm to the new wheel.
     */
    WheelView wv_option;
    TextView tv_confirm;
    TextView tv_cancel;
    TextView tv_title;
    private int textColor;
    private int textCenterColor;
    private int textSize;
    private int height;

    /**
     * 弹窗动画样式
     */
    private int animeStyle;

    Context context;

    /**
     * The context must be an Activity, since showing the popup casts it to find the content view.
     */
    public SelectPopNbEdufilter(Context context) {
        this.context = context;
    }

    public void setAnimeStyle(int animeStyle) {
        this.animeStyle = animeStyle;
    }

    /**
     * 底部弹出过滤条件滚动选择框
     * @param title 滚动框标题
     * @param list 滚动框内容
     * @param currentContect 当前选中
     * @param listener 确认回调
     */
    public void selectorPopOption(String title, final List<String> list, final String currentContect, final OnSelectionComfirmListener listener) {
        final PopupWindow mPopupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_nbedu_filter_select, null);

        tv_confirm = view.findViewById(R.id.nbedu_wheel_comfirm_button);
        tv_cancel = view.findViewById(R.id.nbedu_wheel_cancel_button);
        tv_title = view.findViewById(R.id.nbedu_wheel_selector_title);
        wv_option = view.findViewById(R.id.nbedu_wheel_selector);

        // Colors and sizes come from resources on each call and are applied to the wheel adapter
        // below.
        textColor = context.getResources().getColor(R.color.hint_text);
        textCenterColor = context.getResources().getColor(R.color.common_text_black_color);
        textSize = context.getResources().getDimensionPixelOffset(R.dimen.common_dp_22);
        height = context.getResources().getDimensionPixelSize(R.dimen.common_dp_40);

        tv_title.setText(title);

        AbstractWheelTextAdapter adapter;
        List<String> optionList = null;
        // With an empty or null list the wheel shows the current value as its only row, and a
        // non-null `optionList` marks this placeholder case for the steps below.
        if (list == null || list.size() == 0) {
            optionList = new ArrayList<>();
            optionList.add(currentContect);
            adapter = new TextAdapter(context, optionList);
        } else {
            adapter = new TextAdapter(context, list);
        }
        adapter.setTextColor(textColor);
        adapter.setTextSize(textSize);
        adapter.setTextColorCenter(textCenterColor);
        adapter.setHeight(height);

        wv_option.setCyclic(false);
        wv_option.setShowShadow(false);
        wv_option.setCenterDrawable(context.getResources().getDrawable(R.drawable.nbedu_wheel_val));
        wv_option.setViewAdapter(adapter);
        // The loop does not stop at the first match, so with ["A","B","A"] and current "A" the
        // wheel starts at 2; with no match it keeps its default position.
        if (optionList == null && list != null) {
            for (int position = 0; position < list.size(); position++) {
                String item = list.get(position);
                if (item.equals(currentContect)) {
                    wv_option.setCurrentItem(position);
                }
            }
        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the placeholder case nothing is reported, and confirm only dismisses.
                if (list != null && list.size() != 0)
                    listener.onComfirm(wv_option.getCurrentItem(), list.get(wv_option.getCurrentItem()));
                mPopupWindow.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // On finger-up, a touch whose y lies above the wheel container's top dismisses the popup;
        // returning true consumes every touch on the root view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = v.findViewById(R.id.nbedu_wheel_container).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        mPopupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        mPopupWindow.setContentView(view);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // The background drawable is set to null together with outside-touchable and focusable.
        mPopupWindow.setBackgroundDrawable(null);
        mPopupWindow.setAnimationStyle(animeStyle);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Anchors to the first child of the Activity's content view and places the full-width
        // popup at the bottom edge.
        mPopupWindow.showAtLocation(((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Wheel adapter that shows each string of the list as one row.
     */
    class TextAdapter extends AbstractWheelTextAdapter {
        List<String> list;

        protected TextAdapter(Context context, List<String> list) {
            super(context);
            this.list = list;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index);
        }

        @Override
        public int getItemsCount() {
            // A null list counts as zero rows.
            if (list == null)
                return 0;
            return list.size();
        }
    }

    /**
     * 滚动框选择确认回调
     */
    interface OnSelectionComfirmListener {
        /**
         * `position` is the wheel index into the caller's list, and `result` is the string at that
         * index.
         */
        void onComfirm(int position, String result);
    }
}
