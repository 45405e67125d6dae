/*
 * Provides an abstract popup for picking a date, a time, or both. Subclasses implement the four
 * Select methods, each of which takes an anchor view, a starting date and an OnComfirm callback.
 * Subclasses also supply the activity used to hide the keyboard.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.util.Date;

public abstract class SelectDateTime extends PopupWindow {
    protected OnComfirm listener;

    public SelectDateTime(Activity context) {
        super(context);
    }



    /**
     * 只选择年，月
     */
    public abstract void SelectYearMonth(View view, Date date, OnComfirm listener);

    /**
     * 选择年，月，日
     */
    public abstract void SelectData(View view, Date date, OnComfirm listener);

    /**
     * 选择时间
     */
    public abstract void SelectOnlyTime(View view, Date date, OnComfirm listener);

    /**
     * 选择日期和时间
     */
    public abstract void SelectDataTime(View view, Date date, OnComfirm listener);

    public abstract Activity getActivity();

    /**
     * Closes the soft keyboard only when the decor view exists and has a window token; otherwise
     * it does nothing.
     */
    protected void hideSoftInput() {
        //隐藏键盘
        Activity context = getActivity();
        View root = context.getWindow().peekDecorView();
        if (null != root && null != root.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    public interface OnComfirm {
        public void comfirm(Date date);
    }
}
