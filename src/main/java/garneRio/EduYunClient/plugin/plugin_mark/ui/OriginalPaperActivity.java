/*
 * Shows the scanned answer sheets of one class for one exam subject as swipeable pages, opening on
 * the student passed in through the intent. initData reads the Serializable "IntentData" extra,
 * requests the picture list, copies it into mOriginalPicList and moves the pager to that student's
 * page. mOriginalPicList backs ImagePagerAdapter. onPageSelected keeps mCurrentIndex in step with
 * the pager, so the previous and next arrows know the current page. Each page is an
 * ImageDetailFragment that downloads its picture whenever it resumes and shows a fallback image
 * when the URL is empty or the download fails.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.TextView;

import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import java.io.File;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalPicResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

/**
 *
 * 原始答卷
 */
public class OriginalPaperActivity extends BaseMarkActivity implements View.OnClickListener {

    /**
     * Starts empty, so the pager shows no pages until the list request returns; it is cleared and
     * refilled on each successful reply.
     */
    private ArrayList<OriginalPicResponse.OriginalPic> mOriginalPicList = new ArrayList<>();
    private PhotoViewPager mPager;
    private ImagePagerAdapter mAdapter;

    private TextView mTitleText;
    private ImageView mPreviousImage;
    private ImageView mNextImage;
    /**
     * Index of the page on screen; set from the intent's student after loading and then by every
     * page change.
     */
    private int mCurrentIndex = 0;

    private int mSubjectId;
    private int mClassId;
    private long mStudentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_paper);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.fl_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleText = (TextView) findViewById(R.id.text_title_middle);

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = ((PhotoViewPager)findViewById(R.id.pager));
        mPager.setAdapter(mAdapter);
        // The list is still empty here, so this only sets the starting position; the real page is
        // chosen after the data arrives.
        mPager.setCurrentItem(mCurrentIndex);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls alike, so the title and index also
                // follow the arrow buttons.
                setTitleMiddle(mOriginalPicList.get(position).student_name);
                mCurrentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPreviousImage = (ImageView) findViewById(R.id.image_previous);
        mPreviousImage.setOnClickListener(this);
        mNextImage = (ImageView) findViewById(R.id.image_next);
        mNextImage.setOnClickListener(this);
    }

    private void initData() {
        ActivityOriginalPaperIntentData intentData = (ActivityOriginalPaperIntentData) getIntent().getSerializableExtra("IntentData");
        mSubjectId = intentData.exam_subject_id;
        mClassId = intentData.classId;
        mStudentId = intentData.studentId;

        MarkNetWorkUtils.getOriginalPicList(this, mClassId, mSubjectId, new MarkNetWorkUtils.GetOriginalPicListener() {
            @Override
            public void onOriginalPic(boolean isSuccess, OriginalPicResponse.OriginalPicData originalPicData, int message_id) {
                // Message id 10001 sends the user back to HomeFragmentActivity and clears the
                // stored marking key, so MarkWorkHomeActivity logs in again next time.
                if (message_id == 10001) {
                    //重新登录
                    BackActivity(HomeFragmentActivity.class);
                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                    return;
                }
                // On failure or null data the list is left as it was and no page changes.
                if (isSuccess && originalPicData != null) {
                    mOriginalPicList.clear();
                    // Finds the selected student while copying. For uids [5, 9, 12] and mStudentId
                    // 9, mCurrentIndex becomes 1 and the title shows that student's name. With no
                    // match the index keeps its earlier value and the title is not set here. With
                    // repeated uids the last match wins.
                    for (int i = 0; i < originalPicData.data.length; i++) {
                        mOriginalPicList.add(originalPicData.data[i]);
                        if (originalPicData.data[i].student_uid == mStudentId) {
                            mCurrentIndex = i;
                            setTitleMiddle(originalPicData.data[i].student_name);
                        }
                    }
                    // The page count comes from mOriginalPicList, so the pager must be told after
                    // the list is refilled and before the page is chosen.
                    mAdapter.notifyDataSetChanged();
                    // show the page of the selected student
                    mPager.setCurrentItem(mCurrentIndex);
                }
            }
        });
    }

    private void setTitleMiddle(String text) {
        mTitleText.setText(text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_next:
                // The bounds check keeps the index inside the list: with 3 pictures, next moves
                // only from pages 0 and 1. The index itself is updated afterwards by
                // onPageSelected.
                if (mCurrentIndex < mOriginalPicList.size() - 1) {
                    mPager.setCurrentItem(mCurrentIndex + 1, true);
                }
                break;
            case R.id.image_previous:
                if (mCurrentIndex > 0) {
                    mPager.setCurrentItem(mCurrentIndex - 1, true);
                }
                break;
        }
    }

    /**
     * Builds one ImageDetailFragment per picture on demand; FragmentStatePagerAdapter saves and
     * drops fragments for pages out of view.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mOriginalPicList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes notifyDataSetChanged recreate the pages already
            // shown from the refreshed list.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(mOriginalPicList.get(position));
        }
    }

    /**
     * Holds only the picture URL, passed through arguments so it survives the fragment being
     * recreated by the pager or the system.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private LargeImageView mPhotoView;
        private ImageView failImage;

        public static ImageDetailFragment newInstance(OriginalPicResponse.OriginalPic mOriginalPic) {
            final ImageDetailFragment f = new ImageDetailFragment();

            final Bundle args = new Bundle();
            args.putString(IMAGE_DATA_EXTRA, mOriginalPic.answer_pic);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Missing arguments leave the URL null, which handleImageMessage treats like an empty
            // URL.
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.view_mark_image_detail_fragment, container, false);
            mPhotoView = (LargeImageView) v.findViewById(R.id.photoView);
            failImage = (ImageView)v.findViewById(R.id.photoView_fail);
            return v;
        }
        @Override
        public void onResume() {
            super.onResume();
            // Loads on every resume, after onCreateView has set up both views that
            // handleImageMessage switches between.
            handleImageMessage(mImageUrl);
        }

        public String getImageUrl() {
            return mImageUrl;
        }


        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

        }

        private void handleImageMessage(final String mImageUrl) {
            // An empty or null URL skips the download and shows the fallback image in place of the
            // picture view.
            if (TextUtils.isEmpty(mImageUrl)) {
                failImage.setVisibility(View.VISIBLE);
                mPhotoView.setVisibility(View.GONE);
                return;
            }
            FileCacheForImage.DownloadImage(mImageUrl, mPhotoView,new FileCacheForImage.ImageCacheListener(){
                @Override
                public void onStarted(View view, String uri) {

                }

                @Override
                public void onFailed(View view, String uri) {
                    // A failed download swaps in the fallback image.
                    failImage.setVisibility(View.VISIBLE);
                    mPhotoView.setVisibility(View.GONE);
                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String uri, String localPath) {
                    failImage.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    // The picture view is fed the downloaded local file rather than the bitmap
                    // passed to this callback.
                    mPhotoView.setImage(new FileBitmapDecoderFactory(new File(localPath)));
                }
            });
        }

    }
}
