/*
 * Feeds a flat list of CSDetailTable rows to a RecyclerView and turns each row into a title, a
 * three-field item or an "other" holder. The same canEdit flag goes to every holder. Each bind
 * also tells the holder whether its row closes a group, so the holder can round its bottom.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailOtherTable;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;

public class CSTableAdapter extends RecyclerView.Adapter<CSTableHolder> {
    private boolean canEdit;
    public CSTableAdapter(List<CSDetailTable> tabels, boolean b) {
        this.tabels = tabels;
        canEdit = b;
    }

    private static final int TABLE_TYPE_TITLE = 0;
    private static final int TABLE_TYPE_ITEM = 1;
    private static final int TABLE_TYPE_OTHER = 2;

    @NonNull
    @Override
    public CSTableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TABLE_TYPE_TITLE) {
            return new CSTableHolderTitle(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cs_detail_table_item_title, parent, false), canEdit);
        } else if (viewType == TABLE_TYPE_ITEM) {
            return new CSTableHolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cs_detail_table_item_mcn, parent, false), canEdit);
        } else {
            return new CSTableHolderOther(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cs_detail_table_item_o, parent, false), canEdit);
        }
    }

    /**
     * id 0 is checked first, so a zero-id row is a title even if it is a CSDetailOtherTable.
     */
    @Override
    public int getItemViewType(int position) {
        CSDetailTable table = tabels.get(position);
        if (table.id == 0) {
            return TABLE_TYPE_TITLE;
        } else if (table instanceof CSDetailOtherTable) {
            return TABLE_TYPE_OTHER;
        } else {
            return TABLE_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CSTableHolder holder, int position) {
        // A row is a group's bottom when it is last or the next row is a title. The last-row test
        // short-circuits, so position + 1 is never read past the end. For ids [0, 5, 6, 0, 7],
        // rows 2 and 4 are bottoms.
        holder.setTable(tabels.get(position), position == getItemCount() - 1 || tabels.get(position + 1).id == 0);
    }

    private final List<CSDetailTable> tabels;

    @Override
    public int getItemCount() {
        return tabels.size();
    }
}
