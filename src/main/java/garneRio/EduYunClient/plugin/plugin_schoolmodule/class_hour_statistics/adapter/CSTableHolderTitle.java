/*
 * Header row holder that labels a class-hour table section by its type code and rounds its corners
 * using the common 5dp dimension.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CSTableHolderTitle extends CSTableHolder{
    private TextView title;
    CSTableHolderTitle(View v,boolean canEdit) {
        super(v,canEdit);
        title=v.findViewById(R.id.table_name_text);
        //设置圆角
        float csdp_5= mContext.getResources().getDimension(R.dimen.common_dp_5);
        RoundFrameLayout roundFrameLayout=v.findViewById(R.id.table_text_round);
        roundFrameLayout.setRoundRadius(csdp_5,0,csdp_5,0,false);
    }

    /**
     * table must be non-null, because type is read after the super call. Types outside 1 to 4
     * leave the title unchanged, so a reused view keeps its previous label.
     */
    @Override
    public void setTable(CSDetailTable table,boolean update) {
        super.setTable(table,update);
        switch (table.type) {
            case 1://请假、放假、监考所占课时
                title.setText("请假、放假、监考所占课时");
                break;
            case 2://代课课时
                title.setText("代课课时");
                break;
            case 3://实际课时
                title.setText("实际课时");
                break;
            case 4:
                title.setText("其他");
                break;
        }
    }
}
