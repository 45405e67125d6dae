/*
 * Shows a teacher's applause rate as a star mark and as formatted text. onCreateView reads the
 * serialized "teacher" argument, binds the two views, and calls setData only when a teacher is
 * present, so with no teacher both views keep their layout defaults.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.util.MyTextUtil;

/**
 *  老师评论
 */

public class TeacherCommentFragment  extends Fragment {
    private StarBar mStar_bar;
    private TextView mTv_star;
    private TeacherDetailEntity mTeacher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_teacher_comment, null);
        mTeacher = (TeacherDetailEntity) getArguments().getSerializable("teacher");
        initView(inflate);
        if (mTeacher != null) {
            setData();
        }
        return inflate;
    }

    private void setData() {
        mStar_bar.setIntegerMark(false);
        //好评率为负值时按0处理
        if (mTeacher.applause_rate < 0) {
            mTeacher.applause_rate = 0;
        }
        // The clamp above writes back into mTeacher, so the star mark and the text both use the
        // same value; a rate of -0.5 becomes 0 in both.
        mStar_bar.setStarMark((float) mTeacher.applause_rate);
        mTv_star.setText(getContext().getResources()
                .getString(R.string.applause_rate,
                        MyTextUtil.double2TwoDecimalDouble(mTeacher.applause_rate)));
    }

    private void initView(View view) {
        mTv_star = (TextView) view.findViewById(R.id.tv_star);
        mStar_bar = (StarBar) view.findViewById(R.id.starBar);
    }
}
