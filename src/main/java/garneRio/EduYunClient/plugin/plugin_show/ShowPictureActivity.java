/*
 * Shows the pictures of one show entry in a full-screen swipe pager, opened through showPicture
 * with a parcelable reference and a start index. onCreate checks the reference, copies its picture
 * list into pics and calls ShowDBImpl.requestAddWatch before building the adapter; it then
 * registers as a ShowDBImpl change listener, which onDestroy removes. showChange reloads pics and
 * rebuilds every page, and showDelete closes the screen. The adapter recycles detached page views
 * through views and loads each picture either by local decoding (show_key set) or as a thumbnail
 * followed by a full download; MListener applies a result only while the view's tag still names
 * that image. A bottom dialog offers saving the current picture, liking or unliking, and a gift
 * action for entries by other users.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class ShowPictureActivity extends BaseActivity implements ShowDBImpl.onShowChangeListener, onRequestListener, ViewPager.OnPageChangeListener {
    private static final String INTENT_EXTRA_DATA = "data";
    private static final String INTENT_EXTRA_INDEX = "index";
    /**
     * Page counter pattern, e.g. the second of five pictures gives "2/5".
     */
    private final String TITLE_FORMATE = "%d/%d";
    private ImageView button;
    private TextView title;
    private OperateDialog mOperate;
    private ShowDataReference mData;
    private final List<ShowPic> pics = new ArrayList<>();
    private PhotoViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Read in init from a fresh PhotoView's max scale; setFitScale uses it as the base for each
     * page's zoom limit.
     */
    private float mDefaultScale;//默认相册缩放大小
    /**
     * Page views detached by destroyItem, handed out again oldest first by getCacheView.
     */
    private final List<View> views = new ArrayList<>();

    public static void showPicture(Activity activity, ShowDataReference data, int index) {
        Intent intent = new Intent(activity, ShowPictureActivity.class);
        intent.putExtra(INTENT_EXTRA_DATA, data);
        intent.putExtra(INTENT_EXTRA_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.show_picture_title_layout).setFitsSystemWindows(true);
        }
        Intent intent = getIntent();
        // Each check below shows a message and returns before init and before the change listener
        // is registered, leaving the screen without a pager.
        mData = intent.getParcelableExtra(INTENT_EXTRA_DATA);
        if (mData == null) {
            showMessage("data null");
            return;
        }
        ShowData showData = mData.getShowData();
        if (showData == null) {
            showMessage("data error");
            return;
        }
        // Only pic_type 0 is shown here; any other type is rejected.
        if (showData.pic_type != 0) {
            showMessage("type error");
            return;
        }
        List<ShowPic> list = ShowPic.getList(showData.pics);
        // A null list aborts, but an empty list passes and gives a pager with no pages.
        if (list == null) {
            showMessage("list error");
            return;
        }
        pics.clear();
        pics.addAll(list);
        // pics is filled before init because the adapter's getCount reads pics directly.
        ShowDBImpl.requestAddWatch(this, mData);
        init();
        int index = intent.getIntExtra(INTENT_EXTRA_INDEX, 0);
        // An out-of-range start index falls back to the first page, e.g. index 7 with three
        // pictures becomes 0.
        if (index < 0 || index >= mAdapter.getCount()) {
            index = 0;
        }
        mViewPager.setCurrentItem(index);
        if (pics.size() > 1) {
            //如果有多张，显示相册导航
            title.setText(String.format(Locale.getDefault(), TITLE_FORMATE, index + 1, mAdapter.getCount()));
        } else {
            //如果只有一张图片，不显示导航，节省空间
            title.setVisibility(View.GONE);
        }
        // The menu button appears only once the entry has a non-zero show_id.
        updateRight();
        //注册数据库监听
        ShowDBImpl.addOnShowChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShowUtil.updateShows(this);
    }

    @Override
    public void onDestroy() {
        ShowDBImpl.removeOnShowChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void showAll() {

    }

    @Override
    public void showFuncChange(int show_id) {

    }

    @Override
    public void showChange(long show_id, String show_key) {
        // Only a change carrying a real id and the same show_key as this entry counts; storing the
        // id makes the menu button and saving usable.
        if (show_id != 0 && !TextUtils.isEmpty(show_key)
                && show_key.equals(mData.show_key)) {
            //刷新整页
            mData.show_id = show_id;
            updateRight();
            updatepicture();
        }
    }

    /**
     * Rebuilds pics from whatever mData.getShowData() now returns; a null ShowData or list leaves
     * the current pages untouched.
     */
    private void updatepicture() {
        ShowData showData = mData.getShowData();
        if (showData != null) {
            List<ShowPic> list = ShowPic.getList(showData.pics);
            if (list != null) {
                pics.clear();
                pics.addAll(list);
                // Together with getItemPosition returning POSITION_NONE, this makes the pager
                // rebuild every page rather than only uncached ones.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showDelete(long show_id, String show_key) {
        // Matches by id when this entry already has one, otherwise falls back to comparing
        // show_key.
        if (mData.show_id != 0 && mData.show_id == show_id) {
            showMessage("才艺秀已被删除");
            finish();
        } else if (!TextUtils.isEmpty(show_key) && show_key.equals(mData.show_key)) {
            showMessage("才艺秀已被删除");
            finish();
        }
    }

    //初始化UI
    public void init() {
        // The throwaway PhotoView exists only to read the widget's default max scale.
        mDefaultScale = new PhotoView(this).getMaxScale();
        title = findViewById(R.id.show_picture_title);
        button = findViewById(R.id.show_picture_btn);
        button.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Taps do nothing until the entry has a server id.
                if (mData == null || mData.show_id == 0) return;
                showpop();
            }
        });
        mViewPager = findViewById(R.id.show_picture_viewpager);
        mAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                cacheView(view);
                container.removeView(view);
            }

            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;//即使超过了cache的数量也允许刷新
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = getCacheView(container);
                ViewHolder holder = (ViewHolder) view.getTag();
                ShowPic pic = pics.get(position);
                // A non-empty show_key marks a preview whose img is a local file, so it is decoded
                // directly with no loading indicator or thumbnail.
                if (!TextUtils.isEmpty(mData.show_key)) {
                    //预览才艺秀，直接解码本地图片，不显示loading
                    holder.mPhotoView.setMaxScale(mDefaultScale);
                    holder.gif.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.GONE);
                    String img = pic.img;
                    if (TextUtils.isEmpty(img)) {
                        holder.mPhotoView.setImageDrawable(ResourcesUtil.getInstance(ShowPictureActivity.this).getDefaultImgDrawable());
                    } else {
                        Object tag = holder.mPhotoView.getTag();
                        // The tag holds the image the view is showing or loading; a recycled view
                        // that already has this image is not decoded again, and MListener compares
                        // against this same tag.
                        if (!img.equals(tag)) {
                            holder.mPhotoView.setTag(img);
                            FileCacheForImage.DecodeBitmap(holder.mPhotoView, img, new MListener(holder));
                        }
                    }
                } else {
                    String img = pic.img;
                    if (TextUtils.isEmpty(img)) {
                        holder.mPhotoView.setMaxScale(mDefaultScale);
                        holder.mPhotoView.setImageDrawable(ResourcesUtil.getInstance(ShowPictureActivity.this).getDefaultImgDrawable());
                    } else {
                        Object tag = holder.mPhotoView.getTag();
                        if (!img.equals(tag)) {
                            holder.mPhotoView.setTag(img);
                            // An in-memory cache hit is shown at once and needs no indicator or
                            // thumbnail.
                            Bitmap bitmap = FileCacheForImage.getInstance(ShowPictureActivity.this).getBitmap(img);
                            if (bitmap == null) {
                                holder.mPhotoView.setMaxScale(mDefaultScale);
                                holder.mPhotoView.setImageDrawable(null);
                                holder.gif.setVisibility(View.VISIBLE);
                                //先加载小图
                                holder.thumbnail.setVisibility(View.VISIBLE);
                                // The thumbnail view gets its own tag so the thumbnail download
                                // targets it separately from the full image.
                                holder.thumbnail.setTag(pic.img_thumbnail);
                                FileCacheForImage.DownloadImage(pic.img_thumbnail, holder.thumbnail, new FileCacheForImage.SimpleDownCaCheListener(null));
                                //再加载大图
                                FileCacheForImage.DownloadImage(img, holder.mPhotoView, new MListener(holder));
                            } else {
                                holder.gif.setVisibility(View.GONE);
                                holder.thumbnail.setVisibility(View.GONE);
                                holder.mPhotoView.setImageBitmap(bitmap);
                                setFitScale(holder.mPhotoView);
                            }
                        }
                    }
                }
                container.addView(view);
                return view;
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Keeps zoom headroom for pictures shrunk to fit, e.g. base scale 0.5 with a default of 3
     * gives a max of 6; a base scale of 0, or 1 and above, keeps the default.
     */
    private void setFitScale(PhotoView photoView) {
        float baseScale = photoView.getBaseScale();
        if (baseScale > 0 && baseScale < 1) {
            photoView.setMaxScale(mDefaultScale / baseScale);
        } else {
            photoView.setMaxScale(mDefaultScale);
        }
    }

    /**
     * Load callback tied to one page's holder, so a finished load can hide that page's thumbnail
     * and loading indicator.
     */
    private class MListener implements FileCacheForImage.ImageCacheListener {
        ViewHolder holder;

        MListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onStarted(View view, String key) {
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String file, String url) {
            // A local file path takes priority over the URL as the key; the bitmap is only applied
            // if the view's tag still equals that key, so a recycled view now showing another
            // picture is left alone.
            String key = TextUtils.isEmpty(file) ? url : file;
            if (key.equals(view.getTag())) {
                ((ImageView) view).setImageBitmap(bitmap);
                // The zoom limit is recomputed only when a local file was produced and the target
                // is a PhotoView.
                if (!TextUtils.isEmpty(file) && view instanceof PhotoView) {
                    setFitScale((PhotoView) view);
                }
                holder.thumbnail.setVisibility(View.GONE);
                holder.gif.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailed(View view, String key) {
            if (key.equals(view.getTag())) {
                // Clearing the tag makes the next instantiateItem for this image try loading again
                // instead of skipping it.
                view.setTag(null);
                ((ImageView) view).setImageDrawable(ResourcesUtil.getInstance(ShowPictureActivity.this).getDefaultImgDrawable());
                holder.thumbnail.setVisibility(View.GONE);
                holder.gif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored as the page view's tag; getCacheView treats a view without it as unusable.
     */
    private class ViewHolder {
        private PhotoView mPhotoView;
        private ImageView thumbnail;//小图占位
        private View gif;//大图加载提示
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs even when the title is hidden for a single picture.
        title.setText(String.format(Locale.getDefault(), TITLE_FORMATE, position + 1, mAdapter.getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Does nothing while mData is null.
     */
    private void updateRight() {
        if (mData != null) {
            button.setVisibility(mData.show_id != 0 ? View.VISIBLE : View.GONE);
        }
    }

    private View getCacheView(ViewGroup container) {
        // Cached views without a holder are dropped and the search repeats; once the cache is
        // empty a new page is inflated.
        if (views.size() > 0) {
            View view = views.get(0);
            views.remove(0);
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                return view;
            } else {
                return getCacheView(container);
            }
        }
        View view = LayoutInflater.from(this).inflate(R.layout.view_show_picture_item, container, false);
        ViewHolder holder = new ViewHolder();
        RelativeLayout layout = view.findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The loading indicator is centred over the picture inside main_layout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.gif = mHostInterface.getFootGifview();
        layout.addView(holder.gif, params);
        holder.mPhotoView = view.findViewById(R.id.item_photoView);
        holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture closes the viewer.
                finish();
            }
        });
        holder.thumbnail = view.findViewById(R.id.item_thumbnail);
        view.setTag(holder);
        return view;
    }

    private void cacheView(View view) {
        views.add(view);
    }

    /**
     * The dialog is built once and reused; its like label and gift visibility are refreshed each
     * time it is shown.
     */
    private void showpop() {
        if (mOperate == null) {
            mOperate = mHostInterface.getBottomOperateDialog(this, new String[]{"保存图片", "赞", "打赏"});
            mOperate.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            savePicture();
                            break;
                        case 1:
                            // The loading indicator is shown only when requestAmazed returns true;
                            // onResult hides it.
                            if (ShowDBImpl.requestAmazed(ShowPictureActivity.this, mData, ShowPictureActivity.this)) {
                                showLoad();
                            }
                            break;
                        case 2:
                            if (mData != null) {
                                JumpUtil.jumpGift(ShowPictureActivity.this, mData);
                            }
                            break;
                    }
                }
            });
        }
        mOperate.show();
        // The label follows is_amazed as it is when the dialog opens, e.g. a non-zero value offers
        // "取消赞".
        if (isAmazed()) {
            mOperate.setText(1, "取消赞");
        } else {
            mOperate.setText(1, "赞");
        }
        // The gift entry is offered only for entries posted by a different user.
        if (notSlef()) {
            mOperate.setVisibility(2, View.VISIBLE);
        } else {
            mOperate.setVisibility(2, View.GONE);
        }
    }

    /**
     * 是否是别人发的才艺秀
     */
    private boolean notSlef() {
        if (mData != null) {
            ShowData showData = mData.getShowData();
            if (showData != null) {
                // Compares the poster's uid with the logged-in user's uid from BaseData.
                return showData.uid != BaseData.getInstance(this).uid;
            }
        }
        return false;
    }

    private boolean isAmazed() {
        if (mData != null) {
            ShowData showData = mData.getShowData();
            if (showData != null) {
                return showData.is_amazed != 0;
            }
        }
        return false;
    }

    @Override
    public void onResult(boolean success, String message) {
        dismissLoad();
        showMessage(message);
    }

    /**
     * 保存图片
     */
    private void savePicture() {
        // Saving needs a server id, just as the menu button does.
        if (mData == null || mData.show_id == 0) {
            return;
        }
        // Saves the picture on the page currently shown.
        ShowPic pic = pics.get(mViewPager.getCurrentItem());
        String filePath;
        // Without show_key the picture was downloaded, so its cached file path is looked up from
        // the URL; in preview mode img is already a local path.
        if (TextUtils.isEmpty(mData.show_key)) {
            filePath = FileCacheUtil.getDownloadFilePath(this, pic.img);
        } else {
            filePath = pic.img;
        }
        if (TextUtils.isEmpty(filePath)) {
            showMessage("图片保存失败");
            return;
        }
        String dir = FilePathUtil.getLocalPath(this) + "/savepicture"; // 存储文件
        // The millisecond timestamp makes each saved name distinct, e.g. IMG_ followed by the
        // current time and ".jpg".
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // 获取可读可写权限
            Runtime.getRuntime().exec("chmod 777 " + dir);
            File f = new File(dir + File.separator + fileName);
            if (f.exists()) {
                f.delete();
            }
            InputStream in = new FileInputStream(new File(filePath));
            FileOutputStream out = new FileOutputStream(f);
            // Copies the source into the new file in 1024-byte chunks.
            byte[] bt = new byte[1024];
            int c;
            while ((c = in.read(bt)) != -1) {
                out.write(bt, 0, c);
            }
            in.close();
            out.close();
            // 其次把文件插入到系统图库
            try {
                // A gallery insert failure is caught here on its own so the scan broadcast and
                // success message still follow.
                MediaStore.Images.Media.insertImage(
                        getContentResolver(), f.getAbsolutePath(), f.getPath(),
                        null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 最后通知图库更新
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + f.getPath())));
            showMessage("图片已保存在：" + f.getPath());
        } catch (IOException e) {
            // Any I/O failure in creating, copying or closing the files ends in the failure
            // message.
            e.printStackTrace();
            showMessage("图片保存失败");
        }
    }
}
