/*
 * Shows one image full-screen, either decoded from a local file or downloaded from a URL, and lets
 * the user copy a downloaded original into a local folder and add it to the gallery. The static
 * showPicture builds the launch intent, and onCreate reads its extras and refuses an empty url.
 * init then wires the views and click handlers before showPicture picks the local or remote path.
 * For remote images, the thumbnail and original downloads coordinate only through view visibility:
 * the thumbnail may appear only while the full view is hidden, and the original always replaces it
 * when it arrives.
 */
package garneRio.EduYunClient.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;

public class PictureActivity extends BaseActivity {
	private PhotoView mPhotoView;
	private ImageView thumbnailPhotoView;
	/**
	 * Holds either a local file path or a remote URL; showPicture tells them apart only by whether
	 * a file exists at that path.
	 */
	private String mImageUrl;
	private String mImageUrlth;
	private ImageButton saveButton;
	private RelativeLayout mainlayout;
	/**
	 * Loading indicator created only on the remote path, so it stays null when a local file is
	 * shown.
	 */
	private GifImageView gifImageView;
	
	/**
	 * The thumbnail extra is only added when non-empty, so on the receiving side getStringExtra
	 * returns null rather than an empty string.
	 */
	public static void showPicture(Activity activity, String imageUrl, String thImageUrl){
		Intent intent = new Intent(activity, PictureActivity.class);
		intent.putExtra("url", imageUrl);
		if(!TextUtils.isEmpty(thImageUrl)){
			intent.putExtra("url_thumbnail", thImageUrl);
		}
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);

		// On KitKat and later the system bars become translucent, and setFitsSystemWindows on the
		// title layout keeps the title bar from being drawn under the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.picture_title_layout).setFitsSystemWindows(true);
        }
		
		Intent intent = getIntent();
		mImageUrl = intent.getStringExtra("url");
		// With no image source the activity closes before init, so no view is looked up or loaded.
		if(TextUtils.isEmpty(mImageUrl)){
			showMessage("url null");
			finish();
			return;
		}
		
		mImageUrlth = intent.getStringExtra("url_thumbnail");
		init();
		showPicture();
	}
	
	public void init(){
		mainlayout = (RelativeLayout)findViewById(R.id.picture_main_layout);
		mPhotoView = (PhotoView) findViewById(R.id.photoView);
		thumbnailPhotoView = (ImageView)findViewById(R.id.thumbnail_photo);
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				finish();
			}
		});
		// For remote images the button's row is made visible only after the original finishes
		// downloading, which is when savePicture can find a cached file.
		saveButton = (ImageButton)findViewById(R.id.picture_save);
		saveButton.setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				savePicture();
			}
		});
	}

	private void showPicture() {	
		// A remote URL normally has no file at that path, so this check routes it to the download
		// branch.
		File file = new File(mImageUrl);
		if(file.exists()) {// 本地查看
			thumbnailPhotoView.setVisibility(View.GONE);
			FileCacheForImage.DecodeBitmap(mPhotoView, mImageUrl, new FileCacheForImage.ImageCacheListener() {
				@Override
				public void onStarted(View view, String imageUrl) {
				}

				@Override
				public void onFailed(View view, String imageUrl) {
					showMessage("error");
					finish();
				}

				@Override
				public void onCompleted(View view, Bitmap bitmap,
						String imageUrl, String filePath) {
					mPhotoView.setImageBitmap(bitmap);
				}
			});
		} else {
			// The indicator fills the main layout on top of the other views and is hidden by
			// either outcome of the original download.
			gifImageView = new GifImageView(this);
			gifImageView.setImageResource(R.drawable.bottomloading);
			mainlayout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// 优先加载小图
			mPhotoView.setVisibility(View.GONE);
			thumbnailPhotoView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mImageUrlth)) {
				thumbnailPhotoView.setVisibility(View.GONE);
			} else {
				FileCacheForImage.DownloadImage(mImageUrlth, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
					@Override
					public void onStarted(View view, String imageUrl) {
					}
					
					@Override
					public void onFailed(View view, String imageUrl) {
					}
					
					@Override
					public void onCompleted(View view, Bitmap bitmap,
							String imageUrl, String filePath) {
						// A thumbnail that arrives after the original has already become visible
						// is discarded, so it never covers the full image.
						if (mPhotoView.getVisibility() == View.GONE) {
							thumbnailPhotoView.setVisibility(View.VISIBLE);
							thumbnailPhotoView.setImageBitmap(bitmap);
						}
					}
				});
			}
			// 加载下载的原图
			FileCacheForImage.DownloadImage(mImageUrl, mPhotoView, new FileCacheForImage.ImageCacheListener() {
				
				@Override
				public void onStarted(View view, String imageUrl) {
				}
				
				@Override
				public void onFailed(View view, String imageUrl) {
					gifImageView.setVisibility(View.GONE);
					// 小图无法加载显示原图
					if(thumbnailPhotoView.getVisibility() != View.VISIBLE){
						mPhotoView.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onCompleted(View view, Bitmap bitmap,
						String imageUrl, String filePath) {
					gifImageView.setVisibility(View.GONE);
					// The original always wins over the thumbnail, whichever finished first.
					thumbnailPhotoView.setVisibility(View.GONE);
					mPhotoView.setVisibility(View.VISIBLE);
					mPhotoView.setImageBitmap(bitmap);
					saveButton.setVisibility(View.VISIBLE);
					// the row that holds the button and its word 保存
					((View) saveButton.getParent()).setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	private void savePicture(){
		// Resolves where the downloaded original was cached; an empty result means there is
		// nothing to copy.
		String path = FileCacheUtil.getDownloadFilePath(this, mImageUrl);
		if(TextUtils.isEmpty(path)){
			showMessage("图片保存失败");
			return;
		}
		String cropdir = FilePathUtil.getLocalPath(this) + "/savepicture";
		// The name is unique per millisecond, so the delete below only matters if two saves land
		// in the same millisecond.
		String filename = "IMG_"+Long.toString(System.currentTimeMillis())+".jpg";
		try {
			File folder = new File(cropdir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			Runtime.getRuntime().exec("chmod 777 " + cropdir);
			File fileTo = new File(cropdir + File.separator + filename);
			if (fileTo.exists()) {
				fileTo.delete();
			}
			InputStream fosfrom = new FileInputStream(new File(path));
			FileOutputStream fosto = new FileOutputStream(fileTo);
			// Copies in 1024-byte chunks; writing only c bytes keeps the last partial chunk from
			// being padded, and read returning -1 ends the loop.
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) != -1) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();
			//插入图库
	        try {
				// A FileNotFoundException here is only logged, so the scan broadcast and success
				// message still follow.
				MediaStore.Images.Media.insertImage(this.getContentResolver(),
				        folder.getAbsolutePath(), fileTo.getPath(), null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	        //发送广播通知图库更新
	        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileTo.getPath()));
	        sendBroadcast(intent);
			showMessage("图片已保存在："+fileTo.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			showMessage("图片保存失败");
		}
	}
}
