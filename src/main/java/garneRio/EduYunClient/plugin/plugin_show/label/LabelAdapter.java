/*
 * Feeds a RecyclerView with plain text labels. notifyChanged flattens the type names and then the
 * phase names into one string list and refreshes the view. onCreateViewHolder builds a FilterView
 * styled from dimension resources and the color given to the constructor, and onBindViewHolder
 * writes the string at each position into its LabelHolder.
 */
package garneRio.EduYunClient.plugin.plugin_show.label;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.view.FilterView;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.TypeID;

public class LabelAdapter extends RecyclerView.Adapter<LabelHolder> {
    private final List<String> mStrs = new ArrayList<>();
    private int mTextColor;
    private Context mContext;

    public LabelAdapter(Context context, int textColor) {
        super();
        mContext = context;
        mTextColor = textColor;
    }

    public void notifyChanged(List<TypeID> type_ids, List<PhaseID> label_ids) {
        // Clearing first makes each call replace the labels rather than append to them; a null
        // list adds nothing, so passing two nulls leaves an empty adapter.
        mStrs.clear();
        if (type_ids != null) {
            for (TypeID typeID : type_ids) {
                mStrs.add(typeID.type_name);
            }
        }
        if (label_ids != null) {
            for (PhaseID phaseID : label_ids) {
                mStrs.add(phaseID.phase_name);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterView view = new FilterView(mContext);
        Resources r = mContext.getResources();
        // The left padding is reused for the right and the top padding for the bottom, so every
        // label is padded symmetrically.
        int padding = r.getDimensionPixelOffset(R.dimen.show_item_filter_text_padding_left);
        int paddingTop = r.getDimensionPixelOffset(R.dimen.show_item_filter_text_padding_top);
        view.setPadding(padding, paddingTop,
                padding, paddingTop);
        view.setTextColor(mTextColor);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing the value
        // as sp would scale it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.show_item_text));
        return new LabelHolder(view);
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        holder.setText(mStrs.get(position));
    }

    @Override
    public int getItemCount() {
        return mStrs.size();
    }
}
