/*
 * Screen with one clickable entry, class_online_moving, which opens QueryStudentTimeTableActivity;
 * the activity is its own click listener and routes clicks by view id.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_timetable.student.QueryStudentTimeTableActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassTableDataliyHomeActivity extends BaseTitleActivity implements View.OnClickListener {

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课表查询");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_class_online);
        findViewById(R.id.class_online_moving).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only class_online_moving has this listener registered; any other id falls through with
        // no action.
        switch (v.getId()){
            case R.id.class_online_moving:
                startActivity(new Intent(ClassTableDataliyHomeActivity.this,QueryStudentTimeTableActivity.class));
                break;
        }
    }
}
