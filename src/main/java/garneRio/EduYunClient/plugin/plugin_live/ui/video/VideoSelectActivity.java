/*
 * Shows the device's videos in a four-column grid and lets the user pick one to return to the
 * caller. Each onResume reloads the list through VideoUtils with mHandler, which replaces
 * mPhotoList and rebuilds VideoRecAdapter. Tapping a cell's image or checkbox goes through
 * setClick, which keeps at most one entry in mSelectPositions, rejects videos over ten minutes,
 * and clears the previous pick's flag and checkbox using lastIndex and lastCheckBox. The confirm
 * button returns mSelectPositions under "videos" with RESULT_OK; the right title button finishes
 * without a result.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.VideoUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 功能：选取视频
 */
public class VideoSelectActivity extends BaseTitleActivity {
    //默认只能选择10分钟视频
    private static final long max_min = 10 * 60 * 1000;
    /**
     * Static, so a "maxCount" extra set by one launch stays in effect for later launches in the
     * process; setClick does not consult it and keeps a single pick.
     */
    private static int video_max = 1;//最多一个视频

    /**
     * 设置视频的最大显示数
     *
     * @param count 最大数
     */
    public static final void setPhotoMax(int count) {
        video_max = count;
    }

    public static final int getPhotoMax() {
        return video_max;
    }

    private GridView mVideoRecyclerView;
    private VideoRecAdapter mViedeoAdapter;
    private ArrayList<VideoBean> mPhotoList;
    /**
     * Selection returned by sendVideo; setClick clears it before each add, so it holds zero or one
     * video.
     */
    private ArrayList<VideoBean> mSelectPositions = new ArrayList<VideoBean>();
    private String mTopBarTitle;
    int mImageWidth;
    int mImagePadding;
    /**
     * Position of the last tapped cell, starting at 0; setClick unsets that item's flag when
     * another position is picked.
     */
    private int lastIndex;

    private TextView mSelectConform;

    /**
     * Every message is treated as a finished load: the loader is dismissed and msg.obj replaces
     * the list.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dismissLoad();
            List<VideoBean> videoBeen = (List<VideoBean>) msg.obj;
            updateList(videoBeen);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        getIntentData();
        mImageWidth = ScreenlUtil.getScreenWidth(getApplicationContext()) / 4;
        // Cells are a quarter of the screen width, and the padding unit is derived from that size.
        // For example, a 1080px screen gives 270px cells and a padding unit of 270 / 120 = 2px by
        // integer division.
        mImagePadding = mImageWidth / 120;
        initView();
    }

    private void getIntentData() {
        int maxcount = getIntent().getIntExtra("maxCount", -1);
        if (-1 != maxcount) {
            setPhotoMax(maxcount);
        }
    }

    private void initView() {
        mVideoRecyclerView = (GridView) findViewById(R.id.picture_recyclerView);
        // Negative padding, three units on the sides and one on top and bottom, pulls the grid
        // outward.
        mVideoRecyclerView.setPadding(-mImagePadding * 3, -mImagePadding, -mImagePadding * 3, -mImagePadding);
        mVideoRecyclerView.setGravity(Gravity.CENTER);
        mVideoRecyclerView.setHorizontalSpacing(3);
        mVideoRecyclerView.setVerticalSpacing(3);
        mSelectConform = (TextView) findViewById(R.id.confirm);
        mSelectConform.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Each call shows the loader, which mHandler dismisses when the list arrives; the bundle's
     * type value is passed to VideoUtils unchanged.
     */
    private void initPicData() {
        showLoad();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FILE_TYPE", 3);
        VideoUtils.getVideoDirs(this, bundle, mHandler);
    }

    /**
     * The same list object is reused after the first load, and the adapter is rebuilt around it;
     * selection flags then come from the freshly loaded beans.
     */
    private void updateList(List<VideoBean> videoBeen) {
        if (mPhotoList == null)
            mPhotoList = new ArrayList<VideoBean>();
        else
            mPhotoList.clear();
        mPhotoList.addAll(videoBeen);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mViedeoAdapter = new VideoRecAdapter(this, mPhotoList);
        mVideoRecyclerView.setAdapter(mViedeoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so videos added while the screen was away appear.
        initPicData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        mTopBarTitle = getString(R.string.title_video_select);
        setTitleMiddle(mTopBarTitle);
        setDefaultBack();
        setTitleRight(getString(R.string.cancel));
    }

    @Override
    public void onClickRight() {
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm:
                        sendVideo();
                        break;
                }
            }
        };
    }

    public class VideoRecAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflate;
        private List<VideoBean> mVideoBeanList;
        /**
         * Checkbox of the cell at lastIndex, kept so setClick can uncheck it without redrawing the
         * grid.
         */
        private CheckBox lastCheckBox;
        private Drawable drawable;

        public VideoRecAdapter(Context mContext, List<VideoBean> videoBeen) {
            this.mContext = mContext;
            this.mInflate = LayoutInflater.from(mContext);
            this.mVideoBeanList = videoBeen;
            drawable = mContext.getResources().getDrawable(R.drawable.picture_defaut);
        }

        @Override
        public int getCount() {
            return mVideoBeanList == null ? 0 : mVideoBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = mInflate.inflate(R.layout.item_select_video, parent, false);
                viewHolder = new ViewHolder();
                view.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth));
                viewHolder.img_picture = (ImageView) view.findViewById(R.id.img_picture);
                viewHolder.select_picture_checkbox = (CheckBox) view.findViewById(R.id.select_picture_checkbox);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Placeholder first, so a recycled cell does not show the previous video's frame while
            // the new one loads.
            viewHolder.img_picture.setImageResource(R.drawable.picture_defaut);
            final VideoBean videoBean = mVideoBeanList.get(position);
            setSelect(videoBean, viewHolder.select_picture_checkbox);
            // The last picked video's checkbox is the one its cell shows now, not a recycled one.
            if (position == lastIndex)
                lastCheckBox = viewHolder.select_picture_checkbox;
            // A tag marks an ImageView that has already requested a frame. After that, bitmaps
            // cached in VideoUtil.VIDEO_MAP_IMG by path are used, and only a cache miss starts a
            // new frame load.
            if (viewHolder.img_picture.getTag() == null) {
                viewHolder.img_picture.setTag(videoBean.getPath());
                setContent(mContext, videoBean, viewHolder.img_picture);
            } else {
                Bitmap bitmap = VideoUtil.VIDEO_MAP_IMG.get(videoBean.getPath());
                if (bitmap != null) {
                    viewHolder.img_picture.setImageBitmap(bitmap);
                } else {
                    viewHolder.img_picture.setTag(videoBean.getPath());
                    setContent(mContext, videoBean, viewHolder.img_picture);
                }
            }
            final ViewHolder mViewHolder = viewHolder;
            // The image and the checkbox both route to setClick, so tapping either toggles the
            // same selection.
            viewHolder.img_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClick(position, videoBean, mViewHolder.select_picture_checkbox);
                }
            });
            viewHolder.select_picture_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClick(position, videoBean, mViewHolder.select_picture_checkbox);
                }
            });
            return view;
        }

        public void setContent(Context context, VideoBean mVideoBean, ImageView mImageView) {
            VideoUtil.setVideoframe((Activity) context, mVideoBean.getPath(), mImageView);
        }

        /**
         * Checkbox state mirrors selectFlag, where 1 means picked; a null bean leaves the box as
         * it is.
         */
        public void setSelect(VideoBean videoBean, CheckBox mCheckBox) {
            if (videoBean == null) return;
            if (videoBean.getSelectFlag() == 1) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
        }

        public void setClick(final int position, final VideoBean videoBean, CheckBox checkBox) {
            // Tapping the picked video again removes it and disables confirm once nothing remains.
            if (mSelectPositions.contains(videoBean)) {
                mSelectPositions.remove(videoBean);
                if (mSelectPositions.size() == 0)
                    mSelectConform.setEnabled(false);
            } else {
                // Over-long videos are rejected before any state changes, and the checkbox, which
                // Android toggles on click, is forced back off.
                if (videoBean.getDuration() > max_min) {
                    showMessage("视频时间不能超过10分钟！");
                    checkBox.setChecked(false);
                    return;
                } else {
                    // Clearing first keeps a single pick.
                    mSelectPositions.clear();
                    mSelectPositions.add(videoBean);
                    if (mSelectPositions.size() > 0)
                        mSelectConform.setEnabled(true);
                }
            }
            // Flips the flag to match the list change just made.
            if (videoBean.getSelectFlag() == 0) {
                videoBean.setSelectFlag(1);
            } else
                videoBean.setSelectFlag(0);
            // When a different cell is picked while the previous one is still flagged, its flag
            // and checkbox are cleared. For example, with lastIndex at 2, tapping position 5
            // unflags item 2 and unchecks its box.
            if (lastIndex != position && mVideoBeanList.get(lastIndex).getSelectFlag() == 1) {
                mVideoBeanList.get(lastIndex).setSelectFlag(0);
                if (lastCheckBox != null)
                    lastCheckBox.setChecked(false);
            }
            lastIndex = position;
            lastCheckBox = checkBox;
            // Re-syncs the tapped checkbox with the final flag, undoing Android's automatic toggle
            // where the two differ.
            setSelect(videoBean, checkBox);
        }

        class ViewHolder {
            private ImageView img_picture;
            private CheckBox select_picture_checkbox;
        }
    }

    private void sendVideo() {
        Intent mIntent = new Intent();
        // The ArrayList itself goes in as a serializable extra, and AuditionVideoActivity reads it
        // back under the same key.
        mIntent.putExtra("videos", mSelectPositions);
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
