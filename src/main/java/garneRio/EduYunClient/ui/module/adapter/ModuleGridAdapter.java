/*
 * Binds a list of module entries into a grid of tappable icons, one grid cell per list element.
 * getView reuses recycled item views through a ViewHolder kept in the view tag and sizes each icon
 * from the page width given at construction. Modules not under management get a red-point or
 * new-label badge, and each icon gets a pressed-state drawable from StateListDrawableUtil. Tapping
 * an item goes through switchSkip to SkipActivityUtil, which opens that module.
 */
package garneRio.EduYunClient.ui.module.adapter;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.StateListDrawableUtil;

/**
 * 校园集锦的adapter
 */

public class ModuleGridAdapter extends BaseAdapter {
    private Activity mContext;
    private LayoutInflater mInflater;
    private List<ModuleEntity> modules;
    /**
     * Page width in pixels. Each icon is sized from it as width/8 by width/7, using integer
     * division.
     */
    private int mPageWidth;

    public ModuleGridAdapter(Activity context, List<ModuleEntity> modules, int width) {
        this.mContext = context;
        this.modules = modules;
        this.mInflater = LayoutInflater.from(context);
        mPageWidth = width;
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh inflation looks up the child views; a recycled view gets its holder back
        // from the tag. Every property below must therefore be set again on each bind, or a
        // recycled view keeps the previous module's state.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_module, parent, false);
            holder = new ViewHolder();
            holder.home_item_module_layout = (LinearLayout) convertView.findViewById(R.id.home_item_module_layout);
            holder.iv_add_remove = (ImageView) convertView.findViewById(R.id.iv_add_remove);
            holder.all_item_module_img = (ImageView) convertView.findViewById(R.id.all_item_module_img);
            holder.all_item_module_name = (TextView) convertView.findViewById(R.id.all_item_module_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ModuleEntity item = (ModuleEntity) getItem(position);
        // Example: with mPageWidth 720 the icon is 90 wide and 102 tall, since 720/7 = 102.857
        // truncates to 102.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mPageWidth / 8, mPageWidth / 7);
        holder.all_item_module_img.setLayoutParams(layoutParams);
        holder.all_item_module_name.setText(item.module_name + "\n");
        // Badges appear only when save_manage is 0, and a pending message (red point) wins over
        // the new label. INVISIBLE keeps the badge's space, so item layouts stay aligned whether
        // or not a badge shows.
        if (item.save_manage == 0) {
            if (item.isExistMsg == 1) {
                holder.iv_add_remove.setImageResource(R.drawable.redpoint);
                holder.iv_add_remove.setVisibility(View.VISIBLE);
            } else if (item.has_new == 1) {
                holder.iv_add_remove.setImageResource(R.drawable.new_label);
                holder.iv_add_remove.setVisibility(View.VISIBLE);
            } else {
                holder.iv_add_remove.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.iv_add_remove.setVisibility(View.INVISIBLE);
        }

        // A new selector is built on each bind. The callback receives the same image view passed
        // in and puts the finished drawable on it.
        new StateListDrawableUtil().createSelector(mContext, item, holder.all_item_module_img, new StateListDrawableUtil.OnStateListAbleListener() {
            @Override
            public void setSelector(StateListDrawable stateListDrawable, View view) {
                ImageView iv = (ImageView) view;
                iv.setImageDrawable(stateListDrawable);
            }
        });

        // Setting the listener on every bind replaces the one a recycled view held, so a tap opens
        // the module now shown at this position.
        holder.home_item_module_layout.setOnClickListener(new UnDoubleClickListener() {

            @Override
            public void onUnDoubleClick(View v) {
                switchSkip(item);
            }

        });
        return convertView;
    }

    /**
     * Module 8 is opened by its id alone with a null entity; every other module is started with
     * its full entry.
     */
    private void switchSkip(ModuleEntity item) {
        if (item.module_id != 8) {
            SkipActivityUtil.startModuleWithEntity(mContext, item);
        }else{
            SkipActivityUtil.startModuleEntity(mContext, 8, null);
        }
    }

    /**
     * Caches the child views of one inflated item so findViewById runs only once per view.
     */
    static class ViewHolder {
        LinearLayout home_item_module_layout;
        ImageView iv_add_remove;
        ImageView all_item_module_img;
        TextView all_item_module_name;
    }
}
