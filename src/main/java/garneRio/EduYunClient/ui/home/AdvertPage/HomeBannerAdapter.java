/*
 * Feeds a ViewPager with advert banners and tells a DotIndicatorView which dot to light.
 * updateBanner replaces the ad list and refreshes, and because getItemPosition returns
 * POSITION_NONE every page is then rebuilt through instantiateItem. Page views come from a pool:
 * getItemView takes one from cacheView or inflates a new one tagged with a BannerHolder, and
 * destroyItem hands it back through saveItemView. With two or more ads the page count is huge and
 * positions wrap with modulo, so swiping never ends. The holder's click listener opens a web link,
 * an activity or a local page, depending on the ad bound at tap time.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.home.advert.AdverBean;
import garneRio.EduYunClient.view.DotIndicatorView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class HomeBannerAdapter extends PagerAdapter implements DotIndicatorView.IndicatorConverter {
	private Activity mContext;
	private final List<AdverBean> advertPages = new ArrayList<>();
	/**
	 * Detached page views waiting for reuse; saveItemView admits only views tagged with a
	 * BannerHolder, so instantiateItem can cast the tag without checking.
	 */
	private final List<View> cacheView = new ArrayList<>();
	private Drawable defaultD;
	
	public HomeBannerAdapter(Activity activity) {
		this.mContext = activity;
		defaultD = activity.getResources().getDrawable(R.drawable.banner_default_1);
	}
	
	//添加更新数据
	public void updateBanner(List<AdverBean> advertPages) {
		// Clearing first means a null argument leaves an empty list, which shows the default
		// banner.
		this.advertPages.clear();
		if (advertPages != null) {
			this.advertPages.addAll(advertPages);
		}
		notifyDataSetChanged();
	}
	
	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View view = getItemView(container);
		BannerHolder holder = (BannerHolder) view.getTag();
		// With no ads a single page shows the default image, and the null bean makes the click
		// listener ignore taps.
		if (advertPages.size() == 0) {
			holder.mBean = null;
			// Clears any tag left on this recycled image view from an earlier page.
			holder.banner.setTag(null);
			holder.banner.setImageDrawable(defaultD);
		} else {
			// Maps the virtual position back to a real ad, e.g. 3 ads at position 7 give index 7 %
			// 3 = 1.
			int index = position % advertPages.size();
			AdverBean bean = advertPages.get(index);
			holder.mBean = bean;//顺序一定要在图片前
			FileCacheForImage.setImageUrl(holder.banner, bean.pic, defaultD);
		}
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}
	
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		View view = (View) object;
		container.removeView(view);
		saveItemView(view);
	}
	
	@Override
	public int getCount() {
		//当图片列表小于等于1时不循环
		return advertPages.size() > 1 ? Integer.MAX_VALUE : 1;
	}
	
	private View getItemView(ViewGroup container) {
		if (cacheView.size() > 0) {
			return cacheView.remove(0);
		} else {
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_banner_item, container, false);
			view.setTag(new BannerHolder(view));
			return view;
		}
	}
	
	private void saveItemView(View view) {
		Object o = view.getTag();
		if (o instanceof BannerHolder) {
			cacheView.add(view);
		}
	}
	
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(@NonNull Object object) {
		// Forces the pager to drop and rebuild every page on notifyDataSetChanged, so new ads
		// replace old ones at once.
		return POSITION_NONE;
	}
	
	@Override
	public int getIndicatorCount(int position) {
		// At least one dot, so the empty default page still gets an indicator.
		return Math.max(1, advertPages.size());
	}
	
	@Override
	public int getIndicatorIndex(int position) {
		int size = advertPages.size();
		// Uses the same modulo as instantiateItem so the lit dot matches the ad shown; 0 when the
		// list is empty.
		return size > 0 ? position % size : 0;
	}
	
	private class BannerHolder {
		private ImageView banner;
		private AdverBean mBean;
		
		private BannerHolder(View view) {
			banner = view.findViewById(R.id.home_banner_image);
			banner.setOnClickListener(new UnDoubleClickListener() {
				@Override
				public void onUnDoubleClick(View v) {
					// The listener is set once per holder and reads mBean at tap time, so it
					// follows whichever ad is bound now.
					if (mBean == null) return;
					switch (mBean.module) {
						case 0:
							//外部网页链接
							if (!TextUtils.isEmpty(mBean.website_url)) {
								Uri uri = Uri.parse(mBean.website_url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								mContext.startActivity(intent);
							}
							break;
						case 8:
							mContext.startActivity(new Intent(mContext, ShowActivity.class));
							break;
						default:
							//本地H5文件
							ActivityWebIntentData data = new ActivityWebIntentData();
							// request is appended with no separator, so the whole path under the
							// asset root comes from request itself.
							data.url = "file:///android_asset" + mBean.request ;
							data.title = TextUtils.isEmpty(mBean.title) ? "" : mBean.title;
							WebViewActivity.webActivity(mContext, data);
							break;
					}
				}
			});
		}
	}
}
