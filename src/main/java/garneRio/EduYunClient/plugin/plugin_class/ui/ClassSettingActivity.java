/*
 * Shows the settings page of one class for the signed-in user and lets them edit the class, leave
 * it or dissolve it. onCreate reads the intent data and the cached class record, builds the views
 * and hides entries based on identityType and class_type, then asks the server for the settings
 * with TCP command 20/8. Every request in this class (settings, SMS switch, quit, dissolve, care
 * list, do-not-disturb) reports to the same class_listener. That listener handles the care-list
 * reply (7/60) itself and sends command-20 replies to operationFunForClass, which branches on the
 * sub-command. The static needUpdate flag is set before opening pages that can change the
 * settings, so the next onResume fetches them again.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatForbidSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SearchChatRecordActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberJoinActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingSchoolInfoActivityIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements the checked-change callback so that one method handles both the SMS-service switch
 * and the do-not-disturb switch, branching on the switch's view id.
 */
public class ClassSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Cached per-user record of this class; it may be null. mode_type 1 means do-not-disturb is
	 * on, and user_identity 2 or lower unlocks the forbid-talk settings. Case 3 in
	 * operationFunForClass updates and persists its mode_type.
	 */
	ClassData classuserdata;
	private ActivityClassSettingIntentData intentData;
	/**
	 * Filled from validate_type in the settings reply. setCheckType shows it as text (values 0 to
	 * 3), and it is passed on to the verification screen.
	 */
	private int checkType;
	private String className;
	private String ownerName;
	private String tel;
	private int is_hiding_class_service;
	private int member_count;
	private String classAddr;
	private String serviceType;
	private String nickName;
	/**
	 * Filled from children_uid. It is only tested for emptiness, to decide whether tapping the
	 * children entry requests the care list.
	 */
	private String childIds;
	private String childStr;
	private String noticeContent;
	private long creator_id;
	private String classCheckName;//班级验口
	/**
	 * 0 means the class has joined no school. This is also the value before the settings reply
	 * arrives. It picks the branch for the school entry, its arrow and the agency entry.
	 */
	private int schoolID;//学校id
	private String schoolName;//学校名称
	/**
	 * Filled from is_solid_school. Any nonzero value makes updateExitBtn hide the exit entry.
	 */
	private int issolidschool;
	/**
	 * Static, so it is shared by every instance of this page. Click handlers set it before opening
	 * web or news pages, and onResume clears it after it has sent a new settings request.
	 */
	private static boolean needUpdate;
	RelativeLayout classCard;
	ImageView classCardIcon;
	RelativeLayout classNews;
	RelativeLayout classMember;
	RelativeLayout classInformation;
	RelativeLayout classStudent;
	RelativeLayout classServer;
	RelativeLayout classMessageService;
	RelativeLayout classSchool;
	RelativeLayout classCheck;
	RelativeLayout setting_class_agency;
	RelativeLayout myCard;
	RelativeLayout myChildren;
	RelativeLayout exitClass;
	RelativeLayout chatRecord;
	RelativeLayout classMyServer;
	RelativeLayout classAlbum;
	RelativeLayout messageClear;


	TextView classCardText;
	TextView setting_class_agency_text;
	TextView classServerText;
	TextView classSchoolText;
	TextView classCheckText;
	TextView myCardText;
	TextView myChildrenText;
	TextView classMembersText;
	TextView quitClassText;
	TextView delectClassText;
	Switch messageSwitch;
	Switch messageServiceSwitch;
	TextView classMessageCount;
	TextView classMessageStatus;
	private View mForbidArrow;
	private TextView mForbidStatusText;
	private String agent_name;
	private String agent_tel;
	private String agent_addr;
	/**
	 * Stays false until the first settings reply has set the SMS switch from code. That setChecked
	 * call fires onCheckedChanged, and this guard stops it from sending a toggle request back to
	 * the server.
	 */
	private boolean hasInit = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init and requestClassSettingInfo, because both read intentData and
		// classuserdata.
		getIntentData();
		setContentView(R.layout.activity_class_setting);
		init();
		requestClassSettingInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches only when a child page flagged a possible change; the flag is reset only after
		// the request has been sent.
		if (needUpdate) {
			requestClassSettingInfo();
			needUpdate =false;
		}
		// Runs on every resume because the forbid-talk screen can change the class's gag state
		// while this page is in the background.
		setGagStatus();
	}

	/**
	 * 设置下次回到本页时是否重新请求班级设置信息
	 * @param need
	 */
	public static void setNeedUpdate(boolean need){
		needUpdate =need;
	}

	protected void getIntentData() {
		// Without this extra, intentData is null and the next line throws a NullPointerException,
		// so callers must always supply it.
		intentData = (ActivityClassSettingIntentData) getIntent().getSerializableExtra("IntentData");
		BaseClass baseClass = DBCacheImpl.getBaseClass(intentData.classID);
		// Classes with class_type 3 keep the user's data in the student cache; all other classes,
		// and a class missing from the cache, use the user cache.
		if(baseClass != null && baseClass.class_type ==3){
			classuserdata = DBCacheImpl.getClassStudentData(intentData.classID);
		}else {
			classuserdata = DBCacheImpl.getClassUserData(intentData.classID);
		}

	}

	private void init() {
		setting_class_agency = findViewById(R.id.setting_class_agency);
		setting_class_agency_text = findViewById(R.id.setting_class_agency_text);
		classCard = (RelativeLayout) findViewById(R.id.setting_class_card);
		classCardIcon = (ImageView) findViewById(R.id.setting_class_card_icon);
		classNews = (RelativeLayout) findViewById(R.id.setting_class_news);
		classMember = (RelativeLayout) findViewById(R.id.setting_class_member);
		classStudent = (RelativeLayout) findViewById(R.id.setting_student_info);
		classInformation = (RelativeLayout) findViewById(R.id.setting_class_information);
		// identityType 3 goes down the parent path: student info and class service are hidden
		// here, while my-service and my-children stay visible.
		if (intentData.identityType ==3) {
			classStudent.setVisibility(View.GONE);
		}
		classServer = (RelativeLayout) findViewById(R.id.setting_class_server);
		if (intentData.identityType ==3) {
			classServer.setVisibility(View.GONE);
		}
		classSchool = (RelativeLayout) findViewById(R.id.setting_school_in);
		classCheck = (RelativeLayout) findViewById(R.id.setting_class_check);
		chatRecord = (RelativeLayout) findViewById(R.id.setting_chat_record_search);
		classMyServer = (RelativeLayout) findViewById(R.id.setting_class_myserver);
		if (intentData.identityType !=3) {
			classMyServer.setVisibility(View.GONE);
		}
		classAlbum = (RelativeLayout) findViewById(R.id.setting_class_album);
		setting_class_agency.setOnClickListener(mUnDoubleClickListener);
		classCard.setOnClickListener(mUnDoubleClickListener);
		classNews.setOnClickListener(mUnDoubleClickListener);
		classMember.setOnClickListener(mUnDoubleClickListener);
		classStudent.setOnClickListener(mUnDoubleClickListener);
		classServer.setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.class_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
		classSchool.setOnClickListener(mUnDoubleClickListener);
		classCheck.setOnClickListener(mUnDoubleClickListener);
		chatRecord.setOnClickListener(mUnDoubleClickListener);
		classMyServer.setOnClickListener(mUnDoubleClickListener);
		classAlbum.setOnClickListener(mUnDoubleClickListener);
		classInformation.setOnClickListener(mUnDoubleClickListener);

		myCard = (RelativeLayout) findViewById(R.id.setting_my_card);
		myChildren = (RelativeLayout) findViewById(R.id.setting_my_children);

		if (intentData.identityType !=3) {
			myChildren.setVisibility(View.GONE);
		}

		messageClear = (RelativeLayout) findViewById(R.id.setting_my_message_clear);
		myCard.setOnClickListener(mUnDoubleClickListener);
		myChildren.setOnClickListener(mUnDoubleClickListener);
		messageClear.setOnClickListener(mUnDoubleClickListener);

		classCardText = (TextView) findViewById(R.id.setting_class_card_text);
		classServerText = (TextView) findViewById(R.id.setting_class_server_text);
		classSchoolText = (TextView) findViewById(R.id.setting_school_in_text);
		classCheckText = (TextView) findViewById(R.id.setting_class_check_text);
		myCardText = (TextView) findViewById(R.id.setting_my_card_text);
		myChildrenText = (TextView) findViewById(R.id.setting_my_children_text);
		classMembersText = (TextView) findViewById(R.id.setting_class_member_text);
		// Below 3 the label reads as member management; 3 and above get the plain member label.
		// The same threshold picks the member screen in the click handler.
		if (intentData.identityType < 3){
			classMembersText.setText(getString(R.string.class_setting_members_manage));
		}else {
			classMembersText.setText(getString(R.string.class_setting_members));
		}

		messageSwitch = (Switch) findViewById(R.id.setting_my_message_switch);
		if (classuserdata != null) {
			// The cached state is applied before the listener is attached on the next line, so
			// showing it does not send a do-not-disturb request.
			messageSwitch.setChecked(classuserdata.mode_type == 1);
		}
		messageSwitch.setOnCheckedChangeListener(this);

		quitClassText = (TextView) findViewById(R.id.class_setting_quit_class_text);
		delectClassText = (TextView) findViewById(R.id.class_setting_delect_class_text);
		// identityType 0 sees the dissolve label; every other identity sees the quit label. The
		// exit dialog and the request it sends follow the same rule.
		if(intentData.identityType == 0) {
			quitClassText.setVisibility(View.GONE);
			delectClassText.setVisibility(View.VISIBLE);
		}else {
			quitClassText.setVisibility(View.VISIBLE);
			delectClassText.setVisibility(View.GONE);
		}
		exitClass = (RelativeLayout) findViewById(R.id.setting_class_exit);
		exitClass.setOnClickListener(mUnDoubleClickListener);

		classMessageService =  findViewById(R.id.class_setting_message_service_panel);
		messageServiceSwitch = (Switch) findViewById(R.id.class_setting_message_service_switch);
		classMessageCount = (TextView) findViewById(R.id.class_setting_message_service_count);
		classMessageStatus = (TextView) findViewById(R.id.class_setting_message_service_status);

		mForbidStatusText = findViewById(R.id.class_setting_forbid_talk_status);
		mForbidArrow = findViewById(R.id.icon_next_forbid);

		// Only identityType 0 can toggle SMS service and see the remaining count; others see a
		// read-only status text that case 8 fills in.
		if (intentData.identityType == 0) {
			messageServiceSwitch.setVisibility(View.VISIBLE);
			classMessageCount.setVisibility(View.VISIBLE);
			classMessageStatus.setVisibility(View.GONE);
		} else {
			messageServiceSwitch.setVisibility(View.GONE);
			classMessageCount.setVisibility(View.GONE);
			classMessageStatus.setVisibility(View.VISIBLE);
		}
		classMessageService.setOnClickListener(mUnDoubleClickListener);
		messageServiceSwitch.setOnCheckedChangeListener(this);

		// Shows the school arrow when the class has a school, or when it has none and the user is
		// identityType 0 and can join one. Otherwise the arrow is hidden, matching the three
		// branches of the school click handler.
		if(schoolID ==0 && intentData.identityType ==0){//未加入学校
			ImageView school_in_next = (ImageView) findViewById(R.id.school_in_next);
			school_in_next.setVisibility(View.VISIBLE);
		}else if(schoolID != 0){//已加入学校
			ImageView school_in_next = (ImageView) findViewById(R.id.school_in_next);
			school_in_next.setVisibility(View.VISIBLE);
		}else {
			ImageView school_in_next = (ImageView) findViewById(R.id.school_in_next);
			school_in_next.setVisibility(View.GONE);
		}

		ImageView class_check_next = (ImageView) findViewById(R.id.class_check_next);
		// The verification arrow appears only for identityType 0 and 1, the same users whose tap
		// opens the verification screen.
		if (intentData.identityType < 2){
			class_check_next.setVisibility(View.VISIBLE);
		}else {
			class_check_next.setVisibility(View.GONE);
		}

		// Runs last, so for classes with a nonzero class_type its hiding overrides any visibility
		// set above by identity.
		hideEntriesForClassType(); // 页面改变
	}

	/**
	 * 页面改变
	 */
	private void hideEntriesForClassType() {
		// 通过classID 获取班级对象
		BaseClass baseClass = DBCacheImpl.getBaseClass(intentData.classID); // 班级对象
		// With no cached class nothing is hidden, and the page shows the entries for an ordinary
		// class.
		if (null == baseClass){ return;}
		if (baseClass.class_type != 0) { // class_type 不为0时隐藏以下入口
			classCard.setClickable(false); // 班级名称禁止点击
			classCardIcon.setVisibility(View.GONE); // 班级图标隐藏
			classAlbum.setVisibility(View.GONE); // 班级相册隐藏
			classStudent.setVisibility(View.GONE); // 学生资料
			classServer.setVisibility(View.GONE); // 班级服务
			classMessageService.setVisibility(View.GONE); // 短信服务
			classCheck.setVisibility(View.GONE); // 班级验证
			myChildren.setVisibility(View.GONE); // 关爱信息（关爱人）
			classMyServer.setVisibility(View.GONE); // 我的服务
			exitClass.setVisibility(View.GONE); // 退出班级
			// Clears the background as well as hiding the exit row. If a later call to
			// updateExitBtn shows the row again, it appears without its background.
			exitClass.setBackgroundResource(0); // 去掉背景
			delectClassText.setVisibility(View.GONE); // 解散班级
			quitClassText.setVisibility(View.GONE); // 退出按钮名称
			classInformation.setVisibility(View.GONE); // 班级信息
		}
	}


	@Override
	public void initTitle() {
		setTitleMiddle("班级资料");
		setDefaultBack();
	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		// One listener serves every clickable entry and branches on the clicked view's id. Entries
		// whose case returns early or is skipped by its condition simply do nothing.
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View view) {
				Intent intent;
				switch (view.getId()) {
					case R.id.setting_class_card:
						intent = new Intent(ClassSettingActivity.this, ClassSettingNoticeActivity.class);
						intent.putExtra("classId", intentData.classID);
						intent.putExtra("pageIdentify", 1);
						startActivity(intent);
						break;
					case R.id.setting_class_agency:
						intent = new Intent(ClassSettingActivity.this, ClassAgencyActivity.class);
						intent.putExtra("agent_name",agent_name);
						intent.putExtra("agent_tel",agent_tel);
						startActivity(intent);
						break;
					case R.id.setting_class_news:
						// identityType 0 and 1 open the editable notice screen; everyone else
						// opens the read-only one. Both get the notice text from the last settings
						// reply.
						if (intentData.identityType < 2){
							intent = new Intent(ClassSettingActivity.this, ClassSettingNewsEditActivity.class);
							intent.putExtra("classID", intentData.classID);
							intent.putExtra("classNews", noticeContent);
							intent.putExtra("identityType", intentData.identityType);
							intent.putExtra("pageIdentify", 0);
							startActivity(intent);
						}else {
							intent = new Intent(ClassSettingActivity.this, ClassSettingNewsActivity.class);
							intent.putExtra("classID", intentData.classID);
							intent.putExtra("classNews", noticeContent);
							intent.putExtra("identityType", intentData.identityType);
							intent.putExtra("pageIdentify", 0);
							startActivity(intent);
						}

						break;
					case R.id.setting_class_member:
						// Below 3 opens the create-side member screen and 3 opens the join-side
						// one. Both receive classID, identityType and groupType.
						if(intentData.identityType < 3){//老师
							intent = new Intent(ClassSettingActivity.this, ClassMemberCreateActivity.class);
							intent.putExtra("classID", intentData.classID);
							intent.putExtra("identityType", intentData.identityType);
							intent.putExtra("groupType", intentData.groupType);
							startActivity(intent);
						}else{//家长
							intent = new Intent(ClassSettingActivity.this, ClassMemberJoinActivity.class);
							intent.putExtra("classID", intentData.classID);
							intent.putExtra("identityType", intentData.identityType);
							intent.putExtra("groupType", intentData.groupType);
							startActivity(intent);
						}
						break;
					case R.id.setting_student_info:
						intent = new Intent(ClassSettingActivity.this, StudentDataActivity.class);
						intent.putExtra("classid", intentData.classID);
						intent.putExtra("creatorid", creator_id);
						startActivity(intent);
						break;
					case R.id.setting_class_server:
						// Users with identityType 2 or higher cannot open class service while it
						// is empty or reads "未设置"; for them the tap does nothing.
						if (intentData.identityType > 1 && (StringFormatUtil.isStringEmpty(serviceType) || serviceType.equals("未设置"))){
							return;
						}
						// Set before leaving, so the service type is fetched again when the user
						// comes back from the web page.
						setNeedUpdate(true);
						ActivityWebIntentData intentData2 = new ActivityWebIntentData();
						// Loads the bundled classservice.html page with the user id, class id and
						// type=0 in its query string.
						intentData2.url = "file:///android_asset/customer/classservice.html?uid=" + BaseData.getInstance(ClassSettingActivity.this).uid
								+ "&classid=" + intentData.classID+"&type=0";
						intentData2.title = "班级服务";
						// Only identityType 0 and 1 get the "重新设置" button, which opens
						// setclassservice.html with the same parameters.
						if (intentData.identityType < 2){
							RightOper right = new RightOper();
							right.rightTitle = "重新设置";
							right.nextTitle = "重新设置";
							right.rightUrl = "/customer/setclassservice.html?uid=" + BaseData.getInstance(ClassSettingActivity.this).uid
									+ "&classid=" + intentData.classID +"&type=0";
							right.rightOperType = 1;
							intentData2.rights.add(right);
						}
						WebViewActivity.webActivity(ClassSettingActivity.this, intentData2);
						break;
					case R.id.setting_school_in:
						// The first branch lets a school-less class's identityType 0 user join a
						// school. The second shows the school details when one is set. Any other
						// user of a school-less class only gets a message.
						if (schoolID == 0 && intentData.identityType == 0){
							ActivityClassEnterSchoolIntentData intentData1 = new ActivityClassEnterSchoolIntentData();
							intentData1.classID = intentData.classID;
							intent = new Intent(ClassSettingActivity.this, ClassEnterSchoolActivity.class);
							intent.putExtra("IntentData", intentData1);
							startActivity(intent);
						}else if(schoolID != 0){
							ActivityClassSettingSchoolInfoActivityIntentData intentData1 = new ActivityClassSettingSchoolInfoActivityIntentData();
							intentData1.schoolID = schoolID;
							intentData1.classID = intentData.classID;
							intentData1.identityType = intentData.identityType;
							intent = new Intent(ClassSettingActivity.this, ClassSettingSchoolInfoActivity.class);
							intent.putExtra("IntentData", intentData1);
							startActivity(intent);
						}else {
							showMessage("该班级未加入任何学校");
						}
						break;
					case R.id.setting_class_check:
						// identityType 2 and above get no action, consistent with the hidden arrow
						// set in init.
						if (intentData.identityType < 2){
							intent = new Intent(ClassSettingActivity.this, ClassSettingCheckActivity.class);
							intent.putExtra("classID", intentData.classID);
							intent.putExtra("checkType", checkType);
							startActivity(intent);
						}
						break;
					case R.id.setting_my_card:
						intent = new Intent(ClassSettingActivity.this, ClassSettingGroupCardActivity.class);
						intent.putExtra("classID", intentData.classID);
						intent.putExtra("uidTarget", BaseData.getInstance(ClassSettingActivity.this).uid);
						intent.putExtra("groupName", nickName);
						intent.putExtra("pageIdentify", 0);
						startActivity(intent);
						break;
					case R.id.setting_my_children:
						// The care list is fetched only for identityType 3 users whose settings
						// reply listed at least one child id. The reply is handled in
						// class_listener.
						if (!StringFormatUtil.isStringEmpty(childIds)&&intentData.identityType == 3) {
							requestLove();
						}
						break;
					case R.id.setting_my_message_clear:
						showDeleteDialog();
						break;
					case R.id.setting_class_exit:

						// identityType 0 is asked to dissolve the class and everyone else to leave
						// it. The confirm action sends the matching request.
						CommonDialog.Build(ClassSettingActivity.this)
								.setTitle("提示")
								.setMessage(intentData.identityType == 0 ?"确定解散该班级吗？":"确定退出该班级吗？")
								.setConfirm(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Checks the network before sending, so an offline confirm
										// shows a message and sends nothing.
										if (!Utility.isNetworkAvailable(ClassSettingActivity.this)) {
											showMessage("网络异常");
											return;
										}

										if(intentData.identityType == 0){
											//解散班级
											requestDeleteClass();
										}else {
											//退出班级
											requestQuitClass();
										}

									}
								}).showconfirm();
						break;
					case R.id.setting_class_myserver:
						// Like the class-service entry, but with a service-rules button and no
						// identity check, since init shows this entry only to identityType 3.
						setNeedUpdate(true);
						ActivityWebIntentData webIntentData = new ActivityWebIntentData();
						webIntentData.url = "file:///android_asset/customer/classservice.html?uid=" + BaseData.getInstance(ClassSettingActivity.this).uid
								+ "&classid=" + intentData.classID+"&type=0";
						webIntentData.title = "班级服务";
						RightOper right = new RightOper();
						right.rightTitle = "服务规则";
						right.nextTitle = "服务规则";
						right.rightUrl = "/customer/classservicerule.html";
						right.rightOperType = 1;
						webIntentData.rights.add(right);
						WebViewActivity.webActivity(ClassSettingActivity.this, webIntentData);
						break;
					case R.id.setting_class_information:
						setNeedUpdate(true);
						EduNewsActivity.goEduNewsActivity(ClassSettingActivity.this,3);
						break;
					case R.id.setting_chat_record_search:
						ActivitySearchChatRecordIntentData intentData1 = new ActivitySearchChatRecordIntentData();
						// The search screen takes the class id as a string target, together with
						// the class chat type.
						intentData1.uid_target = intentData.classID + "";
						intentData1.chat_type = ChatTypeUtils.ChatType.CLASS;
						intent = new Intent(ClassSettingActivity.this, SearchChatRecordActivity.class);
						intent.putExtra("IntentData", intentData1);
						// Started for a result, so that onActivityResult can pass a chosen record
						// back to this page's caller.
						ClassSettingActivity.this.startActivityForResult(intent,ChatActivity.SHOW_RECORD_REQUEST_CODE);
						break;
					case R.id.setting_class_album:
						IntentData_album_albumBrowseActivity entity = new IntentData_album_albumBrowseActivity();
						entity.albumType = 1;
						entity.pageType = 1;
						entity.identity = intentData.identityType;
						entity.classId = intentData.classID;
						entity.targetUid = creator_id;
						// Uses the same naming rule as setClassName; for example, verification
						// name "A" and class name "B" give "A(B)".
						if (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)) {
							entity.className = classCheckName + "(" + className + ")";
						} else if (!StringFormatUtil.isStringEmpty(classCheckName)) {
							entity.className = "" + classCheckName;
						} else {
							entity.className = "" + className;
						}
						Utility.PAGE = false;
						intent = new Intent(ClassSettingActivity.this, Album_activity_albumBrowse.class);
						intent.putExtra("IntentData", entity);
						startActivity(intent);
						break;
					case R.id.class_setting_message_service_panel:
						// Only identityType 0 can open SMS service; for other users the panel only
						// shows status.
						if (intentData.identityType != 0){
							return;
						}
						setNeedUpdate(true);
						ActivityWebIntentData data = new ActivityWebIntentData();
						// When the class name is empty, the class id is sent as class_names
						// instead.
						data.url = "file:///android_asset/customer/classmsg.html?class_ids="+intentData.classID
								+"&class_names="+
								((StringFormatUtil.isStringEmpty(className)?(intentData.classID+""):className))
								+"&uid="+BaseData.getInstance(ClassSettingActivity.this).uid
								+"&type=0";
						data.title = "短信服务";
						WebViewActivity.webActivity(ClassSettingActivity.this, data);
						break;
					case R.id.class_setting_forbid_talk_panel:
						if (classuserdata != null) {
							// Only users with user_identity 2 or lower open the forbid-talk
							// screen; setGagStatus hides their arrow otherwise.
							if (classuserdata.user_identity <= 2) {
								ChatForbidSettingActivity.chatForbid(ClassSettingActivity.this,classuserdata.class_id);
							}
						}
						break;
				}
			}
		};
	}

	final onTcpListener class_listener = new onTcpListener() {
		@Override
		public void onResult(Context context, TcpResult result) {
			// Hides the loading indicator on every reply, including do-not-disturb replies whose
			// request never showed it.
			dismissLoad();
			// A failed result shows its content as the message and skips all further handling,
			// including the sub-command branches.
			if (!result.isSuccessed()) {
				showMessage(result.getContent());
				return;
			}
			// The care-list reply (7/60) is handled here, because operationFun only routes main
			// command 20.
			if(result.getMaincommond() == 7 && result.getSubcommond() == 60){
				try {
					// Cleared first so that repeated taps do not add the same children twice.
					loveList.clear();
					JSONObject j = new JSONObject(result.getContent());
					final JSONArray jsArray = j.getJSONArray("careSelResult");
					System.out.println("jsArray==="+jsArray);
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject jsonObject = jsArray.getJSONObject(i);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
						ChildBean childBean = new ChildBean(jsonObject, sdf);
						loveList.add(childBean);
					}
					// One child opens its detail screen directly with mark 1, several open a list
					// screen, and none shows a failure message.
					if (loveList.size() == 1) {
						Intent intent = new Intent(ClassSettingActivity.this,ChildOprateActivity.class);
						intent.putExtra("mark",1);
						// ChildBean is passed as a Parcelable here and, inside the list, as
						// Serializable below, so the casts need it to be both.
						intent.putExtra("love",(Parcelable) loveList.get(0));
						startActivity(intent);
					}else if (loveList.size() > 1){
						Intent intent = new Intent(ClassSettingActivity.this,ClassSettingMyChildrenActivity.class);
						intent.putExtra("loveList",(Serializable)loveList);
						startActivity(intent);
					}else {
						if (loveList.size()  == 0){
							showMessage("关爱人列表获取失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Still called for care-list replies; main command 7 is ignored there.
			operationFun(result);
		}
	};

	/**
	 * 请求班级设置信息
	 */
	private void requestClassSettingInfo() {
		// Sends command 20/8 with the class id and user id. Case 8 in operationFunForClass parses
		// the reply.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classid", intentData.classID);
			jsonObject.put("uid", BaseData.getInstance(this).uid);
			showLoad();
			HostImpl.getHostInterface(this).startTcp(this, 20, 8, jsonObject.toString(), class_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短信服务
	 */
	private void requestClassSettingMessageService(boolean on){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("class_id", intentData.classID);
			jsonObject.put("uid", BaseData.getInstance(this).uid);
			jsonObject.put("sms_switch", on);
			showLoad();
			// The requested state is passed as the extra object; case 48 reads it back through
			// getExtend to choose its message.
			HostImpl.getHostInterface(this).startTcp(this, 20, 48, jsonObject.toString(), Boolean.valueOf(on), class_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 退出班级请求
	 */
	private void requestQuitClass() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("class_id", intentData.classID);
			jsonObject.put("uid", BaseData.getInstance(this).uid);
			showLoad();
			// Command 20/19; case 19 clears local data and closes related screens on success.
			HostImpl.getHostInterface(this).startTcp(this, 20, 19, jsonObject.toString(), class_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解散班级请求
	 */
	private void requestDeleteClass() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("class_id", intentData.classID);
			jsonObject.put("uid", BaseData.getInstance(this).uid);
			showLoad();
			// Command 20/39; case 39 handles the reply in the same way as quitting.
			HostImpl.getHostInterface(this).startTcp(this, 20, 39, jsonObject.toString(), class_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关爱人列表
	 */
	private List<ChildBean> loveList = new ArrayList<>();
	/**
	 * 获取关爱人列表
	 */
	private void requestLove() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid",BaseData.getInstance(this).uid);
			jsonObject.put("class_id",intentData.classID);
			showLoad();
			// Command 7/60 with user id and class id; the reply is parsed by class_listener into
			// loveList.
			HostImpl.getHostInterface(this).startTcp(this, 7, 60, jsonObject.toString(),
					class_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息免打扰
	 * @param on
	 */
	private void setMsgAvoid(boolean on) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", BaseData.getInstance(ClassSettingActivity.this).uid);
			jsonObject.put("class_id", intentData.classID);
			jsonObject.put("mode_type", on ? 1 : 0);
			// Sends command 20/3 without showing the loading indicator. Case 3 flips the cached
			// mode_type when the server accepts it.
			HostImpl.getHostInterface(ClassSettingActivity.this).startTcp(ClassSettingActivity.this,
					20, 3, jsonObject.toString(), class_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void operationFun(TcpResult tcpResult) {
		// Only main command 20 is routed; replies under any other main command are ignored here.
		switch (tcpResult.getMaincommond()){
			case 20:
				operationFunForClass(tcpResult);
				break;
		}
	}
	private void operationFunForClass(TcpResult tcpResult){
		int status;
		switch (tcpResult.getSubcommond()){
			case 19 :
				try {
					// The reply is expected to be a plain integer. Only 1 counts as success, and
					// anything unparsable is treated as 0, which shows the failure message.
					status = Integer.valueOf(tcpResult.getContent());
				} catch (Exception e) {
					status = 0;
					e.printStackTrace();
				}
				if (status != 1) {
					showMessage("操作失败");
				} else {
					showMessage("退出班级成功");
					//更新群信息,消息表
					MessageUtil.updateGroupMsgRead(ClassSettingActivity.this, String.valueOf(intentData.classID));
					//修改用户缓存
					if (classuserdata != null) {
						// Removes this class from the user's cached classes so that other screens
						// stop listing it.
						DBCacheImpl.deleteUserClass(ClassSettingActivity.this,classuserdata.class_id); // 修改缓存
					}
					//清除聊天记录
					new ChatDBImpl(ClassSettingActivity.this, BaseData.getInstance(ClassSettingActivity.this).uid).deleteGroupInfo(intentData.classID+"",BaseData.getInstance(ClassSettingActivity.this).uid+"");
					// Clears the in-memory message list for this group, after the chat records
					// above were removed from the database.
					ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
					// Closes chat, member and class-detail screens that show this class before
					// finishing this page.
					ActivityListUtil.finishActivity(this,ChatActivity.class);//销毁群聊天界面
					ActivityListUtil.finishActivity(this, ClassMemberActivity.class);
					ActivityListUtil.finishActivity(this, ClassDetailActivity.class);
					finish();
				}
				break;
			case 8:
				try {
					JSONObject content = new JSONObject(tcpResult.getContent());
					// optInt gives 0 when the key is absent, which setCheckType shows as the
					// no-verification text.
					checkType = content.optInt("validate_type");
					className = content.optString("name");
					// Empty values are turned into "" so that later concatenation and setText
					// never receive null.
					if(StringFormatUtil.isStringEmpty(className)){
						className = "";
					}
					creator_id = content.optLong("creator");
					// Checked with isNull because optString turns a JSON null into the text
					// "null", which would otherwise show up in the class name.
					if (content.isNull("class_check_name")){ // isNull 检查json中的这个 key对应的 值是否为空 空为true
						classCheckName ="";
					}else {
						classCheckName = content.optString("class_check_name");
					}
					schoolID = content.optInt("school_id");
					schoolName = content.optString("school_name");
					if(StringFormatUtil.isStringEmpty(schoolName)){
						schoolName = "";
					}
					nickName = content.optString("nickname");
					if(StringFormatUtil.isStringEmpty(nickName)){
						nickName = "";
					}
					noticeContent = content.optString("topic");
					if(StringFormatUtil.isStringEmpty(noticeContent)){
						noticeContent = "";
					}
					childIds = content.optString("children_uid");
					if(StringFormatUtil.isStringEmpty(childIds)){
						childIds = "";
					}
					childStr = content.optString("children");
					if (StringFormatUtil.isStringEmpty(childStr)) {
						childStr = "";
					}
					ownerName = content.optString("real_name");
					tel = content.optString("tel");
					serviceType = content.optString("service_type");
					if(StringFormatUtil.isStringEmpty(serviceType)){
						serviceType = "";
					}
					classAddr = content.optString("class_address");
					if(StringFormatUtil.isStringEmpty(classAddr)){
						classAddr = "";
					}
					member_count = content.optInt("member_count");
					// identityType 0 gets the remaining SMS count and the switch state. Setting
					// the switch here fires onCheckedChanged, which sends nothing until hasInit is
					// set on the next line.
					if(intentData.identityType == 0){
						classMessageCount.setText("(剩余" + content.optInt("remain_sms_count") + "条)");
						messageServiceSwitch.setChecked(content.optBoolean("sms_switch"));
                        hasInit = true;
					}else{
						if(content.optBoolean("sms_switch")){
							classMessageStatus.setText("短信已开启");
						}else{
							classMessageStatus.setText("未开启");
						}
					}


					// When the reply says is_student is 1, the children entry is hidden whatever
					// identityType allowed.
					int is_student = content.optInt("is_student");
					if (is_student == 1) {
						myChildren.setVisibility(View.GONE);
					}
					issolidschool = content.optInt("is_solid_school");
					is_hiding_class_service = content.optInt("is_hiding_class_service");
					// A value of 1 hides both service entries, overriding the identity rules from
					// init.
					if (is_hiding_class_service == 1){
						classServer.setVisibility(View.GONE);
						classMyServer.setVisibility(View.GONE);
					}

					agent_name = content.optString("agent_name");
					if(StringFormatUtil.isStringEmpty(agent_name)){
						agent_name = "";
					}
					setting_class_agency_text.setText(agent_name);
					agent_tel = content.optString("agent_tel");
					if(StringFormatUtil.isStringEmpty(agent_tel)){
						agent_tel = "";
					}
					agent_addr = content.optString("agent_addr");
					if(StringFormatUtil.isStringEmpty(agent_addr)){
						agent_addr = "";
					}
					// The gag state is written to the class cache first, because setGagStatus
					// reads it from there rather than from this reply.
					DBCacheImpl.setClassGagState(this,intentData.classID,content.optInt("is_gag"));
					setGagStatus();

					// Refreshes every view from the fields parsed above, so these calls must
					// follow the parsing.
					setCheckType();
					setClassName();
					setSchoolName();
					setNickName();
					setChildName();
					setServiceType();
					updateExitBtn();
					setAgency();
					// Runs after the other view updates, so these entries stay hidden in that
					// build whatever the reply said.
					if (EduYunClientApp.isShanxi()){
						classInformation.setVisibility(View.GONE);
						classMessageService.setVisibility(View.GONE);
						setting_class_agency.setVisibility(View.GONE);
						classMyServer.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 39:
				try {
					status = Integer.valueOf(tcpResult.getContent());
				} catch (Exception e) {
					status = 0;
					e.printStackTrace();
				}
				// Uses the same status rule as quitting: only the integer 1 counts as success.
				if (status != 1) {
					showMessage("操作失败");
				} else {
					showMessage("解散班级成功");
					//更新群信息,消息表
					MessageUtil.updateGroupMsgRead(ClassSettingActivity.this, String.valueOf(intentData.classID));

					//修改用户缓存
					if (classuserdata != null) {
						DBCacheImpl.deleteUserClass(ClassSettingActivity.this,classuserdata.class_id);
					}

					//清除聊天记录
					ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
					ActivityListUtil.finishActivity(this,ChatActivity.class);//销毁群聊天界面
					ActivityListUtil.finishActivity(this, ClassMemberActivity.class);
					ActivityListUtil.finishActivity(this, ClassDetailActivity.class);
					finish();
				}
				break;
			case 48:
				try {
					status = Integer.valueOf(tcpResult.getContent());
				} catch (Exception e) {
					status = 0;
					e.printStackTrace();
				}
				// Success and failure messages are both chosen by the requested state that
				// requestClassSettingMessageService passed as the extra.
				if(status == 1){
					if(tcpResult.getExtend() != null){
						if((Boolean)tcpResult.getExtend()){
                            showMessage("短信服务已开启");
						}else{
                            showMessage("短信服务已关闭");
						}
					}
				}else{
                    if((Boolean)tcpResult.getExtend()){
                        showMessage("短信服务开启失败");
                    }else{
                        showMessage("短信服务关闭失败");
                    }
				}
				break;
			case 3: // 消息免打扰
				// Starts at 0, so a reply that cannot be parsed counts as failure.
				int oper_status = 0;
				try {
					oper_status = Integer.valueOf(tcpResult.getContent());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (oper_status == 1) {
					if (null == classuserdata) {
						return;
					}
					// Flips the cached value instead of reading the switch. For example, with
					// mode_type 0, turning the switch on and getting reply 1 stores mode_type 1
					// and shows the "on" message.
					if (classuserdata.mode_type == 1) {
						classuserdata.mode_type = 0;
						showMessage("消息免打扰已关闭");
					} else {
						classuserdata.mode_type = 1;
						showMessage("消息免打扰已开启");
					}

					// The mode_type column is written on the database thread, away from the UI
					// thread.
					DBUtils.DB_THREAD.execute(new Runnable() {
						@Override
						public void run() {
							new ClassDataDBImpl(ClassSettingActivity.this, BaseData.getInstance(ClassSettingActivity.this).uid)
									.update(classuserdata, new String[]{"mode_type"});
						}
					});
				} else {
					showMessage("设置失败");
					//显示原状态
					if (classuserdata != null) {
						// On failure, the switch is reset to the cached state.
						messageSwitch.setChecked(classuserdata.mode_type == 1);
					}
				}

				break;
		}
	}

	/**
	 * Follows the same three-way rule as the school arrow: visible when a school is set, or when
	 * none is set and the user is identityType 0.
	 */
	private void setAgency() {
		if(schoolID ==0 && intentData.identityType ==0){//未加入学校
			setting_class_agency.setVisibility(View.VISIBLE);
		}else if(schoolID != 0){//已加入学校
			setting_class_agency.setVisibility(View.VISIBLE);
		}else {
			setting_class_agency.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the row keeps its layout while users with user_identity
	 * above 2 see no arrow. The click handler also ignores those users.
	 */
	private void setGagStatus() {
		if (classuserdata != null) {
			BaseClass class_data = classuserdata.getBaseClass();
			boolean isGag = class_data != null && class_data.is_gag != 0;
			mForbidStatusText.setText(isGag ? "已开启" : "关闭");
			mForbidArrow.setVisibility(classuserdata.user_identity > 2 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Joins the verification name and the class name as "check(class)" when both are present;
	 * otherwise one of them is used alone.
	 */
	private void setClassName(){
		String ss;
		if(!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)){
			ss = classCheckName + "(" + className + ")";
		}else if(!StringFormatUtil.isStringEmpty(classCheckName)){
			ss = ""+classCheckName;
		}else {
			ss = ""+className;
		}
		classCardText.setText(ss);
	}
	private void setSchoolName(){
		// An empty school name shows the no-school text instead of a blank row.
		if (TextUtils.isEmpty(schoolName)) {
			classSchoolText.setText("暂无加入的学校");
		} else {
			classSchoolText.setText(schoolName);
		}
	}
	private void setNickName(){
		myCardText.setText(nickName);
	}
	private void setChildName(){
		myChildrenText.setText(childStr);
	}
	private void setServiceType(){
		classServerText.setText(serviceType);
	}

	/**
	 * The exit row is shown only for a class that is not a solid school and whose cached
	 * class_type is 0 or unknown.
	 */
	private void updateExitBtn(){
		//根据issolidschool修改退出按钮
		BaseClass baseClass = DBCacheImpl.getBaseClass(intentData.classID);
		if (issolidschool == 0 && (baseClass == null || baseClass.class_type == 0)){
			exitClass.setVisibility(View.VISIBLE);
		}else {
			exitClass.setVisibility(View.GONE);
		}
	}
	/**
	 * Any checkType outside 0 to 3 leaves the text as it was.
	 */
	private void setCheckType(){
		switch (checkType){
			case 0:
				classCheckText.setText(getString(R.string.class_setting_check_noneed));
				break;
			case 1:
				classCheckText.setText(getString(R.string.class_setting_check_open));
				break;
			case 2:
				classCheckText.setText(getString(R.string.class_setting_check_refuse));
				break;
			case 3:
				classCheckText.setText(getString(R.string.class_setting_check_hide));
				break;
		}
	}

	/**
	 * After confirmation, removes this group's chat records from the local database and from the
	 * in-memory list. No server request is sent.
	 */
	private void showDeleteDialog() {
		CommonDialog.Build(this)
				.setTitle("提示")
				.setMessage("聊天记录清空后不可恢复")
				.setConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMessage("聊天记录已清空");
						new ChatDBImpl(ClassSettingActivity.this, BaseData.getInstance(ClassSettingActivity.this).uid).deleteGroupInfo(intentData.classID+"",BaseData.getInstance(ClassSettingActivity.this).uid+"");
						ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
					}
				})
				.showconfirm();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.class_setting_message_service_switch:
				// Ignores changes made from code before the first settings reply; see hasInit.
				if (!hasInit){return;}
				requestClassSettingMessageService(isChecked);
				break;
			case R.id.setting_my_message_switch:
				// Every change sends a request, including the switch reset done by case 3 after a
				// failed reply.
				setMsgAvoid(isChecked);
				break;
			default:
				break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes a record chosen in chat search back to this page's caller unchanged and closes
		// this page, so the caller can jump to that message.
		if (resultCode == RESULT_OK && requestCode == ChatActivity.SHOW_RECORD_REQUEST_CODE && data != null) {
			setResult(RESULT_OK,data);
			finish();
		}
	}

}
