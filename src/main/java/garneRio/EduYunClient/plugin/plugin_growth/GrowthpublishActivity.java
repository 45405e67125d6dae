/*
 * Drives a compose screen for a growth post made of text with topics plus either up to nine
 * photos, one recorded video, or a shared web item passed in through the launching intent. Child
 * screens for picking photos, camera capture, video recording and preview, address, contacts and
 * visible range are started for result, and onActivityResult folds each answer into shared fields
 * such as pictureLists, pathRotate, growthtype, cameraPath, setUids and addrString. checkRight
 * recomputes whether the title's publish button is enabled whenever text, photos or video change.
 * On publish those fields are copied into a GrowthData_p with its JSON payload, the screen
 * finishes, and a worker thread rotates any turned photos before handing the record to
 * GrowthPublishUtil.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthAvatarsView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthEmojiFrameLayout;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.GrowthShareData;
import garneRio.EduYunClient.support.bean.growth.util.CompressUtil;
import garneRio.EduYunClient.support.bean.growth.util.GrowthPublishUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.TopicEditText;
import garneRio.EduYunClient.topic.TopicUtils;
import garneRio.EduYunClient.topic.onTopicBeanChangeListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.video.VideoView;

/*
 * 成长足迹发布界面
 * */
public class GrowthpublishActivity extends BaseTitleActivity implements View.OnLayoutChangeListener, onTopicBeanChangeListener {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each value
     * must stay distinct from the others.
     */
    private final int CODE_SELECT_PICS = 10;//照片选择
    private final int CODE_PUBLISH_PHOTE = 2;//手机拍照
    private final int CODE_SELECT_RANGE = 3;//选择范围
    private final int CODE_SELECT_VIDEO = 4;//视频选择
    private final int CODE_PREVIEW_VIDEO = 5;//视频预览
    private final int CODE_GET_CONTACT = 6;//获取联系人
    private final int CODE_SELECT_ADDR = 7;//地址选择
    /**
     * Caps the grid at nine cells including the add cell, and is the base for the remaining count
     * handed to the photo picker.
     */
    private final int MAX_PHOTOS = 9;//最大选择数
    /**
     * Non-null switches the screen to share mode: the photo grid is hidden, the publish button is
     * always enabled, and publish replaces growthtype with the shared item's share_type.
     */
    private GrowthShareData growthShareBean;
    /**
     * While true, publish makes sure a GrowthActivity sits directly under this screen before
     * finishing.
     */
    private boolean backlist = true;
    /**
     * Set to 1 only after a recorded video file is found, and back to 0 when the preview screen
     * returns OK; while it is 1 the photo grid reports zero cells.
     */
    private int growthtype = 0;//成长记录类型，0:图文 1:小视频
    /**
     * Uids of the related contacts; rebuilt from ContactsSelectedUtils.selectedData on each
     * contact result, and the Set drops duplicate uids.
     */
    private final Set<Long> setUids = new HashSet<>();
    //图片单元格的宽高
    private int picSize;
    //地址
    private TextView mapText, mapTextHide;
    /**
     * Last address returned by the editor; mapselect records whether it is attached to the post,
     * and tapping the row while selected clears only mapselect, so the editor reopens with the old
     * address.
     */
    private String addrString;
    private boolean mapselect = false;

    /**
     * Compression type from the latest picker result; publish copies it onto every photo entity,
     * and the worker uses it when writing a rotated file.
     */
    private int compressType = 0;//压缩类型
    /**
     * Placeholder drawable shown in grid cells while a photo decodes or when a cell has no photo.
     */
    private Drawable imageD;

    /**
     * Selected photos in display order; pathRotate maps each photo's UUID to the angle set in the
     * picture panel, and a missing key counts as 0 degrees.
     */
    private final List<ImageBean> pictureLists = new ArrayList<>();
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private NoScrollGridView picGridView;
    private PicAdapter picAdapter;
    private LinearLayout shareLayout;
    private TextView shareText;
    private GrowthAvatarsView avatars;
    private ImageView shareImage;
    private TextView rangeText;
    private VideoView videoview;
    /**
     * Holds the camera output path or the recorded video path; it is saved in the instance state
     * so the capture result can still find the file after the activity is recreated.
     */
    private String cameraPath;
    private TopicEditText publishEdit;
    private RecyclerView topicView;
    private final List<TopicBean> topicBeans = new ArrayList<>();
    private TopicAdapter topicAdapter;

    /**
     * Opens the composer in normal mode, with no shared item.
     */
    public static void publish(Activity activity) {
        publish(activity, null);
    }

    /**
     * When data is null the extra is left out, so onCreate reads null and shows the photo grid
     * instead of the share card.
     */
    public static void publish(Activity activity, GrowthShareData data) {
        Intent intent = new Intent(activity, GrowthpublishActivity.class);
        if (data != null) {
            intent.putExtra("intent_data_growth_share", data);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before any pending result arrives, because the camera result case reads
            // cameraPath directly.
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.activity_growth_publish);
        {
            Intent intent = getIntent();
            // Read before init and updatelayout, which branch on growthShareBean.
            growthShareBean = intent.getParcelableExtra("intent_data_growth_share");
        }
        imageD = ResourcesUtil.getInstance(this).getDefaultImgDrawable();
        init();
        updatelayout();
        // filterArray is a static cache; when it has not been loaded yet, initData loads it and
        // the runnable fills the range label afterwards, otherwise the label is filled right away.
        if (GrowthDBImpl.filterArray == null) {
            GrowthDBImpl.initData(this, new Runnable() {
                @Override
                public void run() {
                    rangeText.setText(FilterDataUtil.getPublishRangeText());
                }
            });
        } else
            rangeText.setText(FilterDataUtil.getPublishRangeText());
        // Sets the initial button state; passing null makes checkRight read the text from the edit
        // field.
        checkRight(null);
        // Registers for topic changes so onTopicBeanChange can sync the topic row with the host's
        // list.
        mHostInterface.addTopicChangeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets onLayoutChange watch the root layout's size to drop emoji panels.
        mainLayout.addOnLayoutChangeListener(this);
        // The video view is visible only after a video was recorded, so playback is resumed only
        // in that case.
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.resume();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen returns to the foreground.
        imm.hideSoftInputFromWindow(publishEdit.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.pause();
        }
        mHostInterface.removeTopicChangeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.stop();
        }
        super.onDestroy();
    }

    //更新数据
    private void updatelayout() {
        publishEdit.setHint("说点什么，记录下孩子的一点一滴...");


        // Normal mode shows the photo grid; share mode swaps it for the card showing the shared
        // item's picture and title.
        if (growthShareBean == null) {
            picGridView.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else {
            picGridView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            showShare();
        }
    }

    private void showShare() {
        FileCacheForImage.DisplayImage(growthShareBean.pic_url, shareImage, FileCacheForImage.Options.getDefaultPictureListener(this));
        shareText.setText(growthShareBean.title);
    }

    private RelativeLayout mainLayout;
    private FrameLayout emojiLayout;
    private static boolean isHideKey;

    /**
     * Finds views and wires listeners; it must run after setContentView and before updatelayout,
     * which uses the fields assigned here.
     */
    private void init() {
        publishEdit = findViewById(R.id.growth_publish_content_edit);
        publishEdit.resetTopBeans(mHostInterface.getPublishTopicBeans());
        publishEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopicEditText editText = publishEdit;
                // Each tap adds another emoji panel to emojiLayout; onLayoutChange removes them
                // all when the root grows taller while isHideKey is set.
                GrowthEmojiFrameLayout frameLayout = new GrowthEmojiFrameLayout(GrowthpublishActivity.this, GrowthpublishActivity.this, editText);
                emojiLayout.addView(frameLayout);

            }
        });
        publishEdit.addTextChangedListener(new MTextWatcher() {

            @Override
            public void afterTextChanged(Editable v) {
                // Passes the edited text so checkRight need not read the field again.
                checkRight(v);
            }
        });
        MTextUtil.wipe_Emoji(publishEdit);

        // Sets the static flag that lets onLayoutChange clear the emoji panels.
        setKeyMode(true);
        mainLayout = findViewById(R.id.publish_layout);
        emojiLayout = findViewById(R.id.publish_emoji);

        // Local copy of the host's topics; onTopicBeanChange later reconciles it with the host's
        // current list.
        topicBeans.addAll(mHostInterface.getPublishTopicBeans());
        topicView = findViewById(R.id.growth_publish_topic_recycler);
        topicAdapter = new TopicAdapter();
        topicView.setAdapter(topicAdapter);
        topicView.setItemAnimator(new MDefaultItemAnimator());
        // Allows up to 30 recycled topic chips of view type 0.
        topicView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        topicView.setLayoutManager(new LabelLayoutManager(this));
        if (topicBeans.size() == 0) {
            topicView.setVisibility(View.GONE);
        }

        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
        // Five square cells across the screen after 60dp of padding; e.g. a 1080px screen with
        // 60dp = 180px gives (1080 - 180) / 5 = 180px per cell.
        picSize = (ScreenlUtil.getScreenWidth(this) - resourcesUtil.get_dimen_dp_int(60)) / 5;
        videoview = findViewById(R.id.growth_publish_videoview);
        videoview.setOnClickListener(mUnDoubleClickListener);
        picGridView = findViewById(R.id.growth_publish_pictrue_show_gridview);
        picAdapter = new PicAdapter();
        picGridView.setAdapter(picAdapter);
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the add cell only while photos are fewer than cells; e.g. 3
                // photos give 4 cells and position 3 opens the chooser, while 9 photos give 9
                // cells and every tap opens the panel.
                if (position == picAdapter.getCount() - 1 && picAdapter.getPicCount() < picAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is made once and gets the same pictureLists and pathRotate
                    // objects, so deletions or rotations done in it change what the grid and
                    // publish use; onChange refreshes the grid and the button.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = mHostInterface.getPicturePanel(GrowthpublishActivity.this, pictureLists, pathRotate);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                checkRight(null);
                                picAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }

            }
        });
        shareLayout = findViewById(R.id.growth_publish_share_layout);
        shareText = findViewById(R.id.growth_publish_share_text);
        shareImage = findViewById(R.id.growth_publish_share_image);
        rangeText = findViewById(R.id.growth_range_text);
        mapText = findViewById(R.id.growth_map_text);
        mapTextHide = findViewById(R.id.growth_map_text_hide);
        findViewById(R.id.growth_map_text_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_who_panner).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_range_panner).setOnClickListener(mUnDoubleClickListener);
        avatars = findViewById(R.id.growth_who_avatar);
        avatars.setImageSize(resourcesUtil.get_dimen_dp_int(30), resourcesUtil.get_dimen_dp_int(3));
        avatars.setDefaultDrawable(resourcesUtil.getDefaultHeadDrawable());
    }

    @Override
    public void onTopicBeanChange() {
        // RecyclerUtil.updateRecycler gets the adapter, the local list and the host's current
        // list; after it runs, the row is hidden when the local list is empty.
        RecyclerUtil.updateRecycler(topicAdapter, topicBeans, mHostInterface.getPublishTopicBeans());
        if (topicBeans.size() == 0) {
            topicView.setVisibility(View.GONE);
        } else {
            topicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("发布成长足迹");
        setDefaultBack();
        setTitleRight("发布");
    }

    @Override
    public void onClickLeft() {
        // Asks for confirmation whenever something would be lost: a recorded video, a shared item,
        // non-blank text or any photo.
        if (growthtype == 1 || growthShareBean != null || !TextUtils.isEmpty(publishEdit.getText().toString().trim()) || picAdapter.getPicCount() > 0) {
            CommonDialog.Build(this).setMessage("您当前正处于编辑界面，确定返回吗？")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            back();
                        }
                    }).showconfirm();
            return;
        }
        back();
    }

    private void back() {
        // The cached growth data is cleared only when no GrowthActivity remains, so a
        // GrowthActivity still in the stack keeps it.
        if (!ActivityListUtil.isActivityExists(this, GrowthActivity.class)) {
            GrowthDBImpl.cleanData();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the title's back button.
        onClickLeft();
    }

    final boolean DEFAULT_BACK_LIST = true;

    /**
     * Builds the record and payload from the current screen state, finishes the screen, then
     * uploads on a worker thread.
     */
    private void publish(boolean fromRight) {
        final String context = publishEdit.getText().toString().trim();
        if (growthShareBean == null) {
            // The emptiness check applies only in normal mode, only when fromRight is true, and
            // only without a video.
            if (fromRight && growthtype != 1 && TextUtils.isEmpty(context) && picAdapter.getPicCount() == 0) {
                showMessage("内容不能为空！");
                return;
            }
        }
        final GrowthData_p growthData_p = new GrowthData_p();
        // The client sign also becomes the record's id.
        growthData_p.client_sign = GrowthData_p.makeClientSign();

        BaseData baseData = BaseData.getInstance(this);
        growthData_p.growthData = new GrowthData();
        growthData_p.growthData.topic_ids = TopicUtils.getTopicIds(publishEdit);
        growthData_p.growthData.id = growthData_p.client_sign;
        growthData_p.growthData.create_time = new Date().getTime();
        growthData_p.growthData.giftCount = 0;
        growthData_p.growthData.real_name = baseData.realName;
        growthData_p.growthData.nick_name = baseData.nick_name;
        growthData_p.growthData.context = context;
        if (growthShareBean == null) {
            growthData_p.growthData.web_share_id = 0;
        } else {
            // In share mode growthtype takes the shared item's share_type, so grow_up_type and the
            // JSON's grow_up_type follow the shared item.
            growthtype = growthShareBean.share_type;
            growthData_p.growthData.web_share_id = growthShareBean.id;
            growthData_p.growthData.web_share_title = growthShareBean.title;
            growthData_p.growthData.web_share_body = growthShareBean.body;
            growthData_p.growthData.web_share_pic_url = growthShareBean.pic_url;
        }
        growthData_p.growthData.commentCount = 0;
        growthData_p.growthData.amazeCount = 0;
        growthData_p.growthData.is_amaze = false;
        growthData_p.growthData.img_thumbnail = baseData.img_thumbnail;//头像
        growthData_p.growthData.img = baseData.img;
        growthData_p.growthData.grow_up_type = growthtype;
        // A video post stores cameraPath as its single URL and single entity, with no rotation or
        // compression set.
        if (growthData_p.growthData.grow_up_type == 1) {//视频类型
            growthData_p.growthData.pic_url_s = new ArrayList<>();
            growthData_p.growthData.pic_url_s.add(cameraPath);
            growthData_p.growthData.pic_thumbnail_s = new ArrayList<>();
            growthData_p.pics = new ArrayList<>();
            GrowthData_p.PicEntity picEntity = new GrowthData_p.PicEntity();
            picEntity.localpath = cameraPath;
            growthData_p.pics.add(picEntity);
        } else {
            // Each photo entity carries its path, its rotation from pathRotate (0 when absent) and
            // the shared compressType.
            if (picAdapter.getPicCount() > 0) {
                growthData_p.pics = new ArrayList<>();
                for (ImageBean bean : pictureLists) {
                    GrowthData_p.PicEntity picEntity = new GrowthData_p.PicEntity();
                    picEntity.localpath = bean.mPath;
                    Integer rotate = pathRotate.get(bean.mUUID);
                    picEntity.rotate = rotate == null ? 0 : rotate;
                    picEntity.compressType = compressType;
                    growthData_p.pics.add(picEntity);
                }
            }
        }
        growthData_p.growthData.uid_send = baseData.uid;
        // The address is attached only while selected and non-empty.
        if (mapselect) {
            if (!TextUtils.isEmpty(addrString))
                growthData_p.growthData.addr = addrString;
        }
        //关于我
        growthData_p.growthData.about_me_ids = setUids;
        //范围
        FilterData filterData = null;
        // Key 2 is the same range_id that is passed to GrowthFilterActivity; with no entry for it,
        // the post is visible to all.
        if (GrowthDBImpl.filterArray != null)
            filterData = GrowthDBImpl.filterArray.get(2, null);
        if (filterData == null)
            growthData_p.growthData.is_all = 1;
        else
            growthData_p.growthData.is_all = filterData.range;
        growthData_p.uid = baseData.uid;
        // The JSON is built here, before finish, while growthShareBean, growthtype and setUids
        // still hold this screen's values.
        growthData_p.sendObject = makePublishJson(growthData_p);
        if (backlist) {
            List<Activity> activities = mHostInterface.getActivities();
            // Keeps the stack when at least three activities exist and the one just below this
            // screen is a GrowthActivity; e.g. [Main, Growth, Publish] is kept, but [Growth,
            // Publish] has size 2, so that GrowthActivity is finished and a new one started.
            boolean finded = activities.size() > 2 && activities.get(activities.size() - 2) instanceof GrowthActivity;
            if (!finded) {
                for (Activity a : activities) {
                    if (a instanceof GrowthActivity) {
                        a.finish();
                        break;
                    }
                }
                Intent intent = new Intent(this, GrowthActivity.class);
                startActivity(intent);
            }
        }
        // The screen finishes before the upload starts, so the worker uses the application context
        // instead of this activity.
        finish();
        //发布成长记录
        final Context context2 = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only photo posts fill their URL lists here, off the UI thread; a 0-degree photo
                // uses its original path for both URL and thumbnail, and any other angle uses the
                // file written by CompressUtil.
                if (growthData_p.growthData.grow_up_type == 0 && growthData_p.pics != null && growthData_p.pics.size() > 0) {
                    growthData_p.growthData.pic_url_s = new ArrayList<>();
                    growthData_p.growthData.pic_thumbnail_s = new ArrayList<>();
                    for (GrowthData_p.PicEntity entity : growthData_p.pics) {
                        if (entity.rotate == 0) {
                            growthData_p.growthData.pic_url_s.add(entity.localpath);
                            growthData_p.growthData.pic_thumbnail_s.add(entity.localpath);
                        } else {
                            String filePath = CompressUtil.rotatePictureFile(context2, entity.localpath, entity.compressType, entity.rotate);
                            growthData_p.growthData.pic_url_s.add(filePath);
                            growthData_p.growthData.pic_thumbnail_s.add(filePath);
                        }
                    }
                }
                // The upload gets the completed record, including the JSON built earlier.
                GrowthPublishUtil.getInstance(context2).PublishGrowth(growthData_p);
            }
        }).start();
    }

    @Override
    public void onClickRight() {
        publish(true);
    }

    /**
     * Share mode and video mode always enable publishing; otherwise it needs non-blank text or at
     * least one photo, so "   " with no photos disables the button.
     */
    private void checkRight(Editable editable) {
        if (growthShareBean == null) {
            boolean enabled = growthtype == 1;
            if (!enabled) {
                String text;
                if (editable == null)
                    text = publishEdit.getText().toString().trim();
                else
                    text = editable.toString().trim();
                enabled = !(TextUtils.isEmpty(text) && picAdapter.getPicCount() <= 0);
            }
            setRightEnabled(enabled);
        } else {
            setRightEnabled(true);
        }
    }

    /**
     * 封装json数据
     *
     * @return 封装的数据
     */
    private JSONObject makePublishJson(GrowthData_p p) {
        // Assembles the server payload from the record, the range filter and the field values; on
        // JSONException it prints the trace and returns null.
        try {
            JSONObject jsonObject = new JSONObject();
            //发布数据
            jsonObject.put("client_sign", String.valueOf(p.client_sign));
            //范围
            FilterData filterData = null;
            if (GrowthDBImpl.filterArray != null)
                filterData = GrowthDBImpl.filterArray.get(2, null);
            jsonObject.put("view_range_group_ids", "");

            String allclassids = GrowthDBImpl.allClassids();
            String allschoolids = GrowthDBImpl.publishAllSchoolids();
            // With no filter entry the post goes to everyone: range IdentityAll, is_all 1,
            // view_range "0,1,2" and every class and school id.
            if (filterData == null) {
                jsonObject.put("range", GrowthRangeEnum.IdentityAll());
                jsonObject.put("is_all", 1);
                jsonObject.put("view_range", "0,1,2");
                jsonObject.put("view_range_class_ids", allclassids);
                jsonObject.put("view_range_school_ids", allschoolids);
            } else {
                String classids = GrowthDBImpl.getPublishClassids();
                String schoolids = GrowthDBImpl.getPublishSchoolids();
                jsonObject.put("view_range", FilterDataUtil.getRangeStr(filterData, classids, schoolids));
                jsonObject.put("is_all", filterData.range);
                // Range 1 matches the no-filter case, 2 sends the identity flags with the chosen
                // class and school ids, 3 sends range 0 with empty id lists; any other value
                // leaves the range and id keys out.
                switch (filterData.range) {
                    case 1:
                        jsonObject.put("range", GrowthRangeEnum.IdentityAll());
                        jsonObject.put("view_range_class_ids", allclassids);
                        jsonObject.put("view_range_school_ids", allschoolids);
                        break;
                    case 2:
                        jsonObject.put("range", filterData.flag_identity);
                        jsonObject.put("view_range_class_ids", classids);
                        jsonObject.put("view_range_school_ids", schoolids);
                        break;
                    case 3:
                        jsonObject.put("range", 0);
                        jsonObject.put("view_range_class_ids", "");
                        jsonObject.put("view_range_school_ids", "");
                        break;
                }
            }

            jsonObject.put("uid_send", BaseData.getInstance(this).uid);
            jsonObject.put("context", p.growthData.context);
            if (growthShareBean == null) {
                jsonObject.put("web_share_id", 0);
            } else {
                jsonObject.put("web_share_id", growthShareBean.id);
            }
            // Sends the record's creation millis formatted by StringFormatUtil, the same instant
            // stored in growthData.
            jsonObject.put("create_time", StringFormatUtil.getDateTimeString(p.growthData.create_time));
            jsonObject.put("grade_id", 0);
            jsonObject.put("class_id", 0);
            // Ids are wrapped in commas on both ends; e.g. uids 5 and 8 give ",5,8," in HashSet
            // iteration order, and no contacts give "".
            if (setUids.size() == 0) {
                jsonObject.put("about_me_ids", "");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(',');
                for (Long l : setUids) {
                    stringBuilder.append(l);
                    stringBuilder.append(',');
                }
                String aboutIds = stringBuilder.toString();
                jsonObject.put("about_me_ids", aboutIds);
            }

            String mapString = p.growthData.addr;
            jsonObject.put("addr", TextUtils.isEmpty(mapString) ? "" : mapString);
            // Reads the field rather than the record; publish has already replaced it with
            // share_type in share mode.
            jsonObject.put("grow_up_type", growthtype);
            jsonObject.put("topic_ids", p.growthData.topic_ids);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are handled; cancelled screens leave every field as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_SELECT_PICS: {//多选回调
                    if (data == null) break;
                    ArrayList<PhotoBean> list = data.getParcelableArrayListExtra("input_picture_select_extra");
                    // Each picker result overwrites compressType, which then applies to all photos
                    // at publish, including earlier ones.
                    compressType = data.getIntExtra("input_picture_type_extra", 0);
                    if (list == null || list.isEmpty()) break;
                    for (PhotoBean bean : list) {
                        pictureLists.add(new ImageBean(bean.getPath()));
                    }
                    picAdapter.notifyDataSetChanged();
                    checkRight(null);
                    break;
                }
                case CODE_PUBLISH_PHOTE: {//手机拍照
                    // The camera wrote to the EXTRA_OUTPUT file, so the saved cameraPath is used
                    // and the result intent is not read.
                    pictureLists.add(new ImageBean(cameraPath));
                    picAdapter.notifyDataSetChanged();
                    checkRight(null);
                    break;
                }
                case CODE_SELECT_RANGE: {//选择范围
                    rangeText.setText(FilterDataUtil.getPublishRangeText());
                    break;
                }
                // The recorder's path replaces cameraPath; only if the file exists does the screen
                // switch to video mode, where the grid's count drops to 0.
                case CODE_SELECT_VIDEO: {
                    if (data != null) {
                        cameraPath = data.getStringExtra("videoPath");
                        File videoFile = new File(cameraPath);
                        if (videoFile.exists()) {
                            videoview.setVisibility(View.VISIBLE);
                            videoview.setVideoPath(cameraPath);
                            growthtype = 1;
                            picAdapter.notifyDataSetChanged();
                            videoview.start();
                            checkRight(null);
                        } else {
                            showMessage("文件不存在");
                        }
                    }
                    break;
                }
                // An OK answer from the preview discards the video: playback stops, the view hides
                // and the grid returns.
                case CODE_PREVIEW_VIDEO: {
                    videoview.stop();
                    videoview.setVisibility(View.GONE);
                    growthtype = 0;
                    picAdapter.notifyDataSetChanged();
                    checkRight(null);
                    break;
                }
                case CODE_GET_CONTACT: {
                    List<String> imgs = new ArrayList<>();
                    // Rebuilt from scratch from the shared selection; an avatar is added only when
                    // its uid is new to the set.
                    setUids.clear();
                    for (Map.Entry<String, PersonData> entry : ContactsSelectedUtils.selectedData.entrySet()) {
                        PersonData data_p = entry.getValue();
                        if (setUids.add(data_p.uid)) {
                            imgs.add(data_p.img_thumbnail);
                        }
                    }
                    avatars.setImageUrl(imgs);
                    break;
                }
                case CODE_SELECT_ADDR: {
                    // A missing result clears the address, so the row shows the failure text and
                    // the grey icon.
                    if (data == null) {
                        addrString = null;
                    } else {
                        addrString = data.getStringExtra("address");
                    }
                    if (!TextUtils.isEmpty(addrString)) {
                        mapselect = true;
                        mapText.setText(addrString);
                        mapTextHide.setVisibility(View.VISIBLE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantion, 0, 0, 0);
                    } else {
                        mapselect = false;
                        mapText.setText("获取地址失败!");
                        mapTextHide.setVisibility(View.GONE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Grid adapter whose cells are the photos plus a trailing add cell, capped at MAX_PHOTOS and
     * empty in video mode.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (growthtype == 1) {
                return 0;
            } else {
                // E.g. 0 photos give 1 cell (add only), 8 give 9, and 9 give min(10, 9) = 9 with
                // no add cell.
                return Math.min(getPicCount() + 1, MAX_PHOTOS);
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        int getPicCount() {
            return pictureLists.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView;
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(GrowthpublishActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(picSize, picSize);
                imageView.setLayoutParams(params);
                retView = imageView;
            } else {
                imageView = (ImageView) convertView;
                retView = convertView;
            }
            // Same add-cell test as the click listener, so the cell drawn as add is the one that
            // opens the chooser.
            if (position == getCount() - 1 && getPicCount() < getCount()) {
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.addpicture);
            } else {
                if (position < pictureLists.size()) {
                    String filePath = pictureLists.get(position).mPath;
                    UUID uuid = pictureLists.get(position).mUUID;
                    Integer rotateAngle = pathRotate.get(uuid);
                    // The tag pairs the UUID with the rotation, so a recycled view or a changed
                    // angle triggers a new decode while an unchanged cell skips it.
                    ImageTag imageTag = new ImageTag(uuid, rotateAngle == null ? 0 : rotateAngle);
                    if (!imageTag.equals(imageView.getTag())) {
                        imageView.setTag(imageTag);
                        // Clears the old bitmap before the asynchronous decode so a recycled cell
                        // does not briefly show another photo.
                        imageView.setImageDrawable(null);
                        FileCacheForImage.DecodeBitmap(imageView, filePath, new ImageTag.ImageListener(imageD, imageTag));
                    }
                } else {
                    // A cell past the end of the list shows the placeholder and drops its tag so a
                    // later bind decodes again.
                    imageView.setTag(null);
                    imageView.setImageDrawable(imageD);
                }
            }
            return retView;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches taps on the address row, contacts row, range row and video view by view id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.growth_map_text_layout: {//地址标签
                        // A second tap on a selected address detaches it; otherwise the address
                        // editor opens with the last address.
                        if (mapselect) {
                            mapText.setText("显示所在位置");
                            mapTextHide.setVisibility(View.GONE);
                            mapselect = false;
                            mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                        } else {
                            IntentData_Edu_NbEduAddressEditActivity intentData = new IntentData_Edu_NbEduAddressEditActivity();
                            intentData.address = addrString;
                            Intent intent = new Intent(GrowthpublishActivity.this, NbEduAddressEditActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivityForResult(intent, CODE_SELECT_ADDR);
                        }
                        break;
                    }
                    case R.id.growth_who_panner: {//选择相关联系人
                        ActivityClassContactIntentData intentData = new ActivityClassContactIntentData();
                        intentData.selectedId = new ArrayList<>();
                        intentData.forGrowth = true;
                        // Already chosen uids are passed as strings so the contact screen shows
                        // them selected.
                        if (setUids.size() > 0) {
                            for (Long l : setUids) {
                                intentData.selectedId.add(String.valueOf(l));
                            }
                        }
                        Intent intent = new Intent(GrowthpublishActivity.this, ContactsActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, CODE_GET_CONTACT);
                        break;
                    }

                    case R.id.growth_range_panner: {//可见范围
                        Intent intent = new Intent(GrowthpublishActivity.this, GrowthFilterActivity.class);
                        // Range id 2 is the key that publish and makePublishJson read back from
                        // filterArray.
                        intent.putExtra("range_id", 2);
                        startActivityForResult(intent, CODE_SELECT_RANGE);
                        break;
                    }
                    case R.id.growth_publish_videoview: {//预览视频
                        // Opens the preview with CODE_PREVIEW_VIDEO, whose OK result removes the
                        // video.
                        VideoPreviewActivity.priview(GrowthpublishActivity.this, cameraPath, CODE_PREVIEW_VIDEO);
                        break;
                    }
                }
            }
        };
    }

    private PicturePanel pictureShowPanel;
    private OperateDialog operateMenu;

    //选择照片路径的功能
    public void getPublishPhoto() {

        // The menu is built once and reused; its rows 小视频, 拍照 and 从相册选择 map to positions 0, 1 and
        // 2.
        if (operateMenu == null) {
            SpannableString spannable = new SpannableString("请选择");
            ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
            // Styles all 3 characters of the title; the + 0.5f rounds the dimension to the nearest
            // pixel.
            spannable.setSpan(new AbsoluteSizeSpan((int) (resourcesUtil.get_dimen_size("smaller_textsize") + 0.5f)),
                    0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(resourcesUtil.getColor("common_text_grey_color")),
                    0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            operateMenu = mHostInterface.getBottomOperateDialog(this, spannable, new String[]{"小视频", "拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0: {
                            // With no camera on the device, recording is refused with a message.
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            Intent intent = new Intent(GrowthpublishActivity.this, MediaRecorderActivity.class);
                            startActivityForResult(intent, CODE_SELECT_VIDEO);
                            break;
                        }
                        case 1: {
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            camera();
                            break;
                        }
                        case 2: {
                            Intent intent = new Intent(GrowthpublishActivity.this, PictureSelectActivity.class);
                            // Limits the picker to the free slots; e.g. 4 photos leave 5.
                            intent.putExtra("maxCount", MAX_PHOTOS - picAdapter.getPicCount());
                            startActivityForResult(intent, CODE_SELECT_PICS);
                            break;
                        }
                    }
                }
            });
        }
        operateMenu.show(this);
        // The video row shows only while no photos are selected, so one post never mixes photos
        // and a video.
        operateMenu.setVisibility(0, picAdapter.getPicCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Without camera permission it requests it and returns without opening the camera.
     */
    private void camera() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        // Set before the camera starts so the result case and the saved instance state both refer
        // to the output file.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    /**
     * Static, so the flag is shared by every instance of this screen.
     */
    public static void setKeyMode(boolean hideKey) {
        isHideKey = hideKey;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Acts only when the root's bottom grows with both values non-zero, e.g. 1200 to 1800; a
        // first layout with 0 is ignored.
        if (oldBottom != 0 && bottom != 0 && oldBottom < bottom) {
            if (isHideKey) {
                emojiLayout.removeAllViews();
            }
        }
    }

    /**
     * Binds topicBeans to chips in the topic row.
     */
    private class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {

        @NonNull
        @Override
        public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_growth_publish_topic_item, parent, false);
            return new TopicHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
            TopicBean topicBean = topicBeans.get(position);
            // The holder keeps its bean so a tap inserts the topic now bound to that chip.
            holder.mBean = topicBean;
            holder.mTopicText.setText(topicBean.getShowText());
        }

        @Override
        public int getItemCount() {
            return topicBeans.size();
        }
    }

    /**
     * Holds one topic chip; tapping it inserts its topic into the edit field.
     */
    private class TopicHolder extends RecyclerView.ViewHolder {
        private TopicBean mBean;
        private TextView mTopicText;

        private TopicHolder(View itemView) {
            super(itemView);
            mTopicText = itemView.findViewById(R.id.growth_topic_text_item);
            mTopicText.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // mBean stays null until the first bind, so an early tap does nothing.
                    if (mBean != null) {
                        publishEdit.insertTopicBean(mBean);
                    }
                }
            });

        }
    }
}
