/*
 * Shows an endlessly looping, horizontally paged banner of articles, with a title line and a dot
 * indicator, inside a FrameLayout. updateBanner copies the given articles into bannerList and
 * refreshes the adapter. Whenever that list is non-empty the adapter reports Integer.MAX_VALUE
 * pages. The title listener, the indicator converter and instantiateItem all map a page position
 * to an article by taking it modulo the list size. Page ImageViews removed by destroyItem are
 * pooled in cacheView and reused, and image loads are matched to their page through the view's
 * tag.
 */
package garneRio.EduYunClient.ui.edunews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.edunews.beans.EduArticleBean;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.view.DotIndicatorView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewsBannerView extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Filled and cleared in place and never reassigned, so the adapter and the listeners always
     * read the current articles.
     */
    private final List<EduArticleBean> bannerList = new ArrayList<>();
    private Drawable mDefault;
    private Activity mActivity;
    private AutoScrollViewPager newsBannerPager;
    private EduNewsBannerAdapter newsBannerAdapter;
    private TextView topTitleTv;
    private View eduNewsAct_Top_Layout;
    /**
     * Detached page views kept for reuse; each keeps the click listener it was given when first
     * created.
     */
    private final List<ImageView> cacheView = new ArrayList<>();

    public NewsBannerView(@NonNull Activity activity) {
        super(activity);
        mActivity = activity;
        initView(activity);
    }

    private void initView(Context context) {
        Resources resources = context.getResources();
        // Placeholder shown while an image loads, when a load fails, and when an article has no
        // image URL.
        mDefault = resources.getDrawable(R.drawable.hotnews_placeholder_img);
        // Attaching to this FrameLayout makes the layout's children ours, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.edunews_list_adapter_layout_top, this, true);
        newsBannerPager = (AutoScrollViewPager) findViewById(R.id.eduNewsAct_Banner_viewpager);
        topTitleTv = (TextView) findViewById(R.id.eduNewsAct_topTitleName);
        eduNewsAct_Top_Layout = findViewById(R.id.eduNewsAct_Top_Layout);
        newsBannerAdapter = new EduNewsBannerAdapter();
        newsBannerPager.setAdapter(newsBannerAdapter);
        newsBannerPager.addOnPageChangeListener(this);
        DotIndicatorView dotIndicator = (DotIndicatorView) findViewById(R.id.banner_dots);
        dotIndicator.attachToViewPager(newsBannerPager);
        // Giving the indicator the adapter as converter makes the dot count the article count
        // instead of the MAX_VALUE page count.
        dotIndicator.setIndicatorConverter(newsBannerAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int size = bannerList.size();
        // Guards the modulo below against a zero divisor when no articles are loaded.
        if (size > 0) {
            // For example, with 5 articles, page 1073741822 gives index 2.
            int index = position % size;
            String title = bannerList.get(index).title;
            topTitleTv.setText(title);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void updateBanner(List<EduArticleBean> beanList) {
        if (beanList != null && !beanList.isEmpty()) {
            eduNewsAct_Top_Layout.setVisibility(VISIBLE);
            // The position is read before the data is replaced, so a refresh keeps the pager where
            // it was. Because it is then taken modulo the new size, the article shown can shift if
            // the count changed.
            int nowIndex = newsBannerPager.getCurrentItem();
            bannerList.clear();
            bannerList.addAll(beanList);
            newsBannerAdapter.notifyDataSetChanged();
            // Only a pager still at page 0 is moved. With 5 articles: 2147483647 / 2 = 1073741823,
            // / 5 = 214748364, * 5 = 1073741820, which is a multiple of the size and so shows
            // article 0 first.
            if (nowIndex <= 0) {
                int size = bannerList.size();
                // start near the middle so the endless pager can scroll both ways
                nowIndex = Integer.MAX_VALUE / 2 / size * size;
            }
            // Passing false jumps straight to the page instead of animating across pages.
            newsBannerPager.setCurrentItem(nowIndex, false);
        } else {
            // A null or empty list hides the whole top area and empties the adapter, so getCount
            // returns 0.
            eduNewsAct_Top_Layout.setVisibility(GONE);
            bannerList.clear();
            newsBannerAdapter.notifyDataSetChanged();
        }
    }

    public class EduNewsBannerAdapter extends PagerAdapter implements DotIndicatorView.IndicatorConverter {

        @Override
        public int getCount() {
            // A huge count lets the user keep swiping in either direction; real content repeats
            // every bannerList.size() pages.
            if (bannerList.size() > 0)
                return Integer.MAX_VALUE;
            return 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            // The removed view goes to the pool for the next instantiateItem call instead of being
            // discarded.
            cacheView.add(imageView);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView;
            // Reuses the oldest pooled view if there is one. Only newly made views get the scale
            // type and click listener, which pooled views already carry.
            if (cacheView.size() > 0) {
                imageView = cacheView.get(0);
                cacheView.remove(0);
            } else {
                imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        // The article is read from the tag at click time, so a reused view opens
                        // the article it currently shows.
                        EduArticleBean bean = (EduArticleBean) view.getTag();
                        if (bean != null) {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.title = "资讯详情";
                            data.url = "file:///android_asset" + bean.request;
                            WebViewActivity.webActivity(mActivity, data);
                        }
                    }
                });
            }
            // Relies on bannerList being non-empty, which getCount ensures by returning 0
            // otherwise.
            int index = position % bannerList.size();
            EduArticleBean bean = bannerList.get(index);
            // The tag is set before the download starts so the ImageListener callbacks can check
            // that the view still belongs to this article.
            imageView.setTag(bean);
            String imgUrl = null;
            // Only the first image of the article is used.
            if (bean.imgs != null && bean.imgs.size() > 0)
                imgUrl = bean.imgs.get(0).img;
            if (TextUtils.isEmpty(imgUrl)) {
                imageView.setImageDrawable(mDefault);
            } else {
                FileCacheForImage.DownloadImage(imgUrl, imageView, new ImageListener(bean));
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public int getIndicatorCount(int viewPagerCount) {
            return bannerList.size();
        }

        @Override
        public int getIndicatorIndex(int viewPagerIndex) {
            return viewPagerIndex % bannerList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Every callback applies its drawable only if the view's tag is still the same bean object. A
     * view reused for another article therefore ignores late results from an earlier load.
     */
    private class ImageListener implements FileCacheForImage.ImageCacheListener {
        private EduArticleBean mBean;

        ImageListener(EduArticleBean mBean) {
            this.mBean = mBean;
        }

        @Override
        public void onStarted(View view, String url) {
            if (view.getTag() == mBean) {
                ((ImageView) view).setImageDrawable(mDefault);
            }
        }

        @Override
        public void onFailed(View view, String url) {
            if (view.getTag() == mBean) {
                ((ImageView) view).setImageDrawable(mDefault);
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String savePath) {
            if (view.getTag() == mBean) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
    }

    public void startAutoScroll() {
        // Auto scroll is not started on an empty banner; stopping has no such check.
        if (bannerList.size() > 0)
            newsBannerPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        newsBannerPager.stopAutoScroll();
    }
}
