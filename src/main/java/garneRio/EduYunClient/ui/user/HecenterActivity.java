/*
 * Shows another user's profile page. onCreate checks the "uid" extra and builds the views in init,
 * then asks FriendImpl for the relation and the extended person data; setData then fills the
 * names, avatar, gender, remark, up to four album thumbnails, closeness, tutor badge and a
 * horizontal gift list. The relation and personExtend fields set by that callback are then read by
 * setData, the operations dialog, the server replies and the click handler. Gift images arrive
 * through the FileCacheUtil download listener registered in onCreate and removed in onDestroy;
 * result decodes each file off the UI thread, caches it and refreshes the adapter. Deleting the
 * friend and toggling message or view permission go to the server through TcpClient, and on
 * success the local copies are updated on DB_THREAD.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.picture.PictureActivity;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements FileCacheUtil.onDownloadListener so that gift image downloads started by
 * GiftAdapter.updatePicture report back through result and progress.
 */
public class HecenterActivity extends BaseActivity implements FileCacheUtil.onDownloadListener {
    private CircleImageView userAvatar;
    private CircleImageView userSex;
    private TextView like;
    /**
     * realName is only filled when no friend remark is set; name shows the remark, the nickname,
     * or the raw uid as a last resort.
     */
    private TextView realName, name;  //真实姓名  昵称
    private TextView remark;
    private ImageView homeTutor;//家教/机构标记
    private View albumLayout;
    private ImageView albumimage1, albumimage2, albumimage3, albumimage4;
    /**
     * Placeholder shown in an album slot whose url is empty, and passed to the image loader to
     * show while a download is pending.
     */
    private Drawable albumDrawable;
    private Button addFriend;
    /**
     * Uid of the person shown, read from the "uid" extra; 0 means the extra was missing, and
     * onCreate then closes the screen.
     */
    private long targetUid;
    /**
     * Null until FriendImpl answers, and it may stay null; every use either checks it or is
     * reached only through a guarded click.
     */
    private RelationData relation;
    private CommonBottomOperateDialog operateDialog;
    /**
     * longitude and latitude stay 0.0 until the location callback delivers a valid fix; they are
     * only read when the tutor badge builds its detail page url.
     */
    private double longitude;
    private double latitude;
    /**
     * Used as both the target width and the target height when gift bitmaps are decoded in result.
     */
    private int defaultSize;//好友礼物的图片默认大小
    /**
     * Placeholder shown for a gift with no image url, or while its image is not yet cached in
     * drawableMap.
     */
    private Drawable defaultD;
    /**
     * Backing list of GiftAdapter, refilled from personExtend.gifts by RecyclerUtil.updateRecycler
     * in setData.
     */
    private final List<PersonEx.Gift> giftList = new ArrayList<>();
    private GiftAdapter giftAdapter;
    private RecyclerView gifRecycler;
    /**
     * Extended data (gender, remark, album, closeness, tutor flag, gifts); null is treated by
     * setData as "no extended data", hiding those parts.
     */
    private PersonEx personExtend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_home);
        // A missing extra yields 0, which is handled as an error just below.
        targetUid = getIntent().getLongExtra("uid", 0);
        if (targetUid == 0) {
            this.showMessage("error");
            this.finish();
            return;
        }

        // Comparing against the logged-in uid sends the user to their own center instead; finish
        // keeps this screen out of the back stack.
        if (targetUid == BaseData.getInstance(this).uid) {  //如果查看的是自己,转到用户中心
            Intent intent = new Intent(this, UserCenterActivity.class);
            startActivity(intent);
            this.finish();
            return;
        }

        // init must run before the request so the views exist when the callback calls setData.
        init();

        showLoad();
        // The callback stores both results before setData, because setData reads both fields; the
        // loading indicator shown above is dismissed first.
        FriendImpl.requestPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData data,PersonEx ex) {
                dismissLoad();
                relation = data;
                personExtend = ex;
                setData();
            }
        },targetUid);

        // Starts the location request early so coordinates are likely to be ready by the time the
        // tutor badge is tapped.
        getLocation();
        // Registered here and removed in onDestroy, so download callbacks stop reaching this
        // activity once it is destroyed.
        FileCacheUtil.addDownloadListener(this);//设置下载监听
        // The status bar adjustments are applied only on KITKAT and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setViewFitStatusBar(getWindow(), findViewById(R.id.he_top_layout));
            setLightStatusBar(true);
        }
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so no further download result reaches a destroyed
        // activity.
        FileCacheUtil.removeDownloadListener(this);//移除下载监听
        super.onDestroy();
    }

    private void getLocation() {
        BaiduMapLocalUtils.getInstance(this).startLocation(new BaiduMapLocalUtils.onBaiduMapLocalLocationListener() {
            @Override
            public void onBaiduMapLocalLocation(BDLocation location) {
                // Double.MIN_VALUE is treated as "no fix", so an invalid reading leaves the
                // previous coordinates, initially 0.0, in place.
                if (location.getLongitude() != Double.MIN_VALUE && location.getLatitude() != Double.MIN_VALUE) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }
            }
        });
    }

    /**
     * Fills every view from relation and personExtend; each part falls back to a hidden or empty
     * state when its data is null, so it is correct to call even when the request returned
     * nothing.
     */
    private void setData() {
        if (relation != null) {
            PersonData data = relation.getPersonData();
            // Name priority: the friend remark first, then the nickname (with the real name in
            // parentheses beside it), and the numeric uid only when there is no person data.
            if (!TextUtils.isEmpty(relation.remark))
                name.setText(relation.remark);
            else if (data != null) {
                if (!TextUtils.isEmpty(data.real_name))
                    realName.setText("(" + data.real_name + ")");

                if (!TextUtils.isEmpty(data.nick_name))
                    name.setText(data.nick_name);
            } else
                name.setText(String.valueOf(relation.uid));

            // Any non-zero friend value counts as already being a friend, so the add button is
            // hidden.
            if (relation.friend != 0) {
                addFriend.setVisibility(View.GONE);
            } else
                addFriend.setVisibility(View.VISIBLE);
            // Passes null when there is no person data and leaves the handling of that case to
            // FileCacheForImage.
            FileCacheForImage.DisplayImage(data == null ? null : data.img_thumbnail, userAvatar, new FileCacheForImage.Options());

            // This is reached only when relation is non-null; with no extended data the sex icon
            // is hidden.
            switch (personExtend == null ? -1 : personExtend.gender) {
                case 0:
                    userSex.setVisibility(View.VISIBLE);
                    userSex.setImageResource(R.drawable.female);
                    break;
                case 1:
                    userSex.setVisibility(View.VISIBLE);
                    userSex.setImageResource(R.drawable.man_icon);
                    break;
                default:
                    userSex.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            // With no relation at all, both the add button and the gender icon are hidden.
            addFriend.setVisibility(View.GONE);
            userSex.setVisibility(View.INVISIBLE);
        }
        // A trailing space is appended to a non-empty remark; an empty or missing remark clears
        // the text.
        if (personExtend != null && !TextUtils.isEmpty(personExtend.remark))
            remark.setText(personExtend.remark + " ");
        else
            remark.setText("");

        // The album row is hidden when there is no extended data or the list is null or empty.
        if (personExtend == null || personExtend.albumlist == null || personExtend.albumlist.isEmpty()) {
            albumLayout.setVisibility(View.GONE);
        } else {
            albumLayout.setVisibility(View.VISIBLE);
            // tag counts the urls placed so far; only the first four fill slots, because the
            // switch has no branch for higher values.
            int tag = 0;
            for (String albumUrl : personExtend.albumlist) {
                switch (tag) {
                    case 0:
                        albumimage1.setVisibility(View.VISIBLE);
                        showAlbum(albumimage1, albumUrl);
                        break;
                    case 1:
                        albumimage2.setVisibility(View.VISIBLE);
                        showAlbum(albumimage2, albumUrl);
                        break;
                    case 2:
                        albumimage3.setVisibility(View.VISIBLE);
                        showAlbum(albumimage3, albumUrl);
                        break;
                    case 3:
                        albumimage4.setVisibility(View.VISIBLE);
                        showAlbum(albumimage4, albumUrl);
                        break;
                }
                tag++;
            }
            // Hides the slots that are still unused, e.g. with two urls tag ends at 2, so slots 3
            // and 4 are set to GONE.
            for (; tag < 4; tag++) {
                switch (tag) {
                    case 0:
                        albumimage1.setVisibility(View.GONE);
                        break;
                    case 1:
                        albumimage2.setVisibility(View.GONE);
                        break;
                    case 2:
                        albumimage3.setVisibility(View.GONE);
                        break;
                    case 3:
                        albumimage4.setVisibility(View.GONE);
                        break;
                }
            }
        }
        int amount = 0;
        if(personExtend != null){
            amount = personExtend.closeness_amount;
        }
        // The doubled percent sign prints a literal %, so an amount of 35 shows as "亲密度35%".
        like.setText(String.format(Locale.getDefault(), "亲密度%d%%", amount));
        // -1 stands for "no extended data" and falls to the default branch, which hides the badge.
        int isHomeTutor = personExtend == null ? -1 : personExtend.is_home_tutor;
        switch (isHomeTutor) {
            //1家教老师，2培训机构
            case 1:
                homeTutor.setImageResource(R.drawable.hometeacher);
                homeTutor.setVisibility(View.VISIBLE);
                break;
            case 2:
                homeTutor.setImageResource(R.drawable.department);
                homeTutor.setVisibility(View.VISIBLE);
                break;
            default:
                homeTutor.setVisibility(View.GONE);
                break;
        }

        // With no gifts the list is hidden, and giftList keeps whatever it held before.
        if (personExtend == null || personExtend.gifts == null || personExtend.gifts.size() == 0) {
            gifRecycler.setVisibility(View.GONE);
        } else {
            gifRecycler.setVisibility(View.VISIBLE);
            RecyclerUtil.updateRecycler(giftAdapter, giftList, personExtend.gifts);
        }
    }

    /**
     * The view tag remembers which url the slot is showing, so calling setData again with the same
     * url does not start another download.
     */
    private void showAlbum(ImageView image, String url) {
        // An empty url clears the tag so that a later non-empty url is always loaded, and shows
        // the placeholder.
        if (TextUtils.isEmpty(url)) {
            image.setTag(null);
            image.setImageDrawable(albumDrawable);
            return;
        }
        if (!url.equals(image.getTag())) {
            image.setTag(url);
            FileCacheForImage.DownloadImage(url, image, new FileCacheForImage.SimpleDownCaCheListener(albumDrawable));
        }
    }

    private void init() {
        // Each album thumbnail is a square a quarter of the screen width minus 80dp; e.g. 1080px
        // with 80dp = 240px gives (1080-240)/4 = 210px per side.
        int dimension = ScreenlUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.common_dp_80);
        dimension = dimension / 4;
        userAvatar = (CircleImageView) findViewById(R.id.user_head);
        userAvatar.setBorderColor(0xffffffff);
        userAvatar.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.common_dp_1));
        userSex = (CircleImageView) findViewById(R.id.user_sex);
        name = (TextView) findViewById(R.id.nick_name);
        realName = (TextView) findViewById(R.id.user_name);
        like = (TextView) findViewById(R.id.user_amount);
        remark = (TextView) findViewById(R.id.he_remark_home);
        homeTutor = (ImageView) findViewById(R.id.family_institution_text);
        albumLayout = findViewById(R.id.album_image_layout);
        albumimage1 = (ImageView) findViewById(R.id.album_image_1);
        albumimage2 = (ImageView) findViewById(R.id.album_image_2);
        albumimage3 = (ImageView) findViewById(R.id.album_image_3);
        albumimage4 = (ImageView) findViewById(R.id.album_image_4);

        // The layout params are changed before the first layout pass, so no requestLayout call is
        // needed here.
        albumimage1.getLayoutParams().width = dimension;
        albumimage1.getLayoutParams().height = dimension;
        albumimage2.getLayoutParams().width = dimension;
        albumimage2.getLayoutParams().height = dimension;
        albumimage3.getLayoutParams().width = dimension;
        albumimage3.getLayoutParams().height = dimension;
        albumimage4.getLayoutParams().width = dimension;
        albumimage4.getLayoutParams().height = dimension;
        albumDrawable = ResourcesUtil.getInstance(this).getDefaultImgDrawable();

        addFriend = (Button) findViewById(R.id.addFriend);

        defaultD = getResources().getDrawable(R.drawable.default_commodity1440);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.common_dp_100);

        gifRecycler = (RecyclerView) findViewById(R.id.user_gift_recycler);
        // Horizontal list, not reversed.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        gifRecycler.setLayoutManager(manager);
        giftAdapter = new GiftAdapter();
        gifRecycler.setAdapter(giftAdapter);

        // Every clickable view shares one listener, which getUnDoubleClickListener dispatches by
        // view id.
        userAvatar.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.opration).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.he_publish_growth_layout1).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.album_layout).setOnClickListener(mUnDoubleClickListener);
        addFriend.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.sendMessage).setOnClickListener(mUnDoubleClickListener);
        homeTutor.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Opens the bottom menu of actions on this person; the click handler only calls it when
     * relation is non-null.
     */
    private void getOpration() {
        // The dialog is built once and reused; its listener reads the current relation fields when
        // an item is clicked, so the values stay current.
        if (operateDialog == null) {
            operateDialog = new CommonBottomOperateDialog(this, new String[]{"备注名", "屏蔽他的消息", "不让TA看我发布的", "删除好友", "举报"});
            operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    switch (which) {
                        case 0:
                            // The remark editor is started for a result, and onActivityResult
                            // applies the new remark.
                            Intent intent = new Intent(HecenterActivity.this, HeremaknameActivity.class);
                            intent.putExtra("uid", targetUid);
                            if (relation != null && !TextUtils.isEmpty(relation.remark))
                                intent.putExtra("friend_remark", relation.remark);
                            startActivityForResult(intent, 0);
                            break;
                        case 1:
                            // Sends the opposite of the current flag, e.g. message_allowed 0 sends
                            // is_allowed 1; type 1 marks a message setting.
                            setAvoidDisturb(relation.message_allowed == 0 ? 1 : 0, 1);
                            break;
                        case 2:
                            // The same toggle for the view permission, sent with type 2.
                            setAvoidDisturb(relation.view_allowed == 0 ? 1 : 0, 2);
                            break;
                        case 3:
                            // Deletion only starts after the user confirms in the dialog.
                            CommonDialog.Build(HecenterActivity.this).setMessage("确定删除好友吗？").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deletefriend();
                                }
                            }).showconfirm();
                            break;
                        case 4:
                            Intent intent1 = new Intent();
                            intent1.putExtra("uid", targetUid);
                            intent1.setClass(HecenterActivity.this, HereportfriendActivity.class);
                            HecenterActivity.this.startActivity(intent1);
                            break;
                    }
                }
            });
        }
        operateDialog.show(this);
        // Friends get the full menu with labels that reflect the current flags; non-friends get
        // showOperate(4) instead.
        if (relation != null && relation.friend != 0) {
            operateDialog.showOperate();
            // A non-zero message_allowed offers blocking; zero offers unblocking.
            operateDialog.setText(1, relation.message_allowed != 0 ? "屏蔽TA的消息" : "取消屏蔽");
            operateDialog.setText(2, relation.view_allowed == 0 ? "允许查看我发布的" : "不让TA看我发布的");
        } else
            operateDialog.showOperate(4);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles any request code; the only activity started for a result here is the remark
        // editor, with request code 0.
        if (resultCode == RESULT_OK && data != null) {
            final String remark = data.getExtras().getString("friend_remark");
            if (relation != null) {
                // The in-memory relation is updated at once, and only the remark column is written
                // to the database on DB_THREAD, using a fresh RelationData that carries just the
                // uid and the remark.
                relation.remark = remark;
                final RelationData r = new RelationData();
                r.uid = relation.uid;
                r.remark = remark;
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid).update(r, new String[]{"remark"});
                    }
                });
            }
            // A non-empty remark replaces the name and hides the real name; an empty one restores
            // the nickname and real name from the person data.
            if (!TextUtils.isEmpty(remark)) {
                realName.setVisibility(View.GONE);
                name.setText(remark);
            } else {
                // Without relation or person data the names are left as they are.
                PersonData personData = relation == null ? null : relation.getPersonData();
                if (personData != null && !TextUtils.isEmpty(personData.real_name)) {
                    realName.setVisibility(View.VISIBLE);
                    realName.setText("(" + personData.real_name + ")");
                }
                if (personData != null)
                    name.setText(personData.nick_name);
            }
        }
    }

    /**
     * 删除好友
     */
    private void deletefriend() {
        // Builds the request from the logged-in uid and the target uid; a JSONException is only
        // printed, and no request is sent.
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("uid_friend", targetUid);

            showLoad();
            TcpClient tc = new TcpClient(this, 20, 24, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // A successful call carries an integer in its content; 1 means the server
                    // deleted the friendship.
                    if (result.isSuccessed()) {
                        int res = Integer.parseInt(result.getContent());
                        if (res == 1) {
                            // On success the local traces of this user are removed from the chat
                            // list, the chat database, the friend cache and the contact selection,
                            // and then the page closes.
                            ChatUtils.deleteMessageListForUser(String.valueOf(targetUid));//删除聊天用户相关缓存
                            new ChatDBImpl(getApplicationContext(), BaseData.getInstance(context).uid).deleteInfo("" + targetUid, "" + BaseData.getInstance(HecenterActivity.this).uid);
                            DBCacheImpl.deleteFriend(getApplicationContext(), targetUid);
                            MessageUtil.updateSingleMsgRead(getApplicationContext(), String.valueOf(targetUid));///此方法调用在删除聊天数据之后
                            ContactsSelectedUtils.removeSelected(targetUid);
                            finish();
                        } else {
                            showMessage("删除失败");
                        }

                    } else {
                        // On a failed request the content is shown to the user as the message.
                        showMessage(result.getContent());
                    }
                }
            });
            tc.start();

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * which is the is_allowed value to send and type selects the setting (1 for messages, 2 for
     * viewing); type is also passed as an extra, so the reply knows which flag to flip.
     */
    private void setAvoidDisturb(final int which, final int type) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid1", BaseData.getInstance(this).uid);
            json.put("uid2", targetUid);
            json.put("type", type);
            json.put("is_allowed", which);

            showLoad();

            // The fifth argument is the type value, which the callback reads back through
            // result.getExtend().
            TcpClient tc = new TcpClient(this, 20, 31, json.toString(), type,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                // res stays 0 when the content is not JSON or has no numeric
                                // "res", so such a reply counts as a failure.
                                int res = 0;
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    res = Integer.parseInt(json.optString("res"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (res == 1) {
                                    if (relation != null) {
                                        // The flipped flag is the one matching the request type;
                                        // the local value is toggled instead of set to the value
                                        // sent, which matches as long as the local flag was
                                        // current.
                                        if ((int) result.getExtend() == 1) {
                                            if (relation.message_allowed != 0)
                                                relation.message_allowed = 0;
                                            else
                                                relation.message_allowed = 1;
                                            // Only the changed column is written, through a
                                            // RelationData holding just the uid and that flag.
                                            final RelationData r = new RelationData();
                                            r.uid = relation.uid;
                                            r.message_allowed = relation.message_allowed;
                                            DBUtils.DB_THREAD.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid).update(r, new String[]{"message_allowed"});
                                                }
                                            });
                                        } else {
                                            if (relation.view_allowed != 0)
                                                relation.view_allowed = 0;
                                            else
                                                relation.view_allowed = 1;
                                            final RelationData r = new RelationData();
                                            r.uid = relation.uid;
                                            r.view_allowed = relation.view_allowed;
                                            DBUtils.DB_THREAD.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid).update(r, new String[]{"view_allowed"});
                                                }
                                            });
                                        }
                                    }
                                    // Success is reported even when relation is null, in which
                                    // case no local state changes.
                                    showMessage("设置成功");
                                } else {
                                    showMessage("设置失败");
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
            tc.start();

        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void result(final String url, final String result) {//网络下载图片后回调
        // An empty result is taken as a failed download; dropping the url from drawableSet lets
        // the next bind try again.
        if (TextUtils.isEmpty(result)) {
            drawableSet.remove(url);
        } else {
            // Decoding runs on a new thread; only the map update and the adapter refresh run on
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable;
                    // GIF files become animated drawables; a failed GIF load yields null and
                    // nothing is cached. Other files are decoded with defaultSize as the target
                    // size.
                    if (FileTypeUtil.isGifFile(result)) {
                        try {
                            drawable = new GifDrawable(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            drawable = null;
                        }
                    } else
                        drawable = new BitmapDrawable(FileCacheForImage.decodeStream(result, defaultSize, defaultSize));
                    final Drawable d = drawable;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The url is removed from the pending set even when decoding failed,
                            // so a later bind can download it again.
                            drawableSet.remove(url);
                            if (d != null) {
                                drawableMap.put(url, d);
                                // The non-empty payload makes onBindViewHolder run only
                                // updatePicture, so the text fields are not rebound.
                                giftAdapter.notifyItemRangeChanged(0, giftAdapter.getItemCount(), 0);//刷新当前所有图片
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void progress(String url, float progress, long run, long all) {//网络下载进度回调
    }

    /**
     * 下载的礼物图片缓存
     */
    private final Map<String, Drawable> drawableMap = new HashMap<>();//缓存drawable
    /**
     * Urls whose download is in progress; updatePicture adds one before each download so the same
     * url is never requested twice at once.
     */
    private final Set<String> drawableSet = new HashSet<>();//记录下载的图片url

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;
                    case R.id.opration:
                        // The operations menu needs relation, because its actions read relation's
                        // flags.
                        if (relation == null)
                            return;
                        getOpration();
                        break;
                    case R.id.he_publish_growth_layout1:
                        Intent intent = new Intent(HecenterActivity.this, GrowthPublishedBySomebodyActivity.class);
                        intent.putExtra("uid", targetUid);
                        startActivity(intent);
                        break;
                    case R.id.family_institution_text:
                        // The badge opens a web page only for a tutor (1) or an institution (2);
                        // any other value returns without navigating.
                        if (personExtend == null)
                            return;

                        ActivityWebIntentData data = new ActivityWebIntentData();
                        switch (personExtend.is_home_tutor) {
                            case 1:
                                data.title = "个人详情";
                                break;
                            case 2:
                                data.title = "机构详情";
                                break;
                            default:
                                return;
                        }
                        // The page gets the training center id, the current coordinates (0.0 if
                        // there is no fix yet), type=0 and the logged-in uid as query parameters.
                        data.url = "file:///android_asset/training/trainingcenterdetail.html?training_center_id=" + personExtend.train_center_id + "&longitude=" + longitude + "&latitude=" + latitude
                                + "&type=0" + "&uid=" + BaseData.getInstance(HecenterActivity.this).uid;
                        WebViewActivity.webActivity(HecenterActivity.this, data);
                        break;
                    case R.id.album_layout:
                        IntentData_album_albumBrowseActivity albumData = new IntentData_album_albumBrowseActivity();
                        albumData.albumType = 0;
                        albumData.targetUid = targetUid;
                        // The album browser gets whatever name the header currently shows: remark,
                        // nickname or uid.
                        albumData.targetName = name.getText().toString();
                        Intent intent5 = new Intent(HecenterActivity.this, Album_activity_albumBrowse.class);
                        intent5.putExtra("IntentData", albumData);
                        startActivity(intent5);
                        break;
                    case R.id.addFriend:
                        Intent intent1 = new Intent();
                        intent1.putExtra("heuid", targetUid);
                        intent1.setClass(HecenterActivity.this, HeaddfriendActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.sendMessage:
                        ActivityChatIntentDataForSingle data1 = new ActivityChatIntentDataForSingle();
                        data1.uid_target = targetUid;
                        Intent intent2 = new Intent(HecenterActivity.this, ChatActivity.class);
                        intent2.putExtra("IntentData", data1);
                        startActivity(intent2);
                        break;
                    // The full picture opens only when both relation and a full-size image url
                    // exist; the thumbnail url is passed along with it.
                    case R.id.user_head:
                        if (relation == null)
                            return;
                        PersonData personData = relation.getPersonData();
                        if (personData == null || TextUtils.isEmpty(personData.img))
                            return;
                        Intent intent4 = new Intent(HecenterActivity.this, PictureActivity.class);
                        intent4.putExtra("url_thumbnail", personData.img_thumbnail);
                        intent4.putExtra("url", personData.img);
                        startActivity(intent4);
                        break;
                }
            }
        };
    }

    /**
     * Holds one gift cell; giftBean is set on each bind, so the click handler always sees the gift
     * currently shown.
     */
    private class GiftHolder extends RecyclerView.ViewHolder {

        private TextView gift_score;
        private TextView gift_name;
        private GifImageView gift_img;
        private PersonEx.Gift giftBean;

        GiftHolder(View itemView) {
            super(itemView);
            gift_score = (TextView) itemView.findViewById(R.id.user_gift_integral);
            gift_name = (TextView) itemView.findViewById(R.id.user_gift_discription);
            RelativeLayout gifLayout = (RelativeLayout) itemView.findViewById(R.id.gift_gif_layout);
            // The GIF view is created in code so it can show either a GifDrawable or a
            // BitmapDrawable from result.
            gift_img = new GifImageView(HecenterActivity.this);
            // The GIF view is added in code and fills the holder layout.
            gifLayout.addView(gift_img, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            itemView.setOnClickListener(new UnDoubleClickListenerEx() {
                @Override
                public void onUnDoubleClick(View v) {
                    // The gift page path comes from the gift's request field, under the asset
                    // root.
                    if (giftBean != null) {
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = "file:///android_asset" + giftBean.request;
                        data.title = giftBean.product_name;
                        Utility.CHECK = true;
                        WebViewActivity.webActivity(HecenterActivity.this, data);
                        // After opening the page, the clicked cell is scrolled fully into view.
                        gifRecycler.smoothScrollToPosition(getLayoutPosition());
                    }
                }
            });
        }
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftHolder> {
        @Override
        public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftHolder(LayoutInflater.from(HecenterActivity.this).inflate(R.layout.activity_he_home_gift, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload, such as the one sent from
            // result, only refreshes the picture.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
            else {
                updatePicture(holder);
            }
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int position) {
            // Binds from giftList, not from personExtend.gifts, so positions match getItemCount.
            PersonEx.Gift giftDes = giftList.get(position);
            holder.giftBean = giftDes;
            // A missing score shows as "0积分"; otherwise the score text is shown followed by 积分.
            if (TextUtils.isEmpty(giftDes.score))
                holder.gift_score.setText("0积分");
            else
                holder.gift_score.setText(String.format(Locale.getDefault(), "%s积分", giftDes.score));
            holder.gift_name.setText(giftDes.product_name); //礼品名称

            updatePicture(holder);
        }

        /**
         * Shows the cached drawable when there is one; otherwise it shows defaultD and starts a
         * download unless one for that url is already pending, and result refreshes the cell
         * later.
         */
        void updatePicture(GiftHolder holder) {
            String img_url = holder.giftBean.product_img;
            // A gift with no image url just shows the placeholder and never starts a download.
            if (TextUtils.isEmpty(img_url))
                holder.gift_img.setImageDrawable(defaultD);
            else {
                Drawable gift_drawable = drawableMap.get(img_url);//判断是否有已缓存的图片
                if (gift_drawable == null) {
                    holder.gift_img.setImageDrawable(defaultD);
                    //判断是否已经在下载该图片，没有下载的话下载
                    if (!drawableSet.contains(img_url)) {
                        drawableSet.add(img_url);
                        FileCacheUtil.DownloadFile(HecenterActivity.this, img_url);
                    }
                } else
                    holder.gift_img.setImageDrawable(gift_drawable);
            }
        }

        @Override
        public int getItemCount() {
            // Counts giftList, which setData keeps in step with the gifts of the current person.
            return giftList.size();
        }
    }
}
