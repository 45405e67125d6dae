/*
 * Lays out a timetable grid in a RecyclerView as rows of 8 cells, one row for each entry of list.
 * Column 0 holds the entry's class-hour name, and columns 1 to 7 hold cells taken from that
 * entry's own list. What those cells show depends on class_list_type: a name, a name with a second
 * line, or a mark when classrooms exist. Each bound cell is checked against choseTimeTables and
 * colored when a chosen cell has the same class hour and date. The first 8 positions are shrunk to
 * zero size, and a click on a choosable cell goes to the listener set through
 * setOnClickSubjectOrClassRoomListener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.util.ListUtil;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.DataViewHolder>{
    /**
     * Values of class_list_type matched in onBindViewHolder; any other value binds no text for
     * columns 1 to 7, so a recycled holder keeps what it showed before.
     */
    private final int SHOW_CLASS = 0;
    private final int SHOW_CLASS_AND_GRADE = 1;
    private final int SHOW_CLASSROOM = 2;
    /**
     * View types from getItemViewType: NOTITLE for positions 0 to 7, NOMALTITLE for all later
     * positions.
     */
    private int NOTITLE = 3;
    private int NOMALTITLE = 4;
    private Context context;
    private int class_list_type;
    private List<LessonChangeTimeTableBean.LessonChangeTimeTable> list;
    private OnClickSubjectOrClassRoomListener onClickSubjectOrClassRoomListener;
    /**
     * Cells already chosen; selectItem only reads this list to pick a text color, and the adapter
     * never adds to it or removes from it.
     */
    private ArrayList<ChoseTimeTable> choseTimeTables;

    public DataAdapter(Context context, List<LessonChangeTimeTableBean.LessonChangeTimeTable> list, int class_list_type, ArrayList<ChoseTimeTable> choseTimeTables) {
        this.class_list_type = class_list_type;
        this.context = context;
        this.list = list;
        this.choseTimeTables = choseTimeTables;
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choseclass_list, parent, false);
        DataViewHolder dataViewHolder = new DataViewHolder(view);
        // Cells of the first row get a 0 by 0 size, so that row takes no space but is still
        // counted by getItemCount.
        if (viewType == NOTITLE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
            dataViewHolder.layout.setLayoutParams(layoutParams);
        }

        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        // Row and column from a flat position: position 19 gives row 2, column 3. Every entry's
        // list must hold at least 8 items or get(column) throws.
        int row = position / 8;
        int column = position % 8;
        List<SDEnum> classrooms = list.get(row).list.get(column).classrooms;

        if (column == 0) {
            //头布局
            holder.week.setText(list.get(row).class_hour_name);
            holder.week.setTextColor(context.getResources().getColor(R.color.blacktext));
            holder.date.setVisibility(View.GONE);
        } else {
            // column > 0 always holds in this branch. The real guard is row > 0, which leaves the
            // collapsed first row unbound.
            if (row > 0 && column > 0) {
                switch (class_list_type) {
                    case SHOW_CLASS:
                        holder.week.setText(list.get(row).list.get(column).show_name);
                        holder.week.setTextColor(context.getResources().getColor(R.color.blacktext));
                        holder.date.setVisibility(View.GONE);
                        break;
                    case SHOW_CLASS_AND_GRADE:
                        holder.week.setText(list.get(row).list.get(column).show_name);
                        holder.week.setTextColor(context.getResources().getColor(R.color.blacktext));
                        holder.date.setText(list.get(row).list.get(column).show_mes);
                        holder.date.setVisibility(View.VISIBLE);
                        break;
                    case SHOW_CLASSROOM:
                        // When there are no classrooms, the text is cleared so a recycled
                        // holder does not show an earlier cell's text.
                        if (!ListUtil.isEmpty(list.get(row).list.get(column).classrooms)) {
                            holder.week.setText("有空教室");
                        } else {
                            holder.week.setText("");
                        }
                        break;
                }

                // Stored for the click handler, which finds the tapped cell in this entry by
                // taking the layout position modulo 8.
                holder.lessonChangeTimeTable = list.get(row);
                // With no classrooms, the cell built for the check keeps classroom_id 0;
                // selectItem compares only class hour and date.
                if (ListUtil.isEmpty(classrooms)) {
                    selectItem(new ChoseTimeTable(list.get(row), list.get(row).list.get(column),null), holder.week);
                } else {
                    // With column = 3 and 20 classrooms, 24 > 20, so no classroom is picked.
                    // Otherwise the index is (column - 1) * 8 + row - 1, which must also lie
                    // within the list. For example, column = 1 and row = 5 gives index 4.
                    if (column * 8 > classrooms.size() || (column - 1) * 8 + row - 1 >= classrooms.size()) {
                        selectItem(new ChoseTimeTable(list.get(row), list.get(row).list.get(column),null), holder.week);
                    } else {
                        selectItem(new ChoseTimeTable(list.get(row), list.get(row).list.get(column),list.get(row).list.get(column).classrooms.get((column - 1) * 8 + row - 1)), holder.week);
                    }
                }
            }
        }
    }

    /**
     * Walks choseTimeTables and sets the text black for each entry that does not match, until an
     * entry with the same class_hour and an equal date sets it orange and ends the loop. With 3
     * entries where the second matches, the text ends orange. With an empty list the color is left
     * as it was.
     */
    public void selectItem(ChoseTimeTable data, TextView teacher) {
        for (ChoseTimeTable dataAll : choseTimeTables) {
            if (dataAll.class_hour == data.class_hour && dataAll.date.equals(data.date)) {
                teacher.setTextColor(0xFFFF8000);
                break;
            } else {
                teacher.setTextColor(Color.BLACK);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 5 gives NOTITLE and position 8 gives NOMALTITLE, so only the first row is
        // shrunk in onCreateViewHolder.
        if (position < 8) {
            return NOTITLE;
        } else {
            return NOMALTITLE;
        }
    }

    class DataViewHolder extends RecyclerView.ViewHolder {
        public TextView week;
        public TextView date;
        public LinearLayout layout;
        public LessonChangeTimeTableBean.LessonChangeTimeTable lessonChangeTimeTable;

        public DataViewHolder(View view) {
            super(view);
            week =  view.findViewById(R.id.item_week);
            date =  view.findViewById(R.id.ietm_date);
            layout =  view.findViewById(R.id.layoutitem);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only holders bound in a row after the first have this set. The entry's item
                    // at column getLayoutPosition() % 8 is then looked up, and only can_chose == 1
                    // reaches the listener, together with the layout position.
                    if (lessonChangeTimeTable != null) {
                        LessonChangeTimeTableBean.LessonChangeTable lessonChangeTable = lessonChangeTimeTable.list.get(getLayoutPosition() % 8);
                        if (lessonChangeTable.can_chose == 1)
                            onClickSubjectOrClassRoomListener.setDataResult(lessonChangeTimeTable, lessonChangeTable, getLayoutPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Eight cells for each entry: 3 entries give 24 positions, numbered 0 to 23.
        return list.size() * 8;
    }

    public void setOnClickSubjectOrClassRoomListener(OnClickSubjectOrClassRoomListener onClickSubjectOrClassRoomListener) {
        this.onClickSubjectOrClassRoomListener = onClickSubjectOrClassRoomListener;
    }

    /**
     * Receives the row entry, the tapped cell and its layout position when a choosable cell is
     * clicked.
     */
    public interface OnClickSubjectOrClassRoomListener {
        public abstract void setDataResult(LessonChangeTimeTableBean.LessonChangeTimeTable data, LessonChangeTimeTableBean.LessonChangeTable choseData, int item);
    }
}
