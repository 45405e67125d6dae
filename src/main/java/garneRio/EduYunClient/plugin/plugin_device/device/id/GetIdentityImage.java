/*
 * Maps a relation label to one of the bundled device identity pictures. It returns either a
 * Drawable for list display or a decoded Bitmap scaled to a requested height. The six preset
 * labels each pick the drawable with the matching name. An empty or any other label falls back to
 * device_custom. The sized overload chains getBitmap into handBitmap.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import garneRio.EduYunClient.R;

public class GetIdentityImage {
    /**
     * 获取身份图片(按尺寸)
     */
    public static Bitmap getIdentityImage(Context context, String identity, int imageSize) {
        // A size of zero or less yields null rather than scaling by a zero or negative factor.
        if (imageSize <= 0) {
            return null;
        }
        return handBitmap(getBitmap(context, identity), imageSize);
    }

    public static Drawable getIdentityImage(Context context, String identity) {
        if (TextUtils.isEmpty(identity)) {
            return context.getResources().getDrawable(R.drawable.device_custom);
        }
        if (identity.equals("爸爸")) {
            return context.getResources().getDrawable(R.drawable.device_dad);
        } else if (identity.equals("妈妈")) {
            return context.getResources().getDrawable(R.drawable.device_mom);
        } else if (identity.equals("爷爷")) {
            return context.getResources().getDrawable(R.drawable.device_grandpa);
        } else if (identity.equals("奶奶")) {
            return context.getResources().getDrawable(R.drawable.device_grandma);
        } else if (identity.equals("儿子")) {
            return context.getResources().getDrawable(R.drawable.device_son);
        } else if (identity.equals("女儿")) {
            return context.getResources().getDrawable(R.drawable.device_daughter);
        }
        return context.getResources().getDrawable(R.drawable.device_custom);
    }

    private static Bitmap handBitmap(Bitmap bitmap, int imageSize) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scales uniformly so the height becomes imageSize and the aspect ratio is kept. For
        // example, an 80-wide, 120-high picture with imageSize 60 gets scale 0.5 and becomes 40
        // wide and 60 high.
        float scale = ((float) imageSize) / bitmap.getHeight();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap getBitmap(Context context, String identity) {
        // Makes the same label-to-resource choice as the Drawable overload, but decodes to a
        // Bitmap so it can be resized.
        if (TextUtils.isEmpty(identity)) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_custom);
        }
        if (identity.equals("爸爸")) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_dad);
        } else if (identity.equals("妈妈")) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_mom);
        } else if (identity.equals("爷爷")) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_grandpa);
        } else if (identity.equals("奶奶")) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_grandma);
        } else if (identity.equals("儿子")) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_son);
        } else if (identity.equals("女儿")) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_daughter);
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.device_custom);
    }
}
