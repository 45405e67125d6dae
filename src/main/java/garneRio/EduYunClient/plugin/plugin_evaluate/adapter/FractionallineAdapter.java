/*
 * Binds a list of PointLine rows to a RecyclerView and hands each row to
 * FractionallineHolder.setContent. Every row uses one inflated item_fractionalline view. The list
 * is held by reference and can only be swapped through updataList. The item count reads the
 * current reference on every call.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 院校分数线列表：每行为年份、平均分、平均位次、科类、录取批次。
 */
public class FractionallineAdapter extends RecyclerView.Adapter<FractionallineHolder> {

    private Context mContext;
    private List<PointLineResult.PointLine> mList;

    public FractionallineAdapter(Context context, List<PointLineResult.PointLine> list) {
        mContext = context;
        mList = list;
    }

    /**
     * 不刷新列表，调用方需 notifyDataSetChanged
     */
    public void updataList(List<PointLineResult.PointLine> list) {
        mList = list;
    }

    @NonNull
    @Override
    public FractionallineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FractionallineHolder(LayoutInflater.from(mContext).inflate(R.layout.item_fractionalline, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FractionallineHolder holder, int position) {
        // Position stays in range only while mList matches the count last reported, so the caller
        // must notify after any swap before the next bind.
        holder.setContent(mList.get(position));
    }

    @Override
    public int getItemCount() {
        // Reports zero whenever ListUtil.isEmpty says the list is empty, so mList.size() is
        // reached only for a list that check accepts.
        return ListUtil.isEmpty(mList) ? 0 : mList.size();
    }
}
