/*
 * Applies the same 200 ms throttle separately for each view id, so one listener shared by several
 * views lets each id fire on its own schedule. Views without an id fall back to the parent class's
 * single timestamp. onClick is final, so subclasses only implement onUnDoubleClick.
 */
package garneRio.EduYunClient.support.layout;

import android.util.SparseArray;
import android.view.View;

public abstract class UnDoubleClickListenerEx extends UnDoubleClickListener {

    private SparseArray<Long> lastTimeArray = new SparseArray<>();

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == View.NO_ID){
            super.onClick(view);
            return;
        }
        long time = System.currentTimeMillis();
        // The default of 0 marks an id that was never clicked, so its first click always passes.
        long lastTime = lastTimeArray.get(id,0l);
        if (lastTime == 0) {//避免第一次整个去点
            onUnDoubleClick(view);
            lastTimeArray.put(id,time);
            return;
        }

        long offset = time - lastTime;
        //如果偏移大于某个时间则允许
        if (offset > DOUBLE_CLICK_OFFSET) {
            onUnDoubleClick(view);
            lastTimeArray.put(id,time);
        }
    }
}
