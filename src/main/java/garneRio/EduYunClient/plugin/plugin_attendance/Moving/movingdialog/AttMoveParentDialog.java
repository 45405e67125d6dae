/*
 * Shows one picture in a dialog with a close button. setPic takes an AttMoveHomePagePar,
 * AttMoveTeaDailyNor or AttOriginalLog, reads that object's image field and loads it into the
 * ImageView through FileCacheForImage, with the nodata_img drawable as the option. picture is
 * assigned only in onCreate, so setPic belongs after the dialog has been shown. Objects of any
 * other type leave the picture unchanged.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveHomePagePar;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttOriginalLog;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class AttMoveParentDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView picture;
    private ImageView dismiss;

    public AttMoveParentDialog(@NonNull Context context) {
        super(context, R.style.dialog_parent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attendance_student_pic);

        picture  = findViewById(R.id.attendance_student_pic);
        dismiss  = findViewById(R.id.dismiss_this);
        dismiss.setOnClickListener(this);

    }

    /**
     * instanceof is false for null, so a null argument falls through every branch and nothing is
     * loaded.
     */
    public void setPic(Object object){
        if (object instanceof AttMoveHomePagePar) {
            AttMoveHomePagePar homePagePar = (AttMoveHomePagePar) object;
            // AttMoveHomePagePar supplies its image through img, while the other two types use
            // pic.
            FileCacheForImage.DisplayImage(homePagePar.img, picture, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.nodata_img)));
        } else if (object instanceof AttMoveTeaDailyNor) {
            AttMoveTeaDailyNor teaDailyNor = (AttMoveTeaDailyNor) object;
            FileCacheForImage.DisplayImage(teaDailyNor.pic, picture, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.nodata_img)));
        } else if (object instanceof AttOriginalLog){
            AttOriginalLog attOriginalLog = (AttOriginalLog) object;
            FileCacheForImage.DisplayImage(attOriginalLog.pic, picture, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.nodata_img)));

        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so dismiss_this is the only case
        // handled.
        switch (v.getId()){
            case R.id.dismiss_this:
            dismiss();
            break;
        }
    }
}
