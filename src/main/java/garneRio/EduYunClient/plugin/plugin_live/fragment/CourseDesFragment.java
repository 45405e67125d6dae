/*
 * Shows a course's introduction, goals and prerequisite notes as inline HTML in three WebViews,
 * taking the course from the "course" serializable argument. onCreateView looks the views up in
 * initView before initData fills them, so that order must hold.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class CourseDesFragment extends Fragment{
    private WebView mTv_course_des;
    private WebView mTv_course_goal;
    private CourseEntity course;
    /**
     * WebView for the need_to_know HTML; ll_tip is the block that holds it.
     */
    private WebView wv_tip;
    private LinearLayout ll_tip;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_des, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // Throws if the fragment has no arguments Bundle; a missing "course" key gives null, and
        // then no WebView is loaded.
        course = (CourseEntity) getArguments().getSerializable("course");
        if (course != null) {
            if (!StringFormatUtil.isStringEmpty(course.introduction)) {
                // With a null base URL and history URL, the string is loaded as inline UTF-8 HTML;
                // empty fields are skipped and their WebView stays blank.
                mTv_course_des.loadDataWithBaseURL(null, course.introduction, "text/html", "UTF-8", null);
            }
            if (!StringFormatUtil.isStringEmpty(course.goal)) {
                mTv_course_goal.loadDataWithBaseURL(null, course.goal,"text/html", "UTF-8", null );
            }
            if (!StringFormatUtil.isStringEmpty(course.need_to_know)) {
                wv_tip.loadDataWithBaseURL(null, course.need_to_know,"text/html", "UTF-8", null );
                //需要显示即可
                ll_tip.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native WebView resources once the fragment is destroyed.
        wv_tip.destroy();
        mTv_course_des.destroy();
    }

    private void initView(View view) {
        mTv_course_des = (WebView) view.findViewById(R.id.course_des_wv);
        mTv_course_goal=view.findViewById(R.id.course_goal_wv);
        wv_tip = view.findViewById(R.id.wv_tip);
        ll_tip = view.findViewById(R.id.ll_tip);
    }
}
