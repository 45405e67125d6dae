/*
 * Shows lesson-change applications in two tabs, pending and reviewed. Each tab is a CheckFragment
 * told apart by a "type" argument of 0 or 1. A fragment is created and added under a tag the first
 * time its tab is chosen, and after that it is only shown or hidden. After the activity is
 * recreated, the fragments are found again by tag so they are not added a second time. The title's
 * right icon opens ChangeClassHomeActivity.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

// 调课主页(待审核、已审核)
public class SwitchClassHomeActivity extends BaseTitleActivity {
    private RadioGroup mRadioGroup;
    private CheckFragment mWaitingCheckFragment;
    private CheckFragment mCheckedFragment;
    private FragmentManager mSfm;

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.switch_class_apply));
        setDefaultBack();
        setTitleRightImage(R.drawable.add_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class);
        getFragment(savedInstanceState);
        initLayout();
        // Opens on the pending tab. After recreation this shows the restored fragment instead of
        // adding a new one.
        select(R.id.rb_wait_check);
    }

    /**
     * On a fresh start both fields stay null, so select creates each fragment when its tab is
     * first chosen.
     */
    private void getFragment(Bundle savedInstanceState) {
        mSfm = getSupportFragmentManager();
        // 把fragment保存到实例变量中，方便后续使用
        if (savedInstanceState != null) {
            mCheckedFragment = (CheckFragment) mSfm.findFragmentByTag("checkedFragment");
            mWaitingCheckFragment = (CheckFragment) mSfm.findFragmentByTag("waitingCheckFragment");
        }
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, ChangeClassHomeActivity.class));
    }

    private void initLayout() {
        mRadioGroup = findViewById(R.id.radiogroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                select(checkedId);
            }
        });
    }

    /**
     * Every existing tab is hidden first, so only the chosen one is visible. An id that matches
     * neither case hides both tabs.
     */
    private void select(int checkedId) {
        FragmentTransaction transaction = mSfm.beginTransaction();
        hideFragment(transaction);
        switch (checkedId) {
            case R.id.rb_wait_check:
                if (mWaitingCheckFragment == null) {
                    mWaitingCheckFragment = new CheckFragment();
                    Bundle bundle = new Bundle();
                    // The type argument is what makes the same fragment class list pending (0) or
                    // reviewed (1) applications.
                    bundle.putInt("type", 0);
                    mWaitingCheckFragment.setArguments(bundle);
                    transaction.add(R.id.fl_container, mWaitingCheckFragment, "waitingCheckFragment");
                } else {
                    transaction.show(mWaitingCheckFragment);
                }
                break;
            case R.id.rb_checked:
                if (mCheckedFragment == null) {
                    mCheckedFragment = new CheckFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    mCheckedFragment.setArguments(bundle);
                    transaction.add(R.id.fl_container, mCheckedFragment, "checkedFragment");
                } else {
                    transaction.show(mCheckedFragment);
                }
                break;
        }
        // Commits without throwing if the activity state has already been saved; in that case the
        // tab change may be lost.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only fragments that already exist are hidden; one that was never created has nothing to
     * hide.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mWaitingCheckFragment != null) transaction.hide(mWaitingCheckFragment);
        if (mCheckedFragment != null) transaction.hide(mCheckedFragment);
    }
}
