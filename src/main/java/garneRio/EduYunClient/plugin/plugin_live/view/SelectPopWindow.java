/*
 * Shows a full-width popup under an anchor view, listing strings with the passed-in one marked as
 * current. It reports the tapped string through the CallBackStr given to setCallBackStr. The list,
 * its adapter and the item listener are wired once in the constructor, and showAsDropDown sets the
 * height just before showing.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.SelectPopAdapter;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;

/**
 * 筛选下拉框：在筛选栏下方列出一组文字，当前选中的一项为橙色，点选后把文字回传给 CallBackStr；
 * 点列表下方的半透明区域关闭。
 */
public class SelectPopWindow extends PopupWindow {

    private Activity mContext;
    private ListView mLv_select;
    private List<String> mStrs;
    private CallBackStr mCall;

    public SelectPopWindow(Activity context, List<String> strs, String str) {
        super(context);
        mContext = context;
        mStrs = strs;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_select_pop, null);
        setContentView(view);
        mLv_select = (ListView) view.findViewById(R.id.lv_select);
        // The third constructor argument goes only to the adapter, which uses it to mark the
        // current choice.
        mLv_select.setAdapter(new SelectPopAdapter(mContext, mStrs, str));
        mLv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // mCall is read at click time, so a listener set after construction still gets
                // picks. With no listener the tap is ignored, and picking never closes the window.
                if (mCall != null) {
                    mCall.callBack(mStrs.get(position));
                }
            }
        });
        // Taps on the dimmed area below the list close the window.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Filling the screen makes the dimmed area below the list part of the window, so taps
        // there reach the root view's dismiss listener.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void setCallBackStr(CallBackStr callback) {
        mCall = callback;
    }

    /**
     * 显示在控件下方
     */
    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 a MATCH_PARENT height would cover the anchor, so the height is cut to the
        // space between the anchor bottom and the screen bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // For example, a display 1920 pixels tall with an anchor whose visible bottom is at
            // 300 gives a height of 1620.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    public void showDownPopupWindow(View view) {
        // Goes through the overridden showAsDropDown so the height cut still applies.
        showAsDropDown(view);
    }
}
