/*
 * Replaces a list's contents with a new list, then tells a RecyclerView adapter which ranges were
 * inserted, removed or changed, instead of refreshing everything. The shorter overloads pass a
 * header count of 0 and no empty-state view. The notify methods work out the ranges from only the
 * old and new sizes. Each range is shifted by the header count so that positions skip the leading
 * header rows.
 */
package garneRio.EduYunClient.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * recycler工具类
 * 封装notifyItemChanged()
 * 具体如下：
 * 清空数据集，添加新数据集
 * 新数据集为空时显示view，否则隐藏view
 */
public class RecyclerUtil {

    /**
     * 刷新列表
     */
    public static <T> void updateRecycler(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, List<T> currentList,List<T> newList) {
        updateRecycler(adapter, currentList, newList, 0, null);
    }

    public static <T> void updateRecycler(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, List<T> currentList,List<T> newList, View noDataView) {
        updateRecycler(adapter, currentList, newList, 0, noDataView);
    }

    public static <T> void updateRecycler(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, List<T> currentList,List<T> newList, int headerItemCount, View noDataView) {
        // The old size has to be read before clear(), because the notify step needs the previous
        // count to build its ranges.
        int lastSize = currentList.size();
        currentList.clear();
        // A null new list counts as empty, so the list is only cleared and the empty view is
        // shown.
        int newSize = newList == null ? 0 : newList.size();
        if (newSize > 0) {
            currentList.addAll(newList);
        }
        if (noDataView != null)
            noDataView.setVisibility(newSize == 0 ? View.VISIBLE : View.GONE);
        notifyItemChanged(adapter, lastSize, newSize, headerItemCount);
    }

    public static void notifyItemChanged(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, int lastSize, int newSize) {
        notifyItemChanged(adapter, lastSize, newSize, 0);
    }

    /**
     * @param headerItemCount 列表将会有几个头部
     */
    public static void notifyItemChanged(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, int lastSize, int newSize, int headerItemCount) {
        if (lastSize == 0) {
            if (newSize > 0) {
                adapter.notifyItemRangeInserted(headerItemCount, newSize);
            }
        } else {
            if (newSize == 0) {
                adapter.notifyItemRangeRemoved(headerItemCount, lastSize);
            } else {
                // Example: with header 1, old 5 and new 3, two rows are removed starting at
                // position 4, then positions 1 to 3 are marked changed.
                if (lastSize > newSize) {
                    adapter.notifyItemRangeRemoved(headerItemCount + newSize, lastSize - newSize);
                    adapter.notifyItemRangeChanged(headerItemCount, newSize);
                    return;
                } else if (lastSize < newSize) {
                    // Example: with header 0, old 2 and new 4, two rows are inserted at position
                    // 2, then positions 0 to 1 are marked changed.
                    adapter.notifyItemRangeInserted(headerItemCount + lastSize, newSize - lastSize);
                    adapter.notifyItemRangeChanged(headerItemCount, lastSize);
                    return;
                }
                // When the sizes are equal, every row is reported changed and none is added or
                // removed.
                adapter.notifyItemRangeChanged(headerItemCount, lastSize);
            }
        }
    }
}
