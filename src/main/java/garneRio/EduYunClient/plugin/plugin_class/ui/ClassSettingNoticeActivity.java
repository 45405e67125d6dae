/*
 * Shows the business card of a class or group, chosen by the pageIdentify extra, and lets a
 * privileged user open the edit screen or post a notice. On every start the screen sends TCP
 * request 20/5 through getBusinessCard. get_listener parses the reply into cardInfo. getData then
 * turns cardInfo into display strings, and init binds those strings to the views and draws the QR
 * code. A static instance lets other screens push a new name or address while this one is alive.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.BusinessCardInfo;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassSettingNoticeActivity extends BaseTitleActivity {
    /**
     * View references stay null until init runs after the first successful reply, so anything
     * touching them must wait for that reply.
     */
    private TextView classIDText, className,classAddress,classOwner,classState,notice,share;
    private ImageView iv_approve;
    /**
     * Display strings filled by getData from cardInfo. classCheckName holds the server "name" and
     * classNameStr holds "class_remark".
     */
    private String classIDStr, classAddr,classNameStr,ownerState,ownerTelStr,ownerNameStr,classCheckName;
    BusinessCardInfo cardInfo = new BusinessCardInfo();
    private int classID,identityType,pageIdentify;
    /**
     * Set in onCreate and cleared in onDestroy so the static setters can reach the live screen.
     * Between those two calls it is also the Context passed to the QR string helpers.
     */
    private static ClassSettingNoticeActivity instance;
    ImageView qrImage;
    private int member_count;
    /**
     * Built in init from classID and pageIdentify; used both as the QR code content and as the
     * class share link.
     */
    String shareUrl ;//分享路径
    /**
     * Created lazily on the first share tap and then reused, so the share entity it holds keeps
     * the values from that first tap.
     */
    ShareUtil uMmanager;
    BaseData baseData;// 登录信息
    private NetWorkUtilsInterface hostNetWorkInterface;//请求url
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to 0 when absent, which means an unknown class id and the group
        // layout.
        classID = getIntent().getIntExtra("classId", 0);
        pageIdentify = getIntent().getIntExtra("pageIdentify",0);//0群组，1班级
        setContentView(R.layout.activity_class_setting_notice);
        ClassSettingNoticeActivity.instance = this;
        hostNetWorkInterface = NetWorkUtilsImpl.getNetWorkInterface(this);
    }

    /**
     * Resolves the img tags that init puts into the member line. The src attribute must be a
     * numeric resource id, because it goes through Integer.parseInt and then getDrawable. Bounds
     * are set to the intrinsic size so Html.fromHtml can lay the image out inline.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int aInt = Integer.parseInt(source);
            drawable = getResources().getDrawable(aInt);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    /**
     * Handles only main command 20 with sub command 5 and ignores every other result. The loading
     * indicator is dismissed whether the request succeeds or fails, but the views are filled only
     * on success.
     */
    final onTcpListener get_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null){
                return;
            }
            if (result.getMaincommond() == 20 && result.getSubcommond() == 5){
                dismissLoad();
                if (result.isSuccessed()){
                    try {
                        // 获取名片信息
                        JSONObject object = new JSONObject(result.getContent());
                        cardInfo.topic = object.getString("topic");//职务
                        cardInfo.member_count = object.getInt("member_count");
                        cardInfo.tel = object.getString("tel");
                        cardInfo.create_uid = object.getLong("create_uid");
                        cardInfo.qr_code = object.getString("qr_code");
                        cardInfo.addr = object.getString("addr");//地址
                        cardInfo.user_identity = object.getInt("user_identity");
                        cardInfo.class_remark = object.getString("class_remark");
                        cardInfo.class_id = object.getInt("class_id");
                        cardInfo.flag = object.getInt("flag");
                        cardInfo.create_date = object.getString("create_date");
                        cardInfo.validate_type = object.getInt("validate_type");
                        cardInfo.is_solid_school = object.getInt("is_solid_school");
                        cardInfo.class_name = object.getString("name");
                        cardInfo.class_type = object.getInt("class_type");
                        cardInfo.is_validated = object.getInt("is_validated");// 0:未认证；1:认证
                        cardInfo.creator_name = object.getString("creator_name");
                        cardInfo.is_full = object.getInt("is_full");
                        // getData has to run before init, because init reads only the derived
                        // fields and not cardInfo directly, except for is_validated.
                        getData();
                        init();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };



    @Override
    public void onDestroy() {
        ClassSettingNoticeActivity.instance = null;
        super.onDestroy();
    }
    /**
     * Called from other screens after the remark is edited. The classNameStr null check skips the
     * update until the first card has loaded, and the rebuilt label uses the same name(remark)
     * rule as init.
     */
    public static void setUpdateName(String Name){
        if (instance == null || instance.classNameStr == null)return;
        instance.classNameStr = Name;
        String classNameStra;
        // With name "A" and remark "B" the label becomes "A(B)". An empty remark gives "A", and an
        // empty name gives just the remark.
        if (!StringFormatUtil.isStringEmpty(instance.classCheckName) && !StringFormatUtil.isStringEmpty(Name)) {
            classNameStra = instance.classCheckName + "(" + Name + ")";
        } else if (!StringFormatUtil.isStringEmpty(instance.classCheckName)) {
            classNameStra = "" + instance.classCheckName;
        } else {
            classNameStra = "" + Name;
        }
        // Plain setText is used here, so the member count and certification image added by init
        // are dropped from the label.
        instance.className.setText(classNameStra);
    }
    public static void setUpdateAddress(String classAddr){
        if (instance == null || instance.classAddress == null)return;
        instance.classAddress.setText(classAddr);
    }
    private void getData(){
        // The class id from the intent is shown with a "No." prefix; the id in the reply is not
        // used for this.
        classIDStr = "No." + classID;
        identityType = cardInfo.user_identity;
        classCheckName = cardInfo.class_name;
        classNameStr = cardInfo.class_remark;
        classAddr = cardInfo.addr;
        ownerNameStr = cardInfo.creator_name;
        ownerState = cardInfo.topic;
        // Empty name and tel are normalised to "" so the length check and the equals("0") test in
        // init cannot hit null.
        if (StringFormatUtil.isStringEmpty(ownerNameStr)) {
            ownerNameStr = "";
        }
        ownerTelStr = cardInfo.tel;
        if (StringFormatUtil.isStringEmpty(ownerTelStr)) {
            ownerTelStr = "";
        }
        // Numbers longer than 6 characters have four characters masked, centred. For "12345678901"
        // (length 11): (11-4)/2 = 3, so the result is "123" + "****" + substring(7), which gives
        // "123****8901". Numbers of 6 characters or fewer are shown unchanged.
        if (ownerTelStr.length() > 6) {
            ownerTelStr = ownerTelStr.substring(0,(ownerTelStr.length() - 4) / 2) + "****" +
                    ownerTelStr.substring((ownerTelStr.length() - 4) / 2 + 4);
        }
        member_count=cardInfo.member_count;
    }
    private void init(){
        // identityType below 2 shows the right title button. onClickRight applies the same test
        // before opening the editor.
        if (identityType < 2){
            setTitleRight(getString(R.string.class_setting_notice_right));
        }
        classIDText = (TextView) findViewById(R.id.class_setting_notice_id);
        classIDText.setText(classIDStr);
        className = (TextView) findViewById(R.id.class_setting_notice_classname);
        String classNameStra;
        if (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(classNameStr)) {
            classNameStra = classCheckName + "(" + classNameStr + ")";
        } else if (!StringFormatUtil.isStringEmpty(classCheckName)) {
            classNameStra = "" + classCheckName;
        } else {
            classNameStra = "" + classNameStr;
        }
        iv_approve=findViewById(R.id.iv_approve);
        String name;
        // Only classes (pageIdentify 1) show the certification badge. For a validated class an
        // inline img tag is added, which imageGetter resolves, and the member count is shown over
        // a fixed 100.
        if (pageIdentify==1){
            if(cardInfo.is_validated==0) {
                name = classNameStra +" [" + member_count + "/100]";
                iv_approve.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.stu_uncertification));
            }else{
                name = classNameStra+" <" + "img src=\"2131230995\" />[" + member_count + "/100]";
                iv_approve.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.stu_certification));
            }
        }else{
            name = classNameStra +" [" + member_count + "/100]";
            iv_approve.setVisibility(View.GONE);
        }
        // The text is parsed as HTML so the img tag becomes a drawable. The name and remark are
        // inserted unescaped, so any markup characters in them are interpreted as HTML too.
        className.setText(Html.fromHtml(name,imageGetter,null));//成员显示
        classAddress = (TextView) findViewById(R.id.class_setting_notice_class_address);
        if (!StringFormatUtil.isStringEmpty(classAddr)) {
            classAddress.setText(classAddr);
        }else{
            classAddress.setText("未设置");
        }
        classOwner = (TextView) findViewById(R.id.class_setting_notice_owner_info);
        // A tel of exactly "0" is treated as absent and only the owner name is shown. Otherwise
        // the name and number are joined by a full-width space.
        if (!ownerTelStr.equals("0")) {
            classOwner.setText(ownerNameStr + "　" + ownerTelStr);
        }else {
            classOwner.setText(ownerNameStr);
        }
        classState = (TextView) findViewById(R.id.class_setting_notice_owner_state);
        if (!StringFormatUtil.isStringEmpty(ownerState)) {
            classState.setText(ownerState);
        }else{
            classState.setText("未设置");
        }
        notice = (TextView) findViewById(R.id.class_setting_notice_some);
        share = (TextView) findViewById(R.id.class_setting_notice_shared);
        // Both views share the listener from getUnDoubleClickListener, which switches on the view
        // id.
        notice.setOnClickListener(mUnDoubleClickListener);
        share.setOnClickListener(mUnDoubleClickListener);
        qrImage = (ImageView) findViewById(R.id.class_setting_notice_qrcode);
        //二维码内容：班级或群组
        if (pageIdentify==1){
            shareUrl = QR_StrUtil.getClassQrStr(instance,classID);
        }else{
            shareUrl = QR_StrUtil.getGroupQrStr(instance,classID);
        }
        // The QR bitmap is generated with the cached file path derived from the share string. When
        // generation returns null, the image view keeps whatever it showed before.
        int qr_width = this.getResources().getDimensionPixelSize(R.dimen.common_dp_200);
        String url = shareUrl;
        String generatedFileFullPath = FileCacheUtil.getDownloadFilePath(this, url);
        Bitmap qrcode = CommonUtilsManager.getQRCodeBitmap(url, generatedFileFullPath);
        if (qrcode != null) {
            qrImage.setImageBitmap(qrcode);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch(v.getId()){
                    case R.id.class_setting_notice_shared:
                        //分享中心
                        if (uMmanager == null){
                            uMmanager = mHostInterface.getShareUtil(ClassSettingNoticeActivity.this);
                            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                            if (pageIdentify==1){
                                entity.url = shareUrl;
                                entity.title = classNameStr + "【" + classID + "】";
                                entity.content = "我们都在班里，等您来加入哦~在这里，成长和学习变成了一件轻松的事，还有更多有趣的功能尽在世纪守护手机客户端http://app.example";
                            }else{
                                baseData = BaseData.getInstance(ClassSettingNoticeActivity.this);
                                // The group link joins the plugin share base, the logged-in uid
                                // and the group id in that order.
                                entity.url = hostNetWorkInterface.getWebPluginShareChatGroup() + baseData.uid+ "&group_id=" + classID;
                                entity.title = classNameStr + "【" + classID + "】";
                                entity.content = "这是\""+classNameStr+"\"的群组号哟，快来加入吧，就差你了！";
                            }
                            uMmanager.setShare(entity);
                        }
                        uMmanager.openShare();
                        break;
                    case R.id.class_setting_notice_some:
                        //发布通知
                        ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
                        // The notice editor receives only the id and type; it gets no names from
                        // this screen.
                        data.ClassID = classID;
                        data.groupType=pageIdentify;
                        Intent intent = new Intent(ClassSettingNoticeActivity.this,ClassCreateSendNoticeActivity.class);
                        intent.putExtra("IntentData", data);
                        ClassSettingNoticeActivity.this.startActivity(intent);
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The card is fetched again on every onStart, so returning from the edit screen reloads
        // the data and init runs again on the same views.
        if (Utility.isNetworkAvailable(this)) {
            getBusinessCard();
        } else {
            this.showMessage("网络异常");
        }
    }

    @Override
    public void initTitle() {
        if (pageIdentify==1){
            setTitleMiddle(getString(R.string.class_setting_notice));
        }else{
            setTitleMiddle("群名片");
        }
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        onBack();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }


    public void onBack() {
        // Utility.PAGE_TYPE is a static flag. When it is set, going back first opens the matching
        // contacts list (class or group) and closes ContactsMoreActivity. The flag is then cleared
        // so that only one back press takes this route.
        if (Utility.PAGE_TYPE == true) {
            if (pageIdentify == 1) {
                Intent intent = new Intent(this, ContactsClassActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ContactsGroupActivity.class);
                startActivity(intent);
            }
            ActivityListUtil.finishActivity(this,ContactsMoreActivity.class);
            this.finish();
            Utility.PAGE_TYPE = false;
        } else
            this.finish();
    }

    @Override
    public void onClickRight() {
        if (identityType < 2){
            Intent intent = new Intent(this, ClassSettingNoticeEditActivity.class);
            intent.putExtra("className",classNameStr);
            intent.putExtra("classCheckName",classCheckName);
            intent.putExtra("classID",classID);
            // The address is read from the view, not from classAddr, so a value pushed in through
            // setUpdateAddress is passed on. Before a successful load classAddress is still null.
            intent.putExtra("classAddr", classAddress.getText().toString());
            // is_validated is sent as a boolean: any non-zero value counts as validated.
            intent.putExtra("is_validated",cardInfo.is_validated != 0);
            intent.putExtra("pageIdentify",pageIdentify);
            startActivity(intent);
        }
    }

    /**
     * 获取名片
     */
    public void getBusinessCard(){
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", this.classID);
            json.put("uid", BaseData.getInstance(this).uid);
            // The request asks for command 20/5 for this class and user. showLoad is called just
            // before sending and is cleared only inside get_listener.
            json.put("is_invited", "1");
            this.showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 5, json.toString(), get_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
