/*
 * Feeds a ViewPager with advert banners from AdvertPageManager, showing only adverts whose picture
 * is already cached and a default image when there are none. getCount reports a large multiple of
 * the list size, and instantiateItem maps each position back with a modulo, so the pager keeps
 * scrolling around. A completed download posts to eduHandler. A following notifyDataSetChanged
 * rebuilds the list, and because getItemPosition returns POSITION_NONE, every page is recreated.
 * Tapping a page opens a course, teacher or special-course screen, or an external link.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class HomeBannerAdapter extends PagerAdapter {
    private Activity mContext;
    private Handler eduHandler;
    public List<AdvertPageManager.AdvertEntity>advertPages;
    /**
     * Building the list here may already start downloads for uncached pictures.
     */
    public HomeBannerAdapter(Activity context,Handler eduHandler) {
        this.mContext = context;
        this.eduHandler = eduHandler;
        initAdverPages();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if(advertPages==null||advertPages.size()==0) {
            imageView.setImageResource(R.drawable.banner_default_1);
        }else{
            // Example: with 3 adverts, position 715827884 maps to index 2.
            final int index = position%advertPages.size();
            if(advertPages.get(index).isLocalPathExists(mContext)){
                // The cached file is decoded asynchronously; the view stays empty until
                // onCompleted sets the bitmap, and a failed decode leaves it empty.
                FileCacheForImage.DecodeBitmap(imageView, advertPages.get(index).getLocalPath(mContext), new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onStarted(View view, String imageUri) {

                    }

                    @Override
                    public void onFailed(View view, String imageUri) {

                    }

                    @Override
                    public void onCompleted(View view, Bitmap loadedImage, String imageUri, String picpath) {
                        imageView.setImageBitmap(loadedImage);
                    }
                });
            }
            else{
                imageView.setImageResource(R.drawable.banner_default_1);
            }
            imageView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Reads advertPages at tap time, so the entry comes from the list's current
                    // contents rather than those present when the page was built.
                    AdvertPageManager.AdvertEntity obj = advertPages.get(index);
                    // For url_type 0, course_type 1 opens course detail, 2 opens teacher detail
                    // with type 2, and 3 opens special courses; any other value does nothing.
                    if (obj.url_type==0) {
                        if(obj.course_type==1){
                            Intent intent=new Intent(mContext, CourseDetailActivity.class);
                            intent.putExtra("course_id",obj.course_id);
                            mContext.startActivity(intent);
                        }else if(obj.course_type==2){
                            Intent intent=new Intent(mContext, TeacherDetailAcitivty.class);
                            intent.putExtra("type",2);
                            intent.putExtra("teacher_id",obj.teacher_id);
                            intent.putExtra("teacher_uid",obj.teacher_uid);
                            intent.putExtra("course_name",obj.title);
                            intent.putExtra("oto_course_id",obj.course_id);
                            mContext.startActivity(intent);
                        }else if(obj.course_type==3){
                            Intent intent=new Intent(mContext, SpecialCoursesActivity.class);
                            intent.putExtra("course_id",obj.course_id);
                            intent.putExtra("course_name",obj.title);
                            mContext.startActivity(intent);
                        }
                    } else if (obj.url_type==1){
                        // An empty link, or one no installed app can handle, is ignored.
                        if (StringFormatUtil.isStringEmpty(obj.url)) return;
                        Uri uri = Uri.parse(obj.url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mContext.startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            // No installed app can open this link; ignore the tap.
                        }
                    }
                }
            });
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        // With no adverts, a single page shows the default image, and a single advert gives one
        // page that does not loop. With 3 adverts the count is 715827882*3 = 2147483646, the
        // largest multiple of 3 that fits in an int, so the count is an exact multiple of the list
        // size.
        int size=1;
        if(advertPages!=null&&advertPages.size()!=0){
            if(advertPages.size()==1)
                size= 1;
            else {
                int sizeBase = Integer.MAX_VALUE / advertPages.size();
                size= sizeBase * advertPages.size();
            }
        }
        return size;
    }
    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate all pages on notifyDataSetChanged, since the list may
        // have changed in place.
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void notifyDataSetChanged() {
        // The list is refreshed before the superclass call so the recreated pages see the new
        // contents.
        initAdverPages();
        super.notifyDataSetChanged();
    }
    /**
     * Copies from the manager only adverts whose picture file exists and asks saveImage to fetch
     * the others, which appear after a later notifyDataSetChanged. An empty manager list sets
     * advertPages to null; if no picture is cached yet, the list is left empty or null, and either
     * way the default page is shown.
     */
    public void initAdverPages(){
        List<AdvertPageManager.AdvertEntity> dataAdveEntities = AdvertPageManager.getInstance(mContext,eduHandler).advertPages;
        if (dataAdveEntities == null || dataAdveEntities.size() == 0){
            advertPages = null;
            return;
        }
        // The same list object is cleared and refilled, so click handlers on pages already built
        // see the new entries.
        if(advertPages!=null)
            advertPages.clear();
        for (int i = 0; i < dataAdveEntities.size(); i++) {
            if(TextUtils.isEmpty(dataAdveEntities.get(i).show_pic))
                continue;
            if (!dataAdveEntities.get(i).isLocalPathExists(mContext)) {
                AdvertPageManager.saveImage(mContext, i, dataAdveEntities.get(i).show_pic, eduHandler);
            }else {
                if(advertPages==null)
                    advertPages = new ArrayList<>();
                advertPages.add(dataAdveEntities.get(i));
            }
        }
    }
}
