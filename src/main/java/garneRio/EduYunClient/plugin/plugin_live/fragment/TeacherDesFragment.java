/*
 * Fills a teacher profile page from the serialized "teacher" argument and an int "type" argument.
 * onCreateView stores the inflater and runs initData before initView, because initView and setData
 * read mTeacher and type and setData inflates rows with the inflater. setData fills the subject,
 * teaching years, school, education history, honors and the intro video thumbnail. When type is 2,
 * initForm also fills a weekly availability table, and the how-to and contact links are shown and
 * made clickable. onClick routes taps on the video, the how-to link and the contact link to a
 * video player, a web page or the phone dialer.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.VideoPlayActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 老师详情介绍
 */
public class TeacherDesFragment extends Fragment implements View.OnClickListener {
    private TextView mTv_phase_sub;
    private TextView mTv_school_time;
    private TextView mTv_school_edu;
    private LinearLayout mLl_honor;
    /**
     * Read from the arguments with -1 when missing; only the value 2 turns on the schedule table
     * and its links.
     */
    private int type;
    private TeacherDetailEntity mTeacher;
    private LinearLayout mLl_seven_day;
    private LinearLayout mLl_edu;
    private TextView mTv_how_oto;
    private TextView mTv_online_im;
    private LinearLayout ll_show_video;
    private ImageView iv_video;
    /**
     * Kept from onCreateView so setData can inflate education and honor rows; it must be set
     * before initView runs.
     */
    private LayoutInflater mInflater;
    private RelativeLayout rl_video;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_teacher_des, null);
        mInflater = inflater;
        initData();
        initView(inflate);
        return inflate;
    }

    private void initData() {
        type = getArguments().getInt("type", -1);
        mTeacher = (TeacherDetailEntity) getArguments().getSerializable("teacher");
    }

    private void initView(View view) {
        mTv_phase_sub = (TextView) view.findViewById(R.id.tv_phase_sub);
        mTv_school_time = (TextView) view.findViewById(R.id.tv_school_time);
        mTv_school_edu = (TextView) view.findViewById(R.id.tv_school_edu);
        mLl_honor = (LinearLayout) view.findViewById(R.id.ll_honor);
        mTv_how_oto = (TextView) view.findViewById(R.id.tv_how_oto);
        mTv_online_im = (TextView) view.findViewById(R.id.tv_online_im);
        //老师教育经历
        mLl_edu = (LinearLayout) view.findViewById(R.id.ll_edu);
        //老师七天课表
        mLl_seven_day = (LinearLayout) view.findViewById(R.id.ll_seven_day);
        //老师展示视频
        ll_show_video = (LinearLayout) view.findViewById(R.id.ll_show_video);
        //视频缩略图
        iv_video = (ImageView) view.findViewById(R.id.iv_video);
        rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
        // The video area gets its listener regardless of type or teacher, while the how-to and
        // contact links only get listeners in the type 2 branch below, so their onClick cases can
        // only fire then.
        rl_video.setOnClickListener(this);
        if (mTeacher != null) {
            setData();
            //老师课程
            if (type == 2) {
                // Each of these rows holds a leading cell followed by one cell per day, and
                // initForm fills them from index 1.
                LinearLayout ll_day = (LinearLayout) view.findViewById(R.id.ll_day);
                LinearLayout ll_m = (LinearLayout) view.findViewById(R.id.ll_m);
                LinearLayout ll_a = (LinearLayout) view.findViewById(R.id.ll_a);
                LinearLayout ll_n = (LinearLayout) view.findViewById(R.id.ll_n);
                initForm(ll_day, ll_m, ll_a, ll_n);
                mTv_how_oto.setVisibility(View.VISIBLE);
                mLl_seven_day.setVisibility(View.VISIBLE);
                mTv_online_im.setVisibility(View.VISIBLE);
                mTv_online_im.setOnClickListener(this);
                mTv_how_oto.setOnClickListener(this);
            }
        }
    }


    /**
     * 初始化课表
     */
    private void initForm(LinearLayout l_day, LinearLayout l_m, LinearLayout l_a, LinearLayout l_n) {
        if (!ListUtil.isEmpty(mTeacher.can_list)) {
            TextView textView;
            //设置日期
            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail otoDetail = mTeacher.can_list.get(i);
                textView = (TextView) l_day.getChildAt(i + 1);
                // The day value is parsed by StringFormatUtil.getDate and then shown in the form
                // getMM__dd produces.
                String date = StringFormatUtil.getMM__dd(StringFormatUtil.getDate(otoDetail.day));
                textView.setText(date);
            }
            //设置上午
            RelativeLayout layout;
            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail otoDetail = mTeacher.can_list.get(i);
                layout = (RelativeLayout) l_m.getChildAt(i + 1);
                textView = (TextView) layout.getChildAt(0);
                // The values 0 and 1 each set their own string, text color and background, and any
                // other value leaves the cell as the layout defines it; the afternoon and evening
                // loops below repeat this with can_a and can_n.
                if (otoDetail.can_m == 0) {
                    textView.setText(getContext().getResources().getString(R.string.irreducible));
                    textView.setTextColor(getContext().getResources().getColor(R.color.color_gray_d3d3d3));
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_f3f3f3));
                } else if (otoDetail.can_m == 1) {
                    textView.setText(getContext().getResources().getString(R.string.reducible));
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    textView.setTextColor(getContext().getResources().getColor(R.color.color_black_333333));
                }
            }
            //设置下午
            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail otoDetail = mTeacher.can_list.get(i);
                layout = (RelativeLayout) l_a.getChildAt(i + 1);
                textView = (TextView) layout.getChildAt(0);
                if (otoDetail.can_a == 0) {
                    textView.setText(getContext().getResources().getString(R.string.irreducible));
                    textView.setTextColor(getContext().getResources().getColor(R.color.color_gray_d3d3d3));
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_f3f3f3));
                } else if (otoDetail.can_a == 1) {
                    textView.setText(getContext().getResources().getString(R.string.reducible));
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    textView.setTextColor(getContext().getResources().getColor(R.color.color_black_333333));
                }
            }
            //设置晚上
            for (int i = 0; i < mTeacher.can_list.size(); i++) {
                TeacherDetailEntity.OTODetail otoDetail = mTeacher.can_list.get(i);
                layout = (RelativeLayout) l_n.getChildAt(i + 1);
                textView = (TextView) layout.getChildAt(0);
                if (otoDetail.can_n == 0) {
                    textView.setText(getContext().getResources().getString(R.string.irreducible));
                    textView.setTextColor(getContext().getResources().getColor(R.color.color_gray_d3d3d3));
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray_f3f3f3));
                } else if (otoDetail.can_n == 1) {
                    textView.setText(getContext().getResources().getString(R.string.reducible));
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    textView.setTextColor(getContext().getResources().getColor(R.color.color_black_333333));
                }
            }
        }
    }

    private void setData() {
        //设置学段年级
        mTv_phase_sub.setText(getActivity().getResources()
                .getString(R.string.phase_subject, mTeacher.grade_name, mTeacher.subject_name));
        //设置从教年限
        String eduTime = MyCourseInfoUtils.getTeacherEduTime(mTeacher.in_school_begin
                , mTeacher.in_school_end);
        mTv_school_time.setText(eduTime);
        //设置毕业院校，学历
        mTv_school_edu.setText(getActivity().getResources().getString(R.string.phase_subject, mTeacher.school, MyTextUtil.getEdu(mTeacher.education)));
        //教育经历
        if (!ListUtil.isEmpty(mTeacher.esp)) {
            TextView name, time;
            for (EducationSpResult educationSpResult : mTeacher.esp) {
                // Each history entry inflates its own row, sets its time span and description, and
                // appends it to mLl_edu in list order; the honors loop below does the same with
                // mLl_honor.
                View inflate = mInflater.inflate(R.layout.item_teacher_edu, null);
                time = (TextView) inflate.findViewById(R.id.tv_edu_time);
                name = (TextView) inflate.findViewById(R.id.tv_edu_name);
                time.setText(MyCourseInfoUtils.getTeacherEduTTime(educationSpResult.begin, educationSpResult.end));
                name.setText(educationSpResult.desc);
                mLl_edu.addView(inflate);
            }
        }

        //教学荣誉
        if (!ListUtil.isEmpty(mTeacher.rs)) {
            TextView honor;
            for (RewardResult rewardResult : mTeacher.rs) {
                View inflate = mInflater.inflate(R.layout.item_teacher_honor, null);
                honor = (TextView) inflate.findViewById(R.id.tv_rs);
                honor.setText(rewardResult.desc);
                mLl_honor.addView(inflate);
            }
        }

        //老师展示视频
        if (!StringFormatUtil.isStringEmpty(mTeacher.show_video)) {
            ll_show_video.setVisibility(View.VISIBLE);
            // The thumbnail address is the video address with the text after its last dot replaced
            // by png, so "a/intro.mp4" becomes "a/intro.png"; the section is made visible only
            // when show_video is non-empty.
            int i = mTeacher.show_video.lastIndexOf(".");
            String substring = mTeacher.show_video.substring(0, i);
            String s = substring + ".png";
            FileCacheForImage.DisplayImage(s, iv_video, new FileCacheForImage.Options());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_video:
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                // The player receives the teacher's video path and a fixed title.
                intent.putExtra("show_video", mTeacher.show_video);
                intent.putExtra("title", "试听视频");
                startActivity(intent);
                break;
            case R.id.tv_how_oto:
                ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                // Without a teacher the web page still opens with its fixed title, but with the
                // url left unset.
                if (mTeacher != null) {
                    webIntentData.url = mTeacher.how_to_learn_url;
                }
                webIntentData.title = "如何1对1上课";
                WebViewActivity.webActivity(getActivity(), webIntentData);
                break;
            case R.id.tv_online_im:
                // Dials a fixed number through TelUtils, not one taken from the teacher.
                TelUtils.startDial(getActivity(), "4000000000");
                break;
            default:
                break;
        }
    }
}
