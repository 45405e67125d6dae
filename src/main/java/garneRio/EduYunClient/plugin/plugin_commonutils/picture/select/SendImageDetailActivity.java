/*
 * Shows a swipeable full-screen preview of photos so the user can tick or untick each one and pick
 * a send mode, then hands the choice back to the launching screen as an activity result. A caller
 * starts it through go, which packs the start page, the current selection as position strings, the
 * send mode and two flags into the intent. onCreate reads these back and takes the photo list
 * either from that intent in preview mode or from OccasionInfoUtil. The pager, its fragment
 * adapter and the title checkbox all share mPhotoList, mSelectPositions and the pager's current
 * index. Each exit path (back key, title back, tapping a photo, confirm) sets a RESULT_OK result
 * with mSendType and mSelectPositions before finishing, and only confirm sets the send flag to
 * true.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

/**
 * 描述：照片预览和选择原图类型
 * 如果是选择照片的话就要将选择位置传值回去.
 */
public class SendImageDetailActivity extends BaseTitleActivity implements View.OnClickListener{
    /**
     * Request code handed to startActivityForResult, so the caller's onActivityResult can tell
     * results from this screen apart.
     */
    public static final int FLAG_FROM_IMAGE_DETAIL = 1;//这个点进来的什么类型的操作返回值
    public static final String EXTRA_IMG_DETAIL_POSITION = "extra_img_detail_position";//这个是进来的预览位置点信息
    /**
     * Only onClick sets this to 0, 1 or 2, and changeTypeStatus then gives exactly one of the
     * three buttons the selected icon.
     */
    private int mSendType=0;//原图 0高清 1原图 2保存
    private TextView mStandardText, mOriginalText,mSaveText;
    private Drawable mSelectDrawble,mNoSelectDrawble;
    private PhotoViewPager mImageDetailPager;
    private CheckBox mIsSelectCheckBox;
    private boolean isAlbum=false;
    private ImageDetailAdapter mImageDetailAdapter;
    private ArrayList<PhotoBean> mPhotoList;
    /**
     * Selected photos as strings: pager indexes normally, or each PhotoBean's preview position in
     * preview mode. onClickRight removes entries by string value, so entries must be added in the
     * same form.
     */
    private ArrayList<String> mSelectPositions;
    private TextView mCountText;
    /**
     * Static reference set in onCreate so the static fragment class can call saveSelect on the
     * hosting activity.
     */
    private static SendImageDetailActivity mParentActivity;
    /**
     * True when the photo list arrives through the intent instead of from OccasionInfoUtil.
     */
    private boolean mIsPreview = false;

    /**
     * 点击详情的时候调起用于监听操作
     * @param activity 原来的界面要接收动作.
     * @param detailPosition 预览的起始位置
     */
    public static void go(Activity activity,int detailPosition,ArrayList<String> selectpositon,int picturetype,boolean isAlbum,boolean isPreview,ArrayList<PhotoBean> photoList){
        // The selection goes out and comes back under the same key, "input_image_select_extra",
        // and the result reaches the caller with requestCode FLAG_FROM_IMAGE_DETAIL.
        Intent intent=new Intent(activity,SendImageDetailActivity.class);
        intent.putExtra(EXTRA_IMG_DETAIL_POSITION,detailPosition);//传递动作
        intent.putExtra("input_picture_type_extra",picturetype);
        intent.putStringArrayListExtra("input_image_select_extra", selectpositon);
        intent.putExtra("isAlbum",isAlbum);
        intent.putExtra("is_preview",isPreview);
        intent.putParcelableArrayListExtra("list_preview",photoList);
        activity.startActivityForResult(intent,FLAG_FROM_IMAGE_DETAIL);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_image_detail);
        mParentActivity=this;
        Intent intent=getIntent();
        // Without an intent there is nothing to show, so the screen closes at once.
        if(intent==null){
            finish();
            return;
        }

        isAlbum = intent.getBooleanExtra("isAlbum"
                ,false);
        mIsPreview = intent.getBooleanExtra("is_preview",false);

        if(mIsPreview)
            mPhotoList = intent.getParcelableArrayListExtra("list_preview");
        else
            mPhotoList = OccasionInfoUtil.getInstance().getPhotoList();//获取到所有图片信息
        int currentPosition=intent.getIntExtra(EXTRA_IMG_DETAIL_POSITION,0);
        mSelectPositions = intent.getStringArrayListExtra("input_image_select_extra");
        mSendType = intent.getIntExtra("input_picture_type_extra",0);
        // The title shows the incoming count, e.g. three positions give "已选(3)". The size is read
        // without a null check, so the caller must always pass a selection list.
        setTitleMiddle("已选("+mSelectPositions.size()+")");
        mImageDetailAdapter = new ImageDetailAdapter(getSupportFragmentManager());
        mImageDetailPager = (PhotoViewPager)findViewById(R.id.pager);
        mImageDetailPager.setAdapter(mImageDetailAdapter);
        // The current item is set before it is read below, so the checkbox matches the start page.
        // The start index must lie inside mPhotoList, or get throws.
        mImageDetailPager.setCurrentItem(currentPosition);
        // An isSelect value of 1 means ticked; any other value leaves the box unchecked.
        if(mPhotoList.get(mImageDetailPager.getCurrentItem()).getIsSelect()==1){
            mIsSelectCheckBox.setChecked(true);
        }else{
            mIsSelectCheckBox.setChecked(false);
        }
        mStandardText = (TextView) findViewById(R.id.btn_standard);
        mStandardText.setOnClickListener(this);
        mOriginalText = (TextView) findViewById(R.id.btn_original);
        mOriginalText.setOnClickListener(this);
        mSaveText = (TextView) findViewById(R.id.btn_save);
        mSaveText.setOnClickListener(this);
        mSelectDrawble = getResources().getDrawable(R.drawable.green_down);
        // setCompoundDrawables draws a drawable only within its bounds, so each icon gets its own
        // minimum size here.
        mSelectDrawble.setBounds(0, 0, mSelectDrawble.getMinimumWidth(),mSelectDrawble.getMinimumHeight());
        mNoSelectDrawble = getResources().getDrawable(R.drawable.gray_nodown);
        mNoSelectDrawble.setBounds(0, 0, mNoSelectDrawble.getMinimumWidth(),mNoSelectDrawble.getMinimumHeight());
        mCountText = (TextView) findViewById(R.id.select_count);
        // The count badge is shown only when something is already selected; otherwise it keeps the
        // visibility set in the layout.
        if(mSelectPositions.size()>0) {
            mCountText.setVisibility(View.VISIBLE);
            mCountText.setText(mSelectPositions.size() + "");
        }
        // This must run after the three buttons and both drawables are assigned, because it uses
        // all of them.
        changeTypeStatus();
        findViewById(R.id.confirm).setOnClickListener(this);
        mImageDetailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title checkbox in step with the photo on the page just swiped to.
                if (mPhotoList.get(position).getIsSelect() == 1) {
                    mIsSelectCheckBox.setChecked(true);
                } else {
                    mIsSelectCheckBox.setChecked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three mode buttons only set mSendType and repaint the icons; confirm builds the
        // final result.
        switch(v.getId()){
            case R.id.btn_standard:
                mSendType=0;
                changeTypeStatus();
                break;
            case R.id.btn_original:
                mSendType=1;
                changeTypeStatus();
                break;
            case R.id.btn_save:
                mSendType=2;
                changeTypeStatus();
                break;
            case R.id.confirm:
                Intent confirm=new Intent();//支持所有动作，当在activity中点击确定的时候直接返回数据
                confirm.putExtra("input_image_is_send_flag",true);
                // Confirming with nothing selected sends the photo on screen: its preview position
                // in preview mode, else its pager index, so page 4 adds "4".
                if(mSelectPositions.size()==0){
                    if(mIsPreview) {
                        mSelectPositions.add(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
                    }else {
                        mSelectPositions.add(mImageDetailPager.getCurrentItem() + "");
                    }
                    mIsSelectCheckBox.setChecked(true);

                }
                // Uses the same keys as go and saveSelect, so the caller reads every result the
                // same way. The true send flag set above tells it to send.
                confirm.putExtra("input_picture_type_extra",mSendType);
                confirm.putStringArrayListExtra("input_image_select_extra",mSelectPositions);
                setResult(Activity.RESULT_OK,confirm);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Any value other than 0, 1 or 2 leaves the icons as they were.
     */
    private void changeTypeStatus(){
        switch (mSendType){
            case 0:
                mStandardText.setCompoundDrawables(mSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mNoSelectDrawble,null,null,null);
                mSaveText.setCompoundDrawables(mNoSelectDrawble,null,null,null);
                break;
            case 1:
                mStandardText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mSelectDrawble,null,null,null);
                mSaveText.setCompoundDrawables(mNoSelectDrawble,null,null,null);
                break;
            case 2:
                mStandardText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mNoSelectDrawble,null,null,null);
                mSaveText.setCompoundDrawables(mSelectDrawble,null,null,null);
                break;
        }
    }
    /**
     * The state adapter keeps only pages near the current one as live fragments. Each page is
     * built from its photo's path.
     */
    private class ImageDetailAdapter extends FragmentStatePagerAdapter {
        public ImageDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount() - 1, so it indexes mPhotoList directly.
            return SendImageDetailFragment.newInstance(mPhotoList.get(position).getPath());
        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }
    }

    /**
     * 描述：预览的界面，只负责单张照片的显示，和发送.
     * 显示相应的fragment，其他由父界面来进行.
     */
    public static class SendImageDetailFragment extends Fragment {
        private static final String PHOTO_PARCELABLE_DATA_EXTRA = "image_data_extra";
        private String mPhotoPath;
        private PhotoView mPhotoView;
        /**
         * The path goes into the arguments bundle, so it is restored when the system recreates the
         * fragment. onCreate reads it back from there.
         */
        public static SendImageDetailFragment newInstance(String photoPath){
            //要注意这个是静态方法
            SendImageDetailFragment f = new SendImageDetailFragment();
            Bundle args = new Bundle();
            args.putString(PHOTO_PARCELABLE_DATA_EXTRA, photoPath);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //获取图片路径
            mPhotoPath = getArguments() != null ? getArguments().getString(PHOTO_PARCELABLE_DATA_EXTRA): null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view=inflater.inflate(R.layout.send_image_detail_fragment,container,false);
            mPhotoView = (PhotoView) view.findViewById(R.id.photoView);
            // Tapping the photo stores the selection as the result and closes the hosting
            // activity, just as the back key does.
            mPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mParentActivity.saveSelect();//所有操作都要保存
                    getActivity().finish();
                }
            });
            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);//这里可以调用图片加载工具加载.
            // Loading waits until onActivityCreated, after onCreateView has set mPhotoView. The
            // path is null if the fragment has no arguments.
            FileCacheForImage.DisplayImage(mPhotoPath,mPhotoView,new FileCacheForImage.Options());
        }
    }

    @Override
    public void onBackPressed() {
        // Back stores the current selection with the send flag false before closing, so the caller
        // can update its ticks without sending.
        saveSelect();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.base_generic_right_checkbox,
                null);
        // 初始化布局中控件（适用于TitleRight：CheckBox）
        mIsSelectCheckBox = (CheckBox) layout.findViewById(R.id.select_picture_checkbox);
        // The title checkbox comes from this inflated layout. onCreate and onClickRight use
        // mIsSelectCheckBox without a null check, so initTitle must run before them.
        setTitleRight(layout);
    }

    @Override
    public void onClickLeft() {
        saveSelect();
        finish();
    }

    /**
     * Only sets the result and does not finish; each caller finishes afterwards. Unlike confirm,
     * it also returns isAlbum.
     */
    public void saveSelect() {
        Intent cancel=new Intent();
        cancel.putExtra("input_image_is_send_flag",false);
        cancel.putExtra("input_picture_type_extra",mSendType);
        cancel.putStringArrayListExtra("input_image_select_extra",mSelectPositions);
        cancel.putExtra("isAlbum",isAlbum);
        setResult(Activity.RESULT_OK,cancel);
    }

    @Override
    public void onClickRight() {
        // The box's state is read before it changes, so tapping a ticked box unticks the current
        // photo.
        if(mIsSelectCheckBox.isChecked()){//点击取消的时候去掉勾选
            if(mIsPreview) {
                // ArrayList.remove(Object) drops the first entry equal to this string, and does
                // nothing if there is none.
                mSelectPositions.remove(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()+"");
            }else {
                mSelectPositions.remove(mImageDetailPager.getCurrentItem() + "");
            }
            mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(0);
            mIsSelectCheckBox.setChecked(false);
        }else{
            // Below the cap from PictureSelectActivity.getPhotoMax() the photo is added and its
            // bean flagged 1. With a cap of 9 and 8 already chosen, the ninth is still accepted.
            if(mSelectPositions.size()<PictureSelectActivity.getPhotoMax()) {
                if(mIsPreview) {
                    mSelectPositions.add(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()+"");
                }else {
                    mSelectPositions.add(mImageDetailPager.getCurrentItem() + "");
                }
                mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(1);
            }else{//点击选择的时候需要进行判断，当在照片墙界面的时候
                //在照片墙界面全选后，因为存在最终选择的界面，所以达到照片墙界面的最大值后，不能再选择了，此时单击不响应
                //当在预览界面全选后，预览界面是没有其他的，此时应该允许选择后显示,单击响应,并且将界面缩小，保存的时候需要将一些数据含有的刷新处理
                if(isAlbum){//如果是照片墙界面过来的.
                    // Coming from the album screen, the cap is passed over and the photo is added
                    // anyway. Otherwise a message shows the limit and nothing is added.
                    if(mIsPreview) {
                        mSelectPositions.add(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()+"");
                    }else {
                        mSelectPositions.add(mImageDetailPager.getCurrentItem() + "");
                    }
                    mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(1);
                    setTitleMiddle("已选("+mSelectPositions.size()+")");
                    mCountText.setVisibility(View.VISIBLE);
                    mCountText.setText(mSelectPositions.size() + "");
                }else{//如果不是照片墙界面（也就是last界面过来的预览）
                    showMessage("最多选择"+PictureSelectActivity.getPhotoMax()+"张");
                }
                mIsSelectCheckBox.setChecked(false);
            }
            // Whichever branch ran, the box ends up matching the current bean's isSelect flag.
            mIsSelectCheckBox.setChecked(mPhotoList.get(mImageDetailPager.getCurrentItem()).getIsSelect()==1);
        }
        // Title and badge are refreshed after every tap, and the badge hides once the count drops
        // to zero.
        setTitleMiddle("已选("+mSelectPositions.size()+")");
        mCountText.setText(mSelectPositions.size()+"");
        if(mSelectPositions.size()>0) {
            mCountText.setVisibility(View.VISIBLE);
        }else{
            mCountText.setVisibility(View.GONE);
        }
    }
}
