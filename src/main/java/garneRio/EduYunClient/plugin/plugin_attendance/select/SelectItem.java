/*
 * Holds one selection row or grid cell and is shared by several pickers, since setData accepts
 * grades, classes, attendance entries, dorms and rooms. The constructor listens for clicks on the
 * select_main view, or the whole item view when it is absent, and for TYPE_PRIMARY also on the
 * check image. onClick sends a primary row's check-image click to onClickItem and any other
 * primary click to onClickOpen, while other types always go to onClickItem. The listener and
 * getKeyId/getParentId read the object stored by setData, which stays null until setData is
 * called.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.dormBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;

public class SelectItem extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Serves both as the RecyclerView view type and as the switch for click routing, text and
     * label handling.
     */
    public static final int TYPE_ALL = 0, TYPE_PRIMARY = 1, TYPE_SECONDARY = 2;
    public int type;

    public ImageView select, arrow;
    public TextView text;
    public View divider, dividerB, dividerR, paddingview;
    /**
     * The bound data item, handed to the listener on every click.
     */
    public Object object;

    private onClickItemListener itemListener;

    public SelectItem(int type, View view) {
        super(view);
        // With a select_main view only that area is clickable; otherwise the whole row is.
        View main = view.findViewById(R.id.select_main);
        if (main != null) {
            main.setOnClickListener(this);
        } else {
            view.setOnClickListener(this);
        }
        this.type = type;
        select = view.findViewById(R.id.select_image);
        // Only primary rows give the check image its own click, which keeps selecting apart from
        // expanding.
        if (this.type == TYPE_PRIMARY) {
            select.setOnClickListener(this);
        }
        text = view.findViewById(R.id.select_text);
        arrow = view.findViewById(R.id.select_arrow);
        divider = view.findViewById(R.id.select_divider);
        dividerB = view.findViewById(R.id.select_divider_b);
        dividerR = view.findViewById(R.id.select_divider_r);
        paddingview = view.findViewById(R.id.select_padding);
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            // Both click targets of a primary row arrive here and are told apart by view id.
            if (type == TYPE_PRIMARY) {
                if (v.getId() == R.id.select_image) {
                    itemListener.onClickItem(this, object);
                } else {
                    itemListener.onClickOpen(this, object);
                }
            } else {
                itemListener.onClickItem(this, object);
            }
        }
    }

    public void setOnClickItemListener(onClickItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A null object is stored but changes nothing shown; objects of unmatched types leave the text
     * as it was.
     */
    public void setData(Object object) {
        this.object = object;
        if (object != null) {
            switch (type) {
                case TYPE_PRIMARY:
                    if (object instanceof t_grade) {
                        text.setText(((t_grade) object).grade_name);
                    }else if (object instanceof AttendanceBean) {
                        text.setText(((AttendanceBean) object).name);
                    } else if (object instanceof dormBean) {
                        text.setText(((dormBean) object).dorm_name);
                    }
                    break;
                case TYPE_SECONDARY:
                    if (object instanceof t_class) {
                        t_class classBean = (t_class) object;
                        // An id of 0 marks a padding cell, whose text, check image and dividers
                        // are hidden.
                        boolean show = classBean.class_id != 0;
                        showData(show);
                        if (show) {
                            text.setText(classBean.class_name);
                        }
                    } else if (object instanceof roomBean) {
                        roomBean roomBean = (roomBean) object;
                        boolean show = roomBean.room_id != 0;
                        showData(show);
                        if (show) {
                            text.setText(roomBean.room_name);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * For the select-all row the label also switches between deselect-all and select-all text.
     */
    public void updateSelected(boolean isSelect) {
        if (isSelect) {
            select.setImageResource(R.drawable.invite_selected);
        } else {
            select.setImageResource(R.drawable.invite_unselected);
        }
        if (type == TYPE_ALL) {
            if (isSelect) {
                text.setText("取消全选");
            } else {
                text.setText("全选");
            }
        }
    }

    /**
     * Rotates the arrow 90 degrees while the group is open; rows without an arrow are unaffected.
     */
    public void updateArrow(boolean isOpen) {
        if (arrow != null) {
            if (isOpen) {
                arrow.setRotation(90);
            } else {
                arrow.setRotation(0);
            }
        }
    }

    public void setArrow(boolean show) {
        if (arrow != null) {
            arrow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setDivider(boolean isVisible) {
        if (divider != null) {
            divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPaddingDivider(boolean isVisible) {
        if (paddingview != null) {
            paddingview.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggles all parts of a secondary cell together, so a padding cell shows as blank space while
     * still filling its grid slot.
     */
    private void showData(boolean isShow) {
        if (divider != null) {
            divider.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (dividerR != null) {
            dividerR.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (dividerB != null) {
            dividerB.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        text.setVisibility(isShow ? View.VISIBLE : View.GONE);
        select.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the id of whichever known type is bound, or 0 for null or other objects.
     */
    public int getKeyId() {
        if (object != null) {
            if (object instanceof t_grade) {
                return ((t_grade) object).grade_id;
            } else if (object instanceof t_class) {
                return ((t_class) object).class_id;
            } else if (object instanceof AttendanceBean) {
                return ((AttendanceBean) object).id;
            } else if (object instanceof dormBean) {
                return ((dormBean) object).dorm_id;
            } else if (object instanceof roomBean) {
                return ((roomBean) object).room_id;
            }
        }
        return 0;
    }

    /**
     * Only classes and rooms have a parent, their grade id or dorm id; anything else gives 0.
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
     * Lets holders that never expand implement only onClickItem.
     */
    public static abstract class SimpleClickItemListener implements onClickItemListener {
        @Override
        public void onClickOpen(SelectItem selectItem, Object object) {
        }
    }

    /**
     * onClickItem gets selection clicks; onClickOpen is called only for clicks on a primary row
     * outside its check image.
     */
    public interface onClickItemListener {
        void onClickItem(SelectItem selectItem, Object object);

        void onClickOpen(SelectItem selectItem, Object object);
    }
}
