/*
 * Handles download callbacks for a module's icon so that the ImageView ends up with a drawable
 * that has both normal and pressed states. The first completion, for module_icon_url, keeps the
 * normal bitmap. It then takes the pressed bitmap from the file cache, or downloads it with this
 * same listener. A view is only changed while its tag still equals the bean, so views whose tag
 * has since changed are left alone.
 */
package garneRio.EduYunClient.ui.module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class ModuleImageListener implements FileCacheForImage.ImageCacheListener {
    private ModuleBean mBean;
    private Drawable drawable;
    private Bitmap bitmap;

    public ModuleImageListener(ModuleBean bean, Drawable defDrawable) {
        this(bean, defDrawable, null);
    }

    public ModuleImageListener(ModuleBean bean, Drawable defDrawable, Bitmap c_bitmap) {
        this.mBean = bean;
        this.drawable = defDrawable;
        this.bitmap = c_bitmap;
    }

    @Override
    public void onFailed(View view, String url) {
        // On failure the tag is cleared and the default drawable, if any, is shown.
        if (mBean.equals(view.getTag())) {
            view.setTag(null);
            if (view instanceof ImageView && drawable != null) {
                ((ImageView) view).setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onStarted(View view, String url) {

    }

    @Override
    public void onCompleted(View view, Bitmap bitmap, String url, String local_path) {
        if (!(view instanceof ImageView) || !mBean.equals(view.getTag())) {
            return;
        }
        if (url.equals(mBean.module_icon_url)) {
            Bitmap tempBitmap = FileCacheForImage.getInstance(view.getContext()).getBitmap(mBean.module_icon_down_url);
            // The normal bitmap is stored before the pressed one is requested, because
            // setImageBitmap needs it to build the state list.
            this.bitmap = bitmap;
            if (tempBitmap == null) {
                FileCacheForImage.DownloadImage(mBean.module_icon_down_url, view, this);
            } else {
                setImageBitmap((ImageView) view, tempBitmap);
            }
        } else {
            // Any other URL is treated as the pressed icon and combined with the stored normal
            // bitmap.
            setImageBitmap((ImageView) view, bitmap);
        }
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        //需要已有正常状态的图标才能组合出按下状态
        if (this.bitmap != null) {
            Drawable drawable = ModuleUtils.newStateListDrawable(imageView.getContext(), this.bitmap, bitmap);
            imageView.setImageDrawable(drawable);
        }
    }
}
