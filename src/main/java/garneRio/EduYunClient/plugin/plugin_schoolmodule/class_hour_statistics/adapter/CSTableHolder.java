/*
 * Base holder for one table row. setTable stores the row, then calls the checkBottom and
 * updateTableValue hooks in that order, and subclasses override those hooks. As an
 * onRequestObjectListener it also receives upload results and redraws only if the result is for
 * the row it still shows.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;

public abstract class CSTableHolder extends RecyclerView.ViewHolder implements onRequestObjectListener<CSDetailTable> {
    public Context mContext;
    public CSDetailTable table;
    //小数位数
    static final int INPUT_DECIMAL_COUNT = 2;
    boolean canEdit;

    public CSTableHolder(View itemView, boolean canEdit) {
        super(itemView);
        this.canEdit = canEdit;
        mContext = itemView.getContext().getApplicationContext();
    }

    public void setTable(CSDetailTable table, boolean bottom) {
        this.table = table;
        checkBottom(bottom);
        updateTableValue();
    }

    public void updateTableValue() {

    }

    public void checkBottom(boolean bBottom) {

    }

    /**
     * A holder can be rebound while an upload is pending, so the identity check stops a late
     * result from overwriting another row's fields; the message is shown either way.
     */
    @Override
    public void onRequestObject(CSDetailTable o, String msg) {
        if (o != null) {
            if (o == table) {
                updateTableValue();
            }
            EduYunClientApp.getInstance(mContext).showMessage(msg);
        }
    }
}
