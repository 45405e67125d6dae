/*
 * Builds a ViewPager of MeetingFragment pages linked to an XTabLayout, plus a button that opens
 * the create-meeting screen. Page position indexes TAB_TYPES to get the select_type passed to
 * MeetingFragment.newInstance, with 0 as the second argument. The same position indexes TAB_TITLES
 * for the tab label. Both arrays must therefore keep the same length and order.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment.MeetingFragment;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 会议考勤 home: the meetings in two tabs (select_type 1 not yet over, 2 over) and the button
 * that creates a meeting. Each tab's list reloads whenever it is shown again.
 */
public class MeetingAttendanceListActivity extends BaseTitleActivity {
    /**
     * select_type of each tab, in tab order; a new meeting is in the first.
     */
    private static final int[] TAB_TYPES = {1, 2};
    /**
     * Read by getPageTitle at the same index as TAB_TYPES, so adding a tab means adding an entry
     * to both arrays.
     */
    private static final String[] TAB_TITLES = {"进行中", "已结束"};

    private XTabLayout meeting_tab;
    private ViewPager meeting_mainPager;

    @Override
    public void initTitle() {
        setTitleMiddle("会议考勤");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_attendance_list);
        meeting_tab = findViewById(R.id.meeting_tab);
        meeting_mainPager = findViewById(R.id.meeting_mainPager);
        ImageView add_meeting = findViewById(R.id.add_meeting);
        add_meeting.setOnClickListener(mUnDoubleClickListener);
        meeting_mainPager.setAdapter(new MeetingPagerAdapter(getSupportFragmentManager()));
        // The adapter is set before the tabs are linked, so the tabs can read the page count and
        // titles from it.
        meeting_tab.setupWithViewPager(meeting_mainPager);
        // A limit equal to the page count (2) keeps both fragments alive, so switching tabs does
        // not tear down the other page's view.
        meeting_mainPager.setOffscreenPageLimit(TAB_TYPES.length);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.add_meeting) {
                    // Switches to page 0 before leaving, so the first tab's list is the one in
                    // view on return.
                    meeting_mainPager.setCurrentItem(0);
                    startActivity(new Intent(MeetingAttendanceListActivity.this, MeettingAttendanceAddActivity.class));
                }
            }
        };
    }

    private class MeetingPagerAdapter extends FragmentPagerAdapter {

        MeetingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
            // for that position. New instances are therefore made just for pages not yet created.
            return MeetingFragment.newInstance(TAB_TYPES[position], 0);
        }

        @Override
        public int getCount() {
            return TAB_TYPES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }
}
