/*
 * Shows the device's images in a grid, lets the user tick up to a maximum number, and returns
 * copies of the ticked images. A background thread loads images from MediaStore into the shared
 * photo list held by OccasionInfoUtil, which onCreate clears first. The selection is kept as
 * positions in that list (mSelected), and updateSelectState copies it into each PhotoBean's select
 * flag, the title button and the preview button. Preview screens send positions back as strings;
 * onActivityResult maps them to list positions, going through mPreviewIndexes when only the
 * selected images were previewed.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture.select;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 从手机相册选择图片（照片墙）。
 * 传入："maxCount" 最多可选张数（默认9），"isAlbum" 是否为相册上传。
 * 返回 RESULT_OK：选中的图片 ArrayList&lt;PhotoBean&gt;（相册上传时键为 "SendPhotos"，否则为
 * "input_picture_select_extra"），以及 "input_picture_type_extra" 图片类型（0 高清，1 原图，2 保存）。
 * 点图片进入 SendImageDetailActivity 预览并选择图片类型；所有图片放在 OccasionInfoUtil 的共享列表中。
 */
public class PictureSelectActivity extends BaseTitleActivity {

    public static final String EXTRA_MAX_COUNT = "maxCount";
    public static final String EXTRA_IS_ALBUM = "isAlbum";
    public static final String EXTRA_SELECT_RESULT = "input_picture_select_extra";
    public static final String EXTRA_ALBUM_RESULT = "SendPhotos";
    public static final String EXTRA_PICTURE_TYPE = "input_picture_type_extra";

    private static final int DEFAULT_MAX_COUNT = 9;
    private static final int REQUEST_PERMISSION_READ = 1;

    /** 当前选图界面最多可选的张数，供预览界面判断 */
    private static int sPhotoMax = DEFAULT_MAX_COUNT;

    private boolean isAlbum;
    /** 图片类型 0 高清，1 原图，2 保存 */
    private int mPictureType = 0;
    /** 手机中所有图片（共享列表） */
    private ArrayList<PhotoBean> mPhotoList;
    /** 选中图片在 mPhotoList 中的位置，按选择顺序 */
    private final ArrayList<Integer> mSelected = new ArrayList<>();
    /** 预览选中图片时传给预览界面的位置（预览序号 i+1 对应 mPreviewIndexes.get(i)），非预览时为null */
    private ArrayList<Integer> mPreviewIndexes;

    private PictureAdapter mAdapter;
    private TextView mPreviewText;
    private TextView mEmptyText;
    private boolean mDestroyed = false;

    /**
     * The maximum is static so the preview screen can read it without a reference; onCreate
     * overwrites it each time, so the most recently created picker decides it.
     */
    public static int getPhotoMax() {
        return sPhotoMax;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 9; with 0 or less, toggle refuses every tick.
        sPhotoMax = intent.getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);
        isAlbum = intent.getBooleanExtra(EXTRA_IS_ALBUM, false);
        mPhotoList = OccasionInfoUtil.getInstance().getPhotoList();
        // The shared list is emptied before loading, so images left by an earlier screen never
        // show; anyone else holding the list also sees it empty.
        mPhotoList.clear();
        setContentView(R.layout.activity_picture_select);

        GridView gridView = (GridView) findViewById(R.id.picture_select_grid);
        mAdapter = new PictureAdapter();
        gridView.setAdapter(mAdapter);
        mEmptyText = (TextView) findViewById(R.id.picture_select_empty);
        mPreviewText = (TextView) findViewById(R.id.picture_select_preview);
        mPreviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewSelected();
            }
        });
        // Runs before any image is loaded, so both buttons start disabled, the title reads "完成"
        // and the empty text shows.
        updateSelectState();

        String permission = getReadPermission();
        // With permission already granted, loading starts at once; otherwise it waits for
        // onRequestPermissionsResult.
        if (PermissionUtils.checkPermission(this, permission)) {
            loadPictures();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_READ);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("相册");
        setTitleRight("完成");
    }

    private static String getReadPermission() {
        // From Android 13 on, reading images needs READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return "android.permission.READ_MEDIA_IMAGES";
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_READ) {
            // Without permission the grid cannot be filled, so a message is shown and the screen
            // closes.
            if (PermissionUtils.permissionGranted(getReadPermission(), permissions, grantResults)) {
                loadPictures();
            } else {
                showMessage("请允许读取相册权限");
                finish();
            }
        }
    }

    /**
     * 在后台线程查询手机中的图片（按修改时间倒序），完成后刷新列表
     */
    private void loadPictures() {
        // The worker queries through the application context and posts its result to the main
        // looper, so the list and views are only changed on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final android.content.Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoBean> photos = new ArrayList<>();
                Cursor cursor = null;
                try {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Only rows with SIZE greater than 0 are queried, newest modified first; _ID
                    // builds each image's content Uri and DATA gives its file path.
                    cursor = context.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media.SIZE + ">?", new String[]{"0"},
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    if (cursor != null) {
                        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(dataIndex);
                            // Rows with an empty path are skipped, so list positions do not match
                            // cursor rows.
                            if (TextUtils.isEmpty(path)) continue;
                            PhotoBean bean = new PhotoBean();
                            bean.setPath(path);
                            bean.setUriString(ContentUris.withAppendedId(uri, cursor.getLong(idIndex)).toString());
                            photos.add(bean);
                        }
                    }
                } catch (Exception e) {
                    // Any query failure leaves photos empty or partial and still posts it, so the
                    // screen shows the empty text instead of waiting forever.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is discarded if the activity was destroyed while the query
                        // ran.
                        if (mDestroyed) return;
                        mPhotoList.clear();
                        mPhotoList.addAll(photos);
                        // The selection is cleared because its positions referred to the previous
                        // list contents.
                        mSelected.clear();
                        updateSelectState();
                    }
                });
            }
        }).start();
    }

    /**
     * 勾选/取消勾选一张图片
     */
    private void toggle(int position) {
        // Boxed to Integer so that remove(Object) removes the value; remove(int) would remove by
        // index. Example: with mSelected [5, 3], unticking 3 removes the value 3, not the element
        // at index 3.
        Integer index = position;
        if (mSelected.contains(index)) {
            mSelected.remove(index);
        } else {
            // Only adding is limited; unticking is always allowed.
            if (mSelected.size() >= sPhotoMax) {
                showMessage("最多选择" + sPhotoMax + "张");
                return;
            }
            mSelected.add(index);
        }
        updateSelectState();
    }

    /**
     * 同步图片的选中标志，刷新标题、预览按钮和列表
     */
    private void updateSelectState() {
        // mSelected is the only record of the selection; every bean's flag is rebuilt from it on
        // each change, and the adapter draws the tick from that flag.
        for (int i = 0; i < mPhotoList.size(); i++) {
            mPhotoList.get(i).setIsSelect(mSelected.contains(i) ? 1 : 0);
        }
        int count = mSelected.size();
        // Example: 2 of 9 selected gives "完成(2/9)" and "预览(2)".
        setTitleRight(count > 0 ? "完成(" + count + "/" + sPhotoMax + ")" : "完成");
        setRightEnabled(count > 0);
        mPreviewText.setEnabled(count > 0);
        mPreviewText.setText(count > 0 ? "预览(" + count + ")" : "预览");
        mEmptyText.setVisibility(mPhotoList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 从照片墙的某一张开始浏览全部图片
     */
    private void previewAll(int position) {
        // Null tells onActivityResult that returned positions are plain indexes in mPhotoList.
        mPreviewIndexes = null;
        // Passes the tapped grid position and the selected indexes as strings, with no separate
        // preview list.
        SendImageDetailActivity.go(this, position, toStringList(mSelected), mPictureType, isAlbum, false, null);
    }

    /**
     * 只浏览选中的图片
     */
    private void previewSelected() {
        if (mSelected.isEmpty()) return;
        // The selection order is captured so that the 1-based numbers coming back can be mapped to
        // list positions.
        mPreviewIndexes = new ArrayList<>(mSelected);
        ArrayList<PhotoBean> previewList = new ArrayList<>();
        ArrayList<String> positions = new ArrayList<>();
        for (int i = 0; i < mPreviewIndexes.size(); i++) {
            // The preview gets new beans numbered 1..n, so the shared list is not changed by the
            // preview.
            PhotoBean source = mPhotoList.get(mPreviewIndexes.get(i));
            PhotoBean bean = new PhotoBean();
            bean.setPath(source.getPath());
            bean.setUriString(source.getUriString());
            bean.setIsSelect(1);
            bean.setPreviewPosition(i + 1);
            previewList.add(bean);
            positions.add(String.valueOf(i + 1));
        }
        // Opens at the first image with positions "1".."n", so every previewed image starts out
        // selected.
        SendImageDetailActivity.go(this, 0, positions, mPictureType, isAlbum, true, previewList);
    }

    private static ArrayList<String> toStringList(List<Integer> list) {
        ArrayList<String> strings = new ArrayList<>();
        for (Integer i : list) {
            strings.add(String.valueOf(i));
        }
        return strings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the image preview that carry data are handled.
        if (requestCode != SendImageDetailActivity.FLAG_FROM_IMAGE_DETAIL || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        mPictureType = data.getIntExtra(EXTRA_PICTURE_TYPE, mPictureType);
        // The returned positions replace the whole selection, in returned order; with no list, the
        // selection is kept and only the type changes.
        ArrayList<String> positions = data.getStringArrayListExtra("input_image_select_extra");
        if (positions != null) {
            mSelected.clear();
            for (String p : positions) {
                try {
                    int pos = Integer.parseInt(p);
                    int index;
                    if (mPreviewIndexes != null) {
                        // 预览序号从1开始
                        if (pos < 1 || pos > mPreviewIndexes.size()) continue;
                        // Example: the previewed selection was [7, 2] and "2" comes back, giving
                        // list position mPreviewIndexes.get(1) = 2.
                        index = mPreviewIndexes.get(pos - 1);
                    } else {
                        index = pos;
                    }
                    // Out-of-range and duplicate positions are dropped, so every entry stays valid
                    // for finishWithResult.
                    if (index >= 0 && index < mPhotoList.size() && !mSelected.contains(index)) {
                        mSelected.add(index);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reset so that a later result is not read against this preview's numbering.
        mPreviewIndexes = null;
        updateSelectState();
        // The preview's send flag finishes the picker straight away, but only if something is
        // still selected.
        if (data.getBooleanExtra("input_image_is_send_flag", false) && !mSelected.isEmpty()) {
            finishWithResult();
        }
    }

    @Override
    public void onClickRight() {
        if (mSelected.isEmpty()) return;
        finishWithResult();
    }

    private void finishWithResult() {
        ArrayList<PhotoBean> result = new ArrayList<>();
        // Results follow the selection order; each copy carries the original flag 1 only when
        // picture type 1 was chosen.
        for (Integer index : mSelected) {
            PhotoBean source = mPhotoList.get(index);
            PhotoBean bean = new PhotoBean();
            bean.setPath(source.getPath());
            bean.setUriString(source.getUriString());
            bean.setIsSelect(1);
            bean.setIsOrinigal(mPictureType == 1 ? 1 : 0);
            result.add(bean);
        }
        Intent intent = new Intent();
        // The key depends on isAlbum, so callers must read the key that matches what they passed
        // in.
        intent.putParcelableArrayListExtra(isAlbum ? EXTRA_ALBUM_RESULT : EXTRA_SELECT_RESULT, result);
        intent.putExtra(EXTRA_PICTURE_TYPE, mPictureType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Checked by the loader's posted runnable so it does not touch a destroyed screen.
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * Reads the shared list directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public PhotoBean getItem(int position) {
            return mPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(PictureSelectActivity.this).inflate(R.layout.item_picture_select, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.picture_select_item_image);
                holder.check = (ImageView) convertView.findViewById(R.id.picture_select_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PhotoBean bean = getItem(position);
            // The thumbnail is loaded from the file path, not from the content Uri.
            FileCacheForImage.DisplayImage(bean.getPath(), holder.image, new FileCacheForImage.Options());
            holder.check.setImageResource(bean.getIsSelect() == 1 ? R.drawable.invite_selected : R.drawable.invite_unselected);
            // Listeners are set on every bind because a recycled row would otherwise keep an
            // earlier position; the tick toggles selection and the image opens the full preview.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewAll(position);
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        ImageView check;
    }
}
