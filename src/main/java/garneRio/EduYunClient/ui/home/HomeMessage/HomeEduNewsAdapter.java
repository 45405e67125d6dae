/*
 * Lists education news items in a ListView, each showing title, read count, relative send time and
 * an optional thumbnail. setInfoList swaps in the caller's list and refreshes, and getView reuses
 * row views through a ViewHolder stored in each row's tag. A tap raises the item's read count both
 * on screen and in the item, then passes the item to SkipActivityUtil to open it.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.SkipActivityUtil;

/**
 * 教育资讯
 */

public class HomeEduNewsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HomePageResult> infoList;
	private Drawable drawable;
	private Activity context;

	public HomeEduNewsAdapter(Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		drawable = context.getResources().getDrawable(R.drawable.morenpicture);
	}


	public void setInfoList(List<HomePageResult> infolist) {
		// The caller's list is kept by reference, so later edits to it appear on the next refresh.
		this.infoList = infolist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are not reached before data arrives.
		return infoList == null ? 0 : infoList.size();
	}


	@Override
	public HomePageResult getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_edunews, parent, false);
			holder = new ViewHolder();
			holder.edunewsimg = convertView.findViewById(R.id.home_edunews_img);
			holder.edunewstitle = convertView.findViewById(R.id.home_edunews_title);
			holder.edunewstime = convertView.findViewById(R.id.home_edunews_time);
			holder.edunewscomments = convertView.findViewById(R.id.home_edunews_comments);
			holder.edunewslayout=convertView.findViewById(R.id.home_edunews_layout);
			convertView.setTag(holder);
			// Added once per inflated row; it reads the holder from the tag at tap time, so it
			// acts on whichever item the row shows now.
			convertView.setOnClickListener(new UnDoubleClickListener() {
				@Override
				public void onUnDoubleClick(View v) {
					ViewHolder holder2= (ViewHolder) v.getTag();
					if (holder2==null||holder2.entity==null){
						return;
					}
					// The increment changes the shared HomePageResult itself, so the raised count
					// survives when the row is rebound.
					holder2.entity.browse_count=holder2.entity.browse_count+1;
					holder2.edunewscomments.setText(String.format(Locale.getDefault(), "%d人阅读", holder2.entity.browse_count));
					SkipActivityUtil.startModuleWithHomePage(context,-249,holder2.entity);
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HomePageResult mHomePageResult = getItem(position);
		// Binding the entity here is what lets the reused row's click listener see the current
		// item.
		holder.entity=mHomePageResult;

		holder.edunewstitle.setText(mHomePageResult.title);
		holder.edunewscomments.setText(String.format(Locale.getDefault(), "%d人阅读", mHomePageResult.browse_count));
		if (mHomePageResult.send_time == null)
			holder.edunewstime.setText("");
		else
			holder.edunewstime.setText(DateUtil.getListDate(mHomePageResult.send_time.getTime()));

		// Only the first image's thumbnail is shown; no images or an empty URL hide the image
		// view.
		String url = null;
		if (mHomePageResult.imgs != null && !mHomePageResult.imgs.isEmpty()) {
			url = mHomePageResult.imgs.get(0).thumbnail_img;
		}

		if (TextUtils.isEmpty(url)) {
			// Clearing the tag makes sure a later item with an image on this reused row starts a
			// fresh download.
			holder.edunewsimg.setTag(null);
			holder.edunewsimg.setVisibility(View.GONE);
		} else {
			holder.edunewsimg.setVisibility(View.VISIBLE);
			// The URL kept in the tag skips a new download when the recycled row already shows
			// that picture.
			if (!url.equals(holder.edunewsimg.getTag())) {
				holder.edunewsimg.setTag(url);
				FileCacheForImage.DownloadImage(url, holder.edunewsimg, new FileCacheForImage.SimpleDownCaCheListener(drawable));
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView edunewsimg;
		TextView edunewstitle;
		TextView edunewstime;
		TextView edunewscomments;
		LinearLayout edunewslayout;
		HomePageResult entity;
	}


}
