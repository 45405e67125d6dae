/*
 * Lists the courses a teacher sells and opens the matching detail screen when one is tapped.
 * onCreateView reads the serialized "teacher" argument and wires the list click handler. Only when
 * a teacher is present does it call getSaleCourse, which requests the course list by teacher_id.
 * The request callback stores the parsed list in courseEntities and binds it through
 * SalingCourseAdapter, and the click handler indexes that same list, so a row position and a list
 * index refer to the same course. Without a teacher no request is made and the list gets no
 * adapter.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.SalingCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 *  售卖课程
 */

public  class SalingFragment  extends Fragment{
    private NoScrollListView saling_course_lv;
    private Activity activity;
    /**
     * Shared between the request callback, which replaces it on each successful reply, and the
     * click handler, which reads it by row position; it stays null until the first successful
     * reply.
     */
    private List<CourseEntity> courseEntities;
    private SalingCourseAdapter mAdapter;
    private TeacherDetailEntity mTeacher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_saling_course,container,false);
        mTeacher = (TeacherDetailEntity) getArguments().getSerializable("teacher");
        saling_course_lv = (NoScrollListView) view.findViewById(R.id.saling_course_lv);
        saling_course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Taps are ignored until ListUtil reports a non-empty list, which covers clicks
                // made before any reply has arrived.
                if(!ListUtil.isEmpty(courseEntities)){
                    CourseEntity courseEntity = courseEntities.get(position);
                    // The course type picks the screen: 1 opens the course detail by course_id, 2
                    // opens the teacher detail with the course passed as oto_course_id, and any
                    // other type does nothing.
                    if(courseEntity.coursetype==1){
                        Intent intent=new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("course_id",courseEntity.course_id);
                        startActivity(intent);
                    }else if(courseEntity.coursetype==2){
                        // A type 2 course also needs teacher_id and uid from mTeacher, so without
                        // a teacher the tap is dropped.
                        if(mTeacher!=null) {
                            Intent intent = new Intent(getActivity(), TeacherDetailAcitivty.class);
                            intent.putExtra("type", courseEntity.coursetype);
                            intent.putExtra("teacher_id", mTeacher.teacher_id);
                            intent.putExtra("teacher_uid", mTeacher.uid);
                            intent.putExtra("oto_course_id", courseEntity.course_id);
                            intent.putExtra("course_name",courseEntity.name);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        if(mTeacher!=null) {
            getSaleCourse();
        }
        return view;
    }

    private void getSaleCourse() {
        JSONObject o = new JSONObject();
        try {
            // If putting teacher_id throws, the JSONException skips startTcp, so no request is
            // sent and only the stack trace is printed.
            o.put("teacher_id", mTeacher.teacher_id);
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25, 41, o.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        courseEntities = CourseEntity.parseJson(result.getContent());
                        // An empty parsed list leaves any earlier adapter in place, so the shown
                        // list is not cleared by an empty reply.
                        if (!ListUtil.isEmpty(courseEntities)) {
                            mAdapter = new SalingCourseAdapter(getActivity(), courseEntities);
                            saling_course_lv.setAdapter(mAdapter);
                        }
                    } else {
                        // On failure the reply content itself is shown to the user as the message.
                        EduYunClientApp.getInstance(context).showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setActivity(Activity activity){
        this.activity=activity;
    }
}
