/*
 * Backs a RecyclerView of picture rows for a list of strings, with each row inflated from the
 * repair picture item layout and holding one ImageView. The row count is one more than the list
 * size. Binding leaves each row as it was inflated.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;

public class GoodsRequestAdapter extends RecyclerView.Adapter<GoodsRequestAdapter.GoodsRequestViewHolder> {
    private List<String> list = null;

    GoodsRequestAdapter(Context context, List<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public GoodsRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView, not the inflater, adds the row to parent,
        // while parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rapir_pic_list, parent, false);
        return new GoodsRequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsRequestViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // For a list of 3 strings this reports 4 rows. The list must be non-null here, since the
        // constructor stores whatever it is given.
        return list.size() + 1;//最后一个附加张
    }

    /**
     * This is an inner, non-static class, so the holder can reach the adapter's list field.
     */
    class GoodsRequestViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public GoodsRequestViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            getAdapterPosition();
            list.size();
        }
    }
}
