/*
 * Shows a full-screen popup that pages through a list of image paths or URLs, with an "n/total"
 * counter, a delete button and an optional rotate button. show() hides the keyboard, opens the
 * popup over the activity's title bar, adopts the caller's list and jumps to the requested page.
 * The adapter reads imageList directly, so delete and rotate both change that shared list and then
 * call notifyDataSetChanged to rebuild every page. Each change is reported to the listener.
 * mIsOperating makes a delete or rotate tap return early while another operation is still in
 * progress.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.popwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.DisplayUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.ImageViewS;

public class PictureShowPanel extends PopupWindow implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView indexView, deleteIcon;
    /**
     * Null until show() runs, and getCount treats null as zero pages. It is the caller's own list
     * object, so removals and replacements made here are visible to the caller.
     */
    private List<String> imageList;
    // 用于viewpager
    private ViewPagerAdapter pagerAdapter = null;
    /**
     * When true, pages load through FileCacheForImage.DisplayImage with a placeholder drawable;
     * otherwise each page decodes a local file synchronously.
     */
    private boolean isResourceFromNetwork = false;// 标示资源是来自本地还是网络Url
    private BaseTitleActivity activity;

    // 防止频繁操作
    private boolean mIsOperating = false;

    private Resources res;

    private onDataChangeListener listener;
    private Context mContext;

    /**
     * Builds the whole view tree in code. isRotate decides whether the rotate button is wired up
     * or hidden.
     */
    public PictureShowPanel(BaseTitleActivity activity, onDataChangeListener listener, boolean isRotate) {
        super(activity);
        this.activity = activity;
        mContext = activity;
        this.listener = listener;
        res = activity.getResources();
        RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
        mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRelativeLayout.setBackgroundColor(Color.BLACK);

        viewPager = new ViewPager(mContext);
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setBackgroundColor(Color.parseColor("#00000000"));
        // View.generateViewId exists only from API 17, so older versions use myGenerateViewId
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(myGenerateViewId());
        }
        mRelativeLayout.addView(viewPager);

        deleteIcon = new TextView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(mContext, 100), DisplayUtils.dip2px(mContext, 100));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dip2px(activity, 30));
        deleteIcon.setLayoutParams(layoutParams);
        deleteIcon.setBackgroundDrawable(res.getDrawable(R.drawable.selector_common_button_1));
        deleteIcon.setGravity(Gravity.CENTER);
        deleteIcon.setText("删除");
        deleteIcon.setTextColor(res.getColor(R.color.app_common_color));
        deleteIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.small_textsize));
        // deleteIcon must have its id before the indexView and rotateView layout rules reference
        // it through getId().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            deleteIcon.setId(View.generateViewId());
        } else {
            deleteIcon.setId(myGenerateViewId());
        }
        mRelativeLayout.addView(deleteIcon);

        indexView = new TextView(mContext);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, deleteIcon.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dip2px(mContext, 10));
        indexView.setLayoutParams(layoutParams);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.medium_textsize));
        mRelativeLayout.addView(indexView);


        ImageButton rotateView = new ImageButton(mContext);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, deleteIcon.getId());
        layoutParams.setMargins(0, 0, DisplayUtils.dip2px(mContext, 10), 0);
        rotateView.setLayoutParams(layoutParams);
        rotateView.setBackgroundColor(res.getColor(R.color.transparent));
        rotateView.setImageDrawable(res.getDrawable(R.drawable.rotate));
        mRelativeLayout.addView(rotateView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(mRelativeLayout);
        // Focusable so the popup window takes key input, such as Back, while it is shown.
        setFocusable(true);

        // The adapter is attached before any list exists and reports zero pages until show()
        // supplies one.
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        deleteIcon.setOnClickListener(new View.OnClickListener() {// 删除当前viewpager资源
            @Override
            public void onClick(View v) {
                // The current index is read before the busy check and is also passed to the
                // listener.
                int index = viewPager.getCurrentItem();
                if (mIsOperating)
                    return;
                mIsOperating = true;
                // Removes the image on the current page. For example, with three images on page
                // index 2, removing it leaves a count of 2; the pager then lands on index 1 and
                // the label reads "2/2".
                if (null != imageList && index < imageList.size())
                    imageList.remove(index);

                pagerAdapter.notifyDataSetChanged();
                indexView.setText((viewPager.getCurrentItem() + 1) + "/" + pagerAdapter.getCount());
                mIsOperating = false;
                // Deleting the last image closes the popup, but the listener is still told about
                // the removal afterwards, with a null path.
                if (pagerAdapter.getCount() == 0)
                    dismiss();
                if (listener != null)
                    listener.dataChange(index, null);
            }
        });

        if (isRotate) {
            rotateView.setOnClickListener(new View.OnClickListener() {// 旋转
                @Override
                public void onClick(View v) {
                    int index = viewPager.getCurrentItem();
                    if (mIsOperating)
                        return;
                    mIsOperating = true;

                    ((ImageViewS) pagerAdapter.getPrimaryItem()).rotate();
                    activity.showLoad();
                    newPath = imageList.get(index);
                    // The path must contain a dot, and for a name already rotated, the text
                    // between the last underscore and the last dot must parse as an integer.
                    // Example: "a/b.jpg" becomes "a/b_edu_rotate_90.jpg"; rotating that again
                    // parses 90 and gives "a/b_edu_rotate_90_edu_rotate_180.jpg".
                    if (newPath.contains("_edu_rotate_")) {
                        int lastRotate = Integer.parseInt(newPath.substring(newPath.lastIndexOf("_") + 1, newPath.lastIndexOf(".")));
                        newPath = newPath.substring(0, newPath.lastIndexOf(".")) + "_edu_rotate_" + (lastRotate + 90) + newPath.substring(newPath.lastIndexOf("."));
                    } else
                        newPath = newPath.substring(0, newPath.lastIndexOf(".")) + "_edu_rotate_" + 90 + newPath.substring(newPath.lastIndexOf("."));

                    // The Handler posts to the thread that handled the click. The decode, rotate
                    // and save therefore run on it one second later, after showLoad() has been
                    // called.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If a file with the target name already exists, it is reused and
                            // nothing is decoded or saved.
                            File targetFile = new File(newPath);
                            if (!targetFile.exists()) {
                                // Decodes the current path, which may itself be an earlier
                                // rotation, so each tap adds 90 degrees to the image already on
                                // screen.
                                Bitmap bitmap = FileCacheForImage.decodeStream(imageList.get(index), 0);
                                bitmap = rotateBitmap(bitmap, 90);
                                FileUtil.saveBitmap(bitmap, newPath);
                            }
                            // Builds a copy with only the rotated entry replaced, then refills
                            // imageList in place, so the caller's list object keeps its identity.
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < imageList.size(); i++) {
                                if (i != index)
                                    list.add(imageList.get(i));
                                else
                                    list.add(newPath);
                            }
                            imageList.clear();
                            imageList.addAll(list);
                            pagerAdapter.notifyDataSetChanged();
                            if (listener != null)
                                listener.dataChange(index, newPath);
                            activity.dismissLoad();
                            // The busy flag is cleared only here, so taps during the one-second
                            // delay are ignored.
                            mIsOperating = false;
                        }
                    }, 1000);
                }
            });
        } else {
            rotateView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates the counter on every page change, e.g. position 0 of 5 reads "1/5".
        indexView.setText((position + 1) + "/" + pagerAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates a fresh ImageViewS for each page and reads imageList at creation time, so pages
     * always reflect the current list.
     */
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Holds the page ViewPager last reported as primary, which the rotate handler casts and
         * rotates.
         */
        private ImageViewS imageView;

        /**
         * 这个方法用来实例化页卡
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageViewS mPhotoView = new ImageViewS(mContext);
            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPhotoView.enable();
            // Tapping a picture closes the whole panel.
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mPhotoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String url = imageList.get(position);
            if (isResourceFromNetwork) {
                FileCacheForImage.DisplayImage(url, mPhotoView, new FileCacheForImage.Options(res.getDrawable(R.drawable.defaultimg), res.getDrawable(R.drawable.defaultimg)));
            } else {
                // Local files are decoded on the calling thread, with half the screen width passed
                // to decodeStream.
                Bitmap bitmap = FileCacheForImage.decodeStream(url, ScreenlUtil.getScreenWidth(mContext) / 2, 0);
                mPhotoView.setImageBitmap(bitmap);
            }
            container.addView(mPhotoView);
            return mPhotoView;
        }

        /**
         * 返回View的数量
         */
        @Override
        public int getCount() {
            if (null == imageList)
                return 0;
            return imageList.size();
        }

        /**
         * 销毁一页
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this with the object of the current page, so the field tracks
            // whichever image is on screen.
            imageView = (ImageViewS) object;
        }

        public View getPrimaryItem() {
            return imageView;
        }

        /**
         * 数据变化时所有页卡都重新创建
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so deleted and rotated entries are redrawn from imageList.
            return POSITION_NONE;
        }

        /**
         * 判断View是否就是该页卡对象
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, because instantiateItem returns the added view as
            // its key.
            return view == object;
        }

    }

    /**
     * Returns without showing anything for a null or empty list. It opens the popup only if it is
     * not already showing, so calling it again just swaps in the new list.
     */
    public void show(BaseTitleActivity activity, List<String> list, int position) {
        if (null == list || list.isEmpty())
            return;
        View mView = activity.getWindow().peekDecorView();
        // The keyboard is hidden only when the decor view exists and is attached to a window.
        if (null != mView && null != mView.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0); // 强制隐藏键盘
        }
        if (!isShowing())
            showAtLocation(activity.getTitleBar(), Gravity.CENTER, 0, 0);
        this.imageList = list;
        pagerAdapter.notifyDataSetChanged();
        // For an out-of-range position, the label is set to "1/count" without moving the pager.
        if (position < 0 || position >= list.size()) {
            indexView.setText("1/" + pagerAdapter.getCount());
        } else {
            // Jumps straight to the page, without a scroll animation.
            viewPager.setCurrentItem(position, false);
            indexView.setText(position + 1 + "/" + pagerAdapter.getCount());
        }
    }

    /**
     * index is the position that changed; newPath is the rotated file path, or null when the image
     * was deleted.
     */
    public interface onDataChangeListener {
        void dataChange(int index, String newPath);
    }

    /**
     * Shared between the rotate click and its delayed Runnable. The busy flag keeps a second
     * rotate from overwriting it before the first one finishes.
     */
    private String newPath;

    // 旋转图片
    private Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // Returns the input unchanged for a zero angle or a null bitmap.
        if (rotate == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix mMatrix = new Matrix();
        // Rotates about the centre. createBitmap applies the matrix into a new bitmap, so for 90
        // degrees a 400x300 source gives a 300x400 result, with filtering on.
        mMatrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2); // 旋转图片
        Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
        if (bitmap != null) {
            // The source is recycled, so callers must use only the returned bitmap afterwards.
            bitmap.recycle(); // 回收原图
        }
        return bmp2;
    }

    //---------------自定义ViewId生成器--系统版本不高于17时使用----
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * A lock-free compare-and-set loop hands out ids from 1 to 0x00FFFFFF and retries if another
     * thread moved the counter first. For example, with the counter at 5 it returns 5 and stores
     * 6; at 0x00FFFFFF it stores 1 instead, so 0 is never returned.
     */
    public int myGenerateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
