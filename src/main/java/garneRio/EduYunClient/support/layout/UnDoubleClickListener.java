/*
 * Throttles clicks: onClick forwards a click to onUnDoubleClick only when more than
 * DOUBLE_CLICK_OFFSET (200 ms) has passed since the last accepted click, and drops the rest. One
 * timestamp is kept per listener instance and shared by every view the listener is set on.
 */
package garneRio.EduYunClient.support.layout;

import android.view.View;

/**
 * 单击事件的监听接口，防短时间多次出发
 */
public abstract class UnDoubleClickListener implements View.OnClickListener {
    /** default interval */
    static final int DOUBLE_CLICK_OFFSET = 200;

    private long lastTime = 0;
    @Override
    public void onClick(View view) {
        long time =System.currentTimeMillis();
        if (lastTime == 0) {//避免第一次整个去点
            onUnDoubleClick(view);
            lastTime = time;
            return;
        }
        long offset = time - lastTime;
        //如果偏移大于某个时间则允许
        if (offset > DOUBLE_CLICK_OFFSET) {
            onUnDoubleClick(view);
            lastTime = time;
        }
    }

    /**
     * 检测到不是双击动作之后回掉
     * @param view
     */
    public abstract void onUnDoubleClick(View view);
}
