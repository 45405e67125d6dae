/*
 * A RecyclerView holder shared by the manual-attendance pickers. It can show an attendance type, a
 * struct parent or a struct child, and it reports taps along with the bound object. The type given
 * to the constructor fixes how setData draws the row. Primary rows show the name of a parent or
 * attendance bean. Secondary rows show a child bean and hide their contents when its s_id is 0. A
 * tap forwards the stored object, so setData must run first; getKeyId and getParentId read the
 * same object to give callers ids for matching rows.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructParentBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class ManualSelectItem extends RecyclerView.ViewHolder {
    public static final int TYPE_PRIMARY = 1, TYPE_SECONDARY = 2;//一级和二级
    public int type;
    public TextView text;
    public ImageView arrow;
    /**
     * The arrow and dividers may be missing from a layout, so every method that touches them
     * checks for null first, unlike text.
     */
    public View divider, dividerB, dividerR;
    /**
     * Last value passed to setData; handed to the click listener and read by the id getters.
     */
    public Object object;

    private onClickItemListener itemListener;

    public ManualSelectItem(View itemView) {
        // Defaults to primary rendering.
        this(TYPE_PRIMARY, itemView);
    }

    public ManualSelectItem(int type, View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.select_main);
        UnDoubleClickListener listener = new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // object is read at tap time, so a rebound holder reports its current data; with
                // no listener set, taps do nothing.
                if (itemListener != null)
                    itemListener.onClickItem(ManualSelectItem.this, object);
            }
        };
        // The tap target is the select_main child when the layout has one, otherwise the whole
        // row.
        if (view == null)
            itemView.setOnClickListener(listener);
        else
            view.setOnClickListener(listener);
        this.type = type;
        text = (TextView) itemView.findViewById(R.id.select_text);
        arrow = (ImageView) itemView.findViewById(R.id.select_arrow);
        divider = itemView.findViewById(R.id.select_divider);
        dividerB = itemView.findViewById(R.id.select_divider_b);//分割线
        dividerR = itemView.findViewById(R.id.select_divider_r);
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        this.itemListener = listener;
    }

    public void setData(Object object) {
        this.object = object;
        // Null data is stored, but the views keep their previous content.
        if (this.object != null) {
            switch (type) {
                case TYPE_PRIMARY:
                    // A primary row accepts a parent or an attendance bean; any other class leaves
                    // the text unchanged.
                    if (this.object instanceof AttendanceManualStructParentBean) {
                        AttendanceManualStructParentBean parentBean = (AttendanceManualStructParentBean) this.object;
                        text.setText(parentBean.name);
                    } else if (this.object instanceof AttendanceManualBean) {
                        AttendanceManualBean manualBean = (AttendanceManualBean) this.object;
                        text.setText(manualBean.name);
                    }
                    break;
                case TYPE_SECONDARY:
                    if (this.object instanceof AttendanceManualStructChildBean) {
                        AttendanceManualStructChildBean childBean = (AttendanceManualStructChildBean) this.object;
                        // A child with s_id 0 is drawn as a blank cell: its text and dividers are
                        // hidden, and they show again when a real child is bound.
                        boolean has = childBean.s_id != 0;
                        showData(has);
                        if (has) {
                            text.setText(childBean.name);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns p_id for a parent, s_id for a child and id for an attendance type; null or any other
     * object gives 0.
     */
    public int getKeyId() {
        int id = 0;
        if (object != null) {
            if (object instanceof AttendanceManualStructParentBean) {
                AttendanceManualStructParentBean parentBean = (AttendanceManualStructParentBean) this.object;
                id = parentBean.p_id;
            } else if (object instanceof AttendanceManualStructChildBean) {
                AttendanceManualStructChildBean childBean = (AttendanceManualStructChildBean) this.object;
                id = childBean.s_id;
            } else if (object instanceof AttendanceManualBean) {
                AttendanceManualBean manualBean = (AttendanceManualBean) this.object;
                id = manualBean.id;
            }
        }
        return id;
    }

    public int getParentId() {
        int id = 0;
        if (object != null) {
            if (object instanceof AttendanceManualStructChildBean) {
                AttendanceManualStructChildBean childBean = (AttendanceManualStructChildBean) this.object;
                // Only children have a parent id; anything else gives 0.
                id = childBean.parent.p_id;
            }
        }
        return id;
    }

    public void updateArrow(boolean expand) {
        if (arrow != null) {
            // An expanded row turns the arrow 90 degrees; a collapsed row sets it back to 0.
            if (expand) {
                arrow.setRotation(90);
            } else {
                arrow.setRotation(0);
            }
        }
    }

    public void setArrow(boolean show) {
        if (arrow != null)
            arrow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setDivider(boolean show) {
        if (divider != null)
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Used only by secondary rows. text is not null-checked, so their layouts must contain
     * select_text.
     */
    private void showData(boolean show) {
        if (divider != null)
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        if (dividerR != null)
            dividerR.setVisibility(show ? View.VISIBLE : View.GONE);
        if (dividerB != null)
            dividerB.setVisibility(show ? View.VISIBLE : View.GONE);
        text.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public interface onClickItemListener {
        void onClickItem(ManualSelectItem item, Object object);
    }
}
