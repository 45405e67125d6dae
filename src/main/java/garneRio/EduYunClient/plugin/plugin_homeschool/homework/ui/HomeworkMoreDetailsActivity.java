/*
 * Shows one homework message in three tabs: the homework itself, what the student submitted, and
 * the annotation on it. onCreate reads the intent data and the logged-in identity, builds the
 * views, then loads tab 0; each tab tap checks the network and loads that tab again.
 * requestHomeworkDetail marks the chosen tab and asks HomeworkDetailEntity for the data, and its
 * callback refills the text, the status image, the title and the picture area. The picture list
 * `pic` is shared by that callback, the grid adapter and the picture viewer, which is rebuilt
 * lazily from it.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class HomeworkMoreDetailsActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView mContentText;
    private TextView mPublicText, details_nodata;
    private TextView mDateText;
    private TextView mTitleText;
    /**
     * Tab indices, passed unchanged as the page argument of the detail request and compared
     * against it when highlighting a tab and choosing the date label.
     */
    public static int HOMEWORK_CONTENT = 0;
    public static int SUBMIT_CONTENT = 1;
    public static int POSTIL_CONTENT = 2;
    private ImageView mStateImage, homework_Image1, homework_Image2;
    private RecyclerView homework_ImageGv;
    /**
     * Side length in pixels of each grid cell, recomputed before every grid adapter is set so
     * onCreateViewHolder sizes new cells from it.
     */
    private int picSize = 0;
    private RadioGroup banner_radio_group;

    private RadioButton banner_radio_1, banner_radio_2, banner_radio_3;
    private TextView banner_number_1, banner_number_2, banner_number_3;
    private ScrollView sv_View;
    /**
     * Rotation map handed to every PicturePanelImpl created here; it is a field, so it outlives
     * each panel that is discarded when a new reply arrives.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private IdentityBean mIdentityBean;
    /**
     * Read in getIntentData; its mes_send_id and mes_get_id identify the message on every request,
     * and mes_get_id also chooses the title wording.
     */
    HomeworkDetailIntentData mIntentData;
    /**
     * Filled from each reply along with child_name, so setTitleMiddle() only sees real values once
     * a request has returned.
     */
    private int mes_status;
    private String child_name;
    private long uid_send;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取页面间传输信息
        getIntentData();
        // getIntentData must run first, because requestHomeworkDetail dereferences mIntentData and
        // mIdentityBean right away.
        setContentView(R.layout.activity_homewrok_more_detail);
        initView();
        requestHomeworkDetail(HOMEWORK_CONTENT);
    }

    protected void getIntentData() {
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mIdentityBean = BaseData.getInstance(this).getIdentity();
    }

    private void initView() {
        sv_View = (ScrollView) findViewById(R.id.sv_View);
        mContentText = (TextView) findViewById(R.id.homework_detail_content);
        mContentText.setTextIsSelectable(true);//可以选择、复制部分文字
        mTitleText = (TextView) findViewById(R.id.homework_detail_title);
        mPublicText = (TextView) findViewById(R.id.homework_detail_public);
        mDateText = (TextView) findViewById(R.id.homework_detail_date);
        mStateImage = (ImageView) findViewById(R.id.homework_detail_state);

        homework_Image1 = (ImageView) findViewById(R.id.homework_Image1);
        homework_Image2 = (ImageView) findViewById(R.id.homework_Image2);

        banner_radio_group = (RadioGroup) findViewById(R.id.banner_radio_group);
        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);

        details_nodata = (TextView) findViewById(R.id.details_nodata);

        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        banner_radio_1.setOnClickListener(this);
        banner_radio_2.setOnClickListener(this);
        banner_radio_3.setOnClickListener(this);


        homework_ImageGv = (RecyclerView) findViewById(R.id.homework_ImageGv);
        // The grid uses three columns, matching the one-third width used to compute picSize.
        homework_ImageGv.setHasFixedSize(true);
        homework_ImageGv.setLayoutManager(new GridLayoutManager(this, 3));
        homework_ImageGv.setItemAnimator(new MDefaultItemAnimator());
    }

    //设置标题
    private void setTitleMiddle() {
        // The tabs are relabelled and the answer-result title is used only when the message status
        // is 5 and the user type is 0 or 4; every other case gets the plain detail title, and the
        // tab labels are left as they are.
        if (mes_status == 5 && (mIdentityBean.user_type == 0 ||
                mIdentityBean.user_type == 4)) {
            banner_radio_2.setText("学生提交的");
            banner_radio_3.setText("我的批注");
            // A positive receive id means a single recipient is being viewed, so that recipient's
            // name from the last reply goes into the title.
            if (mIntentData.mes_get_id > 0) {
                setTitleMiddle("查看" + child_name + "的答题结果");
            } else {
                setTitleMiddle("答题结果");
            }
        } else {
            setTitleMiddle("作业详情");
        }
    }

    /**
     * Tab highlighting is reset and applied before the request is sent, so the chosen tab shows as
     * active even if the reply fails. A value other than 0, 1 or 2 leaves all three tabs unmarked.
     */
    private void requestHomeworkDetail(final int page) {
        banner_number_1.setVisibility(View.INVISIBLE);
        banner_number_2.setVisibility(View.INVISIBLE);
        banner_number_3.setVisibility(View.INVISIBLE);
        banner_radio_1.setTextColor(getResources().getColor(R.color.common_text_black_color));
        banner_radio_2.setTextColor(getResources().getColor(R.color.common_text_black_color));
        banner_radio_3.setTextColor(getResources().getColor(R.color.common_text_black_color));
        if (page == HOMEWORK_CONTENT) {
            banner_number_1.setVisibility(View.VISIBLE);
            banner_radio_1.setTextColor(getResources().getColor(R.color.orange_button_normal));
        } else if (page == SUBMIT_CONTENT) {
            banner_number_2.setVisibility(View.VISIBLE);
            banner_radio_2.setTextColor(getResources().getColor(R.color.orange_button_normal));
        } else if (page == POSTIL_CONTENT) {
            banner_number_3.setVisibility(View.VISIBLE);
            banner_radio_3.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
        // The callback receives a null entity on failure and shows msg; otherwise it updates the
        // screen in this order: texts, status, pictures, then the res result code.
        HomeworkDetailEntity.requestHomeworkDetail(this, mIntentData.mes_send_id, mIntentData.mes_get_id, page, mIdentityBean, new OnNetRequestListener<HomeworkDetailEntity>() {
            @Override
            public void onRequest(final HomeworkDetailEntity entity, String msg) {
                if (entity == null) {
                    showMessage(msg);
                } else {
                    // Placeholder drawable, used both for empty picture URLs and as the image
                    // handed to the download listener.
                    Drawable drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
                    mContentText.setText(entity.content);
                    mTitleText.setText(entity.title);
                    uid_send = entity.uid_send;
                    if (page == HOMEWORK_CONTENT) {
                        mPublicText.setVisibility(View.VISIBLE);
                        // The publisher line reads as the current user's own post when the sender
                        // uid equals the logged-in uid, and its selected state switches styling
                        // for that case.
                        if (uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                            mPublicText.setText("我发布的");
                            mPublicText.setSelected(true);
                        } else {
                            mPublicText.setText(entity.name_send);
                            mPublicText.setSelected(false);
                        }
                        mDateText.setText(entity.date);
                    } else if (page == SUBMIT_CONTENT) {
                        mPublicText.setVisibility(View.GONE);
                        // On the submit and annotation tabs an empty date leaves the previous date
                        // text in place rather than clearing it.
                        if (!TextUtils.isEmpty(entity.date)) {
                            mDateText.setText("提交时间：" + entity.date);
                        }
                    } else {
                        mPublicText.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(entity.date)) {
                            mDateText.setText("批注时间：" + entity.date);
                        }
                    }

                    mes_status = entity.mes_status;
                    child_name = entity.child_name;
                    // Title and status icon are refreshed on every reply, because mes_status and
                    // child_name can change between tabs.
                    setTitleMiddle();
                    MesStatus.MesStatusShow(entity.mes_status, mStateImage);

                    // `pic` is one list shared with PicAdapter and the click handler. It is
                    // emptied and refilled in place on every reply, so adapters built earlier see
                    // the new contents, and the viewer is built again from it on the next tap.
                    if (pic.size() != 0) {
                        pic.clear();
                    }
                    // Dropping the panel forces the next tap to build a viewer from the new
                    // picture list instead of reusing one holding the old URLs.
                    pictureShowPanel = null;

                    String pic_url = entity.mes_pic;
                    if (!TextUtils.isEmpty(pic_url)) {
                        // Comma-separated URLs; an input such as "a,,b" produces an empty middle
                        // entry, which later shows the placeholder instead of being downloaded.
                        String[] picUrl_array = pic_url.split(",");
                        for (int i = 0; i < picUrl_array.length; i++) {
                            pic.add(picUrl_array[i]);
                        }
                    }

                    //根据图片数量对相册进行切换，最后确保只显示一种
                    if (pic.size() == 1) {
                        //显示第一张
                        homework_Image1.setVisibility(View.VISIBLE);
                        homework_Image2.setVisibility(View.GONE);
                        homework_ImageGv.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(pic.get(0))) {
                            homework_Image1.setTag(null);
                            homework_Image1.setImageDrawable(drawable);
                        } else {
                            // The tag holds the URL last requested for this view; a download
                            // starts only when the URL differs, so reloading the same tab does not
                            // fetch the same picture again.
                            String tag = (String) homework_Image1.getTag();
                            if (TextUtils.isEmpty(tag) || !tag.equals(pic.get(0))) {
                                homework_Image1.setTag(pic.get(0));
                                FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                            }
                        }
                    } else if (pic.size() == 2) {
                        //显示两张
                        homework_Image1.setVisibility(View.VISIBLE);
                        homework_Image2.setVisibility(View.VISIBLE);
                        homework_ImageGv.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(pic.get(0))) {
                            homework_Image1.setTag(null);
                            homework_Image1.setImageDrawable(drawable);
                        } else {
                            String tag = (String) homework_Image1.getTag();
                            if (TextUtils.isEmpty(tag) || !tag.equals(pic.get(0))) {
                                homework_Image1.setTag(pic.get(0));
                                FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                            }
                        }

                        if (TextUtils.isEmpty(pic.get(1))) {
                            homework_Image2.setTag(null);
                            homework_Image2.setImageDrawable(drawable);
                        } else {
                            String tag = (String) homework_Image2.getTag();
                            if (TextUtils.isEmpty(tag) || !tag.equals(pic.get(1))) {
                                homework_Image2.setTag(pic.get(1));
                                FileCacheForImage.DownloadImage(pic.get(1), homework_Image2, new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                            }
                        }

                    } else {
                        // Zero pictures also land here, so the grid is shown with an adapter
                        // reporting no items, and both single-image views are hidden.
                        homework_Image1.setVisibility(View.GONE);
                        homework_Image2.setVisibility(View.GONE);
                        //计算图片应显示的边长，设置显示平铺九宫格
                        ResourcesUtil ru = ResourcesUtil.getInstance(HomeworkMoreDetailsActivity.this);
                        // Each cell is a third of the screen width after the margin; for example,
                        // a screen 1080 wide with 180 returned for 60 gives (1080 - 180) / 3 =
                        // 300.
                        picSize = (ScreenlUtil.getScreenWidth(HomeworkMoreDetailsActivity.this) - ru.get_dimen_dp_int(60)) / 3;
                        PicAdapter adapter = new PicAdapter();
                        homework_ImageGv.setVisibility(View.VISIBLE);
                        homework_ImageGv.setAdapter(adapter);
                    }

                    // Result codes are checked only after the content and pictures are already
                    // filled in; 0 shows the server's reason and stops before the content sections
                    // are made visible.
                    if (entity.res == 0) {
                        showMessage(entity.reason);
                        return;
                    }
                    // -1 means the chosen tab has nothing yet: the tab-specific notice replaces
                    // the date and content sections, which stay hidden until a later reply passes
                    // every check.
                    if (entity.res == -1) {
                        details_nodata.setVisibility(View.VISIBLE);
                        if (page == HOMEWORK_CONTENT) {
                            details_nodata.setText("暂未作业内容");
                        } else if (page == SUBMIT_CONTENT) {
                            details_nodata.setText("暂未提交");
                        } else {
                            details_nodata.setText("暂未批注");
                        }


                        findViewById(R.id.homework_detail_date).setVisibility(View.GONE);
                        findViewById(R.id.details_content_data).setVisibility(View.GONE);
                        return;
                    }
                    // -2 means viewing needs a paid class service; the dialog's confirm button
                    // opens the purchase page from the reply's gobuy URL.
                    if (entity.res == -2) {
                        CommonDialog.Build(HomeworkMoreDetailsActivity.this).setMessage("您没有购买班级包月服务,无法查阅!")
                                .setConfirm("查看服务", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                                        webIntentData.url = entity.gobuy;
                                        webIntentData.title = "班级服务";
                                        WebViewActivity.webActivity(HomeworkMoreDetailsActivity.this, webIntentData);
                                    }
                                }).showconfirm();
                        return;
                    }

                    // Reached only when res is not 0, -1 or -2; this restores the sections that an
                    // earlier -1 reply may have hidden.
                    findViewById(R.id.details_nodata).setVisibility(View.GONE);
                    findViewById(R.id.homework_detail_date).setVisibility(View.VISIBLE);
                    findViewById(R.id.details_content_data).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Each tab checks connectivity first and, if there is none, shows a message and leaves the
        // current content and highlighting unchanged.
        switch (view.getId()) {
            case R.id.banner_radio_1:
                if (!Utility.isNetworkAvailable(this)) {
                    showMessage("网络异常");
                    return;
                }
                requestHomeworkDetail(HOMEWORK_CONTENT);
                break;
            case R.id.banner_radio_2:
                if (!Utility.isNetworkAvailable(this)) {
                    showMessage("网络异常");
                    return;
                }
                requestHomeworkDetail(SUBMIT_CONTENT);
                break;
            case R.id.banner_radio_3:
                if (!Utility.isNetworkAvailable(this)) {
                    showMessage("网络异常");
                    return;
                }
                requestHomeworkDetail(POSTIL_CONTENT);
                break;
            default:
                break;
        }
    }

    /**
     * Initialized with the object, so the list already exists when the first reply arrives even
     * though it is declared after the methods that use it.
     */
    private List<String> pic = new ArrayList<>();

    /**
     * Grid adapter that reads the shared `pic` list on each call, so it always reflects the
     * current list contents.
     */
    private class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {

        @Override
        public int getItemCount() {
            return pic == null ? 0 : pic.size();

        }

        @Override
        public void onBindViewHolder(PicViewHolder holder, int position) {
            holder.setContent(pic.get(position), position);
        }

        @Override
        public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are created in code as square ImageViews of picSize, so picSize must be set
            // before the adapter is attached.
            ImageView imageView = new ImageView(HomeworkMoreDetailsActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            imageView.setPadding(10, 10, 10, 10);
            return new PicViewHolder(imageView);
        }
    }

    /**
     * One holder per grid cell; it remembers the position from the last bind so the tap handler
     * opens the viewer at that picture.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        int position;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            // The listener is attached once per holder and reads `position` at tap time, so a
            // recycled holder opens the picture it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //处理点击事件
                    List<ImageBean> imageBeans = new ArrayList<>();
                    //构造所有图片数据
                    for (int i = 0; i < pic.size(); i++) {
                        // Every URL in the list becomes a published ImageBean, so the viewer can
                        // page through all pictures, not only the tapped one.
                        ImageBean bean = new ImageBean(pic.get(i));
                        bean.isPublished = true;
                        imageBeans.add(bean);
                    }

                    //开启图片查看
                    if (pictureShowPanel == null) {
                        // The viewer is built once and reused for later taps; the image list is
                        // fixed when it is created, until a new reply clears it.
                        pictureShowPanel = new PicturePanelImpl(HomeworkMoreDetailsActivity.this, imageBeans, pathRotate, false);
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            });
        }

        /**
         * Called from onBindViewHolder; stores the position for the tap handler, then loads the
         * picture.
         */
        public void setContent(String url, int position) {
            this.position = position;
            //加载当前图片信息
            Drawable drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            if (TextUtils.isEmpty(url)) {
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            } else if (!url.equals(imageView.getTag())) {
                imageView.setTag(url);
                FileCacheForImage.DownloadImage(url, imageView, new FileCacheForImage.SimpleDownCaCheListener(drawable));
            }
        }
    }

    /**
     * Lazily created picture viewer, set to null on each reply and rebuilt on the next grid tap.
     */
    private PicturePanel pictureShowPanel;


}
