/*
 * Shows an attendance photo in a dialog that spans the screen width, sits vertically centered over
 * a dimmed background and leaves side margins. showPhote shows the dialog, whose first show builds
 * the views in onCreate, then downloads the image into the ImageView. It passes a placeholder
 * drawable to the download listener. The close button dismisses the dialog.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 考勤头像展示
 */
public class AttendancePhotoDialog extends AppCompatDialog implements View.OnClickListener {
    private ImageView mPhoto;
    private Drawable mDrawable;

    public AttendancePhotoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_attendance_photo_dialog);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        Resources resources = getContext().getResources();
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(p);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The inset transparent background keeps this many pixels clear on each side even
            // though the window width is MATCH_PARENT.
            int padding = resources.getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);
            // 透明背景并留出左右边距
            Drawable drawable = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), padding, 0, padding, 0);
            window.setBackgroundDrawable(drawable);
        }
        mDrawable = resources.getDrawable(R.drawable.nodata_img);
        mPhoto = (ImageView) findViewById(R.id.attendance_photo_image);
        mPhoto.setOnClickListener(this);
        findViewById(R.id.attendance_photo_close).setOnClickListener(this);
    }

    public void showPhote(String photo) {
        if (TextUtils.isEmpty(photo)) {
            return;
        }
        // show() comes first because the first show runs onCreate, which sets mPhoto; using mPhoto
        // before that would hit null.
        show();
        // The URL is kept as the view's tag, so showing the same photo again skips a new download;
        // an empty or null URL returns early without showing anything.
        if (!photo.equals(mPhoto.getTag())) {
            mPhoto.setTag(photo);
            FileCacheForImage.DownloadImage(photo, mPhoto, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attendance_photo_close:
                dismiss();
                break;
        }
    }
}
