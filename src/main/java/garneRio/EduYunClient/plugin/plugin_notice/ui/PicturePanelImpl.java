/*
 * Shows a list of pictures full-screen in a swipeable pager with a one-based page counter, and
 * lets the user delete the current picture or rotate it in 90-degree steps. Pictures, per-picture
 * rotations, the change listener and the activity come from the PicturePanel base. Each delete or
 * rotate updates pictureLists or pathRotate and then calls listener.onChange. The pager adapter
 * builds every page from pictureLists and applies the stored rotation to the bitmap. Page views
 * removed by the pager are pooled and reused for new pages.
 */
package garneRio.EduYunClient.plugin.plugin_notice.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.view.ImageViewS;

public class PicturePanelImpl extends PicturePanel {
    /**
     * Pool of page views filled by destroyItem and drained by getImageViewS.
     */
    private List<View> views = new ArrayList<>();
    private TextView indexView;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter = null;
    /**
     * Counter text: the one-based current page over the total; the third of seven pictures shows
     * "3/7".
     */
    private final String INDEX_FROMATE = "%d/%d";

    /**
     * Makes the panel full-screen with a transparent background, focusable, and wires page changes
     * and both buttons back to this object. The delete button follows the show flag, while the
     * rotate button is hidden in every case.
     */
    public PicturePanelImpl(Activity activity, List<ImageBean> imgs, Map<UUID, Integer> pathRotate, boolean show) {
        super(activity, imgs, pathRotate);
        View v = View.inflate(activity, R.layout.view_picture_show_panel, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setContentView(v);
        this.setFocusable(true);

        indexView = (TextView) v.findViewById(R.id.picturedetail_pageindex);
        viewPager = (ViewPager) v.findViewById(R.id.picturedetail_viewpager);
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        v.findViewById(R.id.picturedetail_delete).setOnClickListener(this);
        v.findViewById(R.id.turn_img_left).setOnClickListener(this);//旋转
        if (show) {//是否显示删除按钮
            v.findViewById(R.id.picturedetail_delete).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.picturedetail_delete).setVisibility(View.GONE);
        }
        v.findViewById(R.id.turn_img_left).setVisibility(View.GONE);//默认不显示
    }

    @Override
    public void onPageSelected(int position) {
        // Position is zero-based, so selecting position 0 of 5 shows "1/5".
        indexView.setText(String.format(Locale.getDefault(), INDEX_FROMATE, position + 1, pagerAdapter.getCount()));
    }

    @Override
    public void show(View v, int startIndex) {
        // The adapter is refreshed first so its count matches pictureLists before the pager is
        // moved. An out-of-range startIndex, such as -1 or the list size, leaves the pager where
        // it is and the counter shows page 1.
        pagerAdapter.notifyDataSetChanged();
        int index = 0;
        if (startIndex >= 0 && startIndex < pictureLists.size()) {
            index = startIndex;
            viewPager.setCurrentItem(startIndex, false);//不需要滑动动画
        }
        indexView.setText(String.format(Locale.getDefault(), INDEX_FROMATE, index + 1, pagerAdapter.getCount()));
        super.show(v, startIndex);
    }

    @Override
    public void onClick(View v) {
        // The current page's index and UUID are read before the switch, so both actions work on
        // the picture being viewed.
        int index = viewPager.getCurrentItem();
        UUID uuid = pictureLists.get(index).mUUID;
        switch (v.getId()) {
            case R.id.picturedetail_delete://删除图片
                if (index < pictureLists.size())
                    pictureLists.remove(index);
                // The rotation entry is dropped with the picture so pathRotate holds only angles
                // for pictures still in the list.
                if (pathRotate.containsKey(uuid)) {
                    pathRotate.remove(uuid);
                }
                pagerAdapter.notifyDataSetChanged();
                // After notifyDataSetChanged the pager may have moved to a valid page, so the
                // counter is read from the pager again rather than from the old index.
                indexView.setText(String.format(Locale.getDefault(), INDEX_FROMATE, viewPager.getCurrentItem() + 1, pagerAdapter.getCount()));

                if (listener != null) {
                    listener.onChange();
                }

                //没有图片时直接关闭
                if (pagerAdapter.getCount() == 0) {
                    // When the last picture is deleted, the count is 0 and the panel closes
                    // itself.
                    dismiss();
                }
                break;
            case R.id.turn_img_left:
                // The visible page comes from setPrimaryItem, so the on-screen view is turned
                // while the stored angle is kept for rebuilt pages.
                ImageViewS imageView = (ImageViewS) pagerAdapter.getPrimaryItem();
                imageView.rotate();
                Integer integer = pathRotate.get(uuid);
                // The angle starts at 90 and wraps at 360; four presses give 90, 180, 270, 0, and
                // 0 skips the bitmap rotation when the page is built again.
                if (integer == null) {
                    pathRotate.put(uuid, 90);
                } else {
                    integer += 90;
                    integer = integer % 360;
                    pathRotate.put(uuid, integer);
                }

                if (listener != null) {
                    listener.onChange();
                }
                break;
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {
        private ImageViewS imageView;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The page reuses a pooled view if one exists, then fills it from the picture at this
            // position.
            final ImageViewS view = getImageViewS();
            String path = pictureLists.get(position).mPath;
            final UUID itemUuid = pictureLists.get(position).mUUID;
            // Published pictures load through FileCacheForImage.DownloadImage, which is given the
            // view and a listener. Other pictures are decoded from the local path straight away,
            // with the screen width halved as the first size argument.
            if (pictureLists.get(position).isPublished) {
                FileCacheForImage.DownloadImage(path,
                        view, new FileCacheForImage.ImageCacheListener() {
                            @Override
                            public void onStarted(View v, String id) {

                            }

                            @Override
                            public void onCompleted(View v, Bitmap bitmap, String id,
                                                    String saveFileName) {
                                // The picture's UUID is captured at creation, so deletions before
                                // the download completes do not change which rotation is read.
                                Integer integer = pathRotate.get(itemUuid);
                                if (integer != null && integer != 0) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(integer);
                                    //创建新的图片
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }

                                view.setImageBitmap(bitmap);
                                // resetDegree follows setImageBitmap because the turn is now baked
                                // into the bitmap itself.
                                view.resetDegree();

                            }

                            @Override
                            public void onFailed(View v, String id) {

                            }
                        });
            } else {
                Bitmap bitmap = FileCacheForImage.decodeStream(path, ScreenlUtil.getScreenWidth(mActivity) / 2, 0);
                Integer i = pathRotate.get(pictureLists.get(position).mUUID);
                if (i != null && i != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(i);
                    //创建新的图片
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                view.setImageBitmap(bitmap);
                view.resetDegree();


            }
            // The view is added to the pager and returned as the page key, which isViewFromObject
            // compares by identity.
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getCount() {
            return pictureLists.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The removed page goes into the pool before leaving the container, so a later
            // instantiateItem can reuse it.
            cacheView(view);
            container.removeView(view);
        }

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild
         * all pages, so after a delete each page is rebuilt from the current list and rotation
         * map.
         */
        @Override
        public int getItemPosition(Object object) {// 会刷新所有页
            //PagerAdapter对象会调用这个方法以确定Item View对象是否需要更换。默认情况下，该方法的返回值是POSITION_UNCHANGED，表示当前对象不需要更新；
            // 我们可以选择返回POSITION_NONE，指示需要更新
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager reports the page it treats as current, and it is kept here for the rotate
            // button.
            imageView = (ImageViewS) object;
        }

        View getPrimaryItem() {
            return imageView;
        }
    }

    private ImageViewS getImageViewS() {
        // Pooled entries are taken from the front, and any that are not ImageViewS are thrown away
        // and the pool is tried again. A new view is made only when the pool is empty.
        if (views.size() > 0) {
            View view = views.get(0);
            views.remove(0);
            if (view instanceof ImageViewS) {
                return (ImageViewS) view;
            } else {
                return getImageViewS();
            }
        }
        // New views fit the whole image inside the page, and a tap on the picture closes the
        // panel.
        ImageViewS imageView = new ImageViewS(mActivity.getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.enable();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return imageView;
    }

    private void cacheView(View view) {
        views.add(view);
    }
}
