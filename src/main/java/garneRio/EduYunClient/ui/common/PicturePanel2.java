/*
 * A full-screen dialog with a white background that pages through local images in a ViewPager,
 * shows a current/total counter and lets the user delete the current image. show(List, int) copies
 * the items into pictureLists, which the adapter reads for its count and for decoding each page. A
 * delete removes the item from that list and tells onPicturePanel2Listener which item left and
 * from which position. Page views are recycled: destroyItem returns them to the views pool and
 * getImageViewS takes them back out. Tapping an image closes the dialog, and deleting the last
 * image closes it too.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.LocalPathInterface;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseDialog;
import garneRio.EduYunClient.view.ImageViewS;

/**
 * 双指缩放的查看图片panel
 */
public class PicturePanel2<T extends LocalPathInterface> extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private final static String INDEX_FROMATE = "%d/%d";
    /**
     * The panel's own copy of the items, so deletes leave the caller's list unchanged.
     */
    private final List<T> pictureLists = new ArrayList<>();
    private PicturePanel2.ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView indexView;
    /**
     * Pool of page views released by destroyItem, reused oldest first.
     */
    private final List<View> views = new ArrayList<>();
    private Activity mActivity;
    private onPicturePanel2Listener<T> mListener;
    /**
     * The activity supplies the screen width, the context for new views and the window used to
     * hide the keyboard.
     */
    public PicturePanel2(Activity activity, onPicturePanel2Listener<T> listener) {
        super(activity, R.style.dialog_fullscreen);
        this.mActivity = activity;
        this.mListener = listener;
    }

    @Override
    protected void doSetContentView() {
        // pagerAdapter is assigned only here, so this must have run before show(List, int)
        // notifies it.
        setContentView(R.layout.view_picture_show_panel_2);
        indexView = findViewById(R.id.picturedetail_pageindex);
        viewPager = findViewById(R.id.picturedetail_viewpager);
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        findViewById(R.id.picturedetail_delete).setOnClickListener(this);
    }

    @Override
    protected boolean updateAttributes(WindowManager.LayoutParams attributes) {
        super.updateAttributes(attributes);
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return true;
    }

    @Override
    protected void updateDialogWindow(Window window) {
        // Removes dimming, sets a white background, and makes the status and navigation bars
        // translucent on API 19 and up.
        super.updateDialogWindow(window);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        updateIndexText(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Does nothing for a null or empty list. Otherwise it replaces the items, opens the dialog and
     * refreshes the pager; e.g. index 2 of 5 opens on the third image with counter 3/5.
     */
    public void show(List<T> localPaths, int index) {
        if (localPaths != null && !localPaths.isEmpty()) {
            pictureLists.clear();
            pictureLists.addAll(localPaths);
            show();
            pagerAdapter.notifyDataSetChanged();
            // An out-of-range index only resets the counter to 1/n; the pager is not moved.
            if (index < 0 || index >= pictureLists.size()) {
                index = 0;
            } else {
                viewPager.setCurrentItem(index, false);
            }
            updateIndexText(index);
            // Hides the activity's soft keyboard when its decor view exists and is attached to a
            // window.
            View view = mActivity.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.picturedetail_delete) {
            int index = viewPager.getCurrentItem();
            // Guards against an index past the list end. The listener gets the removed item and
            // the index it had.
            if (index < pictureLists.size()) {
                T localPathInterface = pictureLists.get(index);
                pictureLists.remove(index);
                pagerAdapter.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onPicturePanel2Delete(localPathInterface, index);
                }
            }

            // Deleting the last image closes the dialog. Otherwise the counter is recomputed; e.g.
            // deleting page 2 of 3 shows the new current page over 2.
            if (pagerAdapter.getCount() == 0) {
                dismiss();
            } else {
                updateIndexText(viewPager.getCurrentItem());
            }
        }
    }

    private void updateIndexText(int index) {
        // Total comes from the adapter count, which is pictureLists.size(); e.g. index 0 with 4
        // items shows 1/4.
        indexView.setText(String.format(Locale.getDefault(), INDEX_FROMATE, index + 1, pagerAdapter.getCount()));
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageViewS imageView = getImageViewS();
            // Each page decodes its file again from the local path, passing half the screen width
            // to FileCacheForImage.decodeStream.
            imageView.setImageBitmap(FileCacheForImage.decodeStream(pictureLists.get(position).getLocalPath(), ScreenlUtil.getScreenWidth(mActivity) / 2, 0));
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public int getCount() {
            return pictureLists.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            // The view goes back to the pool before it is detached from the pager.
            cacheView(view);
            container.removeView(view);
        }

        // 强制在数据变化后重建所有页面
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }


    /**
     * Takes the oldest pooled view, dropping any view that is not an ImageViewS and trying the
     * next one. A new view is built once the pool is empty.
     */
    private ImageViewS getImageViewS() {
        if (views.size() > 0) {
            View view = views.get(0);
            views.remove(0);
            if (view instanceof ImageViewS) {
                return (ImageViewS) view;
            } else {
                return getImageViewS();
            }
        } else {
            // New views use the application context and fit the image to the view. Pooled views
            // keep the dismiss-on-tap listener because it is set only here.
            ImageViewS imageViewS = new ImageViewS(mActivity.getApplicationContext());
            imageViewS.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageViewS.enable();
            imageViewS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return imageViewS;
        }
    }

    private void cacheView(View view) {
        views.add(view);
    }
    /**
     * Called after each delete with the removed item and its position before removal.
     */
    public interface onPicturePanel2Listener<T> {
        void onPicturePanel2Delete(T data, int position);
    }
}
