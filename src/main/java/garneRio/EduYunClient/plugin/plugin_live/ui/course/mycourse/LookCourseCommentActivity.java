/*
 * Shows a course's favourable-rating summary. It requires a CourseCommentIntentData under the
 * IntentData key, sends the course identifiers once on create and fills a star bar and three count
 * labels from the reply. The order in onCreate matters: the extra is read before the request is
 * built, and the views are bound before a reply can reach setData. The labels stay as laid out
 * until a reply with the matching command pair arrives.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCommentEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 查看课程好评率
 */
public class LookCourseCommentActivity extends BaseTitleActivity {
    CourseCommentIntentData intentData; //课程信息
    StarBar starBar; //星级
    TextView tv_good, tv_goodSum, tv_mediumSum, tv_negativeSum; //好评率， 好评数，中评数， 差评数

    /**
     * Set only from the server reply; setData dereferences it, so it must run after the reply has
     * been parsed.
     */
    CourseCommentEntity entity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a missing or wrong extra aborts the screen before any
        // layout exists.
        getIntentData();
        setContentView(R.layout.activity_look_course_comment);
        initUI();
        setCourseComment();
    }

    public void getIntentData() {
        EduYunIntentData intentData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        // instanceof is false for null, so a missing extra and a wrongly typed one both throw.
        if (!(intentData instanceof CourseCommentIntentData)) {
            throw new Error("未传入指定数据！");
        }
        this.intentData = (CourseCommentIntentData) intentData;
    }

    private void initUI() {
        starBar = (StarBar) findViewById(R.id.starBar);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_goodSum = (TextView) findViewById(R.id.tv_goodSum);
        tv_mediumSum = (TextView) findViewById(R.id.tv_mediumSum);
        tv_negativeSum = (TextView) findViewById(R.id.tv_negativeSum);
    }
    private void setData() {
        starBar.setIntegerMark(false);
        starBar.setStarMark((float) entity.appraise_rate);
        // The same rate drives the star bar and the percentage text; for example, a rate of 87.5
        // displays as 好评率 87.5%.
        tv_good.setText("好评率 " + (float) entity.appraise_rate + "%");
        tv_goodSum.setText("好评数(" + entity.appraise_ex_ticks + ")");
        tv_mediumSum.setText("中评数(" + entity.appraise_me_ticks + ")");
        tv_negativeSum.setText("差评数(" + entity.appraise_po_ticks + ")");
    }

    @Override
    public void initTitle() {
        setTitleMiddle("该课好评率");
        setDefaultBack();
    }

    public void setCourseComment() {
        try {

            JSONObject jsonObject = new JSONObject();
            // All five identifiers are sent whatever the course type is.
            jsonObject.put("course_type",intentData.course_type);
            jsonObject.put("course_id", intentData.course_id);//  课程id
            jsonObject.put("course_summary_id",intentData.course_summary_id);// 课程 小节id
            jsonObject.put("to1_course_id",intentData.to1_course_id);
            jsonObject.put("teacher_id", intentData.teacher_id);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 25, 51, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult data) {
                    dismissLoad();
                    // A null result only hides the loading indicator.
                    if(data == null){
                        return;
                    }
                    try {
                        // Replies carrying any other command pair are ignored, and the labels keep
                        // their layout text.
                        if(data.getMaincommond() == 25 && data.getSubcommond() == 51){
                            JSONObject object = new JSONObject(data.getContent().toString());
                            entity = new CourseCommentEntity();
                            // The opt getters fall back to NaN for the rate and 0 for the counts
                            // when a key is missing, so a partial reply still renders.
                            entity.appraise_rate = object.optDouble("appraise_rate");// 好评率
                            entity.appraise_ex_ticks = object.optInt("appraise_ex_ticks");  //好评数
                            entity.appraise_me_ticks = object.optInt("appraise_me_ticks");  //中评数
                            entity.appraise_po_ticks = object.optInt("appraise_po_ticks");  //差评数
                            setData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
