/*
 * Backs a list of selectable filter entries in which each row shows a check icon and a name.
 * Subclasses decide the selection state through isChecked and the click reaction through
 * onClickItem. getView reuses rows through a ViewHolder kept in the view tag. The click listener
 * set on a freshly inflated row reads the holder's current position, so a recycled row acts on the
 * item it shows now.
 */
package garneRio.EduYunClient.plugin.plugin_show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.TypeID;

public abstract class FilterAdapter<T> extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, so the count and items follow whatever the caller's list holds at each
     * call.
     */
    private final List<T> objects;

    public FilterAdapter(Context context, List<T> list) {
        mContext = context;
        objects = list;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder h;
        if (convertView != null) {
            view = convertView;
            h = (ViewHolder) view.getTag();
        } else {
            h = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.view_filter_item, parent, false);
            h.image = view.findViewById(R.id.item_image);
            h.name = view.findViewById(R.id.item_name);
            view.setTag(h);
            // The listener is set only once per inflated row. After onClickItem it asks isChecked
            // again, so the icon flips at once without a full data refresh.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder) v.getTag();
                    if (h != null) {
                        T t = getItem(h.position);
                        onClickItem(t);
                        if (isChecked(t)) {
                            h.image.setImageResource(R.drawable.invite_selected);
                        } else {
                            h.image.setImageResource(R.drawable.invite_unselected);
                        }
                    }
                }
            });
        }
        // Updated on every bind, reused rows included, so the click listener above finds the row's
        // current item.
        h.position = position;
        T t = getItem(position);
        if (isChecked(t)) {
            h.image.setImageResource(R.drawable.invite_selected);
        } else {
            h.image.setImageResource(R.drawable.invite_unselected);
        }
        // Only TypeID and PhaseID supply a label; for any other element type the name view keeps
        // whatever text it had before.
        if (t instanceof TypeID) {
            h.name.setText(((TypeID) t).type_name);
        } else if (t instanceof PhaseID) {
            h.name.setText(((PhaseID) t).phase_name);
        }
        return view;
    }

    private static class ViewHolder {
        ImageView image;
        TextView name;
        int position;
    }

    public abstract void onClickItem(T t);

    public abstract boolean isChecked(T t);
}
