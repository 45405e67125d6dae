/*
 * Adapts one list for a wheel picker, turning each element into display text according to the type
 * code given at construction. The code picks the cast, so the list's element type must match it:
 * names come from phase, grade or subject entities for codes 1 to 3, and elements are used as
 * strings for code 4.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.view.wheel.AbstractWheelTextAdapter;

public class WheelOneOptionAdapter<T> extends AbstractWheelTextAdapter {

    private List<T> list;
    private int type;//1 代表学段 2 代表年级 3代表科目  4代表时间

    public WheelOneOptionAdapter(Context context, List<T> list, int type){
        super(context);
        this.list = list;
        this.type = type;
    }


    @Override
    protected CharSequence getItemText(int index) {
        // An index outside 0 to size-1, or any type code other than 1 to 4, returns null; a list
        // whose elements do not match the code throws ClassCastException here.
        if (index >= 0 && index < getItemsCount()) {
            if(type == 1){
                return ((PhaseEntity)(list.get(index))).name;
            }else if(type == 2){
                return ((GradeEntity)(list.get(index))).name;
            }else if(type == 3){
                return ((SubjectEntity)(list.get(index))).name;
            }else if(type == 4){
                return (String) (list.get(index));
            }
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
