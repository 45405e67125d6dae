/*
 * Shows a selectable list of daily attendance items in a RecyclerView and records the picked ones
 * in two sets the caller supplies, one of ids and one of names. Each row takes its text from
 * dailyTypeslist, which the caller fills. The item whose id is checked for selection comes from
 * one of the static lists in AttMoveTeaDailyEntity, chosen by option_type, at the same position.
 * Clicks, selectedAll and cancelAll change the sets and then redraw only the icon through a
 * Boolean payload. When selectSet is null the adapter only displays items: icons are hidden and
 * rows get no click handler.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;

public class SelectDailyTimeAdapter extends RecyclerView.Adapter<SelectDailyTimeAdapter.SelectDailyTimeHolder> {
    private Activity mActivity;
    private List<String> selectList;
    private List<String> selectContentList;
    /**
     * Filled by the caller; getItemCount uses its size, so it sets how many rows exist, and it
     * must line up by position with the static list that option_type selects.
     */
    public final List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> dailyTypeslist = new ArrayList<>();
    private onDailyTimeClickListener clickListener;
    /**
     * The caller's set is stored as given, so every add and remove here changes it directly. A
     * null set switches selection off; when it is non-null, selectSet_name must be non-null too,
     * since both are updated together with only this one checked.
     */
    private final Set<Integer> selectSet;
    private final Set<String> selectSet_name;

    /**
     * option_type picks the source list for each bind; selectList and selectContentList, if given,
     * hold the ids and names to preselect on the first bind.
     */
    public SelectDailyTimeAdapter(Activity mActivity, @Nullable onDailyTimeClickListener clickListener, @Nullable Set<Integer> selectSet, @Nullable Set<String> selectSet_name
            , int option_type, List<String> selectList, List<String> selectContentList) {
        this.mActivity = mActivity;
        this.clickListener = clickListener;
        this.selectSet = selectSet;
        this.selectSet_name = selectSet_name;
        this.option_type = option_type;
        this.selectList = selectList;
        this.selectContentList = selectContentList;
    }

    @NonNull
    @Override
    public SelectDailyTimeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity)
                .inflate(R.layout.activity_select_attmovedaily_time_item, parent, false);
        return new SelectDailyTimeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDailyTimeHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise each Boolean payload only redraws
        // the icon, which is how the notifyItemRangeChanged calls in selectedAll and cancelAll
        // leave the row text alone.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object obj : payloads) {
                if (obj instanceof Boolean) {
                    updateSelected(holder, (Boolean) obj);
                }
            }
        }
    }

    private void updateSelected(SelectDailyTimeHolder holder, boolean isSelect) {
        holder.select_icon.setImageResource(isSelect ? R.drawable.choice : R.drawable.no_choice);
    }

    /**
     * Adds every id and name from dailyTypeslist, then redraws all rows as selected; does nothing
     * when selectSet is null.
     */
    public void selectedAll() {
        if (selectSet == null) {
            return;
        }
        for (AttMoveTeaDailyEntity.AttMoveTeaDailyType item : dailyTypeslist) {
            selectSet.add(item.id);
            selectSet_name.add(item.name);
        }
        notifyItemRangeChanged(0, getItemCount(), true);
    }
    

    public void cancelAll() {
        if (selectSet == null) {
            return;
        }
        // Both sets are emptied, including entries that came from the preselection lists.
        selectSet.clear();
        selectSet_name.clear();
        notifyItemRangeChanged(0, getItemCount(), false);
    }

    /**
     * Compared against SelectAttMoveDailyIntentData.ATT_LIST and GROUP_LIST in onBindViewHolder.
     */
    private int option_type;
    /**
     * Makes the preselection copy run once per adapter instead of on every bind.
     */
    private boolean preselectCopied;

    @Override
    public void onBindViewHolder(@NonNull SelectDailyTimeHolder holder, int position) {
        if (option_type == SelectAttMoveDailyIntentData.ATT_LIST) {
            teaDailyType = AttMoveTeaDailyEntity.att_list.get(position);
        } else if (option_type == SelectAttMoveDailyIntentData.GROUP_LIST) {
            teaDailyType = AttMoveTeaDailyEntity.teacher_group_list.get(position);
        }
        // The holder keeps the bound item so its click handler toggles the right id.
        holder.dailyType = teaDailyType;
        holder.tv_attdaily_time_item.setText(dailyTypeslist.get(position).name);
        // This copy calls selectSet.add with no null check, so a non-null selectList needs a
        // non-null selectSet.
        if (selectList != null && !preselectCopied) {
            preselectCopied = true;
            // The first bind copies the whole preselected list into the sets. Entries are parsed with
            // Integer.parseInt, so each non-empty entry must be a decimal int, and
            // selectContentList must be at least as long as selectList.
            for (int i = 0; i < selectList.size(); i++) {
                if (!TextUtils.isEmpty(selectList.get(i))) {
                    selectSet.add(Integer.parseInt(selectList.get(i)));
                    selectSet_name.add(selectContentList.get(i));
                }
            }
        }
        // The icon follows the current selection held in selectSet.
        if (selectSet != null && teaDailyType != null) {
            // Example: if selectSet holds 3 and the item at this position has id 3, the icon shows
            // the chosen image.
            updateSelected(holder, selectSet.contains(teaDailyType.id));
        }
    }

    /**
     * Shared across binds; holds the item most recently looked up by onBindViewHolder.
     */
    AttMoveTeaDailyEntity.AttMoveTeaDailyType teaDailyType;

    @Override
    public int getItemCount() {
        return dailyTypeslist.size();
    }

    class SelectDailyTimeHolder extends RecyclerView.ViewHolder {
        ImageView select_icon;
        TextView tv_attdaily_time_item;
        public AttMoveTeaDailyEntity.AttMoveTeaDailyType dailyType;

        SelectDailyTimeHolder(View view) {
            super(view);
            // The handler is attached only when selection is on; with selectSet null, taps on a
            // row do nothing.
            if (selectSet != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dailyType stays null until the first bind, so a tap before then changes
                        // nothing.
                        if (dailyType != null) {
                            if (selectSet.contains(dailyType.id)) {
                                selectSet.remove(dailyType.id);
                                // Names are kept in a Set, so two items with the same name share
                                // one entry, and deselecting either one removes it.
                                selectSet_name.remove(dailyType.name);
                                updateSelected(SelectDailyTimeHolder.this, false);
                            } else {
                                selectSet.add(dailyType.id);
                                selectSet_name.add(dailyType.name);
                                updateSelected(SelectDailyTimeHolder.this, true);
                            }
                            // The listener runs after the sets and the icon have changed, so it
                            // sees the new selection; it gets the row's layout position.
                            if (dailyType != null && clickListener != null) {
                                clickListener.onDailyTimeClick(getLayoutPosition(), dailyType);
                            }
                        }
                    }
                });
            }
            select_icon = (ImageView) view.findViewById(R.id.iv_attdaily_time_item);
            select_icon.setVisibility(selectSet == null ? View.GONE : View.VISIBLE);
            tv_attdaily_time_item = (TextView) view.findViewById(R.id.tv_attdaily_time_item);
        }
    }

    public interface onDailyTimeClickListener {
        void onDailyTimeClick(int position, AttMoveTeaDailyEntity.AttMoveTeaDailyType dailyType);
    }
}
