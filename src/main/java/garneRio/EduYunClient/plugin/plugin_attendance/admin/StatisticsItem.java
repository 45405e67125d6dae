/*
 * Binds one row of the attendance statistics list. setData reads the bean wrapped in a
 * StatisticsItemData and fills the name, number, remark and edit icon according to whether the
 * bean is a grade, class, attendance count or class member. Row clicks go to any
 * onClickItemListener. The edit and phone icons reach the listener only when it also implements
 * onClickItemListenerEx. The optional views (arrow, edit, phone, remark, dividers) may be absent
 * from a layout, so methods that touch them check for null, and getters such as getKey fall back
 * to 0 or an empty string before data is bound.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceCountBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.gradeBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class StatisticsItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The row currently bound. It is null until the first setData call, which is why every getter
     * guards against it.
     */
    public StatisticsItemData mData;
    public TextView name;
    public TextView number;
    public TextView remark;
    public ImageView arrow;
    public ImageView edit;
    public ImageView phone;
    public View divider;
    public View dividertop;
    /**
     * One listener serves the row click and the edit and phone icons; each setOnClickItemListener
     * call replaces it.
     */
    private onClickItemListener listener;

    /**
     * Receives the holder itself, so the callee can read getKey, getParentId and the other getters
     * of the tapped row.
     */
    public interface onClickItemListener {
        void onClickItem(StatisticsItem item);
    }

    /**
     * Extra callbacks for the edit and phone icons; a listener that implements only the base
     * interface never hears about those taps.
     */
    public interface onClickItemListenerEx extends onClickItemListener{
        void onClickEdit(int pos,StatisticsItemData data);
        void onClickPhone(StatisticsItemData data);
    }

    public StatisticsItem(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.statistics_item_name);
        number = (TextView) itemView.findViewById(R.id.statistics_item_number);
        remark = (TextView) itemView.findViewById(R.id.statistics_item_remark);
        arrow = (ImageView) itemView.findViewById(R.id.statistics_item_arrow);
        // findViewById returns null when the inflated layout lacks this icon, so the tap listener
        // is attached only when the icon exists.
        edit = itemView.findViewById(R.id.statistics_item_edit);
        if(edit != null){
            edit.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // The listener type is checked at tap time rather than at construction, so a
                    // listener set later still gets the event, with the row's current layout
                    // position.
                    if(listener != null && listener instanceof onClickItemListenerEx){
                        onClickItemListenerEx li = (onClickItemListenerEx)listener;
                        li.onClickEdit(getLayoutPosition(),mData);
                    }
                }
            });
        }
        phone = itemView.findViewById(R.id.statistics_item_phone);
        if(phone != null){
            phone.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if(listener != null && listener instanceof onClickItemListenerEx){
                        onClickItemListenerEx li = (onClickItemListenerEx)listener;
                        li.onClickPhone(mData);
                    }
                }
            });
        }
        divider = itemView.findViewById(R.id.statistics_item_divider);
        dividertop = itemView.findViewById(R.id.statistics_item_divider_top);
        // The whole row is clickable, but taps on edit or phone are consumed by their own
        // listeners and do not reach onClick.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onClickItem(this);
        }
    }

    /**
     * Shows an explicit count; setData uses it for attendance-count rows with stu_count.
     */
    public void setNumber(int number) {
        this.number.setText(String.valueOf(number));
    }

    public void setNumber() {
        // Grade, class and attendance rows carry a count; member rows and a null mData show 0.
        int count = mData == null ? 0 : mData.getShowCount();
        this.number.setText(String.valueOf(count));
    }

    /**
     * A single formatter is shared by all rows, using HH:mm:ss in the default locale; for example,
     * a scan at 8:05:30 in the morning shows as 08:05:30.
     */
    private static final SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Rebinds only when a different object is passed, so passing the same instance again leaves
     * the views untouched even if its bean changed. data must not be null, because its mObject is
     * read right after assignment.
     */
    public void setData(StatisticsItemData data) {
        if (mData != data) {
            mData = data;
            if (mData.mObject != null) {
                // For grade and class rows only the name is set here, and number is left as it
                // was; setNumber() can fill it from getShowCount().
                if (mData.mObject instanceof gradeBean) {
                    this.name.setText(((gradeBean) mData.mObject).grade_name);
                } else if (mData.mObject instanceof classBean) {
                    this.name.setText(((classBean) mData.mObject).class_name);
                } else if (mData.mObject instanceof AttendanceCountBean) {
                    AttendanceCountBean bean = (AttendanceCountBean) mData.mObject;
                    name.setText(bean.attendance_name);
                    setNumber(bean.stu_count);
                } else if (mData.mObject instanceof classMemberBean) {
                    classMemberBean bean = (classMemberBean) mData.mObject;

                    // Falls back to the uid when there is no real name; for example, an empty
                    // real_name with uid 1024 shows "1024".
                    if (TextUtils.isEmpty(bean.real_name)) {
                        this.name.setText(String.valueOf(bean.uid));
                    } else {
                        this.name.setText(bean.real_name);
                    }
                    if(bean.attendance_result == 3 || bean.attendance_result == 4){//未签到，离校
                        this.number.setText("");
                    }else{
                        // The number is blanked when there is no scan time, so a recycled row
                        // never keeps the previous member's time.
                        if(bean.scan_date == null){
                            this.number.setText("");
                        }else{
                            this.number.setText(simple.format(bean.scan_date));
                        }
                    }
                    // Both branches set visibility because holders are recycled. A nonzero hasrole
                    // shows the edit icon and zero hides it.
                    if(edit != null){
                        if(bean.hasrole != 0){
                            edit.setVisibility(View.VISIBLE);
                        }else{
                            edit.setVisibility(View.GONE);
                        }
                    }
                    setRemark();
                }
            }
        }
    }

    /**
     * Shows the member's remark, or hides the view when the remark is empty. Other row kinds keep
     * whatever visibility the view already had. It reads mData.mObject, so call it only after
     * setData.
     */
    public void setRemark(){
        if(remark != null && mData.mObject instanceof classMemberBean){
            classMemberBean bean = (classMemberBean)mData.mObject;
            if(TextUtils.isEmpty(bean.remark)){
                remark.setVisibility(View.GONE);
            }else{
                remark.setVisibility(View.VISIBLE);
                remark.setText(bean.remark);
            }
        }
    }

    /**
     * Rotates the arrow 90 degrees when expanded and back to 0 when collapsed. The holder stores
     * no expansion state, so the caller passes it in.
     */
    public void updateArrow(boolean isExpand) {
        if (arrow != null) {
            if (isExpand) {
                arrow.setRotation(90f);
            } else {
                arrow.setRotation(0f);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden divider takes no space in the layout.
     */
    public void setDivider(boolean visable){
        if(divider != null){
            int visibility = visable ? View.VISIBLE : View.GONE;
            divider.setVisibility(visibility);
        }
    }

    public void setDividerTop(boolean visable){
        if(dividertop != null){
            int visibility = visable ? View.VISIBLE : View.GONE;
            dividertop.setVisibility(visibility);
        }
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 before any data is bound; StatisticsItemData.getDataKey decides which id each bean
     * kind yields.
     */
    public int getKey() {
        if (mData != null) {
            return mData.getDataKey();
        }
        return 0;
    }
    public int getParentId() {
        if (mData != null) {
            return mData.getParentId();
        }
        return 0;
    }
    public String getShowName() {
        if (mData != null) {
            return mData.getShowName();
        }
        return "";
    }

    public String getGroupName() {
        if (mData != null) {
            return mData.getGroupName();
        }
        return "";
    }
    public long getUID() {
        if (mData != null) {
            return mData.getUID();
        }
        return 0;
    }
    public String getCard() {
        if (mData != null) {
            return mData.getCard();
        }
        return "";
    }
}
