/*
 * Shows the image and video messages of the current chat in a full-screen pager, opening on the
 * message whose list position arrives in the intent. onCreate reads the message list held by
 * OccasionInfoUtil and turns each image or video message into an ImageVideoData, using the local
 * file when it still exists and the content URL otherwise. The adapter builds an
 * ImageDetailFragment for entries with a non-empty image and a VideoDetailFragment for the rest.
 * The page-change listener switches the original and rotate buttons, prepares the newly selected
 * video and stops the one just left. The static activity references and the sFirstIn flag are
 * shared with the nested fragments: they host dialogs and forwarding, and sFirstIn lets a video
 * fragment start itself from onActivityCreated only right after entry.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoTvView;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.ImageVideoData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

/**
 * 运程的用户查看大图信息
 */
public class ImgVideoActivity extends BaseActivity {
	/**
	 * The value is a position in the OccasionInfoUtil message list, not in mDataList; onCreate
	 * maps it to a pager position.
	 */
	public static final String EXTRA_IMAGE_INDEX = "extra_image_index";

	/**
	 * Kept so click and page listeners can call instantiateItem and reach the fragment that
	 * already backs a page.
	 */
	private PagerAdapter mAdapter;

	/**
	 * Holds one entry per image or video message, in chat order. An entry's index is its pager
	 * position.
	 */
	private List<ImageVideoData> mDataList = new ArrayList<>();
	private PhotoViewPager mPager;
	/**
	 * Pager position of the page now shown. It starts at the requested message and is updated in
	 * onPageSelected, after the page that was left has been stopped.
	 */
	private int mImageIndex;
	private TextView mOriginalView;
	private ImageView mRotateView;//旋转图片
	/**
	 * The message list must already be set in OccasionInfoUtil, because onCreate reads the
	 * messages from there and gets only the index from the intent.
	 */
	public static void  go(Activity context, int index){
		Intent intent=new Intent(context,ImgVideoActivity.class);
		intent.putExtra(EXTRA_IMAGE_INDEX,index);
		context.startActivity(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		// Stored statically so the static nested fragments can host dialogs and forward messages
		// through this activity.
		ImgVideoActivity.mMainActivity = this;
		ImgVideoActivity.mParentActivity = this;
		// Reset on every launch. initPager clears it when the start page is an image, so only a
		// video start page can auto-play from onActivityCreated.
		ImgVideoActivity.sFirstIn = true;
		Intent intent=getIntent();
		if (intent==null){
			finish();
			return;
		}
		// A missing extra falls back to 0, the first message in the list.
		int index=intent.getIntExtra(EXTRA_IMAGE_INDEX,0);
		List<ChatMsgInfo> mMessages = OccasionInfoUtil.getInstance().getMessageList();
		// With no message list the method returns before the pager and buttons are set up.
		if (mMessages == null) return;
		for (int i = 0; i < mMessages.size(); i++) {
			// 1 = 图片消息
			if (mMessages.get(i).messageType == 1)
			{
				ImageVideoData mImageVideoData=new ImageVideoData();
				// With no local path the image is treated as received: the content URL is shown
				// and the self flag is 0.
				if (TextUtils.isEmpty(mMessages.get(i).file_local))
				{
					mImageVideoData.setImage(mMessages.get(i).content);
					mImageVideoData.setSelf(0);
				}
				else
				{
					// A recorded local path is used only if the file still exists. Otherwise the
					// content URL is shown, and the self flag follows the same check, so later
					// code decodes the path directly only for files that exist.
					File file=new File(mMessages.get(i).file_local);
					if (file.exists())
					{
						mImageVideoData.setImage(mMessages.get(i).file_local);
					}
					else
					{
						mImageVideoData.setImage(mMessages.get(i).content);
					}
					mImageVideoData.setSelf(file.exists() ? 1 : 0);
				}
				mDataList.add(mImageVideoData);
				// The match uses messageId because mDataList skips non-media messages. For
				// messages [text, image, video] with index 2, the video is the second entry, so
				// mImageIndex becomes 1.
				if (mMessages.get(i).messageId == mMessages.get(index).messageId)
				{
					mImageIndex =mDataList.size()-1;
				}
			}
			// 4 = 视频消息
			else if (mMessages.get(i).messageType == 4)
			{
				// Video entries never get an image value. An empty image is how the adapter and
				// the listeners tell a video page from an image page.
				ImageVideoData mImageVideoData=new ImageVideoData();
				if (TextUtils.isEmpty(mMessages.get(i).file_local))
				{
					mImageVideoData.setVideo(mMessages.get(i).content);
					mImageVideoData.setPreview(mMessages.get(i).preview);
					mImageVideoData.setSelf(0);
				}
				else
				{
					// With a local path, self is 1 even when the file is gone. handleVideoMessage
					// checks the file again and falls back to the download cache. In that case the
					// preview is kept as a placeholder.
					File file=new File(mMessages.get(i).file_local);
					if (file.exists())
					{
						mImageVideoData.setVideo(mMessages.get(i).content);
						mImageVideoData.setPath(mMessages.get(i).file_local);
					}
					else
					{
						mImageVideoData.setVideo(mMessages.get(i).content);
						mImageVideoData.setPreview(mMessages.get(i).preview);
						mImageVideoData.setPath(mMessages.get(i).file_local);
					}
					mImageVideoData.setSelf(1);
				}
				mDataList.add(mImageVideoData);
				if (mMessages.get(i).messageId == mMessages.get(index).messageId)
				{
					mImageIndex =mDataList.size()-1;
				}
			}
		}

		// This must run after mDataList is filled, because the page count and the start position
		// come from it.
		initPager();
		mOriginalView = (TextView) findViewById(R.id.btn_original);

		mOriginalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// instantiateItem returns the fragment already created for that position, so this
				// reaches the visible page. The cast holds because the button is only made visible
				// while an image page is shown.
				ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager
						.getCurrentItem());
				fragment.displayOriginal();
				// The button is hidden once the full-size image has been requested for this page.
				mOriginalView.setVisibility(View.GONE);
			}
		});
		// The original button appears only when the URL of the start image contains one of the two
		// marker strings and an '@'. The '@' part is what displayOriginal cuts off: for example,
		// ".../oss_1_x.jpg@tail" becomes ".../oss_1_x.jpg".
		if (!TextUtils.isEmpty(mDataList.get(mImageIndex).getImage())&&(mDataList.get(mImageIndex).getImage().contains("oss_1_")||mDataList.get(mImageIndex).getImage().contains("oss-1-"))&&(mDataList.get(mImageIndex).getImage().contains("@"))) {
			mOriginalView.setVisibility(View.VISIBLE);
		} else {
			mOriginalView.setVisibility(View.GONE);
		}
		mRotateView = (ImageView) findViewById(R.id.rotate);
		// Rotation applies only to images, so a video start page hides the button.
		if (TextUtils.isEmpty(mDataList.get(mImageIndex).getImage()))
		{
			mRotateView.setVisibility(View.GONE);
		}
		mRotateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current page is checked again so the cast to ImageDetailFragment only
				// happens on image pages.
				if (!TextUtils.isEmpty(mDataList.get(mPager.getCurrentItem()).getImage()))
				{
					ImgVideoActivity.ImageDetailFragment fragment = (ImgVideoActivity.ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
					fragment.roateImgDegree();
				}
			}
		});
	}

	/**
	 * Creates the adapter, attaches it and selects the start page. The listener is added after
	 * setCurrentItem, so the start page does not trigger onPageSelected.
	 */
	private void initPager(){
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager = (PhotoViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mImageIndex);
		if (!TextUtils.isEmpty(mDataList.get(mPager.getCurrentItem()).getImage()))
		{
			// Clearing the flag for an image start page keeps neighbouring video fragments,
			// created off screen, from starting on their own in onActivityCreated.
			sFirstIn = false;
		}
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// For an image page, the fragment's current URL is tested. After displayOriginal
				// it no longer holds an '@', so the original button stays hidden when that
				// fragment is shown again.
				if (!TextUtils.isEmpty(mDataList.get(mPager.getCurrentItem()).getImage())) {
					ImgVideoActivity.ImageDetailFragment fragment = (ImgVideoActivity.ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager
							.getCurrentItem());
					String  url = fragment.getImageUrl();
					if ((url.contains("oss_1_")||url.contains("oss-1-"))&&(url.contains("@"))) {
						mOriginalView.setVisibility(View.VISIBLE);
					} else {
						mOriginalView.setVisibility(View.GONE);
					}
					mRotateView.setVisibility(View.VISIBLE);
				}
				else
				{
					mOriginalView.setVisibility(View.GONE);
					// A video page registers its download listener and loads or plays its video
					// only once it is selected.
					VideoDetailFragment fragment = (VideoDetailFragment) mAdapter.instantiateItem(mPager, mPager
							.getCurrentItem());
					if (fragment!=null)
					{
						fragment.addDownloadListener();
						fragment.handleVideoMessage();
					}
					mRotateView.setVisibility(View.GONE);
				}
				// Any selection ends the first-entry handling, so video fragments created later
				// wait to be selected.
				sFirstIn = false;
				// At this point mImageIndex still points at the page being left. If that page was
				// a video, its playback stops. This check must run before mImageIndex is updated
				// below.
				if (mImageIndex != position) {
					if (TextUtils.isEmpty(mDataList.get(mImageIndex).getImage()))
					{
						VideoDetailFragment fragment = (VideoDetailFragment) mAdapter.instantiateItem(mPager, mImageIndex);
						if (fragment!=null)
						{
							fragment.stopVideo();
						}
					}
				}
				mImageIndex = position;
			}
		});
	}


	/**
	 * FragmentStatePagerAdapter destroys fragments that move away from the current page and keeps
	 * only their saved state. Each fragment therefore rebuilds its data from the arguments set by
	 * newInstance.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Uses the same non-empty-image test as the listeners, so the fragment type always
			// agrees with their casts.
			if (!TextUtils.isEmpty(mDataList.get(position).getImage()))
			{
				return ImageDetailFragment.newInstance(mDataList.get(position));
			}
			else
			{
				return VideoDetailFragment.newInstance(mDataList.get(position));
			}
		}
	}

	/**
	 * Shows one image page. A looping loading animation plays first, then a derived thumbnail,
	 * then the full image in the zoomable PhotoView. A long press offers save and forward.
	 */
	public static class ImageDetailFragment extends Fragment{
		private static final String IMAGE_DATA_EXTRA = "extra_image_data";
		private ImageVideoData mImageData;
		private String mImageUrl;
		private PhotoView mPhotoView;
		private ImageView thumbnailPhotoView;
		private RelativeLayout layout;
		/**
		 * gif 加载动画
		 */
		private GifDrawable gifDrawable;
		private GifImageView gifImageView;
		private ViewGroup.LayoutParams layoutParams;
		private CommonBottomOperateDialog operateDialog;
		/**
		 * The entry travels as a Parcelable argument, so it survives when the adapter recreates
		 * the fragment.
		 */
		public static ImageDetailFragment newInstance(ImageVideoData imageVideoData){
			final ImageDetailFragment f = new ImageDetailFragment();
			final Bundle args = new Bundle();
			args.putParcelable(IMAGE_DATA_EXTRA, imageVideoData);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// mImageData is used right away, so the fragment only works when created through
			// newInstance.
			mImageData = getArguments() != null ? (ImageVideoData) getArguments().getParcelable(IMAGE_DATA_EXTRA) : null;
			mImageUrl = mImageData.getImage();
			try {
				// If the resource cannot be loaded, gifDrawable stays null and handleImageMessage
				// adds no animation view.
				this.gifDrawable = new GifDrawable(getResources(), R.drawable.bottomloading);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (this.gifDrawable != null) {
				// Restarting at the end of each loop keeps the loading animation running until the
				// image arrives.
				gifDrawable.addAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationCompleted(int loopNumber) {
						ImageDetailFragment.this.gifDrawable.reset();
						ImageDetailFragment.this.gifDrawable.start();
					}
				});
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
			layout = (RelativeLayout) v.findViewById(R.id.image_detail_layout);
			mPhotoView = (PhotoView) v.findViewById(R.id.photoView);
			mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mPhotoView.enable();
			thumbnailPhotoView = (ImageView) v.findViewById(R.id.image_detail_thumbnail_photo);
			// A single tap closes the whole viewer.
			mPhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity()!=null)
					{
						getActivity().finish();
					}
				}
			});
			mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// A new dialog is built on each long press. Position 0 saves the picture and
					// position 1 forwards it.
					operateDialog = new CommonBottomOperateDialog(mMainActivity, null, new String[]{"保存图片","转发"}, true);
					operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
						@Override
						public void OnClick(int position) {
							switch (position) {
								case 0:
									savePicture();
									break;
								case 1:
									// For an image marked self, mImageUrl is a local path and goes
									// in the second argument. A received image's URL goes in the
									// first. The final 1 is the image message type used in
									// onCreate.
									if (mImageData.getSelf())
									{
										ChatForwardUtil.forwardMessage(mParentActivity,"",mImageUrl, 1);
									}
									else
									{
										ChatForwardUtil.forwardMessage(mParentActivity,mImageUrl,"", 1);
									}
									break;
							}
						}
					});
					operateDialog.show(mMainActivity);
					return true;
				}
			});
			return v;
		}

		public void roateImgDegree()
		{
			mPhotoView.rotate();
		}

		/**
		 * 显示原始图
		 */
		public void displayOriginal() {
			// 如果是来自OSS的图片，去掉缩略图url部分
			if (mImageUrl.contains("oss_1_")||mImageUrl.contains("oss-1-")) {
				// The URL is cut only when an '@' follows at least one character. mImageUrl is
				// overwritten, so getImageUrl returns the shortened URL from then on.
				int idx = mImageUrl.indexOf("@");
				if (idx > 0) {
					mImageUrl = mImageUrl.substring(0, idx);
				}
			}
			FileCacheForImage.DisplayImage(mImageUrl,mPhotoView,new FileCacheForImage.Options());
		}

		/**
		 * 保存图片到本地
		 */
		private void savePicture() {
			// The drawing cache is turned on only for the length of the save and turned off in the
			// finally block. The bitmap itself is decoded from a file, not taken from the cache.
			mPhotoView.setDrawingCacheEnabled(true);
			Bitmap bitmap = null;
			if (mImageData.getSelf())
			{
				// For an image marked self, mImageUrl is a local file path, so it is decoded
				// directly.
				bitmap = BitmapFactory.decodeFile(mImageUrl);
			}
			else
			{
				// For a received image, the download is started and the cached path is decoded
				// right away. BitmapFactory.decodeFile returns null when no decodable file is
				// there yet.
				FileCacheUtil.DownloadFile(getContext(),mImageUrl);
				bitmap = BitmapFactory.decodeFile(FileCacheUtil.getDownloadFilePath(getContext(),mImageUrl));
			}
			// Uses external storage when it is mounted, otherwise the activity's private files
			// directory.
			File sdcardDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory()
					: mMainActivity.getFilesDir();
			String path = sdcardDir.getAbsolutePath() + File.separator + "EduYun/savepicture/";
			// A millisecond timestamp gives each save its own name. Any file with the same name is
			// deleted below before writing.
			String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
			FileOutputStream oStream = null;
			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String command = "chmod 777 " + path;
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
				File file = new File(path + fileName);
				if (file.exists()) {
					file.delete();
				}
				oStream = new FileOutputStream(file);
				// When no bitmap was decoded, compress is skipped and the new file stays empty.
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
				}
				oStream.flush();
				oStream.close();
				showMessage("图片已保存在" + dir.getPath());
				try {
					MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), dir.getAbsolutePath(), fileName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The scanner broadcast asks the system to index the new file so it appears in the
				// gallery.
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + fileName)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				showMessage("图片保存失败");
			} catch (IOException e) {
				e.printStackTrace();
				showMessage("图片保存失败");
			} finally {
				// 清楚view中的cache
				mPhotoView.setDrawingCacheEnabled(false);
			}
		}

		/**
		 * Returns the URL as currently displayed, which has the '@' part removed after
		 * displayOriginal.
		 */
		public String getImageUrl()
		{
			return mImageUrl;
		}
		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			handleImageMessage(mImageUrl);
		}

		/**
		 * Does nothing when the fragment is detached and has no context.
		 */
		private void showMessage(String msg) {
			Context context = getContext();
			if (context != null) {
				HostImpl.getHostInterface(context).showMessage(msg);
			}
		}

		private void handleImageMessage(String url) {
			if (this.gifDrawable != null) {
				//显示图标
				gifImageView = new GifImageView(getActivity());
				gifImageView.setImageDrawable(gifDrawable);
				this.gifDrawable.reset();
				this.gifDrawable.start();
				layout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			mPhotoView.setVisibility(View.GONE);
			thumbnailPhotoView.setVisibility(View.GONE);
			if (url != null) {
				if (url.contains("thumbnail_") || url.contains("avatar")) {
					thumbnailPhotoView.setVisibility(View.GONE);
				} else {
					int index = url.lastIndexOf('/');
					if (index >= 0) {
						String thumbnailUrl = url.substring(0, index + 1) + "thumbnail_" + url.substring(index + 1);
						//设置缩略图
						FileCacheForImage.DownloadImage(thumbnailUrl,thumbnailPhotoView,new FileCacheForImage.ImageCacheListener() {
							@Override
							public void onStarted(View mView, String imageUri) {

							}

							@Override
							public void onCompleted(View mView, Bitmap bitmap, String imageUri, String path) {
								// The thumbnail is shown only while the full image is still
								// hidden, so a slow thumbnail never covers a loaded original.
								if (mPhotoView.getVisibility() == View.GONE) {
									if (mView instanceof ImageView) {
										((ImageView) mView).setImageBitmap(bitmap);
									}
									thumbnailPhotoView.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onFailed(View mView, String imageUri) {

							}
						});
					} else {
						thumbnailPhotoView.setVisibility(View.GONE);
					}
				}
			} else {
				thumbnailPhotoView.setVisibility(View.GONE);
			}

			// An image marked self is a local file. The animation is hidden at once and the file
			// is shown directly, without the download callbacks.
			if (mImageData.getSelf())
			{
				gifDrawable.stop();
				gifDrawable.setVisible(false, false);
				gifImageView.setVisibility(View.GONE);
				thumbnailPhotoView.setVisibility(View.GONE);
				mPhotoView.setVisibility(View.VISIBLE);
				FileCacheForImage.DisplayImage(url,mPhotoView,new FileCacheForImage.Options());
			}
			else
			{
				//设置原图
				FileCacheForImage.DownloadImage(url,mPhotoView,new FileCacheForImage.ImageCacheListener() {
					@Override
					public void onStarted(View mView, String imageUri) {

					}

					@Override
					public void onCompleted(View mView, Bitmap bitmap, String imageUri, String path) {
						gifDrawable.stop();
						gifDrawable.setVisible(false, false);
						gifImageView.setVisibility(View.GONE);
						thumbnailPhotoView.setVisibility(View.GONE);
						mPhotoView.setVisibility(View.VISIBLE);
						//加载完成
						mPhotoView.setImageBitmap(bitmap);
					}

					@Override
					public void onFailed(View mView, String imageUri) {
						gifDrawable.stop();
						gifDrawable.setVisible(false, false);
						gifImageView.setVisibility(View.GONE);
						if (thumbnailPhotoView.getVisibility()!=View.VISIBLE) {
							mPhotoView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	/**
	 * Shows one video page in a texture video view picked for TV or phone. It plays a local or
	 * cached file directly; otherwise it shows the preview image with a progress state and starts
	 * the download on tap. Playback follows the fragment's pause, resume and destroy.
	 */
	public static class VideoDetailFragment extends Fragment{
		private static final String VIDEO_DATA_EXTRA = "extra_video_data";
		private ImageVideoData mVideoData;
		/**
		 * Holds either a TextureVideoTvView or a TextureVideoView, chosen by
		 * EduYunClientApp.isTV(). Every use casts with the same test, so the two must stay in
		 * step.
		 */
		private View mVideoView;
		private RelativeLayout layout;
		private ChatVideoState mVideoState;
		private ImageView mPhotoView;
		private CommonBottomOperateDialog operateDialog;
		public static VideoDetailFragment newInstance(ImageVideoData ImageVideoData){
			final VideoDetailFragment f = new VideoDetailFragment();
			final Bundle args = new Bundle();
			args.putParcelable(VIDEO_DATA_EXTRA, ImageVideoData);
			f.setArguments(args);
			return f;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mVideoData = getArguments() != null ? (ImageVideoData) getArguments().getParcelable(VIDEO_DATA_EXTRA) : null;
		}

		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.video_chat_detail_fragment, container, false);
			layout = (RelativeLayout) v.findViewById(R.id.video_detail_layout);
			// This starting height comes from a dimension resource. handleVideoMessage later
			// resizes the view to three quarters of the screen width.
			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(R.dimen.common_dp_200));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);


			if (EduYunClientApp.isTV()) {
				mVideoView=new TextureVideoTvView(getContext());
				// Inserted at index 0, so the progress and preview views from the layout are drawn
				// above the video.
				layout.addView(mVideoView,0,params);
			}
			else
			{
				mVideoView=new TextureVideoView(getContext());
				layout.addView(mVideoView,0,params);
			}

			mVideoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});

			mVideoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View view) {
					//长按弹出转发菜单
					if (operateDialog==null){
						operateDialog=new CommonBottomOperateDialog(mMainActivity,null,new String[]{"转发"}, true);
						operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
							@Override
							public void OnClick(int position) {
								switch (position) {
									case 0:
										// An own video is forwarded from its recorded file if that
										// file exists, otherwise from the download cache. Other
										// videos always use the cache path, which
										// handleVideoMessage treats as not yet downloaded when it
										// is null.
										if (mVideoData.getSelf())
										{
											File file= new File(mVideoData.getPath());
											if (file.exists())
											{
												ChatForwardUtil.forwardMessage(mParentActivity,mVideoData.getVideo(),mVideoData.getPath(), 4);
											}
											else
											{
												ChatForwardUtil.forwardMessage(mParentActivity,mVideoData.getVideo(),FileCacheUtil.getDownloadFilePath(getActivity(),mVideoData.getVideo()), 4);
											}
										}
										else
										{
											ChatForwardUtil.forwardMessage(mParentActivity,mVideoData.getVideo(),FileCacheUtil.getDownloadFilePath(mMainActivity,mVideoData.getVideo()), 4);
										}
										break;
								}
							}
						});
					}
					operateDialog.show(mMainActivity);
					return true;
				}
			});
			mVideoState = (ChatVideoState) v.findViewById(R.id.video_detail_progress);
			mPhotoView = (ImageView) v.findViewById(R.id.photoView);
			return v;
		}

		public ImageVideoData getVideoData()
		{
			return mVideoData;
		}

		/**
		 * Only received videos listen for download events. The activity calls this each time the
		 * page is selected.
		 */
		public void addDownloadListener()
		{
			if (!mVideoData.getSelf())
			{
				FileCacheUtil.addDownloadListener(downloadListener);
			}
		}

		/**
		 * Stops the player when the fragment is destroyed, including when the adapter drops a page
		 * that is far away.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (EduYunClientApp.isTV()) {
				if (mVideoView!=null)
				{
					((TextureVideoTvView)mVideoView).stop();
				}
			}
			else
			{
				if (mVideoView!=null)
				{
					((TextureVideoView)mVideoView).stop();
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			if (EduYunClientApp.isTV()) {
				if (mVideoView!=null)
				{
					((TextureVideoTvView)mVideoView).resume();
				}
			}
			else
			{
				if (mVideoView!=null)
				{
					((TextureVideoView)mVideoView).resume();
				}
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			if (EduYunClientApp.isTV()) {
				if (mVideoView!=null)
				{
					((TextureVideoTvView)mVideoView).pause();
				}
			}
			else
			{
				if (mVideoView!=null)
				{
					((TextureVideoView)mVideoView).pause();
				}
			}
		}

		/**
		 * Called by the activity when the pager leaves this page, so a video does not keep playing
		 * off screen.
		 */
		public void stopVideo()
		{
			if (EduYunClientApp.isTV()) {
				if (mVideoView!=null)
				{
					((TextureVideoTvView)mVideoView).stop();
				}
			}
			else
			{
				if (mVideoView!=null)
				{
					((TextureVideoView)mVideoView).stop();
				}
			}
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Only the first video fragment to reach this point after entry prepares its video
			// here. Every other video fragment waits for onPageSelected.
			if (sFirstIn) {
				handleVideoMessage();
				sFirstIn = false;
			}
		}

		/**
		 * Does nothing without a video URL. Otherwise it unmutes the view, sets the height, and
		 * then handles three cases: play an existing local file, play an existing download, or
		 * show the preview and download on tap.
		 */
		public void handleVideoMessage() {
			if (StringFormatUtil.isStringEmpty(mVideoData.getVideo()))
			{
				return;
			}
			if (EduYunClientApp.isTV()) {
				((TextureVideoTvView)mVideoView).setMute(false);
			}
			else
			{
				((TextureVideoView)mVideoView).setMute(false);
			}
			int width = ScreenlUtil.getScreenWidth(getActivity());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
			// The height is a 4:3 box across the full width: a 1080-pixel-wide screen gives 810.
			layoutParams.height = width * 3 / 4;
			if (mVideoData.getSelf())
			{
				// When the local file exists, only the video view is resized, because the preview
				// stays hidden.
				mVideoView.setLayoutParams(layoutParams);
				File file = new File(mVideoData.getPath());
				if (file.exists()) {
					mVideoState.setVisibility(View.GONE);
					mPhotoView.setVisibility(View.GONE);
					if (EduYunClientApp.isTV()) {
						((TextureVideoTvView)mVideoView).setVideoPath(mVideoData.getPath());
						((TextureVideoTvView)mVideoView).start();
					}
					else
					{
						((TextureVideoView)mVideoView).setVideoPath(mVideoData.getPath());
						((TextureVideoView)mVideoView).start();
					}
				} else {
					mPhotoView.setLayoutParams(layoutParams);
					mVideoView.setLayoutParams(layoutParams);
					// A null cache path means the video has not been downloaded. Progress state 0
					// and the preview are shown until the user taps.
					if (FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()) == null) {
						mVideoState.setVisibility(View.VISIBLE);
						mVideoState.setState(0);
						mPhotoView.setVisibility(View.VISIBLE);
						FileCacheForImage.DownloadImage(mVideoData.getPreview(),mPhotoView,new FileCacheForImage.ImageCacheListener() {
							@Override
							public void onStarted(View mView, String imageUri) {
								mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
							}

							@Override
							public void onCompleted(View mView, Bitmap bitmap, String imageUri, String path) {
								mPhotoView.setImageBitmap(bitmap);
							}

							@Override
							public void onFailed(View mView, String imageUri) {
								mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
							}
						});
						mPhotoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The fileDowning check keeps repeated taps from starting
								// duplicate downloads. The listener is registered once the
								// download has started.
								if (!FileCacheUtil.fileDowning(getActivity(), mVideoData.getVideo())) {
									FileCacheUtil.DownloadFile(getActivity(), mVideoData.getVideo());
									FileCacheUtil.addDownloadListener(downloadListener);
								}
							}
						});
					} else {
						// An earlier download exists, so it plays straight from the cache.
						mVideoState.setVisibility(View.GONE);
						mPhotoView.setVisibility(View.GONE);
						if (EduYunClientApp.isTV()) {
							((TextureVideoTvView)mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()));
							((TextureVideoTvView)mVideoView).start();
						}
						else
						{
							((TextureVideoView)mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()));
							((TextureVideoView)mVideoView).start();
						}
					}
				}
			}
			else
			{
				mPhotoView.setLayoutParams(layoutParams);
				mVideoView.setLayoutParams(layoutParams);
				if (FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()) == null) {
					mVideoState.setVisibility(View.VISIBLE);
					mPhotoView.setVisibility(View.VISIBLE);
					mVideoState.setState(0);
					FileCacheForImage.DownloadImage(mVideoData.getPreview(),mPhotoView,new FileCacheForImage.ImageCacheListener() {
						@Override
						public void onStarted(View mView, String imageUri) {
							mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
						}

						@Override
						public void onCompleted(View mView, Bitmap bitmap, String imageUri, String path) {
							mPhotoView.setImageBitmap(bitmap);
						}

						@Override
						public void onFailed(View mView, String imageUri) {
							mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
						}
					});
					mPhotoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!FileCacheUtil.fileDowning(getActivity(), mVideoData.getVideo()))
							{
								FileCacheUtil.DownloadFile(getActivity(), mVideoData.getVideo());
								FileCacheUtil.addDownloadListener(downloadListener);
							}
						}
					});
				} else {
					mVideoState.setVisibility(View.GONE);
					mPhotoView.setVisibility(View.GONE);
					setPath();
				}
			}
		}


		/**
		 * Looks up the cached download path again at call time and starts playback. The download
		 * listener relies on this after a download finishes.
		 */
		private void setPath() {
			if (EduYunClientApp.isTV()) {
				((TextureVideoTvView)mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()));
				((TextureVideoTvView)mVideoView).start();
			}
			else
			{
				((TextureVideoView)mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()));
				((TextureVideoView)mVideoView).start();
			}
		}

		/**
		 * Kept in a field so the same instance is registered from every place. Both callbacks
		 * compare the URL because the listener also receives events for other downloads.
		 */
		FileCacheUtil.onDownloadListener downloadListener=new FileCacheUtil.onDownloadListener() {
			@Override
			public void result(String url, String path) {
				if (!TextUtils.isEmpty(mVideoData.getVideo()) && mVideoData.getVideo().equals(url)) {
					setPath();
					mVideoState.setVisibility(View.GONE);
					mPhotoView.setVisibility(View.GONE);
				}
			}

			@Override
			public void progress(String url, float progress, long current, long total) {
				if (!TextUtils.isEmpty(mVideoData.getVideo()) && mVideoData.getVideo().equals(url)) {
					mVideoState.setVisibility(View.VISIBLE);
					// progress is a fraction from 0 to 1, so 0.42 is shown as 42.
					mVideoState.setProgress((int) (progress * 100));
					mPhotoView.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * 当前Activity
	 */
	private static Activity mMainActivity;

	/**
	 * 当前Activity
	 */
	private static Activity mParentActivity;
	/***
	 * writing pic and video FIRST-TIME Flag.
	 */
	private static boolean sFirstIn;

}
