/*
 * Binds one row of the manual attendance statistics list. It keeps the row's ManualItemData and
 * sends taps to a single listener. A tap on the whole row calls onClickItem. A tap on the optional
 * check view calls onClickItemCheck when the listener implements the extended interface, and
 * onClickItem otherwise. Both paths pass the position at tap time, so setData and
 * setOnClickItemListener must be called before the user taps, or the listener receives a null
 * item.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class ManualItem extends RecyclerView.ViewHolder {
    public ImageView image;//年级和班级的箭头
    public TextView name;//年级和班级的名称
    public TextView number;//学生的出入校时间
    public ManualItemData mData;
    public View check;
    public onClickItemListener listener;

    public ManualItem(View view) {
        super(view);
        image = view.findViewById(R.id.item_iamge);
        name = view.findViewById(R.id.item_name);
        number = view.findViewById(R.id.item_number);
        check = view.findViewById(R.id.item_check);
        // The listener field is read when the tap fires, not when this click handler is
        // registered, so a listener set later still takes effect.
        view.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                if (listener != null) {
                    listener.onClickItem(mData, getLayoutPosition());
                }
            }
        });
        // The check view is optional in the layout; rows without one only get the whole-row click.
        if (check != null) {
            check.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (listener != null) {
                        // The position is read at tap time, so it matches the current adapter
                        // layout even after rows were inserted or removed.
                        int return_type = getLayoutPosition();
                        if (listener instanceof onClickItemExListener) {
                            ((onClickItemExListener) listener).onClickItemCheck(mData, return_type);
                        } else {
                            listener.onClickItem(mData, return_type);
                        }
                    }
                }
            });
        }
    }

    public void setData(ManualItemData data) {
        if (this.mData != data) {
            this.mData = data;
        }
    }

    /**
     * Rotation is 90 degrees when the row is open and 0 when closed; a layout without the image
     * ignores the call.
     */
    public void updateArrow(boolean is_open) {
        if (image != null) {
            if (is_open) {
                image.setRotation(90);
            } else {
                image.setRotation(0);
            }
        }
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        this.listener = listener;
    }

    public interface onClickItemListener {
        void onClickItem(ManualItemData itemData, int return_type);
    }

    /**
     * Listeners that implement this variant receive check-view taps separately; plain listeners
     * get them through onClickItem instead.
     */
    public interface onClickItemExListener extends onClickItemListener {
        void onClickItemCheck(ManualItemData itemData, int return_type);
    }
}
