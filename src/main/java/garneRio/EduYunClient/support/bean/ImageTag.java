/*
 * Tags a view with a UUID plus a rotation angle so that an image load that finishes later only
 * changes the view if the view still carries an equal tag. ImageListener takes the image cache's
 * callbacks and shows its placeholder drawable when a load starts or fails. When a load completes
 * it sets the bitmap, rotated by the tag's angle when that angle is not zero.
 */
package garneRio.EduYunClient.support.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.UUID;

import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 图片标记<p/>
 */
public class ImageTag {
    public UUID mUUID;
    public int rotate;//旋转角度

    public ImageTag(UUID mUUID, int rotate) {
        this.mUUID = mUUID;
        this.rotate = rotate;
    }

    @Override
    public boolean equals(Object o) {
        // Two tags match only when both the UUID and the rotation angle are equal. A null or
        // non-ImageTag argument falls through to false.
        if (o instanceof ImageTag) {
            ImageTag tag = (ImageTag) o;
            if (mUUID.equals(tag.mUUID) && rotate == tag.rotate)
                return true;
        }
        return false;
    }

    public static class ImageListener implements FileCacheForImage.ImageCacheListener {
        Drawable drawable;
        ImageTag imageTag;

        public ImageListener(Drawable drawable, ImageTag imageTag) {
            this.drawable = drawable;
            this.imageTag = imageTag;
        }

        @Override
        public void onStarted(View imageV, String imageUrl) {
            // The tag check drops callbacks for a view that has been given a different tag since
            // the load began, so a late result cannot overwrite the newer image.
            if (imageV instanceof ImageView && imageTag.equals(imageV.getTag())) {
                ((ImageView) imageV).setImageDrawable(drawable);
            }
        }

        @Override
        public void onFailed(View imageV, String imageUrl) {
            if (imageTag.equals(imageV.getTag())) {
                // A failed load clears the matching tag even when the view is not an ImageView.
                // After that, callbacks for this tag no longer match, because the view's tag is
                // null.
                imageV.setTag(null);
                if (imageV instanceof ImageView) {
                    ((ImageView) imageV).setImageDrawable(drawable);
                }
            }
        }

        @Override
        public void onCompleted(View imageV, Bitmap bitmap, String imageUrl, String filePath) {
            if (imageV instanceof ImageView && imageTag.equals(imageV.getTag())) {
                ImageView imageView = (ImageView) imageV;
                // An angle of 0 uses the decoded bitmap as is. Any other angle builds a rotated
                // copy; for example, 90 turns a 200x100 bitmap into a 100x200 one.
                if (imageTag.rotate == 0) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    //旋转图片 动作
                    Matrix matrix = new Matrix();
                    matrix.postRotate(imageTag.rotate);
                    //创建新的图片
                    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    imageView.setImageBitmap(resizedBitmap);
                }
            }
        }
    }
}
