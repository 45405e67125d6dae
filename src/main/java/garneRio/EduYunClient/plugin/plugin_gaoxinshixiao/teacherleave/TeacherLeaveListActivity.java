/*
 * Hosts three pager tabs of leave lists: my applications, awaiting my approval, and approved. Each
 * tab is a TeacherLeaveListFragment built with its tab index and the current status filter. The
 * "筛选" title button opens ScreenDialog, whose callback stores a status and calls
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, that call makes the pager
 * rebuild every page with the new status. Results from the add screen (request 3) and from request
 * code 0 select a tab and rebuild the pages in the same way.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.fragment.TeacherLeaveListFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherLeaveListActivity extends BaseTitleActivity implements ScreenDialog.onScreenListener {

    private XTabLayout teacher_leave_tab;
    private ViewPager teacher_leave_mainPager;
    private TeacherLeavePagerAdapter mAdapter;
    private ImageView add_teacher_leave;
    private ScreenDialog mDialog;
    /**
     * Filter string passed to every page; it starts as "99", and an empty dialog result resets it
     * to "99".
     */
    private String status = String.valueOf(99);

    @Override
    public void initTitle() {
        setTitleMiddle("请假");
        setDefaultBack();
        setTitleRight("筛选");
    }
    @Override
    public void onScreenDialog(String status) {
        this.status=status;
        if(TextUtils.isEmpty(this.status)){
            this.status=String.valueOf(99);
        }
        // Rebuilds all three fragments with the new status, through POSITION_NONE in the adapter.
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void onClickRight() {
        // The dialog is created on the first tap and reused after that, keeping its own state
        // between openings.
        if (mDialog == null) {
            mDialog = new ScreenDialog(this,this);
        }
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        // This static field is cleared before super.onDestroy so that it does not outlive this
        // screen.
        TeacherLeaveListFragment.recyclerPool=null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_leave_home);
        initView();
    }

    private void initView() {
        teacher_leave_tab = (XTabLayout) findViewById(R.id.teacher_leave_tab);
        teacher_leave_mainPager = (ViewPager) findViewById(R.id.teacher_leave_mainPager);
        add_teacher_leave = (ImageView) findViewById(R.id.add_teacher_leave);
        add_teacher_leave.setOnClickListener(mUnDoubleClickListener);
        mAdapter=new TeacherLeavePagerAdapter(getSupportFragmentManager());
        teacher_leave_mainPager.setAdapter(mAdapter);
        teacher_leave_tab.setupWithViewPager(teacher_leave_mainPager);
        // With three pages, a limit of 3 keeps every page alive while the user switches tabs.
        teacher_leave_mainPager.setOffscreenPageLimit(3);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.add_teacher_leave:
                        //添加请假
                        Intent intent = new Intent(TeacherLeaveListActivity.this, TeacherLeaveRequestActivity.class);
                        // Request code 3 makes onActivityResult switch to the first tab after a
                        // new request is added.
                        startActivityForResult(intent, 3);
                        break;
                }
            }
        };
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result leaves the tabs and their data
        // untouched.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 0:
                    // IntentData 0 (cancelled) shows tab 0, and 1 or 2 (reviewed) show tab 1. Any
                    // other value keeps the current tab, but the pages are still rebuilt below.
                    int intentData = data.getIntExtra("IntentData", 0);
                    switch (intentData){
                        case 0:
                            //取消申请
                            teacher_leave_mainPager.setCurrentItem(0);
                            break;
                        case 1:
                        case 2:
                            //审核
                            teacher_leave_mainPager.setCurrentItem(1);
                            break;
                    }
                    break;
                case 3:
                    //添加请假
                    teacher_leave_mainPager.setCurrentItem(0);
                    break;
            }
            // Runs for every OK result, so the pages are recreated even when the request code
            // matched no case.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class TeacherLeavePagerAdapter extends FragmentStatePagerAdapter {

        TeacherLeavePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return TeacherLeaveListFragment.newInstance(0, status);
                case 1:
                    return TeacherLeaveListFragment.newInstance(1, status);
                default:
                    return TeacherLeaveListFragment.newInstance(2, status);
            }
        }
        @Override
        public int getCount() {
            return 3;
        }
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every existing page as stale, which is what lets notifyDataSetChanged recreate
            // the fragments with the current status.
            return POSITION_NONE;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position){
                case 0:
                    title="我的申请";
                    break;
                case 1:
                    title="待我审批";
                    break;
                default:
                    title="已审批";
            }
            return title;
        }
    }
}
