/*
 * Shows the signed-in user's profile summary and sends taps on its entries to other screens or
 * feature modules. On every resume it requests fresh user data. When the request succeeds,
 * onResult calls setData, which fills the views from the shared BaseData object. Entry visibility
 * comes from the current IdentityBean: its no_modules string, plus an isShanxi branch that hides
 * some entries outright. Changing the avatar runs from a head tap to UserHeadPanel, then to a
 * camera, pick or crop result in onActivityResult, then to an optional crop, and finally to
 * UploadHead, which writes the new image back into BaseData. The location found on resume is sent
 * to the tutor or institution web page.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.IntentData.ActivityUserqrcodeIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyLiveActivity;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.dialog.SelectHeadPanel;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.base.LoadingImpl;
import garneRio.EduYunClient.ui.setting.NewSettingActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.ui.user.UserCenterActivity;
import garneRio.EduYunClient.ui.user.UserMoonActivity;
import garneRio.EduYunClient.ui.user.UserqrcodeActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.UserHeadPanel;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements onRequestListener so the fragment can pass itself to NetworkRequest.requestUserData;
 * the answer comes back through onResult.
 */
public class HomeUserCenterFragment extends BaseFragment implements onRequestListener {

    CircleImageView userHead;                   //用户头像
    /**
     * Placeholder drawable, shown when the user has no image path and passed as the fallback to
     * the image download.
     */
    Drawable headDrawable;
    TextView userName;                          //用户姓名
    TextView userNickName;                      //用户昵称
    TextView userMoon;                          //个性签名
    TextView userIntegral;                      //用户积分
    TextView userGift;                          //礼物数量
    TextView userTask;                          //用户任务
    TextView careNumber;                        //关爱人数
    TextView deviceNumber;                      //设备绑定数
    ImageView userGender;                       //用户性别
    TextView isHome;                            //家教或机构标识
    RelativeLayout userHome;                     //家教/机构信息入口

    RelativeLayout moonLayout;                  //签名布局
    /**
     * Both stay 0.0 until a usable location arrives, and they are sent as they are in the tutor or
     * institution page URL.
     */
    double longitude, latitude;                     //经纬度
    /**
     * Read from the "isLoginUser" argument and true by default; false shows the back button and
     * pulls the scroll view up under the status bar.
     */
    boolean isLoginUser = true;
    /**
     * tempPath is the camera output file; it is created on the first head tap and kept across
     * recreation. headPathString is the local image that the next upload sends.
     */
    String tempPath, headPathString;//头像路径；
    /**
     * Created on the first head tap and reused after that.
     */
    UserHeadPanel selectHeadPanel;//头像选择面板
    private View mOnline_coach;//微课
    private View mUser_care;//关爱幼儿
    private View mUser_publish;//成长发布
    private View mUser_class;//班级
    private View mUser_alubm;//相册
    private View mUser_mall;//商城
    private View mUser_device;//设备
    private View mUser_intimacy;//亲密度
    private View mUser_integral_layout;//积分
    private View mUser_gift_layout;//礼物
    private View mUser_task_layout;//任务
    /**
     * Set in onCreateView and onIdentityChange; most click cases read identity.user_type, so a
     * click before either has run would fail.
     */
    private IdentityBean identity;
    private View mSchool_live;

    ImageButton backButton;

    /**
     * One listener serves every clickable view wired in initView and picks its action from the
     * view id.
     */
    private UnDoubleClickListener mUnDoubleClickListener = new UnDoubleClickListener() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.user_center://个人信息
                    Intent intent = new Intent();
                    // user_center and user_data_layout both open the same profile screen.
                    intent.setClass(getContext(), NewUserDataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.school_live:
                    startActivity(new Intent(getContext(), MyLiveActivity.class));
                    break;
                case R.id.user_qrcode_layout://二维码部分
                    ActivityUserqrcodeIntentData data = new ActivityUserqrcodeIntentData();
                    // Copies uid, nick name, remark and thumbnail from BaseData, so the QR screen
                    // shows the values cached at the moment of the tap.
                    data.u_id = BaseData.getInstance(getActivity()).uid;
                    data.nick_name = BaseData.getInstance(getActivity()).nick_name;
                    data.remark = BaseData.getInstance(getActivity()).remark;
                    data.img = BaseData.getInstance(getActivity()).img_thumbnail;
                    UserqrcodeActivity.go(getActivity(), data);
                    break;
                case R.id.user_care://关爱的孩子
                    // Unlike startModule, this call passes the whole identity and a target
                    // activity class along with the module code.
                    SkipActivityUtil.startModuleWithClass(getActivity(), identity, -254, ChildrenActivity.class);
                    break;
                case R.id.user_publish://家长发布
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, -256);
                    break;
                case R.id.user_class:
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, -236);
                    break;
                case R.id.user_alubm:
                    SkipActivityUtil.startModuleWithClass(getActivity(), identity, 17, Album_activity_albumBrowse.class);
                    break;
                case R.id.user_integral_layout://积分商城
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, -253);
                    break;
                case R.id.user_gift_layout://礼物商城
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, -252);
                    break;
                case R.id.user_task_layout:
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, -255);
                    break;
                case R.id.user_intimacy:
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, -250);
                    break;
                case R.id.user_mall:
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, 16);
                    break;
                case R.id.user_device:
                    SkipActivityUtil.startModule(getActivity(), identity.user_type, -251);
                    break;
                case R.id.user_data_layout://个人信息
                    Intent dataIntent = new Intent();
                    dataIntent.setClass(getContext(), NewUserDataActivity.class);
                    startActivity(dataIntent);
                    break;
                case R.id.user_home_teach://用户信息
                    goEduInfoActivity();
                    break;
                case R.id.online_coach:
                    startActivity(new Intent(getContext(), LineCoachActivity.class));
                    break;
                case R.id.user_center_moon_layout:
                    startActivity(new Intent(getContext(), UserMoonActivity.class));
                    break;
                case R.id.setting:
                    startActivity(new Intent(getContext(), NewSettingActivity.class));
                    break;
                case R.id.back:
                    // Only reachable when isLoginUser is false, because initView hides the back
                    // button otherwise.
                    ActivityListUtil.finishActivity(getContext(), UserCenterActivity.class);
                    break;
                case R.id.user_head://用户头像
                    if (selectHeadPanel == null) {
                        selectHeadPanel = new UserHeadPanel(getActivity());
                    }
                    //拍照的路径，
                    if (TextUtils.isEmpty(tempPath)) {
                        // The path is made only when none is set, so repeated taps reuse it. It is
                        // also the path that onActivityResult reads back after the camera returns.
                        tempPath = FilePathUtil.getCameraPath();
                        selectHeadPanel.setTempPath(tempPath);
                    }
                    // The panel receives the current local head image path, which is null until a
                    // photo has been taken or picked.
                    selectHeadPanel.show(getActivity(), headPathString);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path, so a camera result that arrives after the fragment was
        // recreated still finds its file.
        if (savedInstanceState != null) {
            tempPath = savedInstanceState.getString("tempPath");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: getBundleData must set isLoginUser before initView reads it, and
        // initView must find the entry views before checkOnline changes their visibility.
        View view = inflater.inflate(R.layout.fragment_home_user_center, container, false);
        getBundleData();
        initView(view);
        // Identity is read from BaseData here, before any click can use it.
        identity = BaseData.getInstance(inflater.getContext()).getIdentity();
        checkOnline(identity);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across recreation; onCreate reads it back under the same
        // key.
        outState.putString("tempPath", tempPath);
    }

    /**
     * Called from outside when the identity changes; it only updates entry visibility and does not
     * request user data again.
     */
    public void onIdentityChange(IdentityBean identity) {
        this.identity = identity;
        checkOnline(identity);
    }

    /**
     * When isShanxi is true, five entries are hidden whatever no_modules says: school live, online
     * coach, task, class and device. The other seven entries are decided by checkModule alone.
     */
    private void checkOnline(IdentityBean identity) {
        if (identity.isShanxi()) {
            mOnline_coach.setVisibility(View.GONE);
            mSchool_live.setVisibility(View.GONE);
        } else {
            checkModule(identity, 30,mSchool_live);
            checkModule(identity, 27,mOnline_coach);
        }

        checkModule(identity, 1001, mUser_integral_layout);
        checkModule(identity, 1002, mUser_gift_layout);
        if (identity.isShanxi()) {
            mUser_task_layout.setVisibility(View.GONE);
        } else {
            checkModule(identity, 1003, mUser_task_layout);
        }
        checkModule(identity, 1004, mUser_care);
        checkModule(identity, 1005, mUser_publish);
        if (identity.isShanxi()) {
            mUser_class.setVisibility(View.GONE);
        } else {
            checkModule(identity, 1006, mUser_class);
        }
        checkModule(identity, 1007, mUser_alubm);
        checkModule(identity, 1008, mUser_mall);
        if (identity.isShanxi()) {
            mUser_device.setVisibility(View.GONE);
        } else {
            checkModule(identity, 1009, mUser_device);
        }
        checkModule(identity, 1010, mUser_intimacy);
    }

    private void checkModule(IdentityBean identity, int module, View view) {
        // A null or empty no_modules shows every entry. Otherwise the entry is hidden when the
        // module number appears anywhere in the string; for example, "1001,1002" hides the points
        // and gift entries.
        if (TextUtils.isEmpty(identity.no_modules) || !identity.no_modules.contains(String.valueOf(module))) {
            view.setVisibility(View.VISIBLE);//可供使用
        } else {
            view.setVisibility(View.GONE);//不可使用
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // User data is requested again on every resume; its result goes to onResult and then to
        // setData. The location request also restarts here.
        NetworkRequest.requestUserData(getContext(), BaseData.getInstance(getContext()).uid, this);
        getLocation();
    }

    @Override
    public void onResult(boolean success, String msg) {
        // On failure the views keep whatever they last showed.
        if (success){
            setData();
        }
    }

    private void getBundleData(){
        Bundle bundle = getArguments();
        // Arguments may be absent, and then isLoginUser keeps its default of true.
        if (bundle != null){
            isLoginUser = bundle.getBoolean("isLoginUser",true);
        }
    }

    private void initView(View view){
        // The status-bar adjustments run only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BaseActivity.setViewFitStatusBar(view.findViewById(R.id.layout_title));
            if (!isLoginUser){
                final View scroll = view.findViewById(R.id.user_center_scroll);
                scroll.setFitsSystemWindows(true);
                // Posted so that it runs after layout, when the layout params exist. The cast
                // assumes the scroll view's parent is a RelativeLayout.
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
                        // The negative margin equals the status bar height and moves the scroll
                        // content up into that area.
                        params.topMargin = -ScreenlUtil.getStatusBarHeight(getContext());
                        scroll.setLayoutParams(params);
                    }
                });
            }
        }
        // In this app variant the whole points section is hidden.
        if (EduYunClientApp.isGaoxinshixiao()){
            view.findViewById(R.id.jifen_layout).setVisibility(View.GONE);
        }
        userHead = view.findViewById(R.id.user_head);
        headDrawable = getResources().getDrawable(R.drawable.growth_default_head);
        userName = view.findViewById(R.id.user_name);
        userNickName = view.findViewById(R.id.user_nick_name);
        userMoon = view.findViewById(R.id.user_moon);
        userIntegral = view.findViewById(R.id.user_integral_num);
        userGift = view.findViewById(R.id.user_gift_num);
        userTask = view.findViewById(R.id.user_task_num);
        careNumber = view.findViewById(R.id.care_number);
        deviceNumber = view.findViewById(R.id.device_number);

        userGender = view.findViewById(R.id.user_gender_image);
        isHome = view.findViewById(R.id.user_center_is_home);
        userHome = view.findViewById(R.id.user_home_teach);
        moonLayout = view.findViewById(R.id.user_center_moon_layout);
        backButton = view.findViewById(R.id.back);

        userHead.setOnClickListener(mUnDoubleClickListener);//设置头像的监听
        moonLayout.setOnClickListener(mUnDoubleClickListener);
        backButton.setOnClickListener(mUnDoubleClickListener);

        view.findViewById(R.id.user_center).setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.setting).setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.user_qrcode_layout).setOnClickListener(mUnDoubleClickListener);
        mUser_care = view.findViewById(R.id.user_care);
        mUser_care.setOnClickListener(mUnDoubleClickListener);
        mUser_publish = view.findViewById(R.id.user_publish);
        mUser_publish.setOnClickListener(mUnDoubleClickListener);
        mUser_class = view.findViewById(R.id.user_class);
        mUser_class.setOnClickListener(mUnDoubleClickListener);
        mUser_alubm = view.findViewById(R.id.user_alubm);
        mUser_alubm.setOnClickListener(mUnDoubleClickListener);
        mUser_mall = view.findViewById(R.id.user_mall);
        mUser_mall.setOnClickListener(mUnDoubleClickListener);
        mUser_device = view.findViewById(R.id.user_device);
        mUser_device.setOnClickListener(mUnDoubleClickListener);
        mUser_intimacy = view.findViewById(R.id.user_intimacy);
        mUser_intimacy.setOnClickListener(mUnDoubleClickListener);
        mUser_integral_layout = view.findViewById(R.id.user_integral_layout);
        mUser_integral_layout.setOnClickListener(mUnDoubleClickListener);
        mUser_gift_layout = view.findViewById(R.id.user_gift_layout);
        mUser_gift_layout.setOnClickListener(mUnDoubleClickListener);
        mUser_task_layout = view.findViewById(R.id.user_task_layout);
        mUser_task_layout.setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.user_data_layout).setOnClickListener(mUnDoubleClickListener);
        view.findViewById(R.id.user_home_teach).setOnClickListener(mUnDoubleClickListener);
        mOnline_coach = view.findViewById(R.id.online_coach);
        mOnline_coach.setOnClickListener(mUnDoubleClickListener);
        mSchool_live = view.findViewById(R.id.school_live);
        mSchool_live.setOnClickListener(mUnDoubleClickListener);

        // The back button is shown only when the fragment is not the signed-in user's own tab.
        if (isLoginUser){
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }
    }

    //设置数据
    private void setData(){
        // setData can run from the network callback after the fragment has detached; getContext
        // then returns null and nothing is drawn.
        Context context = getContext();
        if (context == null){
            return;
        }
        BaseData baseData = BaseData.getInstance(context.getApplicationContext());
        String imgPath = baseData.img;
        if (TextUtils.isEmpty(imgPath)) {
            userHead.setTag(null);
            userHead.setImageDrawable(headDrawable);
        } else {
            // The tag remembers the last path loaded, so the same path is not downloaded again.
            // Clearing the tag when there is no path lets a later path load.
            if (!imgPath.equals(userHead.getTag())){
                userHead.setTag(imgPath);
                FileCacheForImage.DownloadImage(imgPath,userHead,new FileCacheForImage.SimpleDownCaCheListener(headDrawable));
            }
        }
        if (!TextUtils.isEmpty(baseData.realName)) {
            // Longer names are cut to three characters: "ABCDE" becomes "(ABC...)", while "ABC"
            // stays "(ABC)".
            if (baseData.realName.length() > 3) {
                userName.setText("(" + baseData.realName.substring(0, 3) + "...)");
            } else {
                userName.setText("(" + baseData.realName + ")");
            }
        } else {
            userName.setText("");
        }

        if (TextUtils.isEmpty(baseData.nick_name)) {
            userNickName.setText("");
        } else {
            // Nick names longer than five characters keep their first five plus "...".
            if (baseData.nick_name.length() > 5) {
                userNickName.setText(baseData.nick_name.substring(0, 5) + "...");
            } else {
                userNickName.setText(baseData.nick_name);
            }
        }
        if (TextUtils.isEmpty(baseData.remark)) {
            userMoon.setText("点击编辑属于你的个性签名吧");
        } else {
            // Texts that match isCharLine are shown in full. Any other text of 25 characters or
            // more is cut to 25 plus "...", so an exactly 25-character remark also gets the
            // ellipsis.
            if (isCharLine(baseData.remark)) {
                userMoon.setText(baseData.remark);
            } else {
                if (baseData.remark.length() >= 25) {
                    userMoon.setText(baseData.remark.substring(0, 25) + "...");
                } else {
                    userMoon.setText(baseData.remark);
                }
            }
        }
        // Only 1 shows the male icon; every other value, 0 included, shows the female icon.
        if (baseData.gender == 1) {
            userGender.setImageResource(R.drawable.man_icon);
        } else {
            userGender.setImageResource(R.drawable.female);
        }
        userIntegral.setText(String.valueOf(baseData.integral));
        userGift.setText(String.valueOf(baseData.gift_number));
        userTask.setText(String.valueOf(baseData.today_task));
        // A care count of zero or less shows the prompt. The device count shows its prompt only
        // when it is exactly 0, so a negative count is printed as a number.
        if (baseData.care_num <= 0){
            careNumber.setText("您还没有添加关爱人");
        }else{
            careNumber.setText(String.valueOf(baseData.care_num));
        }

        if (baseData.device_num == 0){
            deviceNumber.setText("您还未绑定设备");
        }else{
            deviceNumber.setText(String.valueOf(baseData.device_num));
        }
        // Values 1 and 2 show the badge and the info entry; goEduInfoActivity uses the same two
        // values to choose a page title.
        switch (baseData.is_home_tutor) {//判断是家教还是其他
            case 1:
                isHome.setVisibility(View.VISIBLE);
                userHome.setVisibility(View.VISIBLE);
                isHome.setText("家教");
                break;
            case 2:
                isHome.setVisibility(View.VISIBLE);
                userHome.setVisibility(View.VISIBLE);
                isHome.setText("机构");
                break;
            default:
                isHome.setVisibility(View.GONE);
                userHome.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Returns false for null or empty text. Otherwise it is true only when the whole text is one
     * character in U+4E00–U+9FA5 followed by zero or more commas, so a one-character remark is
     * true and "ab" is false.
     */
    public static boolean isCharLine(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[\\u4e00-\\u9fa5],{0,}$");
            Matcher matcher = pattern.matcher(text);
            return matcher.matches();
        }
    }

    private void cropPicture(Uri data) {
        // Stores the path returned by the crop helper. The later REQUEST_CODE_CROP result then
        // uploads that path.
        headPathString = UserHeadPanel.cropPicture(data, getActivity());
    }

    private void UploadHead() {
        // The loading dialog stays up until the upload callback dismisses it.
        final Loading mLoading = new LoadingImpl(getContext(), 0);
        mLoading.show();
        Upload_head.onUploadListener uploadListener = new Upload_head.onUploadListener() {
            @Override
            public void result(String img, String headPathString) {
                mLoading.dismiss();
                // An empty returned image means failure, and BaseData is left unchanged.
                if (TextUtils.isEmpty(img)) {
                    EduYunClientApp.getInstance(HomeUserCenterFragment.this.getContext()).showMessage("头像上传失败");
                } else {
                    EduYunClientApp.getInstance(HomeUserCenterFragment.this.getContext()).showMessage("头像上传成功");
                    BaseData baseData = BaseData.getInstance(HomeUserCenterFragment.this.getContext());//把上传过来的头像赋给个人信息
                    baseData.img = img;
                    baseData.img_thumbnail = headPathString;
                    // The new image is saved to BaseData before it is displayed, so the next
                    // setData and the QR screen both use it.
                    baseData.SaveData();
                    FileCacheForImage.DisplayImage(baseData.img, userHead, new FileCacheForImage.Options());
                }
            }
        };
        // Uploads whatever headPathString holds right now, under the current uid.
        Upload_head.upload(getContext(), BaseData.getInstance(getContext()).uid, headPathString, uploadListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so a cancelled camera run keeps tempPath for the next
        // attempt.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SelectHeadPanel.REQUEST_CODE_CAMERA://相机拍完返回
                    // The camera output becomes the upload source, and tempPath is cleared so the
                    // next head tap creates a new file.
                    headPathString = tempPath;
                    tempPath = null;
                    if (UserHeadPanel.needCrop(headPathString)) {
                        cropPicture(Uri.fromFile(new File(headPathString)));
                    } else {
                        UploadHead();
                    }
                    break;
                case SelectHeadPanel.REQUEST_CODE_PICK://从相册里选
                    // Assumes the pick result carries an Intent with a Uri. The Uri is turned into
                    // a file path, so the needCrop check and the upload work on a file.
                    Uri uri = data.getData();//这是相册里的选择的数据
                    headPathString = UriUtil.getImageAbsolutePath(getActivity(), uri);
                    if (UserHeadPanel.needCrop(headPathString)) {
                        cropPicture(uri);
                    } else {
                        UploadHead();
                    }
                    break;
                case SelectHeadPanel.REQUEST_CODE_CROP://裁剪完返回
                    // Uploads the path that cropPicture stored when the crop was started.
                    UploadHead();
                    break;
            }
        }
    }

    private void getLocation() {
        BaiduMapLocalUtils.getInstance(getContext()).startLocation(new BaiduMapLocalUtils.onBaiduMapLocalLocationListener() {
            @Override
            public void onBaiduMapLocalLocation(BDLocation location) {
                // Readings where either coordinate equals Double.MIN_VALUE are skipped, and the
                // previous coordinates, 0.0 at first, stay in place.
                if (location.getLongitude() != Double.MIN_VALUE && location.getLatitude() != Double.MIN_VALUE) {
                    HomeUserCenterFragment.this.longitude = location.getLongitude();
                    HomeUserCenterFragment.this.latitude = location.getLatitude();
                }
            }
        });
    }

    //打开家教或机构信息页
    private void goEduInfoActivity() {
        // Any is_home_tutor value other than 1 or 2 returns before a page opens.
        ActivityWebIntentData data = new ActivityWebIntentData();
        BaseData baseData = BaseData.getInstance(getContext());
        switch (baseData.is_home_tutor) {
            case 1:
                data.title = "个人家教信息";
                break;
            case 2:
                data.title = "机构信息";
                break;
            default:
                return;
        }
        // Builds a local asset page URL from train_center_id, the last coordinates, fixed isview
        // and type flags, and the uid. With id 12 and no location yet, it contains
        // "training_center_id=12&longitude=0.0&latitude=0.0".
        data.url = "file:///android_asset/training/trainingcentercomplete.html?training_center_id=" + baseData.train_center_id + "&longitude=" + longitude + "&latitude=" + latitude + "&isview=1&type=0&uid=" + BaseData.getInstance(getContext()).uid;
        WebViewActivity.webActivity(getActivity(), data);
    }
}
