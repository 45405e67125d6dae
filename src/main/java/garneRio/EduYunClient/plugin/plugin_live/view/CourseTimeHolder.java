/*
 * Drives one course-time cell of a RecyclerView. The constructor inflates the item and installs
 * the single click handler. Every state change then ends in updateView, which picks colors from
 * mOccupied first and mSelected second. The corner flag image is kept apart and set only through
 * setFlag. So clashState and normalState change the flag without touching occupancy or selection,
 * while setOccupied changes both. mObject carries whatever the adapter attaches to the cell.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;

/**
 * 一个课时格子（日历下方的课时列表）：显示起止时间，可选中；已售出/已购买的课时显示占用标记，
 * 与已有课时冲突的显示冲突标记。
 * <p>
 * A click first goes to the onClickCourseListener with whether the slot is occupied; if that
 * returns true the click is handled there. Otherwise a free slot toggles its own selection and
 * reports it to the onSelectChangeListener.
 */
public class CourseTimeHolder extends RecyclerView.ViewHolder {

    public interface onClickCourseListener {
        /**
         * @param occupied the slot is sold out or already bought
         * @return true when the click is handled by the listener
         */
        boolean onClickCourse(CourseTimeHolder holder, boolean occupied);
    }

    public interface onSelectChangeListener {
        void onSelectChange(CourseTimeHolder holder, boolean bSelect);
    }

    private final TextView mTimeTv;
    private final ImageView mFlagIv;
    /**
     * Only meaningful while the slot is free; setOccupied with a nonzero image forces it back to
     * false.
     */
    private boolean mSelected;
    private boolean mOccupied;
    /**
     * Opaque payload for the adapter; the holder stores and returns it but never reads it.
     */
    private Object mObject;
    private onClickCourseListener mClickListener;
    private onSelectChangeListener mSelectListener;

    public CourseTimeHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_time, parent, false));
        mTimeTv = (TextView) itemView.findViewById(R.id.course_time_tv);
        mFlagIv = (ImageView) itemView.findViewById(R.id.course_time_flag);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener sees every click first, occupied slots included, so it can
                // react to a tap on a sold slot. Returning true skips both the toggle and the
                // select callback.
                if (mClickListener != null && mClickListener.onClickCourse(CourseTimeHolder.this, mOccupied)) {
                    return;
                }
                // Occupied slots never toggle, even when no click listener is set.
                if (mOccupied) {
                    return;
                }
                // setSelected repaints before the listener runs, so the listener reads the new
                // mSelected value.
                setSelected(!mSelected);
                if (mSelectListener != null) {
                    mSelectListener.onSelectChange(CourseTimeHolder.this, mSelected);
                }
            }
        });
        // Paints the initial free, unselected colors; the flag view keeps its layout state until
        // setFlag is called.
        updateView();
    }

    public void setOnClickCourseListener(onClickCourseListener listener) {
        mClickListener = listener;
    }

    public void setOnSelectChangeListener(onSelectChangeListener listener) {
        mSelectListener = listener;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    public void setTimeText(String text) {
        mTimeTv.setText(text);
    }

    /**
     * Shows the slot as "HH:mm\nHH:mm".
     */
    public void setTime(int beginHour, int beginMin, int endHour, int endMin) {
        // For example, setTime(9, 5, 10, 30) shows "09:05" over "10:30". The default locale
        // decides which digits are used.
        mTimeTv.setText(String.format(Locale.getDefault(), "%02d:%02d\n%02d:%02d", beginHour, beginMin, endHour, endMin));
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
        updateView();
    }

    /**
     * 已售出
     */
    public void setOccupied() {
        setOccupied(R.drawable.fork);
    }

    /**
     * Marks the slot occupied with the given corner image (e.g. bought by me); 0 makes it free.
     */
    public void setOccupied(@DrawableRes int imageRes) {
        // Any nonzero drawable id marks the slot occupied; 0 frees it.
        mOccupied = imageRes != 0;
        if (mOccupied) {
            // An occupied slot cannot stay selected, so it is painted grey rather than in the
            // selected color.
            mSelected = false;
        }
        setFlag(imageRes);
        updateView();
    }

    /**
     * 与已有课时冲突
     */
    public void clashState() {
        // Only the flag changes. mOccupied stays false, so a clashing slot keeps normal colors and
        // can still be selected.
        setFlag(R.drawable.fork);
    }

    /**
     * 无冲突
     */
    public void normalState() {
        // Hides whatever flag is shown, including one set by setOccupied, without clearing
        // mOccupied.
        setFlag(0);
    }

    private void setFlag(@DrawableRes int imageRes) {
        if (imageRes == 0) {
            mFlagIv.setImageDrawable(null);
            mFlagIv.setVisibility(View.GONE);
        } else {
            mFlagIv.setImageResource(imageRes);
            mFlagIv.setVisibility(View.VISIBLE);
        }
    }

    private void updateView() {
        int textColor;
        int bgColor;
        // Occupied takes priority over selected; selected only matters for a free slot.
        if (mOccupied) {
            textColor = R.color.common_text_grey_color;
            bgColor = android.R.color.white;
        } else if (mSelected) {
            textColor = android.R.color.white;
            bgColor = R.color.app_common_color;
        } else {
            textColor = R.color.color_black_333333;
            bgColor = android.R.color.white;
        }
        // Resource ids are resolved to colors on every call.
        mTimeTv.setTextColor(itemView.getResources().getColor(textColor));
        itemView.setBackgroundColor(itemView.getResources().getColor(bgColor));
    }
}
