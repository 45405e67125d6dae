/*
 * Builds and submits a new show post made of text, up to nine pictures or one recorded video, an
 * optional address, and at least one show type and one school phase. Picture, video and address
 * results come back through onActivityResult, which updates pictureLists, cameraPath or addrString
 * and refreshes the grid and the enabled state of the upload button. Type and phase options arrive
 * asynchronously through onGetFilters; the chosen ids live in typeSet and phaseSet, which the
 * grids toggle. Publishing hands a ShowPublishData to ShowDBImpl, finishes the activity, and then
 * saves the current choices as flag_publish on a background thread.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduAddressEditActivity;
import garneRio.EduYunClient.plugin.plugin_show.adapter.FilterAdapter;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.bean.show.publish.ShowPicP;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.video.VideoView;

/**
 * 发布home 发布页面
 */
public class ShowPublishActivity extends BaseTitleActivity implements ShowUtil.OnGetFilterListener {
    /**
     * Caps the picture grid at nine tiles in total, add tile included, so the add tile disappears
     * once nine pictures are chosen.
     */
    private final int MAX_PHOTOS = 9;//九宫格显示
    private final int VIDEO_LONG_TIME = 60;//可拍摄的秒数

    /**
     * Request codes passed to startActivityForResult; each one selects a branch in
     * onActivityResult.
     */
    private final int CODE_SELECT_PICS = 10;
    private final int CODE_PUBLISH_PHOTE = 2;//拍照
    private final int CODE_SELECT_VIDEO = 3;//选择上传的视频
    private final int CODE_PREVIEW_VIDEO = 4;//预览视频
    private final int CODE_SELECT_ADDR = 5;//选择位置

    private EditText publishEdit;

    private VideoView videoview;
    private PicAdapter picAdapter;
    private OperateDialog operateMenu;
    private PicturePanel mPanel;
    /**
     * Taken from the last album pick and applied to every picture at publish time, including
     * pictures taken with the camera.
     */
    private int compressType = 0;//图片压缩类型

    private TextView mapText;
    private TextView mapTextHide;
    private String addrString;
    private Drawable imageD;
    /**
     * Chosen pictures in display order; this same list is handed to the picture panel, so edits
     * made there show up here.
     */
    private final List<ImageBean> pictureLists = new ArrayList<>();
    /**
     * Rotation in degrees for each picture, keyed by the ImageBean UUID rather than its path; also
     * shared with the picture panel. A missing entry is read as 0.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private int picSize;
    /**
     * Drives the whole screen: 1 hides the picture grid (PicAdapter returns 0 items), enables
     * upload and publishes cameraPath as a video.
     */
    private int showpicType = 0;//0相册 1视频
    /**
     * True only while an address is shown as selected; addrString can still hold the last address
     * after the user turns it off.
     */
    private boolean mapselect = false;

    //当前的实体类型列表
    private GridView typeGrid;
    private LinearLayout typeLayout;//如果该列表为空则隐藏
    private final List<TypeID> typeIDs = new ArrayList<>();
    private TypeAdapter typeAdapter;
    //当前的学段类型列表
    private GridView phaseGrid;
    private LinearLayout phaseLayout;//如果该列表为空则隐藏
    private final List<PhaseID> phaseIDs = new ArrayList<>();
    private FilterAdapter phaseAdapter;

    /**
     * Makes sure the stored flag_publish defaults seed the selection only on the first successful
     * filter load, so later reloads keep what the user has toggled.
     */
    private boolean selectSetInit = false;
    /**
     * Holds the chosen type_id and phase_id values; the list fields keep every option, and
     * getTypeIDs/getPhaseIDs intersect the two.
     */
    private Set<Integer> typeSet = new HashSet<>();
    private Set<Integer> phaseSet = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cameraPath has to survive recreation of the activity while the camera or recorder app is
        // in front, because the result handler reads it afterwards.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.activity_show_publish);
        imageD = ResourcesUtil.getInstance(this).getDefaultImgDrawable();
        init();
        // Runs before any filters exist, so upload starts disabled and both empty option layouts
        // are hidden until onGetFilters fills them.
        checkRight();
        updateTypeLayout();
        ShowUtil.getFilterList(this,this,true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    public void onGetFilters(List<TypeID> typeList, List<PhaseID> phaseList, String failMsg) {
        if (TextUtils.isEmpty(failMsg)) {
            if (!selectSetInit) {
                selectSetInit = true;
                typeSet.clear();
                phaseSet.clear();
                if (typeList != null) {
                    for (TypeID typeID : typeList) {
                        if (typeID.flag_publish == 1) {
                            typeSet.add(typeID.type_id);
                        }
                    }
                }
                if (phaseList != null) {
                    for (PhaseID phaseID : phaseList) {
                        if (phaseID.flag_publish == 1) {
                            phaseSet.add(phaseID.phase_id);
                        }
                    }
                }
            }
            // The lists are cleared and refilled in place because the adapters hold references to
            // these exact list objects.
            typeIDs.clear();
            if (typeList != null) {
                typeIDs.addAll(typeList);
            }
            phaseIDs.clear();
            if (phaseList != null) {
                phaseIDs.addAll(phaseList);
            }
            updateTypeLayout();
        } else {
            showMessage(failMsg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video view is only driven while visible, meaning a recorded video is attached
        // (showpicType 1).
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.resume();
        }
    }

    @Override
    public void onPause() {
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (videoview.getVisibility() == View.VISIBLE) {
            videoview.stop();
        }
        super.onDestroy();
    }

    private void init() {
        publishEdit = (EditText) findViewById(R.id.growth_publish_content_edit);
        MTextUtil.wipe_Emoji(publishEdit);
        ResourcesUtil instance = ResourcesUtil.getInstance(this);
        // Splits the screen width, minus a margin, into five square tiles; for example a 1080 px
        // screen with a 180 px margin gives 900 / 5 = 180 px tiles.
        picSize = (ScreenlUtil.getScreenWidth(this) - instance.get_dimen_dp_int(60)) / 5;
        videoview = (VideoView) findViewById(R.id.show_publish_videoview);
        videoview.setOnClickListener(mUnDoubleClickListener);

        NoScrollGridView picGrid = (NoScrollGridView) findViewById(R.id.show_publish_pictrue_gridview);
        picAdapter = new PicAdapter();
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add tile only while it does not hold a picture; with 8
                // pictures getCount is 9 and position 8 adds, with 9 pictures no add tile exists.
                if (position == picAdapter.getCount() - 1 && picAdapter.getPicCount() < picAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is created once and reused; its change callback refreshes the grid
                    // and the upload button after pictures are removed or rotated there.
                    if (mPanel == null) {
                        mPanel = mHostInterface.getPicturePanel(ShowPublishActivity.this, pictureLists, pathRotate);
                        mPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                checkRight();
                                picAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    mPanel.show(getTitleBar(), position);
                }
            }
        });

        mapText = (TextView) findViewById(R.id.growth_map_text);
        mapTextHide = (TextView) findViewById(R.id.growth_map_text_hide);
        View mapTextView = findViewById(R.id.growth_map_text_layout);
        mapTextView.setOnClickListener(mUnDoubleClickListener);

        /******** 以下是类型选择列表 *******/
        typeLayout = (LinearLayout) findViewById(R.id.show_type_layout);
        typeGrid = (GridView) findViewById(R.id.show_type_gridview);
        typeAdapter = new TypeAdapter();
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TypeID item = typeAdapter.getItem(position);
                // The toggle reads the set first so the same boolean can flip both the set and the
                // view's selected state.
                boolean select = typeSet.contains(item.type_id);
                if (select) {
                    typeSet.remove(item.type_id);
                } else {
                    typeSet.add(item.type_id);
                }
                // The tag set by TypeAdapter.getView is the item's TextView, so the highlight is
                // flipped directly without redrawing the grid.
                Object tag = view.getTag();
                if (tag != null && tag instanceof TextView) {
                    ((TextView) tag).setSelected(!select);
                }
            }
        });

        /******** 以下是学段选择列表 *******/
        phaseLayout = (LinearLayout) findViewById(R.id.show_phase_layout);
        phaseGrid = (GridView) findViewById(R.id.show_phase_gridview);
        // Phases use the shared FilterAdapter; the two overrides wire its checked state and clicks
        // to phaseSet.
        phaseAdapter = new FilterAdapter<PhaseID>(this, phaseIDs) {
            @Override
            public boolean isChecked(PhaseID mData) {
                return phaseSet.contains(mData.phase_id);
            }

            @Override
            public void onClickItem(PhaseID mData) {
                boolean contains = phaseSet.contains(mData.phase_id);
                if (contains) {
                    phaseSet.remove(mData.phase_id);
                } else {
                    phaseSet.add(mData.phase_id);
                }
            }
        };
        phaseGrid.setAdapter(phaseAdapter);
    }

    private void updateTypeLayout() {
        // Each option block is hidden while its list is empty and shown again once onGetFilters
        // has filled it.
        if (typeAdapter.getCount() == 0) {
            typeLayout.setVisibility(View.GONE);
        } else {
            typeLayout.setVisibility(View.VISIBLE);
        }
        typeAdapter.notifyDataSetChanged();
        if (phaseAdapter.getCount() == 0) {
            phaseLayout.setVisibility(View.GONE);
        } else {
            phaseLayout.setVisibility(View.VISIBLE);
        }
        phaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.show_name));
        setDefaultBack();

        setTitleRight("上传");
    }

    @Override
    public void onClickLeft() {
        // Asks for confirmation when anything would be lost: a video, non-blank text, or at least
        // one picture. An empty form closes at once.
        if (showpicType == 1 || !TextUtils.isEmpty(publishEdit.getText().toString().trim()) || picAdapter.getPicCount() > 0) {
            CommonDialog.Build(this).setMessage("您当前正处于编辑界面，确定返回吗？").setConfirm(new View.OnClickListener() {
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
        finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    /**
     * @param verify true 表示验证空值
     */
    private void publish(boolean verify) {
        // Text alone does not pass the check: without a video or a picture the post is refused
        // even if content is not empty.
        String content = publishEdit.getText().toString().trim();
        if (verify && showpicType != 1 && picAdapter.getPicCount() == 0) {
            showMessage("内容不能为空！");
            return;
        }
        // The local lists shadow the fields of the same name; from here on the full option lists
        // are reached through this.typeIDs and this.phaseIDs.
        List<TypeID> typeIDs = getTypeIDs();
        if (typeIDs == null || typeIDs.size() == 0) {
            showMessage("请至少选择一个展示类型！");
            return;
        }
        List<PhaseID> phaseIDs = getPhaseIDs();
        if (phaseIDs == null || phaseIDs.size() == 0) {
            showMessage("请至少选择一个学段！");
            return;
        }
        ShowPublishData data = new ShowPublishData();
        // A random UUID gives each queued publish its own key.
        data.key = UUID.randomUUID().toString();
        // The address is sent only when it is both selected and not empty, so an address that was
        // turned off stays out of the post.
        if (mapselect && !TextUtils.isEmpty(addrString)) {
            data.addr = addrString;
        }
        data.pic_type = showpicType;
        data.type_ids = TypeID.getTypeIDs(typeIDs);
        data.phase_ids = PhaseID.getPhaseIDs(phaseIDs);
        data.show_title = content;
        data.create_time = new Date().getTime();

        List<ShowPicP> list = new ArrayList<>();
        // A video post carries one entry with the recorded file path; a picture post carries one
        // entry per picture, in grid order.
        switch (showpicType) {
            case 1:
                //视频
                ShowPicP pic = new ShowPicP();
                pic.img_path = cameraPath;
                list.add(pic);
                break;
            case 0:
                //图片
                for (ImageBean imageBean : pictureLists) {
                    ShowPicP p = new ShowPicP();
                    p.img_path = imageBean.mPath;
                    p.compressType = compressType;
                    // Rotation is looked up by the picture's UUID; pictures never rotated in the
                    // panel are sent with 0.
                    Integer rotate = pathRotate.get(imageBean.mUUID);
                    p.rotate = rotate == null ? 0 : rotate;
                    list.add(p);
                }
                break;
        }
        // The entries are serialised to one string field through ShowPicP.getArrayStr.
        data.list = ShowPicP.getArrayStr(list);
        // The post is handed off and the screen closes before the choice flags below are updated;
        // the remaining steps still run in this call.
        ShowDBImpl.PublishShow(this, data);
        finish();
        //将展示类型和学段记录上次选择
        for (TypeID typeID : this.typeIDs) {
            if (typeSet.contains(typeID.type_id)) {
                typeID.flag_publish = 1;
            } else {
                typeID.flag_publish = 0;
            }
        }
        for (PhaseID phaseID : this.phaseIDs) {
            if (phaseSet.contains(phaseID.phase_id)) {
                phaseID.flag_publish = 1;
            } else {
                phaseID.flag_publish = 0;
            }
        }
        // The background job uses the application context, which outlives this finishing activity.
        final Context context = getApplicationContext();
        // Only the flag_publish column is written, on the shared ShowDBImpl thread, so these flags
        // become the starting selection in onGetFilters next time.
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new TypeDBImpl(context).update(ShowPublishActivity.this.typeIDs,new String[]{"flag_publish"});
                new PhaseDBImpl(context).update(ShowPublishActivity.this.phaseIDs,new String[]{"flag_publish"});
            }
        });
    }

    /**
     * Keeps the server's option order rather than the set's order; ids in typeSet with no matching
     * option are left out.
     */
    public List<TypeID> getTypeIDs() {
        List<TypeID> list = new ArrayList<>();
        for (TypeID typeID : typeIDs) {
            if (typeSet.contains(typeID.type_id)) {
                list.add(typeID);
            }
        }
        return list;
    }

    public List<PhaseID> getPhaseIDs() {
        List<PhaseID> list = new ArrayList<>();
        for (PhaseID phaseID:phaseIDs) {
            if (phaseSet.contains(phaseID.phase_id)) {
                list.add(phaseID);
            }
        }
        return list;
    }

    @Override
    public void onClickRight() {
        publish(true);
    }

    /**
     * Upload is enabled only for a video or at least one picture; this has to be called after
     * every change to showpicType or pictureLists.
     */
    private void checkRight() {
        setRightEnabled(showpicType == 1 || picAdapter.getPicCount() > 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, so for example a
        // cancelled photo leaves the grid unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_SELECT_PICS://照片选择
                    if (data != null) {
                        // New pictures are appended after the existing ones; an empty or missing
                        // selection changes nothing.
                        ArrayList<PhotoBean> photoBeans = data.getParcelableArrayListExtra("input_picture_select_extra");
                        compressType = data.getIntExtra("input_picture_type_extra", 0);
                        if (photoBeans != null && !photoBeans.isEmpty()) {
                            for (PhotoBean photoBean : photoBeans) {
                                pictureLists.add(new ImageBean(photoBean.getPath()));
                            }
                            picAdapter.notifyDataSetChanged();
                            checkRight();
                        }
                    }
                    break;
                case CODE_PUBLISH_PHOTE://拍照
                    // The camera result carries no path, so the file path chosen in camera()
                    // before launch is added.
                    pictureLists.add(new ImageBean(cameraPath));
                    picAdapter.notifyDataSetChanged();
                    checkRight();
                    break;
                case CODE_SELECT_VIDEO://视频找到后
                    if (data != null) {
                        // The recorded video path reuses cameraPath, which publish reads for video
                        // posts and the preview click passes on.
                        cameraPath = data.getStringExtra("videoPath");
                        if (new File(cameraPath).exists()) {
                            videoview.setVisibility(View.VISIBLE);
                            videoview.setVideoPath(cameraPath);
                            showpicType = 1;
                            picAdapter.notifyDataSetChanged();
                            videoview.start();
                            checkRight();
                        } else
                            showMessage("文件不存在");
                    }
                    break;
                case CODE_PREVIEW_VIDEO:
                    // An OK result from the preview drops the video and returns to picture mode
                    // with the grid and upload state refreshed.
                    videoview.stop();
                    videoview.setVisibility(View.GONE);
                    showpicType = 0;
                    picAdapter.notifyDataSetChanged();
                    checkRight();
                    break;
                case CODE_SELECT_ADDR:
                    // A missing intent and an empty address both lead to the failure text with the
                    // grey icon and mapselect false.
                    if (data == null)
                        addrString = null;
                    else
                        addrString = data.getStringExtra("address");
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

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A single listener serves the address row and the video view; the switch on the view id
        // picks the action.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.growth_map_text_layout:
                        // While an address is selected a tap only turns it off; addrString is kept
                        // and used to pre-fill the editor on the next tap.
                        if (mapselect) {
                            mapText.setText("显示所在位置");
                            mapTextHide.setVisibility(View.GONE);
                            mapselect = false;
                            mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                        } else {
                            IntentData_Edu_NbEduAddressEditActivity intentData_edu_nbEduAddressEditActivity = new IntentData_Edu_NbEduAddressEditActivity();
                            intentData_edu_nbEduAddressEditActivity.address = addrString;
                            Intent center = new Intent(ShowPublishActivity.this, NbEduAddressEditActivity.class);
                            center.putExtra("IntentData",intentData_edu_nbEduAddressEditActivity);
                            ShowPublishActivity.this.startActivityForResult(center, CODE_SELECT_ADDR);
                        }
                        break;
                    case R.id.show_publish_videoview:
                        // The preview opens with CODE_PREVIEW_VIDEO so that an OK result from it
                        // removes the video.
                        ShowVideoActivity.priview(ShowPublishActivity.this, cameraPath, CODE_PREVIEW_VIDEO);
                        break;
                }
            }
        };
    }

    /**
     * Grid of picture thumbnails plus one trailing add tile; it reads pictureLists, pathRotate and
     * showpicType from the activity.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (showpicType == 1)
                return 0;
            // One extra slot for the add tile, capped at MAX_PHOTOS: 3 pictures give 4 tiles, and
            // 9 pictures give 9 tiles with no add tile.
            return Math.min(getPicCount() + 1, MAX_PHOTOS);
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
            ImageView item;
            if (convertView == null) {
                item = new ImageView(ShowPublishActivity.this);
                item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                convertView = item;
            } else
                item = (ImageView) convertView;
            // Same add-tile test as the click handler; its tag is cleared so a later picture in
            // this recycled view is never taken as already loaded.
            if (position == getCount() - 1 && getPicCount() < getCount()) {
                item.setTag(null);
                item.setImageResource(R.drawable.addpicture);
            } else {
                if (position < pictureLists.size()) {
                    String path = pictureLists.get(position).mPath;
                    UUID uuid = pictureLists.get(position).mUUID;
                    Integer rotate = pathRotate.get(uuid);
                    // The tag joins UUID and rotation, so rotating a picture gives a new tag and
                    // makes the image decode again.
                    ImageTag tag = new ImageTag(uuid, rotate == null ? 0 : rotate);
                    // A recycled view that already shows this picture at this rotation keeps its
                    // bitmap instead of decoding it again.
                    if (!tag.equals(item.getTag())) {
                        item.setTag(tag);
                        item.setImageDrawable(null);
                        FileCacheForImage.DecodeBitmap(item, path, new ImageTag.ImageListener(imageD, tag));
                    }
                } else {
                    item.setTag(null);
                    item.setImageDrawable(imageD);
                }
            }
            return convertView;
        }
    }

    private String cameraPath;

    /**
     * Opens a bottom menu offering a short video, a camera photo or an album pick; the menu is
     * built once and reused on later calls.
     */
    public void getPublishPhoto() {
        if (operateMenu == null) {
            SpannableString title = new SpannableString("请选择");
            ResourcesUtil instance = ResourcesUtil.getInstance(this);
            // Both spans cover characters 0 to 3, the whole three-character title, setting its
            // size and grey colour.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) (instance.get_dimen_size("smaller_textsize") + 0.5f));
            title.setSpan(ass, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(instance.getColor("common_text_grey_color")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The option index passed to OnClick matches this array: 0 video, 1 camera, 2 album.
            operateMenu = mHostInterface.getBottomOperateDialog(this, title, new String[]{"小视频", "拍照", "从相册选择"}, true);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {

                @Override
                public void OnClick(int item) {
                    switch (item) {
                        case 0:
                            // Video and camera options both stop with a message when the device
                            // reports no camera.
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            Intent intent = new Intent(ShowPublishActivity.this, MediaRecorderActivity.class);
                            intent.putExtra("max_time", VIDEO_LONG_TIME);
                            startActivityForResult(intent, CODE_SELECT_VIDEO);
                            break;
                        case 1:
                            if (Utility.getCameraNum() == 0) {
                                showMessage("当前设备不支持该功能!");
                                return;
                            }
                            camera();
                            break;
                        case 2:
                            Intent selectPicIntent = new Intent(ShowPublishActivity.this, PictureSelectActivity.class);
                            //传入最多还能选几张图片
                            selectPicIntent.putExtra("maxCount", 9 - picAdapter.getPicCount());
                            startActivityForResult(selectPicIntent, CODE_SELECT_PICS);
                            break;
                    }
                }
            });
        }
        operateMenu.show(this);
        // Option 0, the short video, is visible (0 is View.VISIBLE) only while no picture is
        // chosen, so a post never mixes pictures and video.
        operateMenu.setVisibility(0, picAdapter.getPicCount() == 0 ? 0 : View.GONE);
    }

    private void camera() {
        // Without camera permission the request is raised and this call returns without starting
        // the camera.
        if (!PermissionUtils.checkPermission(ShowPublishActivity.this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(ShowPublishActivity.this, new String[]{Manifest.permission.CAMERA}, 65450);
            return;
        }
        // The output path is stored before launch because the capture intent writes to it and the
        // CODE_PUBLISH_PHOTE branch reads it back.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent2, CODE_PUBLISH_PHOTE);
    }

    /**
     * Lists every type option and highlights each one whose type_id is in typeSet.
     */
    private class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeIDs.size();
        }

        @Override
        public TypeID getItem(int position) {
            return typeIDs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;
            if (convertView == null) {
                convertView = LayoutInflater.from(ShowPublishActivity.this).inflate(R.layout.view_type_item, parent, false);
                item = (TextView) convertView.findViewById(R.id.item_name);
                // The row's TextView is stored as the view tag; the type grid's click listener
                // relies on this to toggle the highlight.
                convertView.setTag(item);
            } else
                item = (TextView) convertView.getTag();
            TypeID mData = getItem(position);
            item.setText(mData.type_name);
            // The selected state is taken from typeSet on every bind, so recycled rows always
            // match the current selection.
            item.setSelected(typeSet.contains(mData.type_id));
            return convertView;
        }
    }

}
