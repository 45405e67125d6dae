/*
 * Full-screen, swipeable viewer for a list of image paths or URLs. The static go and goLocal
 * methods pack the list, start index and a flag for an "n/total" counter into Intent extras.
 * onCreate reads them and builds a ViewPager whose adapter makes one ImageDetailFragment per
 * entry. Each fragment shows a looping loading GIF, tries a "thumbnail_" variant of its URL, and
 * then loads the full image through FileCacheForImage; a long press offers save and forward. The
 * activity's rotate and "original" buttons reach the current fragment through the adapter.
 * Fragments call back through the static sParentActivity that onCreate sets.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class ImageDetailActivity extends BaseActivity {
    /**
     * Set in every onCreate, so it refers to the most recently created viewer; fragments use it to
     * close the screen and to show messages.
     */
    private static ImageDetailActivity sParentActivity;
    /**
     * Its size drives the page count and the counter text, so it must be non-null once onCreate
     * has read the extras.
     */
    private ArrayList<String> mImageList;//图片的集合，本地或网络地址
    private PhotoViewPager mPager;
    private int mImageIndex;
    private ImagePagerAdapter mAdapter;
    private TextView mPositionView;
    private TextView mOriginalView;//是否查看原图
    private ImageView mRotateView;//旋转按钮
    private boolean mIsPositionVisible = false;

    /**
     * Sends the list and index as given; the index must be a valid position in uriList, since
     * onCreate reads that entry directly.
     */
    public static void go(Activity context, View transitionView, ArrayList<String> uriList, int index,boolean isPositionVistable) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putStringArrayListExtra("extra_image_url_list", uriList);
        intent.putExtra("extra_image_index", index);
        intent.putExtra("extra_position_visible",isPositionVistable);
        context.startActivity(intent);
    }

    /**
     * Keeps only messages with messageType 1, preferring file_local over content, and turns the
     * index into dataList into a position among those images. Example: [text, image A, text, image
     * B] with index 3 gives uriList [A, B] and location 1. The position is the last image whose
     * messageId equals that of dataList.get(index), and stays 0 when none matches.
     */
    public static void go(Activity context, View transitionView, List<ChatMsgInfo> dataList, int index, boolean isPositionVistable) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        String path = "";
        ArrayList<String> uriList = new ArrayList<>();
        int location = 0;
        for (int i = 0; i < dataList.size(); i++) {
            // 只收集图片消息
            if (dataList.get(i).messageType == 1) {
                if(TextUtils.isEmpty(dataList.get(i).file_local)){
                    path = dataList.get(i).content;
                }else {
                    path = dataList.get(i).file_local;
                }
                uriList.add(path);
                if(dataList.get(i).messageId == dataList.get(index).messageId){
                    location = uriList.size()-1;
                }
            }
        }
        intent.putStringArrayListExtra("extra_image_url_list", uriList);
        intent.putExtra("extra_image_index", location);
        intent.putExtra("extra_position_visible",isPositionVistable);
        context.startActivity(intent);
    }

    /**
     * Starts nothing for a null or empty list; the entries are copied into an ArrayList because
     * putStringArrayListExtra requires one.
     */
    public static void goLocal(Activity context, View transitionView, List<String> dataList, int index, boolean isPositionVistable) {
        if (dataList != null && !dataList.isEmpty()) {
            Intent intent = new Intent(context, ImageDetailActivity.class);
            ArrayList<String> uriList = new ArrayList<>();
            for (String file : dataList) {
                uriList.add(file);
            }
            intent.putStringArrayListExtra("extra_image_url_list", uriList);
            intent.putExtra("extra_image_index", index);
            intent.putExtra("extra_position_visible", isPositionVistable);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        // Assigned before the intent check, so even a viewer that finishes at once becomes the
        // static parent.
        sParentActivity = this;

        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
            return;
        }
        mImageList = intent.getStringArrayListExtra("extra_image_url_list");
        mImageIndex = intent.getIntExtra("extra_image_index", 0);
        mIsPositionVisible = intent.getBooleanExtra("extra_position_visible",false);
        // Must run before the button listeners below, which read mAdapter and mPager.
        loadFullSizeImage();

        //是否显示【原图】
        mOriginalView = ((TextView) findViewById(R.id.btn_original));
        mOriginalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a page already on screen, instantiateItem hands back the fragment the
                // adapter already holds, so the call acts on the visible image.
                ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                fragment.displayOriginal();
                mOriginalView.setVisibility(View.GONE);
            }
        });
        //文字显示对应的图片张数
        mPositionView = ((TextView) findViewById(R.id.position_image));
        // The counter appears only when requested and there is more than one image; it is 1-based,
        // so index 0 of 5 shows "1/5".
        if(mIsPositionVisible &&  mImageList.size() > 1){
            mPositionView.setVisibility(View.VISIBLE);
            mPositionView.setText((mImageIndex+1)+"/"+ mImageList.size());
        }else{
            mPositionView.setVisibility(View.GONE);
        }

        // The "original" button is offered only when the start URL has an oss_1_ or oss-1- marker
        // and an "@", the part that displayOriginal cuts off.
        if((mImageList.get(mImageIndex).contains("oss_1_") || mImageList.get(mImageIndex).contains("oss-1-"))
                && mImageList.get(mImageIndex).contains("@")){
            mOriginalView.setVisibility(View.VISIBLE);
        }else {
            mOriginalView.setVisibility(View.GONE);
        }


        mRotateView = ((ImageView) findViewById(R.id.rotate));
        mRotateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                fragment.roateImgDegree();
            }
        });
    }

    /**
     * One page of the viewer; its URL comes from the arguments bundle, so the pager can recreate
     * the fragment from that alone.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private PhotoView mPhotoView;
        private ImageView thumbnailPhotoView;
        private RelativeLayout layout;
        private GifDrawable gifDrawable;
        private GifImageView gifImageView;
        private OperateDialog operateDialog;

        public static ImageDetailFragment newInstance(String imageUrl) {
            final ImageDetailFragment f = new ImageDetailFragment();

            final Bundle args = new Bundle();
            args.putString(IMAGE_DATA_EXTRA, imageUrl);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA).toString() : null;
            try {
                // If the loading GIF cannot be read, gifDrawable stays null and no spinner is
                // added in handleImageMessage.
                gifDrawable = new GifDrawable(this.getContext().getResources(), R.drawable.bottomloading);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (gifDrawable != null) {
                // Resetting and restarting after each completed loop keeps the spinner running
                // until an image load finishes.
                gifDrawable.addAnimationListener(new AnimationListener() {@Override
                public void onAnimationCompleted(int loopNumber){
                    gifDrawable.reset();
                    gifDrawable.start();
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
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap closes the whole viewer through the static parent.
                    sParentActivity.finish();
                }
            });
            mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog is built on the first long press and reused later; tag 0 saves
                    // the image and tag 1 forwards it.
                    if(operateDialog == null){
                        operateDialog = HostImpl.getHostInterface(getActivity()).getBottomOperateDialog(getActivity(),
                                new String[] {"保存图片","转发"});
                        operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                            @Override
                            public void OnClick(int tag) {
                                switch (tag){
                                    case 0:
                                        savePicture();
                                        break;
                                    case 1:
                                        if(mImageUrl.contains("file://")) {
                                            ChatForwardUtil.forwardMessage(getActivity(),"",mImageUrl.substring(7),1);
                                        }else {
                                            ChatForwardUtil.forwardMessage(getActivity(),mImageUrl,"",1);
                                        }
                                        break;
                                }
                            }
                        });
                    }

                    operateDialog.show(getActivity());
                    return true;
                }
            });
            return v;
        }

        /**
         * 图片旋转功能
         */
        public void roateImgDegree() {
            mPhotoView.rotate();
        }

        /**
         * 查看原图
         */
        public void displayOriginal() {
            //将URL处理成原图
            if(mImageUrl.contains("oss_1_") || mImageUrl.contains("oss-1-")){
                int index = mImageUrl.indexOf("@");
                if(index > 0){
                    mImageUrl = mImageUrl.substring(0,index);
                }
            }
            FileCacheForImage.DisplayImage(mImageUrl, mPhotoView, new FileCacheForImage.Options());
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts here rather than in onCreate because it needs layout and the views
            // found in onCreateView.
            handleImageMessage(mImageUrl);
        }

        private void savePicture() {
            // The drawing cache captures what the PhotoView currently shows, at view size rather
            // than at the image's own resolution; the finally block turns it off again.
            mPhotoView.setDrawingCacheEnabled(true);
            Bitmap bitmap = mPhotoView.getDrawingCache();
            String path = "";
            // External storage is used when mounted; otherwise the app's internal files directory
            // is used.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//优先保存到SD卡中
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            } else {  //如果SD卡不存在或无法使用，则进入手机内存
                path = this.getContext().getFilesDir().getPath() + File.separator;
            }
            path += "EduYun/" + "savepicture/";//存放照片的文件夹
            // A millisecond timestamp names the file, so successive saves do not collide.
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";// 照片命名
            OutputStream fout;
            try {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Runtime.getRuntime().exec("chmod 777 " + path);
                File jpgFile = new File(path + fileName);//在指定路径下创建文件
                if (jpgFile.exists()) {
                    jpgFile.delete();
                }
                fout = new FileOutputStream(jpgFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();
                sParentActivity.showMessage("图片已保存在：" + path + fileName);
                try {
                    // Failure of this gallery insert is caught on its own, so the user still sees
                    // the success message already shown.
                    MediaStore.Images.Media.insertImage(this.getContext().getContentResolver(),
                            dir.getAbsolutePath(), fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Asks the media scanner to index the new file so gallery apps can find it.
                this.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + fileName)));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sParentActivity.showMessage("图片保存失败");
            } catch (IOException e) {
                e.printStackTrace();
                sParentActivity.showMessage("图片保存失败");
            } finally {
                mPhotoView.setDrawingCacheEnabled(false);
            }
        }

        /**
         * Adds the spinner overlay, hides both image views, and requests the thumbnail and full
         * image in parallel; the two callbacks decide which view ends up visible.
         */
        private void handleImageMessage(String url) {
            if (gifDrawable != null) {
                gifImageView = new GifImageView(this.getContext());
                gifImageView.setImageDrawable(gifDrawable);
                gifDrawable.reset();
                gifDrawable.start();
                layout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            //缩略图
            mPhotoView.setVisibility(View.GONE);
            thumbnailPhotoView.setVisibility(View.GONE);
            // URLs that already contain "thumbnail_" or "avatar" get no thumbnail attempt.
            if (url != null && !url.contains("thumbnail_") && !url.contains("avatar")) {
                int index = url.lastIndexOf('/');
                if(index >= 0){
                    String thumbnailImageUrl = url.substring(0,index+1) + "thumbnail_" + url.substring(index+1);
                    FileCacheForImage.DownloadImage(thumbnailImageUrl, thumbnailPhotoView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onStarted(View imageView, String imageUrl) {
                        }

                        @Override
                        public void onCompleted(View imageView, Bitmap bitmap, String imageUrl, final String imagePath) {
                            // A thumbnail that arrives after the full image is ignored, so it
                            // never covers the full-size picture.
                            if (mPhotoView.getVisibility() == View.GONE) {
                                if (imageView instanceof ImageView) {
                                    ((ImageView) imageView).setImageBitmap(bitmap);
                                }
                                thumbnailPhotoView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailed(View imageView, String imageUrl) {

                        }
                    });
                }else{//如果没缩略图
                    thumbnailPhotoView.setVisibility(View.GONE);
                }
            }else{
                thumbnailPhotoView.setVisibility(View.GONE);
            }

            //原图
            FileCacheForImage.DownloadImage(url, mPhotoView, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View imageView, String imageUrl) {
                }

                @Override
                public void onCompleted(View imageView, Bitmap bitmap, String imageUrl, final String imagePath) {
                    // A successful full load stops the spinner and replaces any thumbnail with the
                    // full bitmap.
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);
                    thumbnailPhotoView.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    mPhotoView.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(View imageView, String imageUrl) {
                    gifDrawable.stop();
                    gifDrawable.setVisible(false, false);
                    gifImageView.setVisibility(View.GONE);
                    // On failure a visible thumbnail stays as the best available image; otherwise
                    // the empty PhotoView is shown so taps still close the viewer.
                    if(thumbnailPhotoView.getVisibility() != View.VISIBLE){
                        mPhotoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Measures the view with unspecified size, lays it out at that measured size and returns its
     * drawing cache; the view need not be attached to a window.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    private void loadFullSizeImage() {
        // The adapter is attached before setCurrentItem so the start index refers to a real page.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (PhotoViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mImageIndex);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // After selection getCurrentItem equals position, so this is the fragment now on
                // screen.
                ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                //根据imageUrl做出【原图】显示还是隐藏的决策
                String imageUrl = fragment.getImageUrl();
                // Same "original" rule as in onCreate, applied to the selected page's current URL.
                if((imageUrl.contains("oss_1_") || imageUrl.contains("oss-1-"))
                        && imageUrl.contains("@")){
                    mOriginalView.setVisibility(View.VISIBLE);
                }else {
                    mOriginalView.setVisibility(View.GONE);
                }

                if(mIsPositionVisible &&  mImageList.size() > 1){
                    mPositionView.setVisibility(View.VISIBLE);
                    // Counter shows the 1-based page, e.g. position 2 of 4 shows "3/4".
                    mPositionView.setText((position+1)+"/"+ mImageList.size());
                }else{
                    mPositionView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fragments off screen can be destroyed and rebuilt from their URL argument, so any stripping
     * done by displayOriginal is lost when a page is rebuilt.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created from the URL at its position in mImageList.
            return ImageDetailFragment.newInstance(mImageList.get(position));
        }
    }
}
