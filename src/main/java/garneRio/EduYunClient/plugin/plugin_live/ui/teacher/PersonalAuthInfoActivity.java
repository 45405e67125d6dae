/*
 * Runs a five-step form for a teacher's personal authentication. A RadioGroup of step buttons
 * picks which of five fragments is shown in one container. The title bar's right button checks the
 * shared Common.authEntity for the current step before moving on. Steps change only when a button
 * is checked: onCheckedChanged calls selectTab, which records select, hides the created fragments
 * and adds or shows the chosen one. At step five, the right button leads to a dialog, and
 * applyForLive sends authEntity as JSON over TCP. A positive "res" clears the locally cached
 * tables and opens PersonalAutherizedActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnCheckedListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepFive;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepFour;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepOne;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepThree;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment.FragmentStepTwo;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveListUtil;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.AuthTipDialog;
import garneRio.EduYunClient.support.db.dbdata.live.certification.AuthDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;

/**
 * Listens to its own step RadioGroup, so checking a button in code (as onClickRight and back do)
 * runs the same path as a tap.
 */
public class PersonalAuthInfoActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Current step, 1 to 5, compared against the constants below. selectTab is the only writer, so
     * it always matches the fragment last shown.
     */
    private int select = 1;
    private RadioGroup mRg_step;
    private RadioButton mRadioButton_one, mRadioButton_two, mRadioButton_three, mRadioButton_four, mRadioButton_five;
    private final static int FIRST = 1, TWO = 2, Three = 3, Four = 4, Five = 5;
    private FragmentManager mFsm;
    private FragmentStepTwo mFragmentStepTwo;
    private FragmentStepThree mFragmentStepThree;
    private FragmentStepFour mFragmentStepFour;
    private FragmentStepFive mFragmentStepFive;
    private AuthDBImpl authDB;
    private RewardDBImpl rewardDB;
    private EducationDBImpl educationDB;
    /**
     * Entity passed in by the caller. Its status picks the mode (1, 2 or 3) in onClickRight, back
     * and selectTab, and its fields are the baseline that compareChange checks the edited
     * authEntity against.
     */
    private TeacherDetailEntity mTeacher;
    private FragmentStepOne mFragmentStepOne;
    /**
     * Created only at step five in status 1, each time the right button is pressed there.
     */
    private AuthTipDialog authDialog;

    /**
     * Reads the intent, restores any fragments after recreation, then wires the step buttons;
     * initView must come last because it triggers the first selectTab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // The three cache helpers are keyed by the logged-in uid, so cached drafts belong to one
        // account.
        authDB = AuthDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        rewardDB = RewardDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        educationDB = EducationDBImpl.getInstance(this, BaseData.getInstance(this).uid);
        mFsm = getSupportFragmentManager();
        mTeacher = (TeacherDetailEntity) getIntent().getSerializableExtra("IntentData");
        // Finishing before initView means every other method can use mTeacher without a null
        // check.
        if (mTeacher == null) {
            showMessage("data null");
            finish();
            return;
        }
        // After recreation the fragment manager has already re-added the fragments. Fetching them
        // by the tags used in selectTab lets selectTab show them instead of adding duplicates, and
        // lets hideFragments hide them.
        if (savedInstanceState != null) {/*页面重建时取回已添加的fragment*/
            mFragmentStepOne = (FragmentStepOne) mFsm.findFragmentByTag("FragmentStepOne");
            mFragmentStepTwo = (FragmentStepTwo) mFsm.findFragmentByTag("FragmentStepTwo");
            mFragmentStepThree = (FragmentStepThree) mFsm.findFragmentByTag("FragmentStepThree");
            mFragmentStepFour = (FragmentStepFour) mFsm.findFragmentByTag("FragmentStepFour");
            mFragmentStepFive = (FragmentStepFive) mFsm.findFragmentByTag("FragmentStepFive");
        }
        initView();
    }

    private void initView() {
        mRg_step = (RadioGroup) findViewById(R.id.rg_step);
        mRadioButton_one = (RadioButton) findViewById(R.id.step_one);
        mRadioButton_two = (RadioButton) findViewById(R.id.step_two);
        mRadioButton_three = (RadioButton) findViewById(R.id.step_three);
        mRadioButton_four = (RadioButton) findViewById(R.id.step_four);
        mRadioButton_five = (RadioButton) findViewById(R.id.step_five);
        // The listener is set before step one is checked below, so that check fires
        // selectTab(FIRST) and puts the first fragment on screen.
        mRg_step.setOnCheckedChangeListener(this);
        // In status 3 every button in the group is disabled, so taps cannot switch steps. Each
        // child is cast to RadioButton, so the group must hold only RadioButtons. The title
        // buttons still move between steps because they call setChecked in code.
        if (mTeacher != null && mTeacher.status == 3) {/*申诉时禁止点击切换步骤*/
            int children = mRg_step.getChildCount();
            for (int i = 0; i < children; i++) {
                RadioButton radioButton = (RadioButton) mRg_step.getChildAt(i);
                radioButton.setEnabled(false);
            }
        }
        mRadioButton_one.setChecked(true);
    }

    @Override
    public void initTitle() {
        // Matches step one; selectTab rewrites both title texts on every step change.
        setTitleMiddle("个人认证1/5");
        setDefaultBack();
        setTitleRight("下一步");
    }

    /**
     * Moves one step forward after IsNull passes, or submits at step five. Statuses 2 and 3 run
     * the same steps; any other status makes the button do nothing.
     */
    @Override
    public void onClickRight() {
        // In status 1 nothing is written to the local tables while stepping forward.
        if (mTeacher.status == 1) {/*修改*/
            if (select < 5) {
                hideKeyBoard();
                if (select == FIRST) {
                    if (IsNull(select)) {//判断是否信息为空，为空则不前进
                        return;
                    }
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_five.setChecked(true);
                }
                // Checking the matching radio button moves the step counter through selectTab,
                // together with the fragment. Any failed IsNull check returns first, leaving both
                // the button and select on the current step.
            } else {
                // Option 1 submits the current authEntity, option 2 goes back to LineCoachActivity
                // through ActivityListUtil, and any other option does nothing.
                authDialog = new AuthTipDialog(this);
                authDialog.setOnAuthDialogListener(new AuthTipDialog.OnAuthDialogListener() {
                    @Override
                    public void onAuth(int option) {
                        if (option == 1) {
                            applyForLive(Common.authEntity);
                        } else if (option == 2) {
                            ActivityListUtil.BackActivity(PersonalAuthInfoActivity.this, LineCoachActivity.class);
                        }
                    }
                });
                authDialog.show();
            }
        } else if (mTeacher.status == 2) {/*更新*/
            if (select < 5) {
                // The education list is written before the step-four check runs, so the table is
                // rewritten even when IsNull then blocks the move because the list is empty.
                if (select == 4) {//将第四步的教育经历先保存到sqlite数据库中
                    educationDB.execSql("delete from EducationSpResult", null);
                    educationDB.insert(Common.authEntity.esp);
                }
                hideKeyBoard();
                if (select == FIRST) {
                    if (IsNull(select)) {//判断是否信息为空，为空则不前进
                        return;
                    }
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_five.setChecked(true);
                }
            } else {
                // Rewards are cached before the dialog appears, so they stay in the table even
                // when the user cancels the submit.
                rewardDB.execSql("delete from RewardResult", null);
                rewardDB.insert(Common.authEntity.rs);
                String s = "确认提交?";
                CommonDialog.Build(this).setTitle(s).setMessage("提交后需3-7个工作日完成审核").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyForLive(Common.authEntity);
                    }
                }).showconfirm();
            }
        } else if (mTeacher.status == 3) {/*申诉*/
            if (select < 5) {
                // Same caching as in status 2: the education table is wiped and refilled from
                // authEntity.esp on every press at step four.
                if (select == 4) {//将第四步的教育经历先保存到sqlite数据库中
                    educationDB.execSql("delete from EducationSpResult", null);
                    educationDB.insert(Common.authEntity.esp);
                }
                hideKeyBoard();
                if (select == FIRST) {
                    if (IsNull(select)) {//判断是否信息为空，为空则不前进
                        return;
                    }
                    mRadioButton_two.setChecked(true);
                } else if (select == TWO) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_three.setChecked(true);
                } else if (select == Three) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_four.setChecked(true);
                } else if (select == Four) {
                    if (IsNull(select)) {
                        return;
                    }
                    mRadioButton_five.setChecked(true);
                }
            } else {
                // As in status 2, rewards are cached before the confirmation dialog.
                rewardDB.execSql("delete from RewardResult", null);
                rewardDB.insert(Common.authEntity.rs);
                String s = "确认提交?";
                CommonDialog.Build(this).setTitle(s).setMessage("提交后需3-7个工作日完成审核").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyForLive(Common.authEntity);
                    }
                }).showconfirm();
            }
        }
    }

    private void hideKeyBoard() {
        // Sets the window's soft input mode before each step change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClickLeft() {
        back();
    }

    /**
     * Steps back one stage by checking the previous button. Only step one can close the screen.
     */
    private void back() {
        if (select == FIRST) {
            // Only status 1 asks before leaving, and only when compareChange finds an edit;
            // statuses 2 and 3 finish at once.
            if (mTeacher.status == 1 && compareChange()) {/*修改时判断是否有修改操作*/
                CommonDialog.Build(this).setMessage("确认放弃此次编辑?已编辑的内容将不会保存").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
            } else {
                finish();
            }
        } else if (select == TWO) {
            // Going back unchecks the current step's button. select follows the button through
            // selectTab, so it matches the step whose fragment is now shown.
            mRadioButton_one.setChecked(true);
        } else if (select == Three) {
            mRadioButton_two.setChecked(true);
        } else if (select == Four) {
            mRadioButton_three.setChecked(true);
        } else if (select == Five) {
            mRadioButton_four.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same step-by-step logic, and the superclass is not
        // called, so back never skips past step one.
        back();
    }

    /**
     * Returns true at the first field where authEntity differs from mTeacher. Grade is compared by
     * grade_ids and subject by subject_id, and the two lists go through LiveListUtil.
     */
    private boolean compareChange() {/*判断是否修改了认证信息，修改操作中调用*/
        if (!mTeacher.IDC_name.equals(Common.authEntity.IDC_name)) {//真实姓名
            return true;
        }
        if (!mTeacher.card_num.equals(Common.authEntity.card_num)) {//身份证号
            return true;
        }
        if (!mTeacher.card_pic.equals(Common.authEntity.card_pic)) {//身份证照片
            return true;
        }
        if (!mTeacher.grade_ids.equals(Common.authEntity.grade_ids)) {//年级id
            return true;
        }
        if (mTeacher.subject_id != Common.authEntity.subject_id) {//科目id
            return true;
        }
        if (mTeacher.education != Common.authEntity.education) {//学历id
            return true;
        }
        if (!mTeacher.school.equals(Common.authEntity.school)) {//毕业院校
            return true;
        }
        if (!mTeacher.in_school_begin.equals(Common.authEntity.in_school_begin)) {//在校开始时间
            return true;
        }
        if (!mTeacher.in_school_end.equals(Common.authEntity.in_school_end)) {//在校结束时间
            return true;
        }
        if (!mTeacher.education_pic.equals(Common.authEntity.education_pic)) {//学历照片
            return true;
        }
        if (!LiveListUtil.isEspEquals(mTeacher.esp, Common.authEntity.esp)) {//教育经历
            return true;
        }
        if (!LiveListUtil.isRewEquals(mTeacher.rs, Common.authEntity.rs)) {//荣誉成就
            return true;
        }
        return false;
    }

    /**
     * Builds the submit JSON from the given entity: the uid, the text fields, and two arrays. Each
     * entry in esp becomes an object with begin, end and desc, so two entries give an array of two
     * objects. Each entry in rs becomes an object with pic and desc. Picture names go through
     * MyTextUtil.spritPicName before sending.
     */
    private void applyForLive(TeacherDetailEntity teacher) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("IDC_name", teacher.IDC_name);
            jsonObject.put("card_num", teacher.card_num);
            jsonObject.put("card_pic", MyTextUtil.spritPicName(teacher.card_pic));
            jsonObject.put("phase_id", teacher.phase_id);
            jsonObject.put("grade_ids", teacher.grade_ids);
            jsonObject.put("subject_id", teacher.subject_id);
            jsonObject.put("education", teacher.education);
            jsonObject.put("school", teacher.school);
            jsonObject.put("in_school_begin", teacher.in_school_begin);
            jsonObject.put("in_school_end", teacher.in_school_end);
            jsonObject.put("education_pic", MyTextUtil.spritPicName(teacher.education_pic));
            JSONArray esp = new JSONArray();
            for (int i = 0; i < teacher.esp.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                EducationSpResult educationSpResult = teacher.esp.get(i);
                jsonObject1.put("begin", educationSpResult.begin);
                jsonObject1.put("end", educationSpResult.end);
                jsonObject1.put("desc", educationSpResult.desc);
                esp.put(jsonObject1);
            }
            jsonObject.put("esp", esp);
            JSONArray rs = new JSONArray();
            // rs is guarded by ListUtil.isEmpty, so an empty rs list sends "rs" as an empty array.
            if (!ListUtil.isEmpty(teacher.rs)) {
                for (int i = 0; i < teacher.rs.size(); i++) {
                    JSONObject jsonObject2 = new JSONObject();
                    RewardResult rewardResult = teacher.rs.get(i);
                    jsonObject2.put("pic", MyTextUtil.spritPicName(rewardResult.pic));
                    jsonObject2.put("desc", rewardResult.desc);
                    rs.put(jsonObject2);
                }
            }
            jsonObject.put("rs", rs);
            // The loader hides only when a reply with the same command pair arrives.
            showLoad();
            mHostInterface.startTcp(this, 0x19, 0x02, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult == null) {
                        return;
                    }
                    // Replies are filtered to the same main and sub command values the request was
                    // sent with; other replies are ignored.
                    if (tcpResult.getMaincommond() == 0x19 && tcpResult.getSubcommond() == 0x02) {
                        dismissLoad();
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                int res = jsonObject.optInt("res");
                                // Any positive res counts as success; zero or a negative value
                                // shows the server's reason text instead.
                                if (res > 0) {//提交成功后清除本地缓存的认证信息
                                    clearDB();
                                    Intent intent = new Intent(PersonalAuthInfoActivity.this, PersonalAutherizedActivity.class);
                                    startActivity(intent);
                                } else {
                                    String reason = jsonObject.optString("reason");
                                    showMessage(reason);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On a failed call, the response content itself is shown as the
                            // message.
                            showMessage(tcpResult.getContent());
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties all three cached tables: the entity, the education list and the rewards.
     */
    private void clearDB() {
        authDB.execSql("delete from TeacherDetailEntity", null);
        educationDB.execSql("delete from EducationSpResult", null);
        rewardDB.execSql("delete from RewardResult", null);
    }

    /**
     * Maps each step button id to its step number; any other id leaves the current step in place.
     * A user tap also lands here, so a tap does not run IsNull.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.step_one:
                selectTab(FIRST);
                break;
            case R.id.step_two:
                selectTab(TWO);
                break;
            case R.id.step_three:
                selectTab(Three);
                break;
            case R.id.step_four:
                selectTab(Four);
                break;
            case R.id.step_five:
                selectTab(Five);
                break;
        }
    }

    /*auth为传入的认证信息，交给各步骤的fragment*/
    private void selectTab(int i) {
        // select is updated first, so onClickRight and back act on the new step. Each fragment is
        // made once, given mTeacher as "auth", and tagged so onCreate can find it after
        // recreation.
        select = i;
        FragmentTransaction mFt = mFsm.beginTransaction();
        hideFragments(mFt);
        switch (i) {
            case FIRST:
                if (mFragmentStepOne == null) {
                    mFragmentStepOne = new FragmentStepOne();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepOne.setArguments(bundle);
                    mFragmentStepOne.setActivity(this);
                    mFt.add(R.id.person_fl, mFragmentStepOne, "FragmentStepOne");
                } else {
                    mFt.show(mFragmentStepOne);
                }
                // In statuses other than 1, entering steps one to three replaces the cached
                // TeacherDetailEntity row with the current authEntity. Going from step one to two
                // therefore saves what was typed on step one; steps four and five do not write
                // this table.
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity", null);
                    authDB.insert(Common.authEntity);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证1/5");
                break;
            case TWO:
                if (mFragmentStepTwo == null) {
                    mFragmentStepTwo = new FragmentStepTwo();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepTwo.setArguments(bundle);
                    mFragmentStepTwo.setActivity(this);
                    mFt.add(R.id.person_fl, mFragmentStepTwo, "FragmentStepTwo");
                } else {
                    mFt.show(mFragmentStepTwo);
                }
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity", null);
                    authDB.insert(Common.authEntity);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证2/5");
                break;
            case Three:
                if (mFragmentStepThree == null) {
                    mFragmentStepThree = new FragmentStepThree();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepThree.setArguments(bundle);
                    // This step gets the activity through setPersonalActivity instead of
                    // setActivity.
                    mFragmentStepThree.setPersonalActivity(this);
                    mFt.add(R.id.person_fl, mFragmentStepThree, "FragmentStepThree");
                } else {
                    mFt.show(mFragmentStepThree);
                }
                if (mTeacher.status != 1) {
                    authDB.execSql("delete from TeacherDetailEntity", null);
                    authDB.insert(Common.authEntity);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证3/5");
                break;
            case Four:
                if (mFragmentStepFour == null) {
                    mFragmentStepFour = new FragmentStepFour();
                    Bundle bundle = new Bundle();
                    // Steps four and five also receive the app package name in their arguments.
                    bundle.putString("package_name", getPackageName());
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepFour.setArguments(bundle);
                    mFragmentStepFour.setActivity(this);
                    mFt.add(R.id.person_fl, mFragmentStepFour, "FragmentStepFour");
                } else {
                    mFt.show(mFragmentStepFour);
                }
                setTitleRight("下一步");
                setTitleMiddle("个人认证4/5");
                break;
            case Five:
                if (mFragmentStepFive == null) {
                    mFragmentStepFive = new FragmentStepFive();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", getPackageName());
                    bundle.putSerializable("auth", mTeacher);
                    mFragmentStepFive.setArguments(bundle);
                    mFragmentStepFive.setActivity(this);
                    // While the protocol box is unchecked, the callback turns off the right
                    // button, so "完成" cannot submit.
                    mFragmentStepFive.setProtocolListener(new OnCheckedListener() {
                        @Override
                        public void onChecked(boolean isCheck) {/*协议选中回调*/
                            setRightEnabled(isCheck);
                        }
                    });
                    mFt.add(R.id.person_fl, mFragmentStepFive, "FragmentStepFive");
                } else {
                    mFt.show(mFragmentStepFive);
                }
                setTitleMiddle("个人认证5/5");
                setTitleRight("完成");
                break;
        }
        // commitAllowingStateLoss still commits when state has already been saved, but that change
        // can be lost if the activity is later restored.
        mFt.commitAllowingStateLoss();
    }

    /**
     * Returns true and shows a message for the first missing or invalid field of the given step.
     * Step five and any other number return false.
     */
    private boolean IsNull(int i) {
        if (i == FIRST) {
            if (TextUtils.isEmpty(Common.authEntity.IDC_name)) {
                showMessage("请输入真实姓名!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.card_num)) {
                showMessage("请输入身份证号!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.card_pic)) {
                showMessage("请选择一张你的手持身份证照哟!");
                return true;
            }
        } else if (i == TWO) {
            // Step two checks grade_name rather than grade_ids, and a subject needs both a name
            // and a non-zero subject_id.
            if (TextUtils.isEmpty(Common.authEntity.grade_name)) {
                showMessage("请选择年级!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.subject_name) || Common.authEntity.subject_id == 0) {
                showMessage("请选择科目!");
                return true;
            }
        } else if (i == Three) {
            if (Common.authEntity.education == 0) {
                showMessage("请选择学历!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.school)) {
                showMessage("请输入毕业院校!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.in_school_begin)) {
                showMessage("请选择在校开始时间!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.in_school_end)) {
                showMessage("请选择在校结束时间!");
                return true;
            }
            // A begin time equal to the end time is rejected as well, since the check uses >=.
            if (StringFormatUtil.getDateTime(Common.authEntity.in_school_begin) >= StringFormatUtil.getDateTime(Common.authEntity.in_school_end)) {
                showMessage("选择的在校时间段有误，请重新选择!");
                return true;
            }
            if (TextUtils.isEmpty(Common.authEntity.education_pic)) {
                showMessage("请选择需要上传的学历照片!");
                return true;
            }
        } else if (i == Four) {
            if (ListUtil.isEmpty(Common.authEntity.esp)) {
                showMessage("请增加一项你的教育经历!");
                return true;
            }
        }
        return false;
    }

    /**
     * 将选图等返回结果转发给需要处理的fragment。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results such as picked images are passed to the fragments of steps one, three, four and
        // five; step two never receives them.
        List<Fragment> fragments = mFsm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.equals(mFragmentStepOne) //身份证照片
                    || fragment.equals(mFragmentStepThree)//学历照片
                    || fragment.equals(mFragmentStepFour)//教育经历
                    || fragment.equals(mFragmentStepFive)//荣誉成就
                    ) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Hides each fragment created so far, so that only the one selectTab then adds or shows is
     * visible; fragments not yet created are skipped.
     */
    private void hideFragments(FragmentTransaction mFt) {
        if (mFragmentStepOne != null) {
            mFt.hide(mFragmentStepOne);
        }
        if (mFragmentStepTwo != null) {
            mFt.hide(mFragmentStepTwo);
        }
        if (mFragmentStepThree != null) {
            mFt.hide(mFragmentStepThree);
        }
        if (mFragmentStepFour != null) {
            mFt.hide(mFragmentStepFour);
        }
        if (mFragmentStepFive != null) {
            mFt.hide(mFragmentStepFive);
        }

    }
}
