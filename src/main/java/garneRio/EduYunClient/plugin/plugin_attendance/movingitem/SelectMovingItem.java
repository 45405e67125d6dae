/*
 * Backs one row of a selectable filter list for moving attendance, in one of two modes fixed at
 * construction. TYPE_ALL rows report any tap, while TYPE_PRIMARY rows also make the check image
 * clickable and show a title from an enum or type bean. The row keeps its bound object and passes
 * itself and that object to the listener. The listener can then read choose_id, getKeyId,
 * getParentId or getCanclik. updateSelected, CanClick and the visibility setters only change views
 * and flags.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.movingitem;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;

public class SelectMovingItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PRIMARY = 1;
    public int type;
    public TextView text;
    public ImageView arrow;
    public ImageView select;//勾选框
    public View divider;//分割线
    public View dividerB;//长的分割线
    public View dividerR;//短的分割线
    public View teacher_view;//老师调班的分割线
    public View paddingview;
    /**
     * Stays 0 until updateSelected is first called, so 0 means the row was never marked either
     * way.
     */
    public int choose_id = 0;//1为选中，其他为未选中
    private onClickItemListener itemListener;
    public Object object;

    public SelectMovingItem(int type, View view) {
        super(view);
        // Layouts that have a select_main area take clicks there; otherwise the whole row is the
        // click target.
        View view1 = view.findViewById(R.id.select_main);
        if (view1 == null) {
            view.setOnClickListener(this);
        } else {
            view1.setOnClickListener(this);
        }

        this.type = type;
        select = view.findViewById(R.id.select_image);
        // Only primary rows make the check image clickable here.
        if (this.type == TYPE_PRIMARY) {
            select.setOnClickListener(this);
        }

        text = view.findViewById(R.id.select_text);
        arrow = view.findViewById(R.id.select_arrow);
        divider = view.findViewById(R.id.select_divider);
        dividerB = view.findViewById(R.id.select_divider_b);
        dividerR = view.findViewById(R.id.select_divider_r);
        paddingview = view.findViewById(R.id.select_padding);
        teacher_view = view.findViewById(R.id.teacher_view);
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            // Primary rows report only taps whose view id is select_image or select_main. A
            // whole-row click on a layout without select_main reaches this method but is not
            // reported.
            if (type == TYPE_PRIMARY) {
                if (v.getId() == R.id.select_image) {
                    itemListener.onClickItem(this, object);
                }
                if (v.getId() == R.id.select_main) {
                    itemListener.onClickItem(this, object);
                }
            } else {
                // TYPE_ALL rows report every tap, whichever view was hit.
                itemListener.onClickItem(this, object);
            }
        }
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        itemListener = listener;
    }

    /**
     * The object is stored for every type, but the text is set only for primary rows bound to an
     * AttMoveGetEnum or AttMoveGetType; any other case leaves the old text.
     */
    public void setData(Object object) {
        this.object = object;
        if (object != null && type == TYPE_PRIMARY) {
            if (object instanceof AttMoveGetEnum) {
                // Enum names longer than four characters are cut to their first four characters
                // plus "..."; a six-character name shows four characters and the ellipsis.
                if (((AttMoveGetEnum) object).name.length() > 4) {
                    text.setText(((AttMoveGetEnum) object).name.substring(0, 4) + "...");
                } else {
                    text.setText(((AttMoveGetEnum) object).name);
                }

            } else if (object instanceof AttMoveGetType) {
                text.setText(((AttMoveGetType) object).name);
            }
        }
    }

    /**
     * The state is also recorded in choose_id: 1 when checked, -1 when not.
     */
    public void updateSelected(boolean checked) {
        if (checked) {
            select.setImageResource(R.drawable.invite_selected);
            choose_id = 1;
        } else {
            select.setImageResource(R.drawable.invite_unselected);
            choose_id = -1;
        }
    }

    /**
     * Rotation is 90 degrees when open and 0 when closed; a layout without the arrow ignores the
     * call.
     */
    public void updateArrow(boolean is_open) {
        if (arrow != null) {
            if (is_open) {
                arrow.setRotation(90);
            } else {
                arrow.setRotation(0);
            }
        }
    }

    public void setArrow(boolean visible) {
        if (arrow != null) {
            arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDivider(boolean visible) {
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPaddingDivider(boolean visible) {
        if (paddingview != null) {
            paddingview.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    //显示是最一级的选项，还是二级的选项
    private void showData(boolean is_one_item) {
        if (divider != null) {
            divider.setVisibility(is_one_item ? View.VISIBLE : View.GONE);
        }
        if (dividerR != null) {
            dividerR.setVisibility(is_one_item ? View.VISIBLE : View.GONE);
        }
        if (dividerB != null) {
            dividerB.setVisibility(is_one_item ? View.VISIBLE : View.GONE);
        }
        text.setVisibility(is_one_item ? View.VISIBLE : View.GONE);
        select.setVisibility(is_one_item ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the id of a bound type or enum bean, and 0 for any other object or when nothing is
     * bound.
     */
    public int getKeyId() {
        if (object != null) {
            if (object instanceof AttMoveGetType) {
                return ((AttMoveGetType) object).id;
            } else if (object instanceof AttMoveGetEnum) {
                return ((AttMoveGetEnum) object).id;
            }
        }
        return 0;
    }

    /**
     * Reads the parent from a class bean (grade_id) or a room bean (dorm_id); any other object
     * gives 0.
     */
    public int getParentId() {
        if (object != null) {
            if (object instanceof t_class) {
                return ((t_class) object).grade_id;
            } else if (object instanceof roomBean) {
                return ((roomBean) object).dorm_id;
            }
        }
        return 0;
    }

    /**
     * A can_chose of 0 disables the check image and sets the text to a very light grey; any other
     * value enables it with black text. The row's own click target is not disabled.
     */
    public void CanClick(AttMoveGetEnum id) {
        if (id.can_chose == 0) {//0是不可选，1是可选
            select.setEnabled(false);
            text.setTextColor(Color.rgb(240, 240, 244));
        } else {
            select.setEnabled(true);
            text.setTextColor(Color.BLACK);
        }
    }
    /**
     * Defaults to 1, meaning selectable, when the bound object is not an enum bean.
     */
    public int getCanclik(){
        if (object!=null&&object instanceof AttMoveGetEnum){
            return ((AttMoveGetEnum)object).can_chose;
        }
        return 1;
    }

    public interface onClickItemListener {
        void onClickItem(SelectMovingItem item, Object object);
    }

}
