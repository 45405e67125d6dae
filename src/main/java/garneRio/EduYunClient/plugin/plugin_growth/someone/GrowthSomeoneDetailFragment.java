/*
 * Shows one media item of a growth record: either a muted, looping video played through a
 * TextureView, or a picture loaded into a zoomable PhotoView, with a thumbnail and a loading gif
 * shown until the full image arrives. The activity calls setData before the view exists, and
 * onCreateView then builds the views, registers for download events and calls initData. Playback
 * needs three things together: a resumed fragment, a Surface and a local file Uri. Because these
 * arrive in any order, _start is retried from onResume, onSurfaceTextureAvailable and setVideoURI.
 * Download events for the current video URL drive the state overlay through updateState.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthViewState;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.view.photoview.PhotoView;

public class GrowthSomeoneDetailFragment extends Fragment implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, ViewTreeObserver.OnGlobalLayoutListener, FileCacheUtil.onDownloadListener {
    private ImageView mThumbnailImageView;
    private PhotoView mPhotoView;
    private View mGifImageView;
    GrowthSomeoneDetailObject growthObject;

    public GrowthSomeoneDetailFragment() {
    }

    GrowthSomeoneDetailActivity gActivity;

    /**
     * Must run before onCreateView, because initData there reads growthObject; taps on the page
     * are forwarded to gActivity.
     */
    public void setData(GrowthSomeoneDetailActivity gActivity, GrowthSomeoneDetailObject _growthObject) {
        this.gActivity = gActivity;
        growthObject = _growthObject;
    }

    /**
     * A video record hides every picture view and resolves its video source. Any other record
     * stops the player and fills the PhotoView: records with a positive id load the remote
     * thumbnail and full image in parallel, while the rest decode pic_url directly with no
     * thumbnail.
     */
    public void initData() {
        // grow_up_type 1: video record
        if (growthObject.growthData.grow_up_type == 1) {
            mPhotoView.setVisibility(View.GONE);
            mThumbnailImageView.setVisibility(View.GONE);
            mGifImageView.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.VISIBLE);
            setVideoUrl(growthObject.pic_url, growthObject.growthData.id, growthObject.growthData.uid_send);
        } else {
            release();
            mVideoLayout.setVisibility(View.GONE);
            mPhotoView.setVisibility(View.VISIBLE);
            mPhotoView.setImageDrawable(null);

            if (growthObject.growthData.id > 0) {
                mThumbnailImageView.setVisibility(View.VISIBLE);
                mGifImageView.setVisibility(View.VISIBLE);
                mThumbnailImageView.setImageDrawable(null);
                // Each load gets its own listener holding the URL it requested, so onCompleted can
                // ignore callbacks for any other image.
                FileCacheForImage.DownloadImage(growthObject.pic_thumbnail, mThumbnailImageView, new mImageLoadListener(growthObject.pic_thumbnail));
                FileCacheForImage.DownloadImage(growthObject.pic_url, mPhotoView, new mImageLoadListener(growthObject.pic_url));
            } else {
                mThumbnailImageView.setVisibility(View.GONE);
                mGifImageView.setVisibility(View.VISIBLE);
                FileCacheForImage.DecodeBitmap(mPhotoView, growthObject.pic_url, new mImageLoadListener(growthObject.pic_url));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_growth_detail_for_pictures, container, false);
        initView(rootView);
        // Paired with the removal in onDestroyView, so download events stop reaching this fragment
        // once its views are gone.
        FileCacheUtil.addDownloadListener(this);
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroyView();
    }

    private void initView(View rootView) {
        mThumbnailImageView = rootView.findViewById(R.id.growth_detail_imageview);
        mPhotoView = rootView.findViewById(R.id.growth_detail_for_pictures_photoview);
        mPhotoView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                onclick();
            }
        });

        // The host supplies the gif view, which is added to fill mainLayout (-1 is MATCH_PARENT)
        // and stays visible until the full picture is shown.
        mGifImageView = HostImpl.getHostInterface(getActivity()).getFootGifview();
        mainLayout = rootView.findViewById(R.id.growth_detail_for_pictures_layout);
        mainLayout.addView(mGifImageView, -1, -1);
        // scalevideo needs the laid-out container size, which is only known after this first
        // layout pass.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mainLayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                onclick();
            }
        });

        mVideoLayout = rootView.findViewById(R.id.growth_detail_video_layout);
        TextureView mTextureView = rootView.findViewById(R.id.growth_detail_video);
        mTextureView.setSurfaceTextureListener(this);

        videoState = rootView.findViewById(R.id.growth_detail_video_state);
        videoState.setRadius(getResources().getDimension(R.dimen.common_dp_50));
        videoState.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // state 0: not downloaded yet, start the download
                if (videoState.getState() == 0) {
                    FileCacheUtil.DownloadFile(getActivity(), mVideoUrl);
                    // Resets the overlay to zero at once; later values arrive through progress().
                    videoState.setProgress(0);
                } else {
                    onclick();
                }
            }
        });
    }

    private void onclick() {
        gActivity.showOrHideTitle();
    }

    /**
     * Null whenever no playback is set up, because release nulls it after freeing the player.
     */
    private MediaPlayer mMediaPlayer;
    private RelativeLayout mVideoLayout;
    private int mWidth, mHeight;//播放器控件的宽，高
    private Uri mUri;//视频播放地址
    private String mVideoUrl;//视频播放路径
    private RelativeLayout mainLayout;
    /**
     * When true, mVideoUrl is already a local file, so updateState uses it as is instead of
     * looking it up in the download cache.
     */
    private boolean url_is_path;//url是否表示的是一个路径
    private GrowthViewState videoState;

    @Override
    public void onGlobalLayout() {
        // Removed on the first call, so the container size is read once and later layout passes do
        // not rescale the video.
        mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mWidth = mainLayout.getMeasuredWidth();
        mHeight = mainLayout.getMeasuredHeight();
        scalevideo();
    }

    /**
     * True only between onResume and onPause; it gates both creating the player and starting it in
     * onPrepared.
     */
    private boolean resume = false;

    @Override
    public void onResume() {
        super.onResume();
        resume = true;
        // Picture records never start a player.
        if (growthObject.growthData.grow_up_type == 1)
            _start();
    }

    @Override
    public void onPause() {
        resume = false;
        release();
        super.onPause();
    }

    /**
     * Besides freeing the player, this shows the state overlay again, which covers the video area
     * until onPrepared hides it.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (videoState.getVisibility() != View.VISIBLE) {
            videoState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns quietly until both a Uri and a Surface exist, and the callers rely on this when they
     * call it early. It always builds a fresh player and prepares it asynchronously, so the UI
     * thread does not block; onPrepared starts it. Any setup exception releases the player and
     * leaves the overlay showing.
     */
    private void _start() {
        if (mUri == null || mSurface == null)
            return;
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);//设置循环播放
            // Zero volume on both channels plays the video muted.
            mMediaPlayer.setVolume(0, 0);
            mMediaPlayer.setDataSource(getActivity(), mUri);//mUri是Uri类型
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            release();
        }
    }

    final private Point mPoint = new Point(0, 0);

    private Surface mSurface;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept so that a Uri arriving later can still attach the player to this surface.
        mSurface = new Surface(surfaceTexture);
        if (resume) {
            _start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        mSurface = null;
        // The player is released first so it stops drawing; returning true lets the TextureView
        // free the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * For the user's own saved record (positive id and the sender is the current user), a locally
     * cached copy is preferred and used as a path. Otherwise the given url is used, and a negative
     * id marks it as a local path; for example, id 7 from another user is treated as a remote URL.
     */
    private void setVideoUrl(String url, int id, long uid) {
        if (id > 0 && uid == BaseData.getInstance(getActivity()).uid) {//自己的成长记录
            String local_path = GrowthLocalVideoCache.getLocalPath(getActivity(), uid, id);
            if (!TextUtils.isEmpty(local_path)) {
                _setvideourl(local_path, true);
                return;
            }
        }
        _setvideourl(url, id < 0);
    }

    private void _setvideourl(String url, boolean _url_is_path) {
        mVideoUrl = url;
        mUri = null;
        url_is_path = _url_is_path;
        // mPoint is passed in and then read by scalevideo as the video's width and height; the
        // returned bitmap, if any, serves as a preview.
        Bitmap thumbnail = VideoUtil.getVideoSize(mPoint, mVideoUrl, _url_is_path);//获取视频尺寸
        scalevideo();
        // Saved records show the first frame from an OSS URL, and local ones show the returned
        // bitmap.
        if (growthObject.growthData.id > 0) {
            videoState.setImageUrl(OSSUtil.getVideoFirstFrameUrl(mVideoUrl));
        } else if (thumbnail != null) {
            videoState.setImageBitmap(thumbnail);
        }
        updateState();
    }

    /**
     * Called from both _setvideourl and onGlobalLayout, because either the video size or the
     * container size may be known first; it does nothing until both are set.
     */
    private void scalevideo() {
        if (mPoint.x > 0 && mHeight > 0 && mWidth > 0) {
            // fit the video into the layout, keeping its aspect ratio
            float factor;
            // Compares aspect ratios by cross-multiplying. Example: a 1920x1080 video in a
            // 1080x1920 layout gives 1920*1920 > 1080*1080, so width limits the fit, factor =
            // 1080/1920 = 0.5625, and the result is 1080 wide by (int)(607.5+0.5) = 608 high.
            if (mPoint.x * mHeight > mWidth * mPoint.y) {
                factor = mWidth / (float) mPoint.x;
            } else {
                factor = mHeight / (float) mPoint.y;
            }
            //四舍五入
            int newHeight = (int) (mPoint.y * factor + 0.5f);
            int newWidth = (int) (mPoint.x * factor + 0.5f);
            ViewGroup.LayoutParams al = mVideoLayout.getLayoutParams();
            // Layout params are reassigned only on a real change, which avoids a needless
            // relayout.
            if (al.height != newHeight || al.width != newWidth) {
                al.height = newHeight;
                al.width = newWidth;
                mVideoLayout.setLayoutParams(al);
            }
        }
    }

    /**
     * With no local file, it shows live download progress if a download is running
     * (getDowningProgress returns -1 otherwise) or the start state that invites a tap. With a
     * local file, it ends the overlay state and hands the Uri to the player.
     */
    private void updateState() {
        String local_video_path;
        if (url_is_path) {
            local_video_path = mVideoUrl;
        } else {
            local_video_path = FileCacheUtil.getDownloadFilePath(getActivity(), mVideoUrl);//获取视频播放路径
        }
        if (TextUtils.isEmpty(local_video_path)) {//不存在本地文件
            // With nothing to play, any old player is dropped.
            release();
            float progress = FileCacheUtil.getDowningProgress(getActivity(), mVideoUrl);
            if (progress != -1f) {
                videoState.setProgress(progress);
            } else {
                videoState.startState();
            }
        } else {
            videoState.endState();
            setVideoURI(Uri.parse(local_video_path));
        }
    }

    private void setVideoURI(Uri uri) {
        mUri = uri;
        if (resume) {
            _start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation is asynchronous, so the fragment may have paused, and the player been
        // released, before this callback runs; playback starts only if both are still valid.
        if (resume && mMediaPlayer != null) {
            if (videoState.getVisibility() != View.INVISIBLE) {
                videoState.setVisibility(View.INVISIBLE);
            }
            mMediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Every registered listener hears every download, so this filters by record type and the
     * current video URL. The finished file is then found through updateState's cache lookup.
     */
    @Override
    public void result(String url, String path) {
        if (growthObject.growthData.grow_up_type == 1) {
            if (url.equals(mVideoUrl)) {
                updateState();
            }
        }
    }

    @Override
    public void progress(String url, float progress, long currentSize, long fileLength) {
        if (growthObject.growthData.grow_up_type == 1) {
            if (url.equals(mVideoUrl)) {
                videoState.setProgress(progress);
            }
        }
    }

    /**
     * Loads for the thumbnail and the full image share this class, and the stored URL lets a
     * callback be matched against either its key or its url.
     */
    private final class mImageLoadListener implements FileCacheForImage.ImageCacheListener {
        String image_url;

        mImageLoadListener(String _image_url) {
            image_url = _image_url;
        }

        @Override
        public void onStarted(View imageView, String url) {

        }

        @Override
        public void onCompleted(View imageView, Bitmap image, String key, String url) {
            if (image_url.equals(key) || image_url.equals(url)) {
                if (imageView == mThumbnailImageView) {
                    mThumbnailImageView.setImageBitmap(image);
                } else if (imageView == mPhotoView) {
                    // Once the full image is ready, it replaces the thumbnail and the loading gif.
                    mThumbnailImageView.setVisibility(View.GONE);
                    mGifImageView.setVisibility(View.GONE);
                    mPhotoView.setImageBitmap(image);
                }
            }
        }

        @Override
        public void onFailed(View imageView, String url) {

        }
    }
}
