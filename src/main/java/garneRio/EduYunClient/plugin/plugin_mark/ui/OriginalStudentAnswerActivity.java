/*
 * Pages through one question's answer images across a class's students, starting on a given
 * student. The Serializable "IntentData" extra supplies the filters: exam subject, question number
 * and score level. The title shows the student's name, the question description and 题, and a
 * progress text shows position over total. mOriginalAnswerList backs ImagePagerAdapter, while
 * mCurrentIndex follows the pager through onPageSelected and drives the arrow buttons. A title-bar
 * action opens OriginalPaperActivity on the whole answer sheet of the student now on screen. Each
 * page fragment loads its image once its host activity has been created.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.content.Intent;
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
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalAnswerIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalAnswerResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class OriginalStudentAnswerActivity extends BaseMarkActivity implements View.OnClickListener {

    /**
     * Empty until the list request succeeds; then cleared and refilled from the reply.
     */
    private ArrayList<OriginalAnswerResponse.OriginalAnswer> mOriginalAnswerList = new ArrayList<>();
    /**
     * Read in initData and used afterwards for the request, the titles and the fallback student in
     * onClick.
     */
    private ActivityOriginalAnswerIntentData mIntentData;
    private PhotoViewPager mPager;
    private ImagePagerAdapter mAdapter;

    private ImageView mPreviousImage;
    private ImageView mNextImage;
    /**
     * Index of the page on screen, first taken from the matching student after loading and then
     * from every page change.
     */
    private int mCurrentIndex = 0;
    private TextView mTitleText;
    private TextView mTitleProgressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_student_answer);
        initView();
        initData();
    }

    private void initView() {

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = ((PhotoViewPager)findViewById(R.id.pager));
        mPager.setAdapter(mAdapter);
        // The list is still empty here, so only the starting position is set; the student's page
        // is chosen once the data arrives.
        mPager.setCurrentItem(mCurrentIndex);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final ImageDetailFragment fragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                // The title reads name-description题; for a student name N and question description
                // 3 it shows N-3题.
                setTitleMiddle(mOriginalAnswerList.get(position).student_name + "-" + mIntentData.question_no_des + "题");
                mCurrentIndex = position;
                // Progress is one-based: position 2 of 5 answers shows 3/5.
                mTitleProgressText.setText((position + 1) + "/" + mOriginalAnswerList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPreviousImage = (ImageView) findViewById(R.id.image_previous);
        mPreviousImage.setOnClickListener(this);
        mNextImage = (ImageView) findViewById(R.id.image_next);
        mNextImage.setOnClickListener(this);

        findViewById(R.id.fl_title_left).setOnClickListener(this);

        mTitleText = (TextView) findViewById(R.id.text_answer_title);
        findViewById(R.id.text_to_original).setOnClickListener(this);

        mTitleProgressText = (TextView) findViewById(R.id.text_progress);
    }

    private void initData() {
        mIntentData = (ActivityOriginalAnswerIntentData) getIntent().getSerializableExtra("IntentData");

        // Asks for the answers to one question in this class and subject, narrowed to the given
        // score level.
        MarkNetWorkUtils.getOriginalAnswerList(this, mIntentData.class_id, mIntentData.exam_subject_id, mIntentData.question_no, mIntentData.score_level, new MarkNetWorkUtils.GetOriginalAnswerListener() {
            @Override
            public void onOriginalAnswer(boolean b, OriginalAnswerResponse.OriginalAnswerData originalAnswerData, int message_id) {
                // Message id 10001 returns to HomeFragmentActivity and clears the stored marking
                // key so that the marking system logs in afresh.
                if (message_id == 10001) {
                    //重新登录
                    BackActivity(HomeFragmentActivity.class);
                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                    return;
                }
                // A failed request or null data leaves the list and pages unchanged.
                if (b && originalAnswerData != null) {
                    mOriginalAnswerList.clear();
                    for (int i = 0; i < originalAnswerData.data.length; i++) {
                        mOriginalAnswerList.add(originalAnswerData.data[i]);
                        // Picks the intent's student while copying. For uids [5, 9, 12] and
                        // student_uid 12, mCurrentIndex becomes 2 and the progress reads 3/3. If
                        // no uid matches, the index keeps its earlier value. If several match, the
                        // last one wins.
                        if (originalAnswerData.data[i].student_uid == mIntentData.student_uid) {
                            mCurrentIndex = i;
                            setTitleMiddle(originalAnswerData.data[i].student_name + "-" + mIntentData.question_no_des + "题");
                        }
                    }
                    mTitleProgressText.setText((mCurrentIndex + 1) + "/" + mOriginalAnswerList.size());
                    // This adapter keeps the default getItemPosition, so pages already created are
                    // kept as they are; on the first load none exist yet.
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
                // The arrows move only within bounds; mCurrentIndex itself changes when
                // onPageSelected fires.
                if (mCurrentIndex < mOriginalAnswerList.size() - 1) {
                    mPager.setCurrentItem(mCurrentIndex + 1, true);
                }
                break;
            case R.id.image_previous:
                if (mCurrentIndex > 0) {
                    mPager.setCurrentItem(mCurrentIndex - 1, true);
                }
                break;
            case R.id.fl_title_left:
                finish();
                break;
            case R.id.text_to_original:
                ActivityOriginalPaperIntentData intentData = new ActivityOriginalPaperIntentData();
                intentData.classId = mIntentData.class_id;
                intentData.exam_subject_id = mIntentData.exam_subject_id;
                // Before a successful load the list is empty, so the intent's student is used;
                // otherwise the student on the current page is opened.
                intentData.studentId = mOriginalAnswerList.isEmpty() ? mIntentData.student_uid : mOriginalAnswerList.get(mCurrentIndex).student_uid;
                Intent intent = new Intent(this, OriginalPaperActivity.class);
                intent.putExtra("IntentData", intentData);
                startActivity(intent);
                break;
        }
    }

    /**
     * Creates one fragment per answer on demand; FragmentStatePagerAdapter saves and drops
     * fragments for pages out of view.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mOriginalAnswerList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(mOriginalAnswerList.get(position));
        }
    }

    /**
     * Carries only the answer image URL, kept in its arguments so a recreated fragment can load it
     * again.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private LargeImageView mPhotoView;
        private ImageView failImage;

        public static ImageDetailFragment newInstance(OriginalAnswerResponse.OriginalAnswer mOriginalAnswer) {
            final ImageDetailFragment f = new ImageDetailFragment();

            final Bundle args = new Bundle();
            args.putString(IMAGE_DATA_EXTRA, mOriginalAnswer.answer_pic);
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

        public String getImageUrl() {
            return mImageUrl;
        }


        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loads only when hosted by OriginalStudentAnswerActivity; onActivityCreated runs
            // after onCreateView, so both views exist by then.
            if (OriginalStudentAnswerActivity.class.isInstance(getActivity())) {
                handleImageMessage(mImageUrl);
            }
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
