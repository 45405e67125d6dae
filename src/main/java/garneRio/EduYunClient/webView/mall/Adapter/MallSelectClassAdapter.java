/*
 * Binds a list of MallClassEntity rows to checkbox items, each showing a class name and its chosen
 * flag. Row views are recycled through a ViewHolder kept in the view tag. A tap flips the entity's
 * flag in place and then asks the hosting selection activity to resync its select-all box, so the
 * context given to the constructor has to be that activity.
 */
package garneRio.EduYunClient.webView.mall.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;
import garneRio.EduYunClient.webView.mall.MallSelectClasslActivity;

public class MallSelectClassAdapter extends BaseAdapter {
    private Context context;
    /**
     * Set only by setInfoList, which stores the caller's list reference, so changes the caller
     * makes to it show up after notifyDataSetChanged.
     */
    private List<MallClassEntity> list;
    private LayoutInflater inflater;

    public MallSelectClassAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setInfoList(List<MallClassEntity> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem has no null guard and is only reached for
        // positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            view = inflater.inflate(R.layout.item_class_enter_school_select_class,viewGroup,false);
            viewHolder = new ViewHolder();
            viewHolder.className = view.findViewById(R.id.item_class_enter_school_select_class_name);
            viewHolder.divider = view.findViewById(R.id.class_enter_school_divider);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        // The first row hides its divider so no line sits above the list; the else branch is
        // needed because a recycled view keeps the visibility set for its earlier position.
        if (position == 0){
            viewHolder.divider.setVisibility(View.GONE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        MallClassEntity entity = (MallClassEntity)getItem(position);
        viewHolder.className.setText(entity.className);
        viewHolder.className.setChecked(entity.bChosed);
        // The listener is set again on every bind so it captures this position rather than the one
        // a recycled view was first bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder viewHolder = (ViewHolder)view.getTag();
                MallClassEntity entity = (MallClassEntity)getItem(position);
                // Toggling changes the entity object that the activity's list holds, so the
                // activity sees the new selection without any copy; the checkbox is updated
                // directly instead of rebinding the whole list.
                entity.bChosed = !entity.bChosed;
                list.get(position).bChosed = entity.bChosed;
                viewHolder.className.setChecked(entity.bChosed);
                ((MallSelectClasslActivity)context).checkAllSelected();
            }
        });
        return view;
    }

    class ViewHolder{
        CheckBox className;
        View divider;
    }
}
