/*
 * A ViewFlipper that cycles one row per item every five seconds, for either latest messages or
 * undone homework. Callers store a list with setMsgList or setUndoList, then call start or
 * startHomeWork, which remove all children and inflate one row per item, so whichever runs last
 * decides what is shown. Flipping starts only with two or more rows; resume and pause restart and
 * stop it around the host's lifecycle. Row taps go to the OnItemClickListener with the bound item,
 * and setOnMsgChangeListener reports the shown child index each time the entering animation ends.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 首页最新消息滚动器
 */

public class HomeNewMsgFlipper extends ViewFlipper {
	
	/**
	 * Kept as a field so setOnMsgChangeListener can attach to the same animation that init
	 * installed.
	 */
	Animation animIn;
	private OnItemClickListener itemClickListener;
	private List<HomePageResult> newMsgList;
	private List<HomeUndoneWorkEntity> undoList;

	/**
	 * Milliseconds between flips.
	 */
	private static final int interval = 5000;

	public HomeNewMsgFlipper(Context context) {
		super(context);
		init();
	}

	public HomeNewMsgFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFlipInterval(interval);// flip interval
		animIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_viewflip_in);//加载动画
		setInAnimation(animIn);
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_viewflip_out));
	}



	public void setMsgList(List<HomePageResult> infos) {
		this.newMsgList = infos;
	}

	public void setUndoList(List<HomeUndoneWorkEntity> infos) {
		this.undoList = infos;
	}


	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * An Animation holds one listener, so each call replaces the previous one; it fires after
	 * every entering animation.
	 */
	public void setOnMsgChangeListener(final OnMsgChangeListener listener) {
		animIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onMsgChange(getDisplayedChild());
			}
		});
	}

	/**
	 * setMsgList must come first; without a list nothing changes and the existing rows stay.
	 */
	public void start() {
		if (newMsgList == null)
			return;
		// Removing first keeps repeated calls from stacking duplicate rows.
		removeAllViews();
		for (int i = 0; i < newMsgList.size(); i++) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_newmsg, null);
			final HomePageResult mResult = newMsgList.get(i);
			final TextView content = view.findViewById(R.id.home_newmsg_content);
			TextView title = view.findViewById(R.id.home_newmsg_title);
			TextView time = view.findViewById(R.id.home_newmsg_time);
			TextView imageCount = view.findViewById(R.id.home_newmsg_imageCount);
			RelativeLayout relativeLayout = view.findViewById(R.id.home_newmsg_imagelayout);
			ImageView imageView = view.findViewById(R.id.home_newmsg_imageView);
			content.setText(mResult.context);
			// A message without send_time shows no time, as in HomeEduNewsAdapter.
			time.setText(mResult.send_time == null ? "" : DateUtil.getListDate(mResult.send_time.getTime()));
			title.setText(mResult.title);
			//判断图片是否存在，如果有图片则设置图片模块可用，没图则不可用
			if (mResult.imgs == null || mResult.imgs.size() == 0) {
				relativeLayout.setVisibility(View.GONE);
			} else {
				// The first image's thumbnail fills the image view and the count shows how many
				// images the message has; the placeholder stays while loading and after a failure.
				relativeLayout.setVisibility(View.VISIBLE);
				imageCount.setText(String.valueOf(mResult.imgs.size()));
				FileCacheForImage.DownloadImage(mResult.imgs.get(0).thumbnail_img, imageView, new FileCacheForImage.ImageCacheListener() {
							@Override
							public void onStarted(View view, String filename) {
								((ImageView) view).setImageResource(R.drawable.defaultimg);
							}

							@Override
							public void onFailed(View view, String filename) {
								((ImageView) view).setImageResource(R.drawable.defaultimg);
							}

							@Override
							public void onCompleted(View view, Bitmap bmp, String filename, String filefullname) {
								((ImageView) view).setImageBitmap(bmp);
							}
						}

				);
			}
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener field is read at tap time, so it may be set after start; while
					// null, taps do nothing.
					if (itemClickListener != null)
						itemClickListener.onItemClick(mResult);
				}
			});
			addView(view);
		}
		// A single row stays still.
		if (newMsgList.size() > 1)
			startFlipping();
	}

	//展示待办作业数据
	public void startHomeWork() {
		if (undoList == null)
			return;
		removeAllViews();
		for (int i = 0; i < undoList.size(); i++) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_undone_work, null);

			final HomeUndoneWorkEntity mResult = undoList.get(i);
			final TextView content = view.findViewById(R.id.home_undo_content);
			TextView title = view.findViewById(R.id.home_undo_title);
			TextView type = view.findViewById(R.id.home_undo_type);
			TextView time = view.findViewById(R.id.home_undo_time);
			RelativeLayout relativeLayout = view.findViewById(R.id.home_newmsg_imagelayout);

			// Without create_time the time view is hidden and only the name is shown.
			if (mResult.create_time == null) {
				content.setText(mResult.consolidation_name);
				time.setVisibility(View.GONE);
			} else {
				content.setText(mResult.consolidation_name);
				time.setText(DateUtil.getListDate(mResult.create_time.getTime()));
			}

			// Types other than 0, 1 and 2 leave the type text as the layout gives it.
			switch (mResult.consolidation_type) {
				case 0:
					type.setText("[老师布置]");
					break;
				case 1:
					type.setText("[家长布置]");
					break;
				case 2:
					type.setText("[自己布置]");
					break;
			}

			title.setText(mResult.subject_name);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (itemClickListener != null)
						itemClickListener.onItemClick(mResult);
				}
			});
			addView(view);
		}
		// As in start, one item does not flip.
		if (undoList.size() > 1)
			startFlipping();
	}

	/**
	 * Restarts flipping when either stored list has two or more items.
	 */
	public void resume() {
		if (newMsgList != null && newMsgList.size() > 1)
			startFlipping();
		if (undoList != null && undoList.size()>1)
			startFlipping();
	}

	public void pause() {
		stopFlipping();
	}

	/**
	 * nextIndex is the displayed child index once the entering animation has ended.
	 */
	public interface OnMsgChangeListener {
		void onMsgChange(int nextIndex);
	}

	/**
	 * The item passed matches the rows built: HomePageResult from start, HomeUndoneWorkEntity from
	 * startHomeWork.
	 */
	public interface OnItemClickListener<T> {
		void onItemClick(T parent);
	}


}
