/*
 * Shows a list of pictures as a full-screen, swipeable pager popup with a "current/total" label, a
 * rotate button and a delete button. The pager's adapter reads the shared pictureLists and
 * pathRotate directly, so each page is built from the live list and from the angle stored under
 * the picture's UUID. Rotating turns the visible view and adds 90 degrees to the stored angle.
 * Deleting removes the picture and its angle and rebuilds the pages. Page views the pager removes
 * are kept in views and reused by getImageViewS, and changes are reported through
 * listener.onChange.
 */
package garneRio.EduYunClient.ui.common;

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

public class PicturePanelImpl extends PicturePanel{
    private ViewPagerAdapter pagerAdapter = null;
    private ViewPager viewPager;
    private TextView indexView;
    /**
     * Label pattern of 1-based page number over page count, e.g. "2/5".
     */
    private final String INDEX_FROMATE = "%d/%d";
    private List<View> views = new ArrayList<>();
    public PicturePanelImpl(Activity activity, List<ImageBean> pictures, Map<UUID,Integer> pathRotate) {
        super(activity,pictures,pathRotate);
        View contentView = View.inflate(activity.getApplicationContext(), R.layout.view_picture_show_panel,null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(contentView);
        this.setFocusable(true);
        indexView = contentView.findViewById(R.id.picturedetail_pageindex);
        viewPager = contentView.findViewById(R.id.picturedetail_viewpager);
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        contentView.findViewById(R.id.picturedetail_delete).setOnClickListener(this);
        contentView.findViewById(R.id.turn_img_left).setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int i) {
        // Pager positions are 0-based, so position 1 of 5 pictures shows "2/5".
        indexView.setText(String.format(Locale.getDefault(),INDEX_FROMATE,(i+1),pagerAdapter.getCount()));
    }
    @Override
    public void show(View view, int index){
        // The adapter is refreshed first so its count and pages match the list as it is now,
        // before the page and label are set.
        pagerAdapter.notifyDataSetChanged();
        int currentIndex = 0;
        // An out-of-range index leaves the pager where it is and labels it as the first page.
        if(index>=0&&index<pictureLists.size()){
            currentIndex = index;
            viewPager.setCurrentItem(index,false);
        }
        indexView.setText(String.format(Locale.getDefault(),INDEX_FROMATE,currentIndex+1,pagerAdapter.getCount()));
        super.show(view,index);
    }

    @Override
    public void onClick(View v) {
        // Index and UUID are read before the switch; the delete branch still uses the key after
        // the list has shrunk.
        int index =viewPager.getCurrentItem();
        UUID key = pictureLists.get(index).mUUID;
        switch (v.getId()){
            case R.id.turn_img_left:
                ImageViewS imageView = (ImageViewS) pagerAdapter.getPrimaryItem();
                imageView.rotate();//单纯的旋转 view
                //同时储存 旋转角度 （不然下次打开就回复默认角度了）！
                Integer degree = pathRotate.get(key);
                // Angles build up in steps of 90 and stay within 0..359: no stored angle becomes
                // 90, and 270 becomes (270+90)%360 = 0.
                if(degree==null)
                    pathRotate.put(key,90);
                else{
                    degree = (degree+90)%360;
                    pathRotate.put(key,degree);
                }
                if(listener!=null)
                    listener.onChange();
                break;
            case R.id.picturedetail_delete:
                if(index<pictureLists.size()){
                    pictureLists.remove(index);
                }
                if(pathRotate.containsKey(key))
                    pathRotate.remove(key);
                // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
                // rebuild every page, so the removed picture disappears and later ones move down
                // by one.
                pagerAdapter.notifyDataSetChanged();
                // The label is taken from the pager's current item after the rebuild, as that is
                // the page now on screen.
                indexView.setText(String.format(Locale.getDefault(),INDEX_FROMATE,(viewPager.getCurrentItem()+1),pagerAdapter.getCount()));
                if(listener!=null)
                    listener.onChange();
                if(pagerAdapter.getCount()==0)
                    dismiss();
                break;
        }
    }

    private class ViewPagerAdapter extends PagerAdapter{
        /**
         * The page the pager last reported as primary; the rotate button acts on it.
         */
        private ImageViewS imageView;

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so a page matches its key only by
            // identity.
            return view==o;
        }

        @Override
        public int getCount() {
            return pictureLists.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageViewS imageView = getImageViewS();
            // Decodes the picture's file at half the screen width.
            Bitmap bitmap = FileCacheForImage.decodeStream(pictureLists.get(position).mPath, ScreenlUtil.getScreenWidth(mActivity)/2,0);

            //先自行旋转好，再设置给imageview
            Integer degree = pathRotate.get(pictureLists.get(position).mUUID);
            // The stored angle is applied to the bitmap itself, so a page rebuilt later, or the
            // panel opened again, shows the picture already turned; e.g. 180 stored yields a
            // bitmap turned 180 degrees.
            if(degree!=null&&degree!=0){
                Matrix m = new Matrix();
                m.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), m,true);
            }

            imageView.setImageBitmap(bitmap);
            imageView.resetDegree();//初始化角度为0
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removed pages go into views so getImageViewS can hand them out again instead of
            // building new ones.
            cacheView(view);
            container.removeView(view);
        }
        void cacheView(View view){
            views.add(view);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object){
            this.imageView = (ImageViewS) object;
        }

        View getPrimaryItem(){
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every item is gone on notifyDataSetChanged, so
            // all pages are destroyed and re-created from the current list.
            return POSITION_NONE;
        }
    }
    private ImageViewS getImageViewS(){
        // Cached views are taken in the order they were cached; one that is not an ImageViewS is
        // dropped and the next is tried.
        if(views.size()>0) {
            View view = views.get(0);
            views.remove(0);
            if (view instanceof ImageViewS)
                return (ImageViewS) view;
            else
                return getImageViewS();
        }else {
            // New views use the application context, fit the bitmap inside the page, and close the
            // panel when tapped.
            ImageViewS image = new ImageViewS(mActivity.getApplicationContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.enable();
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return image;
        }
    }
}
