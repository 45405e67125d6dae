/*
 * Binds module entries into a grid for the screens where modules are added to or removed from the
 * user's set, with no badges. Like ModuleGridAdapter, it reuses item views through a ViewHolder
 * and sizes icons from the page width. For managed modules it shows an add or a remove button,
 * chosen by the adapter type. A button tap does not change the list itself; it sends the tapped
 * entry with a message code to the EduHandler given at construction.
 */
package garneRio.EduYunClient.ui.module.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.net.handler.EduHandler;
import garneRio.EduYunClient.util.StateListDrawableUtil;

/**
 * 1.无动画无提示，
 * 2.适用于增加，删除模块界面（增加，删除）
 */

public class ModuleGridNoRFAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ModuleEntity> modules;
    private int mAdapterType;//0显示删除按钮，其他显示添加按钮
    /**
     * Receives the add or remove request for a tapped entry. It must be non-null whenever a
     * managed module is shown, since the click handlers call it directly.
     */
    private EduHandler mEduHandler;
    private int mPageWidth;

    public ModuleGridNoRFAdapter(Context context, List<ModuleEntity> modules, int type, int width, EduHandler handler) {
        this.mContext = context;
        this.modules = modules;
        this.mInflater = LayoutInflater.from(context);
        mAdapterType = type;
        mPageWidth = width;
        mEduHandler = handler;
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
        // Child views are looked up only on inflation, and a recycled view returns its holder from
        // the tag. Each visible property below is therefore set again on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_module, parent, false);
            holder = new ViewHolder();
            holder.all_item_module_img = (ImageView) convertView.findViewById(R.id.all_item_module_img);
            holder.module_rl = (RelativeLayout) convertView.findViewById(R.id.module_rl);
            holder.iv_add_remove = (ImageView) convertView.findViewById(R.id.iv_add_remove);
            holder.all_item_module_name = (TextView) convertView.findViewById(R.id.all_item_module_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ModuleEntity item = (ModuleEntity) getItem(position);
        // The background is reset to white on each bind so a recycled item never shows a color
        // left over from earlier use.
        holder.module_rl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        holder.all_item_module_name.setText(item.module_name);

        // Same sizing as the other grid adapter: a page width of 720 gives a 90 by 102 icon.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mPageWidth / 8, mPageWidth / 7);
        holder.all_item_module_img.setLayoutParams(layoutParams);

        new StateListDrawableUtil().createSelector(mContext, item, holder.all_item_module_img, new StateListDrawableUtil.OnStateListAbleListener() {
            @Override
            public void setSelector(StateListDrawable stateListDrawable, View view) {
                ImageView iv = (ImageView) view;
                iv.setImageDrawable(stateListDrawable);
            }
        });

        // Unmanaged modules (save_manage 0) get GONE, which drops the button's space. Managed
        // modules keep the space and show the button only when can_be_edit is nonzero.
        if (item.save_manage == 0) {
            holder.iv_add_remove.setVisibility(View.GONE);
        } else {
            if (item.can_be_edit == 0) {
                holder.iv_add_remove.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_add_remove.setVisibility(View.VISIBLE);
            }

            // Type 0 sends message code 983058 and any other type sends 983059, each with the
            // tapped entry as payload. The listener is replaced on each bind, so a recycled view
            // reports its current entry.
            if (mAdapterType == 0) {
                holder.iv_add_remove.setImageResource(R.drawable.remove);
                holder.iv_add_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEduHandler.sendMessage(983058, item);
                    }
                });
            } else {
                holder.iv_add_remove.setImageResource(R.drawable.add);
                holder.iv_add_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEduHandler.sendMessage(983059, item);
                    }
                });
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView all_item_module_img;
        ImageView iv_add_remove;
        TextView all_item_module_name;
        RelativeLayout module_rl;
    }
}
