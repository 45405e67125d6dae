/*
 * Binds module entries to a RecyclerView, showing for each an icon with a pressed-state selector,
 * its name and an unread count, and opening the module when the item is tapped. Data enters only
 * through setData, and only the first five entries are ever shown.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.StateListDrawableUtil;

public class EducationHomeAdapter extends RecyclerView.Adapter<EducationHomeAdapter.EducationViewHolder> {
    /**
     * Never replaced, only updated through RecyclerUtil.updateRecycler in setData, so the list
     * read by onBindViewHolder is always this same reference.
     */
    private final List<ModuleEntity> mList = new ArrayList<>();
    private Activity mActivity;

    EducationHomeAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public void setData(List<ModuleEntity> outList) {
        RecyclerUtil.updateRecycler(this, mList, outList);
    }

    @NonNull
    @Override
    public EducationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new EducationViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_education_home,
                viewGroup, false), mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull EducationViewHolder viewHolder, int i) {
        final ModuleEntity item = mList.get(i);
        // Stores the bound entity on the holder so the click listener, created once in the
        // constructor, opens the item currently shown in this recycled view.
        viewHolder.moduleEntity = item;
        viewHolder.mTv_module.setText(item.module_name);
        // Zero or negative counts hide the badge with INVISIBLE, which keeps its space. Counts
        // from 1 to 99 show the number, and anything above, such as 120, shows "…" so the badge
        // text stays short.
        if (item.isExistMsg <= 0) {
            viewHolder.mUnread.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mUnread.setVisibility(View.VISIBLE);
            if (item.isExistMsg > 99) {
                viewHolder.mUnread.setText("…");
            } else {
                viewHolder.mUnread.setText(String.valueOf(item.isExistMsg));
            }
        }
        new StateListDrawableUtil().createSelector(mActivity, item, viewHolder.iv_module, new StateListDrawableUtil.OnStateListAbleListener() {
            @Override
            public void setSelector(StateListDrawable selector, View normalView) {
                ((ImageView) normalView).setImageDrawable(selector);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the list at five items; e.g. eight modules give a count of 5, and only positions 0
        // to 4 are bound.
        return Math.min(mList.size(), 5);
    }

    static class EducationViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_module;
        private TextView mTv_module;
        private TextView mUnread;
        private Activity mActivity;
        private ModuleEntity moduleEntity;

        EducationViewHolder(View itemView, final Activity activity) {
            super(itemView);
            mActivity = activity;
            iv_module = itemView.findViewById(R.id.iv_module);
            mTv_module = itemView.findViewById(R.id.tv_module);
            mUnread = itemView.findViewById(R.id.iv_module_unread);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // moduleEntity is null until the first bind, so a tap before then does
                    // nothing.
                    if (moduleEntity != null)
                        SkipActivityUtil.startModuleWithEntity(mActivity, moduleEntity);
                }
            });
        }
    }


}
